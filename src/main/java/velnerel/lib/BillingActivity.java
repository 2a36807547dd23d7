/*
 * Runs a Google Play purchase of one consumable item for an MSStoreProxy. runBillService sets up
 * IabHelper once. bill then stores the proxy in the static tmpProxy, gives it a random payload and
 * queries the inventory. It consumes an owned item or else launches the purchase flow, whose
 * result comes back through onActivityResult. A successful consume reports the receipt to the
 * proxy, while failures show a dialog and close the proxy through releaseBillconn.
 */
package velnerel.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingActivity extends NativeActivity{
	
	public static String AID = "";
	public static String CID = "";
	public static String PID = "";

	/**
	 * Proxy of the purchase in progress, shared by all listeners; releaseBillconn clears it after
	 * closing it.
	 */
	public static MSStoreProxy tmpProxy = null;
	public static boolean bInitChecked = false;
	
	/**
	 * Dialog text: bill sets a generic message, and the listeners replace it with the IabResult
	 * only while the helper's debug log is on.
	 */
	static String resMsg;
	IabHelper mHelper = null;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			if ( mHelper != null )
			{			
				if (result.isFailure()) 
				{
					// purchase cancelled by the user
					if ( result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED )
					{
						releaseBillconn();
						return;
					}
						
					if ( mHelper.mDebugLog )
						resMsg = "Error purchasing: " + result;

					showDialog(resMsg);
					releaseBillconn();
				}
				else 
				{
					if ( tmpProxy != null )
					{
						// Consumes only when both the SKU and the developer payload match what
						// bill set, the payload being the UUID in strItemName; otherwise the proxy
						// closes as unsuccessful, since bSuccess is still false.
						boolean bValidSku = purchase.getSku().equals(tmpProxy.strPID);
						if ( bValidSku && purchase.getDeveloperPayload().equals(tmpProxy.strItemName) ) 
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						else
							releaseBillconn();
					}
				}

			}
		}
	};
	/**
	 * On success the proxy receives the order JSON and signature, then is closed as successful.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {		
			if ( mHelper != null )
			{
				boolean bOK = result.isSuccess();
				
				if ( !bOK )
				{										
					if( mHelper.mDebugLog)
						resMsg = "Error purchasing: " + result;
						
					showDialog(resMsg);
					releaseBillconn();
				}
				else
				{
					if ( tmpProxy != null )
					{						

						tmpProxy.bSuccess = true;
						tmpProxy.onItemPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
						tmpProxy.onClose(true);
					}
				}
			}
		}
    };
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{			
			if ( mHelper != null )
			{
				mHelper.flagEndAsync();		
			}
			
			if ( result.isFailure() ) {
				if ( mHelper.mDebugLog )
					resMsg = "Error purchasing: " + result;
				
				showDialog(resMsg);
				releaseBillconn();
				return;
			}
			else {
				// An already owned unit of the SKU is consumed rather than bought again; otherwise
				// the purchase starts with request code 10001 and the UUID as payload.
				if ( inventory.hasPurchase(tmpProxy.strPID) ) {

					mHelper.consumeAsync( inventory.getPurchase(tmpProxy.strPID), mConsumeFinishedListener);
				}
				else {

					mHelper.launchPurchaseFlow(BillingActivity.this, tmpProxy.strPID, 10001, 
							   mPurchaseFinishedListener, tmpProxy.strItemName);
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void showDialog(final String strMsg)
	{
		runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{
		      new AlertDialog.Builder(BillingActivity.this)
		      .setIcon(android.R.drawable.ic_dialog_info)
		      .setTitle(getString(android.R.string.dialog_alert_title))
		      .setMessage(strMsg)
		      .setPositiveButton(getString(android.R.string.ok), null)
		      .show();
		      
		    }
		});
	}
	
	/**
	 * Nulling the helper makes the purchase and consume listeners ignore callbacks that arrive
	 * after destruction.
	 */
	protected void onDestroy()
	{
		if ( mHelper != null ) mHelper.dispose();  
		mHelper = null;
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * A process is spared if its upper-cased name contains any strExclude entry, but a strInclude
	 * match kills it anyway, and a null array skips its filter. For example, exclude {"example"}
	 * with include {"game"} still kills "com.example.game".
	 */
	public void killBackgroundProcess(String[] strExclude, String[] strInclude)
	{
		final ActivityManager am = ((ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE));
		final List<ActivityManager.RunningAppProcessInfo> listRAP = am.getRunningAppProcesses();
		if ( listRAP != null )
		{
			for ( final ActivityManager.RunningAppProcessInfo e : listRAP )
			{
				String strProcess = e.processName.toUpperCase( Locale.ENGLISH);
				boolean bKill = true;

				if ( strExclude != null )
				{
					for ( String ex : strExclude ) {

						if ( strProcess.contains(ex.toUpperCase(Locale.ENGLISH)) )
						{
							bKill = false;
							break;
						}
					}	
				}

				if ( strInclude != null )
				{

					for ( String ex : strInclude ) {
						if ( strProcess.contains(ex.toUpperCase(Locale.ENGLISH)) )
						{
							bKill = true;
							break;
						}
					}					
				}

				if ( bKill ) {
					for ( String pkgName : e.pkgList )
						am.killBackgroundProcesses(pkgName);
				}
				
			}		
		}
	}
	
	/**
	 * Returns false while an operation is running. The first call creates the helper and returns
	 * true before setup ends; billing then starts from the setup callback, and a failed setup only
	 * shows a dialog.
	 */
	protected boolean runBillService(final Object proxy)
	{	
		boolean bResult = false;
		if ( mHelper != null )			
			bResult = mHelper.mAsyncInProgress ? false : bill(proxy);
		else {

			mHelper = new IabHelper(this, CID);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) 
						bill(proxy);
					else {
						resMsg = "Problem setting up in-app billing: " + result;
						showDialog(resMsg);
					}
				}
			});
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Returns false if the inventory query throws IllegalStateException.
	 */
	private boolean bill(final Object proxy)
	{
		boolean bStarted = false;
		try{
			tmpProxy = ((MSStoreProxy)proxy);
			tmpProxy.bSuccess = false;
			tmpProxy.strItemName = UUID.randomUUID().toString();
			
			resMsg = "In-Apps billing failed.\r\nTry again later,please.";
			mHelper.queryInventoryAsync(mGotInventoryListener);
			bStarted = true;
		}catch(IllegalStateException e){

		}
		return bStarted;
	}
	
	private void releaseBillconn()
	{
		if ( tmpProxy != null ) {
			
			tmpProxy.onClose(tmpProxy.bSuccess);
			tmpProxy = null;
		}
	}
	
	/**
	 * The helper claims the purchase flow's result; anything it does not handle, or every result
	 * when there is no helper, goes to the default handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if ( mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) { 
			super.onActivityResult(requestCode, resultCode, data);
        }
	}
		
}
