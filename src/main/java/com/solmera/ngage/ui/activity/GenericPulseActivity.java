/*
 * Turns a question passed in intent extras into a set of answer controls, then sends the chosen
 * answer ids along with any typed feedback. onCreate decodes the answer mappings with Gson. When
 * generic_question_type is radio_button_generic it fills a RadioGroup, whose listener keeps the
 * single chosen id in userGenericReponses. Otherwise it fills a row of checkboxes and writes each
 * box's view id back into its mapping. Submitting turns the selection into an Integer array and
 * passes it to showFeedback, whose timer callback builds one NPulseData record, wraps the
 * accumulated list in NPulseDataResponses and starts SaveResponseService with the JSON. The timer,
 * userFeeddback and nPulseResponses fields are shared by those callbacks and by onDestroy.
 */
package com.solmera.ngage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.service.SaveResponseService;
import com.solmera.ngage.model.inboxModel.FollowUpQuestionsDatum;
import com.solmera.ngage.model.inboxModel.GenericAnswerMapping;
import com.solmera.ngage.model.inboxModel.NPulseData;
import com.solmera.ngage.model.inboxModel.NPulseDataResponses;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one generic question as radio buttons (single choice) or checkboxes (multiple choice),
 * built from the JSON answer mappings in the intent. A submission then opens a feedback box
 * whose countdown sends the response to SaveResponseService.
 */
public class GenericPulseActivity extends AppCompatActivity implements Constants {
    private static final String TAG = GenericPulseActivity.class.getCanonicalName();
    /**
     * Compared case-insensitively with radio_button_generic in both onCreate and
     * submitViewReponse, so any other value takes the checkbox path in both places.
     */
    private String genericQuestionType = "";
    /**
     * Each of these ids is -1 when its extra is absent; scheduleId is copied into the sent record.
     */
    private int scheduleId;
    private int questionId;
    private int questionCategoryId;
    private String questionCategoryName;
    private List<GenericAnswerMapping> genericAnswerMappings;
    private List<FollowUpQuestionsDatum> followUpQuestionsData;
    /**
     * Stays empty until the user types, and is sent as it stands, so a record with no typed text
     * carries "".
     */
    private String userFeeddback = "";
    /**
     * The radio path keeps at most one id here; the checkbox path fills it only at submit time.
     */
    private List<Integer> userGenericReponses = new ArrayList<>();

    @BindView(R.id.generic_radio_group)
    RadioGroup mGenericRadioGroup;

