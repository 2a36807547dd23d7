package google.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the purchases owned and not yet consumed, by
 * product.
 */
public class Inventory
{
	Map<String, Purchase> mPurchases;

	Inventory( Map<String, Purchase> purchases )
	{
		mPurchases = new HashMap<String, Purchase>( purchases );
	}

	public boolean hasPurchase( String strSku ) { return mPurchases.containsKey( strSku ); }
	public Purchase getPurchase( String strSku ) { return mPurchases.get( strSku ); }
}
