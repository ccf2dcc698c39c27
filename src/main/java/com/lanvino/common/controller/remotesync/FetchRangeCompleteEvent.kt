/*
 * Pairs fetched items with the id, offset and count of their request.
 */
package com.lanvino.common.controller.remotesync

class FetchRangeCompleteEvent<T>(val requestId: Long,
                                 val requestOffset: Int,
                                 val requestCount: Int,
                                 val items: List<T>)
