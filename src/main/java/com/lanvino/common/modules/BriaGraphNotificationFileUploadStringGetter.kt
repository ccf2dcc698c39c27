/*
 * Holds only the graph, so each lookup goes through graph.getString at call time and no strings
 * are cached.
 */
package com.lanvino.common.modules

/**
 * String lookup handed to the component: the graph's resources, read at each call so a locale
 * change is followed.
 */
internal class BriaGraphNotificationFileUploadStringGetter(private val graph: BriaGraph) : (Int) -> String {
    override fun invoke(resourceId: Int): String = graph.getString(resourceId)
}
