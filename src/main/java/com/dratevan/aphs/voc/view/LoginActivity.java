/*
 * Builds the login form with the app's typefaces and, when the login button is tapped, runs a
 * JSONAsyncTask carrying the typed credentials. The result arrives in onPostExecute on the UI
 * thread. A SUCCESS status stores the credentials through UserPreference and replaces this screen
 * with SearchActivity, and any other non-null Response shows its message.
 */
package com.dratevan.aphs.voc.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.util.JSONAsyncTask;
import com.dratevan.network.communication.Response;

/**
 * Sends the typed user name and password as the login request; on SUCCESS stores them with the
 * login flag and opens the search screen, otherwise shows the server's message.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName;
	private EditText etPassword;
	private Button bLogin;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppConstants appConstants = new AppConstants(this);
		toolbar = (Toolbar) findViewById(R.id.appbar);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.setTypeface(appConstants.getLightTypeFace());
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setTypeface(appConstants.getLightTypeFace());
		bLogin = (Button) findViewById(R.id.bLogin);
		bLogin.setTypeface(appConstants.getRegularTypeFace());
		bLogin.setOnClickListener(this);
		// The toolbar must be installed as the action bar before getSupportActionBar is used,
		// otherwise that call returns null.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.voice_of_customer);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Read once per tap and held in finals, so the anonymous task stores exactly the values it
		// sent.
		final String userName = etUserName.getText().toString();
		final String password = etPassword.getText().toString();
		JSONAsyncTask loginTask = new JSONAsyncTask(this, Constants.LOGIN_JSON_TASK, "Logging In..") {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				Response response = (Response) result;
				// A null result shows nothing, so the user stays on the form with no message.
				if (response != null && Constants.SUCCESS.equals(response.getStatus())) {
					new UserPreference(LoginActivity.this).setUserSharedPref(userName, password);
					startActivity(new Intent(LoginActivity.this, SearchActivity.class));
					// Finishing removes the login screen from the back stack, so pressing back
					// from search does not return here.
					finish();
				} else if (response != null) {
					Toast.makeText(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginTask.setUserNPass(userName, password);
		loginTask.execute();
	}
}
