/*
 * Builds a search screen whose five drop-downs are filled from a server and turned into a filter
 * array for the audio listing screen. onCreate wires the views and starts a SearchFields task,
 * whose onPostExecute rebuilds the call type, line of business, language and state lists. Picking
 * a line of business starts a second task that rebuilds only the sub-category list. Call type and
 * line of business id lists hold no prompt, so spinner position p maps to id index p-1. onClick
 * packs the selections into a six-slot array for AudioListingActivity, and onResume refetches
 * while only fallback entries are loaded.
 */
package com.dratevan.aphs.voc.view;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.JSONAsyncTask;
import com.dratevan.aphs.voc.util.RequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private Spinner sCallType;
	private Spinner sLineOfBusiness;
	private Spinner sLobSubCategory;
	private Spinner sLanguage;
	private Spinner sState;
	/**
	 * Each name list backs one spinner and keeps a prompt at index 0. The call type and line of
	 * business id lists are filled in the same loops as their names, so an id sits one index below
	 * its name.
	 */
	private ArrayList<String> callTypeList;
	private ArrayList<String> callTypeIdList;
	private ArrayList<String> lobCategoryList;
	private ArrayList<String> lobSubCategoryList;
	private ArrayList<String> lobSubCategoryIdList;
	/**
	 * Language and state have no id lists, so the search sends their displayed text instead of an
	 * id.
	 */
	private ArrayList<String> langList;
	private ArrayList<String> stateList;
	private Button bLucky;
	private Button bSearch;
	private EditText etRecordingID;
	private AppConstants appConstants;
	private ArrayAdapter<String> sCallTypeAdapter;
	private ArrayAdapter<String> sLanguageAdapter;
	private ArrayAdapter<String> sLineOfBusinessAdapter;
	private ArrayAdapter<String> sLobSubCategoryAdapter;
	private ArrayAdapter<String> sStateAdapter;
	private TextView tvTitle;
	Spinner[] allSpinners = { sCallType, sLanguage, sLineOfBusiness, sLobSubCategory, sState };
	private ArrayList<String> lobCategoryIdList;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initComponents();
		// The task type passed here is not LOB_SUB_CATEGORY, so doInBackground sends the full
		// search fields request.
		new SearchFields(SearchActivity.this, Constants.FETCH_AUDIO_TASK, "Fetching Search Fields..", null)
				.execute();
		setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setIcon(R.drawable.voice_of_customer);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void initComponents() {
		// Keeps the keyboard closed on entry, even though the recording id field could take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		appConstants = new AppConstants(this);
		toolbar = (Toolbar)findViewById(R.id.appbar);
		sCallType = (Spinner) findViewById(R.id.sCallType);		
		sLineOfBusiness = (Spinner) findViewById(R.id.sLineOfBusiness);
		sLobSubCategory = (Spinner) findViewById(R.id.sLobCategory);
		sLanguage = (Spinner) findViewById(R.id.sLanguage);
		sState = (Spinner) findViewById(R.id.sState);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(appConstants.getLightTypeFace());
		etRecordingID = (EditText) findViewById(R.id.etRecordingID);
		etRecordingID.setTypeface(appConstants.getLightTypeFace());
		bLucky = (Button) findViewById(R.id.bLucky);
		bLucky.setTypeface(appConstants.getRegularTypeFace());
		bSearch = (Button) findViewById(R.id.bSearch);
		bSearch.setTypeface(appConstants.getRegularTypeFace());
		callTypeList = new ArrayList<String>();
		callTypeIdList = new ArrayList<String>();
		lobCategoryList = new ArrayList<String>();
		lobCategoryIdList= new ArrayList<String>();
		lobSubCategoryList = new ArrayList<String>();
		lobSubCategoryIdList = new ArrayList<String>();
		langList = new ArrayList<String>();
		stateList = new ArrayList<String>();
		
		// Stays disabled until a line of business is picked; onClick only reads a sub-category
		// while this spinner is enabled.
		sLobSubCategory.setEnabled(false);
		sLineOfBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the prompt, so choosing it leaves the sub-category list as it was.
				if (position!=0) {
					String lobId="0";
					try {
						// With no ids loaded, "0" is sent as the line of business id; otherwise
						// position 3, for example, reads id index 2.
						if(lobCategoryIdList.isEmpty())
						{
							lobId = "0";
						}
						else
						{
							Log.d(SearchActivity.class.getSimpleName(),"LobcategoryIdList == >"+lobCategoryIdList.toString());
							Log.d(SearchActivity.class.getSimpleName(),"LobcategoryIdList position== >"+position);
							lobId = lobCategoryIdList.get(position-1);
							Log.d(SearchActivity.class.getSimpleName(),"lobId== > "+lobId);
						}
						new SearchFields(SearchActivity.this, Constants.LOB_SUB_CATEGORY,
								"Fetching LOB Sub Category...", lobId).execute();
						// Enabled right after the fetch starts, so the spinner can show the
						// prompt-only list until onPostExecute fills it.
						sLobSubCategory.setEnabled(true);
						return;
					} catch (Exception e) {
							e.printStackTrace();

					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Each list starts with its prompt before the adapters are built, so every spinner shows a
		// placeholder until the server data arrives.
		callTypeList.add(Constants.SPINNER_CALL_TYPE);
		lobCategoryList.add(Constants.SPINNER_LINE_OF_BUSINESS);
		lobSubCategoryList.add(Constants.SPINNER_LOB_SUB_CATEGORY);
		langList.add(Constants.SPINNER_LANGUAGE);
		stateList.add(Constants.SPINNER_STATE);
		
		sCallTypeAdapter = new CustomSpinnerAdapter(SearchActivity.this,R.layout.custom_spinner_layout, callTypeList);
		sLineOfBusinessAdapter = new CustomSpinnerAdapter(SearchActivity.this,R.layout.custom_spinner_layout,lobCategoryList);
		sLobSubCategoryAdapter = new CustomSpinnerAdapter(SearchActivity.this,R.layout.custom_spinner_layout, lobSubCategoryList);
		sLanguageAdapter = new CustomSpinnerAdapter(SearchActivity.this,R.layout.custom_spinner_layout, langList);
		sStateAdapter = new CustomSpinnerAdapter(SearchActivity.this,R.layout.custom_spinner_layout, stateList);

		sCallType.setAdapter(sCallTypeAdapter);
		sLineOfBusiness.setAdapter(sLineOfBusinessAdapter);
		sLobSubCategory.setAdapter(sLobSubCategoryAdapter);
		sLanguage.setAdapter(sLanguageAdapter);
		sState.setAdapter(sStateAdapter);
		bLucky.setOnClickListener(this);
		bSearch.setOnClickListener(this);
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent = new Intent(SearchActivity.this, AudioListingActivity.class);
		Bundle bundle = new Bundle();

		switch (id) {

		// Needs no selections, only the search type; it drops to the shared startActivity code
		// below.
		case R.id.bLucky:
			intent.putExtra(Constants.PAGE_TO_OPEN, Constants.AUDIO_LISTING_ACTIVITY);
			intent.putExtra(Constants.SEARCH_TYPE, Constants.I_AM_FEELING_LUCKY);
			break;

		case R.id.bSearch:
			
			intent.putExtra(Constants.PAGE_TO_OPEN,
					Constants.AUDIO_LISTING_ACTIVITY);
			intent.putExtra(Constants.SEARCH_TYPE,
					Constants.PARAMETERIZED_SEARCH);
			// Slots are 0 call type id, 1 language text, 2 line of business id, 3 sub-category id,
			// 4 state text, 5 recording id.
			String searchData[] = new String[6];
			String recordingId = etRecordingID.getText().toString();
			int callTypePosition = sCallType.getSelectedItemPosition();
			int langPosition = sLanguage.getSelectedItemPosition();
			int lobPosition =  sLineOfBusiness.getSelectedItemPosition();
			int lobSubPosition =  sLobSubCategory.getSelectedItemPosition();
			
			int statePosition = sState.getSelectedItemPosition();
			
			searchData[5] = recordingId;
			
			
			// A typed recording id overrides every spinner, and all five filters are sent as ALL.
			if(!(recordingId.isEmpty())&&!(recordingId.equals(""))){
				searchData[0] = Constants.ALL;
				searchData[1] = Constants.ALL;
				searchData[2] = Constants.ALL;
				searchData[3] = Constants.ALL;
				searchData[4] = Constants.ALL;
			} else {
				try {
					// With no id and every spinner on its prompt, a toast is shown and the
					// activity is not started.
					if (callTypePosition == 0 && langPosition == 0
							&& lobPosition == 0 && lobSubPosition == 0 && statePosition == 0) 
					{
						Toast.makeText(SearchActivity.this, "Please Select Atleast 1 Field", Toast.LENGTH_SHORT).show();
						return;
					} 
					else
					{
						if(callTypeIdList.size()>0)
						{
							// Call type position 2, for example, reads callTypeIdList index 1,
							// since the id list has no prompt.
							searchData[0] = sCallType.getSelectedItemPosition()==0 ? Constants.ALL : callTypeIdList.get(callTypePosition-1);
						}
						
						searchData[1] = sLanguage.getSelectedItemPosition()==0 ? Constants.ALL : sLanguage.getSelectedItem().toString();
						// Same offset as call type: position p reads lobCategoryIdList index p-1.
						searchData[2] = sLineOfBusiness.getSelectedItemPosition()==0 ? Constants.ALL : lobCategoryIdList.get(lobPosition-1);
						Log.d("tag", "lobCategoryIdList"+lobCategoryIdList.toString() + "lobSelectedItem = " + lobPosition);
						// The sub category id list starts with ALL, so it lines up with the spinner positions
						searchData[3] =  sLobSubCategory.getSelectedItemPosition()!=0 && sLobSubCategory.isEnabled() ? lobSubCategoryIdList.get(lobSubPosition) :Constants.ALL;
						searchData[4] = sState.getSelectedItemPosition()==0 ? Constants.ALL : sState.getSelectedItem().toString();
					}
				} catch (ArrayIndexOutOfBoundsException ae) {
					// A search array with a lost field is not sent
					ae.printStackTrace();
					// Returning here means no activity is started for this click.
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			bundle.putStringArray(Constants.SPINNER_DATA, searchData);
			intent.putExtra(Constants.SPINNER_DATA, bundle);
		}
			
		// ActivityOptions custom animations need API 16, one level above ICE_CREAM_SANDWICH_MR1,
		// so older devices start without them.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Bundle mAnimate = ActivityOptions.makeCustomAnimation(this,R.anim.scene_transition, R.anim.scene_transition2).toBundle();
			// The animation options join the same bundle that holds the search data, and that
			// bundle is passed as the start options.
			bundle.putAll(mAnimate);
			startActivity(intent, bundle);
		} else 
			startActivity(intent);
		}
	

	/**
	 * Runs one server fetch off the main thread and rebuilds spinner lists from the returned map
	 * of category name to id-to-label map.
	 */
	public class SearchFields extends JSONAsyncTask {

		/**
		 * callType picks both the request in doInBackground and the lists onPostExecute rebuilds;
		 * lobId is null for the full search fields fetch.
		 */
		String callType = null;
		String lobId = null;
		public SearchFields(Context context, String callType,
				String processingMessage, String lobId) {
			super(context,callType, processingMessage);
			this.callType = callType;
			this.lobId = lobId;
		}

		@Override
		protected HashMap<String, HashMap<String, String>> doInBackground(Void... params) {
			RequestResponse reqres = new RequestResponse(SearchActivity.this);
			// Only LOB_SUB_CATEGORY fetches sub-categories for lobId; any other task type, such as
			// the ones passed from onCreate and onResume, fetches all search fields.
			return callType.equals(Constants.LOB_SUB_CATEGORY) ? reqres.fetchLobSubCategory(lobId) : reqres.sendSearchFieldsJsonRequest();
			 
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			@SuppressWarnings("unchecked")
			HashMap<String, HashMap<String, String>> data = (HashMap<String, HashMap<String, String>>) result;

			HashMap<String, String> spinnerData;
			// Only the sub-category lists are cleared here, so other selections survive choosing a
			// new line of business.
			if (this.callType.equals(Constants.LOB_SUB_CATEGORY)) {
				lobSubCategoryList.clear();
				lobSubCategoryIdList.clear();
				
				lobSubCategoryList.add(Constants.SPINNER_LOB_SUB_CATEGORY);
				// The id list gets Constants.ALL for the prompt, so each id sits at its name's
				// spinner position.
				lobSubCategoryIdList.add(Constants.ALL);
				
				if (data != null) {
					// Empty or null data leaves the prompt plus a single "ALL" entry whose id is
					// Constants.ALL, so a search still has a value to send.
					if (data.size() == 0) {
						lobSubCategoryList.add("ALL");
						lobSubCategoryIdList.add(Constants.ALL);
						sLobSubCategoryAdapter.notifyDataSetChanged();
					} else {
						
						spinnerData = data.get(Constants.LOB_SUB_CATEGORY);
						if (spinnerData.size() == 0) {
							lobSubCategoryList.add("ALL");
							lobSubCategoryIdList.add(Constants.ALL);
							sLobSubCategoryAdapter.notifyDataSetChanged();
						} else {
							Set<String> keys = spinnerData.keySet();
							// Order follows the HashMap key iteration, not any server order; names
							// and ids are added in the same loop, so they stay aligned.
							for (String lobSubCategory : keys) {
								
								lobSubCategoryList.add(spinnerData.get(lobSubCategory));
								lobSubCategoryIdList.add(lobSubCategory);
								
							}
							sLobSubCategoryAdapter.notifyDataSetChanged();
							// Resets the sub-category spinner to its prompt after each reload, so
							// an earlier choice is not carried over.
							sLobSubCategory.setSelection(0);
						}

					}
				} else {
					lobSubCategoryList.add("ALL");
					lobSubCategoryIdList.add(Constants.ALL);
					sLobSubCategoryAdapter.notifyDataSetChanged();
				}

			} else {
				// The id lists are cleared with the name lists, so their one-step offset holds
				// after every reload.
				callTypeList.clear();
				lobCategoryList.clear();
				langList.clear();
				stateList.clear();
				
				callTypeIdList.clear();
				lobCategoryIdList.clear();

				callTypeList.add(Constants.SPINNER_CALL_TYPE);
				lobCategoryList.add(Constants.SPINNER_LINE_OF_BUSINESS);
				langList.add(Constants.SPINNER_LANGUAGE);
				stateList.add(Constants.SPINNER_STATE);

				if (data != null) {
					if (data.size() == 0) {
						callTypeList.add("ALL");
						lobCategoryList.add("ALL");
						langList.add("ALL");
						stateList.add("ALL");
						
						callTypeIdList.add(Constants.ALL);
						lobCategoryIdList.add(Constants.ALL);
						
						sCallTypeAdapter.notifyDataSetChanged();
						sLineOfBusinessAdapter.notifyDataSetChanged();
						sLanguageAdapter.notifyDataSetChanged();
						sStateAdapter.notifyDataSetChanged();
						
					} else {

						// Reads the fixed keys "Calltype" and "LOB", then the prompt constants for
						// language and state; only ids for call type and line of business are
						// kept.
						spinnerData = data.get("Calltype");
						Set<String> keys = spinnerData.keySet();
						for (String callType : keys) 
						{
							callTypeList.add(spinnerData.get(callType));
							callTypeIdList.add(callType);
						}
						sCallTypeAdapter.notifyDataSetChanged();

						spinnerData = data.get("LOB");
						keys = spinnerData.keySet();
						Log.d(SearchActivity.class.getSimpleName(), "lobCategory Keys" + keys.size());
						for (String lobCategory : keys) 
						{
							Log.d(SearchActivity.class.getSimpleName(), "lobCategory " + lobCategory);
							lobCategoryList.add(spinnerData.get(lobCategory));
							lobCategoryIdList.add(lobCategory);
						}
						sLineOfBusinessAdapter.notifyDataSetChanged();

						spinnerData = data.get(Constants.SPINNER_LANGUAGE);
						keys = spinnerData.keySet();
						for (String language : keys) 
						{
							langList.add(spinnerData.get(language));
						}
						sLanguageAdapter.notifyDataSetChanged();

						spinnerData = data.get(Constants.SPINNER_STATE);
						keys = spinnerData.keySet();
						for (String state : keys) {
							stateList.add(spinnerData.get(state));
						}
						sStateAdapter.notifyDataSetChanged();

					}

				} else {
					// Null data gives each spinner a prompt and "ALL", a size of two that onResume
					// checks to trigger a new fetch.
					callTypeList.add("ALL");
					lobCategoryList.add("ALL");
					langList.add("ALL");
					stateList.add("ALL");
					
					callTypeIdList.add(Constants.ALL);
					lobCategoryIdList.add(Constants.ALL);
					
					sCallTypeAdapter.notifyDataSetChanged();
					sLineOfBusinessAdapter.notifyDataSetChanged();
					sLanguageAdapter.notifyDataSetChanged();
					sStateAdapter.notifyDataSetChanged();
				}
			}

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the fallback values are loaded, so fetch the search fields again
		if(callTypeList.contains("ALL") && callTypeList.size() == 2 && lobCategoryList.contains("ALL") && lobCategoryList.size() == 2
				&& langList.contains("ALL") && langList.size() == 2 && stateList.contains("ALL") && stateList.size() == 2){
			new SearchFields(SearchActivity.this, Constants.SEARCH_FIELDS_TASK,
					"Fetching Search Fields...", null).execute();
		}
			
	}

	@Override
	public void onBackPressed() {
		// Built in code so the dialog title can use the bold typeface.
		TextView tvTitle = new TextView(this);
		tvTitle.setText(R.string.confirm_exit);
		tvTitle.setPadding(20, 15, 0, 0);
		tvTitle.setTypeface(appConstants.getBoldTypeFace());
		tvTitle.setTextSize(18f);

		AlertDialog dialog = new AlertDialog.Builder(this).setCustomTitle(tvTitle).setMessage(R.string.confirm_exit_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Yes closes this activity; No, having a null listener, only dismisses the
						// dialog.
						finish();
					}
				}).setNegativeButton(R.string.no, null).show();

		// The message and button views are looked up after show(), because the dialog creates them
		// when it is shown.
		TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
		tvMsg.setTypeface(appConstants.getRegularTypeFace());

		Button btnYes = (Button) dialog.findViewById(android.R.id.button1);
		btnYes.setTypeface(appConstants.getRegularTypeFace());

		Button btnNo = (Button) dialog.findViewById(android.R.id.button2);
		btnNo.setTypeface(appConstants.getRegularTypeFace());

	}
}
