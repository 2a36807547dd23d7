/*
 * Drives the Google build's MainActivity under Robolectric through each feature the game exposes.
 * It covers the Unity player's lifecycle and input, quit dialogs and store intents, video ads,
 * achievements and leaderboards, profile fetches, sign-in results, device facts, restart and
 * background-process killing. Before every test GameLauncher starts a fresh game, and results
 * gathers each boolean the shared callback receives. The helpers drain the main looper and then
 * return the next started intent, or pull the private GoogleApiClient out by reflection so tests
 * can check whether it is connected.
 */
package velnerel.game.mc.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnerel.game.mc.Google.GameLauncher.idle;
import static velnerel.game.mc.Google.GameLauncher.told;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.lib.ArmActivity;
import velnerel.lib.SimpleCallBack;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity game;
    /**
     * Filled in call order by callback, so a test can check both how many results came back and
     * what each one was.
     */
    List<Boolean> results = new ArrayList<Boolean>();
    SimpleCallBack callback = new SimpleCallBack() {
        public void onResult(boolean bSuccess) {
            results.add(bSuccess);
        }
    };

    /**
     * Runs before every test, so game is always a freshly resumed activity rather than one left
     * over from an earlier test.
     */
    @Before
    public void launch() {
        controller = GameLauncher.launch();
        game = controller.get();
    }

    /**
     * Drains the main looper first so that any startActivity posted there has already run;
     * otherwise the next started intent could still be missing.
     */
    Intent nextStarted() {
        idle();
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * Reads the activity's private mGoogleApiClient field by reflection, since no accessor is used
     * for it and the tests check its connection state directly.
     */
    GoogleApiClient client() {
        return ReflectionHelpers.getField(game, "mGoogleApiClient");
    }

    @Test
    public void launchShowsTheUnityPlayerFullScreenAndPassesItEverything() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        // The Unity player must be the first child of the content view, and the window must be
        // full screen in sensor landscape.
        assertSame(game.mUnityPlayer, content.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Clears the log so only the calls below are counted; each player call is read back from
        // the log under TAG_PLAYER.
        ShadowLog.reset();
        controller.windowFocusChanged(true);
        game.onConfigurationChanged(new Configuration());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The lifecycle is expected to reach the player as "pause" and then "quit"; stop adds no
        // entry, so the list holds six calls in all.
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG_PLAYER))
            calls.add(item.msg);
        assertEquals(Arrays.asList("windowFocusChanged true", "configurationChanged 0", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "pause", "quit"), calls);
    }

    @Test
    public void quitDialogsFinishResumeOrLeadToTheStore() {
        // Back press opens QuitDialogWithIcons, and Cancel must only dismiss it without finishing
        // the activity.
        game.onBackPressed();
        Dialog icons = ShadowDialog.getLatestDialog();
        assertTrue(icons instanceof QuitDialogWithIcons && icons.isShowing());
        icons.findViewById(velnerel.game.closing.R.id.Cancel).performClick();
        assertFalse(icons.isShowing() || game.isFinishing());

        game.onBackPressed();
        // Any view other than OK and Cancel, here the ninth app icon, dismisses the dialog and
        // opens the publisher search in the store.
        ShadowDialog.getLatestDialog().findViewById(velnerel.game.closing.R.id.app9).performClick();
        assertEquals("market://search?q=pub:EXAMPLESTUDIO", nextStarted().getDataString());

        game.onBackPressed();
        // OK dismisses the dialog and then finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(velnerel.game.closing.R.id.OK).performClick();
        assertTrue(game.isFinishing());

        // strLocaleQuit holds three newline-separated parts: the message, the positive label and
        // the negative label. "Quit now?\nYes\nNo" therefore splits into the three texts asserted
        // below.
        ArmActivity.strLocaleQuit = "Quit now?\nYes\nNo";
        game.showDialog(ArmActivity.MSDLG_onQUIT);
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit now?", shadowOf(text).getMessage().toString());
        assertEquals("Yes", text.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", text.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button does not quit: it opens the more_games_url string resource instead.
        text.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(game.getString(R.string.more_games_url), nextStarted().getDataString());
    }

    @Test
    public void storeLinksOpenGooglesMarket() {
        // Market 4 gives market: URIs: goSearch builds a publisher search and goDownload a details
        // page for the package it is given.
        assertEquals(4, game.getMarket());
        ArmActivity.goSearch();
        assertEquals("market://search?q=pub:EXAMPLESTUDIO", nextStarted().getDataString());
        ArmActivity.goDownload("com.example.other");
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
        // UpdateGame reuses goDownload with the activity's own package name, so the expected id is
        // the test app's package and the action is ACTION_VIEW.
        game.UpdateGame();
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=velnerel.game.mc.Google", update.getDataString());
    }

    @Test
    public void videoAdPlaysToItsEndOnceUnityAdsIsInitialised() {
        // No video is available until initUnityAds has been called. After launch, the serial key
        // in the package's ".vi.serial" preferences is expected to hold 4.
        assertFalse(game.videoInterstitials.isAvailable());
        assertEquals(4, game.getSharedPreferences(game.getPackageName() + ".vi.serial", Context.MODE_PRIVATE).getInt("serial", 0));

        game.videoInterstitials.initUnityAds("1000001", "video");
        assertTrue(game.videoInterstitials.isAvailable());
        // In this host, showing plays the ad to its end, so onCompleted(true) sends "1" through
        // the override in MainActivity.
        game.videoInterstitials.show(true);
        assertEquals(Arrays.asList("Script:Game.OnVideoCompleted: 1"), told());
    }

    @Test
    public void unlockedAchievementIsCountedAndARepeatIsSkipped() {
        // Sign-in reports success to the callback only after the looper has run.
        game.loginGooglePlus(callback);
        idle();
        assertEquals(Arrays.asList(true), results);
        // Only the unlock raises nAchievement_Unlocked to 1; the increment of ten_wins does not.
        // LoadMyAchievements(true) still returns 2 here.
        game.UnlockAchievement("first_win");
        game.IncrementAchievement("ten_wins", 1);
        idle();
        assertEquals(1, ArmActivity.nAchievement_Unlocked);
        assertEquals(2, game.LoadMyAchievements(true));
        idle();

        // After logout, repeating the unlock of first_win leaves the client disconnected, while
        // the increment connects it again. So a repeated unlock is skipped without signing in, and
        // a new request signs in.
        game.logoutGooglePlus(callback);
        game.UnlockAchievement("first_win");
        idle();
        assertFalse(client().isConnected());
        game.IncrementAchievement("ten_wins", 1);
        idle();
        assertTrue(client().isConnected());

        // Showing achievements starts an activity for result with REQUEST_ACHIEVEMENTS. A
        // completed quest claims its milestone, recorded as "quest/milestone".
        game.ShowAchievements();
        assertEquals(ArmActivity.REQUEST_ACHIEVEMENTS, shadowOf(game).getNextStartedActivityForResult().requestCode);
        game.onQuestCompleted(new Quest("q1", new Quest.Milestone("m1", "gold".getBytes())));
        assertTrue(Games.Quests.claimed.contains("q1/m1"));
    }

    @Test
    public void scoreReportedWhileSignedOutIsSubmittedAfterSignIn() {
        // Reported through the static updateGameCenter while nobody is signed in. The client is
        // expected to connect and then submit 1200 under weekly, which shows the score is held
        // until sign-in.
        ArmActivity.GameCenterData data = new ArmActivity.GameCenterData();
        data.strParam = "weekly";
        data.nScore = 1200;
        ArmActivity.updateGameCenter(data);
        idle();
        assertTrue(client().isConnected());
        assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get("weekly"));
        // The leaderboard id travels in the leaderboardId extra of the intent started for result.
        game.ShowLeaderboard("weekly");
        assertEquals("weekly", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void profilesOfPeopleAndFriendsReachUnity() {
        game.loginGooglePlus(callback);
        idle();
        // fetchPersonInfo takes newline-separated ids with a trailing newline. Each id yields one
        // GooglePlusAddProfile message made of id, display name and image url, each followed by a
        // newline. Here the looked-up people have no image, so each message ends in an empty line.
        game.fetchPersonInfo("a\nb\n");
        // Friends come from the people API's visible list. They are reported after the fetched
        // people, in the same three-line format.
        Plus.PeopleApi.visible.add(new Person("f1", "Friend", "http://example.com/f1.png"));
        game.GPfetchFriendsInfo();
        idle();
        assertEquals(Arrays.asList("Script:Game.GooglePlusAddProfile: a\nPlayer a\n\n",
                "Script:Game.GooglePlusAddProfile: b\nPlayer b\n\n",
                "Script:Game.GooglePlusAddProfile: f1\nFriend\nhttp://example.com/f1.png\n"), told());
    }

    @Test
    public void signInResultsShowTheirMessageAndACancelReportsFailure() {
        game.loginGooglePlus(callback);
        // A canceled sign-in activity reports false to the callback and shows no dialog.
        game.onActivityResult(ArmActivity.GP_LINK, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each failure code shows its own string in an alert. A code outside those three, here 1,
        // shows unknown_error.
        int[] codes = { GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, GamesActivityResultCodes.RESULT_LICENSE_FAILED,
                GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, 1 };
        int[] messages = { R.string.sign_in_failed, R.string.license_failed, R.string.app_misconfigured, R.string.unknown_error };
        for (int i = 0; i < codes.length; i++) {
            game.onActivityResult(ArmActivity.GP_LINK, codes[i], null);
            assertEquals(game.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void deviceFactsComeFromTheHostAndRestartUsesTheLauncherIntent() {
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country wins whenever it is set; an empty SIM country falls back to the network
        // country.
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setNetworkCountryIso("kr");
        assertEquals("kr", ArmActivity.getCountry());
        shadowOf(phone).setSimCountryIso("jp");
        assertEquals("jp", ArmActivity.getCountry());
        assertEquals("en_US", ArmActivity.getLanguage());
        assertEquals("1.0", game.getVersionName());
        assertEquals("1", game.getVersionCode());
        assertTrue(ArmActivity.isInstalledPackage(game.getPackageName()));
        assertFalse(ArmActivity.isInstalledPackage("com.example.none"));

        // isIntentAvailable stays false until the package manager resolves the intent to some
        // activity.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        assertFalse(ArmActivity.isIntentAvailable(game, store));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.store";
        handler.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, handler);
        assertTrue(ArmActivity.isIntentAvailable(game, store));

        // Restart starts the launcher activity again with FLAG_ACTIVITY_CLEAR_TOP.
        game.Restart();
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The host keeps only the last package killed.
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // Each round expects the first process to be the last one killed. That means
        // com.example.keep, whose name contains the keep entry, is spared in both rounds.
        // com.example.keep.sync, which also contains "sync", is still killed.
        String[][] orders = { { "com.example.chat", "com.example.keep" }, { "com.example.keep.sync", "com.example.keep" } };
        for (String[] order : orders) {
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            for (String name : order)
                processes.add(new ActivityManager.RunningAppProcessInfo(name, 1, new String[] { name }));
            shadowOf(am).setProcesses(processes);
            game.killBackgroundProcess(new String[] { "KEEP" }, new String[] { "sync" });
            assertEquals(order[0], shadowOf(am).getBackgroundPackage());
        }
    }
}
