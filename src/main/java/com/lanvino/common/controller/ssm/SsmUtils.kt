/*
 * Static helpers for SSM answers: decode a response body to text, parse it into SsmMessage values,
 * and pick the message with the highest id.
 */
package com.lanvino.common.controller.ssm

import com.lanvino.common.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream

/**
 * Reading the SSM server's answers.
 */
object SsmUtils {
    private const val TAG = "SsmUtils"

    /**
     * The messages of a server answer: a JSON array of messages, or an object holding them under
     * "messages". A message has an "id" and a "content_url"; entries without an id are skipped,
     * text that is not JSON gives no messages.
     */
    @JvmStatic
    fun parseJson(json: String): List<SsmMessage> {
        return try {
            val trimmed = json.trim()
            // Text that does not start with [ is parsed as an object, so an empty or non-JSON body
            // throws here and ends in the empty list; array entries that are not objects are
            // dropped.
            val array = if (trimmed.startsWith("[")) JSONArray(trimmed)
            else JSONObject(trimmed).optJSONArray("messages") ?: JSONArray()
            (0 until array.length()).mapNotNull { i ->
                val item = array.optJSONObject(i) ?: return@mapNotNull null
                if (!item.has("id")) return@mapNotNull null
                // A missing content_url becomes the empty string rather than dropping the entry.
                SsmMessage(item.getInt("id"), item.optString("content_url", ""))
            }
        } catch (e: JSONException) {
            Log.e(TAG, "parseJson - not a message list: $e")
            emptyList()
        }
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    @JvmStatic
    fun convertStreamToString(stream: InputStream): String =
        stream.bufferedReader(Charsets.UTF_8).use { it.readText() }

    /**
     * The message with the highest id; the list must not be empty.
     */
    @JvmStatic
    fun findMessageWithHighestId(messages: List<SsmMessage>): SsmMessage =
        messages.maxByOrNull { it.messageId } ?: throw NoSuchElementException("No SSM messages")
}
