/*
 * Binds AudioDO rows into a list and shows each row's stored download state, so a tap either
 * starts a download or opens the details screen. A download runs as startDownload, then
 * FetchAudioTask, which stores the record and fetches a link in the background, then
 * AudioDownloadIntentService. The service reports back through the Messenger's handler or through
 * a broadcast, and both paths call notifyDataSetChanged. That method reloads downloadedAudioList
 * from UserPreference and, on the download screen, rebuilds the shown list, so row state always
 * comes from preferences rather than from the row views.
 */
package com.dratevan.aphs.voc.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevan.android.component.logging.DratevanLogger;
import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.AudioDownloadIntentService;
import com.dratevan.aphs.voc.util.AudioDownloader;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.JSONAsyncTask;
import com.dratevan.aphs.voc.util.RequestResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AudioListAdapter extends BaseAdapter {
	/**
	 * Set to the row being bound, opened or downloaded; getView, startDetailsActivity and
	 * startDownload each overwrite it before use.
	 */
	private AudioDO audioDO;
	/**
	 * Holder of the row getView bound most recently; startDetailsActivity writes to its status
	 * text.
	 */
	private ViewHolder holder;
	private LayoutInflater layoutInflater;
	private List<AudioDO> audioDOList;
	private Context context;
	private UserPreference userDataPref;
	/**
	 * Snapshot of UserPreference's stored downloads, refilled by each notifyDataSetChanged;
	 * getView matches rows against it by recording id.
	 */
	private List<AudioDO> downloadedAudioList;
	private AppConstants appConstants;
	private UserPreference userPreference;
	private View parent;
	private boolean isDownloaded = false;
	/**
	 * Holds one entry per row, each starting at -1; makeOverlayVisible replaces single entries.
	 */
	private ArrayList<Integer> darkOverlay;
	public RelativeLayout rlPageCurtain;
	public boolean isVisible = false;
	private TextView tvGuide;
	/**
	 * Compared with the service's RESULT extra; a missing extra reads as 0 and takes the failure
	 * branch.
	 */
	private int RESULT_OK = 1;
	/**
	 * Both branches refresh, so each row is bound again from the stored state the service left
	 * behind.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int resultCode = bundle.getInt(AudioDownloadIntentService.RESULT);
				if (resultCode == AudioListAdapter.this.RESULT_OK) {
					Toast.makeText(context, "Download complete. Download URI: ", Toast.LENGTH_LONG).show();
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
					// The service has taken the failed download off the stored list
					notifyDataSetChanged();
				}
			}
		}
	};
	private Handler handler;
	private Messenger messenger;
	/**
	 * Set only by the five-argument constructor; with the four-argument one it keeps 0, which
	 * matters to notifyDataSetChanged and to the download click listeners.
	 */
	private int ActivityType;
	private Activity activity;

	static class ViewHolder{

		private TextView callID;
		private TextView callType;
		private TextView callLOBCategory;
		private TextView callStatus;
		private TextView tvStatus;
		private TextView tvCall;
		private TextView tvLOB;
		private ImageView audioImage;
		private LinearLayout llCurtain;
		private ProgressBar pCurtain;
	}

	/**
	 * Fills darkOverlay to the list's starting size, builds the handler behind the Messenger
	 * passed to the service, and registers the completion receiver.
	 */
	public AudioListAdapter(Context context, List<AudioDO> audioDOList, View parent, int ActivityType)
	{
		this.context = context;
		this.audioDOList = audioDOList;
		userDataPref = new UserPreference(context);
		downloadedAudioList = new ArrayList<AudioDO>();
		appConstants = new AppConstants(context);
		userPreference = new UserPreference(context);
		darkOverlay = new ArrayList<Integer>();
		this.parent = parent;
		int listSize = audioDOList.size();
		for(int i = 0; i < listSize; i++){
			darkOverlay.add(-1);
		}

		if(ActivityType == Constants.AUDIO_DOWNLOAD_ACTIVITY){
			isDownloaded = true;
		}

		// Created without an explicit Looper, so messages are handled on the thread that runs this
		// constructor.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int action_status = msg.arg1;

				// arg1 200 marks a finished download: the running count drops by one and the total
				// grows by one; any other value only warns and rebinds.
				if(action_status == 200){
					notifyDataSetChanged();
					System.out.println("notified");
					AudioDownloader.currentDownloads--;
					AudioDownloader.totalDownloads ++;
				}else{
					Toast.makeText(context, "Connection Error", Toast.LENGTH_SHORT).show();
					// The message does not say which row failed: every row is bound again with its
					// own stored state
					notifyDataSetChanged();
				}

			}

		};

		messenger = new Messenger(handler);

		// Hears AudioDownloadIntentService's broadcast that a download has finished.
		IntentFilter filter = new IntentFilter(AudioDownloadIntentService.NOTIFICATION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public AudioListAdapter(Context context,List<AudioDO> audioDOList,View parent,int ActivityType,Activity activity) {
		this(context,audioDOList,parent,  ActivityType);
		this.activity= activity;
		this.ActivityType= ActivityType;

	}

	@Override
	public void notifyDataSetChanged() {
		// Reload happens before super's notification, so the getView calls it triggers see the
		// current stored states.
		downloadedAudioList.clear();
		downloadedAudioList.addAll(userPreference.getAllDownloadedAudio());
		// On the download screen, the shown list is replaced by stored records in state 2 (done).
		// For example, stored states [2, 1, 2] leave two rows.
		if(ActivityType== Constants.AUDIO_DOWNLOAD_ACTIVITY)
		{
			audioDOList.clear();
			for(AudioDO audioDO : downloadedAudioList) {

				if(audioDO.isDownloaded()==2){
					audioDOList.add(audioDO);
				}

			}
		}
		Log.d("AudioListAdapter", "notifyDataSetChanged() : " + audioDOList.size());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Returns 0 for a null list, but getItem and getView do not check for null.
		return audioDOList != null ? audioDOList.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return audioDOList.get(pos);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	public String getCallID(int position){
		AudioDO audioDO = (AudioDO) getItem(position);
		return audioDO.getCallId();
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		boolean downloadDone = false;

		audioDO = (AudioDO) getItem(pos);
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.audio_listing_custom_list, parent, false);


			holder = new ViewHolder();


			holder.callID = (TextView) convertView.findViewById(R.id.tvCallID);
			holder.callID.setTypeface(appConstants.getRegularTypeFace());

			holder.callType = (TextView) convertView.findViewById(R.id.tvCallType);
			holder.callType.setTypeface(appConstants.getRegularTypeFace());

			holder.callLOBCategory = (TextView) convertView.findViewById(R.id.tvCallLOBCategory);
			holder.callLOBCategory.setTypeface(appConstants.getRegularTypeFace());

			holder.callStatus = (TextView) convertView.findViewById(R.id.tvCallStatus);
			holder.callStatus.setTypeface(appConstants.getRegularTypeFace());

			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvStatus.setTypeface(appConstants.getLightTypeFace());

			holder.tvCall = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvCall.setTypeface(appConstants.getLightTypeFace());

			holder.tvLOB = (TextView) convertView.findViewById(R.id.tvLOB);
			holder.tvLOB.setTypeface(appConstants.getLightTypeFace());

			holder.audioImage = (ImageView) convertView.findViewById(R.id.ivCall);

			holder.llCurtain = (LinearLayout) convertView.findViewById(R.id.llPcurtain);
			holder.pCurtain = (ProgressBar) convertView.findViewById(R.id.pCurtain);

			holder.pCurtain.getIndeterminateDrawable().setColorFilter(Color.rgb(235, 235, 235), PorterDuff.Mode.SRC_IN);


			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.callID.setText(audioDO.getRecordingId());
		holder.callType.setText(audioDO.getCallType());
		holder.callLOBCategory.setText(audioDO.getCallLOBSubCategory());
		holder.callStatus.setText(audioDO.getCallStatusMsg());

		// Download state of this recording: 0 = none, 1 = in progress, 2 = done
		boolean OnGoingDownload = false;
		// The first stored record with a matching recording id decides the state; state 0 or no
		// match leaves both flags false, so the row shows the download icon.
		for (int i = 0; i < downloadedAudioList.size(); i++) {
			final AudioDO downloadedAudioDO = downloadedAudioList.get(i);
			if(audioDO.getRecordingId().equals(downloadedAudioDO.getRecordingId())){
				if(downloadedAudioDO.isDownloaded() == 0){
					break;
				}else if(downloadedAudioDO.isDownloaded() == 1){
					OnGoingDownload = true;
					break;
				}else if(downloadedAudioDO.isDownloaded() == 2){
					downloadDone = true;
					break;
				}
			}
		}

		// Final copy of the row view so the click listeners below can disable it.
		final View rowView = convertView;

		// Cleared on every bind because recycled views may still carry the curtain from an earlier
		// row.
		holder.llCurtain.setVisibility(View.INVISIBLE);

		if(OnGoingDownload){
			holder.audioImage.setImageResource(R.drawable.download);
			System.out.println("Download in progress!");
			Log.d("AudioListAdapter", "OnGoingDownload==>" + OnGoingDownload);
			Log.d("AudioListAdapter", "OnGoingDownload=====downloadDone==> " + downloadDone);
			// While a download runs, listeners from the view's earlier binding are removed so taps
			// do nothing.
			holder.audioImage.setOnClickListener(null);
			convertView.setOnClickListener(null);
			holder.llCurtain.setVisibility(View.VISIBLE);
		}else if(downloadDone) {
			holder.llCurtain.setVisibility(View.INVISIBLE);
			Log.d("AudioListAdapter", "downloadDone==> " + downloadDone);
			holder.audioImage.setImageResource(R.drawable.play_small);
			notifyDataSetChanged();

			holder.audioImage.setEnabled(true);
			rowView.setEnabled(true);
			final ViewHolder rowHolder = holder;
			// Each listener instance opens details only on its first click; flag then stays 0
			// until a later bind attaches a new listener.
			holder.audioImage.setOnClickListener(new View.OnClickListener() {
				int flag = 1;
				@Override
				public void onClick(View v) {
					if(flag == 1){
						Log.d("AudioListAdapter", "play_small Click ==> " +flag);
						rowHolder.audioImage.setEnabled(false);
						startDetailsActivity(pos);
					}
					flag = 0;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				int flag = 1;
				@Override
				public void onClick(View v) {
					if(flag == 1){
						Log.d("AudioListAdapter", "convertView Click ==> ");
						Log.d("AudioListadapter", "Position = Play " + pos);
						rowView.setEnabled(false);
						startDetailsActivity(pos);
					}
					flag = 0;
				}
			});

		}else{
			holder.audioImage.setImageResource(R.drawable.download);
			holder.audioImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Downloads start only when ActivityType is AUDIO_LISTING_ACTIVITY, so the
					// same icon is inert on other screens.
					if(AudioListAdapter.this.ActivityType== Constants.AUDIO_LISTING_ACTIVITY)
						startDownload(pos);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AudioListAdapter.this.ActivityType== Constants.AUDIO_LISTING_ACTIVITY)
					{
						Log.d("AudioListadapter", "Position = Download " + pos);
						startDownload(pos);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Opens DetailsActivity for the row at pos, marks the record played, and refreshes the list.
	 */
	public void startDetailsActivity(int pos){

		audioDO = (AudioDO) getItem(pos);
		Intent intent = new Intent(context, DetailsActivity.class);

		Bundle bundle = new Bundle();
		// The whole AudioDO goes along with its separate fields, so the details screen can read
		// either.
		intent.putExtra("AUDIO DO", audioDO);
		intent.putExtra(Constants.CALL_ID, audioDO.getCallId());
		intent.putExtra(Constants.REC_ID, audioDO.getRecordingId());
		intent.putExtra(Constants.Call_Type, audioDO.getCallType());
		intent.putExtra(Constants.LOB_SUB_CATEGORY, audioDO.getCallLOBSubCategory());
		intent.putExtra(Constants.CITY, audioDO.getCity());
		// ActivityOptions.makeCustomAnimation needs API 16; older devices start the activity
		// without the custom transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle mAnimate = ActivityOptions
					.makeCustomAnimation(context, R.anim.scene_transition,
							R.anim.scene_transition2).toBundle();
			bundle.putAll(mAnimate);
			context.startActivity( intent, bundle);
		} else {
			context.startActivity(intent);
		}


		// Changes the AudioDO in memory; later binds read the new status message from it.
		audioDO.setCallPlayed(true);
		audioDO.setCallStatusMsg("Already Played");

		// holder belongs to whichever row getView bound last, so this text change applies to that
		// view.
		if(holder.callStatus.getText().toString().equalsIgnoreCase("Not Yet Played"))
			holder.callStatus.setText("Already Played");

		notifyDataSetChanged();

	}

	/**
	 * Replaces the entry at pos in place. For example, with three rows [-1, -1, -1], calling
	 * makeOverlayVisible(1, 0) gives [-1, 0, -1]; a pos outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void makeOverlayVisible(int pos, int visibility){
		darkOverlay.remove(pos);
		darkOverlay.add(pos, visibility);
	}
	public void startDownload(int pos){
		// Refreshes first so the size check below counts the latest stored records.
		notifyDataSetChanged();
		audioDO = (AudioDO) getItem(pos);
		Log.d("audio list", audioDO.getCallId() + " "  + audioDO.getCallType() + " "  + audioDO.getCallLOBSubCategory()
				+  audioDO.getNtName() + audioDO.getNtShareName() + audioDO.getState()
				+ audioDO.getCity() + audioDO.getPhoneNo() + audioDO.getLang() + audioDO.getServiceId() + audioDO.getAgentId()
				+ audioDO.getRecordingId() + "AudioDo Status" + audioDO.isCallPlayed()
		);
		// Every stored record counts, in progress or done. With 4 stored, a download starts and
		// stores the fifth; with 5 stored, the tap is refused with a toast.
		if(downloadedAudioList.size() < 5){
			AudioDownloader.currentDownloads++;
			firstTimeUserCheck();
			// The task receives the current audioDO and keeps it in its own field, so later binds
			// that change the adapter's field do not affect it.
			new FetchAudioTask(this.context, Constants.FETCH_AUDIO_TASK, null, this.audioDO).execute();
		}else{
			DratevanLogger.debug("Total Audio downloaded exceed 5 limit!");
			Toast.makeText(context, "Total Audio downloaded exceed 5 limit!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches the download link for one recording on a background thread and then hands it to
	 * AudioDownloadIntentService.
	 */
	public class FetchAudioTask extends JSONAsyncTask {
		String jsonCallType = null;
		AudioDO audioDO;

		public FetchAudioTask(Context context,String jsonCallType, String processingMessage, AudioDO audioDO) {
			super(context,jsonCallType, processingMessage);
			this.audioDO = audioDO;
			// The record is stored when the task is built, before the request runs, so rows pick
			// it up on the refresh below; onPostExecute deletes it again if no link comes back.
			userDataPref.addDownloadedListToPreference(audioDO);
			Log.d("AudioListadapter", "FetchAudioTask isCallPlayed ==>" + audioDO.isCallPlayed() );
			notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Void... params) {
			RequestResponse reqres = new RequestResponse(AudioListAdapter.this.context);
			return reqres.sendFetchAudioRequest(audioDO);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// With no link, both the stored record and the running count taken in startDownload
			// are rolled back.
			if(result == null){
				System.out.println("result empty");
				// No audio link: the stored record and the running count are taken back
				userDataPref.deleteDownloadedAudioPreference(audioDO.getRecordingId());
				AudioDownloader.currentDownloads--;
				notifyDataSetChanged();
			}else{
				System.out.println("link -> " + result.toString());
				// For example, "x/a.zip" becomes "x/a"; path is only printed, and the service
				// receives the unchanged link.
				String path = result.toString().replace(".zip", "");
				System.out.println("path -> "  + path);
				// The Messenger lets the service report back to this adapter's handler; the
				// recording id ties the result to its stored record.
				Intent intent = new Intent (AudioListAdapter.this.context, AudioDownloadIntentService.class);
				intent.putExtra("messenger", messenger);
				intent.putExtra("url", result.toString());
				intent.putExtra("recordingID", audioDO.getRecordingId());
				AudioListAdapter.this.context.startService(intent);
			}
		}
	}

	/**
	 * For a first-time user, shows the guide curtain found in parent and hides it again on a tap;
	 * parent must contain rlPageCurtain and tvGuide.
	 */
	private void firstTimeUserCheck(){
		if(userPreference.isFirstTimeUser()){
			rlPageCurtain = (RelativeLayout) parent.findViewById(R.id.rlPageCurtain);
			tvGuide = (TextView) parent.findViewById(R.id.tvGuide);
			tvGuide.setTypeface(appConstants.getRegularTypeFace());
			// Attached again on each call; isVisible follows the curtain's shown state for
			// checkCurtainState.
			rlPageCurtain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rlPageCurtain.setVisibility(View.INVISIBLE);
					isVisible = false;
				}
			});
			rlPageCurtain.setVisibility(View.VISIBLE);
			isVisible = true;
		}
	}

	/**
	 * isVisible is true while the guide curtain is shown.
	 */
	public boolean checkCurtainState(){
		return isVisible;
	}
}
