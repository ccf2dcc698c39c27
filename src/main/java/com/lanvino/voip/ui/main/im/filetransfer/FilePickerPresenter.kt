/*
 * Holds the file picker's data provider and builds the screen title from the internal-storage
 * label followed by the provider's relative folder path.
 */
package com.lanvino.voip.ui.main.im.filetransfer

import android.content.Context

import com.lanvino.common.controller.im.dataprovider.FilePickerDataProvider
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

class FilePickerPresenter : AbstractPresenter() {
	val dataProvider = FilePickerDataProvider(context)

	fun getTitle(context: Context) = getString(R.string.tInternalStorage) + dataProvider.getRelativeFolderPath(context)
}
