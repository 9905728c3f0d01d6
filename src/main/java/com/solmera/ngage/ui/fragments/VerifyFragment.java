/*
 * Checks a one-time password typed by the user against the one supplied when the fragment was
 * created, and on a match registers the organisation and mobile with the server. newInstance
 * stores the name, mobile and otp in the argument Bundle, and onCreate copies them into fields.
 * The verify button compares the entry locally; registerMobile then shows a status line, and
 * registerMobileOnServer posts to "registerMobileUsingCode". The request callback notifies the
 * activity through onVerifyOtp or shows an error, and the cancel button forwards onCancel to the
 * activity.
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
import android.widget.EditText;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 	A simple {@link Fragment} subclass.
 *	Activities that contain this fragment must implement the
 * 	{@link VerifyFragment.OnFragmentInteractionListener} interface
 * 	to handle interaction events.
 * 	Use the {@link VerifyFragment#newInstance} factory method to
 * 	create an instance of this fragment.
 */
public class VerifyFragment extends Fragment implements Constants {
    // the fragment initialization parameters
    private static final String ARG_CLIENT = "clientName";
    /**
     * These keys are shared by newInstance and onCreate; both sides must use the same strings for
     * the values to come through.
     */
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_OTP = "otp";

    private String clientName;
    private String mobile;
    private String otp;

    private OnFragmentInteractionListener mListener;

    public VerifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clientName Parameter 1.
     * @param mobile Parameter 2.
     * @param otp Parameter 3.
     * @return A new instance of fragment VerifyFragment.
     */
    public static VerifyFragment newInstance(String clientName, String mobile, String otp) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLIENT, clientName);
        args.putString(ARG_MOBILE, mobile);
        args.putString(ARG_OTP, otp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Without arguments all three fields stay null.
		if (getArguments() != null) {
			clientName = getArguments().getString(ARG_CLIENT);
            mobile = getArguments().getString(ARG_MOBILE);
            otp = getArguments().getString(ARG_OTP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        ((Button) view.findViewById(R.id.verifyOtp_Btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                onVerifyOtpBtnPressed(view);
            }
        });
        ((Button) view.findViewById(R.id.cancel_Btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                onCancelBtnPressed(view);
            }
        });
        return view;
    }

    public void onVerifyOtpBtnPressed(View aView) {
        // Nothing happens once the fragment is detached and the listener has been cleared.
        if (mListener != null) {
            String enteredOtp = ((EditText) aView.findViewById(R.id.verifyOtp_Input)).getText().toString();
            // The match is exact and case-sensitive with no trimming: "1234 " does not equal
            // "1234". If no otp was supplied the field is null, equals returns false and every
            // entry is rejected.
            if (enteredOtp == null || !enteredOtp.equals(otp)) {
                showMsg(aView, "Incorrect OTP. Please enter the correct OTP or Cancel to go back.");
                return;
            }
            registerMobile(aView);
        }
    }

    protected void showMsg(View aView, final String aMsg) {
        // The reply can arrive after the user has left the screen; then there is nothing to show.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((TextView) aView.findViewById(R.id.errorMsg_TextView)).setText(aMsg);
            }
        });
    }

    protected void registerMobile(final View aView) {
        // The status text goes into the same errorMsg_TextView used for errors, so a later error
        // message replaces it.
        showMsg(aView, "Registering mobile. This may take a few seconds...");
        registerMobileOnServer(aView);
    }

    protected void registerMobileOnServer(final View aView) {
        // This callback handles every outcome of the request; UI changes go through showMsg or
        // runOnUiThread.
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
                    // body throws and is reported by the catch below.
                    String resp = response.body().string();
                    final JSONObject r = new JSONObject(resp);
                    if(response.isSuccessful()){
                        // A reply arriving after detach finds no activity, and the success is then
                        // dropped without notifying anyone.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mListener.onVerifyOtp();
                            }
                        });
                    } else {
                        // A 400 reply carries a readable "message", which is shown as is.
                        if (response.code() == 400) {
                            String errorMsg = r.getString("message");
                            showMsg(aView, errorMsg);
                        } else {
                            // Other failures must carry both booleans, or getBoolean throws into
                            // the catch. An unknown organisation wins: organisation=false shows
                            // "Organisation is not registered." regardless of code, while
                            // organisation=true with code=true shows the generic retry text.
                            boolean clientFound = r.getBoolean("organisation");
                            boolean mobileFound = r.getBoolean("code");
                            String error = "";
                            if(!mobileFound)
                                error = "Mobile number is not registered. Please contact your HR department.";
                            else
                                error = "Oops. Something went wrong. Please try again.";
                            if (!clientFound)
                                error = "Organisation is not registered.";
                            showMsg(aView, error);
                        }
                    }
                } catch (Exception e) {
                    // Logs the trace twice, once to standard error and once through Log.e, before
                    // showing the message.
                    e.printStackTrace();
                    Log.e(getClass().getName(), e.getMessage(), e);
                    showMsg(aView, String.format("Error while registering - %s", e.getMessage()));
                }
            }
        };
        try {
            Map<String, String> params = new HashMap<>();
            params.put("clientName", clientName);
            // The mobile value is sent under the key "code", the same key RegisterLanguageFragment
            // uses for its user code.
            params.put("code", mobile);
            // The JSON body is the empty object "{}"; the request data is carried only by params,
            // whose encoding is up to Helper.httpPost.
            JSONObject body = new JSONObject();
            Helper.httpPost("registerMobileUsingCode", params, MediaType.parse("application/json; charset=utf-8"), body.toString(), cb);
        } catch (Exception e) {
            // Catches failures while building or sending the request, before any callback runs.
            showMsg(aView, "Error while registering - " + e.getMessage());
        }
    }

    public void onCancelBtnPressed(View aView) {
        // The cancel is forwarded only while the fragment is attached; after onDetach the listener
        // is null and the press does nothing.
        if (mListener != null) {
            mListener.onCancel();
        }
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
        // Clearing the listener makes both button handlers do nothing after detach.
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
         * Called on the UI thread once the server accepts the registration.
         */
        void onVerifyOtp();
        /**
         * Called when the user presses the cancel button.
         */
        void onCancel();
    }

}
