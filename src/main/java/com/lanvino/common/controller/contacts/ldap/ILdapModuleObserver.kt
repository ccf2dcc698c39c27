/*
 * The callback passes no data; the updated list is not handed to observers.
 */
package com.lanvino.common.controller.contacts.ldap

/**
 * Told when the LDAP directory list changed.
 */
interface ILdapModuleObserver {
    fun onDirectoryListUpdated()
}
