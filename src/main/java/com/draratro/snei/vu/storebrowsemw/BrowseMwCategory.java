package com.draratro.snei.vu.storebrowsemw;

/**
 * A category: a native one ("browse", with its counts in the metadata) or a keyword category built
 * from a product's cast or crew ("cast", "director", "writter").
 */
public class BrowseMwCategory extends BrowseMwModel {
}
