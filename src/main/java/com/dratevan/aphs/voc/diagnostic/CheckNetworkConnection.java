/*
 * Runs one of two connectivity checks on a background thread and hands the Response to the
 * IDiagnostic on the UI thread. The first execute argument picks the check, and the caller reads
 * the outcome from isSuccess, which depends on the status code set here or by NetworkManager.
 */
package com.dratevan.aphs.voc.diagnostic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.network.communication.NetworkManager;
import com.dratevan.network.communication.Response;

/**
 * Runs one diagnostic off the UI thread: NETWORK_CONNECTION checks that the device has a connected
 * network, SERVER_CONNECTION that the server at Constants.SERVER_URL answers. The Response goes to
 * IDiagnostic.setDiagnosticStatus; isSuccess() tells whether the check passed.
 */
public class CheckNetworkConnection extends AsyncTask<String, Void, Response> {

	public static final String NETWORK_CONNECTION = "NETWORK_CONNECTION";
	public static final String SERVER_CONNECTION = "SERVER_CONNECTION";

	private Activity activity;
	private IDiagnostic diagnostic;

	public CheckNetworkConnection(Activity activity, IDiagnostic diagnostic) {
		this.activity = activity;
		this.diagnostic = diagnostic;
	}

	@Override
	protected Response doInBackground(String... params) {
		// Any argument other than SERVER_CONNECTION, including NETWORK_CONNECTION, runs the local
		// network check below.
		if (SERVER_CONNECTION.equals(params[0])) {
			return new NetworkManager(activity).sendGetRequest(Constants.SERVER_URL, null);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		Response response = new Response();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Code 200 is what makes isSuccess true for this locally built Response.
			response.setStatusCode(200);
			response.setStatus(Constants.SUCCESS);
			response.setMessage("");
		} else {
			// No status code is set on this path, so it stays 0 and isSuccess returns false.
			response.setStatus(Constants.FAILURE);
			response.setMessage("No Internet Access");
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		diagnostic.setDiagnosticStatus(response);
	}
}