    /**
     * The checkboxes are added to this LinearLayout, while the HorizontalScrollView below is the
     * view that is shown or hidden.
     */
    @BindView(R.id.ll_checkbox)
    LinearLayout mHorizontalScrollView;
    @BindView(R.id.hour_scroll_view_1)
    HorizontalScrollView mCheckBoxScrollView;
    @BindView(R.id.submit_generic_reponse)
    Button mSubmitReponse;
    /**
     * Grows by one record per onFinish, and every record added so far goes into the JSON that is
     * sent.
     */
    private List<NPulseData> nPulseResponses = new ArrayList<>();
    /** The running comment countdown; the submit button and leaving the screen stop it. */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_based_question);
        // bind looks up the annotated views in the content view, so it has to follow
        // setContentView.
        ButterKnife.bind(GenericPulseActivity.this);
        Intent intent = getIntent();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures List<GenericAnswerMapping>, so Gson builds
        // that element type instead of generic maps.
        Type genericResponseType = new TypeToken<List<GenericAnswerMapping>>() {
        }.getType();

        Type genericFolloUpResponseType = new TypeToken<List<FollowUpQuestionsDatum>>() {
        }.getType();

        mSubmitReponse.setVisibility(View.VISIBLE);
        String questionType = intent.getStringExtra("questionType");
        scheduleId = intent.getIntExtra("scheduleId", -1);
        questionId = intent.getIntExtra("questionId", -1);
        questionCategoryId = intent.getIntExtra("surveyQuestionCategory", -1);
        String questionText = intent.getStringExtra("questionText");
        genericQuestionType = intent.getStringExtra("generic_question_type");
        questionCategoryName = intent.getStringExtra("surveyQuestionCategoryName");
        String genericResponse = intent.getStringExtra("generic_answer_mapping");
        // followUpQuestionsData is parsed only when has_follow_up is true; otherwise it stays
        // null.
        boolean followUpQuestion = intent.getBooleanExtra("has_follow_up", false);
        // The extra must hold a JSON array of mappings, because both branches below iterate the
        // result.
        genericAnswerMappings = gson.fromJson(genericResponse, genericResponseType);
        if (followUpQuestion) {
            String followUQuestionMappingJson = intent.getStringExtra("follow_up_question_object");
            followUpQuestionsData = new Gson().fromJson(followUQuestionMappingJson, genericFolloUpResponseType);

        }

        if (genericQuestionType.equalsIgnoreCase("radio_button_generic")) {
            mGenericRadioGroup.setVisibility(View.VISIBLE);
            // INVISIBLE hides the checkbox area but keeps its layout space.
            mCheckBoxScrollView.setVisibility(View.INVISIBLE);
            for (int i = 0; i < genericAnswerMappings.size(); i++) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(genericAnswerMappings.get(i).getValue());
                // A unique generated id lets the change listener find this button again through
                // findViewById.
                radioButton.setId(View.generateViewId());
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                mGenericRadioGroup.addView(radioButton, layoutParams);
            }

            mGenericRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The checked id is mapped back to an answer through the button's text, so
                    // options whose texts match ignoring case resolve to the same id.
                    RadioButton rb = (RadioButton) findViewById(i);
                    Integer answerId = getGenericAnswerId(rb.getText().toString(), genericAnswerMappings);
                    // 0 means no mapping matched, and in that case the previous selection is kept.
                    if (answerId != 0) {
                        // Only the currently selected option is kept
                        userGenericReponses.clear();
                        userGenericReponses.add(answerId);
                    }

                }
            });


        } else {
            mCheckBoxScrollView.setVisibility(View.VISIBLE);
            mGenericRadioGroup.setVisibility(View.INVISIBLE);
            for (int i = 0; i < genericAnswerMappings.size(); i++) {
                CheckBox checkBox = new CheckBox(GenericPulseActivity.this);
                checkBox.setText(genericAnswerMappings.get(i).getValue());
                checkBox.setId(View.generateViewId());
                // The stored view id is the only link submitViewReponse has for finding each box
                // later.
                genericAnswerMappings.get(i).setAndroidId(checkBox.getId());
                mHorizontalScrollView.addView(checkBox);
            }
        }

    }


    @Override
    protected void onDestroy() {
        // A countdown still running would send the answer after the user has left.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that view inflation for this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.submit_generic_reponse)
    public void submitViewReponse() {
        // Hiding the button after the first press means the checkbox loop cannot add the same ids
        // twice.
        mSubmitReponse.setVisibility(View.GONE);
        if (genericQuestionType.equalsIgnoreCase("radio_button_generic")) {
            // The array is empty when no radio button was chosen, and showFeedback still runs with
            // zero ids.
            showFeedback(userGenericReponses.stream().toArray(Integer[]::new));
        } else {
            // Collects the checked ids, then opens the feedback box as the radio branch does.
            for (GenericAnswerMapping genericAnswerMapping : genericAnswerMappings) {
                // The id comes from setAndroidId in onCreate, so the boxes must still be attached
                // to this activity's views.
                CheckBox checkBox = findViewById(genericAnswerMapping.getAndroidId());
                if (checkBox.isChecked()) {
                    userGenericReponses.add(genericAnswerMapping.getId());
                }
            }
            showFeedback(userGenericReponses.stream().toArray(Integer[]::new));
        }
    }

    /**
     * Sends the response once the 5-second countdown ends. Focusing the text box cancels the
     * countdown, and then the submit button sends. Every exception is logged and swallowed.
     */
    private void showFeedback(Integer[] genericAnswerId) {
        try {
            LinearLayout mPulseIconsLV = findViewById(R.id.pulse_icons_LV);
            // Only the radio group is removed here; the checkbox area stays visible with its
            // boxes.
            mGenericRadioGroup.setVisibility(View.GONE);
            final EditText mAddTextET = findViewById(R.id.addText_EditText);
            // Defaults to true when unset; when false, no feedback views appear, no timer starts
            // and nothing is sent.
            final Boolean isNQuireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);

            if (isNQuireEnabled) {

                final TextView mCountTV = findViewById(R.id.count_TextView);

                final TextView secondsCounter_TV = findViewById(R.id.seconds_counter_TV);

                final Button submitPulseBtn = findViewById(R.id.submit_pulse_BTN);
                submitPulseBtn.setVisibility(View.VISIBLE);
                submitPulseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Sends at once what the countdown would send when it ends.
                        timer.cancel();
                        timer.onFinish();
                    }
                });

                // Counts down 5000 ms and calls onTick about once every 1000 ms.
                timer = new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 4,999 ms left shows 4.
                        secondsCounter_TV.setText("This will be closed in : " + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        secondsCounter_TV.setVisibility(View.GONE);
                        mAddTextET.setVisibility(View.GONE);
                        mCountTV.setVisibility(View.GONE);
                        submitPulseBtn.setVisibility(View.GONE);
                        // An unset mobile preference gives "" as the host name.
                        String mobileNumber = Helper.pref(GenericPulseActivity.this).getString("mobile", "");
                        NPulseData nPulseData = new NPulseData();
                        nPulseData.setHostName(mobileNumber);
                        nPulseData.setDateTime(Helper.dateTime());
                        nPulseData.setScheduleId(scheduleId);
                        nPulseData.setCategoryName(questionCategoryName);
                        // genericAnswerId is the array captured when showFeedback was called, so
                        // later checkbox changes do not alter it.
                        nPulseData.setAnswerMappingId(genericAnswerId);
                        nPulseData.setFeedback(userFeeddback);
                        nPulseData.setGenericResponse(true);
                        nPulseData.setFollowUpQuestion(false);
                        nPulseData.setOnDemandFeedback(false);
                        nPulseResponses.add(nPulseData);
                        Intent responseIntent = new Intent(GenericPulseActivity.this, SaveResponseService.class);
                        NPulseDataResponses nPulseDataResponses = new NPulseDataResponses();
                        nPulseDataResponses.setResponses(nPulseResponses);
                        // The whole nPulseResponses list is serialized, not only the record just
                        // added.
                        String jsonData = new Gson().toJson(nPulseDataResponses);
                        // The service receives the JSON under the key generic_reponse.
                        responseIntent.putExtra("generic_reponse", jsonData);
                        startService(responseIntent);
                    }
                };
                // Ticking starts before the text box is shown, so the countdown runs from the
                // moment the feedback area appears.
                timer.start();

                secondsCounter_TV.setVisibility(View.VISIBLE);
                // A light gray rectangle stroked 3 px wide serves as the text box border.
                ShapeDrawable edittextShape = new ShapeDrawable(new RectShape());
                edittextShape.getPaint().setColor(Color.LTGRAY);
                edittextShape.getPaint().setStyle(Paint.Style.STROKE);
                edittextShape.getPaint().setStrokeWidth(3);

                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mAddTextET.setBackgroundDrawable(edittextShape);
                } else {
                    mAddTextET.setBackground(edittextShape);
                }
                mAddTextET.setVisibility(View.VISIBLE);
                mCountTV.setVisibility(View.VISIBLE);

                mAddTextET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // hasFocus is true when the box gains focus. Cancelling here means onFinish
                        // never runs.
                        if (hasFocus) {
                            secondsCounter_TV.setVisibility(View.GONE);
                            timer.cancel();
                        }
                    }
                });

                mAddTextET.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Kept in step with the box, so the record carries the typed text.
                        userFeeddback = mAddTextET.getText().toString();
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text shows 250 minus the length, so 10 typed characters read
                        // "240/250".
                        mCountTV.setText(String.valueOf(250 - s.length()) + "/250");
                    }
                });

            }
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Scans every mapping without stopping early and compares values ignoring case, so the last
     * match wins, and 0 is returned when none matches or the list is empty; for example, with
     * ("Yes", 3) and ("yes", 7), the value "YES" gives 7.
     */
    private int getGenericAnswerId(String value, List<GenericAnswerMapping> answerMappings) {
        int answerId = 0;
        for (GenericAnswerMapping genericAnswerMapping : answerMappings) {
            if (genericAnswerMapping.getValue().equalsIgnoreCase(value)) {
                answerId = genericAnswerMapping.getId();
            }
        }
        return answerId;
    }

}
