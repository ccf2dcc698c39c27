/*
 * Builds, in one pass over the sort keys, the three tables a fast-scroll SectionIndexer reads: the
 * section titles, the first position of each section, and the section of each position. A new
 * section starts whenever a key's letter differs from the letter of the key before it, so a letter
 * that comes back after a different one opens a second section with the same title.
 */
package com.lanvino.common.customelements.internal.views.indexer

/**
 * The A-Z index of a sorted list, for a SectionIndexer: built from the items' sort keys in list
 * order, each distinct first letter (see getSectionLetter: "#" for numbers, "&" for the rest) is a
 * section, in the order the list shows them.
 */
class Sections(sortKeys: Sequence<String>) {

    constructor(sortKeys: List<String>) : this(sortKeys.asSequence())

    /** The section titles, in list order. */
    val sections: Array<String>

    /**
     * One entry per section, holding the list position where that section starts; the positions
     * rise strictly.
     */
    private val firstPositions: IntArray
    /**
     * One entry per list position, so its size is the item count; out-of-range positions are
     * clamped to the first or last entry, and an empty list answers 0.
     */
    private val sectionOfPosition: IntArray

    init {
        val titles = mutableListOf<String>()
        val starts = mutableListOf<Int>()
        val ofPosition = mutableListOf<Int>()
        sortKeys.forEachIndexed { position, key ->
            val letter = getSectionLetter(key)
            // Letters A, A, B, A give titles [A, B, A], starts [0, 2, 3] and section of each
            // position [0, 0, 1, 2].
            if (titles.isEmpty() || titles.last() != letter) {
                titles.add(letter)
                starts.add(position)
            }
            // After the check above titles is never empty, so size - 1 is always a valid section
            // index.
            ofPosition.add(titles.size - 1)
        }
        sections = titles.toTypedArray()
        firstPositions = starts.toIntArray()
        sectionOfPosition = ofPosition.toIntArray()
    }

    /** The first list position of the section; past the end, the last section's. */
    fun getPositionForSection(sectionIndex: Int): Int =
        if (firstPositions.isEmpty()) 0 else firstPositions[sectionIndex.coerceIn(0, firstPositions.size - 1)]

    /** The section the list position belongs to. */
    fun getSectionForPosition(position: Int): Int =
        if (sectionOfPosition.isEmpty()) 0 else sectionOfPosition[position.coerceIn(0, sectionOfPosition.size - 1)]
}
