/*
 * Holds parsed presentation settings: a list of elements, each with a name, a type and panels
 * identified by category. The string constants are the tag and attribute names that the
 * presentation settings parser matches.
 */
package com.draratro.snei.vu.nsx;

import java.util.ArrayList;

/**
 * Data for <font face="Courier New" color="blue">store.nsx</font>
 *
 */
public class NSXManifestPresentationSettings {

    public static final String ELEMENT = "element";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String STORE = "store";
    public static final String PANEL = "panel";
    public static final String CATEGORY = "category";
    public int id;
    /**
     * The capacity of 2 only presizes the list.
     */
    public ArrayList<Element> elements = new ArrayList<Element>(2);

    public static class Element {
        public String name;
        public String type;

        public ArrayList<Panel> panels = new ArrayList<Panel>();
    }

    public static class Panel {
        public String category;

    }
}
