/*
 * Runs the block with the event's payload only when it matches the reified type; otherwise it
 * reports the mismatch through CrashInDebug.
 */
package com.lanvino.common.uiframework.presenters

import com.lanvino.common.util.CrashInDebug

inline fun <reified T> PresenterEvent.castData(tag:String?=null, func:(T)->Unit) {
    if(data is T){
        func(data)
    } else CrashInDebug.with(tag,"Expected data of type ${T::class.java} but got "+ data?.javaClass)
}
