/*
 * Orders LDAP contacts by nickname through compareTo, which for String compares character codes,
 * so every uppercase initial sorts before any lowercase one.
 */
package com.lanvino.common.controller.contacts.ldap

import java.util.Comparator

class LdapModuleNickNameComparator  : Comparator<LdapContactDataObject> {

    override fun compare(contact1: LdapContactDataObject, contact2: LdapContactDataObject): Int {
        // Case-sensitive nickname order, unlike compareTo, so "bob" sorts after "Zed".
        return contact1.nickName.compareTo(contact2.nickName)
    }
}
