/*
 * A HashMap that lowercases keys on get, containsKey, put and remove, so stored keys are lowercase
 * and lookups ignore case.
 */
package com.lanvino.common.controller.provisioning.core.maps

import java.util.Locale

/**
 * A map keyed by strings compared without regard to case; the null key is allowed.
 */
class CaseInsensitiveStringMap<V> : HashMap<String?, V>() {

    /**
     * Locale.ROOT makes the lowercasing independent of the device locale; a null key passes
     * through unchanged.
     */
    private fun normalize(key: String?): String? = key?.lowercase(Locale.ROOT)

    override fun get(key: String?): V? = super.get(normalize(key))

    override fun containsKey(key: String?): Boolean = super.containsKey(normalize(key))

    override fun put(key: String?, value: V): V? = super.put(normalize(key), value)

    override fun remove(key: String?): V? = super.remove(normalize(key))
}
