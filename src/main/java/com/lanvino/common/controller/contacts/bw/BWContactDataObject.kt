/*
 * Holds one contact's names and contact fields and orders contacts by name. The contact sort
 * setting is read from BriaGraph.settings on every comparison, so a sort follows whatever the
 * setting is at the moment it runs.
 */
package com.lanvino.common.controller.contacts.bw

import com.lanvino.common.controller.contacts.ContactsSortBy
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph

class BWContactDataObject(val userID: String, private val mFirstName: String, private val mLastName: String, val number: String, val extension: String, val impId: String, val bridgeId: String, val roomId: String, val email: String, val zip: String, val location: String, val mobileNumber: String) : Comparable<BWContactDataObject> {

    val firstName: String
        get() = mFirstName

    val lastName: String
        get() = mLastName

    override fun compareTo(other: BWContactDataObject): Int {
        var result: Int
        // Any result other than FirstName falls back to last-name-first order. For example, anna
        // Smith against Bob Adams is negative under FirstName but positive otherwise, since the
        // comparison ignores case.
        if (ContactsSortBy.fromRawIntValue(BriaGraph.settings.getInt(ESetting.ContactSortOrder)) === ContactsSortBy.FirstName) {
            result = mFirstName.compareTo(other.mFirstName, true)
            if (result == 0) {
                result = mLastName.compareTo(other.mLastName, true)
            }
        } else {
            result = mLastName.compareTo(other.mLastName, true) // Case-insensitive
            if (result == 0) {
                result = mFirstName.compareTo(other.mFirstName, true)
            }
        }
        return result
    }
}
