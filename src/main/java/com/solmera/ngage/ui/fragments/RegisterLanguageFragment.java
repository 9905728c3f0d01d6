/*
 * Collects the user's language and registers the device with the server using an organisation name
 * and code. onCreate reads the name, code and language from the argument Bundle, and onCreateView
 * starts a LoadSpinner task to fetch languages and wires the register button. Pressing it takes
 * the language id from the activity's intent, shows a progress line and posts to
 * "registerMobileUsingCode". The reply callback either passes the server's JSON to the activity
 * through onRegisterCode or writes an error into errorMsg_TextView. onAttach requires the host
 * activity to implement OnFragmentInteractionListener.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.model.modelHelper.Language;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.LoadSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterLanguageFragment extends Fragment implements Constants {
    
	protected String clientName;
    protected String userCode;
    protected String userLanguage;
    
    private ArrayList<Language> LANGUAGE_LIST;
    private LoadSpinner bgt;

    private OnFragmentInteractionListener mListener;

    public RegisterLanguageFragment() {
        // Required empty public constructor
    }


    public static RegisterLanguageFragment newInstance() {
        RegisterLanguageFragment fragment = new RegisterLanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// These reads run before super.onCreate, and getArguments must be non-null; newInstance
    	// ensures that by attaching an empty Bundle. A key that is absent reads as null.
    	clientName = getArguments().getString("clientName");
        userCode = getArguments().getString("code");
        userLanguage = getArguments().getString("languageId");
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs LoadSpinner with the action "fetchLanguages" and the organisation name; the fetched
     * list is handled inside LoadSpinner.
     */
    public void buildLanguageDropDown(){
    	(new LoadSpinner(getActivity(), getActivity().getBaseContext())).execute(new String[]{"fetchLanguages", clientName});
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_language, container, false);
        buildLanguageDropDown();
        ((Button) view.findViewById(R.id.register_Btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRegisterBtnPressed(view);
            }
        });
        return view;
    }
    
    /**
     * Skips silently when the fragment is no longer attached. The text is set on the UI thread
     * because server callbacks can be delivered on another thread.
     */
    protected void showMsg(final View aView, final String aMsg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((TextView) aView.findViewById(R.id.errorMsg_TextView)).setText(aMsg);
                }
            });
        }
    }

    public void onRegisterBtnPressed(View aView) {
    	// Replaces the value read in onCreate with the activity intent's "languageId" int extra;
    	// with no such extra it becomes "1".
    	userLanguage = String.valueOf(getActivity().getIntent().getIntExtra("languageId", 1));
        registerMobile(aView);
    }

    protected void registerMobile(final View aView) {
        // Makes the status line visible in teal before the request is sent, so the user sees
        // progress while waiting.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TextView error = (TextView)aView.findViewById(R.id.errorMsg_TextView);
                error.setVisibility(View.VISIBLE);
                error.setText("Registering mobile. This may take a few seconds...");
                error.setTextColor(getResources().getColor(R.color.ngage_teal));
            }
        });
        registerMobileOnServer(aView);
    }

    protected void registerMobileOnServer(final View aView) {
        // This callback handles every outcome of the request; all UI work in it goes through
        // runOnUiThread or showMsg.
        final Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
                showMsg(aView, String.format("Cannot connect to the server at this point. Please check that you are connected to the internet and try again."));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once and parsed as JSON even on failure codes; a non-JSON
                    // body throws and lands in the catch below.
                    String resp = response.body().string();
                    final JSONObject r = new JSONObject(resp);
                    if(response.isSuccessful()){
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                            	// Hands the activity the server's JSON along with the organisation
                            	// name, code and language id that were sent.
                            	mListener.onRegisterCode(r, clientName, userCode, userLanguage);
                             }
                        });
                    } else {
                        // A 400 reply carries a readable "message", which is shown as is.
                        if (response.code() == 400) {
                            String errorMsg = r.getString("message");
                            showMsg(aView, errorMsg);
                        } else {
                            // Other failures must carry both booleans; a missing key makes
                            // getBoolean throw, which the catch reports. An unknown organisation
                            // takes precedence: organisation=false gives "Organisation is not
                            // registered." whatever code is, while organisation=true with
                            // code=true gives the generic retry text.
                            boolean clientFound = r.getBoolean("organisation");
                            boolean mobileFound = r.getBoolean("code");
                            String error = "";
                            if(!mobileFound)
                                error = "Unique Id is not registered. Please contact your HR department.";
                            else
                                error = "Oops. Something went wrong. Please try again.";
                            if (!clientFound)
                                error = "Organisation is not registered.";
                            showMsg(aView, error);
                        }
                    }
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    showMsg(aView, String.format("Error while registering - %s", e.getMessage()));
                }
            }
        };
        try {
            // The values travel only in params, and the JSON body is the empty object "{}"; how
            // params are encoded is up to Helper.httpPost.
            Map<String, String> params = new HashMap<>();
            params.put("clientName", clientName);
            params.put("code", userCode);
            params.put("languageId", userLanguage);
            JSONObject body = new JSONObject();
            Helper.httpPost("registerMobileUsingCode", params, MediaType.parse("application/json; charset=utf-8"), body.toString(), cb);
        } catch (Exception e) {
            // Catches failures while building or sending the request, before any callback runs.
            showMsg(aView, "Error while registering - " + e.getMessage());
        }
    }

    protected void fetchLanguagesData() {
    	MainService.invoke_fetchLanguageList(getActivity().getBaseContext(), clientName);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a clearer message, if the host activity does not
            // implement the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops this fragment from holding the activity after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
		/**
		 * Receives the server's JSON reply together with the organisation name, code and language
		 * id sent in the request.
		 */
		void onRegisterCode(JSONObject clientData, String clientName, String code, String languageId);
		void onCancel();
	}
}
