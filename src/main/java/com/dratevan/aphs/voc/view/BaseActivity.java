/*
 * Gives the app's screens a shared options menu and its actions. onCreate opens the user
 * preferences, the menu comes from R.menu.main, and onPrepareOptionsMenu hides items by screen
 * type. Selecting the first action either deletes the current audio on DetailsActivity or opens
 * the downloads list. The diagnostics item opens a dialog, and logout asks for confirmation before
 * clearing the login flag. Subclasses must call super.onCreate, since the logout handler uses
 * userDataPreference.
 */
package com.dratevan.aphs.voc.view;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.Constants;

public class BaseActivity extends AppCompatActivity {

	private AppConstants appConstants;
	private SharedPreferences userDataPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDataPreference = getSharedPreferences(Constants.USERPREF, MODE_PRIVATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Reads the same PAGE_TO_OPEN extra as the listing screen, so the downloads list hides the
		// item that would reopen itself.
		int pageToOpen = getIntent().getIntExtra(Constants.PAGE_TO_OPEN, -1);
		if ((this instanceof LoginActivity)
				|| (pageToOpen == Constants.AUDIO_DOWNLOAD_ACTIVITY)) {
			// Items are addressed by position, so this relies on the order of items in
			// R.menu.main.
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		// The login screen also hides the item at position 2.
		if (this instanceof LoginActivity) {
			menu.getItem(2).setEnabled(false);
			menu.getItem(2).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);

		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		boolean handled = true;
		int id = item.getItemId();
		switch (id) {
		case R.id.action_favorite:
			// On the details screen the same item deletes the audio and returns at once, skipping
			// the superclass call below.
			if (this instanceof DetailsActivity) {
				DetailsActivity detailsActivity = (DetailsActivity) this;
				detailsActivity.deleteAudio(true);
				return handled;
			} else {
				Intent intent = new Intent(this, AudioListingActivity.class);
				intent.putExtra(Constants.PAGE_TO_OPEN,
						Constants.AUDIO_DOWNLOAD_ACTIVITY);

				Bundle bundle = new Bundle();
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// ActivityOptions.makeCustomAnimation needs API 16, so older devices start the
				// screen without the custom animation.
				if (currentapiVersion > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					Bundle mAnimate = ActivityOptions.makeCustomAnimation(this,
							R.anim.scene_transition, R.anim.scene_transition2)
							.toBundle();
					bundle.putAll(mAnimate);
					startActivity(intent, bundle);
				} else {
					startActivity(intent);
				}
			}
			break;
		case R.id.diagnostics:
			new DiagnosticDialog(this).show();
			break;
		case R.id.logout:
			TextView tvTitle = new TextView(this);
			tvTitle.setText(R.string.log_out);
			tvTitle.setPadding(20, 15, 0, 0);
			tvTitle.setTextSize(18);
			new AlertDialog.Builder(this)
					.setCustomTitle(tvTitle)
					.setMessage(R.string.LOG_OUT_APP)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// commit writes the cleared login flag at once, before the
									// login screen starts and this one finishes.
									SharedPreferences.Editor editor = userDataPreference
											.edit();
									editor.putBoolean(Constants.LOGIN_FLAG,
											false);
									editor.commit();
									Intent logoutIntent = new Intent(
											BaseActivity.this,
											LoginActivity.class);
									startActivity(logoutIntent);
									finish();
								}
							}).setNegativeButton(R.string.no, null).show();
			break;
		default:
			break;
		}
		// Every other path, including items this switch does not know, falls through to the
		// superclass, whose result is returned.
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

}
