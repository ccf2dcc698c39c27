/*
 * Helpers for provisioning: building the XML login body sent to the server, turning a configured
 * refresh value into a delay in milliseconds, and masking passwords in request and response text
 * before it goes into request info. The methods keep no state; generateProvRequestXml needs a
 * Context for device, locale and version details, while the other two work on strings alone.
 */
package com.lanvino.common.controller.provisioning.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.text.TextUtils.htmlEncode
import android.text.TextUtils.isEmpty
import androidx.core.app.ActivityCompat
import com.lanvino.common.util.AndroidUtils.getCurrentLocale
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.Utils.System.getHashedDeviceId
import com.lanvino.common.util.Utils.System.getSerialNumberHon
import com.lanvino.common.util.Utils.Text.repeatString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object ProvisioningUtils {
	private const val TAG = "ProvisioningUtils"

	/**
	 * Builds a cpc_mobile document with one login element whose attributes carry the credentials
	 * and device details; user and device values pass through htmlEncode so quotes and ampersands
	 * cannot break an attribute, while serial, osbuild, loc and lang are appended as they are.
	 */
	fun generateProvRequestXml(context: Context, username: String?, password: String?, spId: String?): String {
		val type: String = if (Utils.Build.isTabletBuild(context)) "android.tablet" else "android.phone"
		val loc: Locale = getCurrentLocale(context)
		val language: String = loc.language
		val region: String = loc.toString()
		val sb = StringBuilder(200)
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
		sb.append("<cpc_mobile version=\"1.0\">\n")
		sb.append(" <login\n")
		sb.append("   user=\"").append(htmlEncode(username)).append("\"\n")
		sb.append("   password=\"").append(htmlEncode(password)).append("\"\n")
		sb.append("   uuid=\"")

		// Without READ_PHONE_STATE the uuid attribute is still written but left empty, and the gap
		// is only logged.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			sb.append(htmlEncode(getHashedDeviceId(context)))
		else
			Log.e(TAG, "generateProvRequestXml - missing READ_PHONE_STATE permission")
		sb.append("\"\n")

        // serialnumber and osbuild are optional and left out entirely when there is no value.
        val serial: String? = getSerialNumberHon(context, 200)
        if (serial != null && serial.isNotEmpty())
            sb.append("   serialnumber=\"").append(serial).append("\"\n")
        val buildId = Build.DISPLAY
		if (buildId.isNullOrEmpty().not())
			sb.append("   osbuild=\"" + buildId + "\" ").append('\n')
		sb.append("   man=\"Android\"\n")
		  .append("   device=\"").append(htmlEncode(Build.MODEL)).append("\"\n")
		  .append("   os=\"").append(htmlEncode(Utils.getDevice(context).firmwareVersion)).append("\"\n")
		  .append("   loc=\"").append(region).append("\"\n")
		  .append("   lang=\"").append(language).append("\"\n")
		  .append("   spid=\"").append(htmlEncode(spId)).append("\"\n")
		  .append("   build=\"").append(htmlEncode(Utils.Build.getFullVersion(context))).append("\"\n")
		  .append("   type=\"").append(htmlEncode(type)).append("\"\n")
		  .append(" />\n")
		  .append("</cpc_mobile>\n")
		return sb.toString()
	}

	/**
	 * Accepts either a count of seconds or a time of day as HH:mm:ss, and returns milliseconds:
	 * the seconds times 1000, or the time until that clock time next comes round; empty or
	 * unparseable input gives 0.
	 */
	@JvmStatic
	fun getRefreshTimeInterval(refreshTimeValue: String): Long {
		if (isEmpty(refreshTimeValue)) return 0

		if (refreshTimeValue.contains(":")) { //time of day
			var h: Int
			var m: Int
			var s: Int
			var hF: Int
			var mF: Int
			var sF: Int
			var res: Long = 0
			val now = Date()
			// The current time is formatted in the device's default time zone, so the target is a
			// local time of day.
			val format = SimpleDateFormat("HH:mm:ss")
			val cur = format.format(now)
			try {
				run {
					val parts = cur.split(":".toRegex()).toTypedArray()
					h = parts[0].toInt()
					m = parts[1].toInt()
					s = parts[2].toInt()
				}
				val parts = refreshTimeValue.split(":".toRegex()).toTypedArray()
				hF = parts[0].toInt()
				mF = parts[1].toInt()
				sF = parts[2].toInt()

				// Works like subtraction with borrowing: when a target field is not ahead of the
				// current one, 60 seconds, 60 minutes or 24 hours is added, and sadd or madd takes
				// one unit off the next larger field.
				var sadd = false
				val madd: Boolean
				if (s < sF) {
					res += (sF - s).toLong()
				} else {
					res += (60 + sF - s).toLong()
					sadd = true
				}
				// With equal minutes, a seconds borrow means going round the full hour, 59
				// minutes; without a borrow nothing is added.
				if(m == mF) {
					madd = sadd
					if(madd) res += ((60 - m + mF - 1) * 60).toLong()
				}
				else if (m < mF) {
					res += ((mF - m - if(sadd) 1 else 0) * 60).toLong()
					madd = false
				} else {
					res += ((60 - m + mF - if(sadd) 1 else 0) * 60).toLong()
					madd = true
				}
				// E.g. now 10:30:20 and target 12:15:00 give 40 s, then 44 min with a borrow, then
				// 1 h, 6280 s in all; a target equal to now yields a full 24 hours.
				if(h == hF) {
					if (madd) res += ((24 - h + hF - 1) * 60 * 60).toLong()
				}
				else if (h < hF) {
					res += ((hF - h - if(madd) 1 else 0) * 60 * 60).toLong()
				} else {
					res += ((24 - h + hF - if(madd) 1 else 0) * 60 * 60).toLong()
				}
			}  catch (e: Exception) {
				// Missing fields or non-numeric parts, e.g. "12:30", end up here.
				return 0
			}
			return res * 1000
		}

		//else time interval
		try {
			// Plain values are seconds, e.g. "3600" gives 3600000.
			val res = Integer.parseInt(refreshTimeValue)
			return res.toLong() * 1000
		} catch (nfe: NumberFormatException) {
			return 0
		}
	}

	/**
	 * Replaces each captured password with the same number of asterisks and returns "" for null or
	 * empty input.
	 */
	fun hidePasswords(text: String?): String? {
		Log.d(TAG, "hidePasswords [start]")

		if (TextUtils.isEmpty(text)) {
			return ""
		}

		// The first two patterns handle name and value attributes in either order, the third any
		// password attribute, and the fourth a password= key inside the webUrl value.
		val patterns = arrayOf(
			// hide value of password attribute
			Pattern.compile("\\sname=\".*[Pp]assword.*\"\\s+value=\"(.*?)\""),
			Pattern.compile("\\svalue=\"(.*?)\"\\s+name=\".*[Pp]assword.*\""),
			// hide password attribute
			Pattern.compile("\\spassword=\"(.*?)\""),
			// hide password key in following value of webUrl element
			Pattern.compile("\\sname=\"webUrl\"\\s+value=\".*;password=(.*?)\"")
		)
		var result: String = text!!
		for (pattern in patterns) {
			val m = pattern.matcher(result)
			// The matcher still scans the text it started on, which stays valid because each
			// replacement keeps the length; only group 1 changes, so password="abc" becomes
			// password="***".
			while (m.find()) {
				val startPos: Int = m.start(1)
				val endPos: Int = m.end(1)
				val passLen = endPos - startPos
				result = result.substring(0, startPos) + repeatString("*", passLen) + result.substring(endPos)
			}
		}
		Log.d(TAG, "hidePasswords [end]")
		return result
	}
}
