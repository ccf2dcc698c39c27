/*
 * Writes a text dump of any value into the shared StringBuilder, one value per line. Strings and
 * boxed numbers are printed directly, and an empty string is shown as (""). Collections and arrays
 * are walked item by item. Other objects have their instance fields read by reflection, with each
 * field indented by two spaces per level and its name padded to 12 characters. Each step of
 * recursion raises the level by one, and the depth cap stops the dump of deep or cyclic graphs.
 */
package com.lanvino.common.util

import java.lang.reflect.Modifier

internal class DebugHelpersObjectDumper(private val stringBuilder: StringBuilder) : (Any?, Int) -> Unit {
    override fun invoke(any: Any?, level: Int) {
        // Levels 0 to 7 are dumped. An object that refers back to itself stops here instead of
        // recursing without end.
        if (level > 7) {
            stringBuilder.append("level too deep")
            stringBuilder.append('\n')
            return
        }

        when (any) {
            null -> {
                stringBuilder.append("(null)")
                stringBuilder.append('\n')
            }
            is String -> {
                if (any.isEmpty()) {
                    stringBuilder.append("(\"\")")
                } else {
                    stringBuilder.append(any)
                }
                stringBuilder.append('\n')
            }
            else -> when  {
                any.javaClass.isPrimitive -> {
                    stringBuilder.append("$any")
                    stringBuilder.append('\n')
                }
                any is Int -> {
                    stringBuilder.append("$any")
                    stringBuilder.append('\n')
                }
                any is Boolean -> {
                    stringBuilder.append("$any")
                    stringBuilder.append('\n')
                }
                any is Double -> {
                    stringBuilder.append("$any")
                    stringBuilder.append('\n')
                }
                any is Long -> {
                    stringBuilder.append("$any")
                    stringBuilder.append('\n')
                }
                // Items are dumped one level deeper, one per line, with no header or indentation
                // of their own. Array and IntArray are not Iterable, so they need their own
                // branches.
                any is Iterable<*> -> {
                    for (item in any) {
                        invoke(item, level + 1)
                    }
                }
                any is List<*> -> {
                    for (item in any) {
                        invoke(item, level + 1)
                    }
                }
                any is Array<*> -> {
                    for (item in any) {
                        invoke(item, level + 1)
                    }
                }
                any is IntArray -> {
                    for (item in any) {
                        invoke(item, level + 1)
                    }
                }
                else -> {
                    // Only fields declared on the object's own class are listed, not those it
                    // inherits. The leading newline puts the first field below the "name: " of the
                    // field holding this object.
                    stringBuilder.append('\n')
                    any.javaClass.declaredFields.forEach { field ->
                        if (!Modifier.isStatic(field.modifiers)) {
                            stringBuilder.append(" ".repeat(level * 2))
                            stringBuilder.append(field.name.padEnd(12))
                            stringBuilder.append(": ")
                            // This lets private fields be read.
                            field.isAccessible = true
                            val value = field.get(any)
                            // The value's text, or a newline followed by its nested fields,
                            // follows the "name: " appended above.
                            invoke(value, level + 1)
                        }
                    }
                }
            }
        }
    }
}
