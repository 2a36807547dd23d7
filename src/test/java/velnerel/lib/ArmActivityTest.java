/*
 * Exercises the shared ArmActivity helpers through a launched MainActivity under Robolectric. It
 * covers the expiry alert, toasts and dialogs, billing, and the phone, gallery and camera intents.
 * It also covers the web popup, text to speech, audio recording, vibration and ad timing. Most
 * helpers are static and act on the running game, so every test launches one first. speech()
 * reaches the private static TextToSpeech engine by reflection, and told() reads what was handed
 * to Unity.
 */
package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnerel.game.mc.Google.GameLauncher.idle;
import static velnerel.game.mc.Google.GameLauncher.told;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.SystemClock;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.UtteranceProgressListener;
import android.util.Base64;
import android.webkit.WebViewClient;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import google.billing.util.IabHelper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import velnerel.game.mc.Google.GameLauncher;
import velnerel.game.mc.Google.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArmActivityTest {
	MainActivity game;

	@Before
	public void launch() {
		game = GameLauncher.launch().get();
	}

	/**
	 * mTts is a static field, so the engine belongs to the class rather than to one activity.
	 */
	static ShadowTextToSpeech speech() {
		TextToSpeech tts = ReflectionHelpers.getStaticField(ArmActivity.class, "mTts");
		return shadowOf(tts);
	}

	@Test
	public void expiredBuildShowsOnlyTheAlertWhoseQuitFinishes() {
		// Pins the host clock to real time, so strExpiredAt, which is set before setup runs
		// onCreate, lies in the past.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, GameLauncher.launcherIntent());
		controller.get().strExpiredAt = "2015-01-01T00:00:00Z";
		MainActivity expired = controller.setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("System Alert", shadowOf(alert).getTitle().toString());
		// An expired build shows only the alert and creates no Unity player; the alert's positive
		// button finishes the activity.
		assertNull(expired.mUnityPlayer);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(expired.isFinishing());
		// The teardown must also run through without a player.
		controller.windowFocusChanged(false).pause().stop().destroy();
	}

	@Test
	public void messagesShowTheirTextAndHide() {
		// showBriefMsg shows the text as a short toast and also speaks it.
		ArmActivity.showBriefMsg("Well done");
		idle();
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals("Well done", speech().getLastSpokenText());

		// showMessageBox shows the text in an alert whose positive button closes it.
		ArmActivity.showMessageBox("Saved");
		idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(box).getMessage().toString());
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(box.isShowing());

		// A message makes the wait dialog a ProgressDialog kept under MSDLG_onWAIT.
		ArmActivity.showWaitDialog(true, "Connecting");
		idle();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("Connecting", shadowOf(wait).getMessage().toString());
		ArmActivity.showWaitDialog(false, "Connecting");
		idle();
		// The host's removeDialog forgets the dialog without dismissing it.
		assertNull(shadowOf(game).getDialogById(ArmActivity.MSDLG_onWAIT));

		// A null message picks TransparentProgressDialog instead, and hiding that one does dismiss
		// it.
		ArmActivity.showWaitDialog(true, null);
		idle();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ArmActivity.TransparentProgressDialog && spinner.isShowing());
		ArmActivity.showWaitDialog(false, null);
		idle();
		assertFalse(spinner.isShowing());
	}

	@Test
	public void purchaseEndsUnpaidUnlessPaidWhenItIsConsumedAndBlocksAds() {
		// Payment is unanswered by default, so MakeMoney reports -1 to Unity.
		game.MakeMoney(100);
		idle();
		assertEquals(Arrays.asList("Script:Game.dighehsqjfdjTek: -1"), told());

		// answerPaid makes the billing helper report a purchase; the finally restores the unpaid
		// default so later tests are not affected.
		IabHelper.answerPaid(true);
		try {
			MSStoreProxy proxy = new MSStoreProxy();
			proxy.strPID = "gems";
			proxy.nType = 2;
			ArmActivity.showPurchaseDialog(proxy);
			idle();
			String strResult = told().get(1);
			assertTrue(strResult.startsWith("Script:Game.GoogleInAppResult: {"));
			// The result text opens with a brace and contains the item name. It ends with a
			// closing brace followed by nType 2 framed by backspace characters.
			assertTrue(strResult.contains(proxy.strItemName) && strResult.endsWith("}\b2\b"));
			assertEquals(2, told().size());
		} finally {
			IabHelper.answerPaid(false);
		}
		// A paid purchase blocks these three ad keys, so each one reports not due even on a
		// repeated call with offset 0.
		for (String strKey : new String[] { "CB", "Ex", "DT" })
			assertFalse(ArmActivity.isAdExpired(strKey, 0) || ArmActivity.isAdExpired(strKey, 0));
	}

	@Test
	public void purchaseRequestWhilePendingIsRefused() {
		// Once MakeMoney has ended, a new request is accepted. A second request made before the
		// looper runs is refused, so only two results reach Unity.
		game.MakeMoney(100);
		idle();
		assertTrue(game.runBillService(new MSStoreProxy()));
		assertFalse(game.runBillService(new MSStoreProxy()));
		idle();
		assertEquals(2, told().size());
	}

	@Test
	public void phoneGalleryCameraAndLinksStartTheirIntents() {
		final Uri[] received = { null };
		MSUriReciever receiver = new MSUriReciever() {
			public void onReceive(Uri thisUri) {
				received[0] = thisUri;
			}
		};
		// callPhone dials directly with ACTION_CALL and a tel: uri.
		ArmActivity.callPhone("0123");
		idle();
		Intent call = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123", call.getDataString());

		// openGallery asks for any image type and hands the picked uri to the receiver.
		ArmActivity.openGallery(receiver);
		idle();
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received[0]);

		// MediaScanner must be registered under the media store authority before the camera is
		// used.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ArmActivity.takePicture(receiver);
		idle();
		Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
		// The receiver gets a file uri ending in the package name plus _tmp.jpg, and that file is
		// expected to be gone by the time it is received.
		assertEquals("file", received[0].getScheme());
		assertTrue(received[0].getPath().endsWith("/velnerel.game.mc.Google_tmp.jpg"));
		assertFalse(new File(received[0].getPath()).exists());
		ArmActivity.takePicture(receiver);
		idle();
		// A canceled capture hands null to the receiver.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);

		ArmActivity.goURL("http://example.com/event");
		idle();
		assertEquals("http://example.com/event", shadowOf(game).getNextStartedActivity().getDataString());
	}

	/** The device's media scanner, which gives the camera a content Uri for the file it writes. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every method with the same content uri in EXTRA_STREAM.
		 */
		public Bundle call(String strMethod, String strArg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void webPopupIsSizedTagsLinksAndTellsUnityWhenClosed() {
		// strEndUserID is appended as rid to every page followed inside the popup.
		ArmActivity.strEndUserID = "77";
		game.OpenWebWindow("http://example.com/news", 10, 20, 300, 200);
		idle();
		Dialog popup = ((ArmActivity) game).popupWebView;
		assertTrue(popup.isShowing());
		assertEquals(300, popup.getWindow().getAttributes().width);
		assertEquals(200, popup.getWindow().getAttributes().height);
		ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		WebView page = (WebView) layout.getChildAt(0);
		assertEquals("http://example.com/news", shadowOf(page).getLastLoadedUrl());

		WebViewClient client = shadowOf(page).getWebViewClient();
		// A url without a query gets "?&rid=77" and one with a query gets "&rid=77". Both load in
		// the same view, and the call returns true so the view does not load the original url.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://example.com/next"));
		assertEquals("http://example.com/next?&rid=77", shadowOf(page).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://example.com/list?page=2"));
		assertEquals("http://example.com/list?page=2&rid=77", shadowOf(page).getLastLoadedUrl());
		// A vnd.youtube: url leaves the popup: the video id is turned into a web address and
		// started as an activity.
		assertTrue(client.shouldOverrideUrlLoading(page, "vnd.youtube:abc"));
		assertEquals("http://www.youtube.com/v/abc", shadowOf(game).getNextStartedActivity().getDataString());

		// An empty url closes the popup and clears popupWebView. It also sends OnClosingBrowser
		// with empty text.
		game.OpenWebWindow("", 0, 0, 0, 0);
		assertFalse(popup.isShowing());
		assertNull(((ArmActivity) game).popupWebView);
		assertEquals(Arrays.asList("Script:Game.OnClosingBrowser: "), told());
	}

	@Test
	public void queuedSpeechIsSpokenAndOnlyTheLastUtteranceEnds() throws Exception {
		// A game that ended leaves no dead engine to the next one in the same process.
		GameLauncher.launch().pause().stop().destroy();
		game = GameLauncher.launch().get();
		// The engine can speak US English, the only language GameLauncher makes available, and
		// refuses Korean.
		assertTrue(ArmActivity.bTTSEnabled);
		assertTrue(game.canSpeakLocale(Locale.US));
		assertFalse(game.canSpeakLocale(Locale.KOREA));
		ArmActivity.AddHelpMessage("first");
		ArmActivity.AddHelpMessage("second");
		// _tts_que speaks the queued help messages in the order they were added.
		ArmActivity._tts_que();
		List<String> spoken = speech().getSpokenTextList();
		assertEquals(Arrays.asList("first", "second"), spoken.subList(spoken.size() - 2, spoken.size()));

		UtteranceProgressListener engine = speech().getUtteranceProgressListener();
		// Only the done event for the newest id, nLastTTSID, sends TTS_Result End; the event for
		// the id before it sends nothing.
		engine.onDone(String.valueOf(ArmActivity.nLastTTSID - 1));
		assertTrue(told().isEmpty());
		engine.onDone(String.valueOf(ArmActivity.nLastTTSID));
		assertEquals(Arrays.asList("Script:Game.TTS_Result: End"), told());

		ArmActivity.AddHelpMessage("tip");
		// ShowHelpMessage both toasts and speaks the queued text.
		ArmActivity.ShowHelpMessage();
		idle();
		assertEquals("tip", ShadowToast.getTextOfLatestToast());
		assertEquals("tip", speech().getLastSpokenText());

		// The speech arrives asynchronously, so the test polls up to 100 times at 20 ms intervals.
		// The text is added to the queue with QUEUE_ADD rather than flushing it.
		game.doTTS("hurry", true);
		for (int i = 0; i < 100 && !"hurry".equals(speech().getLastSpokenText()); i++)
			Thread.sleep(20);
		assertEquals("hurry", speech().getLastSpokenText());
		assertEquals(TextToSpeech.QUEUE_ADD, speech().getQueueMode());
	}

	@Test
	public void recordingSendsBase64ChunksThenTheEnd() throws Exception {
		// RecordAudio(1, 8000) is expected to send 8000 × 2 bytes as base64 chunks through
		// OnAndroidRecording, then OnAndroidRecordEnd with empty text. The test polls up to 250 ×
		// 20 ms for the end.
		assertTrue(game.RecordAudio(1, 8000));
		for (int i = 0; i < 250 && !told().contains("VoiceChat.OnAndroidRecordEnd: "); i++)
			Thread.sleep(20);
		List<String> messages = told();
		assertEquals("VoiceChat.OnAndroidRecordEnd: ", messages.get(messages.size() - 1));
		int nBytes = 0;
		for (String strMsg : messages.subList(0, messages.size() - 1))
			nBytes += Base64.decode(strMsg.substring("VoiceChat.OnAndroidRecording: ".length()), 0).length;
		assertEquals(8000 * 2, nBytes);

		ShadowLog.clear();
		// When every read fails, recording sends only the end message and no chunks.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int nOffset, int nSize, boolean bBlocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		try {
			game.RecordAudio(1, 8000);
			for (int i = 0; i < 250 && told().isEmpty(); i++)
				Thread.sleep(20);
		} finally {
			ShadowAudioRecord.clearSource();
		}
		assertEquals(Arrays.asList("VoiceChat.OnAndroidRecordEnd: "), told());
	}

	@Test
	public void vibrationInsideTheRunningOneIsIgnored() {
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		// A call made while a vibration is still running is ignored. After a 200 ms vibration, a
		// 500 request leaves 200 in place, and only after the clock moves 201 ms does the 300
		// request go through.
		ArmActivity.doVibration(200);
		assertEquals(200, vibrator.getMilliseconds());
		ArmActivity.doVibration(500);
		assertEquals(200, vibrator.getMilliseconds());
		ShadowSystemClock.advanceBy(Duration.ofMillis(201));
		ArmActivity.doVibration(300);
		assertEquals(300, vibrator.getMilliseconds());
	}

	@Test
	public void adsAreDueByTheirStoredTimesAndBlockedKeysNever() {
		// A key seen for the first time is not due, but an immediate second call with offset 0 is.
		// Offset 10 makes it not due again. A key first seen with -30 is still not due on its next
		// call with 0.
		assertFalse(ArmActivity.isAdExpired("Pop", 0));
		assertTrue(ArmActivity.isAdExpired("Pop", 0));
		assertFalse(ArmActivity.isAdExpired("Pop", 10));
		assertFalse(ArmActivity.isAdExpired("Late", -30));
		assertFalse(ArmActivity.isAdExpired("Late", 0));
		// A blocked key is never due; unblocking makes it due again.
		ArmActivity.blockAds("Pop", true);
		assertFalse(ArmActivity.isAdExpired("Pop", 0));
		ArmActivity.blockAds("Pop", false);
		assertTrue(ArmActivity.isAdExpired("Pop", 0));

		// The one-argument form keeps its own timing, and blocking CB does not stop it from
		// becoming due.
		assertFalse(ArmActivity.isAdExpired(0));
		assertTrue(ArmActivity.isAdExpired(0));
		ArmActivity.blockAds("CB", true);
		assertTrue(ArmActivity.isAdExpired(0));

		// disableAd switches off only the named ad; other names stay enabled.
		game.disableAd("Banner");
		assertFalse(game.isEnabledAd("Banner"));
		assertTrue(game.isEnabledAd("Video"));
	}
}
