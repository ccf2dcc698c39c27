/*
 * Public and stateless, one object serves every notification; execute only calls
 * onDirectoryListUpdated on the ILdapModuleObserver it is given.
 */
package com.lanvino.common.controller.contacts.ldap

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action that notifies each observer that the directory list changed.
 */
object LdapModuleFireDirectoryListUpdated : INotificationAction<ILdapModuleObserver> {

    override fun execute(observer: ILdapModuleObserver) {
        observer.onDirectoryListUpdated()
    }
}
