/*
 * Builds a screen where the user types free-text feedback, picks a category from a spinner and
 * taps one of five emotion buttons to send it. newInstance packs board and metric indices into the
 * argument Bundle and onCreate unpacks them. onCreateView fills the spinner and wires each button
 * through addEmotionSubmitListner. A tap checks the text and calls submitFeedback, which hands the
 * emotion, text and selected category to MainService, clears the input and thanks the user.
 */
package com.solmera.ngage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class OnDemandFeedbackFragment extends Fragment {

	private static final String BOARD_IDX = "board_idx";
	private static final String METRIC_IDX = "metric_idx";

	/**
	 * Declared static, so every instance of this fragment shares one value and the last onCreate
	 * to run sets it.
	 */
	protected static int boardIdx;
	protected int metricIdx;
	private Spinner categorySpinner;
	private EditText feedback_ET;
	private Context mContext;

	public OnDemandFeedbackFragment() {
		// Required empty public constructor
	}
	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 *
	 * @param boardIdx The index of board.
	 * @param metricIdx The index of metric.
	 * @return A new instance of fragment OnDemandFeedbackFragment.
	 */
	public static OnDemandFeedbackFragment newInstance(int boardIdx, int metricIdx) {
		OnDemandFeedbackFragment fragment = new OnDemandFeedbackFragment();
		Bundle args = new Bundle();

		args.putInt(BOARD_IDX, boardIdx);
		args.putInt(METRIC_IDX, metricIdx);
		args.putStringArray("METRIC_LABELS", Constants.METRIC_LABELS);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Missing keys fall back to board 5 and metric 0.
			boardIdx = getArguments().getInt(BOARD_IDX, 5);
			metricIdx = getArguments().getInt(METRIC_IDX, 0);
			Log.w(getClass().getName(), String.format("onCreateFragment - %s/%s", boardIdx, metricIdx));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof BoardActivity){
			BoardActivity mainActivity = (BoardActivity) activity;
			// Reports the activity's own boardIdx and metricIdx fields, not the values this
			// fragment reads from its arguments; onAttach runs before onCreate has read them.
			mainActivity.onSectionAttached(mainActivity.boardIdx, mainActivity.metricIdx);
		}
	}

	/**
	 * Position in this array is the emotion index: the button at index i submits
	 * Constants.emotions[i], so this order must match that table.
	 */
	private int[] EMOTION_IMAGE_BUTTONS = new int[] {
			R.id.happy_Btn, R.id.fine_Btn, R.id.bored_Btn, R.id.sad_Btn, R.id.frustrated_Btn };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_nav_on_demand, container, false);

		// mContext is kept for the toasts and the service call made later from click handlers. The
		// host activity's layout must contain tv_pull_message and fetched_TextView; findViewById
		// returns null otherwise and setVisibility would throw.
		mContext = getActivity();
		// Hide existing Pull message
		getActivity().findViewById(R.id.tv_pull_message).setVisibility(View.GONE);
		getActivity().findViewById(R.id.fetched_TextView).setVisibility(View.GONE);

		categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
		feedback_ET = (EditText) view.findViewById(R.id.feedback_EditText);

		HashMap<String, String[]> categoryTree = Helper.parseCategoryInfo(this.getActivity().getBaseContext());
		String[] categoryNames;
		// Labels come from the parsed category info when it has entries; otherwise they come from
		// the "METRIC_LABELS" preference, which defaults to Constants.METRIC_LABELS in array
		// order.
		if(categoryTree.isEmpty()){
			Set<String> metricLabelsSet = Helper.pref(getActivity()).getStringSet("METRIC_LABELS",  new LinkedHashSet<>(Arrays.asList(Constants.METRIC_LABELS)));
			categoryNames = metricLabelsSet.toArray(new String[metricLabelsSet.size()]);
		} else {
			categoryNames = categoryTree.get("Labels");
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, categoryNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		categorySpinner.setAdapter(dataAdapter);

		// The bound of 5 matches the length of EMOTION_IMAGE_BUTTONS, so every listed button gets
		// a listener.
		for(int emotionBtn=0; emotionBtn<5; emotionBtn++) {
			addEmotionSubmitListner(view, EMOTION_IMAGE_BUTTONS[emotionBtn], emotionBtn);
		}

		return view;
	}

	private void addEmotionSubmitListner(View view, int id, final int emotionIndex) {
		ImageButton moodBtn = (ImageButton) view.findViewById(id);
		// A button missing from the inflated layout is skipped without error.
		if (moodBtn != null) {
			moodBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String feedback = feedback_ET.getText().toString();
					// Whitespace-only text counts as empty: "   " trims to "", so only a toast is
					// shown and nothing is sent.
					if (feedback == null || feedback.trim().length() <= 0) {
						Toast.makeText(mContext,"Please enter some feedback", Toast.LENGTH_LONG).show();
					} else {
						String emotion = Constants.emotions[emotionIndex];
						submitFeedback(emotion, feedback);
					}
				}
			});
		}
	}

	public void submitFeedback(String emotion, String feedback) {
		// A spinner selection is required; with an empty adapter getSelectedItem returns null and
		// toString would throw. The input is cleared only after the service call returns.
		MainService.invoke_submitPulse(mContext, 0, 0, emotion, System.currentTimeMillis(), feedback, true, categorySpinner.getSelectedItem().toString());
		feedback_ET.setText("");
		// The thank-you toast is posted to the UI thread, so it is shown there whichever thread
		// calls submitFeedback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "Thank you for your feedback", Toast.LENGTH_LONG).show();
			}
		});
	}

}
