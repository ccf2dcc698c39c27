package com.lanvino.common.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

/**
 * Links in instant message text: web addresses, e-mail addresses and phone numbers become
 * clickable spans, while the spans the text already has (mentions) stay as they are.
 */
object LinkifyUtils {

    /** A link of a message; the list adapter's handler gets the click first. */
    class ImAdapterUrlSpan(url: String, private val onClick: ((View, String) -> Boolean)?) : URLSpan(url) {
        override fun onClick(widget: View) {
            if (onClick?.invoke(widget, url) == true) return
            try {
                super.onClick(widget)
            } catch (e: Exception) {
                Log.w("LinkifyUtils", "Cannot open $url", e)
            }
        }
    }

    /**
     * Adds links to the text of [textView]. Spans of the [keepSpanTypes] survive; a click on a
     * link goes to [onClick] and, if it returns false, opens the link.
     */
    fun addLinks(textView: TextView, keepSpanTypes: List<Class<out Any>>, onClick: (View, String) -> Boolean) {
        val text = textView.text ?: return
        val spannable: Spannable = if (text is Spannable) text else SpannableString(text)
        // Keep the spans to preserve: Linkify removes the URL spans it finds, and re-adding the kept
        // ones makes sure none is lost.
        val kept = keepSpanTypes.flatMap { type ->
            spannable.getSpans(0, spannable.length, type).filter { it !is URLSpan }.map { span ->
                Triple(span, spannable.getSpanStart(span), spannable.getSpanEnd(span)) to spannable.getSpanFlags(span)
            }
        }
        if (!Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)) return
        spannable.getSpans(0, spannable.length, URLSpan::class.java)
            .filter { it !is ImAdapterUrlSpan }
            .forEach { span ->
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                spannable.removeSpan(span)
                spannable.setSpan(ImAdapterUrlSpan(span.url, onClick), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        kept.forEach { (span, flags) ->
            if (spannable.getSpanStart(span.first) < 0) spannable.setSpan(span.first, span.second, span.third, flags)
        }
        textView.text = spannable
        textView.movementMethod = LongClickLinkMovementMethod.instanceObject
    }

    /** A web address as a URL to load: one without a scheme gets "http://". */
    fun transformUrl(url: String?): String? {
        if (url.isNullOrBlank()) return url
        val trimmed = url.trim()
        return if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(trimmed)) trimmed else "http://$trimmed"
    }
}
