/*
 * Holds one purchase's item data and reports the outcome to the Unity object "Script:Game":
 * completion blocks three ad types and sends JSON, nType and signature joined by backspace
 * characters, and a failed close sends "-1".
 */
package velnerel.lib;

import com.unity3d.player.UnityPlayer;

public class MSStoreProxy 
{
	public int nPrice;
	public int nType;
	public String strPID;	
	public String strItemName = "";
	public boolean bSuccess = false;
	
	public void onItemPurchaseComplete(String strJSON, String strSig)
	{
		ArmActivity.blockAds("CB", true);		
		ArmActivity.blockAds("Ex", true);
		ArmActivity.blockAds("DT", true);
		
		String strMsg = strJSON + '\b' + nType + '\b' + strSig;
		UnityPlayer.UnitySendMessage("Script:Game", "GoogleInAppResult", strMsg);		
	}
	
	public void onClose(boolean bSuccess)
	{
		if ( !bSuccess )
			UnityPlayer.UnitySendMessage("Script:Game", "dighehsqjfdjTek", "-1");
	}
}
