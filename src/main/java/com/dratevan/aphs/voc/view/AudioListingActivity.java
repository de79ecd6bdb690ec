/*
 * Shows a list of audio calls in a ListView, in a mode chosen by the PAGE_TO_OPEN intent extra:
 * AUDIO_LISTING_ACTIVITY fetches pages from the server through the inner SearchRetrieveAudioList
 * task, any other value except -1 shows fully downloaded recordings read from UserPreference, and
 * -1 only shows a toast. Every mode fills the one audioDOList that AudioListAdapter displays, so
 * each change to it is followed by notifyDataSetChanged and a new call count. The scroll listener
 * and the task share the paging fields pageNo, isUpdatable and endPage: the listener starts a
 * fetch when the last row is visible, and onPostExecute moves to the next page and allows fetching
 * again.
 */
package com.dratevan.aphs.voc.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.JSONAsyncTask;
import com.dratevan.aphs.voc.util.RequestResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AudioListingActivity extends BaseActivity {
	private Toolbar toolbar;
	private AppConstants appConstants;
	private ListView lvSearchList;
	private AudioListAdapter audioListAdapter;
	private List<AudioDO> audioDOList;
	private List<AudioDO> downloadedAudioList;
	/**
	 * Read from the intent before initComponents runs, because the adapter constructor chosen
	 * there depends on it.
	 */
	private int pageToOpen;
	private UserPreference userPreference;
	private TextView tvNoCalls, tvMessage, tvTitle, tvEmptyView;
	/**
	 * Set only in listing mode; the scroll listener reads it to decide which kind of search to
	 * repeat.
	 */
	private int searchType;
	private LinearLayout llFetchMoreBanner;
	/**
	 * Starts at 1 and rises after each non-null response, so the first page always comes from
	 * onCreate and only later pages from scrolling.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Cleared when a scroll fetch starts and set again after a non-null result, so repeated
	 * onScroll calls start at most one fetch at a time.
	 */
	private boolean isUpdatable = true;
	/**
	 * Once true, scrolling never fetches again; it is set by a null response or by a search whose
	 * entry 5 is filled.
	 */
	private boolean endPage = false;
	boolean isBottom = true;
	public LayoutTransition layoutTrans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreate!!!");
		setContentView(R.layout.audio_listing_layout);
		// -1 means the extra was not supplied.
		pageToOpen = getIntent().getIntExtra(Constants.PAGE_TO_OPEN, -1);
		initComponents();

		if (pageToOpen != -1) {
			if (pageToOpen != Constants.AUDIO_LISTING_ACTIVITY) {
				tvTitle.setText(getResources().getString(
						R.string.download_title));
				// Cleared first so the list holds only the downloaded entries found now.
				audioDOList.clear();
				ArrayList<AudioDO> tempAudioDOList = userPreference
						.getAllDownloadedAudio();
				for (AudioDO tempAudDO : tempAudioDOList) {
					// 2 marks a fully downloaded recording
					if (tempAudDO.isDownloaded() == 2) {
						audioDOList.add(tempAudDO);
					}
				}
				for (AudioDO audioDO : audioDOList) {
					Log.d("audio list", " Status download List - > "
							+ audioDO.isCallPlayed());
				}

				audioListAdapter.notifyDataSetChanged();
				tvNoCalls.setText(audioDOList.size() + " Calls");

				tvEmptyView.setText("No Downloaded Records");
				// The empty view is shown by the ListView only while the adapter has no rows.
				lvSearchList.setEmptyView(tvEmptyView);
			} else {
				searchType = getIntent().getIntExtra(Constants.SEARCH_TYPE, -1);
				if (searchType == Constants.PARAMETERIZED_SEARCH) {
					Log.d("AudioListingActivity", "PARAMETERIZED_SEARCH");
					new SearchRetrieveAudioList(this,
							Constants.AUDIO_LIST_MULTI_PARAM_TASK,
							"Fetching Audio List..").execute();
				} else {
					Log.d("AudioListingActivity", "I AM FEELING LUCKY");
					new SearchRetrieveAudioList(this,
							Constants.AUDIO_LIST_FEELING_LUCKY_TASK,
							"Fetching Audio List..").execute();
				}
			}
		} else {
			Toast.makeText(this, "page to open value is " + pageToOpen,
					Toast.LENGTH_SHORT).show();
		}

		// Done after initComponents because the toolbar reference is looked up there.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.voice_of_customer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.scene_transition2_exit,
				R.anim.scene_transition_exit);
		super.onPause();
		System.out.println("onPause Adapter refresh!!!");
		audioListAdapter.notifyDataSetChanged();
		// Only the downloads mode recounts here; the listing mode updates its count when a page
		// arrives.
		if (pageToOpen == Constants.AUDIO_DOWNLOAD_ACTIVITY) {
			tvNoCalls.setText(audioDOList.size() + " Calls");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart Adapter refresh!!!");
		audioListAdapter.notifyDataSetChanged();
		if (pageToOpen == Constants.AUDIO_DOWNLOAD_ACTIVITY) {
			tvNoCalls.setText(audioDOList.size() + " Calls");
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	} // end of toolbar back button

	private void initComponents() {
		appConstants = new AppConstants(this);
		userPreference = new UserPreference(this);

		toolbar = (Toolbar) findViewById(R.id.appbar);
		lvSearchList = (ListView) findViewById(R.id.lvSearchList);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(appConstants.getLightTypeFace());
		tvNoCalls = (TextView) findViewById(R.id.tvNoCalls);
		tvNoCalls.setTypeface(appConstants.getLightTypeFace());
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setTypeface(appConstants.getRegularTypeFace());
		llFetchMoreBanner = (LinearLayout) findViewById(R.id.llFetchMoreBanner);
		tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
		tvEmptyView.setTypeface(appConstants.getRegularTypeFace());
		audioDOList = new ArrayList<AudioDO>();
		downloadedAudioList = new ArrayList<AudioDO>();

		// Only the downloads mode passes the activity as an extra constructor argument.
		if (pageToOpen == Constants.AUDIO_DOWNLOAD_ACTIVITY) {
			audioListAdapter = new AudioListAdapter(this, audioDOList,
					findViewById(R.id.rlPageCurtain), pageToOpen, this);
		} else {
			audioListAdapter = new AudioListAdapter(this, audioDOList,
					findViewById(R.id.rlPageCurtain), pageToOpen);
		}

		lvSearchList.setAdapter(audioListAdapter);

		lvSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 3 and visibleItemCount 7 give lastItem 10, which fires
				// a fetch when totalItemCount is 10, pageNo is above 1, at least pageSize (10)
				// items are loaded and endPage is false.
				int lastItem = firstVisibleItem + visibleItemCount;
				if ((lastItem == totalItemCount)
						&& (isUpdatable && pageNo > 1 && (audioDOList.size() >= pageSize))
						&& (!endPage)) {
					if (searchType == Constants.I_AM_FEELING_LUCKY) {
						// A null processing message is passed for these background page fetches.
						new SearchRetrieveAudioList(AudioListingActivity.this,
								Constants.AUDIO_LIST_FEELING_LUCKY_TASK, null)
								.execute();
					} else {
						new SearchRetrieveAudioList(AudioListingActivity.this,
								Constants.AUDIO_LIST_MULTI_PARAM_TASK, null)
								.execute();
					}
					isUpdatable = false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		audioListAdapter.notifyDataSetChanged();
		System.out.println("Adapter refresh!!!");
		if (pageToOpen == Constants.AUDIO_DOWNLOAD_ACTIVITY) {

			tvNoCalls.setText(audioDOList.size() + " Calls");

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A GO_TO_HOME result from a started screen closes this one too, so the user lands further
		// back.
		if (resultCode == AppConstants.GO_TO_HOME) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// While the adapter's curtain is showing, Back hides it and stays here; only a second Back
		// leaves the screen.
		if (audioListAdapter.checkCurtainState()) {
			audioListAdapter.rlPageCurtain.setVisibility(View.INVISIBLE);
			audioListAdapter.isVisible = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Fetches one page of audio records off the main thread; a new instance is made for every
	 * fetch, as an AsyncTask can run only once.
	 */
	public class SearchRetrieveAudioList extends JSONAsyncTask {
		String jsonCallType = null;

		public SearchRetrieveAudioList(Context context, String jsonCallType,
				String processingMessage) {
			super(context, jsonCallType, processingMessage);
			this.jsonCallType = jsonCallType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The "fetch more" banner appears only for later pages in listing mode, not for the
			// first load.
			if (pageNo > 1
					&& pageToOpen == Constants.AUDIO_LISTING_ACTIVITY) {
				llFetchMoreBanner.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<AudioDO> doInBackground(Void... params) {
			RequestResponse reqres = new RequestResponse(
					getApplicationContext());
			Log.d("AudioListingActivity", "CallType = " + jsonCallType);
			if (jsonCallType.equals(Constants.AUDIO_LIST_MULTI_PARAM_TASK)) {

				// The search parameters come from the string array stored under SPINNER_DATA
				// inside the bundle extra of the same key.
				Bundle bundle = getIntent().getBundleExtra(Constants.SPINNER_DATA);

				String[] searchParams = bundle.getStringArray(Constants.SPINNER_DATA); 

				// When entry 5 is filled, page and size are sent as 0 rather than pageNo and
				// pageSize, and that one answer is the whole list, so scrolling fetches no more.
				if (!searchParams[5].equals(Constants.EMPTY_STRING)
						&& !searchParams[5].isEmpty()) {
					endPage = true;
					return reqres.sendSearchJsonRequest(searchParams,
							Constants.PARAMETERIZED_SEARCH, 0, 0);
				} else {
					return reqres.sendSearchJsonRequest(searchParams,
							Constants.PARAMETERIZED_SEARCH, pageNo, pageSize);
				}
			} else {

				// The lucky search sends no parameters, only the page and its size.
				return reqres.sendSearchJsonRequest(null,
						Constants.I_AM_FEELING_LUCKY, pageNo, pageSize);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Hidden first; the null branch reattaches it so it shows only if no rows are loaded.
			tvEmptyView.setVisibility(View.GONE);

			if (result == null) {
				// A null response is taken as the end of the results, which also stops further
				// scroll fetches.
				endPage = true;
				llFetchMoreBanner.setVisibility(View.INVISIBLE);
				lvSearchList.setEmptyView(tvEmptyView);
				tvNoCalls.setText(audioDOList.size() + " Calls");
			} else {
					Log.d("AudioListingActivity", "onPostExecute:result == > "
							+ result.toString());

					// Example: after the first page pageNo goes from 1 to 2, which is what lets
					// the scroll listener start fetching.
					pageNo++;
					audioDOList.addAll((List<AudioDO>) result);
					audioListAdapter.notifyDataSetChanged();
					tvNoCalls.setText(audioDOList.size() + " Calls");
					isUpdatable = true;
					llFetchMoreBanner.setVisibility(View.INVISIBLE);				
			}
		}
	}
}
