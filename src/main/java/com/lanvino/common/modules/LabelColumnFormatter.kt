/*
 * Right-aligns a label in a 35-character column followed by a pipe, and longer labels are not cut.
 */
package com.lanvino.common.modules

internal object LabelColumnFormatter: (String) -> String {
    override fun invoke(label: String): String {
        return "${label.padStart(35)}|"
    }
}
