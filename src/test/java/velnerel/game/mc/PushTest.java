/*
 * Follows a GCM push from broadcast to popup under Robolectric. deliver() sends the broadcast and
 * runs the service the receiver started. It then builds the AlarmPopup activity that service
 * started, or returns null when none was started. Before each test, MainActivity's static state is
 * reset to mean no game is running and popups are allowed. After each test the block flag is
 * raised and the thread sleeps 50 ms before the next test begins.
 */
package velnerel.game.mc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnerel.game.mc.Google.GameLauncher.idle;
import static velnerel.game.mc.Google.GameLauncher.told;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import velnerel.game.mc.Google.GameLauncher;
import velnerel.game.mc.Google.MainActivity;
import velnerel.game.mc.Google.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * A null mContext is the state the tests use for "game not running"; a test that needs a
     * running game launches one itself.
     */
    @Before
    public void notRunning() {
        MainActivity.mContext = null;
        MainActivity.bBlockAlarmPopup = false;
    }

    @After
    public void endCountdowns() throws InterruptedException {
        MainActivity.bBlockAlarmPopup = true;
        Thread.sleep(50);
    }

    /**
     * The text carries a literal backslash-n, written "\\n" here, which splits it into an unused
     * first part, the title and the body. sender, idroom and idserver are sent as strings and
     * later come back as the ints 456, 12 and 3.
     */
    static Intent push(String strType, String strText) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("velnerel.game.mc.Google")
                .putExtra("collapse_key", strType).putExtra("text", strText)
                .putExtra("sender", "456").putExtra("idroom", "12").putExtra("idserver", "3");
    }

    /** Delivers the push as the host does: the receiver, the service it starts, the popup that starts. */
    AlarmPopup deliver(Intent push) {
        // GcmBroadcastReceiver receives the broadcast and starts GcmIntentService. That service is
        // built and its intent handled by hand here.
        app.sendBroadcast(push);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        Intent popup = shadowOf(app).getNextStartedActivity();
        // A missing popup intent means the service showed nothing for this push.
        return popup == null ? null : Robolectric.buildActivity(AlarmPopup.class, popup).setup().get();
    }

    static String text(AlarmPopup popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void invitationReachesTheRunningGame() {
        MainActivity game = GameLauncher.launch().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // In vibrate mode the invitation vibrates with the pattern asserted below.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AlarmPopup popup = deliver(push("invite", "x\\nTitle\\nCome play"));
        assertEquals("Title", text(popup, R.id.title));
        assertEquals("Come play", text(popup, R.id.text));
        // An invitation gets a countdown bar whose maximum is 30000.
        assertEquals(30000, ((ProgressBar) popup.findViewById(R.id.limitedTime)).getMax());
        assertArrayEquals(new long[] { 0, 300, 100, 200, 100, 100 },
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // With the game running, accepting sends OnInvited as "server/room/sender" and finishes
        // the popup. It also starts MainActivity and leaves no notification behind.
        popup.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(Arrays.asList("Script:Game.OnInvited: 3/12/456"), told());
        assertTrue(popup.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void acceptedInvitationStartsTheGameWithIt() {
        AlarmPopup popup = deliver(push("invite", "x\\nTitle\\nCome play"));
        // With no game running, nothing reaches Unity. The ids instead travel in the intent that
        // starts MainActivity, whose onCreate stores them in its static fields.
        popup.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(told().isEmpty());
        Robolectric.buildActivity(MainActivity.class, shadowOf(popup).getNextStartedActivity()).setup();
        assertEquals(3, MainActivity.invitedServer);
        assertEquals(12, MainActivity.invitedRoomID);
        assertEquals(456, MainActivity.inviter);
    }

    @Test
    public void switchedOffPushesShowNothing() {
        // Pushes are dropped while notifications are switched off. They are also dropped while
        // bBlockAlarmPopup is set, even with notifications on.
        GcmIntentService.setNotificationType(app, false);
        assertFalse(GcmIntentService.IsEnabled(app));
        assertNull(deliver(push("invite", "x\\nTitle\\nCome play")));
        GcmIntentService.setNotificationType(app, true);
        assertTrue(GcmIntentService.IsEnabled(app));
        MainActivity.bBlockAlarmPopup = true;
        assertNull(deliver(push("invite", "x\\nTitle\\nCome play")));
    }

    @Test
    public void messagesWithoutCountdownAreAlsoNotifiedWhenTheGameIsNotRunning() {
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notice has no countdown: its whole text becomes the body and the title stays empty.
        // Because no game is running, a notification is posted too.
        AlarmPopup popup = deliver(push("notice", "Daily bonus ready"));
        assertEquals("", text(popup, R.id.title));
        assertEquals("Daily bonus ready", text(popup, R.id.text));
        assertEquals(1, shadowOf(notices).getAllNotifications().size());

        // An asid push names string resources: app_name and more_games are looked up as title and
        // body, and a second notification is posted. A name with no matching resource finishes the
        // popup at once.
        popup = deliver(push("asid", "x\\napp_name\\nmore_games"));
        assertEquals(popup.getString(R.string.app_name), text(popup, R.id.title));
        assertEquals(popup.getString(R.string.more_games), text(popup, R.id.text));
        assertEquals(2, shadowOf(notices).getAllNotifications().size());
        assertTrue(deliver(push("asid", "x\\nno_such_text\\nmore_games")).isFinishing());

        // Once the game runs, a further notice posts no new notification, so the count stays at 2.
        GameLauncher.launch();
        deliver(push("notice", "Another"));
        assertEquals(2, shadowOf(notices).getAllNotifications().size());
    }
}
