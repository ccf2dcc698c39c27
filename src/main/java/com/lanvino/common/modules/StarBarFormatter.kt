/*
 * Draws a bar of asterisks whose length is the seconds multiplied by scale.
 */
package com.lanvino.common.modules

internal class StarBarFormatter(
        private val scale: Double
): (Long) -> String {

    override fun invoke(timeSpentInSeconds: Long): String {
        // For example, 7 seconds at scale 0.5 gives 3.5, which truncates to 3 stars, and any
        // product below 1 gives an empty string.
        return (1..(timeSpentInSeconds * scale).toInt()).map { "*" }.fold("") { acc, cur -> acc + cur }
    }
}
