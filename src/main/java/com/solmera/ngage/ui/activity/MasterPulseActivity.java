/*
 * Shows one pulse survey question passed in as JSON, collects the user's answer and an optional
 * typed comment, and hands the collected answers to SaveResponseService before returning to
 * LaunchActivity. onCreate decodes the Response into data, and showAndRecorddata picks one of four
 * panels from the rating/generic flag and question type: yes/no, emotion icons, discrete slider,
 * or generic radio/checkbox list. Every answer path ends in adaData, which appends an NPulseData
 * to nPulseReponses. When the question has a rating-based follow-up, adaData replaces data with
 * that follow-up and calls showAndRecorddata again, so answers pile up until a question with no
 * follow-up triggers the save. When the isnQuireEnabled preference is on and no follow-up is
 * pending, a five-second CountDownTimer offers a comment box and submits by itself on expiry,
 * unless the box takes focus.
 */
package com.solmera.ngage.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.solmera.ngage.model.inboxModel.Response;
import com.solmera.ngage.model.inboxModel.ScheduleDataList;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.discreteSlider.ui.DiscreteSlider;
import com.solmera.ngage.util.discreteSlider.utilities.DisplayUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MasterPulseActivity extends AppCompatActivity {

    /**
     * Log tag used by adaData's "no data is selected" messages.
     */
    private String TAG = MasterPulseActivity.class.getCanonicalName();
    /**
     * The question currently on screen. adaData swaps in the follow-up question, and every
     * listener reads this field at click time, so answers always go against the newest question.
     * Stays null when the "pulse_data" extra is absent, and then no panel is filled.
     */
    private Response data;
    private Gson gson = new Gson();
    /**
     * Index of the last slider position chosen. It is turned into an agreement label and then an
     * emotion name, so it must stay within the question's agreement text list.
     */
    private int sliderPosition = 0;
    /**
     * Answers gathered across the whole follow-up chain. adaData adds one per answer and sends the
     * full list in one request when the chain ends.
     */
    private List<NPulseData> nPulseReponses = new ArrayList<>();
    /**
     * Comment text copied into the next NPulseData built by adaData. Reset to empty each time a
     * rating question is shown, but not for generic questions, and filled from the comment boxes
     * by text watchers or submit buttons.
     */
    private String userFeedback = "";
    /** The running comment countdown; a new slider position or leaving the screen stops it. */
    private CountDownTimer timer;
    /**
     * Ids of the generic options chosen on the last generic submit. submitViewReponse clears and
     * refills it, and adaData copies it as an array into each NPulseData, so it is empty for
     * answers given before any generic submit.
     */
    private List<Integer> genericAnswerMappingIds = new ArrayList<>();

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null until setContentView
     * and bind have run.
     */
    @BindView(R.id.hour_scroll_view_1)
    HorizontalScrollView mCheckBoxScrollView;
    @BindView(R.id.layout_pulse_mood)
    RelativeLayout mPulseMoodLayout;
    @BindView(R.id.layout_slider)
    RelativeLayout mSliderLayout;
    @BindView(R.id.layout_yes_no)
    RelativeLayout mYesNoLayout;
    @BindView(R.id.generic_based_question)
    RelativeLayout mGenericLayout;
    @BindView(R.id.generic_radio_group)
    RadioGroup mGenericRadioGroup;
    /**
     * Reassigned for every radio button added, so it carries no state from one button to the next.
     */
    RadioGroup.LayoutParams radioLayoutParams;
    /**
     * The LinearLayout that the generic checkboxes are added to; showFeedback hides it once a
     * selection is accepted.
     */
    @BindView(R.id.ll_checkbox)
    LinearLayout mHorizontalScrollView;
    /**
     * The generic submit button. It is hidden while a submission is checked and shown again only
     * when nothing was selected.
     */
    @BindView(R.id.submit_generic_reponse)
    Button mSubmitReponse;


    /**
     * Binds the views, decodes the "pulse_data" extra into data and shows it, then sets up the
     * action bar. A null intent returns before the action bar is touched; a missing extra leaves
     * the panels unfilled but still sets the action bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_response);
        // Must follow setContentView, or the @BindView fields would not find their views.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if(intent==null){
            return;
        }
        Gson gson = new Gson();
        // A TypeToken hands Gson the Response type; for this non-generic class it acts like
        // passing Response.class.
        Type reponseType = new TypeToken<Response>(){}.getType();
        String responseJson = intent.getStringExtra("pulse_data");
        // Gson returns null for a null string, which is what a missing extra gives, and the check
        // below guards against that. Malformed JSON instead throws JsonSyntaxException out of
        // onCreate.
        data = gson.fromJson(responseJson, reponseType);
        if(data!=null){
            showAndRecorddata();
        }


        // Shows an up arrow drawn with R.drawable.icon and a fixed title. This runs after the
        // question is shown, whatever its type.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon);
            actionBar.setTitle("n!Gage");
        }
    }

    /**
     * Fills and shows the panel for data and wires its answer controls. Called from onCreate and
     * again by adaData for each follow-up, so views keep whatever the previous question left in
     * them unless they are reset here. RatingBased questions branch on question type: "Yes-No",
     * "emotions", or any type Helper.isScaleType accepts; a rating question of another type
     * changes nothing. Every other GenericOrRating value goes to the generic panel. A null data or
     * null type string throws NullPointerException.
     */
    public void showAndRecorddata(){
        if (data.getGenericOrRating().equalsIgnoreCase("RatingBased")) {
            if (data.getQuestionType().equalsIgnoreCase("Yes-No")) {
                // Cleared so a comment typed for an earlier question in the chain is not attached
                // to this answer.
                userFeedback = "";
                // A missing HasFollowUp flag counts as no follow-up.
                Boolean hasFollowUp = false;
                if (data.getHasFollowUp() != null) {
                    hasFollowUp = data.getHasFollowUp();
                }
                TextView categoryTV = (TextView) findViewById(R.id.category_TextView_YES_NO);
                categoryTV.setText(data.getQuestionCategoryName());
                final TextView qView = ((TextView) findViewById(R.id.question_TextView_YES_NO));
                qView.setMovementMethod(new ScrollingMovementMethod());
                qView.setText(data.getQuestionText());

                // Waits three seconds so the text has been laid out and getLineCount reflects it,
                // since it returns 0 before layout. Questions under seven lines then lose their
                // scrollbar; longer ones keep the scrolling movement set above.
                qView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (qView.getLineCount() < 7) {

                            qView.setVerticalScrollBarEnabled(false);

                            qView.setScrollbarFadingEnabled(false);
                        }

                    }
                }, 3000);

                qView.setTextColor(getResources().getColor(R.color.ngage_text));

                // Only the yes/no panel stays visible; the other three question panels are hidden.
                mYesNoLayout.setVisibility(View.VISIBLE);
                mGenericLayout.setVisibility(View.GONE);
                mPulseMoodLayout.setVisibility(View.GONE);
                mSliderLayout.setVisibility(View.GONE);
                // Yes is recorded as the emotion "Happy" and No as "Frustrated". The client, host,
                // schedule and id arguments are passed, but the listener takes everything it sends
                // from data at click time.
                addYesNoButtonListener(R.id.yes_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(), data.getQuestionId(),
                        data.getQuestionCategoryId(), "Happy", hasFollowUp);
                addYesNoButtonListener(R.id.no_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(), data.getQuestionId(),
                        data.getQuestionCategoryId(), "Frustrated", hasFollowUp);
            } else if (data.getQuestionType().equalsIgnoreCase("emotions")) {
                // Emotion questions show five mood icons. Each press records its own emotion name
                // directly, with no mapping table involved.
                userFeedback = "";
                mYesNoLayout.setVisibility(View.GONE);
                mGenericLayout.setVisibility(View.GONE);
                mPulseMoodLayout.setVisibility(View.VISIBLE);
                mSliderLayout.setVisibility(View.GONE);
                Boolean hasFollowUp = false;
                if (data.getHasFollowUp() != null) {
                    hasFollowUp = data.getHasFollowUp();
                }
                final LinearLayout pulseIconsLayout = (LinearLayout) findViewById(R.id.pulse_icons_LV_Mood);

                final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Mood);
                final TextView counter = (TextView) findViewById(R.id.count_TextView_Mood);
                final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Mood);
                final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Mood);
                // The icons start visible and the comment controls hidden; a press without a
                // follow-up swaps them.
                pulseIconsLayout.setVisibility(View.VISIBLE);
                submitPulseBtn.setVisibility(View.GONE);
                sayMoreEditText.setVisibility(View.GONE);
                counter.setVisibility(View.GONE);
                secondsCounterTv.setVisibility(View.GONE);

                TextView categoryTV = (TextView) findViewById(R.id.category_TextView_Mood);
                categoryTV.setText(data.getQuestionCategoryName());
                final TextView qView = ((TextView) findViewById(R.id.question_TextView_Mood));
                qView.setMovementMethod(new ScrollingMovementMethod());
                qView.setText(data.getQuestionText());
                qView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (qView.getLineCount() < 7) {

                            qView.setVerticalScrollBarEnabled(false);

                            qView.setScrollbarFadingEnabled(false);
                        }

                    }
                }, 3000);

                qView.setTextColor(getResources().getColor(R.color.ngage_text));
                // The follow-up flag decides whether a press answers at once or opens the comment
                // box first.
                addPulseButtonListener(R.id.happy_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(),
                        data.getQuestionId(), data.getQuestionCategoryId(), "Happy", hasFollowUp);
                addPulseButtonListener(R.id.fine_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(),
                        data.getQuestionId(), data.getQuestionCategoryId(), "Fine", hasFollowUp);
                addPulseButtonListener(R.id.bored_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(),
                        data.getQuestionId(), data.getQuestionCategoryId(), "Bored", hasFollowUp);
                addPulseButtonListener(R.id.sad_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(),
                        data.getQuestionId(), data.getQuestionCategoryId(), "Sad", hasFollowUp);
                addPulseButtonListener(R.id.frustrated_Btn, data.getClientName(), data.getHostName(), data.getScheduleId(),
                        data.getQuestionId(), data.getQuestionCategoryId(), "Frustrated", hasFollowUp);
            } else if (Helper.isScaleType(data.getQuestionType().toLowerCase())) {
                // Scale questions use the discrete slider. A move is turned into an emotion
                // through the agreement labels and AnswerMappings, then sent like an icon press.
                userFeedback = "";
                mYesNoLayout.setVisibility(View.GONE);
                mGenericLayout.setVisibility(View.GONE);
                mPulseMoodLayout.setVisibility(View.GONE);
                mSliderLayout.setVisibility(View.VISIBLE);
                // Declared final because the slider listener below captures it.
                final Boolean hasFollowUp = data.getHasFollowUp() != null ? data.getHasFollowUp() : false;
                TextView categoryTV = (TextView) findViewById(R.id.category_TextView_Slider);
                categoryTV.setText(data.getQuestionCategoryName());
                final DiscreteSlider discreteSlider = (DiscreteSlider) findViewById(R.id.ds_slider);
                final TextView qView = ((TextView) findViewById(R.id.question_TextView_Slider));
                final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Slider);
                final TextView counter = (TextView) findViewById(R.id.count_TextView_Slider);
                final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Slider);
                final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Slider);
                // Here the view named as icons is the tick-mark label row, the same view fetched
                // again below as tickMarkLabelsRelativeLayout. The first slider move hides it.
                final RelativeLayout pulseIconsLayout = (RelativeLayout) findViewById(R.id.tick_mark_labels_rl);
                pulseIconsLayout.setVisibility(View.VISIBLE);
                submitPulseBtn.setVisibility(View.GONE);
                sayMoreEditText.setVisibility(View.GONE);
                counter.setVisibility(View.GONE);
                secondsCounterTv.setVisibility(View.GONE);
                discreteSlider.setVisibility(View.VISIBLE);
                qView.setMovementMethod(new ScrollingMovementMethod());
                qView.setText(data.getQuestionText());
                qView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (qView.getLineCount() < 7) {

                            qView.setVerticalScrollBarEnabled(false);

                            qView.setScrollbarFadingEnabled(false);
                        }

                    }
                }, 3000);
                // Returned to the first tick before the change listener is attached below.
                discreteSlider.setPosition(0);
                qView.setTextColor(getResources().getColor(R.color.ngage_text));
                final RelativeLayout tickMarkLabelsRelativeLayout = (RelativeLayout) findViewById(R.id.tick_mark_labels_rl);
                // The labels need the row's measured width, so they are added on the first global
                // layout. The listener removes itself right away so later layout passes do not run
                // it again.
                tickMarkLabelsRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                tickMarkLabelsRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // The question's agreement labels replace the defaults. They are
                                // placed by index, so their order must match the slider ticks from
                                // left to right.
                                addTickMarkTextLabels(data.getAggrementText().toArray(new String[0])
                                        , discreteSlider, tickMarkLabelsRelativeLayout);
                            }
                        });


                // Each move records the position and reopens the comment area. With a follow-up,
                // the answer goes straight to adaData. Without one, and with isnQuireEnabled on, a
                // five-second countdown offers a comment before sending; with it off, the answer
                // is sent at once.
                discreteSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
                    @Override
                    public void onPositionChanged(int i) {
                        // Stored in the field so the countdown and submit callbacks, which run
                        // later, use the latest position rather than the one that opened them.
                        sliderPosition = i;
                        try {
                            pulseIconsLayout.setVisibility(View.GONE);

                            final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Slider);
                            sayMoreEditText.setVisibility(View.VISIBLE);
                            sayMoreEditText.setText("");
                            // Read on every move, so a change to the preference applies without
                            // showing the question again. It defaults to true, so comments are
                            // offered unless the preference was turned off.
                            Boolean quireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);
                            submitPulseBtn.setVisibility(View.GONE);
                            counter.setVisibility(View.GONE);
                            secondsCounterTv.setVisibility(View.GONE);
                            discreteSlider.setVisibility(View.VISIBLE);
                            if (hasFollowUp) {
                                if(data!=null){
                                    // Position is turned into a label, and the label into an
                                    // emotion. With labels A, B, C, D, E and position 2, label C
                                    // is looked up; for follow-ups built in adaData the third
                                    // label maps to "Bored". A position past the list throws and
                                    // is caught below; a label missing from the map yields null.
                                    String emotion = data.getAnswerMappings().get(data.getAggrementText().get(sliderPosition));
                                    adaData(data, emotion);
                                }
                            } else {
                                if (quireEnabled) {
                                    final TextView counter = (TextView) findViewById(R.id.count_TextView_Slider);
                                    final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Slider);
                                    counter.setVisibility(View.VISIBLE);
                                    counter.setVisibility(View.VISIBLE);
                                    final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Slider);
                                    submitPulseBtn.setVisibility(View.VISIBLE);
                                    // Ticks once a second. millisUntilFinished / 1000 truncates,
                                    // so 3999 ms shows as 3.
                                    // A countdown of an earlier position is stopped first.
                                    if (timer != null) timer.cancel();
                                    timer = new CountDownTimer(5000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            secondsCounterTv.setText(String.format("%s%d", getString(R.string.closed_message), millisUntilFinished / 1000));
                                        }

                                        // On expiry the comment controls are hidden and the slider
                                        // answer is sent. sliderPosition is read at that moment,
                                        // so the last position chosen wins.
                                        public void onFinish() {
                                            String emotion = "";
                                            secondsCounterTv.setVisibility(View.GONE);
                                            sayMoreEditText.setVisibility(View.GONE);
                                            counter.setVisibility(View.GONE);
                                            submitPulseBtn.setVisibility(View.GONE);
                                            if(data!=null){
                                                emotion = data.getAnswerMappings().get(data.getAggrementText().get(sliderPosition));
                                                adaData(data, emotion);
                                            }

                                        }
                                    };
                                    // Copies the typed comment into userFeedback before building
                                    // the answer, then stops the countdown so onFinish cannot send
                                    // a second answer.
                                    submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String emotion = "";
                                            userFeedback = sayMoreEditText.getText().toString();
                                            if(data!=null){
                                                emotion = data.getAnswerMappings().get(data.getAggrementText().get(sliderPosition));
                                                adaData(data, emotion);
                                                timer.cancel();
                                            }
                                        }
                                    });
                                    timer.start();
                                    secondsCounterTv.setVisibility(View.VISIBLE);
                                    // A light-grey 3 px stroked rectangle outlines the comment
                                    // box. setBackground exists only from API 16 (JELLY_BEAN), so
                                    // older devices use setBackgroundDrawable.
                                    ShapeDrawable border = new ShapeDrawable(new RectShape());
                                    border.getPaint().setColor(Color.LTGRAY);
                                    border.getPaint().setStyle(Paint.Style.STROKE);
                                    border.getPaint().setStrokeWidth(3);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        sayMoreEditText.setBackgroundDrawable(border);
                                    } else {
                                        sayMoreEditText.setBackground(border);
                                    }
                                    sayMoreEditText.setVisibility(View.VISIBLE);
                                    counter.setVisibility(View.VISIBLE);
                                    // Touching the box to type stops the countdown, so a user who
                                    // starts writing is not cut off. The answer then goes only
                                    // through the submit button.
                                    sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View v, boolean hasFocus) {
                                            if (hasFocus) {
                                                secondsCounterTv.setVisibility(View.GONE);
                                                timer.cancel();
                                            }
                                        }
                                    });
                                    // Each edit shows the length against 250, so 12 characters
                                    // display "12/250". The limit itself is not enforced by this
                                    // watcher.
                                    sayMoreEditText.addTextChangedListener(new TextWatcher() {

                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            counter.setText(String.valueOf(s.length()) + "/250");
                                        }

                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        public void afterTextChanged(Editable s) {
                                            sayMoreEditText.getText().toString();
                                        }
                                    });
                                } else {
                                    // With comments off, the first move sends the slider answer
                                    // straight away.
                                    if(data!=null){
                                        String emotion = data.getAnswerMappings().get(data.getAggrementText().get(sliderPosition));
                                        adaData(data, emotion);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure in the handler, such as an out-of-range position or a
                            // missing mapping, is logged, and that move is otherwise dropped.
                            Log.w(getClass().getName(), ex.getMessage(), ex);
                        }
                    }
                });
            }
        } else {
            // Any GenericOrRating other than RatingBased shows the generic panel.
            // "radio_button_generic" gives single-choice radio buttons; every other type gives
            // checkboxes.
            String questionType = data.getQuestionType();
            TextView categoryTV = (TextView) findViewById(R.id.category_TextView_GENERIC);
            TextView questionTV = (TextView) findViewById(R.id.question_TextView);
            categoryTV.setText(data.getQuestionCategoryName());
            questionTV.setText(data.getQuestionText());
            mGenericLayout.setVisibility(View.VISIBLE);
            mYesNoLayout.setVisibility(View.GONE);
            mPulseMoodLayout.setVisibility(View.GONE);
            mSliderLayout.setVisibility(View.GONE);
            if(questionType.equalsIgnoreCase("radio_button_generic")){
                mGenericRadioGroup.setVisibility(View.VISIBLE);
                mCheckBoxScrollView.setVisibility(View.INVISIBLE);
                // Adds one radio button per mapping, labelled with its value. submitViewReponse
                // later matches the checked button back to mappings by that text, ignoring case.
                for(int index = 0; index < data.getGenericAnswerMappings().size(); index++){
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setText(data.getGenericAnswerMappings().get(index).getValue());
                    // View.generateViewId needs API 17. A unique id lets getCheckedRadioButtonId
                    // and findViewById locate the button later.
                    radioButton.setId(View.generateViewId());
                    radioLayoutParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    mGenericRadioGroup.addView(radioButton, radioLayoutParams);
                }
            }else{
                mCheckBoxScrollView.setVisibility(View.VISIBLE);
                mGenericRadioGroup.setVisibility(View.INVISIBLE);
                for(int index = 0; index < data.getGenericAnswerMappings().size(); index++){
                    GenericAnswerMapping genericAnswerMapping = new GenericAnswerMapping();
                    genericAnswerMapping= data.getGenericAnswerMappings().get(index);
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(genericAnswerMapping.getValue());
                    checkBox.setId(View.generateViewId());
                    // The generated id is stored on the mapping object in data's list, so
                    // submitViewReponse can find each checkbox through that same list.
                    genericAnswerMapping.setAndroidId(checkBox.getId());
                    mHorizontalScrollView.addView(checkBox);
                }
            }
        }
    }

    /**
     * Wires one emotion icon. With a follow-up, a press sends the emotion at once. Otherwise it
     * hides the icons and, if isnQuireEnabled is on, opens the comment box with a five-second
     * countdown; expiry or submit then sends the emotion. A missing view is skipped. Only
     * emotionName and hasFollowUp are used; the rest of the answer comes from data.
     */
    protected void addPulseButtonListener(int viewId, final String clientName, final String hostName, final int scheduleId, final int questionId,
                                          final int questionCategoryId, final String emotionName, boolean hasFollowUp) {
        // Copied into a final local so the anonymous listener can capture it.
        final boolean hasFollowUpQuestion = hasFollowUp;
        ImageButton button = (ImageButton) findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (hasFollowUpQuestion) {
                            if(data!=null){
                                adaData(data, emotionName);
                            }
                        } else {
                            final LinearLayout pulseIconsLayout = (LinearLayout) findViewById(R.id.pulse_icons_LV_Mood);
                            pulseIconsLayout.setVisibility(View.GONE);

                            final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Mood);
                            // Empties any comment typed after an earlier icon press.
                            sayMoreEditText.getText().clear();
                            Boolean quireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);
                            if (quireEnabled) {
                                final TextView counter = (TextView) findViewById(R.id.count_TextView_Mood);
                                final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Mood);
                                counter.setVisibility(View.VISIBLE);
                                secondsCounterTv.setVisibility(View.VISIBLE);
                                final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Mood);
                                submitPulseBtn.setVisibility(View.VISIBLE);
                                // Ticks every second for five seconds. The shown number truncates,
                                // so 4999 ms left reads "This will be closed in : 4".
                                timer = new CountDownTimer(5000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        secondsCounterTv.setText("This will be closed in : " + millisUntilFinished / 1000);
                                    }

                                    public void onFinish() {
                                        secondsCounterTv.setVisibility(View.GONE);
                                        sayMoreEditText.setVisibility(View.GONE);
                                        counter.setVisibility(View.GONE);
                                        submitPulseBtn.setVisibility(View.GONE);
                                        if(data!=null){
                                            adaData(data, emotionName);
                                        }
                                    }
                                };
                                // Sends with whatever the text watcher last stored in
                                // userFeedback, then stops the countdown.
                                submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(data!=null){
                                            adaData(data, emotionName);
                                            timer.cancel();
                                        }
                                    }
                                });
                                timer.start();
                                secondsCounterTv.setVisibility(View.VISIBLE);
                                ShapeDrawable border = new ShapeDrawable(new RectShape());
                                border.getPaint().setColor(Color.LTGRAY);
                                border.getPaint().setStyle(Paint.Style.STROKE);
                                border.getPaint().setStrokeWidth(3);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    sayMoreEditText.setBackgroundDrawable(border);
                                } else {
                                    sayMoreEditText.setBackground(border);
                                }
                                sayMoreEditText.setVisibility(View.VISIBLE);
                                counter.setVisibility(View.VISIBLE);
                                sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            secondsCounterTv.setVisibility(View.GONE);
                                            timer.cancel();
                                        }
                                    }
                                });
                                sayMoreEditText.addTextChangedListener(new TextWatcher() {

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        counter.setText(String.valueOf(s.length()) + "/250");
                                    }

                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    // Keeps userFeedback in step with the box, so expiry and
                                    // submit both send the latest text.
                                    public void afterTextChanged(Editable s) {
                                        userFeedback = sayMoreEditText.getText().toString();
                                    }
                                });
                            } else {
                                if(data!=null){
                                    adaData(data, emotionName);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.w(getClass().getName(), ex.getMessage(), ex);
                    }
                }
            });
        }
    }

    /**
     * Wires the Yes or No button. With isnQuireEnabled off, or with a follow-up question, a press
     * sends emotionName at once; the order of these two checks does not change that outcome.
     * Otherwise it opens a comment box with a five-second countdown, and submit or expiry sends
     * the answer.
     */
    protected void addYesNoButtonListener(int viewId, final String clientName, final String hostName, final int scheduleId,
                                          final int questionId, final int questionCategoryId, final String emotionName, boolean hasFollowUp) {
        final boolean hasFollowUpQuestion = hasFollowUp;
        Button button = (Button) findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Read on every press, so a preference change takes effect without showing
                        // the question again.
                        Boolean quireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);
                        if (!quireEnabled) {
                            if(data!=null){
                                adaData(data, emotionName);
                            }
                        } else {
                            if (hasFollowUpQuestion) {
                                if(data!=null){
                                    adaData(data, emotionName);
                                }
                            }else{
                                final LinearLayout pulseIconsLayout = (LinearLayout) findViewById(R.id.pulse_icons_LV);
                                pulseIconsLayout.setVisibility(View.GONE);

                                final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText);
                                sayMoreEditText.setText("");
                                sayMoreEditText.setFocusableInTouchMode(true);
                                sayMoreEditText.setFocusable(true);
                                sayMoreEditText.requestFocus();
                                final TextView counter = (TextView) findViewById(R.id.count_TextView);
                                final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV);
                                final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN);
                                submitPulseBtn.setVisibility(View.VISIBLE);

                                timer = new CountDownTimer(5000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        secondsCounterTv.setText("This will be closed in : " + millisUntilFinished / 1000);
                                    }

                                    public void onFinish() {
                                        secondsCounterTv.setVisibility(View.GONE);
                                        sayMoreEditText.setVisibility(View.GONE);
                                        counter.setVisibility(View.GONE);
                                        submitPulseBtn.setVisibility(View.GONE);
                                        if(data!=null){
                                            adaData(data, emotionName);
                                        }
                                    }
                                };
                                // Copies the comment, restores the icon row and hides the comment
                                // controls before sending. The countdown is stopped even when data
                                // is null.
                                submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(data!=null){
                                            userFeedback = sayMoreEditText.getText().toString();
                                            pulseIconsLayout.setVisibility(View.VISIBLE);
                                            secondsCounterTv.setVisibility(View.GONE);
                                            sayMoreEditText.setVisibility(View.GONE);
                                            counter.setVisibility(View.GONE);
                                            submitPulseBtn.setVisibility(View.GONE);
                                            adaData(data, emotionName);
                                        }
                                        timer.cancel();
                                    }
                                });
                                timer.start();
                                secondsCounterTv.setVisibility(View.VISIBLE);
                                ShapeDrawable border = new ShapeDrawable(new RectShape());
                                border.getPaint().setColor(Color.LTGRAY);
                                border.getPaint().setStyle(Paint.Style.STROKE);
                                border.getPaint().setStrokeWidth(3);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    sayMoreEditText.setBackgroundDrawable(border);
                                } else {
                                    sayMoreEditText.setBackground(border);
                                }
                                sayMoreEditText.setVisibility(View.VISIBLE);
                                counter.setVisibility(View.VISIBLE);
                                // In this path any focus change, gained or lost, stops the
                                // countdown; only gaining focus hides the seconds label.
                                sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            secondsCounterTv.setVisibility(View.GONE);
                                        }
                                        timer.cancel();

                                    }
                                });
                                sayMoreEditText.addTextChangedListener(new TextWatcher() {

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        counter.setText(String.valueOf(s.length()) + "/250");
                                    }

                                    // Focus is requested again before each edit. If that brings
                                    // focus here, the focus listener above also stops the
                                    // countdown.
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        sayMoreEditText.setFocusableInTouchMode(true);
                                        sayMoreEditText.setFocusable(true);
                                        sayMoreEditText.requestFocus();
                                    }

                                    // Keeps userFeedback current, so expiry sends the text typed
                                    // so far.
                                    public void afterTextChanged(Editable s) {
                                        userFeedback = sayMoreEditText.getText().toString();
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        Log.w(getClass().getName(), ex.getMessage(), ex);
                    }
                }
            });
        }
    }


    /**
     * Like addPulseButtonListener but with no follow-up check. Each press hides the mood icons and
     * clears the comment box. With isnQuireEnabled on, it runs the five-second comment countdown;
     * with it off, it sends emotionName at once.
     */
    protected void addEmotionButtonListener(int viewId, final String clientName, final String hostName, final int scheduleId,
                                            final int questionId, final int questionCategoryId, final String emotionName) {
        ImageButton button = (ImageButton) findViewById(viewId);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final LinearLayout pulseIconsLayout = (LinearLayout) findViewById(R.id.pulse_icons_LV_Mood);
                        pulseIconsLayout.setVisibility(View.GONE);

                        final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Mood);
                        sayMoreEditText.getText().clear();
                        Boolean quireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);
                        if (quireEnabled) {
                            final TextView counter = (TextView) findViewById(R.id.count_TextView_Mood);
                            final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Mood);

                            final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Mood);
                            submitPulseBtn.setVisibility(View.VISIBLE);
                            timer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    secondsCounterTv.setText("This will be closed in : " + millisUntilFinished / 1000);
                                }

                                public void onFinish() {
                                    secondsCounterTv.setVisibility(View.GONE);
                                    sayMoreEditText.setVisibility(View.GONE);
                                    counter.setVisibility(View.GONE);
                                    submitPulseBtn.setVisibility(View.GONE);
                                    if(data!=null){
                                        adaData(data, emotionName);
                                    }
                                }
                            };
                            submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Copies the typed text before sending. The countdown is
                                    // cancelled even when data is null.
                                    if(data!=null){
                                        userFeedback = sayMoreEditText.getText().toString();
                                        adaData(data, emotionName);
                                    }
                                    timer.cancel();
                                }
                            });
                            timer.start();
                            secondsCounterTv.setVisibility(View.VISIBLE);
                            ShapeDrawable border = new ShapeDrawable(new RectShape());
                            border.getPaint().setColor(Color.LTGRAY);
                            border.getPaint().setStyle(Paint.Style.STROKE);
                            border.getPaint().setStrokeWidth(3);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                sayMoreEditText.setBackgroundDrawable(border);
                            } else {
                                sayMoreEditText.setBackground(border);
                            }
                            sayMoreEditText.setVisibility(View.VISIBLE);
                            counter.setVisibility(View.VISIBLE);
                            sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        secondsCounterTv.setVisibility(View.GONE);
                                        timer.cancel();
                                    }
                                }
                            });
                            sayMoreEditText.addTextChangedListener(new TextWatcher() {

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    counter.setText(String.valueOf(s.length()) + "/250");
                                }

                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                public void afterTextChanged(Editable s) {
                                    userFeedback = sayMoreEditText.getText().toString();
                                }
                            });
                        } else {
                            if(data!=null){
                                adaData(data, emotionName);
                            }
                        }
                    } catch (Exception ex) {
                        Log.w(getClass().getName(), ex.getMessage(), ex);
                    }
                }
            });
        }

    }





    /**
     * Places a bold, centred label 60 dp wide under each slider tick: green for the first, red for
     * the last and blue in between. Labels come from markLabels, or the five defaults when it is
     * null. With fewer than two children in the row the labels are built; otherwise the existing
     * children from index 1 on are re-labelled.
     */
    private void addTickMarkTextLabels(String[] markLabels, DiscreteSlider slider, RelativeLayout relativeLayout) {
        //Default Labels
        String[] markLabelsText = new String[]{"Strongly Agree", "Agree", "Neutral", "Disagree", "Strongly Disagree"};
        if (markLabels != null) {
            markLabelsText = markLabels;
        }
        if (relativeLayout.getChildCount() < 2) {
            int tickMarkCount = slider.getTickMarkCount();
            float tickMarkRadius = slider.getTickMarkRadius();
            int sidePadding = DisplayUtility.dp2px(this, 20);
            // The track width is the row width minus 20 dp on each side and one tick diameter.
            // Example: a 1080 px row at 3x density with radius 15 gives 1080 − 120 − 30 = 930 px.
            int sliderTrackWidth = relativeLayout.getMeasuredWidth()
                    - (DisplayUtility.dp2px(this, 20) + sidePadding)
                    - (int) (tickMarkRadius + tickMarkRadius);
            // Gives equal spacing between ticks: with 5 ticks, 930 / 4 = 232 px, and integer
            // division drops the remainder. tickMarkCount must be at least 2 or this divides by
            // zero.
            int markerInterval = sliderTrackWidth / (tickMarkCount - 1);
            int markerLabelWidth = DisplayUtility.dp2px(this, 60);
            // One label per tick. markLabelsText needs at least tickMarkCount entries: the five
            // defaults cover a five-tick slider, but a seven-tick slider would throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < tickMarkCount; i++) {
                TextView markerLabel = new TextView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markerLabelWidth,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The text is lowercased here and then shown in capitals by setAllCaps, so the
                // case of the input does not matter.
                markerLabel.setText(markLabelsText[i].toLowerCase());
                markerLabel.setAllCaps(true);
                markerLabel.setGravity(Gravity.CENTER);
                // The value 7 is in sp, the default unit of setTextSize(float).
                markerLabel.setTextSize(7);
                markerLabel.setTypeface(Typeface.DEFAULT_BOLD);
                markerLabel.setSingleLine();
                if (i == 0) {
                    markerLabel.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                } else if (i == tickMarkCount - 1) {
                    markerLabel.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                } else {
                    markerLabel.setTextColor(getResources().getColor(R.color.ngage_blue2));
                }
                // The left margin puts the label's centre over tick i: radius + 20 dp padding + i
                // × interval − half the label width. With radius 15, padding 60, interval 232 and
                // a 180 px label, tick 0 sits at 15 + 60 − 90 = −15 and tick 2 at 15 + 60 + 464 −
                // 90 = 449.
                params.setMargins(((int) tickMarkRadius + sidePadding) + (markerInterval * i) - (markerLabelWidth / 2), 0, 0, 0);
                markerLabel.setLayoutParams(params);
                relativeLayout.addView(markerLabel);
            }
        } else {
            // Re-labelling path: child i takes label i − 1, and no lowercasing is applied; labels
            // built above still show in capitals through setAllCaps.
            for (int i = 1; i < relativeLayout.getChildCount(); i++) {
                TextView marker = (TextView) relativeLayout.getChildAt(i);
                marker.setText(markLabelsText[i - 1]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would send the answer after the user has left.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Records one answer and decides what comes next. It builds an NPulseData from the given
     * question, userFeedback and genericAnswerMappingIds and appends it to nPulseReponses. If the
     * question has a RatingBased follow-up, the emotion's sentiment picks the positive, negative
     * or neutral follow-up, which becomes data and is shown. Otherwise, or when no follow-up
     * matches, the whole list goes to SaveResponseService as JSON, LaunchActivity is started with
     * NOFETCH, and this activity finishes.
     */
    protected void adaData(Response response, String emotionName) {
        NPulseData nPulseReponse = new NPulseData();
        nPulseReponse.setHostName(response.getHostName());
        // The timestamp is taken when the answer is recorded, not when the question was shown.
        nPulseReponse.setDateTime(Helper.dateTime());
        nPulseReponse.setScheduleId(response.getScheduleId());
        nPulseReponse.setCategoryName(response.getQuestionCategoryName());
        // Copied to a new array now, so later changes to the id list do not change this answer.
        nPulseReponse.setAnswerMappingId(genericAnswerMappingIds.toArray(new Integer[0]));
        nPulseReponse.setFeedback(userFeedback);
        nPulseReponse.setQuestionId(response.getQuestionId());
        nPulseReponse.setFeedbackType("Comments");
        nPulseReponse.setFollowUpQuestion(response.getIsFollowUp());
        nPulseReponse.setUserTypeId(1);
        // GenericResponse is true only for "Generic" in any case; every other value, including
        // RatingBased, counts as a rating answer.
        if (response.getGenericOrRating().equalsIgnoreCase("Generic")) {
            nPulseReponse.setGenericResponse(true);
        } else {
            nPulseReponse.setGenericResponse(false);
        }
        nPulseReponse.setFollowUpQuestion(response.getIsFollowUp());
        nPulseReponse.setOnDemandFeedback(false);
        nPulseReponse.setEmotionName(emotionName);
        // Appended before the follow-up decision, so the list holds every answer in the chain, in
        // order.
        nPulseReponses.add(nPulseReponse);
        ScheduleDataList scheduleDataList = null;
        // A null HasFollowUp counts as false. Both response and data are checked; every caller in
        // this class passes data, so they are the same question here.
        if (response.getHasFollowUp() != null && response.getHasFollowUp()
                && data.getGenericOrRating().equalsIgnoreCase("RatingBased")) {
            String questionAnsType = data.getGenericOrRating();
            if (questionAnsType.equalsIgnoreCase("RatingBased")) {
                // Helper turns the emotion name into a sentiment. A value other than "positive",
                // "negative" or "nuetral" leaves scheduleDataList null, which ends the chain with
                // a save.
                String sentiment = Helper.getEmotionResponse(emotionName);
                switch (sentiment) {
                    case "positive": {
                        // Only the first FollowUpQuestionsData entry is consulted; an empty list
                        // would throw IndexOutOfBoundsException.
                        scheduleDataList = response.getFollowUpQuestionsData().get(0).getPositiveFollowUpQuestions();
                        break;
                    }
                    case "negative": {
                        scheduleDataList = response.getFollowUpQuestionsData().get(0).getNegativeFollowUpQuestions();
                        break;
                    }
                    case "nuetral": {
                        scheduleDataList = response.getFollowUpQuestionsData().get(0).getNeutralFollowUpQuestions();
                        break;
                    }
                }
                if (scheduleDataList != null) {
                    // The follow-up is rebuilt as a Response. Its client and host come from the
                    // saved "clientName" and "mobile" preferences, empty if unset, rather than
                    // from the parent question.
                    Response childResponse = Response.Builder.newInstance()
                            .setClientName(Helper.pref(this).getString("clientName",""))
                            .setHostName(Helper.pref(this).getString("mobile",""))
                            .setQuestionType(scheduleDataList.getSurveyQuestion().getQuestionType().getName())
                            .setQuestionCategoryName(scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getName())
                            .setQuestionText(scheduleDataList.getSurveyQuestion().getValue())
                            .setScheduleId(scheduleDataList.getScheduleId())
                            .setGenericOrRating(scheduleDataList.getSurveyQuestion().getGenericOrRating())
                            .setQuestionCategoryId(scheduleDataList.getSurveyQuestion().getSurveyQuestionCategory().getId())
                            .setQuestionId(scheduleDataList.getSurveyQuestion().getId())
                            .setHasFollowUp(scheduleDataList.getHasFollowUpQuestion())
                            .setIsFollowUp(scheduleDataList.getFollowUpQuestion())
                            .build();
                    // For scale follow-ups, the five answer-mapping labels become the slider
                    // labels in Happy, Fine, Neutral, Sad, Frustrated order. A reverse map turns
                    // each label back into an emotion, with the neutral label mapped to "Bored".
                    // If two labels are equal the later put wins: Fine and Neutral both "OK" map
                    // to "Bored".
                    if (Helper.isScaleType(scheduleDataList.getSurveyQuestion().getQuestionType().getName())) {
                        ArrayList<String> agreementText = new ArrayList<>();
                        agreementText.add(scheduleDataList.getAnswerMapping().getHappy());
                        agreementText.add(scheduleDataList.getAnswerMapping().getFine());
                        agreementText.add(scheduleDataList.getAnswerMapping().getNeutral());
                        agreementText.add(scheduleDataList.getAnswerMapping().getSad());
                        agreementText.add(scheduleDataList.getAnswerMapping().getFrustrated());
                        childResponse.setAggrementText(agreementText);
                        HashMap<String, String> answerMapping = new HashMap<>();
                        answerMapping.put(scheduleDataList.getAnswerMapping().getHappy(), "Happy");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getFine(), "Fine");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getNeutral(), "Bored");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getSad(), "Sad");
                        answerMapping.put(scheduleDataList.getAnswerMapping().getFrustrated(), "Frustrated");
                        data.setAnswerMappings(answerMapping);
                        childResponse.setAnswerMappings(answerMapping);
                    }

                    childResponse.setFollowUpQuestionsData(scheduleDataList.getFollowUpQuestionsData());
                    childResponse.setGenericAnswerMappings(scheduleDataList.getGenericAnswerMappings());
                    // Replacing data before showAndRecorddata makes every listener answer the
                    // follow-up, while nPulseReponses keeps growing across the chain.
                    data = childResponse;
                    showAndRecorddata();
                } else {
                    if (nPulseReponses.size() > 0) {
                        NPulseDataResponses nPulseDataResponses = new NPulseDataResponses();
                        nPulseDataResponses.setResponses(nPulseReponses);
                        // The full chain of answers goes out as one JSON object under
                        // "generic_reponse".
                        Intent saveIntent = new Intent(this, SaveResponseService.class);
                        saveIntent.putExtra("generic_reponse", new Gson().toJson(nPulseDataResponses));
                        startService(saveIntent);
                        // adaData is reached from click and CountDownTimer callbacks, which run on
                        // the main thread here, so the runnable runs at once.
                        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the
                        // base context rather than from the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getBaseContext(), LaunchActivity.class);
                                intent.putExtra("NOFETCH", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                getBaseContext().startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        Log.d(TAG, "adaData: no data is selected");
                    }
                }
            }
        } else {
            // Path without a follow-up: the same save-and-leave steps, except that an exception
            // while posting the runnable is printed rather than thrown.
            if (nPulseReponses.size() > 0) {
                NPulseDataResponses nPulseDataResponses = new NPulseDataResponses();
                nPulseDataResponses.setResponses(nPulseReponses);
                Intent saveIntent = new Intent(this, SaveResponseService.class);
                saveIntent.putExtra("generic_reponse", new Gson().toJson(nPulseDataResponses));
                startService(saveIntent);
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getBaseContext(), LaunchActivity.class);
                            intent.putExtra("NOFETCH", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(intent);
                            finish();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "adaData: no data is selected");
            }
        }
    }

    /**
     * Bound by ButterKnife to the generic submit button. It collects the chosen option ids: for
     * radio questions, every mapping whose value matches the checked button's text, ignoring case,
     * so duplicate values all count; for checkbox questions, every mapping whose stored checkbox
     * is checked. A non-empty selection moves on to showFeedback; an empty one shows the button
     * again and asks for at least one option.
     */
    @OnClick(R.id.submit_generic_reponse)
    public void submitViewReponse(){
        genericAnswerMappingIds.clear();
        // Hidden first so a second tap cannot submit again while the selection is handled.
        mSubmitReponse.setVisibility(View.GONE);
        if(data.getQuestionType().equalsIgnoreCase("radio_button_generic")){
            int selectedId = mGenericRadioGroup.getCheckedRadioButtonId();
            // -1 is the value RadioGroup returns when no button is checked.
            if(selectedId != -1){
                RadioButton radioButton = (RadioButton) findViewById(selectedId);
                String value = radioButton.getText().toString();
                for (GenericAnswerMapping answerMapping :
                        data.getGenericAnswerMappings()) {
                    if(answerMapping.getValue().equalsIgnoreCase(value)){
                        genericAnswerMappingIds.add(answerMapping.getId());
                    }
                }
            }
            else{
                genericAnswerMappingIds.clear();
            }
        }else{
            for (GenericAnswerMapping answerMapping :
                    data.getGenericAnswerMappings()) {
                // Relies on the view id stored on each mapping when its checkbox was created in
                // showAndRecorddata.
                CheckBox checkBox = (CheckBox) findViewById(answerMapping.getAndroidId());
                if(checkBox.isChecked()){
                    genericAnswerMappingIds.add(answerMapping.getId());
                }
            }
        }

        if(!genericAnswerMappingIds.isEmpty()){
            mSubmitReponse.setVisibility(View.GONE);
            showFeedback();
        }else{
            mSubmitReponse.setVisibility(View.VISIBLE);
            Helper.showToast("Please select at least one option!",this);
        }

    }

    /**
     * After a generic selection, hides the options and, with isnQuireEnabled on, offers the
     * comment box under a five-second countdown. Expiry or submit calls adaData with a null
     * emotion; for a generic question that goes straight to saving and leaving. With comments off
     * it saves at once. Errors are only logged.
     */
    private  void showFeedback(){

        try {
            mGenericRadioGroup.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.GONE);
            final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText_Generic);
            Boolean quireEnabled = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);
            if (quireEnabled) {
                final TextView counter = (TextView) findViewById(R.id.count_TextView_Generic);
                final TextView secondsCounterTv = (TextView) findViewById(R.id.seconds_counter_TV_Generic);
                final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN_Generic);
                submitPulseBtn.setVisibility(View.VISIBLE);
                timer = new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        secondsCounterTv.setText("This will be closed in : " + millisUntilFinished / 1000);
                    }

                    // Expiry sends with userFeedback as the text watcher below last stored it.
                    public void onFinish() {
                        adaData(data, null);
                    }
                };
                submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userFeedback = sayMoreEditText.getText().toString();
                        adaData(data, null);
                        // The box is cleared only after adaData has already copied userFeedback
                        // into the answer.
                        sayMoreEditText.setText("");
                        timer.cancel();
                    }
                });
                timer.start();
                secondsCounterTv.setVisibility(View.VISIBLE);
                ShapeDrawable border = new ShapeDrawable(new RectShape());
                border.getPaint().setColor(Color.LTGRAY);
                border.getPaint().setStyle(Paint.Style.STROKE);
                border.getPaint().setStrokeWidth(3);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    sayMoreEditText.setBackgroundDrawable(border);
                } else {
                    sayMoreEditText.setBackground(border);
                }
                sayMoreEditText.setVisibility(View.VISIBLE);
                counter.setVisibility(View.VISIBLE);
                sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            secondsCounterTv.setVisibility(View.GONE);
                            timer.cancel();
                        }
                    }
                });
                sayMoreEditText.addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        counter.setText(String.valueOf(s.length()) + "/250");
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void afterTextChanged(Editable s) {
                        userFeedback = sayMoreEditText.getText().toString();
                    }
                });
            } else {
                adaData(data, null);
            }
        }catch (Exception ex){
            Log.w(getClass().getName(), ex.getMessage(), ex);
        }
    }

    /**
     * Returns the id of the mapping whose value equals answerName, ignoring case. With several
     * matches the last one wins; with no match, or an empty list, it returns 0.
     */
    private int getGenericAnswerId(String answerName, List<GenericAnswerMapping> answerMappings) {
        int answerMapId = 0;
        for (GenericAnswerMapping answerMapping :
                answerMappings) {
            if(answerMapping.getValue().equalsIgnoreCase(answerName)){
                answerMapId = answerMapping.getId();
            }
        }
        return answerMapId;
    }
}
