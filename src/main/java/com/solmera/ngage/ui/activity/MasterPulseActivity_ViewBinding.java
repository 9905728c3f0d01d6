/*
 * Connects eight annotated fields of MasterPulseActivity to views found under a root view and
 * routes submit clicks to submitViewReponse. The fields are four RelativeLayout sections plus a
 * radio group, a checkbox row, a scroll view and a submit button, under the same ids
 * GenericPulseActivity binds. unbind nulls every field and detaches the listener.
 */
package com.solmera.ngage.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solmera.ngage.R;

public class MasterPulseActivity_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as cleared.
   */
  private MasterPulseActivity target;

  /**
   * view7f090162 holds the submit view so that unbind can remove its listener.
   */
  private View view7f090162;

  public MasterPulseActivity_ViewBinding(MasterPulseActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public MasterPulseActivity_ViewBinding(final MasterPulseActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its view is absent or has another type, so the layout must contain
    // all eight ids.
    target.mYesNoLayout = Utils.findRequiredViewAsType(source, R.id.layout_yes_no, "field 'mYesNoLayout'", RelativeLayout.class);
    target.mPulseMoodLayout = Utils.findRequiredViewAsType(source, R.id.layout_pulse_mood, "field 'mPulseMoodLayout'", RelativeLayout.class);
    target.mSliderLayout = Utils.findRequiredViewAsType(source, R.id.layout_slider, "field 'mSliderLayout'", RelativeLayout.class);
    target.mGenericLayout = Utils.findRequiredViewAsType(source, R.id.generic_based_question, "field 'mGenericLayout'", RelativeLayout.class);
    // The raw view is kept for the listener and then cast for the field; the error message names
    // both the field and the method.
    view = Utils.findRequiredView(source, R.id.submit_generic_reponse, "field 'mSubmitReponse' and method 'submitViewReponse'");
    target.mSubmitReponse = Utils.castView(view, R.id.submit_generic_reponse, "field 'mSubmitReponse'", Button.class);
    view7f090162 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitViewReponse();
      }
    });
    target.mGenericRadioGroup = Utils.findRequiredViewAsType(source, R.id.generic_radio_group, "field 'mGenericRadioGroup'", RadioGroup.class);
    // mHorizontalScrollView is bound to the ll_checkbox LinearLayout, while hour_scroll_view_1 is
    // the actual HorizontalScrollView.
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.ll_checkbox, "field 'mHorizontalScrollView'", LinearLayout.class);
    target.mCheckBoxScrollView = Utils.findRequiredViewAsType(source, R.id.hour_scroll_view_1, "field 'mCheckBoxScrollView'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    MasterPulseActivity target = this.target;
    // A second unbind throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mYesNoLayout = null;
    target.mPulseMoodLayout = null;
    target.mSliderLayout = null;
    target.mGenericLayout = null;
    target.mSubmitReponse = null;
    target.mGenericRadioGroup = null;
    target.mHorizontalScrollView = null;
    target.mCheckBoxScrollView = null;

    // Detaching the listener stops the submit view from calling into an unbound activity.
    view7f090162.setOnClickListener(null);
    view7f090162 = null;
  }
}
