/*
 * Exercises the download helpers directly rather than through screens: AudioDownloadService
 * replying through a Messenger, AudioDownloadIntentService reporting through a broadcast,
 * AudioDownloader refreshing an adapter, and CustomProgressDialog. The service tests first add the
 * recording to the downloaded list and then wait for the stored status and the replies to change,
 * since the results arrive later. Each reply's arg1 is collected so the HTTP status of each
 * download can be checked.
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AudioDownloadIntentService;
import com.dratevan.aphs.voc.util.AudioDownloadService;
import com.dratevan.aphs.voc.util.AudioDownloader;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.CustomProgressDialog;
import com.dratevan.aphs.voc.util.RequestResponse;
import com.dratevan.aphs.voc.view.AudioListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpersTest extends AppTestSupport {

	@Test
	public void downloadServiceUnzipsMarksDoneAndTellsTheMessenger() {
		storeLogin("agent1", "secret1");
		AudioDO audioDO = recording("REC1003");
		// The recording is put in the downloaded list before the start, so its status can be read
		// back through downloadStatus.
		new UserPreference(context).addDownloadedListToPreference(audioDO);
		List<Integer> messages = new ArrayList<>();
		Intent intent = new Intent(context, AudioDownloadService.class);
		intent.putExtra("url", new RequestResponse(context).sendFetchAudioRequest(audioDO));
		intent.putExtra("recordingID", "REC1003");
		intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.arg1))));
		Robolectric.buildService(AudioDownloadService.class, intent).create().startCommand(0, 1);
		// Both conditions must hold: the status has become 2 and exactly one reply has arrived.
		waitFor(() -> downloadStatus("REC1003") == 2 && messages.size() == 1);
		assertEquals(Integer.valueOf(200), messages.get(0));
		// More than 44 bytes means the unzipped WAV holds audio data beyond a bare canonical
		// header.
		assertTrue(new File(context.getFilesDir(), "REC1003.wav").length() > 44);
	}

	@Test
	public void twoStartsInARowEachReportTheirOwnResult() {
		storeLogin("agent1", "secret1");
		AudioDO audioDO = recording("REC1006");
		new UserPreference(context).addDownloadedListToPreference(audioDO);
		List<Integer> messages = new ArrayList<>();
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.arg1)));
		// Both intents share one Messenger, so the two replies land in the same list.
		Intent good = new Intent(context, AudioDownloadService.class).putExtra("recordingID", "REC1006").putExtra("messenger", messenger)
				.putExtra("url", new RequestResponse(context).sendFetchAudioRequest(audioDO));
		Intent missing = new Intent(context, AudioDownloadService.class).putExtra("recordingID", "REC1007").putExtra("messenger", messenger)
				.putExtra("url", server.apiUrl().replace("/api/", "/missing.zip"));
		// The second start goes to the same service instance with start id 2, so one service
		// handles both downloads.
		AudioDownloadService service = Robolectric.buildService(AudioDownloadService.class, good).create().startCommand(0, 1).get();
		service.onStartCommand(missing, 0, 2);
		waitFor(() -> messages.size() == 2);
		// Compared as sets, so either download may finish first.
		assertEquals(new HashSet<>(Arrays.asList(200, 404)), new HashSet<>(messages));
		assertEquals(2, downloadStatus("REC1006"));
		assertEquals("Response Code : 404", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatIsNoArchiveIsReportedAsFailedAndTakenOff() {
		storeLogin("agent1", "secret1");
		new UserPreference(context).addDownloadedListToPreference(recording("REC1008"));
		Intent intent = new Intent(context, AudioDownloadIntentService.class).putExtra("recordingID", "REC1008")
				.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()))).putExtra("url", server.apiUrl());
		runDownloadService(intent);
		assertEquals(-1, downloadStatus("REC1008"));
		List<Intent> broadcasts = shadowOf((Application) context).getBroadcastIntents();
		assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra(AudioDownloadIntentService.RESULT, -1));
	}

	@Test
	public void audioDownloaderStoresTheAudioAfterItsDelayAndRefreshesTheAdapter() {
		storeLogin("agent1", "secret1");
		AudioDO audioDO = recording("REC1009");
		AudioListAdapter adapter = new AudioListAdapter(context, new ArrayList<>(Arrays.asList(audioDO)), new View(context),
				Constants.AUDIO_LISTING_ACTIVITY);
		// A one-element array lets the anonymous observer increment a count it captures, because a
		// captured local must be effectively final.
		int[] refreshed = new int[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		new AudioDownloader(adapter, audioDO, 0, context).execute();
		// By the time the downloader has set status 1 for this recording, the adapter must have
		// notified its observers at least once.
		waitFor(() -> downloadStatus("REC1009") == 1);
		assertTrue(refreshed[0] > 0);
	}

	@Test
	public void progressDialogHoldsItsImageAndBackDoesNotCancelIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomProgressDialog dialog = new CustomProgressDialog(activity, R.drawable.progressbar);
		ImageView image = findImage(dialog.getWindow().getDecorView());
		// The image is found by its width of 80 in the search below; its height is 80 as well, and
		// it shows the drawable passed to the constructor.
		assertEquals(80, image.getLayoutParams().height);
		assertEquals(R.drawable.progressbar, shadowOf(image.getDrawable()).getCreatedFromResId());
		dialog.show();
		assertTrue(dialog.isShowing());
		// Back does not dismiss this dialog.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}

	/**
	 * Searches the view tree depth first for the first ImageView whose layout width is 80; returns
	 * null when none exists, for example in a tree of plain views and empty groups.
	 */
	private static ImageView findImage(View view) {
		if (view instanceof ImageView && view.getLayoutParams().width == 80) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = findImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
