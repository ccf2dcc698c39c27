/*
 * Pairs a failed property with its message; a blank message throws IllegalArgumentException on
 * construction.
 */
package com.lanvino.common.validation

import kotlin.reflect.KProperty1

data class ValidationFailure<T>(val property: KProperty1<T, *>,
                                val errorMessage: String) {
    init {
        require(errorMessage.isNotBlank()) { "Error message must be supplied." }
    }
}
