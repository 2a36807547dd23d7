/*
 * Shows a popup activity for one incoming message, described by a JSON payload passed in the
 * "json" extra. onCreate prepares a window that can appear over the lock screen, then parses the
 * payload and hands it to showDialog. showDialog plays a sound or vibration, may post a
 * notification, fills the alarm layout and, for timed messages, starts a countdown thread that
 * closes the popup. showDialog builds exeIntent, and showNotification and the OK handler both use
 * it, so it must exist before they run. Both sides read the static MainActivity.mContext and
 * bBlockAlarmPopup to decide how the popup behaves.
 */
package velnerel.game.mc;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import velnerel.game.mc.Google.MainActivity;
import velnerel.game.mc.Google.R;

import org.json.JSONObject;

public class AlarmPopup extends Activity {
    /**
     * Keys of the payload; GcmIntentService writes its payload with these same constants, and
     * showDialog reads them.
     */
    public static final String JSON_AS_ID = "AsId";
    public static final String JSON_ICON = "icon";
    public static final String JSON_MSG = "message";
    public static final String JSON_RID = "RID";
    public static final String JSON_SENDER = "sender";
    public static final String JSON_SERVER = "Server";
    public static final String JSON_SOUND = "sound";
    public static final String JSON_TITLE = "title";
    public static final String JSON_TTL = "TTL";
    public static final String JSON_WHEN = "When";
    public static final String JSON_WHERE = "Where";
    /**
     * Intent to MainActivity carrying the sender, room and server values; created in showDialog
     * before the notification or buttons can use it.
     */
    Intent exeIntent;
    /**
     * Progress-bar tint; the countdown thread writes it, and a UI-thread runnable reads it to
     * apply the color filter.
     */
    int mColor;
    /**
     * Set only when showNotification has run; while it is null the OK handler has no notification
     * to cancel.
     */
    NotificationManager mNotificationManager;

