/*
 * Wraps a value that may be absent. Instances come only from the companion factories, so hasValue
 * is true exactly when a non-null value is held. The value property throws on an empty instance,
 * while asNullable returns null instead.
 */
package com.lanvino.common.rx

class Optional<T> private constructor() {
    private var mInnerValue : T? = null
    var hasValue: Boolean = false
        private set

    private constructor(innerValue: T) : this() {
        mInnerValue = innerValue
        hasValue = true
    }

    /**
     * Throws IllegalStateException when empty, so check hasValue first or use asNullable.
     */
    val value: T
        get() {
            return mInnerValue ?: throw IllegalStateException()
        }

    fun asNullable(): T? {
        return mInnerValue
    }


    override fun toString(): String {
        return if (hasValue) mInnerValue.toString() else "missing"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Optional<*>

        if (hasValue != other.hasValue) return false
        // Two empty instances are equal, and filled ones compare their held values.
        if (mInnerValue != other.mInnerValue) return false

        return true
    }

    override fun hashCode(): Int {
        // Empty instances hash to 0, which matches equals treating all of them as equal.
        return mInnerValue?.hashCode() ?: 0
    }


    companion object {
        @JvmStatic
        fun <T> fromNullable(value: T?): Optional<T> {
            // A null argument gives an empty instance rather than one that holds null.
            return if (value == null) Optional() else Optional(value)
        }

        @JvmStatic
        fun <T : Any> strict(value: T): Optional<T> {
            return Optional(value)
        }

        @JvmStatic
        fun <T> missing(): Optional<T> {
            return Optional()
        }
    }
}
