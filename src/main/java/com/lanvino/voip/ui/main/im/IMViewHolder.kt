/*
 * Holds the RecyclerView view holders for a chat message list, arranged as one sealed hierarchy
 * with families for text bubbles, file and image transfers, local dividers and notices, conference
 * and room invites, shared-file messages, and search-filtered results. Each holder looks up its
 * child views once, when it is constructed, and exposes bind or update methods that copy an item's
 * fields into those views and attach click handlers. Most click handlers wrap the screen callback.
 * Holders that set the selection and mark overlays in their init blocks can be highlighted through
 * the shared base methods. The base also provides the XMPP buddy lookup and the mention processing
 * that subclasses reuse.
 */
package com.lanvino.voip.ui.main.im

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.dataprovider.InstantMessageDataProvider
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.filetransfer.loadFileInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.getStatusText
import com.lanvino.common.controller.im.storiodb.entities.isErrorTextVisible
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFT
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFileNotExists
import com.lanvino.common.controller.im.storiodb.entities.showAcceptDeclineButtons
import com.lanvino.common.controller.im.storiodb.entities.showCancelButton
import com.lanvino.common.controller.im.storiodb.entities.showHorizontalProgressBar
import com.lanvino.common.controller.im.storiodb.entities.showIndeterminateProgressBar
import com.lanvino.common.controller.im.storiodb.entities.showProgressBar
import com.lanvino.common.controller.im.storiodb.entities.transferSuccessfullyFinished
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.glide.GlideApp
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.glideSafe
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.ui.util.SearchQueryColorizer
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.EmoticonUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.LongClickLinkMovementMethod
import com.lanvino.common.xmpp.BareJid
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.im.ConvAdapter.IInstantMessageListAdapterCallback
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.collections.firstOrNull
import kotlin.text.dropLast

/**
 * Log tag used for error logging and for the debug-only crash reports raised in this file.
 */
private const val TAG = "IMViewHolder"

/**
 * The private constructor of the sealed base means only the holder classes nested in this file can
 * extend it, so a `when` over a holder can cover every kind.
 */
