package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper: no store is reached. Setup succeeds, nothing is owned,
 * and the purchase flow ends unpaid, as when the user cancels. Only a test's own call of
 * answerPaid makes purchases go through. Answers come on the main thread's queue, and
 * mAsyncInProgress is true while one is pending.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener { public void onIabSetupFinished( IabResult result ); }
	public interface QueryInventoryFinishedListener { public void onQueryInventoryFinished( IabResult result, Inventory inv ); }
	public interface OnIabPurchaseFinishedListener { public void onIabPurchaseFinished( IabResult result, Purchase info ); }
	public interface OnConsumeFinishedListener { public void onConsumeFinished( Purchase purchase, IabResult result ); }

	static boolean bAnswerPaid = false;
	static Map<String, Purchase> mOwned = new HashMap<String, Purchase>();

	public boolean mDebugLog = false;
	public boolean mAsyncInProgress = false;
	Handler mHandler = new Handler( Looper.getMainLooper() );

	/**
	 * The key is ignored here; the sample helper keeps it to verify each purchase's signature, and
	 * this stub gives an empty signature.
	 */
	public IabHelper( Context ctx, String strPublicKey )
	{
	}

	public static void answerPaid( boolean bPaid )
	{
		bAnswerPaid = bPaid;
	}

	public void startSetup( final OnIabSetupFinishedListener listener )
	{
		mHandler.post( new Runnable() {
			public void run() {
				listener.onIabSetupFinished( new IabResult( BILLING_RESPONSE_RESULT_OK, "Setup successful." ) );
			}
		});
	}

	public void queryInventoryAsync( final QueryInventoryFinishedListener listener )
	{
		flagStartAsync();
		final Inventory inv = new Inventory( mOwned );
		mHandler.post( new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished( new IabResult( BILLING_RESPONSE_RESULT_OK, "Inventory refreshed." ), inv );
			}
		});
	}

	/**
	 * No purchase screen is launched and act and nRequestCode go unused, where the sample helper
	 * starts the store's intent with them.
	 */
	public void launchPurchaseFlow( Activity act, final String strSku, int nRequestCode,
			final OnIabPurchaseFinishedListener listener, final String strPayload )
	{
		flagStartAsync();
		mHandler.post( new Runnable() {
			public void run() {
				flagEndAsync();
				if ( !bAnswerPaid ) {
					listener.onIabPurchaseFinished( new IabResult( IABHELPER_USER_CANCELLED, "User cancelled." ), null );
					return;
				}
				Purchase purchase = new Purchase( strSku, strPayload, toJSON( strSku, strPayload ), "" );
				mOwned.put( strSku, purchase );
				listener.onIabPurchaseFinished( new IabResult( BILLING_RESPONSE_RESULT_OK, "Purchased." ), purchase );
			}
		});
	}

	public void consumeAsync( final Purchase purchase, final OnConsumeFinishedListener listener )
	{
		flagStartAsync();
		mHandler.post( new Runnable() {
			public void run() {
				flagEndAsync();
				mOwned.remove( purchase.getSku() );
				listener.onConsumeFinished( purchase, new IabResult( BILLING_RESPONSE_RESULT_OK, "Consumed." ) );
			}
		});
	}

	// The stand-in starts no store activity, so no result is its own.
	public boolean handleActivityResult( int nRequestCode, int nResultCode, Intent data )
	{
		return false;
	}

	/**
	 * Empty here; the sample helper unbinds from the billing service.
	 */
	public void dispose()
	{
	}

	void flagStartAsync()
	{
		if ( mAsyncInProgress )
			throw new IllegalStateException( "Another billing operation is in progress." );
		mAsyncInProgress = true;
	}

	public void flagEndAsync()
	{
		mAsyncInProgress = false;
	}

	static String toJSON( String strSku, String strPayload )
	{
		try {
			return new JSONObject().put( "productId", strSku ).put( "developerPayload", strPayload ).toString();
		} catch ( JSONException e ) {
			return "{}";
		}
	}
}
