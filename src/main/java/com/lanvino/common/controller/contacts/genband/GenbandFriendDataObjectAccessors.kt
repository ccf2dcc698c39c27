/*
 * Every member only delegates to a FriendDataObject method and adds no checks or conversions; the
 * phone-number functions differ only in which getter they call.
 */
package com.lanvino.common.controller.contacts.genband

// Property and plain-function forms of the FriendDataObject extensions in
// GenbandFriendDataObjectExtensions.kt, as their callers use them.

/** The softphone number, see [FriendDataObject.getSoftphoneNumber] and [FriendDataObject.setSoftphoneNumber]. */
var FriendDataObject.softphoneNumber: String
    @JvmName("softphoneNumberOf") get() = getSoftphoneNumber()
    @JvmName("softphoneNumberTo") set(value) = setSoftphoneNumber(value)

/** See [FriendDataObject.isBasicFriend]. */
val FriendDataObject.isBasicFriend: Boolean
    @JvmName("isBasicFriendOf") get() = isBasicFriend()

fun getSoftphoneNumber(friend: FriendDataObject): String = friend.getSoftphoneNumber()

fun getHomeNumber(friend: FriendDataObject): String = friend.getHomeNumber()

fun getWorkNumber(friend: FriendDataObject): String = friend.getWorkNumber()

fun getMobileNumber(friend: FriendDataObject): String = friend.getMobileNumber()

fun getPagerNumber(friend: FriendDataObject): String = friend.getPagerNumber()

fun getFaxNumber(friend: FriendDataObject): String = friend.getFaxNumber()
