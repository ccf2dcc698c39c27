/*
 * Shows one call log group as a list and turns the user's clicks on its rows into presenter calls.
 * The group id, group type and filter arrive in a bundle that parseBundle checks. onCreate and
 * onNewConfig store them, and onStart or onNewConfig pass them to presenter.onScreenStart. The
 * presenter answers with events handled in onPresenterEvent: a data change reloads the adapter
 * from presenter.getList(), and record events start play or share intents. Events are received
 * between subscribe in onStart and unsubscribe in onStop, and onSaveState writes the keys
 * parseBundle reads so the group survives recreation.
 */
package com.lanvino.voip.ui.main.calllog.details

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallLogDetailsScreenBinding
import com.lanvino.voip.ui.main.calllog.CallLogAbstractPresenter
import com.lanvino.voip.ui.main.calllog.CallLogFilter.FilterType
import com.lanvino.voip.ui.main.calllog.callloglist.CallLogListAdapter
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.ConfGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.PttGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.group.SipGroupViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.holders.subgroup.ContentRecordViewHolder
import com.lanvino.voip.ui.main.calllog.callloglist.models.group.GroupItem.GroupType
import java.io.Serializable

/**
 * Serves as the click handler for all four row kinds, passing itself to the adapter for each role
 * in onCreate.
 */
