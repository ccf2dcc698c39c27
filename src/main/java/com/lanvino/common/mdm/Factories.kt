/*
 * Holds one instance of each plain factory for the whole process, each created the first time it
 * is asked for. The JvmStatic getters let Java callers reach them as static methods.
 */
package com.lanvino.common.mdm

import com.lanvino.common.mdm.nomdm.DefaultDBFactory
import com.lanvino.common.mdm.nomdm.DefaultHttpClientFactory
import com.lanvino.common.mdm.nomdm.DefaultIOFactory

/**
 * The factories the app reaches files, databases and HTTP through. This build has no MDM
 * (Good Dynamics) library, so they are the plain platform ones.
 */
object Factories {
    /**
     * lazy is synchronized by default, so concurrent first calls still create a single instance.
     */
    private val ioFactoryLazy: IOFactory by lazy { DefaultIOFactory() }
    private val dbFactoryLazy: DBFactory by lazy { DefaultDBFactory() }
    private val httpClientFactoryLazy: HttpClientFactory by lazy { DefaultHttpClientFactory() }

    @JvmStatic
    fun getIOFactory(): IOFactory = ioFactoryLazy

    @JvmStatic
    fun getDBFactory(): DBFactory = dbFactoryLazy

    /** Property form of [getDBFactory]. */
    val dBFactory: DBFactory
        /**
         * JvmName gives the Java getter the name dBFactory; otherwise it would be getDBFactory and
         * clash with the function above.
         */
        @JvmName("dBFactory") get() = dbFactoryLazy

    @JvmStatic
    fun getHttpClientFactory(): HttpClientFactory = httpClientFactoryLazy
}
