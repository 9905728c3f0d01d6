/*
 * Contact form: it shows the stored host name, sends the typed name and message through the
 * Retrofit ApiInterface, and closes on success. The progress dialog is configured in
 * intialConfiguration, shown before the request, and dismissed in both callbacks, so the user is
 * blocked until a reply or a failure arrives.
 */
package com.solmera.ngage.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solmera.ngage.R;
import com.solmera.ngage.controllers.networks.ApiInterface;
import com.solmera.ngage.controllers.networks.NgageClient;
import com.solmera.ngage.util.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsActivity extends AppCompatActivity {

    private TextView hostName;
    private EditText userName;
    private EditText userMessage;
    private Button sendMessage;
    private ImageView backButton;
    private ProgressDialog progressDialog;
    private Toolbar contactUsToolBar;
    private ApiInterface mApiInterface;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ButterKnife.bind(this);
        // Must run before the next lines, which use hostName, sendMessage and backButton. Those
        // are null until this assigns them.
        intialConfiguration();
        // Both preferences are read once here, with "" when unset. The click handler captures
        // these values, so changes made later are not sent.
        final String clientName = Helper.pref(this).getString("clientName", "");
        final String clientHostName = Helper.pref(this).getString("mobile", "");
        hostName.setText(clientHostName);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToServer(clientName, clientHostName);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void intialConfiguration() {
        hostName = (TextView) findViewById(R.id.tv_hostName);
        userName = (EditText) findViewById(R.id.edt_full_name);
        userMessage = (EditText) findViewById(R.id.tv_message);
        sendMessage = (Button) findViewById(R.id.submit_button);
        backButton = (ImageView) findViewById(R.id.img_back_button);
        // Builds an implementation of ApiInterface from the client that NgageClient.getNgageClient
        // returns.
        mApiInterface = NgageClient.getNgageClient().create(ApiInterface.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("sending message ....");
        // Not cancelable, so the user cannot dismiss it while a request is in flight. Only the
        // callbacks close it.
        progressDialog.setCancelable(false);
    }

    private void sendMessageToServer(String clientName, String clientHostName) {
        String userNameValue = userName.getText().toString();
        String userMessageValue = userMessage.getText().toString();
        // Only the message is required. The name may be empty, and a message of just spaces
        // passes, for example "  " has length 2.
        if (userMessageValue.length() != 0) {
            progressDialog.show();
            // The arguments go in the order client name, host name, message, name, and must match
            // that order in ApiInterface.sendResponse. On Android, Retrofit delivers these
            // callbacks on the main thread, so the dialog, toast and finish calls can run
            // directly.
            mApiInterface.sendResponse(clientName, clientHostName, userMessageValue, userNameValue)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // An error status is a failure: the screen stays open with the text.
                            if (!response.isSuccessful()) {
                                // Passing null is fine because onFailure never reads its
                                // Throwable.
                                onFailure(call, null);
                                return;
                            }
                            // The dialog is dismissed before finish so its window is not left
                            // attached to a finished activity.
                            progressDialog.dismiss();
                            Toast.makeText(ContactUsActivity.this, "message submitted successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Toast.makeText(ContactUsActivity.this, "please try after some time", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        } else {
            Toast.makeText(this, "please enter message", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
