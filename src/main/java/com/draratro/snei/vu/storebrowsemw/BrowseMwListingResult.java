package com.draratro.snei.vu.storebrowsemw;

/**
 * One entry of a listing page (category contents, search or recommendations): a product or a
 * sub-category, told apart by get("type").
 */
public class BrowseMwListingResult extends BrowseMwModel {
}
