package com.lanvino.voip.ui.main.im

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Editable
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.chatroom.MentionsFinder
import com.lanvino.common.controller.im.chatroom.MentionsSpanner
import com.lanvino.common.controller.im.chatroom.WellKnowMention
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.misc.EMainScreenList

open class ConvScreen<Presenter : ConvPresenter> : AbstractScreen<Presenter, ConversationScreenBinding>() , View.OnKeyListener, ComposeMessageView.ActionsController {

    class SelectConversation(val conversation: Conversation?)

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var composeView: ComposeMessageView
    private lateinit var adapter: ConvAdapter

    private fun fetchSyncedMsgsStart() {
        // Posted so the refresh indicator is set after the view is laid out; setting it directly
        // may not show the spinner.
        swipeRefresh.post { swipeRefresh.isRefreshing = true }
        // Stops the spinner after 5 seconds if no end of sync arrives; fetchSyncedMsgsEnd removes
        // this callback so it never fires twice.
        mHandler.postDelayed(mRunnableImSyncLoadComplete, 5000L)
    }

    private fun fetchSyncedMsgsEnd() {
        mHandler.removeCallbacks(mRunnableImSyncLoadComplete)
        swipeRefresh.isRefreshing = false
    }

    private val mRunnableImSyncLoadComplete = Runnable {
        fetchSyncedMsgsEnd()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        // Hides the typing animation on back press; returning false lets the key continue to the
        // default handling.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            animateTyping(false)
        }
        return false
    }

    private fun checkOrRequestContactsPermission(permissionCode: Int): Boolean {

        // Both read and write contact permissions are required; if either was denied with "never
        // ask again" the user is only told, since no dialog can be shown.
        if (checkPermission(Manifest.permission.WRITE_CONTACTS) && checkPermission(Manifest.permission.READ_CONTACTS))
            return true
        else if (isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        } else if (isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        } else
            requestMultiplePermissions(setOf(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS), permissionCode, getString(R.string.tPermissionContacts))
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted, so nothing is acted on.
        if (grantResults.isEmpty())
            return
        // Only the first result is checked, so for the two-permission contact request the action
        // runs when the first listed permission is granted.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                117 -> presenter.handleSaveBuddy()
                136 -> presenter.handleSaveContact()
                // Posted so the picker screen opens after the permission result handling
                // completes.
                134 -> post { showScreenForResult(EMainScreenList.CONTACT_PICKER) }
                131 -> adapter.notifyDataSetChanged()
            }
        }
    }


    override fun onSoftKeyboardClosed() {
        super.onSoftKeyboardClosed()

//        When keyboard shows, it resizes the chat list.
//        In case when last items are visible, but keyboard resizes view and last item
//        is partially visible, we would like to scroll to have everything visible.
//        This code is nasty, because the slightest change in design may
//        make it not working or change weirdly.
        ThreadExecutors.scheduleForegroundWork(
            {
                // Index of the last adapter item; -1 when the list is empty, in which case the
                // condition below cannot match a valid position.
                val itemsCount = adapter.itemCount - 1
                val lastFullyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                Log.d("ConvScreen", "Last item in adapter is $itemsCount. Last fully visible: $lastFullyVisibleItem. Last partially visible: $lastVisibleItem")

                // Matches the case where the item before the last is fully shown but the last is
                // only partly shown after the resize, and scrolls so the last item is fully
                // visible.
                if (lastFullyVisibleItem == itemsCount-1 && lastVisibleItem == itemsCount) {
                    Log.d("ConvScreen", "Last is partially visible, should fix it.")
                    recyclerList.scrollToPosition(itemsCount)
                }
            }, 10)

        composeView.onSoftKeyboardClosed()

    }

    private fun sendTextToClipboard(text: String) {
        val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", text)
        cm.setPrimaryClip(clip)
    }

    private fun handleClickOnEmailAddress(view: View, address: String) {

        val popup = PopupMenu(activity, view)
        val menu = popup.menu

        val labelCall = String.format(
            getString(R.string.tUrlOptionCall),
            address
        )
        menu.add(labelCall).onClick {
            presenter.userWantsToAudioCall(address)
        }

        val labelIM = String.format(
            getString(R.string.tUrlOptionIM),
            address
        )
        menu.add(labelIM).onClick {
            presenter.userWantsToChatWith(address)
        }

        val labelVideocall = String.format(
            getString(R.string.tUrlOptionVideo),
            address
        )
        menu.add(labelVideocall).onClick {
            presenter.userWantsToVideoCall(address)
        }

        val item = menu.add(
            String.format(
                getString(R.string.tUrlOptionEmail),
                address))
        item.onClick {
            trySendEmailTo(address)
        }
        showPopupMenu(popup)
    }

    private fun trySendEmailTo(emailAddress: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // Uri.fromParts encodes the address as the scheme-specific part, so characters like
            // '?' are not read as mailto parameters.
            data = Uri.fromParts("mailto", emailAddress, null)
        }
        // Without a handling app startActivity would throw, so the user is told instead.
        if (AndroidUtils.canHandleIntent(intent, activity)) {
            activity.startActivity(intent)
        } else {
            toastLong(R.string.tInvalidEmailClient)
        }
    }

    companion object {

        fun assignSpansIfMentionWithDisplayName(
            text: Editable,
            isChatRoom: () -> Boolean,
            getBuddyByDisplayName: (String) -> XmppBuddy?,
            spanForeColor: Int
        ) {
            // Check if isChatRoom and if there is '@' at proper position.
            //   '@' must appear at the beginning or right after delimiter
            //   after @ display name. We just need to get last name after @
            //   then look for that name inside buddy list, if found, create MentionSpan for it

            if (isChatRoom() && text.length >= 3 && MentionsFinder.isMentionDelimiter(text.last())) {
                // Only the last '@' is examined, so a mention is recognised only once a delimiter
                // has been typed right after the display name, e.g. "hi @Ann " with the trailing
                // delimiter at index 7.
                val indexOf = text.lastIndexOf("@")
                if (indexOf >= 0 && (indexOf == 0 || MentionsFinder.isMentionDelimiter(text[indexOf - 1]))) {
                    val displayNameStart = indexOf + 1
                    // The section runs to the end of the text, so it still holds the trailing
                    // delimiter that passed the check above; getBuddyByDisplayName and the
                    // well-known comparison receive it untrimmed on the lookup side.
                    val lastSection = text.subSequence(displayNameStart, text.length).toString()
                    val buddy = getBuddyByDisplayName(lastSection)
                    if (buddy == null) {
                        // if this is a well known mention (e.g. notify all) set it anyway
                        val wellKnownMentions = WellKnowMention.values()
                        val wellKnowMention = wellKnownMentions.firstOrNull {
                            it.atText.trim().toString() == "@$lastSection".trim().toString()
                        }
                        if (wellKnowMention != null) {
                            // The span ends at text.length - 1, leaving the trailing delimiter
                            // outside the mention so the user keeps typing plain text after it.
                            MentionsSpanner.setSpans(text, spanForeColor, indexOf, text.length - 1, wellKnowMention.atText)
                        }

                        // no buddy with that display name, nothing more to set
                        return
                    }

                    // do not set over existing mention info object
                    val mentionInfo = text.getSpans(displayNameStart, indexOf + 2, MentionsSpanner.MentionInfo::class.java).toList()
                    if (mentionInfo.isEmpty()) {
                        MentionsSpanner.setSpans(
                            text,
                            spanForeColor,
                            indexOf,
                            text.length - 1,
                            "@" + SipAddressUtils.getUser(buddy.key.jid.rawValue)
                        )
                    }
                }
            }
        }

        fun replaceDisplayNamesWithMentions(text: Spanned): CharSequence {
            val spans = text.getSpans(0, text.length, MentionsSpanner.MentionInfo::class.java)
            var replaced = text.toString()
            // sort it descending to replace last first
            spans.sortedByDescending {
                text.getSpanStart(it)
            }.forEach {
                val spanStart = text.getSpanStart(it)
                val spanEnd = text.getSpanEnd(it)
                // Offsets come from the Spanned while edits apply to the plain String copy; the
                // two stay aligned only because later ranges are replaced before earlier ones.
                replaced = replaced.replaceRange(spanStart, spanEnd, it.wireText)
            }

            return replaced
        }

        fun stripInvalidSpans(text: Editable) {
            val spans = text.getSpans(0, text.length, MentionsSpanner.MentionInfo::class.java)
            spans.forEach {
                val spanStart = text.getSpanStart(it)
                val spanEnd = text.getSpanEnd(it)
                val spanTrueLength = spanEnd - spanStart
                // this mentions bubble span is invalid, remove it and consider it normal text
                // this may also apply to technical spans
                if (spanTrueLength != it.length) {
                    (it.otherSpans + it).forEach { toBeRemoved ->
                        text.removeSpan(toBeRemoved)
                    }
                }

            }
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getMenuId(): Int {
        return R.menu.chat_menu
    }

}
