/*
 * An immutable pair of score text and vote count for one product, built only within this package
 * from one answer line.
 */
package com.draratro.snei.np.rating;

/**
 * The rating of one product as the server answered it.
 */
public class RatingResult {

    /** The average of the votes as a decimal number; empty when the product is blacklisted. */
    public final String score;
    /** How many votes the average is made of. */
    public final int totalCount;

    RatingResult(String score, int totalCount) {
        this.score = score;
        this.totalCount = totalCount;
    }
}
