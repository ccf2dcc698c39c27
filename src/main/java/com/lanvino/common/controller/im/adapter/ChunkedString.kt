/*
 * Iterable sequence of text pieces, each paired with a tag whose type the caller chooses.
 */
package com.lanvino.common.controller.im.adapter

data class ChunkedString<TTag>(private val chunks: List<Chunk<TTag>>) : Iterable<ChunkedString.Chunk<TTag>> {

    data class Chunk<TTag>(val text: String, val tag : TTag)

    override fun iterator(): Iterator<Chunk<TTag>> {
        return chunks.iterator()
    }
}
