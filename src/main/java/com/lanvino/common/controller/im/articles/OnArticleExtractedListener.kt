/*
 * Callback for ArticleExtractor, called once per finished lookup, failures included.
 */
package com.lanvino.common.controller.im.articles

interface OnArticleExtractedListener {
    /**
     * Called on the main thread once a page lookup has finished.
     */
    fun onArticleExtracted(result: ArticleResult)
}
