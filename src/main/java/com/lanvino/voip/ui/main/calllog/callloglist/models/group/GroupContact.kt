/*
 * Holds the contact-match state of a call log group as one of four cases: DoesNotExist,
 * NotMatched, Matching, or Matched with a FindContactResult. Helper queries let callers test the
 * state without casting. Stateless cases are equal to any instance of the same class, while
 * Matched instances compare their contacts. Clone returns a new instance of the same case, and a
 * Matched clone holds the same contact reference.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.ui.Avatar

sealed class GroupContact {

    fun doesNotExist(): Boolean = this is DoesNotExist
    /**
     * A lookup still in progress counts as not matched, so callers see it the same as one never
     * started.
     */
    fun notMatched(): Boolean = (this is NotMatched || this is Matching)
    val isMatching : Boolean get() = this is Matching

    fun matched(): Matched? = this as? Matched
    /**
     * Only a Matched state has an avatar; every other state yields Avatar.None.
     */
    val avatar: Avatar get() = if (this is Matched) this.contact.avatar else Avatar.None
    abstract fun clone(): GroupContact

    class DoesNotExist : GroupContact() {
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is DoesNotExist) return true
            return false
        }

        override fun clone() = DoesNotExist()
    }

    class NotMatched : GroupContact() {
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is NotMatched) return true
            return false
        }

        override fun clone() = NotMatched()
    }

    class Matching : GroupContact() {
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is Matching) return true
            return false
        }

        override fun clone() = Matching()
    }

    class Matched(val contact: FindContactResult) : GroupContact() {
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other is Matched == false) return false
            // Two Matched states are equal only when their contacts compare equal.
            return contact == (other as Matched).contact
        }

        override fun clone() = Matched(contact)
    }
}
