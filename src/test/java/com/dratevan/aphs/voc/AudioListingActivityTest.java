package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.view.AudioListingActivity;
import com.dratevan.aphs.voc.view.SearchActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioListingActivityTest extends AppTestSupport {

	private SearchActivity search;

	@Before
	public void openSearch() {
		storeLogin("agent1", "secret1");
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The state spinner getting more than one entry shows that the search screen's startup
		// request has finished.
		waitFor(() -> ((android.widget.Spinner) search.findViewById(R.id.sState)).getCount() > 1);
	}

	private AudioListingActivity list(int buttonId) {
		search.findViewById(buttonId).performClick();
		AudioListingActivity listing = next(search, AudioListingActivity.class);
		// Waiting for the call-count text to be filled keeps the assertions below from reading the
		// listing before its first page has arrived.
		waitFor(() -> ((TextView) listing.findViewById(R.id.tvNoCalls)).length() > 0);
		return listing;
	}

	private static String calls(AudioListingActivity listing) {
		return ((TextView) listing.findViewById(R.id.tvNoCalls)).getText().toString();
	}

	@Test
	public void scrollingToTheEndFetchesPagesUntilNoRecords() {
		AudioListingActivity listing = list(R.id.bLucky);
		ListView list = listing.findViewById(R.id.lvSearchList);
		assertEquals("10 Calls", calls(listing));
		for (String expected : new String[] { "20 Calls", "25 Calls" }) {
			list.setSelection(list.getCount() - 1);
			waitFor(() -> calls(listing).equals(expected));
		}
		assertEquals("REC1025", SearchActivityTest.listedRecordings(listing).get(24));
		// A fourth fetch returns no records, so the count stays at 25 and the fetch-more banner
		// ends up invisible.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> listing.findViewById(R.id.tvEmptyView).getVisibility() == View.GONE
				&& ((ListView) listing.findViewById(R.id.lvSearchList)).getEmptyView() != null);
		assertEquals("25 Calls", calls(listing));
		assertEquals(View.INVISIBLE, listing.findViewById(R.id.llFetchMoreBanner).getVisibility());
	}

	@Test
	public void tappingARecordingDownloadsAndUnzipsIt() {
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1004");
		AudioListingActivity listing = list(R.id.bSearch);
		ListView list = listing.findViewById(R.id.lvSearchList);
		list.getChildAt(0).performClick();

		View curtain = listing.findViewById(R.id.rlPageCurtain);
		assertEquals(View.VISIBLE, curtain.getVisibility());
		curtain.performClick();
		assertEquals(View.INVISIBLE, curtain.getVisibility());
		// The recording is stored with status 1 (running) before the service starts.
		assertEquals(1, downloadStatus("REC1004"));

		Intent[] service = new Intent[1];
		// Robolectric records started services without running them, so the test fetches the
		// intent and runs the service itself.
		waitFor(() -> (service[0] = shadowOf(listing.getApplication()).getNextStartedService()) != null);
		runDownloadService(service[0]);
		waitFor(() -> downloadStatus("REC1004") == 2);
		// A file longer than 44 bytes holds audio beyond a standard WAV header.
		assertTrue(new File(listing.getFilesDir(), "REC1004.wav").length() > 44);
		waitFor(() -> "Download complete. Download URI: ".equals(ShadowToast.getTextOfLatestToast()));
		ImageView icon = list.getChildAt(0).findViewById(R.id.ivCall);
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.play_small);
		// The curtain is already closed, so this back press finishes the activity.
		listing.onBackPressed();
		assertTrue(listing.isFinishing());
	}

	@Test
	public void aRecordingWhoseAudioLinkFailsIsNotLeftDownloading() {
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1004");
		AudioListingActivity listing = list(R.id.bSearch);
		// The app is pointed at an address with no server only after the listing has loaded, so
		// only the audio link request fails.
		com.dratevan.aphs.voc.util.Constants.SERVER_URL = "http://127.0.0.1:1/api/";
		((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).performClick();
		// -1 means the recording's stored entry has been removed rather than left at status 1.
		waitFor(() -> downloadStatus("REC1004") == -1);
		ImageView icon = ((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).findViewById(R.id.ivCall);
		assertEquals(R.drawable.download, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, ((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).findViewById(R.id.llPcurtain).getVisibility());
	}

	@Test
	public void theFirstBackPressOnlyClosesTheGuideCurtain() {
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1004");
		AudioListingActivity listing = list(R.id.bSearch);
		((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).performClick();
		// The curtain opened by the tap is still showing, so back only closes it.
		listing.onBackPressed();
		assertEquals(View.INVISIBLE, listing.findViewById(R.id.rlPageCurtain).getVisibility());
		assertFalse(listing.isFinishing());
	}

	@Test
	public void aSixthDownloadIsRefused() {
		UserPreference preference = new UserPreference(context);
		// Five stored entries fill the limit, even though none of them has finished downloading.
		for (String id : Arrays.asList("REC1001", "REC1002", "REC1003", "REC1004", "REC1005")) {
			preference.addDownloadedListToPreference(recording(id));
		}
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1006");
		AudioListingActivity listing = list(R.id.bSearch);
		((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0).performClick();
		assertEquals("Total Audio downloaded exceed 5 limit!", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, downloadStatus("REC1006"));
	}

	@Test
	public void downloadsMenuListsFinishedDownloads() {
		shadowOf(search).clickMenuItem(R.id.action_favorite);
		AudioListingActivity empty = next(search, AudioListingActivity.class);
		assertEquals("No Downloaded Records", ((TextView) empty.findViewById(R.id.tvEmptyView)).getText().toString());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmptyView).getVisibility());

		download("REC1002");
		download("REC1005");
		// This recording is stored only as running (status 1), so the downloads listing below
		// leaves it out and shows two calls.
		new UserPreference(context).addDownloadedListToPreference(recording("REC1008"));
		shadowOf(search).clickMenuItem(R.id.action_favorite);
		AudioListingActivity downloads = next(search, AudioListingActivity.class);
		assertEquals("2 Calls", calls(downloads));
		assertEquals(Arrays.asList("REC1002", "REC1005"), SearchActivityTest.listedRecordings(downloads));
	}
}
