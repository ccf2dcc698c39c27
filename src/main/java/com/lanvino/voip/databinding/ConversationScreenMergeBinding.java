/*
 * Binds the views of the conversation_screen_merge layout to typed, final, public fields, so
 * callers do not need their own findViewById calls. Both static entry points lead to one path.
 * inflate adds the layout's views into a caller-supplied parent and then passes that same parent
 * to bind. bind can also be called directly on any view that already holds those children. bind
 * looks up 27 ids in a fixed order and throws at the first one that is absent, so an instance
 * exists only when every view was found. The toolbar id is wrapped in a nested
 * ConversationToolbarBinding instead of being stored as a raw view.
 */
package com.lanvino.voip.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.databinding.ConversationToolbarBinding;
import com.lanvino.common.uireusable.CustomSearchView;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView;
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator;

/**
 * Holds references only and creates no views itself. Every field is final and set once by the
 * private constructor, so an instance cannot be pointed at another view tree; to get references
 * into a different tree, call bind again on it.
 */
public final class ConversationScreenMergeBinding implements ViewBinding {
  /**
   * When the binding comes from inflate, this is the parent ViewGroup the layout was added into,
   * not a view of the layout itself. That is why it is typed as plain View and is never cast.
   */
  @NonNull
  private final View rootView;

  /**
   * Typed as the app's ComposeMessageView, so the view carrying this id must be that class or a
   * subclass. A view of another class under the same id makes the assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final ComposeMessageView conversationScreenComposeContainer;

  @NonNull
  public final TextView conversationScreenFilterableNoResults;

  /**
   * As with the compose view, the view under this id must be a TypingIndicator or a subclass, or
   * the lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final TypingIndicator conversationScreenLlTypingContainer;

  @NonNull
  public final FrameLayout conversationScreenMessagesContainer;

  /**
   * Looked up independently of the container below. bind does not check that this text view
   * actually sits inside conversationScreenMoreMessagesContainer.
   */
  @NonNull
  public final TextView conversationScreenMoreMessages;

  @NonNull
  public final LinearLayout conversationScreenMoreMessagesContainer;

  @NonNull
  public final TextView conversationScreenMselNumber;

  /**
   * The multiselect toolbar and its four ImageView buttons are separate fields. Showing or hiding
   * this toolbar changes only this view's state and does not touch the button fields' own
   * properties.
   */
  @NonNull
  public final LinearLayout conversationScreenMselToolbar;

  @NonNull
  public final ImageView conversationScreenMultiselectBack;

  @NonNull
  public final ImageView conversationScreenMultiselectCopy;

  @NonNull
  public final ImageView conversationScreenMultiselectDelete;

  @NonNull
  public final ImageView conversationScreenMultiselectForward;

  /**
   * The panel and its condensed and expanded sub-layouts are each found by their own id anywhere
   * under rootView. Their nesting in the layout is not verified here.
   */
  @NonNull
  public final FrameLayout conversationScreenParticipantsPanel;

  @NonNull
  public final RelativeLayout conversationScreenParticipantsPanelCondensedParticipants;

  @NonNull
  public final TextView conversationScreenParticipantsPanelCondensedParticipantsButtonShow;

  @NonNull
  public final TextView conversationScreenParticipantsPanelCondensedParticipantsText;

  @NonNull
  public final ConstraintLayout conversationScreenParticipantsPanelExpandedParticipants;

  @NonNull
  public final TextView conversationScreenParticipantsPanelExpandedParticipantsHideButton;

  @NonNull
  public final TextView conversationScreenParticipantsPanelExpandedParticipantsText;

  /**
   * Declared as plain View, so bind accepts any view class under this id. Callers get only View
   * methods unless they cast.
   */
  @NonNull
  public final View conversationScreenParticipantsPanelsShadow;

  @NonNull
  public final ProgressBar conversationScreenProgress;

  /**
   * Only the view reference is bound. No adapter or layout manager is set here, so the list shows
   * nothing until the caller attaches them.
   */
  @NonNull
  public final RecyclerView conversationScreenRecyclerView;

  /**
   * CustomSearchView comes from the common module. As with the other typed fields, a view of
   * another class under this id fails the assignment in bind.
   */
  @NonNull
  public final CustomSearchView conversationScreenSearchView;

  /**
   * Bound by id only, with no refresh listener registered here.
   */
  @NonNull
  public final SwipeRefreshLayout conversationScreenSwipeRefresh;

  /**
   * The field name matches the id converstation_screen_toolbar_container that bind looks up,
   * spelling included.
   */
  @NonNull
  public final FrameLayout converstationScreenToolbarContainer;