class CallLogDetailsScreen :
    AbstractScreen<CallLogDetailsPresenter, CallLogDetailsScreenBinding>(),
    ContentRecordViewHolder.ClickHandler,
    SipGroupViewHolder.ClickHandler,
    ConfGroupViewHolder.ClickHandler,
    PttGroupViewHolder.ClickHandler {

    private val TAG = CallLogDetailsScreen::class.java.simpleName

    /**
     * Read from BriaGraph on each access rather than cached; the adapter gets whatever the graph
     * holds when onCreate runs.
     */
    private val settings: Settings get() = BriaGraph.settings
    private val accounts: IAccounts get() = BriaGraph.accounts
    /**
     * Both are created in onCreate, so any use before it throws because they are lateinit.
     */
    private lateinit var adapter: CallLogListAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * -1 means no group has been parsed yet; onStart skips onScreenStart until id, groupType and
     * filter are all set.
     */
    private var id = -1L
    private var groupType: GroupType? = null
    private var filter: FilterType? = null

    override fun getPresenterClass(): Class<CallLogDetailsPresenter> = CallLogDetailsPresenter::class.java

    override fun getTitle() = getString(R.string.tCallDetails)

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) =
        CallLogDetailsScreenBinding.inflate(inflater)

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type) {
            CallLogDetailsPresenter.Events.GO_UP -> coordinator.flow().goUp()
            CallLogAbstractPresenter.Events.DATA_SET_CHANGED -> dataSetChanged()
            // Each payload type is checked first; a wrong type is reported through CrashInDebug
            // and the event is dropped.
            CallLogDetailsPresenter.Events.SHOW_MESSAGE_LONG -> {
                if (event.data !is String) {
                    CrashInDebug.with(null, "Expected data of type ${String::class.java}" +
                            " but got ${event.data?.javaClass}")
                    return
                }
                toastLong(event.data as String)
            }
            CallLogDetailsPresenter.Events.SHOW_PLAY_RECORD_VIEW -> {
                if(event.data !is Uri) {
                    CrashInDebug.with(TAG, "Expected data of type ${Uri::class.java}" +
                            " but got ${event.data?.javaClass}")
                    return
                }
                showPlayRecordActivity(event.data as Uri)
            }
            CallLogDetailsPresenter.Events.SHOW_SHARE_RECORD_VIEW -> {
                if(event.data !is Pair<*, *>) {
                    CrashInDebug.with(TAG, "Expected data of type ${Pair::class.java}" +
                            " but got ${event.data?.javaClass}")
                    return
                }
                (event.data as Pair<*, *>).let {
                    showShareRecordActivity(it.first as Uri, it.second as String)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIgnoreUpButton = true

        adapter = CallLogListAdapter(
            settings = settings,
            accounts = accounts,
            groupClickHandler = this,
            recordItemClickHandler = this,
            confGroupHandler = this,
            pttGroupHandler = this,
        )
        layoutManager = LinearLayoutManager(activity)

        binding.callLogDetailsScreenRecyclerView.let {
            it.adapter = adapter
            it.layoutManager = layoutManager
        }

        // getParcelable gives null when there is no saved bundle or key. The state is restored
        // before any items arrive, so the layout manager holds it until the list is first laid
        // out.
        layoutManager.onRestoreInstanceState(savedInstanceState?.getParcelable(KEY_LINEAR_LAYOUT_MANAGER_STATE))

        // Missing or invalid data is reported through CrashInDebug and the screen navigates up.
        // Valid data is only stored here, and the presenter is started later in onStart.
        parseBundle(
            savedInstanceState,
            {
                CrashInDebug.with(TAG, it)
                coordinator.flow().goUp()
            },
            { id, groupType, filter ->
                this.id = id
                this.groupType = groupType
                this.filter = filter
            })
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        layout.setTag(R.string.tCallLogDetailsScreenTag)
        presenter.subscribe(this)

        // All three must be set, which also lets the !! below pass.
        if (id != -1L && groupType != null && filter != null) {
            presenter.onScreenStart(id, groupType!!, filter!!)
        }
    }

    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)
        // Unlike in onCreate, valid data here starts the presenter at once with the new group.
        parseBundle(
            config,
            {
                CrashInDebug.with(TAG, it)
                coordinator.flow().goUp()
            },
            { id, groupType, filter ->
                this.id = id
                this.groupType = groupType
                this.filter = filter
                presenter.onScreenStart(id, groupType, filter)
            })
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        // as? yields null for a missing key or another type, and then the presenter's filter is
        // left as it is. Otherwise only its type is replaced via copyWithType.
        val callFilterType = message.getSerializable("FILTER_CALL_TYPE") as? FilterType
        callFilterType?.let { presenter.filter = presenter.filter.copyWithType(callFilterType) }
        super.onNewMessage(message, sender)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
        binding.callLogDetailsScreenRecyclerView.setRecyclerListener(null)
    }

    override fun onSaveState(savedInstanceState: Bundle) {
        // These keys match the ones parseBundle reads, so a bundle saved here passes its checks
        // when id, groupType and filter were all set. A null groupType is saved as null and fails
        // parsing.
        savedInstanceState.putLong("KEY_CALL_LOG_DETAILS_GROUP_ID", id)
        savedInstanceState.putString("KEY_CALL_LOG_DETAILS_GROUP_TYPE", groupType?.name)
        savedInstanceState.putSerializable("FILTER_CALL_TYPE", filter as Serializable?)
        savedInstanceState.putParcelable(KEY_LINEAR_LAYOUT_MANAGER_STATE, layoutManager.onSaveInstanceState())
        super.onSaveState(savedInstanceState)
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(KEY_LINEAR_LAYOUT_MANAGER_STATE))
    }

    override fun createDialog(id: Int, data: Bundle?): Dialog? {
        // Id 3302 must match the one passed to showDialog in onItemDeleteRecordButtonClicked. Its
        // data bundle carries the record's db id and file name.
        when (id) {
            // delete call recording confirmation
            3302 -> return AlertDialog.Builder(activity)
                .setMessage(R.string.tAreYouSureToDeleteCallRecording)
                .setPositiveButton(R.string.tYes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // If data is null, the defaults from the elvis expressions are passed on
                        // unchanged.
                        presenter.onDeleteCallRecordConfirmed(
                            data?.getLong(KEY_ITEM_DB_ID) ?: -1,
                            data?.getString(KEY_ITEM_RECORD_FILE_NAME) ?: ""
                        )
                    }
                })
                .setNegativeButton(R.string.tNo, null)
                .setCancelable(true)
                .create()
        }
        // Any other id falls through to the base class.
        return super.createDialog(id, data)
    }

    /**
     * The row position is not passed on, because these presenter calls take no argument.
     */
    override fun onCallButtonClicked(position: Int) {
        presenter.onSipGroupCallButtonClicked()
    }

    override fun onConfCallButtonClicked(position: Int) {
        presenter.onConfCallButtonClicked()
    }

    override fun onPttCallButtonClicked(position: Int) {
        presenter.onPttCallButtonClicked()
    }

    override fun onItemDeleteRecordButtonClicked(position: Int) {
        // A null result shows no dialog. A Pair supplies the db id as first and the record file
        // name as second, and createDialog reads both back when Yes is pressed.
        presenter.onItemDeleteCallRecordClicked(position)?.let { item ->
            val data = Bundle(2).apply {
                putLong(KEY_ITEM_DB_ID, item.first)
                putString(KEY_ITEM_RECORD_FILE_NAME, item.second)
            }
            showDialog(3302, data)
        }
    }

    override fun onItemShareRecordButtonClicked(position: Int) {
        presenter.onItemShareCallRecordButtonClicked(position)
    }

    override fun onItemPlayRecordButtonClicked(position: Int) {
        presenter.onItemPlayCallRecordButtonClicked(position)
    }

    /**
     * Replaces every item and redraws the whole list; no item-level change notifications are sent.
     */
    private fun dataSetChanged() {
        adapter.setItems(presenter.getList())
        adapter.notifyDataSetChanged()
    }

    private fun showPlayRecordActivity(recordFileUri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(recordFileUri, "audio/*")
            // Grants read access to the content Uri along with the intent so the chosen player can
            // open the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.let {
            Intent.createChooser(it, getString(R.string.tIntentChooserTitle))
        }

        // If no activity can handle the intent, it is only logged, because startActivity would
        // otherwise throw ActivityNotFoundException.
        if (!AndroidUtils.canHandleIntent(intent, activity)) {
            Log.w(TAG, "Can't handle intent $intent")
            return
        }

        activity.startActivity(intent)
    }

    private fun showShareRecordActivity(recordFileUri: Uri, message: String) {
        // The recording goes as EXTRA_STREAM with a fixed subject, and the presenter's message
        // becomes the body text.
        val intent = Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "audio/*"
            putExtra(Intent.EXTRA_STREAM, recordFileUri)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tCallRecordingShareSubject))
            putExtra(Intent.EXTRA_TEXT, message)
        }

        val chooserIntent = Intent.createChooser(intent,
            getString(R.string.tCallRecordingShareChooserTitle))

        // As with playback, an intent nothing can handle is logged and dropped.
        if (!AndroidUtils.canHandleIntent(intent, activity)) {
            Log.w(TAG, "Can't handle intent $intent")
            return
        }

        activity.startActivity(intent)
    }

    /**
     * Checks in order: a non-null bundle, an id other than -1, a group type name, and a
     * FilterType. The first missing one calls fail with its own message and returns, so success
     * runs at most once and only with all three values. For example, a bundle with id 5 but no
     * group type name calls fail("Bundle does not contain GroupType!").
     */
    private fun parseBundle(
        bundle: Bundle?,
        fail: (String) -> Unit,
        success: (id:Long, groupType: GroupType, filter: FilterType) -> Unit
    ) {
        if (bundle == null) {
            fail("Bundle is null")
            return
        }

        val id = bundle.getLong("KEY_CALL_LOG_DETAILS_GROUP_ID", -1)
        if (id == -1L) {
            fail("Bundle group id value is invalid!")
            return
        }

        val groupTypeName = bundle.getString("KEY_CALL_LOG_DETAILS_GROUP_TYPE")
        if (groupTypeName == null) {
            fail("Bundle does not contain GroupType!")
            return
        }

        val filter = bundle.getSerializable("FILTER_CALL_TYPE") as? FilterType
        if (filter == null) {
            fail("Bundle does not contain CallLogFilter.FilterType!")
            return
        }
        // valueOf throws IllegalArgumentException for a name that is not a GroupType constant.
        // onSaveState writes the name from GroupType.name.
        success(id, GroupType.valueOf(groupTypeName), filter)
    }

    /**
     * Bundle keys for the layout manager state and for the delete dialog's data.
     */
    companion object {
        private const val KEY_LINEAR_LAYOUT_MANAGER_STATE = "KEY_LINEAR_LAYOUT_MANAGER_STATE"
        private const val KEY_ITEM_DB_ID = "KEY_ITEM_DB_ID"
        private const val KEY_ITEM_RECORD_FILE_NAME = "KEY_ITEM_POSITION"
    }
}
