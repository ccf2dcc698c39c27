/*
 * A screen for picking files to send, backed by the data provider of FilePickerPresenter, which
 * holds the current folder, the listing and the selection. onCreate wires the list adapter and the
 * buttons. onStart subscribes to the provider's listing and then reloads, so every new listing
 * refreshes the empty state, the selection bar and the title. Files are loaded only while
 * READ_EXTERNAL_STORAGE is granted. Otherwise a permission panel replaces the list until a grant
 * result triggers a reload. Both ways out, the send button and a system picker result, go through
 * finishWith, which publishes a Result and closes the dialog.
 */
package com.lanvino.voip.ui.main.im.filetransfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.im.dataprovider.FilePickerData
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.databinding.FilePickerScreenBinding
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import java.io.File

/**
 * Picks files to send in a conversation: browses the device storage folder by folder (a tap opens
 * a folder or selects a file, back goes up), or hands over to the system's document picker for
 * other sources. The chosen files go back to the conversation as a [Result].
 */
class FilePickerScreen : AbstractScreen<FilePickerPresenter, FilePickerScreenBinding>() {

    /**
     * Holds on-device paths (FileInfo.FilePath) when files come from the in-app browser, or
     * content URIs (FileInfo.ContentUri) when they come from another source.
     */
    class Result(val files: List<FileInfo>)

    /**
     * Created in onCreate. It is lateinit, so the subscription in onStart depends on onCreate
     * having run first.
     */
    private lateinit var adapter: FilePickerListAdapter

    override fun getPresenterClass(): Class<out FilePickerPresenter> = FilePickerPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = FilePickerScreenBinding.inflate(inflater)

    /**
     * Asked again through updateTitle after every listing, so the title follows the folder being
     * shown.
     */
    override fun getTitle(): String = presenter.getTitle(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter gets the presenter's data provider. updateSelection reads the count back
        // from that provider right after the adapter toggles a row, so both share one selection.
        adapter = FilePickerListAdapter(activity, ::onItemClicked, ::onItemLongClicked, presenter.dataProvider)
        binding.filePickerScreenList.layoutManager = LinearLayoutManager(activity)
        binding.filePickerScreenList.adapter = adapter
        binding.filePickerScreenItemCheck.onClick { sendSelected() }
        binding.browserOtherSourcesView.onClick { openOtherSources() }
        binding.filePickerScreenNoPermission.missingPermissionErrorStateTextView.setText(R.string.tPermissionExternalStorageSend)
        binding.filePickerScreenNoPermission.missingPermissionErrorStateRequestButton.onClick {
            // The same string explains the denied state and goes along with the request. The
            // answer comes back in onRequestPermissionsResult under REQUEST_STORAGE.
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE, getString(R.string.tPermissionExternalStorageSend))
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // The listener is tied to mStartStopDisposables, so it lives from start to stop. Each
        // emission replaces the whole list.
        presenter.dataProvider.source.subscribeOnStart(mStartStopDisposables) { list ->
            adapter.setData(list)
            binding.filePickerScreenNoImages.setText(R.string.tNoFiles)
            binding.filePickerScreenNoImages.setVisible(list.isEmpty())
            // Runs again after each listing, so the toolbar and the count match the provider after
            // a folder change or a reload.
            updateSelection()
            updateTitle()
        }
        // The reload comes after the subscription, so its result has a listener to go to.
        reload()
    }

    private fun reload() {
        // Checked on every reload rather than cached, because the user can grant or revoke the
        // permission in system settings while the screen is stopped.
        val permitted = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        binding.filePickerScreenNoPermission.root.setVisible(!permitted)
        binding.filePickerScreenListContainter.setVisible(permitted)
        if (permitted) presenter.dataProvider.reload()
    }

    private fun onItemClicked(data: FilePickerData, index: Int) {
        // Folders are opened, never selected. The new folder's listing arrives through the
        // subscription in onStart.
        if (data.type == FilePickerData.DIRECTORY) {
            presenter.dataProvider.moveToFolder(File(data.path))
        } else if (index >= 0) {
            adapter.toggleSelectionByIndex(index)
            updateSelection()
        }
    }

    /**
     * A long press selects files only. On a folder it does nothing, while a tap would open the
     * folder.
     */
    private fun onItemLongClicked(data: FilePickerData, index: Int) {
        if (data.type == FilePickerData.FILE && index >= 0) {
            adapter.toggleSelectionByIndex(index)
            updateSelection()
        }
    }

    private fun updateSelection() {
        val count = presenter.dataProvider.selectedCount
        // The toolbar with the send button shows only while at least one item is selected. For
        // example, 2 selected items show the toolbar with "2", and deselecting both hides it
        // again.
        binding.filePickerScreenSelectionToolbar.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.filePickerScreenSelectedCount.text = count.toString()
    }

    private fun sendSelected() {
        // map builds a new list, so clearing the selection on the next line cannot empty what gets
        // sent.
        val files = presenter.dataProvider.getSelectedItems_2().map { FileInfo.FilePath(it.path) }
        // Leaves the provider with no selection after sending.
        presenter.dataProvider.clearSelection()
        finishWith(files)
    }

    private fun finishWith(files: List<FileInfo>) {
        publishResultObject(Result(files))
        dismissScreenHolderDialog()
    }

    private fun openOtherSources() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        // Started on the activity, so the answer returns through onActivityResult with
        // REQUEST_OTHER_SOURCES. The chooser lets the user pick which app supplies the files.
        activity.startActivityForResult(Intent.createChooser(intent, getString(R.string.tInternalStorage)), REQUEST_OTHER_SOURCES)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        // A cancelled pick, another request code or a missing intent leaves the screen open and
        // unchanged.
        if (requestCode != REQUEST_OTHER_SOURCES || resultCode != Activity.RESULT_OK || data == null) return
        val uris = mutableListOf<Uri>()
        // Either data or clipData may carry the picked files, so both are read.
        data.data?.let { uris.add(it) }
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        // distinct drops a URI reported in both places. For example, data = u1 and clipData = [u1,
        // u2] give [u1, u2]. If neither is set, the screen still closes, with an empty Result.
        finishWith(uris.distinct().map { FileInfo.ContentUri(it) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reloads whether or not the permission was granted. reload checks the permission itself
        // and shows either the list or the panel.
        if (requestCode == REQUEST_STORAGE) reload()
    }

    /** Back goes up one folder until the storage root. */
    override fun onBackPressed(fromSystem: Boolean): Boolean {
        // Goes up only while below the root with an active folder, and returns true to mark back
        // as handled. Otherwise the base class decides.
        if (!presenter.dataProvider.isInRootState() && presenter.dataProvider.activeFolder != null) {
            presenter.dataProvider.moveUp()
            return true
        }
        return super.onBackPressed(fromSystem)
    }

    override fun onPresenterEvent(event: PresenterEvent) {}

    private companion object {
        /**
         * The request codes the callbacks match against. GalleryScreen uses 153, so the codes stay
         * distinct.
         */
        const val REQUEST_STORAGE = 151
        const val REQUEST_OTHER_SOURCES = 152
    }
}
