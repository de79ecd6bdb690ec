/*
 * Drives the recording details screen end to end under Robolectric. The setup logs in, downloads
 * one recording and walks from the search screen through the listing to the details screen,
 * keeping both the listing and the details activity for the checks. The tests then cover playback,
 * like and dislike feedback, and the delete confirmation. They check icons, the recording's stored
 * state and the local file. The teardown runs after every test, so the details screen's lifecycle
 * is closed before the next test starts.
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dratevan.aphs.voc.view.AudioListingActivity;
import com.dratevan.aphs.voc.view.DetailsActivity;
import com.dratevan.aphs.voc.view.SearchActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends AppTestSupport {

	/**
	 * Kept so a test can check that the listing's row shows the status change made on the details
	 * screen.
	 */
	private AudioListingActivity listing;
	private DetailsActivity details;
	/**
	 * Held so the teardown can drive the details activity through pause, stop and destroy.
	 */
	private ActivityController<DetailsActivity> controller;

	/** Robolectric decodes no audio: the host gives the player the WAV's length from its header. */
	@Before
	public void openDownloadedRecording() throws Exception {
		storeLogin("agent1", "secret1");
		download("REC1001");
		File wav = new File(context.getFilesDir(), "REC1001.wav");
		int duration;
		try (RandomAccessFile header = new RandomAccessFile(wav, "r")) {
			// In a canonical WAV header the little-endian byte rate sits at offset 28 and the data
			// size at offset 40; readInt reads big-endian, hence Integer.reverseBytes on each
			// value.
			header.seek(28);
			int byteRate = Integer.reverseBytes(header.readInt());
			header.seek(40);
			// Milliseconds are data bytes times 1000 divided by bytes per second, computed in long
			// so the product can't overflow int; for example 32000 bytes at 16000 bytes per second
			// gives 2000 ms, shown as 00:02.
			duration = (int) (Integer.reverseBytes(header.readInt()) * 1000L / byteRate);
		}
		// Every data source gets this length and a preparation delay of 0, so the player is
		// prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(duration, 0));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1001");
		search.findViewById(R.id.bSearch).performClick();
		listing = next(search, AudioListingActivity.class);
		waitFor(() -> ((ListView) listing.findViewById(R.id.lvSearchList)).getChildCount() > 0);
		((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).performClick();
		// Starts the details screen with the exact intent the listing fired for the tapped row.
		controller = Robolectric.buildActivity(DetailsActivity.class, nextStarted(listing)).setup();
		details = controller.get();
	}

	/** Ends the screen's polling thread, as leaving the screen does. */
	@After
	public void closeDetails() {
		controller.pause().stop().destroy();
	}

	/**
	 * Returns the drawable resource the view's background was built from, so icons can be compared
	 * with R.drawable ids instead of Drawable objects.
	 */
	private int background(int viewId) {
		return shadowOf(details.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playsTheRecordingAndMarksItPlayed() {
		assertEquals("You are Listening To A Complaint Call About A Interest Rate From Mumbai",
				((TextView) details.findViewById(R.id.tvCall)).getText().toString());
		assertEquals("00:02", ((TextView) details.findViewById(R.id.tvEndTime)).getText().toString());
		// The pause icon right after setup shows that playback starts on its own; each tap then
		// swaps between play and pause.
		assertEquals(R.drawable.pause, background(R.id.ibPlay));
		details.findViewById(R.id.ibPlay).performClick();
		assertEquals(R.drawable.play, background(R.id.ibPlay));
		details.findViewById(R.id.ibPlay).performClick();
		assertEquals(R.drawable.pause, background(R.id.ibPlay));
		// Advances the main looper's clock by one second, which moves the player half way through
		// the two-second clip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar seekBar = details.findViewById(R.id.sbSeekBar);
		// A range is checked rather than an exact percentage, since the seek bar is updated by a
		// polling thread and need not match the clock exactly.
		waitFor(() -> seekBar.getProgress() >= 40 && seekBar.getProgress() < 99);
		assertEquals("00:01", ((TextView) details.findViewById(R.id.tvStartTime)).getText().toString());

		// The played mark reaches the stored recording asynchronously; once it is there, the
		// listing's first row shows the same text.
		waitFor(() -> "Already Played".equals(recording("REC1001").getCallStatusMsg()));
		TextView status = ((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).findViewById(R.id.tvCallStatus);
		assertEquals("Already Played", status.getText().toString());
	}

	@Test
	public void feedbackIsSentWithTheSrNumberAndRemovesTheDownload() throws Exception {
		details.findViewById(R.id.ibLike).performClick();
		assertEquals(R.drawable.like, background(R.id.ibLike));
		details.findViewById(R.id.ibDislike).performClick();
		// Choosing dislike also clears the like selection, so at most one of the two is selected.
		assertEquals(R.drawable.dislike_selected, background(R.id.ibDislike));
		assertEquals(R.drawable.like_unselected, background(R.id.ibLike));
		((EditText) details.findViewById(R.id.etFeedback1)).setText("Polite agent");
		((EditText) details.findViewById(R.id.etFeedback2)).setText("Shorter hold");
		// Waiting for the played mark first means that update has landed before the submission and
		// the removal checks that follow.
		waitFor(() -> "Already Played".equals(recording("REC1001").getCallStatusMsg()));
		details.findViewById(R.id.bSubmit).performClick();
		waitFor(details::isFinishing);

		assertEquals("Data Submitted Successfully", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.feedback().get(0);
		assertEquals("1", sent.getString("srNo"));
		assertEquals("REC1001", sent.getString("recFile"));
		assertEquals("0", sent.getString("likeFlag"));
		assertEquals("1", sent.getString("disLikeFlag"));
		assertEquals("Polite agent", sent.getString("remarksCC"));
		assertEquals("Shorter hold", sent.getString("remarksAP"));
		// After a successful submit, both the download entry and the WAV file are gone.
		assertEquals(-1, downloadStatus("REC1001"));
		assertFalse(new File(context.getFilesDir(), "REC1001.wav").exists());
	}

	@Test
	public void likeTappedTwiceIsSentAsNeither() throws Exception {
		details.findViewById(R.id.ibLike).performClick();
		// A second tap on like deselects it, leaving neither choice, which is sent as likeFlag 0
		// with notLikeDisLikeFlag 1.
		details.findViewById(R.id.ibLike).performClick();
		assertEquals(R.drawable.like_unselected, background(R.id.ibLike));
		waitFor(() -> "Already Played".equals(recording("REC1001").getCallStatusMsg()));
		details.findViewById(R.id.bSubmit).performClick();
		waitFor(details::isFinishing);
		JSONObject sent = server.feedback().get(0);
		assertEquals("0", sent.getString("likeFlag"));
		assertEquals("1", sent.getString("notLikeDisLikeFlag"));
	}

	@Test
	public void deleteAsksAndOnlyYesRemovesTheDownload() {
		details.onBackPressed();
		// Answering No keeps the screen open and leaves the download status unchanged at 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// An always-true wait only lets queued work run, so the checks below are not made before
		// the dialog's handler has had its turn.
		waitFor(() -> true);
		assertFalse(details.isFinishing());
		assertEquals(2, downloadStatus("REC1001"));

		// The R.id.action_favorite menu item raises the same confirmation; answering Yes finishes
		// the screen and removes both the entry and the file.
		shadowOf(details).clickMenuItem(R.id.action_favorite);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(details::isFinishing);
		assertEquals(-1, downloadStatus("REC1001"));
		assertFalse(new File(context.getFilesDir(), "REC1001.wav").exists());
	}
}