sealed class IMViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Taken from the item view so holders can resolve strings and colors without being given a
     * context.
     */
    val context: Context = itemView.context

    /**
     * Stays null unless a subclass init block finds the overlay view, and that null is what makes
     * isSelectable false for local messages and filtered results.
     */
    var selectOverlay: View? = null
    var markOverlay: View? = null

    /**
     * Does nothing on holders without a select overlay, so callers need not check isSelectable
     * first.
     */
    fun setSelection(isSelected: Boolean) {
        selectOverlay?.setVisible(isSelected)
    }
    /**
     * Draws attention to a message: the overlay starts at half opacity and fades to zero over 3500
     * ms. With an AnticipateInterpolator the alpha first moves slightly away from its target
     * before the fade. The view is left VISIBLE at alpha 0 afterwards.
     */
    fun markMessage(){
        markOverlay?.apply {
            alpha = .5f
            visibility = View.VISIBLE
            animate()
                .alpha(0f)
                .setDuration(3500)
                .apply {
                    interpolator = AnticipateInterpolator()
                }
        }
    }

    /**
     * True only when the subclass layout supplied a select overlay view.
     */
    val isSelectable get() = selectOverlay != null

    /**
     * Resolves a buddy from an account plus a JID string. It returns null, and raises a debug-only
     * crash, when the account is missing or the string cannot be parsed as a bare JID. Otherwise
     * it looks the buddy up by the account identifier paired with the bare JID.
     */
    fun getXmppBuddy(account: Account?, jid: String): XmppBuddy? {
        if (account == null) {
            CrashInDebug.with(TAG, "No account.")
            return null
        }

        val from = BareJid.from(jid)

        if (from == null) {
            CrashInDebug.with(TAG, "Could not create bare JID from $jid")
            return null
        }

        val participantKey = XmppChatParticipantKey(account.identifier, from)
        return BriaGraph.xmppBuddies.getBuddy(participantKey)
    }

    /**
     * A member extension, so it can only be called from inside a holder. It also makes the avatar
     * visible in case a previous bind hid it.
     */
    fun CircleImageView.loadAndShowAvatar(avatar: Avatar) {
        loadAvatar(avatar)
        visibility = View.VISIBLE
    }

    /**
     * Sets the text and forces the view visible, because a recycled holder may have hidden it
     * earlier.
     */
    fun TextView.setAndShowText(text: String?) {
        setText(text)
        visibility = View.VISIBLE
    }

    /**
     * Hands the mention work to the shared helper, wrapping the screen callback into two separate
     * click actions: one for tapping another buddy's mention and one for tapping a self mention.
     */
    fun processMentions(
        messageText: String,
        spanForeColor: Int,
        isChatRoom: Boolean,
        screenCallback: IInstantMessageListAdapterCallback,
        isIncoming: Boolean
    ): CharSequence? {
        return BriaGraph.imListAdapterMentionsHelper.processMentions(
            messageText, spanForeColor, isChatRoom,
            ProcessMentionsBuddyClickedAction(screenCallback),
            ProcessMentionsSelfClickedAction(screenCallback),
            isIncoming
        )
    }

    /**
     * Chat bubble holder with an optional article preview. Its init block wires the overlays and
     * installs a link movement method so links in the message text respond to taps and
     * long-presses.
     */
    sealed class Text private constructor(itemView: View) : IMViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.im_item_text)
        private val bubble: LinearLayout = itemView.findViewById(R.id.im_item_bubble)

        /**
         * Public because updateArticle only ever makes this container visible, and no code in this
         * file hides it again for items that have no preview.
         */
        val articleContainer: View = itemView.findViewById(R.id.im_item_article_preview)
        private val articleTitle: TextView = articleContainer.findViewById(R.id.message_article_title)
        private val articleDetails: TextView = articleContainer.findViewById(R.id.message_article_details)
        private val articlePhoto: ImageView = articleContainer.findViewById(R.id.message_article_photo)

        init {
            selectOverlay = itemView.findViewById(R.id.im_item_select_overlay)
            markOverlay = itemView.findViewById(R.id.im_item_mark_overlay)
            text.movementMethod = LongClickLinkMovementMethod.instanceObject
        }

        /**
         * Incoming bubbles add a sender avatar and name, which are exposed to be filled in by the
         * binding code.
         */
        class Incoming(itemView: View) : Text(itemView) {
            val avatar: CircleImageView = itemView.findViewById(R.id.im_item_avatar)
            val name: TextView = itemView.findViewById(R.id.im_item_participant_name)
        }

        class Outgoing(itemView: View) : Text(itemView) {
            private val errorText: TextView = itemView.findViewById(R.id.im_item_error_text)

            /**
             * The error line is shown exactly when sending failed. The resend listener is attached
             * only in that case, so a recycled holder may still hold an old listener, but the view
             * carrying it is hidden.
             */
            fun updateStatus(item: MessageListItemData, screenCallback: IInstantMessageListAdapterCallback) {
                errorText.setVisible(item.failedToSend)
                if (item.failedToSend) {
                    errorText.onClick(TextOutgoingResendAction(screenCallback, item))
                }
            }
        }

        /**
         * Chooses the bubble shape so consecutive messages from the same JID in the same direction
         * read as one group. For three incoming messages from the same JID in a row, the first
         * gets top, the second gets mid (same sender on both sides) and the third gets bottom. A
         * lone message gets top, because top is used whenever the previous item does not continue
         * the run.
         */
        fun updateBubbleShape(previousItem: MessageListItemData?, item: MessageListItemData, nextItem: MessageListItemData?) {
            when (this) {
                is Incoming -> {
                    // TextUtils.equals treats two null JIDs as equal, so items without a JID still
                    // group together.
                    val isCurrentItemMiddle =
                        previousItem != null && previousItem.isIncomingText() && TextUtils.equals(item.jid, previousItem.jid)
                    val isNextItemMiddle =
                        nextItem != null && nextItem.isIncomingText() && TextUtils.equals(item.jid, nextItem.jid)
                    bubble.setBackgroundResource(
                        when {
                            isCurrentItemMiddle ->
                                if (isNextItemMiddle)
                                    R.drawable.ic_im_incoming_bubble_mid
                                else
                                    R.drawable.ic_im_incoming_bubble_bottom
                            else -> R.drawable.ic_im_incoming_bubble_top
                        }
                    )
                }
                is Outgoing -> {
                    val isCurrentItemMiddle =
                        previousItem != null && previousItem.isOutgoingText() && TextUtils.equals(item.jid, previousItem.jid)
                    val isNextItemMiddle =
                        nextItem != null && nextItem.isOutgoingText() && TextUtils.equals(item.jid, nextItem.jid)
                    bubble.setBackgroundResource(
                        when {
                            isCurrentItemMiddle ->
                                if (isNextItemMiddle)
                                    R.drawable.ic_im_outgoing_bubble_mid
                                else
                                    R.drawable.ic_im_outgoing_bubble_bottom
                            else -> R.drawable.ic_im_outgoing_bubble_top
                        }
                    )
                }
            }
        }

        /**
         * Fills the article preview. Details are hidden when null or empty. The photo is loaded
         * with the caller-supplied Glide builder only when a URL exists and the caller says there
         * is room for it; otherwise the photo view is hidden.
         */
        fun updateArticle(
            item: MessageListItemData,
            glideBuilder: RequestBuilder<Bitmap>,
            glideOptions: RequestOptions,
            isToSmallToShowPhoto: Boolean
        ) {
            articleContainer.setVisibility(View.VISIBLE)
            articleTitle.setText(item.articleTitle)
            if (TextUtils.isEmpty(item.articleDetails)) {
                articleDetails.setVisibility(View.GONE)
            } else {
                articleDetails.setText(item.articleDetails)
                articleDetails.setVisibility(View.VISIBLE)
            }

            if (item.articlePhotoUrl != null && !isToSmallToShowPhoto) {
                articlePhoto.setVisibility(View.VISIBLE)
                glideBuilder
                    .load(item.articlePhotoUrl)
                    .into(articlePhoto)
            } else {
                articlePhoto.setVisibility(View.GONE)
            }

        }
    }

    /**
     * Holder for file and image transfers. The accept and decline buttons and the final image
     * views stay null unless a concrete subclass assigns them in its init block, which runs after
     * this base init. update() checks for null to cover every variant.
     */
    sealed class Media private constructor(itemView: View) : IMViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.im_item_title)
        val size: TextView = itemView.findViewById(R.id.im_item_description)
        val transferIcon: ImageView = itemView.findViewById(R.id.im_item_file_placeholder)
        private val bubble: ConstraintLayout = itemView.findViewById(R.id.im_item_bubble)
        private val cancelButton: Button = itemView.findViewById(R.id.im_item_cancel_button)
        private val errorText: TextView = itemView.findViewById(R.id.im_item_error_text)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.im_item_progress_bar)

        var acceptButton: Button? = null
        var declineButton: Button? = null
        var finalImageContainer: CardView? = null
        var finalImage: ImageView? = null

        init {
            selectOverlay = itemView.findViewById(R.id.im_item_select_overlay)
            markOverlay = itemView.findViewById(R.id.im_item_mark_overlay)
        }

        /**
         * Binds the full transfer state. Every control is explicitly shown or hidden on each call
         * so that state from a recycled holder does not leak into the new item.
         */
        fun update(item: MessageListItemData, screenCallback: IInstantMessageListAdapterCallback, isInSelectMode: Boolean) {

            name.text = item.fileName
            // The size label is the tFileSize template formatted with the item's file size.
            size.text = context.getString(R.string.tFileSize, item.fileSize)

            // Tapping either the file name or the transfer icon selects the item while select mode
            // is on and otherwise opens it, according to the mode flag captured here at bind time.
            name.onClick(MediaSelectOrOpenFirstAction(isInSelectMode, screenCallback, item))
            transferIcon.onClick(MediaSelectOrOpenSecondAction(isInSelectMode, screenCallback, item))

            // The cancel listener is attached only when the button is shown.
            cancelButton.apply {
                if (item.showCancelButton) {
                    setOnClickListener(MediaRejectFileAltClick(item, screenCallback))
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            // Present only on incoming variants. Accept and decline appear together, driven by the
            // same flag.
            acceptButton?.apply {
                if (item.showAcceptDeclineButtons) {
                    setOnClickListener(MediaAcceptFileClick(item, screenCallback))
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            declineButton?.apply {
                if (item.showAcceptDeclineButtons) {
                    setOnClickListener(MediaRejectFileClick(item, screenCallback))
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            // The determinate progress value is written only for the horizontal style, while the
            // indeterminate flag is refreshed on every bind. A hidden bar is reset to 0 so a
            // reused holder never briefly shows stale progress.
            progressBar.apply {
                val showProgressBar = item.showProgressBar
                setVisible(showProgressBar)
                if (showProgressBar) {
                    if (item.showHorizontalProgressBar) {
                        progress = item.fileTransferProgress
                    }
                    isIndeterminate = item.showIndeterminateProgressBar
                } else {
                    progress = 0
                }
            }

            // The placeholder bubble stays up until the transfer has finished successfully.
            val showPlaceholder = !item.transferSuccessfullyFinished
            // Only the image variants have these views. For them, a finished transfer swaps the
            // placeholder bubble for the final image; file variants always keep the bubble
            // visible. The `!!` is needed because mutable properties cannot be smart-cast after
            // the null check.
            if (finalImageContainer != null && finalImage != null) {
                finalImageContainer!!.setVisible(!showPlaceholder)
                if (!showPlaceholder) {
                    finalImage!!.onClick(MediaToggleOrOpenAction(isInSelectMode,screenCallback,item))
                    // The final image is center-cropped, with a dark placeholder for outgoing
                    // transfers and a light one for incoming transfers.
                    GlideApp.with(finalImage!!)
                        .loadFileInfo(item.fileInfo)
                        .centerCrop()
                        .placeholder(if (item.isOutgoingFT) R.drawable.ic_image_dark else R.drawable.ic_image_light)
                        .into(finalImage!!)
                }
                bubble.setVisible(showPlaceholder)
            } else {
                bubble.visibility = View.VISIBLE
            }

            // Error text can only appear while the placeholder is shown. For an outgoing file that
            // no longer exists, the message is not clickable. For any other outgoing failure, a
            // tap triggers a retry. An incoming transfer shows its status text without a click
            // action, and any other item gets empty text.
            errorText.apply {
                val showErrorText = showPlaceholder && item.isErrorTextVisible
                setVisible(showErrorText)
                if (showErrorText) {
                    text = if (item.isOutgoingFT) {
                        if (item.isOutgoingFileNotExists) {
                            isClickable = false
                            context.getString(R.string.tFileDoesNotExist, "")
                        } else {
                            isClickable = true
                            // Inside this branch showPlaceholder is true, so the flag passed to
                            // the retry click is false.
                            setOnClickListener(MediaRetryFileClick(!showPlaceholder, item, screenCallback))
                            context.getString(R.string.tNotSentErrorMessage)
                        }
                    } else if (item.isIncomingFT) {
                        isClickable = false
                        item.getStatusText(context)
                    } else {
                        ""
                    }
                }
            }
        }

        /**
         * Incoming files add accept and decline buttons but have no final image view.
         */
        class IncomingFile(itemView: View) : Media(itemView) {
            init {
                acceptButton = itemView.findViewById(R.id.im_item_accept_button)
                declineButton = itemView.findViewById(R.id.im_item_decline_button)
            }
        }

        /**
         * Outgoing files use only the shared views, so every optional Media view stays null.
         */
        class OutgoingFile(itemView: View) : Media(itemView)

        /**
         * Incoming images use all the optional views: accept, decline and the final image.
         */
        class IncomingImage(itemView: View) : Media(itemView) {
            init {
                acceptButton = itemView.findViewById(R.id.im_item_accept_button)
                declineButton = itemView.findViewById(R.id.im_item_decline_button)
                finalImageContainer = itemView.findViewById(R.id.im_item_final_image_container)
                finalImage = itemView.findViewById(R.id.im_item_final_image)
            }
        }

        /**
         * Outgoing images have a final image but no accept or decline buttons.
         */
        class OutgoingImage(itemView: View) : Media(itemView) {
            init {
                finalImageContainer = itemView.findViewById(R.id.im_item_final_image_container)
                finalImage = itemView.findViewById(R.id.im_item_final_image)
            }

            /**
             * Loads a center-cropped preview of the file into the transfer icon slot, with the
             * dark image drawable shown as a placeholder while it loads.
             */
            fun loadImage(fileInfo: FileInfo){
                GlideApp.with(transferIcon)
                    .loadFileInfo(fileInfo)
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_dark)
                    .into(transferIcon)
            }
        }
    }

    /**
     * Non-message rows. They never set an overlay, so they cannot be selected or marked.
     */
    sealed class LocalMessage private constructor(itemView: View) : IMViewHolder(itemView) {
        class DateTimeDivider(itemView: View) : LocalMessage(itemView) {

            private val date: TextView = itemView.findViewById(R.id.im_item_date_divider)

            /**
             * The "no more messages" singleton is matched by equality, and date dividers are
             * formatted from their date and time strings. Any other item raises a debug-only crash
             * and leaves the text empty.
             */
            fun bind(item: MessageListItemData) {
                date.text = when (item) {
                    MessageListItemData.NoMoreMessagesDivider ->
                        date.context.resources.getString(R.string.tNoMoreMessages)
                    is MessageListItemData.DateDivider ->
                        date.context.resources.getString(R.string.tDateTimeDivider, item.dateString, item.timeString)
                    else -> {
                        CrashInDebug.with(TAG, "Unexpected item: $item")
                        ""
                    }
                }
            }
        }

        class InfoText(itemView: View) : LocalMessage(itemView) {
            private val text: TextView = itemView.findViewById(R.id.im_item_local_info_text)

            /**
             * Runs the raw text through the shared local-message formatter before displaying it.
             */
            fun setText(rawText: String) {
                text.text = ImHelper.formatLocalMessage(context, rawText)
            }
        }

        class UnreadBar(itemView: View) : LocalMessage(itemView) {
            private val bar: TextView = itemView.findViewById(R.id.im_message_item_message_text)
            /**
             * Picks the template by count: more than one uses the multiple-messages string, so 3
             * unread gives the plural form. A count of 1, or 0, uses the single-message string.
             */
            fun bind(item: MessageListItemData.UnreadMessagesBar) {
                bar.text = if (item.numberOfUnreadMessages > 1) {
                    context.getString(R.string.tMultipleUnreadMessages, item.numberOfUnreadMessages)
                } else {
                    context.getString(R.string.tSingleUnreadMessages, item.numberOfUnreadMessages)
                }
            }
        }

        /**
         * Its text never depends on the item, so it is set once at construction and the holder
         * needs no bind method.
         */
        class GroupChatHeader(itemView: View) : LocalMessage(itemView) {
            private val text: TextView = itemView.findViewById(R.id.im_item_local_info_text)
            init {
                text.setText(R.string.tGroupChatHeader)
            }
        }
    }

    /**
     * Invite holder. The avatar and error views are nullable because findViewById returns null on
     * invite layouts that do not contain them.
     */
    sealed class Invite private constructor(itemView: View) : IMViewHolder(itemView) {
        protected val title: TextView = itemView.findViewById(R.id.im_item_title)
        val description: TextView = itemView.findViewById(R.id.im_item_description)
        protected val joinButton: Button = itemView.findViewById(R.id.im_item_join_button)
        val avatar: CircleImageView? = itemView.findViewById(R.id.im_item_avatar)
        protected val error: TextView? = itemView.findViewById(R.id.im_item_error_text)

        init {
            selectOverlay = itemView.findViewById(R.id.im_item_select_overlay)
            markOverlay = itemView.findViewById(R.id.im_item_mark_overlay)
        }

        /**
         * Conference invites make the description's links tappable and fix the join button label
         * once, at construction.
         */
        class Conference(itemView: View) : Invite(itemView) {
            init {
                description.movementMethod = LongClickLinkMovementMethod.instanceObject
                joinButton.text = context.getString(R.string.tJoinNow)
            }

            /**
             * Binds a conference invite. Joining goes through the collaboration controller, and a
             * failed send exposes a resend action on the error view.
             */
            fun bind(
                item: MessageListItemData,
                displayName: String?,
                screenCallback: IInstantMessageListAdapterCallback,
                collabController: CollaborationController
            ) {
                // With a display name, the title becomes the name, a colon and the join text, and
                // one trailing character is dropped from the end of that combined string. Without
                // a name, the join text resource is used unchanged.
                title.text = displayName
                    ?.let { "$it: ${context.getString(R.string.tJoinMyConference)}".dropLast(1) }
                    ?: context.getString(R.string.tJoinMyConference)
                description.text = item.rawText
                joinButton.onClick(InviteConferenceJoinAction(item, collabController))

                // Layouts without an error view skip this block. When the view exists, it is
                // visible and clickable for resend only when sending failed.
                error?.apply {
                    setVisible(item.failedToSend)
                    if (item.failedToSend) {
                        setOnClickListener(InviteConferenceResendClick(item, screenCallback))
                    }
                }
            }
        }

        /**
         * Room invites fix the join button label at construction. Each bind supplies the title,
         * the description and the join and resend actions.
         */
        class Room(itemView: View) : Invite(itemView) {
            init {
                joinButton.text = context.getString(R.string.tJoin)
            }

            fun bind(item: MessageListItemData, screenCallback: IInstantMessageListAdapterCallback) {
                // Emoticons are injected into the formatted invitation title, which contains the
                // room name.
                title.text = EmoticonUtils.injectEmoticons(context.getString(R.string.tJoinRoomInvitationTitle, item.roomInviteName))
                // Outgoing and incoming invites use different description templates, both filled
                // with the conversation title and the invited room name.
                description.text = if (item.isOutgoing()) {
                    context.getString(R.string.tJoinRoomOutgoingInvitationDescription, screenCallback.getConversationTitle(), item.roomInviteName)
                } else {
                    context.getString(R.string.tJoinRoomInvitationDescription, screenCallback.getConversationTitle(), item.roomInviteName)
                }
                joinButton.setOnClickListener(InviteRoomJoinClick(screenCallback, item))

                error?.apply {
                    setVisible(item.failedToSend)
                    if (item.failedToSend) {
                        setOnClickListener(InviteRoomResendClick(item, screenCallback))
                    }
                }
            }
        }
    }

    /**
     * Holder whose entire content comes from the item's view-model descriptors: sender, image,
     * progress, action button and error. The holder only copies those values into its views and
     * forwards clicks.
     */
    class CpFileShareViewHolder(itemView: View) : IMViewHolder(itemView) {
        //views
        private val senderName: TextView? = itemView.findViewById(R.id.im_item_participant_name)
        private val senderAvatar: CircleImageView? = itemView.findViewById(R.id.im_item_avatar)
        private val image: ImageView = itemView.findViewById(R.id.im_item_file_placeholder)
        private val title: TextView = itemView.findViewById(R.id.im_item_title)
        private val description: TextView = itemView.findViewById(R.id.im_item_description)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.im_item_progress_bar)
        private val buttonAccept: Button? = itemView.findViewById(R.id.im_item_accept_button)
        private val buttonDecline: Button? = itemView.findViewById(R.id.im_item_decline_button)
        private val button: Button = itemView.findViewById(R.id.im_item_cancel_button)
        private val errorText: TextView = itemView.findViewById(R.id.im_item_error_text)
        /**
         * Holds the most recently bound item.
         */
        private var item: MessageListItemData.CpFileShareMessage? = null

        /**
         * This holder never offers accept or decline, so it hides those buttons once, at
         * construction, wherever the layout has them.
         */
        init {
            buttonAccept?.setVisible(false) //not used
            buttonDecline?.setVisible(false) //not used
            selectOverlay = itemView.findViewById(R.id.im_item_select_overlay)
            markOverlay = itemView.findViewById(R.id.im_item_mark_overlay)
        }

        fun bind(item: MessageListItemData.CpFileShareMessage) {
            this.item = item
            val vm = item.vm
            senderAvatar?.setVisible(vm.senderDescriptor.isVisible)
            senderAvatar?.loadAvatar(vm.senderDescriptor.avatar)
            senderName?.setVisible(vm.senderDescriptor.isVisible)
            senderName?.text = vm.senderDescriptor.name

            // The same descriptor drawable serves as both the loading placeholder and the error
            // fallback, so a failed load still shows an icon.
            image.glideSafe
                .loadFileInfo(vm.imageDescriptor.localUriForImage)
                .placeholder(vm.imageDescriptor.drawableRes)
                .error(vm.imageDescriptor.drawableRes)
                .into(image)

            title.text = vm.title
            description.setVisible(true)
            description.text = vm.description

            progressBar.setVisible(vm.progressDescriptor.isVisible)
            progressBar.setIndeterminate(vm.progressDescriptor.isIndeterminate)
            // The max is fixed at 100, so the descriptor's percent maps directly onto the bar; for
            // example, 40 fills 40%.
            progressBar.setMax(100)
            progressBar.setProgress(vm.progressDescriptor.progressPercent)

            button.setVisible(vm.buttonDescriptor.isVisible)
            button.text = vm.buttonDescriptor.text
            // After running the descriptor action with the button's context, the button's
            // visibility is updated at once from isVisibleAfterClick rather than waiting for a
            // rebind.
            button.onClick {
                vm.buttonDescriptor.action(button.context)
                button.setVisible(vm.buttonDescriptor.isVisibleAfterClick)
            }

            errorText.setVisible(vm.errorDescriptor.isVisible)
            errorText.text = vm.errorDescriptor.text
            // The error action runs and the error text hides immediately, ahead of any rebind.
            errorText.onClick {
                vm.errorDescriptor.action()
                errorText.setVisible(false)
            }
        }


    }

    /**
     * Holder for a search-filtered message. It shows the sender, the time and the message text
     * with matches highlighted, and it has no overlays, so it cannot be selected.
     */
    class FilteredMessage(itemView: View) : IMViewHolder(itemView) {
        private val avatar: CircleImageView = itemView.findViewById(R.id.im_item_avatar)
        private val name: TextView = itemView.findViewById(R.id.im_item_participant_name)
        private val dateTime: TextView = itemView.findViewById(R.id.im_item_message_time)
        private val text: TextView = itemView.findViewById(R.id.im_item_message_text)

        /**
         * Builds the text, time, sender avatar and name for one result, then attaches the row
         * click and highlights the filter text.
         */
        fun setView(
            item: MessageListItemData,
            messageDataProvider: InstantMessageDataProvider,
            screenCallback: IInstantMessageListAdapterCallback,
            colorizer: SearchQueryColorizer,
            filterText: String
        ) {
            // Emoticons are injected before mentions are processed, so mention handling works on
            // the emoticon-expanded text.
            val content: String = EmoticonUtils.injectEmoticons(item.getMessage(context))
            val linkColor = context.getColor(ConvAdapter.linkColor)

            val chatRoom = messageDataProvider.chatRoom
            // Counts as a group room only when the provider has a chat room and that room's type
            // equals the CHAT_ROOM id, widened to Long to match the stored type.
            val isChatRoom = chatRoom != null && chatRoom.type == ChatType.CHAT_ROOM.typeId.toLong()
            val processedContent = processMentions(content, linkColor, isChatRoom, screenCallback, item.isIncoming())

            text.text = processedContent
            dateTime.text = context.getString(R.string.tDateTimeDivider, item.dateString, item.timeString)

            // For outgoing messages, the sender is the first self-info entry. If there is none,
            // the name falls back to the localized "me" string.
            if (item.isOutgoing()) {
                val xmppBuddy = BriaGraph.xmppBuddies.getSelfInfos().firstOrNull() as XmppBuddy?
                if (xmppBuddy != null) {
                    avatar.loadAndShowAvatar(Avatar.of(xmppBuddy))
                    name.text = xmppBuddy.formattedNames.nameForDisplay
                } else {
                    name.text = context.getString(R.string.tMe)
                }
            } else if (item is MessageListItemData.CpFileShareMessage) {
                avatar.loadAndShowAvatar(item.vm.senderDescriptor.avatar)
                name.text = item.vm.senderDescriptor.name
            } else {
                // The generic avatar is shown first and is replaced below if a buddy is found for
                // the remote address.
                avatar.loadAndShowAvatar(Avatar.None)

                // Without a message the name is not set and a debug crash is raised. Note that the
                // buddy lookup further below is then skipped as well.
                if (item.message != null) {
                    name.text = ImpsUtils.removeDomainFromAddress(item.message!!.remoteAddress)
                } else {
                    Log.e(TAG, "Unable to filter messages. Message is NULL!")
                    CrashInDebug.with(TAG, "Unable to filter messages. Message is NULL!")
                }

                // Finds the XMPP account by the chat room's account id. When that account and a
                // parseable remote JID both resolve to a known buddy, the buddy's avatar and
                // display name replace the defaults set above.
                if (messageDataProvider.chatRoom != null) {
                    val account = BriaGraph.accounts.getAccount(
                        AccountsFilter.USER_AT_DOMAIN(
                            messageDataProvider.chatRoom!!.accountId,
                            EAccountType.Xmpp
                        )
                    )
                    if (account != null) {
                        val bareJid = item.message?.remoteAddress?.let { BareJid.from(it) }
                        if (bareJid != null) {
                            val participantKey = XmppChatParticipantKey(account.identifier, bareJid)
                            val xmppBuddy = BriaGraph.xmppBuddies.getBuddy(participantKey)
                            if (xmppBuddy != null) {
                                avatar.loadAndShowAvatar(Avatar.of(xmppBuddy))
                                name.text = xmppBuddy.formattedNames.nameForDisplay
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Unable to filter messages. ChatRoom is NULL!")
                    CrashInDebug.with(TAG, "Unable to filter messages. ChatRoom is NULL!")
                }
            }

            // Tapping the whole row triggers the filtered-message action, built with this bind's
            // item.
            itemView.onClick(FilteredMessageSetViewAction(screenCallback, item))
            // Runs last, so highlighting applies to the final processed text that was just set.
            colorizer.colorize(text, filterText)
        }
    }
}
