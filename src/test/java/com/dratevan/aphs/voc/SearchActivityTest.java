/*
 * Covers the search screen. Its spinners load master data from the test server, a chosen line of
 * business loads and enables the sub-category spinner, and search opens the listing with the
 * matching recordings. Each spinner's first item is a label; a failed fetch leaves only "ALL"
 * after it. The helpers wait for asynchronous work: openSearch for the state list, select for the
 * selection listener, and searchAndList for the count text that shows the results have arrived.
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.util.RequestResponse;
import com.dratevan.aphs.voc.view.AudioListingActivity;
import com.dratevan.aphs.voc.view.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestSupport {

	private SearchActivity search;

	@Before
	public void login() {
		storeLogin("agent1", "secret1");
	}

	private void openSearch() {
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// More than one item means the state list has been filled beyond its label.
		waitFor(() -> items(R.id.sState).size() > 1);
	}

	private List<String> items(int spinnerId) {
		Spinner spinner = search.findViewById(spinnerId);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add((String) spinner.getItemAtPosition(i));
		}
		return items;
	}

	private void select(int spinnerId, String name) {
		((Spinner) search.findViewById(spinnerId)).setSelection(items(spinnerId).indexOf(name), false);
		waitFor(() -> true);
	}

	/**
	 * The first item must equal the label exactly; the rest are compared as sets, so the server's
	 * order does not matter. expected must hold at least the label.
	 */
	private void assertItems(int spinnerId, String... expected) {
		List<String> items = items(spinnerId);
		assertEquals(expected[0], items.get(0));
		assertEquals(new HashSet<>(Arrays.asList(expected).subList(1, expected.length)), new HashSet<>(items.subList(1, items.size())));
	}

	private AudioListingActivity searchAndList() {
		search.findViewById(R.id.bSearch).performClick();
		AudioListingActivity listing = next(search, AudioListingActivity.class);
		waitFor(() -> ((TextView) listing.findViewById(R.id.tvNoCalls)).length() > 0);
		return listing;
	}

	/**
	 * Reads ids from the adapter rather than from row views, so rows that are not laid out are
	 * still counted.
	 */
	static List<String> listedRecordings(AudioListingActivity listing) {
		ListView list = listing.findViewById(R.id.lvSearchList);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((AudioDO) list.getAdapter().getItem(i)).getRecordingId());
		}
		return ids;
	}

	@Test
	public void spinnersHoldMasterDataAndLineOfBusinessLoadsItsSubCategories() {
		openSearch();
		assertItems(R.id.sCallType, "Call Type", "Complaint", "Enquiry", "Request");
		assertItems(R.id.sLineOfBusiness, "Line Of Business", "Home Loans", "Credit Cards", "Savings Account");
		assertItems(R.id.sLanguage, "Language", "English", "Hindi", "Marathi");
		assertItems(R.id.sState, "State", "Maharashtra", "Gujarat", "Karnataka");
		// The sub-category spinner stays disabled until a line of business is chosen.
		assertFalse(search.findViewById(R.id.sLobCategory).isEnabled());

		select(R.id.sLineOfBusiness, "Credit Cards");
		waitFor(() -> items(R.id.sLobCategory).size() > 1);
		assertItems(R.id.sLobCategory, "LOB Sub Category", "Card Block", "Billing", "Reward Points");
		assertTrue(search.findViewById(R.id.sLobCategory).isEnabled());
	}

	@Test
	public void unreachableServerLeavesAllInTheSpinners() {
		// Port 1 on loopback has no listener, so every master-data request fails.
		com.dratevan.aphs.voc.util.Constants.SERVER_URL = "http://127.0.0.1:1/api/";
		openSearch();
		assertEquals(Arrays.asList("Call Type", "ALL"), items(R.id.sCallType));
		assertEquals(Arrays.asList("State", "ALL"), items(R.id.sState));
	}

	@Test
	public void allSubCategoryAfterAFailedSubCategoryFetchKeepsTheOtherFields() {
		openSearch();
		String serverUrl = com.dratevan.aphs.voc.util.Constants.SERVER_URL;
		// The sub-category fetch is made to fail, which leaves that spinner with the label and
		// ALL; the real URL is restored before the search, so the search itself reaches the
		// server.
		com.dratevan.aphs.voc.util.Constants.SERVER_URL = "http://127.0.0.1:1/api/";
		select(R.id.sLineOfBusiness, "Credit Cards");
		waitFor(() -> items(R.id.sLobCategory).size() > 1);
		com.dratevan.aphs.voc.util.Constants.SERVER_URL = serverUrl;
		select(R.id.sLobCategory, "ALL");
		select(R.id.sState, "Karnataka");
		List<String> expected = new ArrayList<>();
		// The expected ids are the direct response to a search request with these field values,
		// and the listing must match it in both content and order.
		for (AudioDO audioDO : new RequestResponse(context).sendSearchJsonRequest(new String[] { "ALL", "ALL", "20", "ALL", "Karnataka", "" },
				com.dratevan.aphs.voc.util.Constants.PARAMETERIZED_SEARCH, 1, 10)) {
			expected.add(audioDO.getRecordingId());
		}
		// A non-empty expectation keeps the comparison from passing on two empty lists.
		assertFalse(expected.isEmpty());
		assertEquals(expected, listedRecordings(searchAndList()));
	}

	@Test
	public void nothingChosenAsksForAField() {
		openSearch();
		search.findViewById(R.id.bSearch).performClick();
		assertEquals("Please Select Atleast 1 Field", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void chosenFieldsListTheMatchingRecordings() {
		openSearch();
		select(R.id.sCallType, "Complaint");
		select(R.id.sLineOfBusiness, "Home Loans");
		waitFor(() -> items(R.id.sLobCategory).size() > 1);
		select(R.id.sLobCategory, "Interest Rate");
		AudioListingActivity listing = searchAndList();
		// Three recordings match Complaint, Home Loans and Interest Rate; the count label and the
		// first row's fields come from the same data.
		assertEquals(Arrays.asList("REC1001", "REC1010", "REC1019"), listedRecordings(listing));
		assertEquals("3 Calls", ((TextView) listing.findViewById(R.id.tvNoCalls)).getText().toString());
		View row = ((ListView) listing.findViewById(R.id.lvSearchList)).getChildAt(0);
		assertEquals("REC1001", ((TextView) row.findViewById(R.id.tvCallID)).getText().toString());
		assertEquals("Complaint", ((TextView) row.findViewById(R.id.tvCallType)).getText().toString());
		assertEquals("Interest Rate", ((TextView) row.findViewById(R.id.tvCallLOBCategory)).getText().toString());
		assertEquals("Not Yet Played", ((TextView) row.findViewById(R.id.tvCallStatus)).getText().toString());
	}

	@Test
	public void typedRecordingIdListsThatRecordingAlone() {
		openSearch();
		// The typed recording ID takes precedence over the chosen state, so only REC1007 is
		// listed.
		select(R.id.sState, "Gujarat");
		((EditText) search.findViewById(R.id.etRecordingID)).setText("REC1007");
		assertEquals(Arrays.asList("REC1007"), listedRecordings(searchAndList()));
	}

	@Test
	public void noMatchShowsTheEmptyView() {
		openSearch();
		// No recording is both English and in Karnataka, so the list is empty, the count reads 0
		// Calls, and the empty view shows.
		select(R.id.sLanguage, "English");
		select(R.id.sState, "Karnataka");
		AudioListingActivity listing = searchAndList();
		assertEquals(0, listedRecordings(listing).size());
		assertEquals("0 Calls", ((TextView) listing.findViewById(R.id.tvNoCalls)).getText().toString());
		assertEquals(View.VISIBLE, listing.findViewById(R.id.tvEmptyView).getVisibility());
	}

	@Test
	public void feelingLuckyListsTheServersPickForThisUser() {
		// Feedback is submitted for REC1001 first, and the lucky list then leaves it out: ten ids
		// from REC1002 to REC1011.
		new RequestResponse(context).sendSubmitAudioMetadataRequest("REC1001", "C1001", "", "", "", "", "", "", "", "");
		openSearch();
		search.findViewById(R.id.bLucky).performClick();
		AudioListingActivity listing = next(search, AudioListingActivity.class);
		waitFor(() -> ((TextView) listing.findViewById(R.id.tvNoCalls)).length() > 0);
		assertEquals(Arrays.asList("REC1002", "REC1003", "REC1004", "REC1005", "REC1006", "REC1007", "REC1008", "REC1009",
				"REC1010", "REC1011"), listedRecordings(listing));
	}

	@Test
	public void backAsksToExitAndYesCloses() {
		openSearch();
		search.onBackPressed();
		// The screen stays alive with the dialog open until Yes is tapped.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(search.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(search::isFinishing);
	}
}
