/*
 * Connects a participant list screen: a LinearLayout root with three RecyclerViews (active,
 * invited, left) and three TextViews (empty, invited, left). inflate loads the layout without
 * attaching it, optionally adds it to a parent, and then calls bind. bind looks up all six views
 * in a fixed order, text views first. It throws a NullPointerException with the resource name of
 * the first ID it cannot find.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.voip.R;

public final class VccsParticipantListScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView under the empty ID; the binding only exposes it and sets no text or visibility.
   */
  @NonNull
  public final TextView vccsParticipantsEmpty;

  /**
   * A TextView for the invited group, separate from the invited RecyclerView below.
   */
  @NonNull
  public final TextView vccsParticipantsInvited;

  @NonNull
  public final TextView vccsParticipantsLeft;

  /**
   * One of three independent lists; the binding attaches no adapter or layout manager, so callers
   * must set these before items appear.
   */
  @NonNull
  public final RecyclerView vccsParticipantsRecyclerActive;

  @NonNull
  public final RecyclerView vccsParticipantsRecyclerInvited;

  @NonNull
  public final RecyclerView vccsParticipantsRecyclerLeft;

  /**
   * The parameter order matches the lookup order in bind.
   */
  private VccsParticipantListScreenBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vccsParticipantsEmpty, @NonNull TextView vccsParticipantsInvited,
      @NonNull TextView vccsParticipantsLeft,
      @NonNull RecyclerView vccsParticipantsRecyclerActive,
      @NonNull RecyclerView vccsParticipantsRecyclerInvited,
      @NonNull RecyclerView vccsParticipantsRecyclerLeft) {
    this.rootView = rootView;
    this.vccsParticipantsEmpty = vccsParticipantsEmpty;
    this.vccsParticipantsInvited = vccsParticipantsInvited;
    this.vccsParticipantsLeft = vccsParticipantsLeft;
    this.vccsParticipantsRecyclerActive = vccsParticipantsRecyclerActive;
    this.vccsParticipantsRecyclerInvited = vccsParticipantsRecyclerInvited;
    this.vccsParticipantsRecyclerLeft = vccsParticipantsRecyclerLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VccsParticipantListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VccsParticipantListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the LinearLayout root itself; the optional attach follows below.
    View root = inflater.inflate(R.layout.vccs_participant_list_screen, parent, false);
    // With a true flag, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VccsParticipantListScreenBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so that after a break the error can name it.
    int id;
    missingId: {
      // The three TextViews are checked before any RecyclerView, so a missing text view is
      // reported first.
      id = R.id.vccs_participants_empty;
      TextView vccsParticipantsEmpty = rootView.findViewById(id);
      if (vccsParticipantsEmpty == null) {
        break missingId;
      }

      id = R.id.vccs_participants_invited;
      TextView vccsParticipantsInvited = rootView.findViewById(id);
      if (vccsParticipantsInvited == null) {
        break missingId;
      }

      id = R.id.vccs_participants_left;
      TextView vccsParticipantsLeft = rootView.findViewById(id);
      if (vccsParticipantsLeft == null) {
        break missingId;
      }

      // The RecyclerViews follow in active, invited, left order.
      id = R.id.vccs_participants_recycler_active;
      RecyclerView vccsParticipantsRecyclerActive = rootView.findViewById(id);
      if (vccsParticipantsRecyclerActive == null) {
        break missingId;
      }

      id = R.id.vccs_participants_recycler_invited;
      RecyclerView vccsParticipantsRecyclerInvited = rootView.findViewById(id);
      if (vccsParticipantsRecyclerInvited == null) {
        break missingId;
      }

      id = R.id.vccs_participants_recycler_left;
      RecyclerView vccsParticipantsRecyclerLeft = rootView.findViewById(id);
      if (vccsParticipantsRecyclerLeft == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after every lookup
      // has passed.
      return new VccsParticipantListScreenBinding((LinearLayout) rootView, vccsParticipantsEmpty,
          vccsParticipantsInvited, vccsParticipantsLeft, vccsParticipantsRecyclerActive,
          vccsParticipantsRecyclerInvited, vccsParticipantsRecyclerLeft);
    }
    // For example, if only the left RecyclerView is missing, the five earlier lookups pass and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
