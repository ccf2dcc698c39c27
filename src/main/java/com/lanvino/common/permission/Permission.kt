/*
 * Wraps three Android runtime permissions, each carrying its manifest permission string in code.
 */
package com.lanvino.common.permission

enum class Permission(val code: String) {
    AccessFineLocation("android.permission.ACCESS_FINE_LOCATION"),
    WriteExternalStorage("android.permission.WRITE_EXTERNAL_STORAGE"),
    ReadContacts("android.permission.READ_CONTACTS"),
}
