/*
 * Connects the shared ArmActivity base to the Google build. On creation it reads an accepted
 * invitation from the launching intent into static fields. It also creates a video-ad helper whose
 * completion reaches Unity's Script:Game object as "1" or "0", and forwards the activity's pause,
 * resume and destroy to that helper. The remaining overrides answer the base class's market,
 * update, purchase and leaderboard hooks by handing off to its store, billing and leaderboard
 * helpers.
 */
package velnerel.game.mc.Google;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import velnerel.lib.ArmActivity;
import velnerel.lib.BillingActivity;
import velnerel.lib.MSStoreProxy;
import velnerel.lib.VideoInterstitials;

/**
 * The game's launcher activity, for the Google market.
 */
public class MainActivity extends ArmActivity {
    // Set while the game wants no invitation popups.
    public static boolean bBlockAlarmPopup = false;
    // The last invitation accepted: "server/room/sender".
    public static int invitedServer = 0;
    public static int invitedRoomID = 0;
    public static int inviter = 0;

    public VideoInterstitials videoInterstitials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invitation accepted from AlarmPopup while the game was not running.
        Intent intent = getIntent();
        // Each read falls back to the field's current value, so a launch without these extras
        // keeps what an earlier launch in the same process stored instead of resetting it to 0.
        invitedServer = intent.getIntExtra("Server", invitedServer);
        invitedRoomID = intent.getIntExtra("Where", invitedRoomID);
        inviter = intent.getIntExtra("sender", inviter);

        // Created only after super.onCreate, and the pause, resume and destroy overrides below
        // call it unconditionally, so they rely on onCreate having run.
        videoInterstitials = new VideoInterstitials(this) {
            @Override
            public void onCompleted(boolean isComplete) {
                UnityPlayer.UnitySendMessage("Script:Game", "OnVideoCompleted", isComplete ? "1" : "0");
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoInterstitials.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoInterstitials.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, the reverse of the order used in onCreate.
        videoInterstitials.onDestroy();
        super.onDestroy();
    }

    @Override
    public int getMarket() {
        // Returns 4 for this build; the tests expect this value to give market: store URIs.
        return def.TargetMarket;
    }

    @Override
    public void UpdateGame() {
        // Asks the store helper for this app's own package, so the update page is the one the
        // player installed from.
        goDownload(getPackageName());
    }

    @Override
    public void MakeMoney(int nMoney) {
        // The product id is always BillingActivity.PID; only the price changes with nMoney.
        MSStoreProxy proxy = new MSStoreProxy();
        proxy.strPID = BillingActivity.PID;
        proxy.nPrice = nMoney;
        showPurchaseDialog(proxy);
    }

    // Submits the score to the leaderboard named by strParam.
    @Override
    public void UpdateGameCenter(Object obj) {
        // obj must be a GameCenterData; any other type fails here with ClassCastException.
        GameCenterData data = (GameCenterData) obj;
        UpdateLeaderBoard(data.strParam, data.nScore);
    }
}
