package google.billing.util;

/**
 * Stand-in for the billing helper's result: a response code (0 is success) and its message.
 */
public class IabResult
{
	int nResponse;
	String strMessage;

	public IabResult( int nResponse, String strMessage )
	{
		this.nResponse = nResponse;
		this.strMessage = strMessage;
	}

	public int getResponse() { return nResponse; }
	public boolean isSuccess() { return nResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return strMessage + " (response " + nResponse + ")"; }
}
