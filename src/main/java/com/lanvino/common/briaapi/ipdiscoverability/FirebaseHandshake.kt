/*
 * Publishes the server's IP to the Firebase Realtime Database node named by the intent's dbNode
 * query parameter. handleIntent returns true once the write starts, not when it succeeds, and the
 * outcome is only logged asynchronously.
 */
package com.lanvino.common.briaapi.ipdiscoverability

import android.content.Intent
import com.lanvino.common.briaapi.WebApiController
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class FirebaseHandshake(val server: WebApiController) {
    private val TAG = "FirebaseHandshake"
    val fb: FirebaseDatabase = FirebaseDatabase.getInstance()

    fun handleIntent(intent: Intent): Boolean {
        var res = false
        val dbNode = intent.data?.getQueryParameter("dbNode")

        // With no intent data or an empty dbNode, nothing is written and false is returned.
        if (!dbNode.isNullOrEmpty()) {
            val ref: DatabaseReference = fb.getReference().child(dbNode!!)
            val chainableTask = ref.setValue(server.serverIp)
            chainableTask.addOnFailureListener { e -> CrashInDebug.with(TAG, e) }
            chainableTask.addOnSuccessListener({ Log.d(TAG, "Succesfully added node: $dbNode to db") })
            res = true
        }
        return res
    }
}
