/*
 * Provides three test buttons that each open PulseActivity with the same fixed question, schedule
 * and mood-category extras, differing only in questionType: Emotions, Yes-No or Agreement-Scale.
 * Each launch uses FLAG_ACTIVITY_NO_HISTORY, so the pulse screen leaves the back stack once the
 * user navigates away from it.
 */
package com.solmera.ngage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;

public class DemoActivity extends AppCompatActivity implements Constants {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_demo);
    findViewById(R.id.btn_one).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent pulseIntent = new Intent(DemoActivity.this, PulseActivity.class);
        // setFlags replaces any flags already on the intent; NO_HISTORY keeps PulseActivity out of
        // the back stack once it is left.
        pulseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // scheduleId 1 and category 0 are identical in all three launches.
        pulseIntent.putExtra("scheduleId", 1);
        pulseIntent.putExtra("surveyQuestionCategory", 0);
        pulseIntent.putExtra("questionText", "How you are feeling ?");
        pulseIntent.putExtra("surveyQuestionCategoryName", "mood");
        pulseIntent.putExtra("questionType", "Emotions");
        startActivity(pulseIntent);
      }
    });
    findViewById(R.id.btn_two).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent pulseIntent = new Intent(DemoActivity.this, PulseActivity.class);
        pulseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pulseIntent.putExtra("scheduleId", 1);
        pulseIntent.putExtra("surveyQuestionCategory", 0);
        pulseIntent.putExtra("questionText", "How you are feeling ?");
        pulseIntent.putExtra("surveyQuestionCategoryName", "mood");
        // Same extras as the first button, with questionType Yes-No.
        pulseIntent.putExtra("questionType", "Yes-No");
        startActivity(pulseIntent);
      }
    });
    findViewById(R.id.btn_three).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent pulseIntent = new Intent(DemoActivity.this, PulseActivity.class);
        pulseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        pulseIntent.putExtra("scheduleId", 1);
        pulseIntent.putExtra("surveyQuestionCategory", 0);
        pulseIntent.putExtra("questionText", "How you are feeling ?");
        pulseIntent.putExtra("surveyQuestionCategoryName", "mood");
        // Same extras again, with questionType Agreement-Scale.
        pulseIntent.putExtra("questionType", "Agreement-Scale");
        startActivity(pulseIntent);
      }
    });
  }
}
