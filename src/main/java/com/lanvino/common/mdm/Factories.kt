package com.lanvino.common.mdm

import com.lanvino.common.mdm.nomdm.DefaultDBFactory
import com.lanvino.common.mdm.nomdm.DefaultHttpClientFactory
import com.lanvino.common.mdm.nomdm.DefaultIOFactory

/**
 * The factories the app reaches files, databases and HTTP through. This build has no MDM
 * (Good Dynamics) library, so they are the plain platform ones.
 */
object Factories {
    private val ioFactory: IOFactory by lazy { DefaultIOFactory() }
    private val dbFactory: DBFactory by lazy { DefaultDBFactory() }
    private val httpClientFactory: HttpClientFactory by lazy { DefaultHttpClientFactory() }

    @JvmStatic
    fun getIOFactory(): IOFactory = ioFactory

    @JvmStatic
    fun getDBFactory(): DBFactory = dbFactory

    /** Property form of [getDBFactory]. */
    val dBFactory: DBFactory
        @JvmName("dBFactory") get() = dbFactory

    @JvmStatic
    fun getHttpClientFactory(): HttpClientFactory = httpClientFactory
}