    /**
     * Wraps the payload in a one-shot PendingIntent for this activity; iDialogID is the request
     * code, so different IDs give separate PendingIntents.
     */
    public static PendingIntent buildIntent(Context inContext, int iDialogID, JSONObject json) {
        Intent intent = new Intent(inContext, AlarmPopup.class);
        intent.putExtra("json", json.toString()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(inContext, iDialogID, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, which happens later in showDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int ttl = 10000;
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // On a locked keyguard the activity switches to a full-screen theme with no title;
        // setTheme runs before super.onCreate so that it takes effect.
        if (km != null && km.inKeyguardRestrictedInputMode()) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        try {
            // showDialog returns the payload TTL, which is 0 for untimed messages; anything under
            // 10000 ms is raised to 10000, so 30000 stays 30000 and 0 becomes 10000.
            ttl = showDialog(new JSONObject(bundle.getString("json")));
            if (ttl < 10000) {
                ttl = 10000;
            }
        } catch (Exception e) {
            // A missing extra or an unparsable payload closes the popup at once.
            finish();
            return;
        }
        final int ttl2 = ttl;
        // The delayed close is scheduled only when MainActivity has no context; otherwise an
        // untimed popup stays until a button is pressed, and a timed one is closed by its
        // countdown thread.
        if (MainActivity.mContext == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmPopup.this.finish();
                }
            }, ttl2);
        }
    }

    /**
     * Icon, sound, message and sender are required, and getInt or getString throw JSONException
     * when they are absent, which makes onCreate finish. Title, where, TTL and server fall back to
     * an empty string or 0.
     */
    int showDialog(JSONObject json) throws Exception {
        final int idIcon = json.getInt(JSON_ICON);
        int idEffect = json.getInt(JSON_SOUND);
        String strTitle = json.optString(JSON_TITLE);
        String strText = json.getString(JSON_MSG);
        // With the AsId flag set, title and message hold string resource names and are resolved
        // through getMessage.
        if (json.optBoolean(JSON_AS_ID)) {
            strTitle = getMessage(strTitle);
            strText = getMessage(strText);
        }
        final String strText2 = strText;
        final int idRoom = json.optInt(JSON_WHERE);
        final int ttl = json.optInt(JSON_TTL, 0);
        this.exeIntent = new Intent(this, MainActivity.class);
        this.exeIntent.putExtra("sender", json.getInt(JSON_SENDER));
        this.exeIntent.putExtra("Where", idRoom);
        this.exeIntent.putExtra("Server", json.optInt(JSON_SERVER, 0));
        doEffect(idEffect);
        // A notification is posted only when MainActivity has no context and the message is
        // untimed.
        if (MainActivity.mContext == null && ttl == 0) {
            showNotification(idIcon, strTitle, strText2);
        }
        setContentView(R.layout.alarm);
        ((TextView) findViewById(R.id.title)).setText(strTitle);
        ((TextView) findViewById(R.id.text)).setText(strText2);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.limitedTime);
        // With a TTL of 0 the bar is disabled and no countdown starts.
        if (ttl == 0) {
            bar.setEnabled(false);
        } else {
            // The bar starts full and drains as time passes.
            bar.setMax(ttl);
            bar.setProgress(ttl);
            this.mColor = Color.GREEN;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls about every 15 ms. With a TTL of 30000 the tint is green, turns yellow
                    // once more than 15000 ms have elapsed and red after 22500 ms. The loop ends
                    // when the elapsed time reaches the TTL or MainActivity.bBlockAlarmPopup
                    // becomes true, and then it finishes the activity.
                    long tStart = System.currentTimeMillis();
                    int elapsed = 0;
                    int lastColor = 0;
                    while (elapsed < ttl && !MainActivity.bBlockAlarmPopup) {
                        elapsed = (int) (System.currentTimeMillis() - tStart);
                        bar.setProgress(ttl - elapsed);
                        if (ttl / 2 < elapsed) {
                            AlarmPopup.this.mColor = Color.YELLOW;
                        }
                        if ((ttl * 3) / 4 < elapsed) {
                            AlarmPopup.this.mColor = Color.RED;
                        }
                        // The filter is reapplied only when the color changes, and it is posted to
                        // the UI thread.
                        if (AlarmPopup.this.mColor != lastColor) {
                            lastColor = AlarmPopup.this.mColor;
                            AlarmPopup.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bar.getProgressDrawable().setColorFilter(AlarmPopup.this.mColor, PorterDuff.Mode.MULTIPLY);
                                }
                            });
                        }
                        try {
                            Thread.sleep(15L);
                        } catch (InterruptedException e) {
                        }
                    }
                    AlarmPopup.this.finish();
                }
            }).start();
        }
        ImageView image = (ImageView) findViewById(R.id.image);
        // The layout may lack an image view, so the icon is set only when one is found.
        if (image != null) {
            image.setImageResource(idIcon);
        }
        Button btnOK = (Button) findViewById(R.id.dialogButtonOK);
        // The message text becomes the tag. showNotification also uses that text as the
        // notification tag, so the handler can cancel by the pair of text and icon id.
        btnOK.setTag(strText2);
        if (btnOK != null) {
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlarmPopup.this.mNotificationManager != null) {
                        AlarmPopup.this.mNotificationManager.cancel((String) v.getTag(), idIcon);
                    }
                    // When MainActivity is running and the message names a room, the invite values
                    // are copied into MainActivity's static fields and sent to Unity as
                    // "server/room/sender", for example "2/15/7".
                    if (MainActivity.mContext != null && idRoom != 0) {
                        MainActivity.invitedServer = AlarmPopup.this.exeIntent.getIntExtra("Server", 0);
                        MainActivity.invitedRoomID = AlarmPopup.this.exeIntent.getIntExtra("Where", 0);
                        MainActivity.inviter = AlarmPopup.this.exeIntent.getIntExtra("sender", 0);
                        String strParam = MainActivity.invitedServer + "/" + MainActivity.invitedRoomID + "/" + MainActivity.inviter;
                        UnityPlayer.UnitySendMessage("Script:Game", "OnInvited", strParam);
                    }
                    // REORDER_TO_FRONT brings an existing MainActivity forward rather than adding
                    // another instance on top.
                    AlarmPopup.this.startActivity(AlarmPopup.this.exeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    AlarmPopup.this.finish();
                }
            });
        }
        Button btnCancel = (Button) findViewById(R.id.dialogButtonCancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmPopup.this.finish();
                }
            });
        }
        return ttl;
    }

    void showNotification(int idIcon, String strTitle, String strText) {
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification updates the extras of
        // the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, this.exeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(strText);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(idIcon).setContentTitle(strTitle).setStyle(bigTextStyle).setAutoCancel(true).setContentText(strText);
        mBuilder.setContentIntent(contentIntent);
        // The tag is the message text and the id is the icon resource, the same pair the OK button
        // cancels.
        this.mNotificationManager.notify(strText, idIcon, mBuilder.build());
    }

    /**
     * Vibrate mode vibrates, normal mode plays the sound, and silent mode stays silent. Failures
     * are ignored so the dialog still shows.
     */
    void doEffect(int idEffect) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try {
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    // Alternates off and on durations in milliseconds, starting with a delay of 0;
                    // a repeat index of -1 plays the pattern once.
                    long[] timings = {0, 300, 100, 200, 100, 100};
                    vibrator.vibrate(timings, -1);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    play(this, idEffect);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each call creates its own player, which stops and releases itself when playback completes.
     */
    static void play(Context ctx, int id) {
        MediaPlayer mp = MediaPlayer.create(ctx, id);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp2) {
                mp2.stop();
                mp2.release();
            }
        });
        mp.start();
    }

    String getMessage(String id) {
        // Looks up a string resource by name in this package; an unknown name yields identifier 0,
        // getString then throws, and onCreate's catch finishes the popup.
        return getString(getResources().getIdentifier(id, "string", getPackageName()));
    }
}
