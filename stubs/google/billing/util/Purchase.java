package google.billing.util;

/**
 * Stand-in for a purchase the billing helper reports: the product, the payload it was bought
 * with, its JSON and its signature.
 */
public class Purchase
{
	String strSku, strPayload, strJSON, strSignature;

	Purchase( String strSku, String strPayload, String strJSON, String strSignature )
	{
		this.strSku = strSku;
		this.strPayload = strPayload;
		this.strJSON = strJSON;
		this.strSignature = strSignature;
	}

	public String getSku() { return strSku; }
	public String getDeveloperPayload() { return strPayload; }
	public String getOriginalJson() { return strJSON; }
	public String getSignature() { return strSignature; }
}
