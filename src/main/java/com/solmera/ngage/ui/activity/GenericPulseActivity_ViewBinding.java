/*
 * Connects the four annotated view fields of GenericPulseActivity to views found under a root
 * view, and routes clicks on the submit view to submitViewReponse; unbind reverses both.
 */
package com.solmera.ngage.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solmera.ngage.R;

public class GenericPulseActivity_ViewBinding implements Unbinder {
  private GenericPulseActivity target;

  /**
   * view7f090162 keeps the submit view so that unbind can remove its click listener.
   */
  private View view7f090162;

  public GenericPulseActivity_ViewBinding(GenericPulseActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public GenericPulseActivity_ViewBinding(final GenericPulseActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws when a required id is missing or has another type, and the message names
    // the field.
    target.mGenericRadioGroup = Utils.findRequiredViewAsType(source, R.id.generic_radio_group, "field 'mGenericRadioGroup'", RadioGroup.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.ll_checkbox, "field 'mHorizontalScrollView'", LinearLayout.class);
    target.mCheckBoxScrollView = Utils.findRequiredViewAsType(source, R.id.hour_scroll_view_1, "field 'mCheckBoxScrollView'", HorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.submit_generic_reponse, "field 'mSubmitReponse' and method 'submitViewReponse'");
    target.mSubmitReponse = Utils.castView(view, R.id.submit_generic_reponse, "field 'mSubmitReponse'", Button.class);
    view7f090162 = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the first one is
    // handled, then calls submitViewReponse.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitViewReponse();
      }
    });
  }

  @Override
  public void unbind() {
    GenericPulseActivity target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGenericRadioGroup = null;
    target.mHorizontalScrollView = null;
    target.mCheckBoxScrollView = null;
    target.mSubmitReponse = null;

    // Removing the listener stops the view from holding the activity through the anonymous
    // listener.
    view7f090162.setOnClickListener(null);
    view7f090162 = null;
  }
}
