/*
 * loadArticleData claims a key under the pending lock and queues extract on a single worker
 * thread. The worker fetches the page, reads the start of its body and passes it to parse. parse
 * finds tags with regular expressions, so only quoted attribute values are recognised. Each
 * result, failed or not, is cached and then posted to the listener on the main thread. finish
 * detaches the listener and stops the worker, which then takes no new lookups.
 */
package com.lanvino.common.controller.im.articles

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.lanvino.common.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Builds link previews of web pages: loads the page's head and reads its Open Graph (og:title,
 * og:description, og:image) or plain title and description tags. Results are kept per message key,
 * the last [maxEntries] in memory; each page is read at most once per key. Nothing is written to
 * the cache directory the caller names.
 */
@Suppress("UNUSED_PARAMETER")
class ArticleExtractor(maxEntries: Int, cacheDirPath: String) {

    /**
     * Failed results are cached too, so a key whose page had no preview is not fetched again until
     * evicted; LruCache needs maxEntries above zero.
     */
    private val results = LruCache<String, ArticleResult>(maxEntries)
    private val pending = mutableSetOf<String>()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var listener: OnArticleExtractedListener? = null

    fun setListener(listener: OnArticleExtractedListener?) {
        this.listener = listener
    }

    /**
     * The stored preview for the key, or null when there is none (yet) or the page had none.
     */
    fun getArticleInfo(messageId: String): ArticleResult? = results.get(messageId)?.takeIf { it.isSuccess }

    fun loadArticleData(url: String, messageId: String) {
        synchronized(pending) {
            // The cache check and the claim share one lock, so two calls with the same key start
            // one lookup. The url is not part of the key, so another url for a known key is
            // ignored.
            if (results.get(messageId) != null || !pending.add(messageId)) return
        }
        executor.execute {
            val result = extract(url, messageId)
            // The result is stored before the key leaves pending, so a caller in between sees
            // either the result or the claim and never starts a second lookup.
            results.put(messageId, result)
            synchronized(pending) { pending.remove(messageId) }
            // The listener is read on the main thread at delivery, so after finish the result is
            // dropped.
            mainHandler.post { listener?.onArticleExtracted(result) }
        }
    }

    /**
     * Stops pending lookups; nothing is reported after this.
     */
    fun finish() {
        listener = null
        executor.shutdownNow()
    }

    private fun extract(url: String, messageId: String): ArticleResult {
        return try {
            // A url that is malformed or not http(s) throws here, and the catch below turns that
            // into a failed result.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Accept", "text/html")
            try {
                val contentType = connection.contentType ?: ""
                // Error statuses and non-HTML bodies give a failed result without reading the
                // body; the disconnect in finally still runs.
                if (connection.responseCode != HttpURLConnection.HTTP_OK || !contentType.contains("html")) {
                    return ArticleResult(messageId, url, false)
                }
                val head = connection.inputStream.bufferedReader().use { reader ->
                    val buffer = CharArray(MAX_HEAD_CHARS)
                    var read = 0
                    // One read may return fewer characters than asked, so the loop fills the
                    // buffer until it is full or the stream ends; tags beyond MAX_HEAD_CHARS are
                    // never seen.
                    while (read < buffer.size) {
                        val n = reader.read(buffer, read, buffer.size - read)
                        if (n < 0) break
                        read += n
                    }
                    String(buffer, 0, read)
                }
                parse(head, url, messageId)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Article extraction failed: ${e.message}")
            ArticleResult(messageId, url, false)
        }
    }

    private fun parse(html: String, url: String, messageId: String): ArticleResult {
        // og:title wins over <title>; a page with only "<title> News </title>" gives "News".
        val title = meta(html, "og:title") ?: TITLE.find(html)?.groupValues?.get(1)?.trim()
        if (title.isNullOrEmpty()) return ArticleResult(messageId, url, false)
        val details = meta(html, "og:description") ?: meta(html, "description")
        // A relative image link such as "/img/a.png" is made absolute against the page url; a link
        // that cannot be resolved leaves no photo.
        val photo = meta(html, "og:image")?.let { resolve(url, it) }
        return ArticleResult(messageId, url, true, unescape(title), details?.let(::unescape), photo)
    }

    private fun meta(html: String, name: String): String? {
        for (tag in META.findAll(html)) {
            val attributes = tag.value
            val key = ATTRIBUTE_KEY.find(attributes)?.groupValues?.get(2) ?: continue
            if (!key.equals(name, ignoreCase = true)) continue
            // The first tag with a matching key decides: empty or missing content gives null
            // without trying later tags.
            return CONTENT.find(attributes)?.groupValues?.get(2)?.trim()?.takeIf { it.isNotEmpty() }
        }
        return null
    }

    private fun resolve(base: String, link: String): String? =
        try {
            URL(URL(base), link).toString()
        } catch (e: Exception) {
            null
        }

    private fun unescape(text: String): String = text
        .replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'")
        .replace("&lt;", "<").replace("&gt;", ">")

    companion object {
        private const val TAG = "ArticleExtractor"
        private const val TIMEOUT_MS = 10_000
        private const val MAX_HEAD_CHARS = 64 * 1024
        private val META = Regex("<meta\\b[^>]*>", RegexOption.IGNORE_CASE)
        private val ATTRIBUTE_KEY = Regex("(property|name)\\s*=\\s*[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE)
        private val CONTENT = Regex("content\\s*=\\s*([\"'])(.*?)\\1", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        private val TITLE = Regex("<title[^>]*>(.*?)</title>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    }
}
