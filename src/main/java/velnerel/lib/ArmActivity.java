/*
 * Hosts a Unity player inside an Android activity and serves the game's requests for platform
 * features: dialogs and toasts, store pages, phone calls, gallery and camera picks, a popup web
 * view, text-to-speech, microphone capture, ad-interval bookkeeping, and Google Play Games/Plus
 * sign-in with achievements and leaderboards. Static entry points called from the game post
 * Message objects to mHandler, and the handler runs the matching work on the thread that created
 * the activity. Because mContext and mHandler are filled in by onCreate, every static helper needs
 * onCreate to have run first. Speech shares the static mTts engine and the stkStrHelp queue across
 * a worker thread and the engine's callbacks. Sign-in runs loginGooglePlus, then connect, then
 * onConnected or onConnectionFailed, then the resolution result in onActivityResult, then
 * onGPResult, which reconnects or reports failure.
 */
package velnerel.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import velnerel.game.closing.QuitDialogWithIcons;
import velnerel.game.mc.Google.R;
import velnerel.game.mc.Google.def;

/**
 * Subclasses supply market-specific behaviour through the abstract methods at the end; billing
 * comes from BillingActivity, and this class registers itself as the listener for the Google API
 * client's connection events and for quest updates.
 */
public abstract class ArmActivity extends BillingActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, QuestUpdateListener {
	/**
	 * Dialog ids for showDialog/onCreateDialog; they reuse the values 0 to 3 of the message codes
	 * below, but the two sets never meet because they go to different methods.
	 */
	public final static int MSDLG_onERROR = 0;
	public final static int MSDLG_onQUIT = 1;
	public final static int MSDLG_onWAIT = 2;
	public final static int MSDLG_onEvent = 3;

	/**
	 * Message codes for handler; OPEN_GALLERY, TAKE_PICTURE, GP_LINK, REQUEST_LEADERBOARD and
	 * REQUEST_ACHIEVEMENTS also serve as startActivityForResult request codes checked in
	 * onActivityResult.
	 */
	public final static int SHOW_SIMPLEDIALOG = 	0;
	public final static int SHOW_PURCHASEDIALOG =	1;
	public final static int SHOW_WAITDIALOG = 		2;
	public final static int GO_SEARCH = 			3;
	public final static int GO_DOWNLOAD = 			4;
	public final static int UPDATE_GAMECENTER =	5;
	public final static int CALL =					100;
	public final static int ADD_WIDGET =			101;
	public final static int REMOVE_WIDGET =			102;
	public final static int SHOW_KEYBOARD =			103;
	public final static int OPEN_GALLERY =			104;
	public final static int TAKE_PICTURE =			105;
	public final static int GO_URL =				106;
	public final static int SHOW_DIALOG =			107;
	public final static int KAKAO_LINK =           108;
	public final static int OPEN_WEBWINDOW =		109;
	public final static int GP_LINK =				110;
	public final static int REQUEST_LEADERBOARD =	111;
	public final static int REQUEST_ACHIEVEMENTS =	112;

	/**
	 * Appended as the rid query parameter to every link followed inside the popup web view.
	 */
	static public String strEndUserID;
	static public String strFacebookAccesstoken = "";
	/**
	 * Filled by GPfetchUserInfo once the client is connected and a current person is returned.
	 */
	public static Person my = null;
	/**
	 * Split on newlines by the MSDLG_onQUIT dialog into message, positive label and negative
	 * label, so it must hold at least three lines.
	 */
	public static String strLocaleQuit = "\uc885\ub8cc?\n\ud655\uc778\n\ucde8\uc18c";

	public UnityPlayer mUnityPlayer;
	/**
	 * Static so that the static helpers called from the game can reach the live activity; both are
	 * set at the start of onCreate.
	 */
	public static Context mContext;
	public static Handler mHandler;
	/**
	 * Only used by the SHOW_WAITDIALOG case when no text is given: arg1 1 creates it, arg1 0
	 * cancels the one created earlier.
	 */
	TransparentProgressDialog dlgProgress;

	public boolean bDoExpireCheck = false;
	/**
	 * RFC 3339 time string; when non-null at onCreate, a time after it blocks startup with the
	 * error dialog.
	 */
	protected String strExpiredAt = null;

	// Setup variables for speech synthesis
	static EditText _edit;
	/**
	 * Uptime in milliseconds at which the current vibration ends; doVibration ignores requests
	 * before this moment.
	 */
	static long tLastVibratedTime	= 0;
	private static TextToSpeech mTts = null;
	/**
	 * bTTSFailed stops initVoiceEngine from creating another engine, and doTTS returns early once
	 * it is set.
	 */
	protected static boolean bTTSEnabled = false, bTTSFailed = false;
	/**
	 * Counter that tags each queued utterance; only the utterance carrying the latest value
	 * reports completion to Unity.
	 */
	static int nLastTTSID = 0;
	static List<TextToSpeech.EngineInfo> ttsEngines = null;

