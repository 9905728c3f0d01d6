/*
 * Shows one survey question taken from the launching intent, sends the user's answer, and then
 * returns to LaunchActivity. onCreate reads the question, its ids and its type, and picks a
 * layout: five emotion buttons, a discrete slider for scale types, or yes/no buttons, each mapped
 * to an answer index. Picking an answer either submits at once or, when the isnQuireEnabled
 * preference is true (its default), shows a comment box, a submit button and a five-second
 * countdown that submits by itself unless the comment box gains focus. Every answer path ends in
 * submitEmotion, which looks the index up in the emotions table for MainService, shows a toast,
 * starts LaunchActivity and finishes. The timer field holds the one live countdown, so the submit
 * button, focus, a new slider position and onDestroy can all stop it.
 */
package com.solmera.ngage.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solmera.ngage.R;
import com.solmera.ngage.controllers.receivers.ScheduleNotificationReceiver;
import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.discreteSlider.ui.DiscreteSlider;
import com.solmera.ngage.util.discreteSlider.utilities.DisplayUtility;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class PulseActivity extends AppCompatActivity implements Constants
{
    private Handler mHandler = new Handler();
    private DiscreteSlider discreteSlider;
    private RelativeLayout tickMarkLabelsRelativeLayout;
    private String questionType = "";
    /**
     * These zeros hold only until onCreate runs; after that, ids missing from the intent are -1.
     */
    private int scheduleId = 0;
    private int questionId = 0;
    private int questionCategoryId = 0;
    private String questionText = "";
    private String mobile = "";
    private String clientName = "";
    /**
     * Last position reported by the slider. The submit button and the countdown read this field
     * when they fire, so they send the position held at that moment, not the one at which the
     * countdown began.
     */
    private int sliderPosition = 0;
    private String answerMappingString = "";
    private ArrayList<String> agrementTextList = new ArrayList<>();
    private String[] answerMapping;

    /**
     * Comment text, rewritten after every edit. onCreate sets it to "", so an answer sent without
     * typing carries an empty string.
     */
    protected String userFeedback;

    /** The running comment countdown; answering, a new slider position or leaving stops it. */
    private CountDownTimer timer;

    /**
     * Sends the answer held in the activity's fields, so it uses the current slider position and
     * feedback when it runs.
     */
    Runnable mSendNetworkData = new Runnable()
    {
        @Override
        public void run()
        {
           submitEmotion(clientName, mobile, scheduleId, questionId, questionCategoryId, sliderPosition, userFeedback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final Gson gson = new Gson();

        // With no intent, nothing is read and no layout is set, so the activity stays blank.
        if (intent == null)
        {
            Log.w(this.getClass().getName(), "INTENT IN PULSE ACTIVITY IS NULL");
            return;
        }

        questionType = intent.getStringExtra("questionType");
        // The int extras default to -1, so a missing id reaches the service as -1, not 0.
        scheduleId = intent.getIntExtra("scheduleId", -1);
        questionId = intent.getIntExtra("questionId",-1);
        questionCategoryId = intent.getIntExtra("surveyQuestionCategory",-1);
        questionText = intent.getStringExtra("questionText");
        answerMappingString = intent.getStringExtra("answerMapping");
        // A regional text replaces the default text whenever the extra key exists, even if its
        // value is null; the null check below then supplies the fallback question.
        if (intent.hasExtra("questionTextRegional")) {
            questionText = intent.getStringExtra("questionTextRegional");
        }

        String categoryText = intent.getStringExtra("surveyQuestionCategoryName");

        if(questionText == null){
            questionText = "How are you feeling today?";
        }

        userFeedback = "";
        // Both values are read from preferences and default to empty strings.
        mobile = Helper.pref(getBaseContext()).getString("mobile", "");
        clientName = Helper.pref(getBaseContext()).getString("clientName", "");

        // These two lines only log what Helper.isScaleType returns for two sample names; they do
        // not affect which layout is chosen.
        Log.v("Aggrement Pattern Test", ""+Helper.isScaleType("Agreement-Scale".toLowerCase()));
        Log.v("Likely Pattern Test", ""+Helper.isScaleType("Likely-Scale".toLowerCase()));

        // Type names are matched ignoring case; scale types are tested on the lower-cased name.
        // Each branch passes an answer index that later selects entries of emotions and
        // emotionMsgs, so every index must be valid for both arrays.
        if(questionType.equalsIgnoreCase("Emotions")) {
            setContentView(R.layout.activity_pulse_mood);
            // Button order fixes the index: happy 0, fine 1, bored 2, sad 3, frustrated 4.
            addPulseButtonListener(R.id.happy_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 0);
            addPulseButtonListener(R.id.fine_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 1);
            addPulseButtonListener(R.id.bored_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 2);
            addPulseButtonListener(R.id.sad_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 3);
            addPulseButtonListener(R.id.frustrated_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 4);
        }else if(Helper.isScaleType(questionType.toLowerCase())){
            setContentView(R.layout.activity_pulse_slider);
            agrementTextList = intent.getStringArrayListExtra("aggrement");
            discreteSlider = (DiscreteSlider) findViewById(R.id.ds_slider);
            tickMarkLabelsRelativeLayout = (RelativeLayout) findViewById(R.id.tick_mark_labels_rl);
            ViewTreeObserver vto = tickMarkLabelsRelativeLayout.getViewTreeObserver();
            // Labels are placed once the layout width is known
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removing the listener first keeps later layout passes from adding a second
                    // set of labels.
                    tickMarkLabelsRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    addTickMarkTextLabels();
                }
            });
            discreteSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener()
            {
                @Override
                public void onPositionChanged(int position)
                {
                    // The position is stored before anything else, so the countdown and submit
                    // button below read it when they fire.
                    sliderPosition = position;

                    try
                    {
                        // Hides the tick labels once a position is picked, making room for the
                        // comment box.
                        RelativeLayout sliderTalbelsLV = (RelativeLayout) findViewById(R.id.tick_mark_labels_rl);
                        sliderTalbelsLV.setVisibility(View.GONE);

                        final EditText sayMoreEditText = (EditText) findViewById(R.id.addText_EditText);
                        // When the preference was never saved, the comment step is on.
                        boolean doAttachCommet = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);

                        if (doAttachCommet) {
                            final TextView counter=(TextView) findViewById(R.id.count_TextView);
                            final TextView secondsCounter_TV = (TextView) findViewById(R.id.seconds_counter_TV);
                            final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN);
                            // Each new position sets this listener again, replacing the one set
                            // for the earlier position.
                            submitPulseBtn.setVisibility(View.VISIBLE);
                            submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Submits the position and feedback held at click time, and
                                    // stops the timer so it does not send the answer again.
                                    timer.cancel();
                                    submitEmotion(clientName, mobile, scheduleId, questionId, questionCategoryId, sliderPosition, userFeedback);
                                }
                            });

                            // Submits automatically unless the user starts typing a comment. A
                            // countdown of an earlier position is stopped first.
                            if (timer != null) timer.cancel();
                            // Five seconds with a tick each second. Ticks arrive near 5000, 4000,
                            // ... ms left, and integer division shows 4 for 4999 ms.
                            timer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    secondsCounter_TV.setText("This will be closed in : " + millisUntilFinished / 1000);
                                }

                                // Hides the comment controls before sending so they cannot be used
                                // while the activity closes.
                                public void onFinish() {
                                    secondsCounter_TV.setVisibility(View.GONE);
                                    sayMoreEditText.setVisibility(View.GONE);
                                    counter.setVisibility(View.GONE);
                                    submitPulseBtn.setVisibility(View.GONE);
                                    submitEmotion(clientName, mobile, scheduleId, questionId, questionCategoryId, sliderPosition, userFeedback);
                                }
                            };
                            timer.start();

                            secondsCounter_TV.setVisibility(View.VISIBLE);

                            ShapeDrawable border = new ShapeDrawable(new RectShape());
                            border.getPaint().setColor(0xffcccccc);
                            border.getPaint().setStyle(Paint.Style.STROKE);
                            border.getPaint().setStrokeWidth(3);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                sayMoreEditText.setBackgroundDrawable(border);
                            } else {
                                sayMoreEditText.setBackground(border);
                            }

                            sayMoreEditText.setVisibility(View.VISIBLE);
                            counter.setVisibility(View.VISIBLE);
                            // Focusing the comment box stops the countdown for good; from then on,
                            // only the submit button sends the answer.
                            sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if(b){
                                        secondsCounter_TV.setVisibility(View.GONE);
                                        timer.cancel();
                                    }
                                }
                            });

                            sayMoreEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Recomputed on every edit from the full text length. Empty
                                    // text shows 250/250.
                                    counter.setText(String.valueOf(250 - charSequence.length()) + "/250");
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Reads the whole text after each change, so userFeedback
                                    // always equals the box contents, including deletions.
                                    userFeedback = sayMoreEditText.getText().toString();
                                }
                            });
                        }else {
                            // With comments off, a slider move sends that position at once.
                            submitEmotion(clientName, mobile, scheduleId, questionId, questionCategoryId, sliderPosition, userFeedback);
                        }
                    }
                    catch (Exception e)
                    {
                        // Inside this listener, this refers to the anonymous listener, so the log
                        // tag is its class name, not the activity's. A failure here is only
                        // logged, and nothing is submitted.
                        Log.w(this.getClass().getName(), e.getMessage(), e);
                    }
                }
            });
        }else if(questionType.equalsIgnoreCase("Yes-No")){
            setContentView(R.layout.activity_pulse_yes_no);
            // Yes and No reuse indices 0 and 4, the same table entries as the first and last
            // emotion buttons.
            addYesNoButtonListener(R.id.yes_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 0);
            addYesNoButtonListener(R.id.no_Btn, clientName, mobile, scheduleId, questionId, questionCategoryId, 4);
        }else {
            // Any other type gets the mood layout with no button listeners, so no answer can be
            // sent from it.
            setContentView(R.layout.activity_pulse_mood);
        }

        final ActionBar actionBar = getSupportActionBar();

        // Only the up arrow and its icon are set here; no handling for pressing it is set up in
        // this class.
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon);
        }

        TextView categoryTextView = (TextView)findViewById(R.id.category_TextView_GENERIC);
        // categoryText comes straight from the intent extra and may be null.
        categoryTextView.setText(categoryText);

        final TextView qView = (TextView)findViewById(R.id.question_TextView);
        qView.setMovementMethod(new ScrollingMovementMethod());
        qView.setText(questionText);

        // getLineCount is only meaningful after layout, so the check waits three seconds after the
        // text is set.
        qView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Questions of fewer than seven lines lose the scrollbar; longer ones keep it, so
                // the scroll hint shows.
                if( qView.getLineCount() < 7 ){
                    qView.setVerticalScrollBarEnabled(false);
                    qView.setScrollbarFadingEnabled(false);
                }
            }
        }, 3000);

        qView.setTextColor(getResources().getColor(R.color.ngage_text));
    }

    /**
     * Wires one emotion image button. The arguments are captured by the listeners, so the ids and
     * emotion index sent are the ones passed here, not later field values. A layout without this
     * id gets no listener.
     */
    protected void addPulseButtonListener(int id, final String clientName, final String mobile, final int scheduleId, final int questionId, final int categoryId, final int emotion)
    {
        ImageButton imgButton = (ImageButton)findViewById(id);

        if (imgButton != null)
        {
            imgButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Hides the emotion buttons after the first tap, so each screen sends only
                        // one emotion.
                        LinearLayout icons = (LinearLayout)findViewById(R.id.pulse_icons_LV);
                        icons.setVisibility(View.GONE);

                        final EditText sayMoreEditText = (EditText)findViewById(R.id.addText_EditText);
                        // The same preference gate as the slider path: when true, show the comment
                        // step; when false, send at once.
                        boolean doAttachCommet = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);

                        if (doAttachCommet) {
                            final TextView counter = (TextView) findViewById(R.id.count_TextView); // Counter
                            final TextView secondsCounter_TV = (TextView) findViewById(R.id.seconds_counter_TV); // Seconds Counter
                            final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN);
                            submitPulseBtn.setVisibility(View.VISIBLE);

                            submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    timer.cancel();
                                    // Stops the countdown before sending, so onFinish does not
                                    // submit the same answer again.
                                    submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion, userFeedback);
                                }
                            });

                            // This countdown behaves like the slider one: after five seconds it
                            // hides the comment controls and sends the emotion fixed at
                            // registration with the current feedback.
                            timer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    secondsCounter_TV.setText("This will be closed in : " + millisUntilFinished / 1000);
                                }

                                public void onFinish() {
                                    secondsCounter_TV.setVisibility(View.GONE);
                                    sayMoreEditText.setVisibility(View.GONE);
                                    counter.setVisibility(View.GONE);
                                    submitPulseBtn.setVisibility(View.GONE);
                                    submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion, userFeedback);

                                }
                            };
                            timer.start();

                            secondsCounter_TV.setVisibility(View.VISIBLE);

                            ShapeDrawable border = new ShapeDrawable(new RectShape());
                            border.getPaint().setColor(0xffcccccc);
                            border.getPaint().setStyle(Paint.Style.STROKE);
                            border.getPaint().setStrokeWidth(3);

                            // setBackground exists only from Jelly Bean on; older devices use the
                            // deprecated setter.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                sayMoreEditText.setBackgroundDrawable(border);
                            } else {
                                sayMoreEditText.setBackground(border);
                            }

                            sayMoreEditText.setVisibility(View.VISIBLE);
                            counter.setVisibility(View.VISIBLE);

                            sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
                                                                     {
                                                                         @Override
                                                                         public void onFocusChange(View view, boolean b)
                                                                         {
                                                                             if (b)
                                                                             {
                                                                                 secondsCounter_TV.setVisibility(View.GONE);
                                                                                 timer.cancel();

                                                                             }
                                                                         }
                                                                     }
                            );

                            sayMoreEditText.addTextChangedListener(new TextWatcher()
                            {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                                {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                                {
                                    // For example, 10 typed characters show "240/250".
                                    counter.setText(String.valueOf(250 - charSequence.length()) + "/250");
                                }

                                @Override
                                public void afterTextChanged(Editable editable)
                                {
                                    userFeedback = sayMoreEditText.getText().toString();
                                }
                            });

                        }else {
                            // With comments off, the tapped emotion is sent at once with an empty
                            // feedback string.
                            submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion,userFeedback);
                        }
                    }
                    catch (Exception e)
                    {
                        // If a view id is missing from the layout, the resulting exception is
                        // logged here and no answer is sent.
                        Log.w(this.getClass().getName(), e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * The yes/no version of addPulseButtonListener, for a plain Button. It follows the same steps,
     * including hiding pulse_icons_LV, so the yes/no layout needs a view with that id; otherwise
     * the click throws, the exception is logged, and nothing is sent.
     */
    protected void addYesNoButtonListener(int id, final String clientName, final String mobile, final int scheduleId, final int questionId, final int categoryId, final int emotion)
    {
        Button yesNoButton = (Button)findViewById(id);

        if (yesNoButton != null)
        {
            yesNoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        LinearLayout icons = (LinearLayout)findViewById(R.id.pulse_icons_LV);
                        icons.setVisibility(View.GONE);

                        final EditText sayMoreEditText = (EditText)findViewById(R.id.addText_EditText);
                        boolean doAttachCommet = Helper.pref(getBaseContext()).getBoolean("isnQuireEnabled", true);

                        if (doAttachCommet) {
                            final TextView counter = (TextView) findViewById(R.id.count_TextView); // Counter
                            final TextView secondsCounter_TV = (TextView) findViewById(R.id.seconds_counter_TV); // Seconds Counter
                            final Button submitPulseBtn = (Button) findViewById(R.id.submit_pulse_BTN);
                            submitPulseBtn.setVisibility(View.VISIBLE);

                            submitPulseBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    timer.cancel();
                                    submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion, userFeedback);
                                }
                            });

                            // Clicks are not limited to one here, so each click starts a new
                            // countdown and stores it in the shared timer field.
                            timer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    secondsCounter_TV.setText("This will be closed in : " + millisUntilFinished / 1000);
                                }

                                public void onFinish() {
                                    secondsCounter_TV.setVisibility(View.GONE);
                                    sayMoreEditText.setVisibility(View.GONE);
                                    counter.setVisibility(View.GONE);
                                    submitPulseBtn.setVisibility(View.GONE);
                                    submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion, userFeedback);

                                }
                            };
                            timer.start();

                            secondsCounter_TV.setVisibility(View.VISIBLE);

                            ShapeDrawable border = new ShapeDrawable(new RectShape());
                            border.getPaint().setColor(0xffcccccc);
                            border.getPaint().setStyle(Paint.Style.STROKE);
                            border.getPaint().setStrokeWidth(3);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                sayMoreEditText.setBackgroundDrawable(border);
                            } else {
                                sayMoreEditText.setBackground(border);
                            }

                            sayMoreEditText.setVisibility(View.VISIBLE);
                            counter.setVisibility(View.VISIBLE);

                            sayMoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
                                                                     {
                                                                         @Override
                                                                         public void onFocusChange(View view, boolean b)
                                                                         {
                                                                             if (b)
                                                                             {
                                                                                 secondsCounter_TV.setVisibility(View.GONE);
                                                                                 timer.cancel();
                                                                             }
                                                                         }
                                                                     }
                            );

                            sayMoreEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Recomputed from the full length on every edit; empty text
                                    // shows 250/250.
                                    counter.setText(String.valueOf(250 - charSequence.length()) + "/250");
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    userFeedback = sayMoreEditText.getText().toString();
                                }
                            });
                        }else {
                            submitEmotion(clientName, mobile, scheduleId, questionId, categoryId, emotion, userFeedback);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.w(this.getClass().getName(), e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Places one text label under each slider tick, centred on the tick. It needs the measured
     * width, which is why it runs from the layout listener. tickMarkCount must be from 2 to 5: one
     * tick divides by zero, and more than five overruns the label array.
     */
    private void addTickMarkTextLabels()
    {
        int tickMarkCount = discreteSlider.getTickMarkCount();
        float tickMarkRadius = discreteSlider.getTickMarkRadius();

        int rootLayoutWidth = tickMarkLabelsRelativeLayout.getMeasuredWidth();
        int rootLayoutPaddingLeft = 20;

        int rootLayoutPaddingRight = 20;
        int padding = DisplayUtility.dp2px(this, rootLayoutPaddingLeft) +
                DisplayUtility.dp2px(this, rootLayoutPaddingRight);

        // Worked example: a measured width of 1080, dp2px(20) returning 60 and a radius of 15 give
        // 1080 - 120 - 30 = 930.
        int width = rootLayoutWidth - padding - (int) (tickMarkRadius + tickMarkRadius);

        // The gap between neighbouring ticks; with 5 ticks, 930 / 4 = 232 by integer division.
        int space = width / (tickMarkCount - 1);
        int textViewWidth = 60;
        // Labels run left to right from agreement to disagreement, whatever the slider's own
        // labels are.
        String[] tickMarkValues = {"Strongly Agree", "Agree", "Neutral", "Disagree", "Strongly Disagree"};

        TextView eachTextView;
        int eachTextViewWidth = DisplayUtility.dp2px(this, textViewWidth);

        for (int i = 0; i < tickMarkCount; i++)
        {
            eachTextView = new TextView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(eachTextViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Lower-cased here but shown in capitals by setAllCaps.
            eachTextView.setText(tickMarkValues[i].toLowerCase());
            eachTextView.setAllCaps(true);
            eachTextView.setGravity(Gravity.CENTER);
            eachTextView.setTextSize(7);
            eachTextView.setTypeface(Typeface.DEFAULT_BOLD);
            eachTextView.setSingleLine();

            // The first label is green, the last is red, and those in between use the app's blue.
            if(i == 0){
                eachTextView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }else if(i == tickMarkCount-1){
                eachTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            }else{
                eachTextView.setTextColor(getResources().getColor(R.color.ngage_blue2));
            }

            // The tick centre is radius + left padding + i * space, and half the label width is
            // subtracted to centre the label. With the numbers above and dp2px(60) returning 180,
            // label 2 starts at 15 + 60 + 464 - 90 = 449.
            layoutParams.setMargins((int) tickMarkRadius + DisplayUtility.dp2px(this, rootLayoutPaddingLeft) + (i * space) - eachTextViewWidth / 2, 0, 0, 0);
            eachTextView.setLayoutParams(layoutParams);
            tickMarkLabelsRelativeLayout.addView(eachTextView);
        }
    }

    /**
     * Cancels the alarm whose PendingIntent matches this one: a broadcast to
     * ScheduleNotificationReceiver with the schedule id as request code. AlarmManager matches on
     * request code and intent, so an alarm set with a different id is untouched.
     */
    protected void cancelNotification(int schedule_id)
    {
        Intent receiverIntent = new Intent(this.getBaseContext(), ScheduleNotificationReceiver.class);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this request code when one
        // exists, which is what cancel needs to match.
        PendingIntent recurringIntent = PendingIntent.getBroadcast(this.getBaseContext(), schedule_id, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(recurringIntent);
    }

    /**
     * Sends one answer and leaves the screen. The answer index selects the stored value from
     * emotions and, for category 1, the toast text from emotionMsgs, so it must be valid for both.
     * The clientName and mobile arguments are not used in the body.
     */
    protected void submitEmotion(String clientName, String mobile, final int scheduleId, final int questionId, final int questionCategoryId, final int emotion, String userFeedback)
    {
        // The current time is the answer time. The last two arguments are always false and null
        // from this activity.
        MainService.invoke_submitPulse(getBaseContext(), scheduleId, questionId, emotions[emotion], System.currentTimeMillis(), userFeedback, false, null);

        // Screen changes must happen on the UI thread; if the call already comes from it,
        // runOnUiThread runs this at once.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Intent intent = new Intent(getBaseContext(), LaunchActivity.class);
                // NOFETCH is set to true on every return from this screen.
                intent.putExtra("NOFETCH", true);
                // NEW_TASK is needed because the start goes through the base context, not the
                // activity; CLEAR_TOP brings an existing LaunchActivity to the front instead of
                // adding a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Category 1 gets an answer-specific message; every other category gets the
                // generic thanks.
                if (questionCategoryId == 1)
                {
                    Toast.makeText(getBaseContext(), emotionMsgs[emotion], Toast.LENGTH_LONG).show();

                }
                else
                {
                    Toast.makeText(getBaseContext(), "Thank you for your feedback.", Toast.LENGTH_LONG).show();
                }

                getBaseContext().startActivity(intent);
                // Finishing also runs onDestroy, which stops any countdown left running.
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // A countdown still running would send the answer after the user has left.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated for this activity go through its
        // inflation interceptors; getBaseContext() calls in this class then return the wrapped
        // context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
