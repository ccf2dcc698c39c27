/*
 * A screen for picking pictures to send, backed by the data provider of GalleryPresenter, which
 * holds the listing, the open album and the selection. onCreate wires the grid adapter, which gets
 * a Glide bitmap request for its thumbnails, and the buttons. onStart subscribes to the provider's
 * listing and then reloads if READ_EXTERNAL_STORAGE is granted. Each listing refreshes the
 * adapter, the empty state, the selection bar and the title. Sending maps the selected items to
 * content URIs, clears the selection, publishes a Result and closes the dialog.
 */
package com.lanvino.voip.ui.main.im.filetransfer

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.lanvino.common.controller.im.dataprovider.GalleryListAdapter
import com.lanvino.common.controller.im.dataprovider.GalleryListData
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.databinding.GalleryScreenBinding
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R

/**
 * Picks pictures to send in a conversation: the albums of the device first, then the pictures
 * of the album tapped (back returns to the albums). The chosen pictures go back to the
 * conversation as a [Result].
 */
class GalleryScreen : AbstractScreen<GalleryPresenter, GalleryScreenBinding>() {

    class Result(val galleryItems: List<FileInfo>)

    private lateinit var adapter: GalleryListAdapter

    override fun getPresenterClass(): Class<out GalleryPresenter> = GalleryPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = GalleryScreenBinding.inflate(inflater)

    override fun getTitle(): String {
        val folder = presenter.dataProvider.activeFolder
        // An empty activeFolder marks the album level and gives the generic title. Inside an
        // album, the album's name is the title; for example, the folder "Camera" gives "Camera".
        return if (folder.isEmpty()) getString(R.string.tGalleryTitle) else folder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Thumbnails are requested as bitmaps from the screen's Glide instance, obtained through
        // getGlideSafe.
        adapter = GalleryListAdapter(presenter.dataProvider, getGlideSafe().asBitmap(), ::onItemClicked, ::onItemLongClicked)
        // SPAN_COUNT sets the grid to three columns.
        binding.galleryScreenList.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        binding.galleryScreenList.adapter = adapter
        binding.galleryListItemCheck.onClick { sendSelected() }
        binding.galleryScreenNoPermission.missingPermissionErrorStateTextView.setText(R.string.tPermissionExternalStorageSend)
        binding.galleryScreenNoPermission.missingPermissionErrorStateRequestButton.onClick {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE, getString(R.string.tPermissionExternalStorageSend))
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.dataProvider.source.subscribeOnStart(mStartStopDisposables) { list ->
            adapter.setData(list)
            binding.galleryScreenNoImages.setVisible(list.isEmpty())
            updateSelection()
            updateTitle()
        }
        reload()
    }

    private fun reload() {
        val permitted = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        binding.galleryScreenNoPermission.root.setVisible(!permitted)
        // Only the grid is hidden here, while FilePickerScreen hides a container around its list.
        binding.galleryScreenList.setVisible(permitted)
        if (permitted) presenter.dataProvider.reload()
    }

    private fun onItemClicked(data: GalleryListData, index: Int) {
        if (data.type == GalleryListData.FOLDER) {
            // Albums are opened by name. Their pictures come back through the subscription in
            // onStart.
            presenter.dataProvider.moveToFolder(data.name)
        } else {
            presenter.dataProvider.toggleSelection(data)
            // Only the tapped cell is redrawn, because a toggle changes just that item's checked
            // state. A folder change, by contrast, delivers a whole new list.
            adapter.notifyItemChanged(index)
            updateSelection()
        }
    }

    private fun onItemLongClicked(index: Int) {
        // The long-click callback passes only a position, so the item is looked up in the
        // provider's list. An index outside that list returns without any effect.
        val data = presenter.dataProvider.list.getOrNull(index) ?: return
        // A long press toggles images only. On an album it does nothing.
        if (data.type == GalleryListData.IMAGE) {
            presenter.dataProvider.toggleSelection(data)
            adapter.notifyItemChanged(index)
            updateSelection()
        }
    }

    private fun updateSelection() {
        val count = presenter.dataProvider.selectedCount
        // The send toolbar shows only while at least one picture is selected, with the count next
        // to it.
        binding.galleryScreenToolbarContainer.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.galleryScreenToolbarCount.text = count.toString()
    }

    private fun sendSelected() {
        // map builds a new list, so clearing the selection next cannot empty what gets sent. Each
        // picture becomes a FileInfo.ContentUri.
        val images = presenter.dataProvider.getSelectedItems_2().map { FileInfo.ContentUri(it.uri) }
        presenter.dataProvider.clearSelection()
        publishResultObject(Result(images))
        dismissScreenHolderDialog()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reloads whether or not the permission was granted. reload checks the permission again
        // and shows the grid or the panel.
        if (requestCode == REQUEST_STORAGE) reload()
    }

    override fun onBackPressed(fromSystem: Boolean): Boolean {
        // From any level below the root, a single back press returns straight to the album list
        // and is reported as handled.
        if (!presenter.dataProvider.isInRootState()) {
            presenter.dataProvider.moveToRootState()
            return true
        }
        return super.onBackPressed(fromSystem)
    }

    override fun onPresenterEvent(event: PresenterEvent) {}

    private companion object {
        /**
         * Kept apart from the codes 151 and 152 that FilePickerScreen uses.
         */
        const val REQUEST_STORAGE = 153
        const val SPAN_COUNT = 3
    }
}