	/**
	 * Starts by marking failure, and clears it only when the engine came up and the locale can be
	 * spoken; every other path leaves mTts null, shutting the engine down first when the locale
	 * was unusable.
	 */
	static TextToSpeech.OnInitListener ttsListener = new TextToSpeech.OnInitListener() {
		@SuppressLint("NewApi")
		public void onInit(int status) {
			bTTSFailed = true;
			if (status == TextToSpeech.SUCCESS) {
				if (canSpeakLocale()) {
					bTTSFailed = false;
					mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							// Utterance IDs are decimal strings written by _tts_que, so parseInt
							// succeeds; earlier utterances of the same batch finish silently and
							// only the last one sends End.
							if (Integer.parseInt(utteranceId) == nLastTTSID)
								UnityPlayer.UnitySendMessage("Script:Game", "TTS_Result", "End");
						}
					});
					// Speaks anything doTTS queued while the engine was still starting.
					_tts_que();
					bTTSEnabled = true;
					return;
				} else {
					bTTSEnabled = false;
					mTts.shutdown();
				}
			}
			mTts = null;
		}
	};
	/**
	 * strSpeaking keeps the text last passed to speak by doSpeech, so the same text is not
	 * restarted while it is still playing.
	 */
	static String strSpeaking = null, strCurrentEngine;
	/**
	 * Used as a FIFO despite the type: add puts at the end and remove(0) takes the oldest; the
	 * object is also the lock for queue updates.
	 */
	static Stack<String> stkStrHelp = new Stack<String>();

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String strMsg;
			switch (msg.what) {
			case SHOW_DIALOG:
				// resMsg is read by onCreateDialog and onPrepareDialog, which puts the new text
				// into the cached dialog each time it is shown.
				resMsg = (String)msg.obj;
				showDialog(MSDLG_onEvent);
				break;
			case GO_SEARCH:
				searchMarket();
				break;
			case GO_DOWNLOAD:
				linkApps((String)msg.obj);
				break;
			case UPDATE_GAMECENTER:
				UpdateGameCenter((GameCenterData) msg.obj);
				break;
			case SHOW_SIMPLEDIALOG:
				strMsg = (String) msg.obj;
				// A single-line text gets a short toast and any newline gives a long one, e.g.
				// "Saved" is short but "Saved\nRetry" is long.
				Toast toast = Toast.makeText(getApplicationContext(), strMsg,
						(strMsg.indexOf('\n')==-1)?Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				break;
			case SHOW_PURCHASEDIALOG:
				runBillService(msg.obj);
				break;
			case CALL:
				try{
					// ACTION_CALL dials directly rather than opening the dialer; any failure to
					// start it is caught and shown as a toast.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+msg.obj));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
				}catch(Exception e) {
					Toast.makeText(getApplicationContext(), "\uc804\ud654\ub97c \uac78 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
				}
				break;
			case OPEN_GALLERY:
				// The receiver is held in imgReceiver until onActivityResult delivers the picked
				// image URI and clears it.
				imgReceiver = (MSUriReciever) msg.obj;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, OPEN_GALLERY);
				break;
			case TAKE_PICTURE:
				imgReceiver = (MSUriReciever) msg.obj;
				Intent ci = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes into a fixed DCIM file named after the package;
				// onActivityResult reads that same file and deletes it.
				ci.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(getPublicDCIMFile(getPackageName() + "_tmp.jpg")));
				startActivityForResult(ci, TAKE_PICTURE);
				break;
			case GO_URL:
				Uri uri = Uri.parse((String)msg.obj);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case SHOW_WAITDIALOG :
				// Null text uses the bare transparent spinner; any text, including empty, uses the
				// MSDLG_onWAIT progress dialog, where empty is replaced by the loading string in
				// onPrepareDialog.
				resMsg = (String) msg.obj;
				if( resMsg == null){
					if( msg.arg1 == 1 )
						dlgProgress = TransparentProgressDialog.show(mContext);
					else
						dlgProgress.cancel();
					break;
				}
				if( msg.arg1 == 1 )
					showDialog(MSDLG_onWAIT);
				else
					removeDialog(MSDLG_onWAIT);
				break;
			case OPEN_WEBWINDOW:
				// The Bundle carries the x, y, width and height packed by OpenWebWindow.
				ShowPopupWebBrowser((String)msg.obj, msg.getData());
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that static helpers and callbacks see this instance even
		// when startup stops at the expiry check.
		mContext = this;
		mHandler = handler;

		// Keeps the screen awake during play; NOT_TOUCH_MODAL lets touches outside this window go
		// to windows behind it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// Sensor landscape (either landscape side) needs API 9, so older devices get the fixed
		// landscape orientation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// When the expiry time has passed, the error dialog is shown and onCreate returns before
		// the Unity player and the Google API client are built, so both stay null; the dialog's
		// Quit button finishes the activity.
		if( strExpiredAt != null ){
			Time tExpire = new Time();
			Time tNow = new Time();
			tNow.setToNow();
			tExpire.parse3339(strExpiredAt);
			if( tNow.after( tExpire ) ){
				resMsg = "\uc0ac\uc6a9\uae30\uac04\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ubcf8\ubc84\uc804\uc740 \ud14c\uc2a4\ud2b8\uc6a9 \ubc84\uc804\uc73c\ub85c \ub354 \uc774\uc0c1 \uc774\uc6a9\uc774 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4.\n\uc815\uc2dd\ud310\uc744 \uc774\uc6a9\ud574\uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
				showDialog(MSDLG_onERROR);
				return;
			}
		}

		// Window surface, theme and pixel format are set before the Unity view is attached by
		// setContentView below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// Reads the player's own setting, defaulting to hiding the status bar when the key is
		// absent.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Starts the speech engine early; its readiness arrives later through ttsListener.
		initVoiceEngine();

		// Create a GoogleApiClient instance
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.build();
	}

	protected void onDestroy () {
		// Speech is stopped and the shared engine released before the player quits, and mTts is
		// nulled so that a later initVoiceEngine can create a new one.
		stopSpeech();
		if(mTts != null) { mTts.shutdown(); mTts = null; }
		if (mUnityPlayer != null) mUnityPlayer.quit();
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		if (mUnityPlayer != null) mUnityPlayer.pause();
	}

	protected void onResume() {
		super.onResume();
		if (mUnityPlayer != null) mUnityPlayer.resume();
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Disconnecting on stop means the next game service call goes through loginGooglePlus
		// again and reconnects.
		if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Multi-character key events go straight to Unity; other key events take the normal
		// dispatch path, which reaches onKeyDown/onKeyUp and from there Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * True when at least one activity on the device resolves the intent with the default category.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void onBackPressed() {
		// Does not call super, so Back never finishes the activity by itself; only the quit
		// dialog's choices do.
		runOnUiThread(new Runnable() {
			public void run() {
				new QuitDialogWithIcons(ArmActivity.this).show();
			}
		});
	}

	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case MSDLG_onWAIT:
			((ProgressDialog) dialog).setMessage("".equals(resMsg) ? getString(R.string.ms_msg_Loading): resMsg);
			break;
		case MSDLG_onEvent:
			((AlertDialog)dialog).setMessage(resMsg);
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog pdlg;
		switch (id) {
		case MSDLG_onERROR:
			dialog = new AlertDialog.Builder(this)
			.setTitle("System Alert")
			.setMessage(resMsg)
			.setPositiveButton(	"Quit", 
					new DialogInterface.OnClickListener() {
				public void onClick(	DialogInterface dialog, int whichButton) {
					finish();
				}
			}
					).create();
			break;
		case MSDLG_onQUIT:
			// The three parts label the message, the confirm button that finishes the activity and
			// the cancel button.
			String[] strQuit = strLocaleQuit.split("\n");

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setIcon(R.drawable.app_icon)
			.setMessage(strQuit[0])
			.setPositiveButton(strQuit[1], 
					new DialogInterface.OnClickListener() {
				public void onClick(	DialogInterface dialog, int whichButton) {
					finish();
				}
			}
					)
					.setCancelable(false)
					.setNegativeButton(strQuit[2], 
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// The cancel choice calls onResume directly, which resumes the Unity
							// player again.
							onResume();
						}
					}
							)
							.setNeutralButton(R.string.more_games, 
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the more-games link from resources in a viewer, then
									// finishes this activity.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_games_url))));
									finish();
								}
							}
									).create();
			break;
		case MSDLG_onWAIT:
			pdlg = new ProgressDialog(this);
			// Indeterminate and not cancelable, so it only goes away through removeDialog when
			// SHOW_WAITDIALOG arrives with arg1 0.
			pdlg.setIndeterminate(true);
			pdlg.setCancelable(false);
			dialog = pdlg;
			break;
		case MSDLG_onEvent:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getString(android.R.string.dialog_alert_title))
			.setMessage(resMsg)
			.setPositiveButton(
					getString(android.R.string.ok),
					null
					)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Opens a product page in the store chosen by def.TargetMarket; codes not listed do nothing,
	 * and a failure to start a store shows a toast instead of propagating.
	 */
	private void linkApps(String strParam)
	{
		Intent intent = new Intent();
		switch(def.TargetMarket){
		case 4: // Google
			try {
				intent.setAction(Intent.ACTION_VIEW);
				// Codes 4 and 9 take strParam as a package name; the other stores take it as that
				// store's product id.
				intent.setData(Uri.parse("market://details?id="+strParam));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Google market," +
						"please.", Toast.LENGTH_LONG).show();
			}
			break;
		case 3: // KT
			try {
				intent.setAction (Intent.ACTION_VIEW);
				intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
				intent.putExtra("CONTENT_TYPE", "APPLICATION" );
				intent.putExtra("P_TYPE",		"c" );
				intent.putExtra("P_ID",			strParam);
				intent.putExtra("N_ID",			"A001006");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Olle Store\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4." ,Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
		case 5:
		case 6: // LGUplus
			try {
				// Two package names are checked for this store, and the installed one is targeted;
				// the second is used when the first is missing.
				if (isInstalledPackage("android.lgt.appstore"))
					intent.setClassName("android.lgt.appstore",
							"android.lgt.appstore.Store");
				else
					intent.setClassName("com.lguplus.appstore",
							"com.lguplus.appstore.Store");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("payload", "PID=" + strParam);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "OZ Store\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			}
			break;
		case 1: // TStore
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				intent.setAction("COLLAB_ACTION");
				// The store reads its command as bytes, e.g. strParam "P1" becomes
				// "PRODUCT_VIEW/P1/0".
				String Url = "PRODUCT_VIEW/"+strParam+"/0";
				intent.putExtra("com.skt.skaf.COL.URI", Url.getBytes());
				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "TStore\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			}
			break;
		case 7: // Samsung
			try{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(Uri.parse("samsungapps://ProductDetail/" + strParam));
				startActivity(intent);
			}catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
			}
			break;
		case 9: // Naver
			try{
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("appstore://store?packageName=" + strParam));
				startActivity(intent);
			}catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Naver App Store,please.", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Opens the publisher search in the store chosen by def.TargetMarket; here codes 5 and 6 share
	 * the market search with code 4, unlike linkApps where they go with code 2.
	 */
	private void searchMarket(){
		Intent intent = new Intent();
		switch(def.TargetMarket){
		case 4:
		case 5:
		case 6:
			try {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:EXAMPLESTUDIO"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Google market," +
						"please.", Toast.LENGTH_LONG).show();
			}
			break;
		case 3: // KT
			try {
				intent.setAction (Intent.ACTION_VIEW);
				intent.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
				intent.putExtra("N_ID", "A");
				intent.putExtra("KEYWORD", "ExampleStudio\uac8c\uc784");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Olle Store\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4." ,Toast.LENGTH_LONG).show();
			}
			break;
		case 2: // LGUplus
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (isInstalledPackage("android.lgt.appstore")) { // LGT
					intent.setClassName("android.lgt.appstore",
							"android.lgt.appstore.SearchResultList");
				} else { // LGUplus
					intent.setClassName("com.lguplus.appstore",
							"com.lguplus.appstore.SearchResultList");
				}
				intent.putExtra("Recognition", true);
				intent.putExtra("SearchWord", "ExampleStudio");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "OZ Store\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			}
			break;
		case 1: // TStore
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				intent.setAction("COLLAB_ACTION");
				String search = "SEARCH_ACTION/0/ExampleStudio";
				intent.putExtra("com.skt.skaf.COL.URI", search.getBytes());
				intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "TStore\uc6a9" +
						" \uc5b4\ud50c\uc774 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			}
			break;
		case 7: // Samsung
			try{
				intent.setData(Uri.parse("samsungapps://MainPage/"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}catch(Exception e) {
				Toast.makeText(getApplicationContext(), "Reinstall Samsung Apps,please.", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Creates the public DCIM directory when missing and returns the file inside it; the camera
	 * request and its result both call this with the same name, so they agree on one path.
	 */
	private File getPublicDCIMFile(String strFileName) {
		File Folder = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM);
		Folder.mkdirs();
		File TargetFile = new File(Folder, strFileName );
		return TargetFile;
	}

	MSUriReciever imgReceiver = null;
	ConnectionResult mConnectionResult = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case OPEN_GALLERY: 
			// With no pending receiver the result falls through to the superclass; a cancelled
			// gallery pick is dropped without calling the receiver.
			if (imgReceiver == null ) break;
			if( resultCode == RESULT_OK)
				imgReceiver.onReceive(data.getData());
			imgReceiver = null;
			return;
		case TAKE_PICTURE:
			if (imgReceiver == null) break; 
			if( resultCode == RESULT_OK) {
				// The temporary photo is deleted right after onReceive returns, so the receiver
				// must read it during that call; a cancelled capture delivers null.
				File fTarget = getPublicDCIMFile(getPackageName() + "_tmp.jpg");
				imgReceiver.onReceive( Uri.fromFile(fTarget));
				fTarget.delete();
			}else
				imgReceiver.onReceive(null);
			imgReceiver = null;
			return;
		case GP_LINK:
			// Result of a sign-in resolution started by onConnectionFailed or of the error dialog.
			onGPResult(resultCode);
			return;
		case REQUEST_LEADERBOARD:
			// Leaderboard and achievement screens return nothing to act on, so their results are
			// consumed here.
			return;
		case REQUEST_ACHIEVEMENTS:
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty hook for subclasses; the UPDATE_GAMECENTER message passes a GameCenterData here.
	 */
	public void UpdateGameCenter( Object obj ) {};	

	public String getVersionName() {
		// Returns "" before onCreate has set mContext and "not Found" when the package lookup
		// fails.
		if( mContext == null ) return "";
		String strVersion ="not Found";
		PackageInfo pi;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return strVersion;
		}
		return pi.versionName;
	}

	public String getVersionCode() {
		if( mContext == null ) return "";
		String strVersion ="not Found";
		PackageInfo pi;
		try {
			pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			return strVersion;
		}
		// The integer versionCode is returned as its decimal string.
		return Integer.toString( pi.versionCode );
	}

	/**
	 * True when the package manager knows the package; a NameNotFoundException means false.
	 */
	public static boolean isInstalledPackage(String strPackageName) {
		boolean bInstalled = false;
		try {
			mContext.getPackageManager().getPackageInfo(strPackageName, 0);
			bInstalled = true;
		} catch (NameNotFoundException e) {
		}
		return bInstalled;
	}

	/**
	 * Synchronized so that two threads cannot both pass the time check; a request is ignored while
	 * the previous vibration is still running, e.g. 300 ms at uptime 1000 sets the end to 1300, a
	 * call at 1200 is dropped and one at 1301 vibrates.
	 */
	public static synchronized void doVibration(int tMili) {
		Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		long tCurrent = SystemClock.uptimeMillis();
		if( tCurrent > tLastVibratedTime ) {
			tLastVibratedTime = tCurrent + tMili;
			vibrator.vibrate(tMili);
		}
	}

	public static void showWaitDialog( boolean bShow, CharSequence szMsg ) {
		// Callable from any thread; arg1 carries 1 to show and 0 to hide, and the text decides
		// which dialog the handler uses.
		mHandler.sendMessage( Message.obtain(mHandler, SHOW_WAITDIALOG, (bShow?1:0), 0, szMsg ));
	}

	public static void showBriefMsg( CharSequence szMsg ) {
		mHandler.sendMessage( Message.obtain(mHandler, SHOW_SIMPLEDIALOG, szMsg) );
		// Besides the toast, the text is spoken with a flush; the cast requires szMsg to be a
		// String.
		doSpeech((String) szMsg, true);
	}

	public static void showMessageBox( CharSequence szMsg ) {
		mHandler.sendMessage( Message.obtain(mHandler, SHOW_DIALOG, szMsg) );
	}
	
	public static void showPurchaseDialog(Object obj){
		mHandler.sendMessage( Message.obtain(mHandler, SHOW_PURCHASEDIALOG, obj) );
	}

	public static void goSearch(){
		mHandler.sendMessage(Message.obtain(mHandler, GO_SEARCH));
	}

	public static void goDownload( String strPackageName ) {
		mHandler.sendMessage(Message.obtain(mHandler, GO_DOWNLOAD, strPackageName));
	}

	public static void updateGameCenter(GameCenterData m) {
		mHandler.sendMessage( Message.obtain(mHandler, UPDATE_GAMECENTER, m) );
	}


	public static void callPhone(String strPhoneNumber){
		mHandler.sendMessage(Message.obtain(mHandler, CALL, strPhoneNumber));
	}
	public static void openGallery(MSUriReciever rcv) {
		mHandler.sendMessage(Message.obtain(mHandler, OPEN_GALLERY, rcv));
	}

	public static void takePicture(MSUriReciever rcv) {
		mHandler.sendMessage(Message.obtain(mHandler, TAKE_PICTURE, rcv));
	}

	public static void goURL(String strURL) {
		mHandler.sendMessage(Message.obtain(mHandler, GO_URL, strURL));
	}

	@SuppressLint("NewApi")
	public synchronized void initVoiceEngine() {
		// Does nothing while an engine exists or after a failure; success or failure is reported
		// asynchronously to ttsListener.
		if( mTts != null || bTTSFailed ) return;
		try {
			mTts = new TextToSpeech(getApplicationContext(), ttsListener);
		} 
		catch (Exception e) {
			Log.e("velnerel.lib", "TTS initialization failed." + e.toString());
		}
	};

	//return true if currently setted language is available
	@SuppressLint("DefaultLocale")
	public static boolean canSpeakLocale() {
		// Languages outside the list fall back to US English, e.g. "fr" becomes Locale.US while
		// "ko" is kept; the list is one string, so any substring of it passes.
		if (mTts == null) return false;

		try {
			Locale loc = Locale.getDefault();
			if( "ko,en,ja,zh-rtw,zh-rcn,de,pt,es,ru".contains(loc.getLanguage().toLowerCase()) == false )
				loc = Locale.US;

			// When the engine's current locale is not the same object, the locale is set only if
			// the engine reports it available or better; any exception gives false.
			Locale locTTS = mTts.getLanguage();
			if (locTTS == loc)
				return true;

			else if (mTts.isLanguageAvailable(loc)>=TextToSpeech.LANG_AVAILABLE) {
				mTts.setLanguage(loc);
				return true;
			}
		}catch(Exception e) {

		}
		return false;
	}

	//return true if currently setted language is available
	public boolean canSpeakLocale(Locale lo) {
		if (mTts == null) return false;
		// Changes the engine's language as a side effect; every result other than missing data or
		// not supported counts as speakable.
		int nResult = mTts.setLanguage(lo);

		return (nResult == TextToSpeech.LANG_MISSING_DATA
				|| nResult == TextToSpeech.LANG_NOT_SUPPORTED) ? false : true;
	}

	public static String doSpeech(String szMsg, boolean bFlush) {
		return doSpeech(szMsg, Locale.getDefault(), bFlush);
	}

	//TTS Functions
	public static void stopSpeech() {
		// Clears the queued texts as well as stopping the current utterance, so nothing queued
		// plays afterwards.
		if(mTts != null && bTTSEnabled) {
			stkStrHelp.clear();
			mTts.stop();
		}
	}

	public static boolean isSpeaking() {
		return (mTts == null)? false: mTts.isSpeaking();
	}

	public static void AddHelpMessage(String szMsg) {
		// Appends without taking the stkStrHelp lock, unlike doTTS and _tts_que.
		stkStrHelp.add(szMsg);
	}

	static void ShowHelpMessage(){
		// Shows and speaks the oldest queued text only while nothing is being spoken, so repeated
		// calls play the queue one entry at a time.
		if( !stkStrHelp.isEmpty() && !isSpeaking() )
			showBriefMsg(stkStrHelp.remove(0));
	}

	public static void _tts_que() {
		// Drains the whole queue under the lock, adding each text after whatever is already
		// playing; e.g. with nLastTTSID at 4 and two texts queued they get IDs 5 and 6, and only 6
		// reports End.
		synchronized(stkStrHelp) {
			HashMap<String,String> params = new HashMap<String,String>();
			while(!stkStrHelp.isEmpty()){
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+(++nLastTTSID));
				try {
					mTts.speak(stkStrHelp.remove(0),
							TextToSpeech.QUEUE_ADD, params);
				} catch (Exception e) {
					// A speak failure marks the engine failed, so doTTS ignores later requests and
					// initVoiceEngine will not retry.
					bTTSFailed = true;
					Log.d("velnerel.lib", "TTS failed." + e.toString());
				}
			}
		}
	}

	public void doTTS(final String szMsg, final boolean bFlush) {
		if (bTTSFailed) return;
		
		// Runs on a new thread so that stopping and queuing never block the caller; with bFlush
		// the pending texts are dropped and current speech stopped before the new text is added.
		Thread SpeechJob = new Thread() {
			public void run() {
				synchronized(stkStrHelp) {
					if(bFlush) {
						stkStrHelp.clear();
						if(mTts != null) mTts.stop();
					}
					stkStrHelp.add(szMsg);
				}
				// Without an engine, creation is started and onInit drains the queue once it
				// succeeds; otherwise the queue is drained now.
				if(mTts == null) initVoiceEngine();
				else ArmActivity._tts_que();
			}
		};
		SpeechJob.start();
	}

	public static String doSpeech(String szMsg, Locale loc, boolean bFlush) {
		try {
			// Returns szMsg unchanged on every path, so callers can wrap display text in it;
			// nothing is spoken while the engine is absent or not enabled.
			if( szMsg != null && mTts != null && bTTSEnabled ) {
				// Switches the engine to the requested locale first and gives up silently when
				// that locale has no data or is unsupported.
				if( loc != mTts.getLanguage() ) {
					int nResult = mTts.setLanguage(loc);
					if(nResult == TextToSpeech.LANG_MISSING_DATA || nResult == TextToSpeech.LANG_NOT_SUPPORTED)
						return szMsg;
				}

				// The same text is not restarted while it is still being spoken; bFlush chooses
				// between replacing current speech and queuing after it.
				if( mTts.isSpeaking() && szMsg.equals(strSpeaking) )
					return szMsg;
				mTts.speak(szMsg, (bFlush) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
				strSpeaking = szMsg;
			}
		}
		catch (Exception e) {
			Log.d("velnerel.lib", "TTS failed." + e.toString());
		}
		return szMsg;
	}

	public static String getCountry(){
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Prefers the SIM's country code and falls back to the network's when the SIM gives null
		// or empty.
		String strSimCountry = tm.getSimCountryIso();

		if( strSimCountry == null || strSimCountry.length() == 0)
			strSimCountry = tm.getNetworkCountryIso();
		return strSimCountry;
	}

	public static String getLanguage(){
		// Returns the default locale's full form, e.g. "en_US".
		return Locale.getDefault().toString();
	}

	/**
	 * Returns true at once; capture runs on its own thread, and results reach Unity's VoiceChat
	 * object as Base64 chunks followed by one end message, which is also sent when the recorder
	 * fails to initialize.
	 */
	public boolean RecordAudio(final int nSecond, final int nFreq) {
		Thread RecordJob = new Thread() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				int nRead, nPosition = 0;
				// Total byte count for 16-bit mono PCM, e.g. 16000 Hz × 2 bytes × 3 seconds gives
				// 96000 bytes; each read is capped at one minimum-size chunk and at what is left.
				final int nPCMSize = nFreq * (Short.SIZE/8) * nSecond;
				int nChunkSize = AudioRecord.getMinBufferSize(nFreq, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				byte[] data = new byte[nChunkSize];
				AudioRecord recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, nFreq,	AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nChunkSize * 10);

				if (recordInstance.getState() == android.media.AudioRecord.STATE_INITIALIZED) {
					recordInstance.startRecording();
					while (nPosition < nPCMSize) {
						nRead = recordInstance.read(data, 0, Math.min(nPCMSize - nPosition, nChunkSize));
						// A negative read is an error code from AudioRecord and ends the capture
						// early.
						if( nRead < 0 ) break;
						nPosition += nRead;

						UnityPlayer.UnitySendMessage("VoiceChat", "OnAndroidRecording", Base64.encodeToString(data, 0, nRead, Base64.DEFAULT));

					}
					recordInstance.stop();
				}
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
				recordInstance.release();
				UnityPlayer.UnitySendMessage("VoiceChat", "OnAndroidRecordEnd", "");
			}
		};

		RecordJob.start();
		return true;
	}
	
	public static boolean isAdExpired(final int nMinuteExpire) {
		// Short-circuits, so when the "CB" key is due the "Ex" key is neither checked nor
		// restamped on that call.
		return ( isAdExpired("CB", nMinuteExpire) || isAdExpired("Ex", nMinuteExpire) );
	}
	
	public static void blockAds(final String strKey, final boolean bBlock){
		// Each key has its own preferences file named from the package and the key; a blocked key
		// makes isAdExpired return false.
		SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + "." + strKey + ".AdInfo", Context.MODE_PRIVATE);
		Editor edit = info.edit();
		edit.putBoolean("Do not Show", bBlock);
		edit.commit();
	}
	
	/**
	 * Each key keeps its own last-shown time; a blocked key reports false and leaves the stored
	 * time alone.
	 */
	public static boolean isAdExpired(final String strKey,final int nMinuteExpire) {
		boolean bResult = false;
		SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + "." + strKey + ".AdInfo", Context.MODE_PRIVATE);
		if( info.getBoolean("Do not Show", false) ) return false;
		
		long lTime = info.getLong("Last Shown", 0);
		// A negative value pushes the last-shown time into the future: with -10 it becomes the
		// later of the stored time and now, plus ten minutes, so the key stays not due for that
		// long, and the call returns false.
		if( nMinuteExpire < 0 ){ //force out
			Editor edit = info.edit();
			lTime = Math.max(info.getLong("Last Shown", 0), System.currentTimeMillis());
			edit.putLong("Last Shown",lTime - nMinuteExpire*60000);
			edit.commit();
		}
		else if( nMinuteExpire*60000 + lTime <= System.currentTimeMillis()) {
			Editor edit = info.edit();
			edit.putLong("Last Shown",System.currentTimeMillis());
			edit.commit();
			bResult = (lTime == 0) ? false : true;
		}
		return bResult;
	}
	
	public void OpenWebWindow(final String strURL, int x, int y, int width, int height) {
		// A null or empty URL closes the open popup on the caller's thread instead of opening one.
		if( strURL == null || strURL.length() == 0 ) {
			if( popupWebView != null ) {
				popupWebView.dismiss();
				popupWebView = null;
			}
			return;
		}	
		Message msg = Message.obtain(mHandler, OPEN_WEBWINDOW, strURL);
		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("width", width);
		data.putInt("height", height);
		msg.setData(data);
		mHandler.sendMessage( msg );
	}
	
	ProgressBar webbar;
	Dialog popupWebView;
	/**
	 * Builds a title-less dialog placed by its top-left corner at the given x and y with the given
	 * width and height; closing it tells the game through OnClosingBrowser.
	 */
	void ShowPopupWebBrowser(final String strURL, Bundle pos) {
		int w = pos.getInt("width");
		int h = pos.getInt("height");
		
		popupWebView = new Dialog( this ) {
			@Override
			protected void onStop() {
				UnityPlayer.UnitySendMessage("Script:Game", "OnClosingBrowser", "");
				super.onStop();
			}
		};	
		popupWebView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT
				, RelativeLayout.LayoutParams.FILL_PARENT));

		// The page starts loading here, before webbar is assigned below; onPageFinished later
		// hides whichever spinner the field then holds.
		WebView webView = prepareWebView(strURL);
		layout.addView(webView);
		popupWebView.setContentView(layout);

		WindowManager.LayoutParams params = popupWebView.getWindow().getAttributes();
		params.width = w;
		params.height = h;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = pos.getInt("x");
		params.y = pos.getInt("y");
		popupWebView.getWindow().setAttributes(params);
		
		popupWebView.show();
		
		// Spinner centred over the page after the dialog is shown; the web view client hides it
		// when a page finishes and shows it again for each followed link.
		webbar = new ProgressBar(this);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(webbar, rp);
		webbar.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	WebView prepareWebView(String URL) {
		WebView webView;
		webView = new WebView(this);
		webView.requestFocusFromTouch();
		// Scripts are enabled, and a WebChromeClient is installed alongside the link handler
		// below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				webbar.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bResult = true;
				if (url.startsWith("vnd.youtube:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
							.format("http://www.youtube.com/v/%s",
									url.substring("vnd.youtube:".length())))));
				} else {
					if (!url.contains("?"))
						url += "?";

					url += "&rid=" + strEndUserID;
					webbar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return bResult;
			}
		});
		webView.loadUrl(URL);
		return webView;
	}
	
	public void Restart() {
		// Relaunches the app's launcher activity with CLEAR_TOP; this activity does not finish
		// itself here.
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	private GoogleApiClient mGoogleApiClient;
	/**
	 * gpLogin holds the one pending login callback, run by onConnected on success or by onGPResult
	 * on failure; gpLogout is run after sign-out.
	 */
	private SimpleCallBack gpLogin, gpLogout;
	/**
	 * Set while a resolution screen is open so that further connection failures do not start a
	 * second one; onGPResult clears it.
	 */
	private boolean mIntentInProgress;
	
	public void loginGooglePlus(final SimpleCallBack cbLogin) {
		// Storing the callback before checking the connection lets onConnected find it when
		// connect succeeds.
		gpLogin = cbLogin;
		// When already connected, the callback runs at once on the caller's thread; otherwise it
		// runs once, later, from onConnected. Only the most recent callback is kept.
		if( mGoogleApiClient.isConnected() ) {
			gpLogin = null;
			cbLogin.onResult(true);
		}
		else {
			runOnUiThread(new Runnable() {
				public void run() {
					mGoogleApiClient.connect();
				}
			});
		}
	}

	public void logoutGooglePlus(final SimpleCallBack cbLogout) {
		// When not connected the callback runs at once; otherwise the account is cleared, Games
		// signed out and the client disconnected on the UI thread before the callback. The
		// callback receives true in both cases.
		gpLogout = cbLogout;
		if( mGoogleApiClient.isConnected() == false )
			cbLogout.onResult(true);
		else{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					Games.signOut(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					gpLogout.onResult(true);
				}
			});
		}
	}

	/**
	 * With a resolution, its screen is started with GP_LINK and the outcome returns through
	 * onActivityResult; if it cannot be sent, connect is retried. Without a resolution the Play
	 * services error dialog is shown, or a toast when none exists. The pending login callback is
	 * not run here.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		if (!mIntentInProgress) {
			if (result.hasResolution()) {
				try {
					mIntentInProgress = true;
					result.startResolutionForResult(this, GP_LINK);
				}catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			} 
			else{
				int errorCode = result.getErrorCode();
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GP_LINK);
				if (dialog != null)
					dialog.show();
				else
					Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onConnected(Bundle connectionHint) {
		// Fetches the current person on every connect, then finishes a pending login: its
		// callback, an uncached achievement reload and the quest listener registration happen only
		// when loginGooglePlus started this connection.
		GPfetchUserInfo();
		
		if( gpLogin != null ) {
			gpLogin.onResult(true);
			LoadMyAchievements(false);
			Games.Quests.registerQuestUpdateListener(mGoogleApiClient, this);
			gpLogin = null;
		}
	}

	public void onConnectionSuspended(int cause) { 
		// Any suspension simply starts a new connection.
		mGoogleApiClient.connect();
	}

	public void GPfetchUserInfo() {
		// When not connected this only starts connecting; onConnected calls back here, and that
		// second call fills my.
		if ( mGoogleApiClient.isConnected() == false ) 
			mGoogleApiClient.connect();

		else if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			my = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		}
	}

	/**
	 * Loads the people visible to the signed-in user and sends each to the game as
	 * "id\nname\nimage url\n"; the buffer is closed in finally, including when sending throws.
	 */
	public void GPfetchFriendsInfo() {
		Plus.PeopleApi.loadVisible(mGoogleApiClient, null)
		.setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();
					try {
						int count = personBuffer.getCount();
						for (int i = 0; i < count; i++) {
							String s = personBuffer.get(i).getId() + "\n" + personBuffer.get(i).getDisplayName() + "\n" + personBuffer.get(i).getImage().getUrl() + "\n";
							UnityPlayer.UnitySendMessage("Script:Game", "GooglePlusAddProfile", s);
						}
					} finally {
						personBuffer.close();
					}
				}
				else {
					Log.e("TAG", "Error requesting visible circles: " + peopleData.getStatus());
				}
			}
		});
	}

	public void fetchPersonInfo(String ids) { // ids: newline-separated person IDs
		List<String> userIDs = new ArrayList<String>();

		// For example "a\nb" loads two people, and each found person is sent in the same
		// three-line form as GPfetchFriendsInfo.
		for(String id : ids.split("\n"))
			userIDs.add(id);

		Plus.PeopleApi.load(mGoogleApiClient, userIDs).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {

			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();
					try {
						int count = personBuffer.getCount();
						for (int i = 0; i < count; i++) { 
							String strProfile = personBuffer.get(i).getId() + "\n" + personBuffer.get(i).getDisplayName() + "\n" + personBuffer.get(i).getImage().getUrl() + "\n";
							UnityPlayer.UnitySendMessage("Script:Game", "GooglePlusAddProfile", strProfile);
						}
					}
					finally {
						personBuffer.close();
					}
				}
				else {
					Log.e("TAG", "Error requesting visible circles: " + peopleData.getStatus());
				}
			}
		});
	}
	
	/**
	 * Uses the shared "MS4AD" preferences with one boolean per key, separate from the per-key
	 * files of blockAds.
	 */
	public void disableAd(String strAdKey) {
		SharedPreferences info = getSharedPreferences("MS4AD", MODE_PRIVATE);
		final Editor editor = info.edit();
		
		editor.putBoolean(strAdKey, false);
		editor.commit();
	}
	
	public boolean isEnabledAd(String strAdKey) {
		// Keys never written count as enabled.
		return getSharedPreferences("MS4AD", MODE_PRIVATE).getBoolean(strAdKey , true);

	}
	
	/**
	 * Updated asynchronously when the achievement load callback arrives, so it may lag behind an
	 * unlock.
	 */
	public static int nAchievement_Unlocked = 0;
	HashSet<String> unlockedAchievements = new HashSet<String>();

	/**
	 * Returns the total achievement count from the game metadata at once, or -1 without a client;
	 * the unlocked set is cleared now and refilled only when the load callback runs, so lookups in
	 * between see it empty.
	 */
	public int LoadMyAchievements(boolean bUseCache) { //해제된 업적 읽어오기
		int		nTotal;
		
		if( mGoogleApiClient == null || Games.GamesMetadata == null ) return -1;
		
		Game myGame = Games.GamesMetadata.getCurrentGame(mGoogleApiClient);
		nTotal = myGame.getAchievementTotalCount();
		
		unlockedAchievements.clear();
		Games.Achievements.load(mGoogleApiClient, bUseCache).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>(){
			@Override
			public void onResult(Achievements.LoadAchievementsResult result) {
                AchievementBuffer buffer = result.getAchievements();
                int nUnlocked = 0;
                for (Achievement achievement : buffer) {
                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                        unlockedAchievements.add(achievement.getAchievementId());
                        nUnlocked++;
                   }
                }
                buffer.close();
                nAchievement_Unlocked = nUnlocked;
			}
		});
		return nTotal;
	}
	
	public void UnlockAchievement(final String strAchievementID) { //strAchievementID:잠금 해제 세부 항목.
		// Skipped for achievements already in the unlocked set; when not connected, login runs
		// first and the call repeats itself only on success.
		if( unlockedAchievements.contains(strAchievementID) ) return;
        if( mGoogleApiClient.isConnected()) {
        	Games.Achievements.unlock(mGoogleApiClient, strAchievementID);
        	LoadMyAchievements(false);
        }
        else{
        	loginGooglePlus(new SimpleCallBack() {
				
				@Override
				public void onResult(boolean bSuccess) {
					if( bSuccess == true )
						UnlockAchievement(strAchievementID);
				}
			});
        }	
	}
	
	public void IncrementAchievement(final String strAchievementID, final int nIncrementBy) { //strAchievementID:증가 세부 항목. nIncrementBy:증가시킬 숫자.
		// Follows the same order as UnlockAchievement: skip known unlocked ids, submit and reload
		// when connected, otherwise log in and retry on success.
		if( unlockedAchievements.contains(strAchievementID) ) return;
        if( mGoogleApiClient.isConnected()) {
        	Games.Achievements.increment(mGoogleApiClient, strAchievementID, nIncrementBy);
        	LoadMyAchievements(false);
        }
        else {
        	loginGooglePlus(new SimpleCallBack() {
				
				@Override
				public void onResult(boolean bSuccess) {
					if( bSuccess == true )
						IncrementAchievement(strAchievementID, nIncrementBy);
				}
			});
        }
        
	}
	
	public void ShowAchievements() {
        // Opens the achievements screen with REQUEST_ACHIEVEMENTS, whose result onActivityResult
        // consumes; when not connected it logs in first and retries on success.
        if( mGoogleApiClient.isConnected() )  {
        	startActivityForResult(Games.Achievements.getAchievementsIntent(
        			mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        } else {
        	loginGooglePlus(new SimpleCallBack() {
				
				@Override
				public void onResult(boolean bSuccess) {
					if( bSuccess == true )
						ShowAchievements();
				}
			});
        }
        			
    }
	
	public void UpdateLeaderBoard(final String strLeaderboardID, final long nScore) {
        // Submits the score without waiting for a result; when not connected it logs in first and
        // resubmits on success.
        if( mGoogleApiClient.isConnected() )
        	Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderboardID, nScore);
        else {
        	loginGooglePlus(new SimpleCallBack() {
				
				@Override
				public void onResult(boolean bSuccess) {
					if( bSuccess == true )
						UpdateLeaderBoard(strLeaderboardID, nScore);
				}
			});
        }	
	}
	
	public void ShowLeaderboard(final String strLeaderboardID) {
		// Opens the leaderboard screen with REQUEST_LEADERBOARD, logging in first and retrying on
		// success when not connected.
		if( mGoogleApiClient.isConnected() ) {
			startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(
					mGoogleApiClient, strLeaderboardID), REQUEST_LEADERBOARD);
		}	
		else {
        	loginGooglePlus(new SimpleCallBack() {
				
				@Override
				public void onResult(boolean bSuccess) {
					if( bSuccess == true ) 
						ShowLeaderboard(strLeaderboardID);
				}
			});
        }		
	}
	
	public void ShowQuests() {
		// Request code 0 is not handled by onActivityResult, so its result goes to the superclass.
		Intent questsIntent = Games.Quests.getQuestsIntent(mGoogleApiClient,
				Quests.SELECT_ALL_QUESTS); 
		startActivityForResult(questsIntent, 0);
		}

	public void onQuestCompleted(final Quest quest) {
		// Claims the quest's current milestone as soon as the completion event arrives.
		Games.Quests
				.claim(mGoogleApiClient, quest.getQuestId(), quest
						.getCurrentMilestone().getMilestoneId());

		String reward = new String(quest.getCurrentMilestone().getCompletionRewardData(), 
				Charset.forName("UTF-8"));
	}
	
	//----------------------------------------------------------------------------------
	
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		// One OK button that only dismisses the dialog.
		return new AlertDialog.Builder(activity)
		.setMessage(text)
		.setNeutralButton(android.R.string.ok, null)
		.create();
	}

	/**
	 * Payload carried by the UPDATE_GAMECENTER message to UpdateGameCenter.
	 */
	public static class GameCenterData {
		public String strParam;
		public int nScore;
		public int nWin;
		public int nLose;
		public int nRank;
	}

	public void onGPResult(int nResultCode) {
		Dialog dialog = null;
		// Cleared first so that a following connection failure may open a new resolution screen.
		mIntentInProgress = false;
		switch(nResultCode) {
		case RESULT_OK:
			// A successful resolution or a reconnect request starts connect again, and onConnected
			// then completes any pending login.
			mGoogleApiClient.connect();
			break;
		case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
			mGoogleApiClient.connect();
			break;
		default:
			// Every other result disconnects and reports failure to the pending login callback; a
			// plain cancel shows nothing, known Games failures show their resource text, and
			// anything else shows the Play services error dialog or a generic message.
			if (mGoogleApiClient.isConnected())
				mGoogleApiClient.disconnect();
			if( gpLogin != null )
				gpLogin.onResult(false);

			switch (nResultCode) {
			case RESULT_CANCELED:
				break;
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				dialog = makeSimpleDialog(this,	getString(R.string.sign_in_failed));
				break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				dialog = makeSimpleDialog(this,	getString(R.string.license_failed));
				break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				dialog = makeSimpleDialog(this, getString(R.string.app_misconfigured));
				break;
			default:// unknown/unexpectedresult/error
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GP_LINK);
				if (dialog == null)
					dialog = makeSimpleDialog(this,	getString(R.string.unknown_error));
				break;
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		}
	}

	//----------------------------------------------------------------------------------

	public abstract int getMarket();
	public abstract void UpdateGame();
	public abstract void MakeMoney(int nMoney);

	/**
	 * Dialog with only a spinner, using the TransparentDialog style; the static show builds, adds
	 * the spinner and shows it in one call for the wait case without text.
	 */
	static class TransparentProgressDialog extends Dialog {
		public static TransparentProgressDialog show(Context context) {
			TransparentProgressDialog dialog = new TransparentProgressDialog(
					context);
			dialog.addContentView(new ProgressBar(context),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
			return dialog;
		}

		public TransparentProgressDialog(Context context) {
			super(context, velnerel.game.closing.R.style.TransparentDialog);
		}
	}
}
