/*
 * Plays a recording kept in app-private storage as recordingId + ".wav". It shows playback
 * progress on a seek bar with elapsed and total time labels, and collects a like or dislike flag
 * plus two free-text feedback fields. onCreate reads the intent extras and starts AudioMetaData,
 * which posts the recording's metadata and keeps the returned srNo. It then builds the views and
 * the MediaPlayer and starts playback at once, while a polling thread pushes the player position
 * to the UI ten times a second. After a non-null submit result, or a confirmed exit, the
 * recording's download preference is deleted and the activity finishes.
 */
package com.dratevan.aphs.voc.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratevan.android.component.logging.DratevanLogger;
import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.JSONAsyncTask;
import com.dratevan.aphs.voc.util.RequestResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvCall, tvCallId, tvAudioId, tvStartTime, tvEndTime,
			tvLike, tvDislike;
	private ImageButton ibPlay, ibLike, ibDislike;
	private EditText etFeedback1, etFeedback2;
	private Button bSubmit;

	private SeekBar sbSeekBar;
	private MediaPlayer mediaPlayer;
	private Toolbar toolbar;
	private UserPreference userDataPref;

	private AppConstants appConstants;
	private String srNo;
	private String audioID;
	private String recordingId;
	/**
	 * Holds Constants.LIKE_FLAG, Constants.DISLIKE_FLAG or an empty string for no rating, and is
	 * sent exactly as it stands with the feedback.
	 */
	private String like_dislike = "";
	private String feedback1;
	private String feedback2;
	private String callType,city;
	private String lobSubCategory;
	/**
	 * Written by the polling thread and read on the UI thread, hence volatile; it holds
	 * milliseconds while polling, but playAudio briefly stores a percent in it.
	 */
	private volatile double startTime = 0;
	/**
	 * Set once the user confirms exit, which ends the polling loop in initAudioThread.
	 */
	private volatile boolean audioEnd = false;
	/**
	 * Track length in milliseconds, used as the divisor for the polling thread's percent.
	 */
	private double finalTime = 0;

	private Handler myHandler = new Handler();
	private Thread audioThread;
	/**
	 * Together with isDislikeClicked this encodes the rating toggle's three states (neither,
	 * liked, disliked); onClick never leaves both true.
	 */
	private boolean isLikeClicked = false;
	private boolean isDislikeClicked = false;
	public static int oneTimeOnly = 0;
	private AudioDO audioDO;
	private boolean isDeletedAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		audioID = getIntent().getStringExtra(Constants.CALL_ID);
		audioDO = (AudioDO) getIntent().getSerializableExtra("AUDIO DO");
		recordingId = getIntent().getStringExtra(Constants.REC_ID);
		callType = getIntent().getStringExtra(Constants.Call_Type);
		lobSubCategory = getIntent().getStringExtra(Constants.LOB_SUB_CATEGORY);
		city = getIntent().getStringExtra(Constants.CITY);
		userDataPref = new UserPreference(this);
		// Runs independently of the views; its only effect here is setting srNo, which
		// SubmitFeedbackTask sends later.
		new AudioMetaData(getApplicationContext(), null, null, audioDO)
				.execute();
		// Must run before playAudio and the duration text below, because it creates and prepares
		// mediaPlayer.
		initComponents();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.voice_of_customer);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Playback begins as soon as the screen opens, and this first call also starts the polling
		// thread.
		playAudio();
		String callTitle = "You are Listening To A " + callType + " Call About A " + lobSubCategory +
				" From " + city;
		tvCall.setText(callTitle);
		tvStartTime.setText("00:00");
		// Splits the duration into whole minutes and leftover seconds; for example 125000 ms gives
		// 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
		tvEndTime.setText(String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer
						.getDuration()),
				TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer
						.getDuration())
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) mediaPlayer.getDuration())))); // Get
																					// the
																					// actual
																					// time
																					// of
																					// audio
																					// duration
																					// through
																					// this.
		sbSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						try {
							// Seeks only while playing and only on user drags, so progress set by
							// the polling thread, or any change while paused, never moves
							// playback.
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								if (fromUser) {
									// Progress 0 is ignored; a drag to 25 on a 200000 ms track
									// seeks to 200000 * 0.25 = 50000 ms.
									if (progress != 0) {
										startTime = mediaPlayer.getDuration()
												* (progress / 100.0);
										mediaPlayer.seekTo((int) startTime);
									}
								}
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		tvAudioId.setText(recordingId);

		ibPlay.setOnClickListener(DetailsActivity.this);
		ibLike.setOnClickListener(DetailsActivity.this);
		ibDislike.setOnClickListener(DetailsActivity.this);
		bSubmit.setOnClickListener(DetailsActivity.this);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.bSubmit:
			// Playback pauses while the request runs, and the play icon is restored right after
			// the task is started.
			mediaPlayer.pause();
			feedback1 = etFeedback1.getText().toString();
			feedback2 = etFeedback2.getText().toString();
			new SubmitFeedbackTask(DetailsActivity.this,
					Constants.FEEDBACK_JSON_TASK,
					"Submitting Feedback Data..").execute();
			ibPlay.setBackgroundResource(R.drawable.play);
			break;
		case R.id.ibLike:
			// A second tap on like clears the rating back to neither, and every tap on like also
			// resets the dislike state and icon.
			if (!isLikeClicked) {
				isLikeClicked = true;
				isDislikeClicked = false;
				ibLike.setBackgroundResource(R.drawable.like);
				ibLike.startAnimation(AnimationUtils.loadAnimation(
						DetailsActivity.this, R.anim.like_dislike_animation));
				ibDislike.setBackgroundResource(R.drawable.dislike);
				like_dislike = Constants.LIKE_FLAG;
			} else {
				isLikeClicked = false;
				isDislikeClicked = false;
				ibLike.setBackgroundResource(R.drawable.like_unselected);
				ibLike.startAnimation(AnimationUtils.loadAnimation(
						DetailsActivity.this, R.anim.like_dislike_animation));
				ibDislike.setBackgroundResource(R.drawable.dislike);
				like_dislike = "";
			}
			break;

		// Mirrors the like case: the first tap selects dislike and clears like, and a second tap
		// returns to no rating.
		case R.id.ibDislike:
			if (!isDislikeClicked) {
				isDislikeClicked = true;
				isLikeClicked = false;
				ibDislike.setBackgroundResource(R.drawable.dislike_selected);
				ibDislike.startAnimation(AnimationUtils.loadAnimation(
						DetailsActivity.this, R.anim.like_dislike_animation));
				ibLike.setBackgroundResource(R.drawable.like_unselected);
				like_dislike = Constants.DISLIKE_FLAG;
			} else {
				isDislikeClicked = false;
				isLikeClicked = false;
				ibDislike.setBackgroundResource(R.drawable.dislike);
				ibDislike.startAnimation(AnimationUtils.loadAnimation(
						DetailsActivity.this, R.anim.like_dislike_animation));
				ibLike.setBackgroundResource(R.drawable.like_unselected);
				like_dislike = "";
			}
			break;

		case R.id.ibPlay:

			// Progress 100 is set only by onCompletion; a Thread can be started only once, so a
			// fresh unstarted one is created for playAudio to start.
			if (sbSeekBar.getProgress() == 100) {
				sbSeekBar.setProgress(0);
				startTime = 0;
				audioThread = null;
				initAudioThread();
			}
			// Toggles playback: pauses if playing, otherwise starts or resumes.
			playAudio();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onSupportNavigateUp() {

		// Routes the toolbar's up arrow through the same exit confirmation as the back key.
		onBackPressed();
		return true;
	}

	private void initComponents() {
		DratevanLogger.isLogEnabled(Log.DEBUG);
		bSubmit = (Button) findViewById(R.id.bSubmit);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		toolbar = (Toolbar) findViewById(R.id.appbar);
		tvCall = (TextView) findViewById(R.id.tvCall);
		tvCallId = (TextView) findViewById(R.id.tvCallId);
		tvAudioId = (TextView) findViewById(R.id.tvAudioId);
		ibPlay = (ImageButton) findViewById(R.id.ibPlay);
		sbSeekBar = (SeekBar) findViewById(R.id.sbSeekBar);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvLike = (TextView) findViewById(R.id.tvLike);
		tvDislike = (TextView) findViewById(R.id.tvDislike);
		ibLike = (ImageButton) findViewById(R.id.ibLike);
		ibDislike = (ImageButton) findViewById(R.id.ibDislike);
		etFeedback1 = (EditText) findViewById(R.id.etFeedback1);
		etFeedback2 = (EditText) findViewById(R.id.etFeedback2);

		appConstants = new AppConstants(DetailsActivity.this);
		bSubmit.setTypeface(appConstants.getRegularTypeFace());
		tvCall.setTypeface(appConstants.getLightTypeFace());
		tvCallId.setTypeface(appConstants.getRegularTypeFace());
		tvAudioId.setTypeface(appConstants.getRegularTypeFace());
		tvStartTime.setTypeface(appConstants.getMediumFace());
		tvEndTime.setTypeface(appConstants.getMediumFace());
		tvLike.setTypeface(appConstants.getLightTypeFace());
		tvDislike.setTypeface(appConstants.getLightTypeFace());
		etFeedback1.setTypeface(appConstants.getLightTypeFace());
		etFeedback2.setTypeface(appConstants.getLightTypeFace());

		try {
			// While a finger is on the feedback box its parent may not intercept the touch, so the
			// box can scroll its own text; ACTION_UP hands control back, and returning false keeps
			// the box's normal handling.
			etFeedback1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.etFeedback1) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
					}
					return false;
				}
			});
			etFeedback2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.etFeedback2) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
					}
					return false;
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// Needs recordingId, which onCreate reads from the intent before calling initComponents.
		initMediaPlayer();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			// Hides the thumb so the bar only shows progress; mutate keeps the alpha change off
			// other seek bars that share the drawable.
			sbSeekBar.getThumb().mutate().setAlpha(0);
		}
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			sbSeekBar.setSplitTrack(false);
		}
		sbSeekBar.setThumbOffset(0);
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		try {
			// If the file is missing, the exception is only logged and the player is left without
			// a data source.
			FileInputStream fis = openFileInput(recordingId + ".wav");
			mediaPlayer.setDataSource(fis.getFD());
			// The player keeps its own copy of the descriptor.
			fis.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Synchronous prepare, so getDuration can be read on the next lines and in onCreate.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				finalTime = mediaPlayer.getDuration();

			}
		});
		// Set directly because prepare has already completed by this point.
		finalTime = mediaPlayer.getDuration();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// On completion the elapsed label shows the full duration and the bar is
						// filled to 100, which is the replay condition onClick checks.
						tvStartTime.setText(String.format(
								"%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer
										.getDuration()),
								TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer
										.getDuration())
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mediaPlayer
														.getDuration()))));
						sbSeekBar.setProgress(100);
						ibPlay.setBackgroundResource(R.drawable.play);
					}
				});
		// Only creates the polling thread; playAudio starts it when its state is NEW.
		initAudioThread();

	}

	private void initAudioThread() {
		audioThread = new Thread(new Runnable() {
			// Percent computed by the polling thread; it is read on the UI thread by the posted
			// runnable.
			int progressPercent = 0;

			@Override
			public void run() {

				try {
					// Stops at 99 percent or on exit; for example 59500 of 60000 ms is 99.16,
					// which truncates to 99 and ends the loop, leaving onCompletion to set 100.
					while (progressPercent < 99 && !audioEnd) {

						// Posts the values from the previous pass, so the first post shows 00:00
						// and 0.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								tvStartTime
										.setText(String.format(
												"%02d:%02d",
												TimeUnit.MILLISECONDS
														.toMinutes((long) startTime),
												TimeUnit.MILLISECONDS
														.toSeconds((long) startTime)
														- TimeUnit.MINUTES
																.toSeconds(TimeUnit.MILLISECONDS
																		.toMinutes((long) startTime))));
								sbSeekBar.setProgress(progressPercent);

							}
						});
						startTime = mediaPlayer.getCurrentPosition();
						// For example 30000 / 120000 * 100 = 25.
						progressPercent = (int) ((startTime / finalTime) * 100);
						// Polls ten times a second, so the UI thread's queue is not flooded.
						Thread.sleep(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void playAudio() {

		try {

			// Guards calls that may come before initComponents has built the views and the player.
			if (mediaPlayer != null && sbSeekBar != null
					&& tvStartTime != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();

					ibPlay.setBackgroundResource(R.drawable.play);

					ibPlay.setEnabled(true);
				} else {
					mediaPlayer.start();
					ibPlay.setBackgroundResource(R.drawable.pause);
					startTime = mediaPlayer.getCurrentPosition();
					// Converts the position to a percent for the bar, for example 15000 of 60000
					// ms gives 25; the polling thread overwrites it with milliseconds on its next
					// pass.
					startTime = (startTime / mediaPlayer.getDuration()) * 100;
					sbSeekBar.setProgress((int) startTime);
					// Starts the polling thread only while it is still unstarted, so later resumes
					// reuse the running thread.
					if (audioThread != null
							&& audioThread.getState() == Thread.State.NEW) {
						audioThread.start();
					}
					ibPlay.setEnabled(true);
				}
			} else {
				ibPlay.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackPressed() {
		// Back never leaves directly; it always goes through the exit confirmation.
		deleteAudio(false);
	};

	/**
	 * Shows a yes/no dialog; yes stops polling, deletes the stored preference for recordingId and
	 * finishes, while no only closes the dialog.
	 */
	public void deleteAudio(final boolean goToDownloadPage) {
		TextView tvTitle = new TextView(this);
		tvTitle.setText(R.string.confirm_exit);
		tvTitle.setPadding(20, 15, 0, 0);
		tvTitle.setTypeface(appConstants.getBoldTypeFace());
		tvTitle.setTextSize(18);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setCustomTitle(tvTitle)
				.setMessage(R.string.confirm_exit_message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								audioEnd = true;
								userDataPref
										.deleteDownloadedAudioPreference(recordingId);
								finish();
								isDeletedAudio = true;
							}
						}).setNegativeButton(R.string.no, null).show();

		// The message and button views exist only after show(), so their fonts are set afterwards.
		TextView tvMsg = (TextView) dialog.findViewById(android.R.id.message);
		tvMsg.setTypeface(appConstants.getRegularTypeFace());
		Button btnYes = (Button) dialog.findViewById(android.R.id.button1);
		btnYes.setTypeface(appConstants.getRegularTypeFace());
		Button btnNo = (Button) dialog.findViewById(android.R.id.button2);
		btnNo.setTypeface(appConstants.getRegularTypeFace());
	}

	protected void onPause() {
		super.onPause();
		// Pausing here keeps audio from continuing in the background and resets the button to its
		// play icon.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			ibPlay.setBackgroundResource(R.drawable.play);
			mediaPlayer.pause();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the player's resources, then drops the reference so later null checks skip it.
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				mediaPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mediaPlayer = null;
	}

	protected void onRestart() {
		super.onRestart();
		// After returning to the screen playback is paused, so the play icon is shown.
		if (mediaPlayer != null) {
			ibPlay.setBackgroundResource(R.drawable.play);
		}
	}

	/**
	 * Posts every field of the given AudioDO through RequestResponse off the UI thread and stores
	 * the returned SR number in the activity's srNo; a null result leaves srNo unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public class AudioMetaData extends JSONAsyncTask {

		String jsonCallType = null;
		AudioDO audioDO;

		/**
		 * @param context
		 *            context
		 * @param jsonCallType
		 *            calls
		 * 
		 */
		public AudioMetaData(Context context, String jsonCallType,
				String processingMessage, AudioDO audioDO) {
			super(context, jsonCallType, processingMessage);
			this.audioDO = audioDO;

		}

		/**
		 * Sends the audio metadata to the server and returns the SR number.
		 */
		@Override
		protected String doInBackground(Void... params) {

			RequestResponse reqres = new RequestResponse(
					getApplicationContext());
			Log.d("AudioListadapter","getLobCategory ==>"+audioDO.getCallLOBCategory());
			Log.d("AudioListadapter","getCallLOBSubCategory ==>"+audioDO.getCallLOBSubCategory());
			String srNo = reqres.sendSubmitAudioMetadataRequest(audioDO.getRecordingId(),audioDO.getCallId(),
					audioDO.getPhoneNo(),audioDO.getCallType(),audioDO.getCallLOBCategory(),
					audioDO.getCallLOBSubCategory(),audioDO.getLang(),audioDO.getState(),
					audioDO.getCity(),audioDO.getAgentId());
			
			Log.d("AudioListAdapter","audioDO.getCallLOBCategory()==> "+audioDO.getCallLOBCategory());

			return srNo;
		}

		/**
		 * this is for onPostExecute which is execute after the backgroung work
		 * completes.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				srNo = result.toString();
				Log.d("DetailsActivity", "SRNO=====>" + srNo);
			}
		}
	}

	/**
	 * Sends the activity's current srNo, recordingId, rating and both feedback texts, then
	 * finishes the activity only when the server returns a non-null result.
	 */
	public class SubmitFeedbackTask extends JSONAsyncTask {

		String jsonCallType = null;

		/**
		 * @param context
		 *            context
		 * @param jsonCallType
		 *            calls
		 * 
		 */
		public SubmitFeedbackTask(Context context, String jsonCallType,
				String processingMessage) {
			super(context, jsonCallType, processingMessage);

		}

		/**
		 * Sends the feedback for the recording to the server.
		 */
		@Override
		protected String doInBackground(Void... params) {

			RequestResponse reqres = new RequestResponse(
					getApplicationContext());
			// Reads the activity's fields when it runs, so srNo is whatever AudioMetaData has set
			// by then.
			return reqres.sendSubmitFeedbackRequest(srNo, recordingId,
					like_dislike, feedback1, feedback2);
		}

		/**
		 * this is for onPostExecute which is execute after the backgroung work
		 * completes.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result leaves the screen open with playback paused.
			if (result != null) {
				Toast.makeText(DetailsActivity.this,
						"Data Submitted Successfully", Toast.LENGTH_SHORT)
						.show();
				// The player is released here before finish(), so the activity no longer holds it
				// once the screen closes.
				mediaPlayer.release();
				mediaPlayer = null;
				userDataPref.deleteDownloadedAudioPreference(recordingId);
				finish();
				Log.d("DetailsActivity",
						"SubmitFeedbackTask:PostExecute" + result.toString());
			}
		}
	}

}
