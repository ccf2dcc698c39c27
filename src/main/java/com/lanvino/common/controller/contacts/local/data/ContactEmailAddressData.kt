/*
 * Holds one contact email address with its kind and optional label; unknown raw kinds map to
 * CUSTOM, which also owns raw value 0.
 */
package com.lanvino.common.controller.contacts.local.data

data class ContactEmailAddressData @JvmOverloads constructor(var email: String?, var type: Type = Type.HOME, var label: String? = null) {
    enum class Type(val rawType: Int) {
        HOME(1), WORK(2), OTHER(3), MOBILE(4), CUSTOM(0);

        companion object {
            private val map = values().associateBy(Type::rawType)

            @JvmStatic
            fun fromRawType(type: Int): Type {
                return map[type] ?: CUSTOM
            }
        }
    }
}
