// Stands in for kXML2's kdom (org2 build, not served): a node holding typed children (text or elements).
package org2.kxml2.kdom;

import java.util.ArrayList;
import java.util.List;

public class Node {
    public static final int ELEMENT = 2;
    public static final int TEXT = 4;

    private final List<Integer> types = new ArrayList<>();
    private final List<Object> children = new ArrayList<>();

    /** Appends a child: a String for TEXT, an Element for ELEMENT. */
    public void addChild(int type, Object child) {
        // Only TEXT and ELEMENT are accepted here, while kDOM's Node also takes other kinds, such
        // as comments.
        if (type != TEXT && type != ELEMENT) {
            throw new IllegalArgumentException("unsupported node type " + type);
        }
        types.add(type);
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getType(int index) {
        return types.get(index);
    }

    public Object getChild(int index) {
        return children.get(index);
    }
}
