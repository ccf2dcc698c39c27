/*
 * Orders elements by compareValues on their names, so equal names compare as 0; T is unchecked
 * until the cast.
 */
package com.lanvino.voip.ui.main.settings.developer

class DeveloperScreenPresenterItemNameComparator<T> : Comparator<T> {
    /**
     * Every element must be a DeveloperScreenPresenter.Item, or the cast throws
     * ClassCastException. Items are ordered by name.
     */
    override fun compare(a: T, b: T) = compareValues(
        (a as DeveloperScreenPresenter.Item).name,
        (b as DeveloperScreenPresenter.Item).name
    )
}
