/*
 * Runs one server request off the UI thread, chosen by a task-type string, while optionally
 * showing a styled progress dialog. The caller builds the task with a type and message, calls the
 * setter that matches the type, and then calls execute(). onPreExecute shows the dialog,
 * doInBackground dispatches to RequestResponse, and onPostExecute dismisses the dialog. The result
 * reaches onPostExecute, but nothing here uses it beyond that.
 */
package com.dratevan.aphs.voc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratevan.aphs.voc.R;

public class JSONAsyncTask extends AsyncTask<Void, Void, Object> {

	private ProgressDialog progressDialog;
	private RequestResponse requestResponse;
	private Context context;
	private String jsonCallType, processingMessage, username, password, srNo, recFile, likeDislikeFlag, remarks_CC,remarks_AP;
	private String[] searchParams;
	private int searchType, pgNum;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * 				Context
	 * @param type
	 * 				Type of Service
	 * @param displayMessage
	 * 				Message to be displayed in the progress dialog
	 */
	public JSONAsyncTask(Context context, String type, String displayMessage) {

		this.context = context;
		this.jsonCallType = type;		
		this.processingMessage = displayMessage;
		this.requestResponse = new RequestResponse(this.context);
	}
	
	/**
	 * Must be called before execute() for LOGIN_JSON_TASK; otherwise null credentials are sent.
	 */
	public void setUserNPass(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public void setSearchParams(String[] searchParams, int searchType, int pgNum) {
		this.searchParams = searchParams;
		this.searchType = searchType;
	}
	
	/**
	 * Fills the values that the FEEDBACK_JSON_TASK branch passes to sendSubmitFeedbackRequest;
	 * call it before execute().
	 */
	public void setFeedbackParams(String username, String srNo, String recFile, String likeDislikeFlag, String remarks_CC,String remarks_AP) {
		this.username = username;
		this.srNo = srNo;
		this.recFile = recFile;
		this.likeDislikeFlag = likeDislikeFlag;
		this.remarks_CC = remarks_CC;
		this.remarks_AP = remarks_AP;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		AppConstants appConstants = new AppConstants(context);
		
		// A null message means no dialog at all; onPostExecute tests the same condition, so
		// dismiss() is never called on a dialog that was not created.
		if(processingMessage != null) {
			progressDialog  = new ProgressDialog(context);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// show() creates and displays a dialog with an empty title; its content is then
			// replaced by the inflated custom layout.
			progressDialog = ProgressDialog.show(context, "", processingMessage);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.custom_progress_dialog, null);
			TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
			tvMessage.setText(processingMessage);
			tvMessage.setTypeface(appConstants.getBoldTypeFace());
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressDialog);
			// SRC_IN keeps the spinner's shape and replaces only its colour with the fixed RGB
			// tint.
			pb.getIndeterminateDrawable().setColorFilter(Color.rgb(237,147,38), PorterDuff.Mode.SRC_IN);
			progressDialog.setContentView(view);
			progressDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		
		// Only these three types are handled; any other type reaches onPostExecute as null.
		if(jsonCallType.equals(Constants.LOGIN_JSON_TASK)) {
			return requestResponse.sendLoginJsonRequest(username, password);
		}
		if(jsonCallType.equals(Constants.FEEDBACK_JSON_TASK)) {
			return requestResponse.sendSubmitFeedbackRequest(srNo, recFile, likeDislikeFlag, remarks_CC,remarks_AP);
		}
		if(jsonCallType.equals(Constants.SEARCH_FIELDS_TASK)) {
			return requestResponse.sendSearchFieldsJsonRequest();
		}


		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
	
		super.onPostExecute(result);
		if(processingMessage != null) 			
			progressDialog.dismiss();
	}
}
