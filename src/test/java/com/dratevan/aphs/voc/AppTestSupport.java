package com.dratevan.aphs.voc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.os.Handler;
import android.os.Messenger;

import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AudioDownloadIntentService;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.RequestResponse;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vocserver.VocServer;

/**
 * Starts the server stand-in for each test and points the app at it; waits for the app's
 * background work; follows the activities the app starts.
 */
public abstract class AppTestSupport {

	protected VocServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = VocServer.start();
		Constants.SERVER_URL = server.apiUrl();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores a login as the login screen does after a successful login. */
	protected void storeLogin(String user, String password) {
		new UserPreference(context).setUserSharedPref(user, password);
	}

	/** A recording as the app's search request lists it. */
	protected AudioDO recording(String recordingId) {
		return new RequestResponse(context).sendSearchJsonRequest(
				new String[] { "ALL", "ALL", "ALL", "ALL", "ALL", recordingId }, Constants.PARAMETERIZED_SEARCH, 0, 0).get(0);
	}

	/** Runs the download service the app starts for an intent, as the host would. */
	public static void runDownloadService(Intent intent) {
		Robolectric.buildIntentService(AudioDownloadIntentService.class, intent).create().startCommand(0, 1);
	}

	/** Downloads a recording the way the listing does: stored as running, then the service. */
	protected AudioDO download(String recordingId) {
		AudioDO audioDO = recording(recordingId);
		new UserPreference(context).addDownloadedListToPreference(audioDO);
		Intent intent = new Intent(context, AudioDownloadIntentService.class);
		intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper())));
		intent.putExtra("url", new RequestResponse(context).sendFetchAudioRequest(audioDO));
		intent.putExtra("recordingID", recordingId);
		runDownloadService(intent);
		waitFor(() -> downloadStatus(recordingId) == 2);
		return audioDO;
	}

	/** The stored download status of a recording, -1 when none is stored. */
	protected int downloadStatus(String recordingId) {
		for (AudioDO audioDO : new UserPreference(context).getAllDownloadedAudio()) {
			if (audioDO.getRecordingId().equals(recordingId)) {
				return audioDO.isDownloaded();
			}
		}
		return -1;
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the intent of the activity that from starts next. */
	public static Intent nextStarted(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the activity that from starts next, and starts it as the host would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent started = nextStarted(from);
		if (!expected.getName().equals(started.getComponent().getClassName())) {
			fail("started " + started.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, started).setup().get();
	}
}
