/*
 * Holds validation failures; isValid is computed once, true only when errors is empty.
 */
package com.lanvino.common.validation

data class ValidationResult<T>(val errors: List<ValidationFailure<T>>) {
    val isValid = errors.isEmpty()
}
