/*
 * Shows a splash screen, waits one second on a background thread, then routes the user by a stored
 * login flag. With no flag it opens the login screen; otherwise it re-sends the saved credentials
 * and, on the UI thread, opens the search screen or reports why login failed. The background
 * thread writes the credential and response fields before posting the runnable that reads them.
 * The activity finishes itself in onPause, so it does not stay behind the next screen.
 */
package com.dratevan.aphs.voc.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dratevan.android.component.logging.DratevanLogger;
import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.RequestResponse;
import com.dratevan.network.communication.NetworkConstants;
import com.dratevan.network.communication.Response;

import java.util.HashMap;

public class SplashActivity extends Activity {

	private Intent openStartingPoint;
	private UserPreference userPref;
	private SharedPreferences userDataPreference;
	private HashMap<String, String> userDataHashMap;
	private String userName;
	private String password;
	private Response response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		DratevanLogger.isLogEnabled(Log.DEBUG);
		userPref = new UserPreference(SplashActivity.this);
		userDataPreference = getSharedPreferences(Constants.USERPREF,
				Context.MODE_PRIVATE);
		// The delay and the blocking login request run off the main thread so the splash layout
		// can draw.
		Thread timer = new Thread() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Inside finally, routing still happens if the sleep is interrupted.
					boolean flag = userDataPreference.getBoolean(
							Constants.LOGIN_FLAG, false);
					if (!flag) {
						Log.d("SplashScreenActivity", "!flag = " + flag);
						openStartingPoint = new Intent(SplashActivity.this,
								LoginActivity.class);
						Bundle animation = new Bundle();
						int version = android.os.Build.VERSION.SDK_INT;
						// makeCustomAnimation needs API 16 (JELLY_BEAN), the first level above
						// ICE_CREAM_SANDWICH_MR1 (15); older devices start the screen without the
						// transition.
						if (version > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							Bundle compat = ActivityOptions
									.makeCustomAnimation(SplashActivity.this,
											R.anim.scene_transition,
											R.anim.scene_transition2).toBundle();
							animation.putAll(compat);
							startActivity(openStartingPoint, animation);
						} else {
							startActivity(openStartingPoint);
						}

					} else {
						Log.d("SplashScreenActivity", "flag = " + flag);
						userDataHashMap = userPref.getUserSharedPref();
						// With an empty preference map, userName and password keep their prior
						// values, null on first use, and are sent that way.
						if (userDataHashMap.size() != 0) {
							userName = userPref.getUserSharedPref().get(
									Constants.USER);
							password = userPref.getUserSharedPref().get(
									Constants.PASSWORD);
						}
						RequestResponse reqres = new RequestResponse(
								getApplicationContext());
						// This call blocks this thread, and its result is kept in a field so the
						// posted runnable can read it.
						response = reqres.sendLoginJsonRequest(userName,
								password);
						// Toasts and startActivity are posted to the UI thread rather than called
						// from the timer thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null response is split by connectivity: offline gives the
								// network message, online gives the server message.
								if (response == null
										&& !isNetworkAvailable(SplashActivity.this)) {
									Toast.makeText(SplashActivity.this,
											"Not Connected to Network",
											Toast.LENGTH_SHORT).show();
								} else if (response == null) {
									// The login request got no answer although the network is up
									Toast.makeText(SplashActivity.this,
											"No Server Connection",
											Toast.LENGTH_SHORT).show();
								} else if (response.getStatus().equals(
										Constants.SUCCESS)) {
									// On success the credentials are stored again before the
									// search screen opens.
									userPref.setUserSharedPref(userName,
											password);
									Log.d("SplashScreenActivity",
											"response.getStatus()"
													+ response.getStatus());
									openStartingPoint = new Intent(
											SplashActivity.this,
											SearchActivity.class);
									startActivity(openStartingPoint);
								} else if (response.getMessage() != null) {
									// Status 500 means no server. A 401, or any message other than
									// NetworkConstants.NO_INTERNET_ACCESS, is taken as changed
									// credentials and logs the user out.
									if (response.getStatusCode() == 500) {
										Toast.makeText(SplashActivity.this,
												"No Server Connection",
												Toast.LENGTH_SHORT).show();
									} else if (response.getStatusCode() == 401
											|| !response.getMessage()
													.equalsIgnoreCase(
															NetworkConstants.NO_INTERNET_ACCESS)) {
										Toast.makeText(
												SplashActivity.this,
												"Your username and password has changed.Kindly login again",
												Toast.LENGTH_SHORT).show();
										// Clearing the whole USERPREF file also drops LOGIN_FLAG,
										// so the next launch goes straight to the login screen.
										SharedPreferences userDetail = getSharedPreferences(
												Constants.USERPREF,
												Context.MODE_PRIVATE);
										// commit writes synchronously, so the preferences are
										// empty before the login screen starts.
										userDetail.edit().clear().commit();
										Intent open_login_page = new Intent(
												SplashActivity.this,
												LoginActivity.class);
										Bundle animation = new Bundle();
										if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
											Bundle compat = ActivityOptions
													.makeCustomAnimation(
															SplashActivity.this,
															R.anim.scene_transition,
															R.anim.scene_transition2)
													.toBundle();
											animation.putAll(compat);
											startActivity(open_login_page,
													animation);
										} else {
											startActivity(open_login_page);
										}
									} else {
										// Reached only when the message equals NO_INTERNET_ACCESS
										// and the status is neither 500 nor 401; the message is
										// shown as received.
										Toast.makeText(SplashActivity.this,
												response.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// A non-success response without a message is treated as
									// rejected credentials.
									Toast.makeText(SplashActivity.this,
											"Invalid Username/Password",
											Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause removes the splash from the back stack once the next activity covers
		// it.
		finish();
	}

	/**
	 * Returns true only if an active network exists and reports itself connected or connecting,
	 * available and connected; with no active network it returns false.
	 */
	public boolean isNetworkAvailable(final Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.isConnectedOrConnecting()
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}
}
