// Stand-in for the chips library's com.seraphim.chips.Chip (not served): one chip shown in a ChipsView.
package com.seraphim.chips;

public class Chip<T extends ChipEntry> {
    private final T entry;

    public Chip(T entry) {
        this.entry = entry;
    }

    public T getEntry() {
        return entry;
    }
}
