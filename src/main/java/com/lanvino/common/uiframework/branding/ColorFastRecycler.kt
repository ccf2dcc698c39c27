package com.lanvino.common.uiframework.branding

import android.graphics.Color
import android.graphics.Typeface

import com.lanvino.common.R
import com.lanvino.common.customelements.internal.views.indexer.FastScrollerRecyclerView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.AndroidUtils

/**
 * Takes colors from the global branding graph instead of a passed settings reader.
 */
fun FastScrollerRecyclerView.colorFastRecycler() {
    val context = this.context
    val coloring = BriaGraph.branding.getColorBrandTint().value
    // Preview text is white on a brand tinted box.
    val bgBoxColor = context.getColor(R.color.white)
    val previewTextSize = context.resources.getInteger(R.integer.alpha_indexer_box)

    this.indexTextSize = context.resources.getInteger(R.integer.alpha_indexer_textSize)
    this.setTypeface(Typeface.DEFAULT_BOLD)
    this.setIndexBarColor(Color.TRANSPARENT) //bg color
    this.setIndexBarCornerRadius(0) //set corner radius
    this.setIndexbarMargin(0f) //set indexbar margin
    // 20 dp is converted to pixels for the current screen density.
    this.setIndexbarWidth(AndroidUtils.convertDpsToPixels(context, 20)) //set indexbar width
    this.setIndexBarTextColor(coloring) //set indexbar text color
    this.setPreviewTextSize(previewTextSize) //set preview dialog size
    this.setPreviewTextColor(bgBoxColor) //set preview dialog text color
    this.setPreviewColor(coloring) //set preview dialog color
}
