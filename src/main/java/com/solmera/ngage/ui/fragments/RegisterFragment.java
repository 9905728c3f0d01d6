package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RegisterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterFragment extends Fragment implements Constants {
    // the fragment initialization parameters
    private static final String ARG_CLIENT = "clientName";
    private static final String ARG_CODE = "code";
    private static final String ARG_MOBILE = "mobile";

    protected String clientName;
    protected String mobile;

    private OnFragmentInteractionListener mListener;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clientName the organisation name.
     * @param mobile     the user's unique id.
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String clientName, String mobile) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLIENT, clientName);
        args.putString(ARG_MOBILE, mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clientName = getArguments().getString(ARG_CLIENT);
            mobile = getArguments().getString(ARG_MOBILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_register, container, false);
        // prefill the values
        if (clientName != null)
            ((EditText) view.findViewById(R.id.org_Input)).setText(clientName);
        if (mobile != null)
            ((EditText) view.findViewById(R.id.mobile_Input)).setText(mobile);
        // attach button listener
        ((Button) view.findViewById(R.id.useCode_Btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onUseCodeBtnPressed(view);
            }
        });
        return view;
    }

    protected void onVerifyOtpBtnPressed(View aView) {
        if (mListener != null) {
            mListener.onShowVerifyOtp();
        }
    }

    protected void onSendOtpBtnPressed(View aView) {
        if (mListener != null) {
            String clientName = ((EditText) aView.findViewById(R.id.org_Input)).getText().toString();
            String mobile = ((EditText) aView.findViewById(R.id.mobile_Input)).getText().toString();
            mListener.onSendOtp(clientName, mobile);
        }
    }

    protected void onUseCodeBtnPressed(View aView) {
        if (mListener != null) {
            mListener.onShowUseCode();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onSendOtp(String clientName, String mobile);
        void onShowVerifyOtp();
        void onShowUseCode();
    }
}
