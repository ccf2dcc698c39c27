/*
 * Reports the server's IP by opening a view of the URL from the intent's updateUrl parameter, with
 * the IP appended as the ip query parameter.
 */
package com.lanvino.common.briaapi.ipdiscoverability

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanvino.common.briaapi.WebApiController

class IntentHandshake(val server: WebApiController) {
    private val TAG = "IntentHandshake"

    fun handleIntent(intent: Intent, activity: Activity): Boolean {
        var res = false
        val updateUrl = intent.data?.getQueryParameter("updateUrl")

        if (!updateUrl.isNullOrEmpty()) {
            val updateIntent = "http://$updateUrl?ip=${server.serverIp}"
            val webIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(updateIntent)
            }
            activity.startActivity(webIntent)
            res = true
        }
        return res
    }
}
