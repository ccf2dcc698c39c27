/*
 * Fetches an account's balance in two independent ways and makes the results available to callers.
 * When a registration channel of the primary account changes state, the balance feature is enabled
 * and the account can place calls, the observer sends an HTTPS GET on an IO thread. It reads the
 * XML body into a string, fills an AirTimeSharingData through AirTimeSharingDataHandler, and
 * pushes the result into a processor that getAccountBalanceFlowable exposes. Separately,
 * getPhytterObservable posts the user's credentials to a configured server and yields a points
 * count as text, or an empty string on any failure. The observer is attached during construction,
 * so requests can start before anyone subscribes.
 */
package com.lanvino.common.airtimesharing

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.http.HttpBasicUtility
import com.lanvino.common.util.http.v2.CpcHttpConnection
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory

class AccountBalanceModule(
    val context: Context,
    val setting: Settings,
    val accounts: IAccounts) {


    private val TAG = "AccountBalanceModule"
    /**
     * A BehaviorProcessor keeps the latest balance and replays it to each new subscriber.
     * toSerialized makes onNext calls from concurrent requests on IO threads arrive one at a time.
     */
    private val accountBalanceProcessor: FlowableProcessor<AirTimeSharingData> = BehaviorProcessor.create<AirTimeSharingData>().toSerialized()
    /**
     * Reassigned on every qualifying channel change, so it always holds the subscription of the
     * most recent request.
     */
    private lateinit var requestDisposable: Disposable

    private val accountsStateObserver = object : IAccountsStateObserver {

        // Registration state changes alone never start a request; only channel state changes do.
        override fun onStateChanged(account: Account, state: ERegistrationState) {
        }

        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            // All three conditions must hold: the account is primary, the three balance flags are
            // on, and it is ready to place a call. A channel change on any other account is
            // ignored.
            if (accounts.isPrimaryAccount(account)
                && isFullEnabledAirtimesharing(account)
                && account.isReadyToPlaceCall) {

                // Opening the connection and checking the status inside fromCallable makes a
                // non-200 response an error of the chain, which goes to the error consumer instead
                // of being parsed.
                requestDisposable = Single.fromCallable {
                    val connection = triggerRequest(account)
                    val responseCode = connection.responseCode
                    if (responseCode != 200) {
                        throw Exception("Error performing HTTP post request for get account balance data$connection")
                    }
                    // The stream is passed downstream, where parsedInputStream reads it and closes
                    // it.
                    connection.inputStream
                }.subscribeOn(Schedulers.io())
                    .map { inputStream -> parsedInputStream(inputStream) }
                    .map { xml ->
                        val data = getAirtimeSharingDataFromResult(xml, account)
                        // A parse failure yields null, so nothing is emitted and subscribers keep
                        // the last value they received.
                        if (data != null) accountBalanceProcessor.onNext(data)
                    }
                    .subscribe({ }, { e -> AccountsLog.e(TAG, "Error getting account balance data", e) })
            }
        }
    }

    init {
        accounts.attachStateObserver(accountsStateObserver)
    }

    /**
     * hide() returns a view that cannot be cast back to the processor, so callers can subscribe
     * but cannot push values.
     */
    fun getAccountBalanceFlowable(): Flowable<AirTimeSharingData> {
        return accountBalanceProcessor.hide()
    }

    @Throws(IOException::class)
    internal fun parsedInputStream(result: InputStream): String {
        // Reads the whole body as one string and closes the stream afterwards, even if reading
        // throws.
        return result.bufferedReader().use(BufferedReader::readText)
    }

    @Throws(IOException::class)
    internal fun triggerRequest(account: Account): HttpsURLConnection {
        val url = URL(this.generateUrlForRequest(account))
        // The cast requires an https URL; any other scheme throws ClassCastException, which the
        // calling Single reports as an error.
        val urlConnection = url.openConnection() as HttpsURLConnection
        urlConnection.allowUserInteraction = false
        urlConnection.instanceFollowRedirects = true
        urlConnection.requestMethod = "GET"
        // Only opens the connection; the caller reads the response code and body afterwards.
        urlConnection.connect()
        return urlConnection
    }

    private fun generateUrlForRequest(account: Account): String {
        var url = account.getStr(EAccountSetting.AccountBalanceUrl)
        val accountName = account.getStr(EAccountSetting.UserName)
        // Every occurrence of the literal placeholder ${username} is replaced; for example, a
        // template ending in user=${username} with user name 1001 becomes user=1001.
        url = url.replace("\${username}", accountName)
        // Branding runs after the user-name substitution, so it works on the already-filled URL.
        url = LocalString.getBrandedString(context, url)
        return url
    }

    /**
     * Stores points and currency joined by a space, so "120" and "EUR" give "120 EUR". An unknown
     * id or null account data leaves nothing stored.
     */
    fun storeAccountPoints(accountId: Int, points: String, currency: String) {
        val account = accounts.getAccount(accountId)
        if (account == null) {
            return
        }
        val accountData = account.data
        accountData?.set(EAccountSetting.Points, "$points $currency")
    }

    fun getFormattedPoints(amount: String, currency: String): String {
        // For example, "5" and "USD" give "  -  5 USD", with a leading separator suited to
        // appending after other text.
        return "  -  $amount $currency"
    }

    fun isFullEnabledAirtimesharing(account: Account): Boolean {
        // Two global settings and one per-account setting must all be true; any false one stops
        // the balance request.
        return setting.getBool(ESetting.FeatureAccountBalance) && account.getBool(EAccountSetting.FeatureAccountBalanceAcc) && setting.getBool(ESetting.AccountBalancePresentation)
    }

    fun isPhytterFeature(): Boolean {
        return setting.getBool(ESetting.FeatureAccountPoints)
    }

    fun getPhytterObservable(account: Account): Single<String> {
        // The user name and password are read when a subscriber triggers the callable, not when
        // the Single is built.
        return Single.fromCallable {
            getPhytterPoints(account.getStr(EAccountSetting.UserName), account.getStr(EAccountSetting.Password))
        }.subscribeOn(Schedulers.io())
    }
    /**
     * Query phytter to get the account points
     * Return the number of points of the given account, or empty string if an error occurs
     */
    fun getPhytterPoints(username: String, password: String): String {
        // The server URL comes from the global settings looked up through the context.
        val phytterCheckServerURL = Settings.get(context).getStr(ESetting.PhytterBalanceUrl)
        AccountsLog.d(TAG, "getPhytterPoints() called, Phytter server URL = $phytterCheckServerURL")

        var httpConn: CpcHttpConnection? = null
        try {
            // create connection
            val url = URL(phytterCheckServerURL)
            var query: String? = null
            // Credentials are sent only for a non-empty user name; otherwise the POST goes out
            // with no body and no content type.
            if (!TextUtils.isEmpty(username)) {
                val params = HashMap<String, String>(2).apply {
                    put("username", username)
                    put("password", password)
                }
                query = HttpBasicUtility.getQuery(params)
            }
            httpConn = Factories.getHttpClientFactory().newHttpConnection(url)
            httpConn!!.setRequestMethod("POST")
            httpConn.setConnectTimeout(10000) // 10 seconds
            httpConn.setReadTimeout(10000) // 10 seconds
            httpConn.setDoInput(true)
            if (query != null) {
                httpConn.setDoOutput(true)
                httpConn.setRequestProperty("content-type", "application/x-www-form-urlencoded")
                // The form-encoded body is written before connect() and before the response code
                // is read.
                HttpBasicUtility.writeToOutputStream(httpConn.getOutputStream(), query)
            }
            httpConn.connect()
            val status = httpConn.getResponseCode()
            // Any status other than 200 gives an empty string, and the finally block still
            // disconnects.
            if (status != HttpURLConnection.HTTP_OK) {
                AccountsLog.e(TAG, "getPhytterPoints() - Unable to connect to server, status code = $status")
                return ""
            }
            // read data
            val `is` = httpConn.getInputStream()
            val points = readPhytterPoints(`is`)
            return points
        } catch (e: Exception) {
            AccountsLog.e(TAG, "getPhytterPoints() - Error performing HTTP POST request", e)
        } finally {
            // Runs on every path, including the early returns inside try.
            httpConn?.disconnect()
        }
        return ""
    }

    private fun readPhytterPoints(inputStream: InputStream): String {
        var result = ""
        try {
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Only the first line of the body is used; anything after it is ignored.
            val points = reader.readLine()
            // Parsing and printing again normalizes the number, so "+042" becomes "42". A missing
            // line, "12.5" or " 42" throws NumberFormatException and leaves the result empty.
            result = Integer.parseInt(points).toString()
        } catch (e: IOException) {
            AccountsLog.e(TAG, "readPhytterPoints - Error reading phytter points balance form server", e)
        } catch (e: NumberFormatException) {
            AccountsLog.e(TAG, "readPhytterPoints - Error parsing phytter points to integer", e)
        }

        AccountsLog.d(TAG, "readPhytterPoints() result = $result")
        return result
    }

    /**
     * Builds a fresh data object for each response; returns null if creating the parser or parsing
     * throws.
     */
    internal fun getAirtimeSharingDataFromResult(xml: String, account: Account): AirTimeSharingData? {
        try {
            val airTimeSharingData = AirTimeSharingData()
            val parserFactory = SAXParserFactory.newInstance()
            val parser = parserFactory.newSAXParser()
            val xmlReader = parser.xmlReader
            val airTimeSharingDataHandler = AirTimeSharingDataHandler(airTimeSharingData, account)
            xmlReader.contentHandler = airTimeSharingDataHandler
            // toByteArray encodes the string as UTF-8 before the parser reads it.
            val inputStream = ByteArrayInputStream(xml.toByteArray())
            parser.parse(inputStream, airTimeSharingDataHandler)
            return airTimeSharingData
        } catch (e: Exception) {
            Log.i(TAG, "Airtimesharing data is null ")
            CrashInDebug.with(TAG, e)
            return null
        }
    }
}
