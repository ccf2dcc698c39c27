/*
 * Holds one contact set as an ordered list, a string-keyed map and indexer sections.
 */
package com.lanvino.common.androidcontacts

import com.lanvino.common.customelements.internal.views.indexer.Sections

class SortedAndroidContacts(
    val contactsList: List<AndroidContact>,
    val contactsMap: Map<String, AndroidContact>,
    val sections: Sections
)
