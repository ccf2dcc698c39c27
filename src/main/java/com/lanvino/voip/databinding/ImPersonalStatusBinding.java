/*
 * Binds the personal status layout to typed fields so callers reach its views without repeated
 * lookups. The inflate overloads build the view tree from the layout resource and hand its root to
 * bind. bind resolves each required child by ID, wraps the included toolbar in its own binding and
 * returns a holder whose fields never change. If a child is missing, bind throws an exception
 * naming its resource; because the constructor is private, bind is the only way to obtain an
 * instance.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ToolbarLeftBinding;
import com.lanvino.voip.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ImPersonalStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imPersonalStatusDeleteNote;

  @NonNull
  public final TextInputEditText imPersonalStatusEtStatusMessage;

  @NonNull
  public final FrameLayout imPersonalStatusFlCustNoteContainer;

  @NonNull
  public final LinearLayout imPersonalStatusLlPresenceNote;

  @NonNull
  public final RecyclerView imPersonalStatusRecyclerView;

  @NonNull
  public final ToolbarLeftBinding screenToolbarLeft;

  private ImPersonalStatusBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imPersonalStatusDeleteNote,
      @NonNull TextInputEditText imPersonalStatusEtStatusMessage,
      @NonNull FrameLayout imPersonalStatusFlCustNoteContainer,
      @NonNull LinearLayout imPersonalStatusLlPresenceNote,
      @NonNull RecyclerView imPersonalStatusRecyclerView,
      @NonNull ToolbarLeftBinding screenToolbarLeft) {
    this.rootView = rootView;
    this.imPersonalStatusDeleteNote = imPersonalStatusDeleteNote;
    this.imPersonalStatusEtStatusMessage = imPersonalStatusEtStatusMessage;
    this.imPersonalStatusFlCustNoteContainer = imPersonalStatusFlCustNoteContainer;
    this.imPersonalStatusLlPresenceNote = imPersonalStatusLlPresenceNote;
    this.imPersonalStatusRecyclerView = imPersonalStatusRecyclerView;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImPersonalStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImPersonalStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because an attaching inflate returns the parent
    // rather than the layout root that bind needs; addView attaches afterwards, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.im_personal_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImPersonalStatusBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the ID reported in the exception.
    int id;
    // Each lookup stores its ID before its null check, so only the earliest missing view in this
    // order is reported. For example, if the status message field and the recycler are both
    // absent, the exception names R.id.im_personal_status_etStatusMessage.
    missingId: {
      id = R.id.im_personal_status_delete_note;
      ImageView imPersonalStatusDeleteNote = (ImageView) rootView.findViewById(id);
      if (imPersonalStatusDeleteNote == null) {
        break missingId;
      }

      id = R.id.im_personal_status_etStatusMessage;
      TextInputEditText imPersonalStatusEtStatusMessage = (TextInputEditText) rootView.findViewById(id);
      if (imPersonalStatusEtStatusMessage == null) {
        break missingId;
      }

      id = R.id.im_personal_status_flCustNoteContainer;
      FrameLayout imPersonalStatusFlCustNoteContainer = (FrameLayout) rootView.findViewById(id);
      if (imPersonalStatusFlCustNoteContainer == null) {
        break missingId;
      }

      id = R.id.im_personal_status_llPresenceNote;
      LinearLayout imPersonalStatusLlPresenceNote = (LinearLayout) rootView.findViewById(id);
      if (imPersonalStatusLlPresenceNote == null) {
        break missingId;
      }

      id = R.id.im_personal_status_recycler_view;
      RecyclerView imPersonalStatusRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (imPersonalStatusRecyclerView == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      // Kept as a plain View because it is exposed as a ToolbarLeftBinding, not directly, and that
      // binding resolves its own children.
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      ToolbarLeftBinding binding_screenToolbarLeft = ToolbarLeftBinding.bind(screenToolbarLeft);

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException here,
      // after every lookup has succeeded.
      return new ImPersonalStatusBinding((LinearLayout) rootView, imPersonalStatusDeleteNote,
          imPersonalStatusEtStatusMessage, imPersonalStatusFlCustNoteContainer,
          imPersonalStatusLlPresenceNote, imPersonalStatusRecyclerView, binding_screenToolbarLeft);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