  /**
   * A ConstraintLayout found by id somewhere under the root. It is a different object from
   * rootView, which is the parent the views were inflated into.
   */
  @NonNull
  public final ConstraintLayout mainConversationContainer;

  /**
   * Not a view but a nested ConversationToolbarBinding, built over the view whose id is
   * screen_toolbar_left. Views inside that toolbar are reached through this object's own fields.
   */
  @NonNull
  public final ConversationToolbarBinding screenToolbarLeft;

  /**
   * Private, so instances come only from bind, which passes only values it has already checked
   * against null. Parameters are positional and many neighbours share a type, such as TextView and
   * ImageView. A swapped argument in bind would still compile but would put a view into the wrong
   * field.
   */
  private ConversationScreenMergeBinding(@NonNull View rootView,
      @NonNull ComposeMessageView conversationScreenComposeContainer,
      @NonNull TextView conversationScreenFilterableNoResults,
      @NonNull TypingIndicator conversationScreenLlTypingContainer,
      @NonNull FrameLayout conversationScreenMessagesContainer,
      @NonNull TextView conversationScreenMoreMessages,
      @NonNull LinearLayout conversationScreenMoreMessagesContainer,
      @NonNull TextView conversationScreenMselNumber,
      @NonNull LinearLayout conversationScreenMselToolbar,
      @NonNull ImageView conversationScreenMultiselectBack,
      @NonNull ImageView conversationScreenMultiselectCopy,
      @NonNull ImageView conversationScreenMultiselectDelete,
      @NonNull ImageView conversationScreenMultiselectForward,
      @NonNull FrameLayout conversationScreenParticipantsPanel,
      @NonNull RelativeLayout conversationScreenParticipantsPanelCondensedParticipants,
      @NonNull TextView conversationScreenParticipantsPanelCondensedParticipantsButtonShow,
      @NonNull TextView conversationScreenParticipantsPanelCondensedParticipantsText,
      @NonNull ConstraintLayout conversationScreenParticipantsPanelExpandedParticipants,
      @NonNull TextView conversationScreenParticipantsPanelExpandedParticipantsHideButton,
      @NonNull TextView conversationScreenParticipantsPanelExpandedParticipantsText,
      @NonNull View conversationScreenParticipantsPanelsShadow,
      @NonNull ProgressBar conversationScreenProgress,
      @NonNull RecyclerView conversationScreenRecyclerView,
      @NonNull CustomSearchView conversationScreenSearchView,
      @NonNull SwipeRefreshLayout conversationScreenSwipeRefresh,
      @NonNull FrameLayout converstationScreenToolbarContainer,
      @NonNull ConstraintLayout mainConversationContainer,
      @NonNull ConversationToolbarBinding screenToolbarLeft) {
    this.rootView = rootView;
    this.conversationScreenComposeContainer = conversationScreenComposeContainer;
    this.conversationScreenFilterableNoResults = conversationScreenFilterableNoResults;
    this.conversationScreenLlTypingContainer = conversationScreenLlTypingContainer;
    this.conversationScreenMessagesContainer = conversationScreenMessagesContainer;
    this.conversationScreenMoreMessages = conversationScreenMoreMessages;
    this.conversationScreenMoreMessagesContainer = conversationScreenMoreMessagesContainer;
    this.conversationScreenMselNumber = conversationScreenMselNumber;
    this.conversationScreenMselToolbar = conversationScreenMselToolbar;
    this.conversationScreenMultiselectBack = conversationScreenMultiselectBack;
    this.conversationScreenMultiselectCopy = conversationScreenMultiselectCopy;
    this.conversationScreenMultiselectDelete = conversationScreenMultiselectDelete;
    this.conversationScreenMultiselectForward = conversationScreenMultiselectForward;
    this.conversationScreenParticipantsPanel = conversationScreenParticipantsPanel;
    this.conversationScreenParticipantsPanelCondensedParticipants = conversationScreenParticipantsPanelCondensedParticipants;
    this.conversationScreenParticipantsPanelCondensedParticipantsButtonShow = conversationScreenParticipantsPanelCondensedParticipantsButtonShow;
    this.conversationScreenParticipantsPanelCondensedParticipantsText = conversationScreenParticipantsPanelCondensedParticipantsText;
    this.conversationScreenParticipantsPanelExpandedParticipants = conversationScreenParticipantsPanelExpandedParticipants;
    this.conversationScreenParticipantsPanelExpandedParticipantsHideButton = conversationScreenParticipantsPanelExpandedParticipantsHideButton;
    this.conversationScreenParticipantsPanelExpandedParticipantsText = conversationScreenParticipantsPanelExpandedParticipantsText;
    this.conversationScreenParticipantsPanelsShadow = conversationScreenParticipantsPanelsShadow;
    this.conversationScreenProgress = conversationScreenProgress;
    this.conversationScreenRecyclerView = conversationScreenRecyclerView;
    this.conversationScreenSearchView = conversationScreenSearchView;
    this.conversationScreenSwipeRefresh = conversationScreenSwipeRefresh;
    this.converstationScreenToolbarContainer = converstationScreenToolbarContainer;
    this.mainConversationContainer = mainConversationContainer;
    this.screenToolbarLeft = screenToolbarLeft;
  }

