/*
 * A titleless dialog offering two checks, internet access and server access, each started by
 * tapping its label. CheckNetworkConnection runs the check and reports back through
 * setDiagnosticStatus. The tapped label's text is kept in selectedDiagnosticStr so the result
 * lands on the matching icon: the selected drawable on success, selected_red on failure. The OK
 * button dismisses the dialog.
 */
package com.dratevan.aphs.voc.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevan.aphs.voc.R;
import com.dratevan.aphs.voc.diagnostic.CheckNetworkConnection;
import com.dratevan.aphs.voc.diagnostic.IDiagnostic;
import com.dratevan.aphs.voc.util.AppConstants;
import com.dratevan.network.communication.Response;

public class DiagnosticDialog extends Dialog implements View.OnClickListener, IDiagnostic {
    
    @SuppressWarnings("unused")
    private static final String TAG = "DiagnosticDialogDisplay";
    private static final String DIAGNOSTIC_TITLE = "Diagnostic";
    private TextView tvTitle;
    private TextView internetAccessTextView;
    private TextView serverAccessTextView;
    private ImageView internetImage;
    private ImageView serverImage;
    private Button btnOk;
    /**
     * Text of the last tapped label; a result goes to the internet icon if it matches that label
     * ignoring case, and to the server icon otherwise.
     */
    private String selectedDiagnosticStr;
    private AppConstants appConstants;
    private Activity activity;
    
    public DiagnosticDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must be requested before setContentView, which initialiseDialog calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialiseDialog();
    }
    
    private void initialiseDialog() {
        appConstants = new AppConstants(activity);
        setContentView(R.layout.diagnostic);
        setCancelable(true);
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appConstants.getBoldTypeFace());
        
        internetAccessTextView = (TextView) findViewById(R.id.textInternetAccess);
        serverAccessTextView = (TextView) findViewById(R.id.textServerAccess);
        
        internetAccessTextView.setTypeface(appConstants.getMediumFace());
        serverAccessTextView.setTypeface(appConstants.getMediumFace());
        
        internetAccessTextView.setOnClickListener(this);
        serverAccessTextView.setOnClickListener(this);
        
        internetImage = (ImageView) findViewById(R.id.imageInternet);
        serverImage = (ImageView) findViewById(R.id.imageServer);
        
        btnOk = (Button) findViewById(R.id.diagnostic_ok);
        btnOk.setTypeface(appConstants.getMediumFace());
        btnOk.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        // Each tap starts a new check task, with the check type chosen by the constant passed to
        // execute.
        if (view.equals(internetAccessTextView)) {
            selectedDiagnosticStr = internetAccessTextView.getText().toString();
            CheckNetworkConnection checkConnection = new CheckNetworkConnection(activity, this);
            checkConnection.execute(CheckNetworkConnection.NETWORK_CONNECTION);
        } else if (view.equals(serverAccessTextView)) {
            selectedDiagnosticStr = serverAccessTextView.getText().toString();
            CheckNetworkConnection checkConnection = new CheckNetworkConnection(activity, this);
            checkConnection.execute(CheckNetworkConnection.SERVER_CONNECTION);
        } else if (view.equals(btnOk)) {
            dismiss();
        }
    }
    
    @Override
    public void setDiagnosticStatus(Response response) {
        // A null response leaves both icons unchanged.
        if (response != null) {
            if (response.isSuccess()) {
                // If both labels had the same text, every result would be shown on the internet
                // icon.
                if (selectedDiagnosticStr.equalsIgnoreCase(internetAccessTextView.getText().toString())) {
                    internetImage.setImageResource(R.drawable.selected);
                } else {
                    serverImage.setImageResource(R.drawable.selected);
                }
            } else {
                if (selectedDiagnosticStr.equalsIgnoreCase(internetAccessTextView.getText().toString())) {
                    internetImage.setImageResource(R.drawable.selected_red);
                } else {
                    serverImage.setImageResource(R.drawable.selected_red);
                }
            }
            String message = response.getMessage();
            if (message != null) {
                if (!message.equals("")) {
                }
            }
        }
    }
}
