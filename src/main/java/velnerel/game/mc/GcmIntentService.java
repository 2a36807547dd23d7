/*
 * Handles GCM messages on the IntentService worker thread, turns each one into the JSON payload
 * AlarmPopup expects, and launches that popup at once. Only non-empty plain messages are handled,
 * and only while IsEnabled returns true and MainActivity.bBlockAlarmPopup is false. The
 * collapse_key selects the kind: "invite" adds room, server and a 30-second TTL, and "asid" marks
 * the texts as resource names. IsEnabled and setNotificationType share an fCheck integer stored in
 * private preferences named by TAG.
 */
package velnerel.game.mc;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import velnerel.game.mc.Google.MainActivity;
import velnerel.game.mc.Google.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    static final String TAG = "MCGCM";
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String type = extras.getString("collapse_key");
            if (IsEnabled(this) && !MainActivity.bBlockAlarmPopup) {
                String strMsg = extras.getString("text");
                // Parts are separated by a literal backslash followed by 'n'
                String[] param = strMsg.split("\\\\n");
                int idRoom = 0;
                int idServer = 0;
                int ttl = 0;
                int ridFrom = Integer.parseInt(extras.getString("sender"));
                if (type.equalsIgnoreCase("invite")) {
                    // Only invites are timed, so only they show a countdown in the popup.
                    ttl = 30000;
                    idRoom = Integer.parseInt(extras.getString("idroom"));
                    idServer = Integer.parseInt(extras.getString("idserver"));
                }
                JSONObject json = new JSONObject();
                try {
                    json.put(AlarmPopup.JSON_ICON, R.drawable.app_icon);
                    json.put(AlarmPopup.JSON_SOUND, R.raw.alarm);
                    json.put(AlarmPopup.JSON_SENDER, ridFrom);
                    json.put(AlarmPopup.JSON_WHERE, idRoom);
                    json.put(AlarmPopup.JSON_SERVER, idServer);
                    json.put(AlarmPopup.JSON_TTL, ttl);
                    if (type.equalsIgnoreCase("asid")) {
                        json.put(AlarmPopup.JSON_AS_ID, true);
                    }
                    // For input like "a\nTitle\nBody" with literal separators, the split gives
                    // three parts: part 1 becomes the title, part 2 the message, and part 0 is not
                    // used. With fewer than three parts the whole text is the message.
                    if (param.length > 2) {
                        json.put(AlarmPopup.JSON_TITLE, param[1]);
                        json.put(AlarmPopup.JSON_MSG, param[2]);
                    } else {
                        json.put(AlarmPopup.JSON_MSG, strMsg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON build error");
                    return;
                }
                sendNotification(json);
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(JSONObject json) {
        Intent intent = new Intent(getApplicationContext(), AlarmPopup.class);
        intent.putExtra("json", json.toString()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The popup is launched at once rather than attached to a notification; AlarmPopup decides
        // whether to post a notification itself.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    public static boolean IsEnabled(Context context) {
        // Only bit 0 counts. When nothing has been stored, the default of 255 has that bit set, so
        // messages are enabled.
        int fCheck = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("fCheck", 255);
        return (fCheck & 1) != 0;
    }

    public static void setNotificationType(Context context, boolean bInvite) {
        // Overwrites the whole stored value with 1 or 0, so passing true turns messages back on.
        int fCheck = bInvite ? 1 : 0;
        SharedPreferences info = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = info.edit();
        edit.putInt("fCheck", fCheck);
        edit.commit();
    }
}