  /**
   * Returns the stored root unchanged. For an inflated binding that is the caller's parent
   * container, so removing or hiding this root affects everything else in that parent too.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Only a parent-taking form exists, because the views are added straight into parent and bound
   * from there. There is no standalone root for it to return.
   */
  @NonNull
  public static ConversationScreenMergeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime. A null parent is rejected here, before any inflation,
    // with a NullPointerException whose message is just "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent because parent is non-null.
    // Its return value is dropped because bind searches from parent itself.
    inflater.inflate(R.layout.conversation_screen_merge, parent);
    // Binding from parent means a view already in parent that reuses one of these ids can be
    // matched instead of the newly inflated one, since findViewById returns the first match it
    // reaches.
    return bind(parent);
  }

  /**
   * Searches rootView and its descendants and neither inflates nor attaches anything. It works on
   * any subtree that already contains all 27 ids, whether it was inflated here or elsewhere.
   */
  @NonNull
  public static ConversationScreenMergeBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it still names the view that was
    // missing.
    int id;
    // Labelled block: every null lookup breaks out to the error code after the block, and the
    // success path returns from inside it. Control therefore reaches the throw only when a view is
    // missing.
    missingId: {
      id = R.id.conversation_screen_compose_container;
      ComposeMessageView conversationScreenComposeContainer = rootView.findViewById(id);
      // Example: if the compose container is found but conversation_screen_filterable_no_results
      // is not, id was just set to that second id. The break then skips the remaining 25 lookups,
      // and the exception names that id.
      if (conversationScreenComposeContainer == null) {
        break missingId;
      }

      id = R.id.conversation_screen_filterable_no_results;
      TextView conversationScreenFilterableNoResults = rootView.findViewById(id);
      if (conversationScreenFilterableNoResults == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are missing only the first in the
      // sequence is reported. Supplying it can expose the next missing view on a later run.
      id = R.id.conversation_screen_llTypingContainer;
      TypingIndicator conversationScreenLlTypingContainer = rootView.findViewById(id);
      if (conversationScreenLlTypingContainer == null) {
        break missingId;
      }

      id = R.id.conversation_screen_messages_container;
      FrameLayout conversationScreenMessagesContainer = rootView.findViewById(id);
      if (conversationScreenMessagesContainer == null) {
        break missingId;
      }

      id = R.id.conversation_screen_more_messages;
      TextView conversationScreenMoreMessages = rootView.findViewById(id);
      if (conversationScreenMoreMessages == null) {
        break missingId;
      }

      id = R.id.conversation_screen_more_messages_container;
      LinearLayout conversationScreenMoreMessagesContainer = rootView.findViewById(id);
      if (conversationScreenMoreMessagesContainer == null) {
        break missingId;
      }

      id = R.id.conversation_screen_msel_number;
      TextView conversationScreenMselNumber = rootView.findViewById(id);
      if (conversationScreenMselNumber == null) {
        break missingId;
      }

      id = R.id.conversation_screen_msel_toolbar;
      LinearLayout conversationScreenMselToolbar = rootView.findViewById(id);
      if (conversationScreenMselToolbar == null) {
        break missingId;
      }

      id = R.id.conversation_screen_multiselect_back;
      ImageView conversationScreenMultiselectBack = rootView.findViewById(id);
      if (conversationScreenMultiselectBack == null) {
        break missingId;
      }

      id = R.id.conversation_screen_multiselect_copy;
      ImageView conversationScreenMultiselectCopy = rootView.findViewById(id);
      if (conversationScreenMultiselectCopy == null) {
        break missingId;
      }

      id = R.id.conversation_screen_multiselect_delete;
      ImageView conversationScreenMultiselectDelete = rootView.findViewById(id);
      if (conversationScreenMultiselectDelete == null) {
        break missingId;
      }

      id = R.id.conversation_screen_multiselect_forward;
      ImageView conversationScreenMultiselectForward = rootView.findViewById(id);
      if (conversationScreenMultiselectForward == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel;
      FrameLayout conversationScreenParticipantsPanel = rootView.findViewById(id);
      if (conversationScreenParticipantsPanel == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_condensed_participants;
      RelativeLayout conversationScreenParticipantsPanelCondensedParticipants = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelCondensedParticipants == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_condensed_participants_button_show;
      TextView conversationScreenParticipantsPanelCondensedParticipantsButtonShow = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelCondensedParticipantsButtonShow == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_condensed_participants_text;
      TextView conversationScreenParticipantsPanelCondensedParticipantsText = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelCondensedParticipantsText == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_expanded_participants;
      ConstraintLayout conversationScreenParticipantsPanelExpandedParticipants = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelExpandedParticipants == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_expanded_participants_hide_button;
      TextView conversationScreenParticipantsPanelExpandedParticipantsHideButton = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelExpandedParticipantsHideButton == null) {
        break missingId;
      }

      id = R.id.conversation_screen_participants_panel_expanded_participants_text;
      TextView conversationScreenParticipantsPanelExpandedParticipantsText = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelExpandedParticipantsText == null) {
        break missingId;
      }

      // Looked up as plain View, so unlike its neighbours this lookup cannot fail on type, only on
      // absence.
      id = R.id.conversation_screen_participants_panels_shadow;
      View conversationScreenParticipantsPanelsShadow = rootView.findViewById(id);
      if (conversationScreenParticipantsPanelsShadow == null) {
        break missingId;
      }

      id = R.id.conversation_screen_progress;
      ProgressBar conversationScreenProgress = rootView.findViewById(id);
      if (conversationScreenProgress == null) {
        break missingId;
      }

      id = R.id.conversation_screen_recycler_view;
      RecyclerView conversationScreenRecyclerView = rootView.findViewById(id);
      if (conversationScreenRecyclerView == null) {
        break missingId;
      }

      id = R.id.conversation_screen_search_view;
      CustomSearchView conversationScreenSearchView = rootView.findViewById(id);
      if (conversationScreenSearchView == null) {
        break missingId;
      }

      id = R.id.conversation_screen_swipe_refresh;
      SwipeRefreshLayout conversationScreenSwipeRefresh = rootView.findViewById(id);
      if (conversationScreenSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.converstation_screen_toolbar_container;
      FrameLayout converstationScreenToolbarContainer = rootView.findViewById(id);
      if (converstationScreenToolbarContainer == null) {
        break missingId;
      }

      id = R.id.main_conversation_container;
      ConstraintLayout mainConversationContainer = rootView.findViewById(id);
      if (mainConversationContainer == null) {
        break missingId;
      }

      id = R.id.screen_toolbar_left;
      // Fetched as plain View because only the nested binding below needs the toolbar's concrete
      // structure. The null check still runs first, so a missing toolbar is reported under this
      // id.
      View screenToolbarLeft = rootView.findViewById(id);
      if (screenToolbarLeft == null) {
        break missingId;
      }
      // Whatever ConversationToolbarBinding.bind throws is not caught here and propagates to this
      // method's caller.
      ConversationToolbarBinding binding_screenToolbarLeft = ConversationToolbarBinding.bind(screenToolbarLeft);

      // Reached only after all 27 lookups succeed, so the constructor's @NonNull parameters hold.
      // The arguments must stay in the constructor's parameter order.
      return new ConversationScreenMergeBinding(rootView, conversationScreenComposeContainer,
          conversationScreenFilterableNoResults, conversationScreenLlTypingContainer,
          conversationScreenMessagesContainer, conversationScreenMoreMessages,
          conversationScreenMoreMessagesContainer, conversationScreenMselNumber,
          conversationScreenMselToolbar, conversationScreenMultiselectBack,
          conversationScreenMultiselectCopy, conversationScreenMultiselectDelete,
          conversationScreenMultiselectForward, conversationScreenParticipantsPanel,
          conversationScreenParticipantsPanelCondensedParticipants,
          conversationScreenParticipantsPanelCondensedParticipantsButtonShow,
          conversationScreenParticipantsPanelCondensedParticipantsText,
          conversationScreenParticipantsPanelExpandedParticipants,
          conversationScreenParticipantsPanelExpandedParticipantsHideButton,
          conversationScreenParticipantsPanelExpandedParticipantsText,
          conversationScreenParticipantsPanelsShadow, conversationScreenProgress,
          conversationScreenRecyclerView, conversationScreenSearchView,
          conversationScreenSwipeRefresh, converstationScreenToolbarContainer,
          mainConversationContainer, binding_screenToolbarLeft);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/entry
    // name, and it throws Resources.NotFoundException if rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The resolved name is appended to the fixed prefix. No partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
