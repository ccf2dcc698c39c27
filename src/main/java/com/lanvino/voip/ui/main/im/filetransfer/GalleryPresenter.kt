/*
 * The presenter behind GalleryScreen, which reads dataProvider for the listing, the open album,
 * the selection and navigation.
 */
package com.lanvino.voip.ui.main.im.filetransfer

import com.lanvino.common.controller.im.dataprovider.GalleryListDataProvider
import com.lanvino.common.uiframework.presenters.AbstractPresenter

/**
 * Holds the gallery's data (albums, then the pictures of one album) and its selection, so both
 * survive the screen being rebuilt.
 */
class GalleryPresenter : AbstractPresenter() {
    val dataProvider = GalleryListDataProvider(context)
}
