/*
 * Turns clicks and long clicks into identifier strings, sends them to Analytics only when the
 * system's first locale is English, and always writes them to the debug log. For views, the
 * identifier is the screen from findScreen, a '#', then either the given name or getTextId's
 * result. A plain MenuItem uses only its title, and a popup entry uses its anchor's screen.
 */
package com.lanvino.common.metrics

import android.content.res.Resources
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.kotlin.catch_
import com.lanvino.common.util.Log

object UiInteractions {

	fun logClick(item: MenuItem) {
		catch_ {
			val screen = "${item.title}"
			if (getInProperLocale()) {
				Analytics.UiInteraction.logInteraction("Click", screen)
			}
			Log.d("UiInteractions", "Clicked on $screen")
		}
	}

	fun logClick(popupMenu: PopupMenu, item: MenuItem) {
		catch_ {
			// PopupMenu does not expose its anchor view, so read it via reflection
			val field = popupMenu.javaClass.getDeclaredField("mAnchor")
			field.isAccessible = true
			// Depends on PopupMenu declaring a field named mAnchor; if it does not,
			// getDeclaredField throws inside catch_.
			val anchor = field[popupMenu] as View
			val screen = findScreen(anchor) + '#' + item.title
			if (getInProperLocale()) {
				Analytics.UiInteraction.logInteraction("Click", screen)
			}
			Log.d("UiInteractions", "Clicked on $screen")
		}
	}

	fun logClick(view: View) {
		logClick(null, view)
	}

	fun logClick(name: String?, view: View) {
		catch_ {
			val screen = findScreen(view) + '#' + (name ?: getTextId(view))
			if (getInProperLocale()) {
				Analytics.UiInteraction.logInteraction("Click", screen)
			}
			Log.d("UiInteractions", "Clicked on $screen")
		}
	}

	fun logLongClick(view: View) {
		logLongClick(null, view)
	}

	fun logLongClick(name: String?, view: View) {
		catch_ {
			val screen = findScreen(view) + '#' + (name ?: getTextId(view))
			if (getInProperLocale()) {
				Analytics.UiInteraction.logInteraction("Long click", screen)
			}
			Log.d("UiInteractions", "Long clicked on $screen")
		}
	}

	internal fun findScreen(view: View): String {
		// The walk starts at the parent, so the view's own tag is ignored. The nearest
		// RecyclerView gives its adapter's class name, which is empty when there is no adapter.
		// Otherwise the nearest String tag wins. When nothing matches, the result is something
		// like "#OK".
		var parent = view.parent as? View
		while (parent != null) {
			if (parent is RecyclerView) {
				return parent.adapter?.javaClass?.simpleName ?: ""
			}
			val tag = parent.tag as? String
			if (tag != null) {
				return tag
			} else {
				parent = parent.parent as? View
			}
		}
		return ""
	}

	internal fun getTextId(view: View): String {
		return when {
			view is TextView -> view.text.toString()
			view is Button -> view.text.toString()
			else -> view.id.toString()
		}
	}

	internal fun getInProperLocale(): Boolean {
		val config = Resources.getSystem().configuration
		val locales = ConfigurationCompat.getLocales(config)
		// Only the preferred locale counts, so French followed by English gives false, and an
		// empty list also gives false.
		if (locales.size() > 0) {
			val currentLocale = locales[0]
			return currentLocale!!.language == "en"
		}
		return false
	}

}
