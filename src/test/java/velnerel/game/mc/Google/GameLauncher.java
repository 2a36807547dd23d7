package velnerel.game.mc.Google;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;



import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the game as a phone's launcher does, under Robolectric (the Android host here), and
 * prints what the game hands to the Unity player. The tests launch it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ActivityController<MainActivity> game = launch();
        game.get().onBackPressed();
        idle();
        System.out.println("Back pressed: " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + " shows");
        game.pause().stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.startsWith(UnityPlayer.TAG))
                System.out.println(item.tag + ": " + item.msg);
    }

    /** The launcher intent of this package, resolved from the manifest, started to its resume. */
    public static ActivityController<MainActivity> launch() {
        // The device's speech engine speaks the default language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        // The engine answers once it has started: only for the first launch, as it is kept.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null)
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return game;
    }

    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game handed to Unity, one "object.method: text" a message. */
    public static List<String> told() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg);
        return messages;
    }
}
