/*
 * Binds the presence_chooser layout: a RelativeLayout root holding a title, a RecyclerView list, a
 * top action bar, a done image and note views (two containers, an editable message and a clear
 * image). inflate builds the tree and passes its root to bind. bind looks up eight children by id
 * in a fixed order and takes one more reference straight from the root. The binding is built only
 * when every lookup succeeds; otherwise the first missing id is named in a NullPointerException.
 */
package com.lanvino.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;

public final class PresenceChooserBinding implements ViewBinding {
  /**
   * Same object as presenceChooserContainer, since bind fills both from the rootView argument.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView imPersonalStatusTitle;

  /**
   * Taken from the root without a lookup, so it can never be the missing view and its id is never
   * checked.
   */
  @NonNull
  public final RelativeLayout presenceChooserContainer;

  @NonNull
  public final RecyclerView presenceChooserList;

  @NonNull
  public final FrameLayout presenceChooserPresenceNoteContainer;

  @NonNull
  public final ImageView presenceChoserDone;

  @NonNull
  public final ImageView presenceChoserPresenceNoteClear;

  @NonNull
  public final LinearLayout presenceChoserPresenceNoteContainerBig;

  @NonNull
  public final EditText presenceChoserPresenceNoteMessage;

  @NonNull
  public final RelativeLayout presenceChoserTopActionBar;

  /**
   * Private, with bind as the only caller. bind passes nine views, all found by lookup except the
   * container, which is the root itself.
   */
  private PresenceChooserBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView imPersonalStatusTitle, @NonNull RelativeLayout presenceChooserContainer,
      @NonNull RecyclerView presenceChooserList,
      @NonNull FrameLayout presenceChooserPresenceNoteContainer,
      @NonNull ImageView presenceChoserDone, @NonNull ImageView presenceChoserPresenceNoteClear,
      @NonNull LinearLayout presenceChoserPresenceNoteContainerBig,
      @NonNull EditText presenceChoserPresenceNoteMessage,
      @NonNull RelativeLayout presenceChoserTopActionBar) {
    this.rootView = rootView;
    this.imPersonalStatusTitle = imPersonalStatusTitle;
    this.presenceChooserContainer = presenceChooserContainer;
    this.presenceChooserList = presenceChooserList;
    this.presenceChooserPresenceNoteContainer = presenceChooserPresenceNoteContainer;
    this.presenceChoserDone = presenceChoserDone;
    this.presenceChoserPresenceNoteClear = presenceChoserPresenceNoteClear;
    this.presenceChoserPresenceNoteContainerBig = presenceChoserPresenceNoteContainerBig;
    this.presenceChoserPresenceNoteMessage = presenceChoserPresenceNoteMessage;
    this.presenceChoserTopActionBar = presenceChoserTopActionBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresenceChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresenceChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because attachToRoot is false. A true attachToParent
    // then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.presence_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresenceChooserBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in the order the fields are declared, with the container taken right after the
      // title without a lookup. That order decides which id is reported when several are absent.
      id = R.id.im_personal_status_title;
      TextView imPersonalStatusTitle = (TextView) rootView.findViewById(id);
      if (imPersonalStatusTitle == null) {
        break missingId;
      }

      // This is a cast only, with no search. The root must be a RelativeLayout, or this throws
      // ClassCastException before the later views are checked.
      RelativeLayout presenceChooserContainer = (RelativeLayout) rootView;

      id = R.id.presence_chooser_list;
      RecyclerView presenceChooserList = (RecyclerView) rootView.findViewById(id);
      if (presenceChooserList == null) {
        break missingId;
      }

      id = R.id.presence_chooser_presence_note_container;
      FrameLayout presenceChooserPresenceNoteContainer = (FrameLayout) rootView.findViewById(id);
      if (presenceChooserPresenceNoteContainer == null) {
        break missingId;
      }

      id = R.id.presence_choser_done;
      ImageView presenceChoserDone = (ImageView) rootView.findViewById(id);
      if (presenceChoserDone == null) {
        break missingId;
      }

      id = R.id.presence_choser_presence_note_clear;
      ImageView presenceChoserPresenceNoteClear = (ImageView) rootView.findViewById(id);
      if (presenceChoserPresenceNoteClear == null) {
        break missingId;
      }

      id = R.id.presence_choser_presence_note_container_big;
      LinearLayout presenceChoserPresenceNoteContainerBig = (LinearLayout) rootView.findViewById(id);
      if (presenceChoserPresenceNoteContainerBig == null) {
        break missingId;
      }

      id = R.id.presence_choser_presence_note_message;
      // Must be an EditText for the cast to succeed; a plain TextView with this id would throw
      // ClassCastException.
      EditText presenceChoserPresenceNoteMessage = (EditText) rootView.findViewById(id);
      if (presenceChoserPresenceNoteMessage == null) {
        break missingId;
      }

      id = R.id.presence_choser_top_action_bar;
      RelativeLayout presenceChoserTopActionBar = (RelativeLayout) rootView.findViewById(id);
      if (presenceChoserTopActionBar == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as presenceChooserContainer, so
      // getRoot and that field return the same view.
      return new PresenceChooserBinding((RelativeLayout) rootView, imPersonalStatusTitle,
          presenceChooserContainer, presenceChooserList, presenceChooserPresenceNoteContainer,
          presenceChoserDone, presenceChoserPresenceNoteClear, presenceChoserPresenceNoteContainerBig,
          presenceChoserPresenceNoteMessage, presenceChoserTopActionBar);
    }
    // If, say, the list and the note container are both absent, the list is checked first, so id
    // holds presence_chooser_list and only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
