/*
 * Holds one contact as mutable string fields, all empty except the three names passed to the
 * constructor. equals, hashCode and toString treat it as a value, and compareTo orders contacts by
 * name using the contact sort order read from the app settings at each comparison.
 */
package com.lanvino.common.controller.contacts.ldap

import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph

/**
 * Only the three names are set at construction, and every other field must be assigned afterwards.
 */
class LdapContactDataObject(
    nickName: String, firstName: String, lastName: String
) : Comparable<LdapContactDataObject> {
    var businessPhoneNumber: String = ""
    var officePhoneNumber: String = ""
    var emailAddress: String = ""
    var fax: String = ""
    var firstName: String = ""
    var homePhoneNumber: String = ""
    var lastName: String = ""
    var mobile: String = ""
    var pager: String = ""
    var softphone: String = ""
    var jobTitle: String = ""
    /**
     * Declared without an initializer, so init must set it, as with department and jabber.
     */
    var city: String
    var nickName: String = ""
    var department: String
    var jabber: String

    /**
     * The constructor parameters shadow the properties, so the assignments need `this.` to reach
     * the fields.
     */
    init {
        this.nickName = nickName
        this.firstName = firstName
        this.lastName = lastName
        department = ""
        jabber = ""
        jobTitle = ""
        city = ""
        officePhoneNumber = ""
    }

    override fun hashCode(): Int {
        // Nine fields go into the hash, all of which equals also compares, so equal contacts
        // always hash alike. officePhoneNumber, jobTitle and city affect equality only, while
        // softphone, department and jabber affect neither.
        var result = 31 + businessPhoneNumber.hashCode()
        result = 31 * result + emailAddress.hashCode()
        result = 31 * result + fax.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + homePhoneNumber.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + mobile.hashCode()
        result = 31 * result + nickName.hashCode()
        result = 31 * result + pager.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // The exact class check means a subclass instance never equals a base instance.
        if (javaClass != other.javaClass) return false
        val that = other as LdapContactDataObject
        if (businessPhoneNumber != that.businessPhoneNumber) return false
        if (officePhoneNumber != that.officePhoneNumber) return false
        if (emailAddress != that.emailAddress) return false
        if (fax != that.fax) return false
        if (firstName != that.firstName) return false
        if (homePhoneNumber != that.homePhoneNumber) return false
        if (lastName != that.lastName) return false
        if (mobile != that.mobile) return false
        if (nickName != that.nickName) return false
        if (pager != that.pager) return false
        if (jobTitle != that.jobTitle) return false
        if (city != that.city) return false
        return true
    }

    override fun toString(): String {
        return "LdapContactDataObject" +
            " [nickName=" + nickName +
            ", businessPhoneNumber=" + businessPhoneNumber +
            ", officePhoneNumber= " + officePhoneNumber +
            ", emailAddress=" + emailAddress +
            ", fax=" + fax +
            ", firstName=" + firstName +
            ", homePhoneNumber=" + homePhoneNumber +
            ", lastName=" + lastName +
            ", mobile=" + mobile +
            ", pager=" + pager +
            ", jobTitle=" + jobTitle +
            ", city=" + city +
            "]"
    }

    override fun compareTo(other: LdapContactDataObject): Int {
        // The setting is read on every call, and any value other than LastName takes the
        // first-name-first branch.
        if (ContactsSortBy.fromRawIntValue(BriaGraph.getSettings().getInt(ESetting.ContactSortOrder)) == ContactsSortBy.LastName) {
            // Comparisons ignore case. For example, "Ann Lee" against "bob lee" has equal last
            // names, so first names decide and "Ann" sorts before "bob".
            val byLastName = lastName.compareTo(other.lastName, true)
            if (byLastName != 0) {
                return byLastName
            }
            val byFirstName = firstName.compareTo(other.firstName, true)
            if (byFirstName != 0) {
                return byFirstName
            }
        } else {
            val byFirstName = firstName.compareTo(other.firstName, true)
            if (byFirstName != 0) {
                return byFirstName
            }
            val byLastName = lastName.compareTo(other.lastName, true)
            if (byLastName != 0) {
                return byLastName
            }
        }
        // The nickname breaks ties. The result is 0 when all three names match ignoring case, even
        // if other fields differ.
        return nickName.compareTo(other.nickName, true)
    }
}
