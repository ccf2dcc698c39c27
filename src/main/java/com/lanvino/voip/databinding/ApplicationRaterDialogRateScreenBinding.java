/*
 * Gives typed access to the views of the rate-screen layout so callers can reach its two buttons
 * and three texts without looking each one up again. Both inflate methods build the view tree from
 * R.layout.application_rater_dialog_rate_screen and pass its root to bind. bind finds each
 * required child by id and throws a NullPointerException naming the first id it cannot find. The
 * root must be a LinearLayout because bind casts it. groupRate is the root itself, not a separate
 * child.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class ApplicationRaterDialogRateScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRateFiveStar;

  @NonNull
  public final Button btnRateNoThanks;

  /**
   * Not found by id: bind assigns the root LinearLayout here, so this field and getRoot() return
   * the same view.
   */
  @NonNull
  public final LinearLayout groupRate;

  @NonNull
  public final TextView rateAssistUs;

  @NonNull
  public final TextView rateWouldYouLikeToRateOurApp;

  @NonNull
  public final TextView txRateRemindMeLater;

  private ApplicationRaterDialogRateScreenBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRateFiveStar, @NonNull Button btnRateNoThanks,
      @NonNull LinearLayout groupRate, @NonNull TextView rateAssistUs,
      @NonNull TextView rateWouldYouLikeToRateOurApp, @NonNull TextView txRateRemindMeLater) {
    this.rootView = rootView;
    this.btnRateFiveStar = btnRateFiveStar;
    this.btnRateNoThanks = btnRateNoThanks;
    this.groupRate = groupRate;
    this.rateAssistUs = rateAssistUs;
    this.rateWouldYouLikeToRateOurApp = rateWouldYouLikeToRateOurApp;
    this.txRateRemindMeLater = txRateRemindMeLater;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it; attaching is left
    // to the addView below, which runs only when asked.
    View root = inflater.inflate(R.layout.application_rater_dialog_rate_screen, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplicationRaterDialogRateScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block past the constructor, with id still
    // holding the id that failed. If btn_rate_no_thanks is absent, id equals
    // R.id.btn_rate_no_thanks at the break, and the exception names that entry.
    missingId: {
      id = R.id.btn_rate_five_star;
      Button btnRateFiveStar = rootView.findViewById(id);
      if (btnRateFiveStar == null) {
        break missingId;
      }

      id = R.id.btn_rate_no_thanks;
      Button btnRateNoThanks = rootView.findViewById(id);
      if (btnRateNoThanks == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, before the later ids are
      // checked.
      LinearLayout groupRate = (LinearLayout) rootView;

      id = R.id.rate_assist_us;
      TextView rateAssistUs = rootView.findViewById(id);
      if (rateAssistUs == null) {
        break missingId;
      }

      id = R.id.rate_would_you_like_to_rate_our_app;
      TextView rateWouldYouLikeToRateOurApp = rootView.findViewById(id);
      if (rateWouldYouLikeToRateOurApp == null) {
        break missingId;
      }

      id = R.id.tx_rate_remind_me_later;
      TextView txRateRemindMeLater = rootView.findViewById(id);
      if (txRateRemindMeLater == null) {
        break missingId;
      }

      return new ApplicationRaterDialogRateScreenBinding((LinearLayout) rootView, btnRateFiveStar,
          btnRateNoThanks, groupRate, rateAssistUs, rateWouldYouLikeToRateOurApp,
          txRateRemindMeLater);
    }
    // getResourceName turns the int id into its full resource name, so the message shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
