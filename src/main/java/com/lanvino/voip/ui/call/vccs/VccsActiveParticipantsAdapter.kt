/*
 * Shows the participants of a conference call as list rows and lets the current user act on them.
 * Each bind decides which controls a row shows from three inputs: whether the current user is
 * moderator, whether private chat is hidden, and whether the row is the current user (matched
 * against ParticipantManager.self). Clicks are forwarded to OnParticipantActionClickListener.
 * Which rows have their host-options panel expanded is kept in AdapterState's openedItems, keyed
 * by participant handle, so expansion survives rebinds. Callers either replace the whole list with
 * setNewItems or refresh one row with notifyItemChangedFor.
 */
package com.lanvino.voip.ui.call.vccs

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.im.util.getInitials
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.BlinkImageView
import com.lanvino.common.customelements.internal.views.buttons.TwoStateImageView
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.loadAvatar
import com.lanvino.common.ui.setVisible
import com.lanvino.common.ui.isVisible
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.Log
import com.lanvino.voip.R

/**
 * isCurrentUserModerator and hidePrivateChat are fixed for the adapter's lifetime, so a role
 * change only takes effect through a new adapter. getString turns string resource ids into text
 * for row labels.
 */
class VccsActiveParticipantsAdapter(
        private val adapterState: AdapterState,
        cachedItems: List<ParticipantListItemData>,
        private val branding: Branding,
        private val getString: (Int) -> String,
        private val isCurrentUserModerator: Boolean,
        private val hidePrivateChat: Boolean,
        private val clickHandler: OnParticipantActionClickListener
) : RecyclerView.Adapter<VccsActiveParticipantsAdapter.ViewHolder>() {

    /**
     * Starts as cachedItems so rows can show before fresh data arrives; only setNewItems replaces
     * it.
     */
    private var items: List<ParticipantListItemData> = cachedItems

    override fun getItemCount(): Int = items.size

    /**
     * Swaps the whole list and rebinds every row, with no diffing, so per-row changes are better
     * sent through notifyItemChangedFor.
     */
    fun setNewItems(newItems: List<ParticipantListItemData>) {
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * Label dimming and the ripples are set once per holder here rather than on each bind, because
     * they never depend on the participant.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflateForRecycler(parent, R.layout.vccs_participant_list_item)).apply {
            label.alpha = 0.6f
            branding.rippleOnTouchUnbounded(privateChat, ESetting.ColorBrandDefault)
            branding.rippleOnTouchUnbounded(arrowMore, ESetting.ColorBrandDefault)
        }
    }

    /**
     * Every branch below sets visibility and listeners both ways, because recycled holders keep
     * whatever the previous participant's bind left behind.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val participant = items[position]
        viewHolder.item = participant

        val name = participant.name
        viewHolder.name.text = name

        val avatar = participant.avatar
        // Without an avatar, a plain circle is shown with the name's initials drawn on top of it.
        if (avatar == Avatar.None) {
            viewHolder.avatar.setImageResource(R.drawable.circle)
            viewHolder.initials.text = name.getInitials()
            viewHolder.initials.setVisible(true)
        } else {
            viewHolder.avatar.loadAvatar(avatar)
            viewHolder.initials.setVisible(false)
        }

        val self = ParticipantManager.self
        // Moderators never get this row-level button; they reach private chat through hostIm in
        // the options panel instead.
        if (isCurrentUserModerator || hidePrivateChat) {
            viewHolder.privateChat.visibility = View.GONE
        } else {
            // TextUtils.isEmpty is true for null as well, so this check also guards the non-null
            // assertion in the click below. The button is hidden when the jid matches the current
            // user's xmppUsername, so no one can chat with themselves.
            if (TextUtils.isEmpty(participant.xmppJid) || (self != null && self.xmppUsername == participant.xmppJid)) {
                viewHolder.privateChat.setVisible(false)
                viewHolder.privateChat.setOnClickListener(null)
            } else {
                viewHolder.privateChat.setVisible(true)
                viewHolder.privateChat.onClick {
                    clickHandler.onPrivateChatClick(participant.xmppJid!!)
                }
            }
        }

        // The toggle is shown only when the participant can send audio. Its click reports the
        // view's isActive value at click time together with the participant handle.
        if (isCurrentUserModerator) {
            viewHolder.muteState.setVisible(participant.canSendAudio)
            viewHolder.muteState.isActive = participant.isMuted
            viewHolder.muteState.setOnClickListener {
                clickHandler.onMuteToggleClick(participant.participantHandle, (it as TwoStateImageView).isActive)
            }

            // On the current user's own row, this hides the toggle and clears its listener after
            // the setup above has run.
            if (self != null && self.participantNumber == participant.participantStatus.participantNumber) {
                viewHolder.muteState.setVisible(false)
                viewHolder.muteState.setOnClickListener(null)
            }
        } else {
            viewHolder.muteState.visibility = View.GONE
        }

        if (isCurrentUserModerator) {
            viewHolder.arrowMore.setVisible(true)
            // Restores expansion from the shared set; a rotation of 180 flips the arrow to mark an
            // open panel. Binding sets the rotation immediately, while clicks animate it.
            if (adapterState.openedItems.contains(participant.participantHandle)) {
                viewHolder.hostOptionsPanel.setVisible(true)
                viewHolder.arrowMore.rotation = 180f
            } else {
                viewHolder.hostOptionsPanel.setVisible(false)
                viewHolder.arrowMore.rotation = 0f
            }

            // Decides the toggle direction from the panel's current visibility and updates
            // openedItems at the same time, so a later rebind shows the same state.
            viewHolder.arrowMore.onClick {
                if (viewHolder.hostOptionsPanel.isVisible) {
                    adapterState.openedItems.remove(participant.participantHandle)
                    viewHolder.hostOptionsPanel.setVisible(false)
                    viewHolder.arrowMore.animate().rotation(0f)
                } else {
                    adapterState.openedItems.add(participant.participantHandle)
                    viewHolder.hostOptionsPanel.setVisible(true)
                    viewHolder.arrowMore.animate().rotation(180f)
                }
            }

            // The own row gets neither arrow nor panel, even if its handle is still in
            // openedItems.
            if (self != null && self.participantNumber == participant.participantStatus.participantNumber) {
                viewHolder.arrowMore.setVisible(false)
                viewHolder.hostOptionsPanel.setVisible(false)
            }

        } else {
            viewHolder.arrowMore.setVisible(false)
            viewHolder.hostOptionsPanel.setVisible(false)
        }

        if (isCurrentUserModerator) {
            // The presenter control appears only when the participant can share their screen. A
            // filled icon marks a designated participant, a hollow one the rest; both send the
            // same click.
            viewHolder.hostPresenter.setVisible(participant.canSendScreenShare)

            if (participant.isDesignated) {
                viewHolder.hostPresenter.setImageResource(R.drawable.vccs_presenterfilled)
            } else {
                viewHolder.hostPresenter.setImageResource(R.drawable.vccs_presenter_hollow)

            }

            viewHolder.hostPresenter.onClick {
                clickHandler.onPresenterIconClick(participant)
            }


            // The icon shows whether clicking will strip or assign the video floor, yet both
            // states call onAssignVideoFloorClick. The listener receives the participant and can
            // read hasVideoFloor.
            if (participant.canSendVideo) {
                viewHolder.hostVideoFloor.setVisible(true)
                if (participant.hasVideoFloor) {
                    viewHolder.hostVideoFloor.setImageResource(R.drawable.vccs_stripfloor)
                } else {
                    viewHolder.hostVideoFloor.setImageResource(R.drawable.vccs_assignfloor)
                }
                viewHolder.hostVideoFloor.onClick {
                    clickHandler.onAssignVideoFloorClick(participant)
                }
            } else {
                viewHolder.hostVideoFloor.setVisible(false)
                viewHolder.hostVideoFloor.setOnClickListener(null)
            }

            // Visible for every row a moderator binds. On the own row it still cannot be reached,
            // because the panel is hidden above.
            viewHolder.hostRemoveParticipant.visibility = View.VISIBLE
            viewHolder.hostRemoveParticipant.onClick {
                Log.d("VccsActiveParticipantsAdapter", "Kicking participant: ${participant.participantHandle} ${participant.name} ${participant.xmppJid}")
                clickHandler.onRemoveParticipantClick(participant.participantHandle)
            }

            // Applies the same jid rule as the row-level private chat button.
            if (TextUtils.isEmpty(participant.xmppJid) || (self != null && self.xmppUsername == participant.xmppJid)) {
                viewHolder.hostIm.visibility = View.GONE
                viewHolder.hostIm.setOnClickListener(null)
            } else {
                viewHolder.hostIm.visibility = View.VISIBLE
                viewHolder.hostIm.onClick {
                    clickHandler.onPrivateChatClick(participant.xmppJid!!)
                }
            }

        } else {
            viewHolder.hostPresenter.visibility = View.GONE
            viewHolder.hostVideoFloor.visibility = View.GONE
            viewHolder.hostRemoveParticipant.visibility = View.GONE
            viewHolder.hostIm.visibility = View.GONE
        }

        // The presenter icon is shown only while the participant is presenting.
        if (participant.isPresenting) {
            viewHolder.presenter.visibility = View.VISIBLE

            if (participant.isPresenting) {
                viewHolder.presenter.alpha = 1.0f
            } else {
                viewHolder.presenter.alpha = 0.4f
            }

        } else {
            viewHolder.presenter.visibility = View.GONE
        }

        // getLabel returns null when there is nothing to show, which hides the view; its text is
        // still set, to null.
        val label = participant.getLabel(getString)
        viewHolder.label.setVisible(label != null)
        viewHolder.label.text = label

        // Shown for local or network recording. The extra network icon needs both network
        // recording and a moderator participant, so a non-moderator who is network recording shows
        // only the blinking icon.
        if (participant.isRecording || participant.isNetworkRecoding) {
            viewHolder.recordingView.visibility = View.VISIBLE
            viewHolder.recording.visibility = View.VISIBLE
            viewHolder.networkRecording.visibility = if (participant.isModerator && participant.isNetworkRecoding) View.VISIBLE else View.GONE
            viewHolder.recording.startBlinking()
        } else {
            viewHolder.recordingView.visibility = View.GONE
            viewHolder.recording.visibility = View.GONE
            viewHolder.networkRecording.visibility = View.GONE
        }

        // Without voice level info the indicator is hidden instead of showing "silent".
        if (!participant.hasVoiceLevelInfo) {
            viewHolder.voiceActivity.visibility = View.GONE
        } else {
            viewHolder.voiceActivity.setImageResource(getVoiceActivityDrawable(participant))
            viewHolder.voiceActivity.visibility = View.VISIBLE
        }
    }

    /**
     * Voice activity icon of a row: talking (or holding the audio floor) or silent.
     */
    private fun getVoiceActivityDrawable(participant: ParticipantListItemData): Int =
        if (participant.isTalking || participant.hasAudioFloor) R.drawable.ic_ptt_connected_talking
        else R.drawable.ic_ptt_connected_not_talking

    /**
     * Finds the first row with this handle and refreshes only that row. For example, handle 7 at
     * index 2 gives notifyItemChanged(2). An unknown handle does nothing.
     */
    fun notifyItemChangedFor(participantHandle: Int) {
        val index = items.indexOfFirst { it.participantHandle == participantHandle }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Receives each row action. Ids are participant handles, except onPrivateChatClick, which
     * receives the jid.
     */
    interface OnParticipantActionClickListener {
        fun onMuteToggleClick(id: Int, newState: Boolean)
        fun onPresenterIconClick(participant: ParticipantListItemData?)
        fun onRemoveParticipantClick(participantHandle: Int)
        fun onAssignVideoFloorClick(participant: ParticipantListItemData?)
        fun onPrivateChatClick(jid: String)
    }

    /**
     * The caller owns this set and the adapter changes it, so expanded rows can outlive the
     * adapter when the same state is passed to a new one.
     */
    class AdapterState(val openedItems: MutableSet<Int>) {
    }

    /**
     * Looks up views once per inflated row. item is reassigned on every bind, and reading it
     * before the first bind throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: ParticipantListItemData
        val name: TextView = itemView.findViewById(R.id.vccs_part_item_name)
        val label: TextView = itemView.findViewById(R.id.vccs_part_item_label)
        val initials: TextView = itemView.findViewById(R.id.vccs_part_item_initials)
        val avatar: ImageView = itemView.findViewById(R.id.vccs_part_item_avatar)
        val privateChat: ImageView = itemView.findViewById(R.id.vccs_part_item_private_im)
        val presenter: ImageView = itemView.findViewById(R.id.vccs_part_item_icon_presenter)
        val voiceActivity: ImageView = itemView.findViewById(R.id.vccs_part_item_voice_activity)
        val arrowMore: ImageView = itemView.findViewById(R.id.vccs_part_item_arrow_more)
        val hostOptionsPanel: ViewGroup = itemView.findViewById(R.id.vccs_part_item_options_more)
        val muteState: TwoStateImageView = itemView.findViewById(R.id.vccs_part_item_mute_state)
        val recordingView: ViewGroup = itemView.findViewById(R.id.vccs_part_item_recording)
        val recording: BlinkImageView = itemView.findViewById(R.id.vccs_part_item_recording_image)
        val networkRecording: ImageView = itemView.findViewById(R.id.vccs_part_item_recording_icon_outer)

        /** host options */
        val hostPresenter: ImageView = itemView.findViewById(R.id.vccs_part_item_options_more_participant)
        /**
         * The moderator's route to private chat with this participant.
         */
        val hostIm: ImageView = itemView.findViewById(R.id.vccs_part_item_options_more_im)
        val hostVideoFloor: ImageView = itemView.findViewById(R.id.vccs_part_item_options_more_video)
        val hostRemoveParticipant: ImageView = itemView.findViewById(R.id.vccs_part_item_options_more_remove)
    }
}
