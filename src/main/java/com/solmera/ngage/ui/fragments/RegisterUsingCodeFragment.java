package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.ui.activity.RegisterActivity;
import com.solmera.ngage.util.Constants;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RegisterUsingCodeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RegisterUsingCodeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegisterUsingCodeFragment extends Fragment implements Constants {
    protected String clientName;
    protected String userCode;


    private OnFragmentInteractionListener mListener;

    public RegisterUsingCodeFragment() {
        // Required empty public constructor
    }


    public static RegisterUsingCodeFragment newInstance() {
        RegisterUsingCodeFragment fragment = new RegisterUsingCodeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	clientName = getArguments().getString("clientName");
        userCode = getArguments().getString("code");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_code, container, false);
        if (clientName != null)
            ((EditText) view.findViewById(R.id.org_Input)).setText(clientName);
        if (userCode != null)
            ((EditText) view.findViewById(R.id.mobile_Input)).setText(userCode);
        ((Button) view.findViewById(R.id.next_Btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextBtnPressed(view);
            }
        });
        return view;
    }

    public void onNextBtnPressed(View aView) {
        clientName = ((EditText) aView.findViewById(R.id.org_Input)).getText().toString();
        userCode = ((EditText) aView.findViewById(R.id.mobile_Input)).getText().toString();
        //set the user code & client Name to new intent
        if (clientName == null || clientName.trim().length() <= 0 ||
            userCode == null || userCode.trim().length() <= 0) {
            Toast.makeText(aView.getContext(), "Please enter both org name and unique id to register", Toast.LENGTH_LONG).show();
            return;
        }
        if (userCode == null || userCode.trim().length() <= 0 || userCode.trim().length()>100) {
        	Toast.makeText(aView.getContext(), "Please enter a valid unique id to register", Toast.LENGTH_LONG).show();
            return;
        }
        Intent activityIntent = new Intent(getActivity().getBaseContext(), RegisterActivity.class);
        activityIntent.putExtra("clientName", clientName);
        activityIntent.putExtra("code", userCode);
        getActivity().setIntent(activityIntent);
        mListener.onNext();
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
        void onNext();
        void onCancel();
    }
}
