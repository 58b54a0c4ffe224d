/*
 * Holds one product record from the browse data: genres, cast and crew name/role pairs, SKUs and
 * ratings, each kept in its own list in the order it was added. Package code fills it through the
 * protected add methods. Outside callers read it through public getters that return fresh arrays,
 * while the protected get...List methods return the live lists, so changes made through them alter
 * the product itself.
 */
package com.draratro.snei.vu.storebrowsemw;

import java.util.ArrayList;
import java.util.List;

public class BrowseMwProduct extends BrowseMwModel {

    private List<String> mGenres = new ArrayList<String>();
    private List<BrowseMwPeople> mCasts = new ArrayList<BrowseMwPeople>();
    private List<BrowseMwPeople> mCrews = new ArrayList<BrowseMwPeople>();
    private List<BrowseMwSku> mSkus = new ArrayList<BrowseMwSku>();
    private List<BrowseMwRate> mRates = new ArrayList<BrowseMwRate>();

    protected BrowseMwProduct() {
        // Every instance is tagged "product" at construction, before any data is added.
        super.setType("product");
    }

    protected void addGenre(String genre) {
        if (mGenres != null) {
            mGenres.add(genre);
        }
    }

    /**
     * Arguments come in role-then-name order, matching the BrowseMwPeople constructor.
     */
    protected void addCast(String role, String cast) {
        mCasts.add(new BrowseMwPeople(role, cast));
    }

    protected void addCrew(String role, String cast) {
        mCrews.add(new BrowseMwPeople(role, cast));
    }

    protected void addSku(BrowseMwSku sku) {
        mSkus.add(sku);
    }

    protected void addRate(BrowseMwRate rate) {
        mRates.add(rate);
    }

    protected List<BrowseMwPeople> getCastList() {
        return mCasts;
    }

    protected List<String> getGenreList() {
        return mGenres;
    }

    protected List<BrowseMwPeople> getCrewList() {
        return mCrews;
    }

    /**
     * Each call builds a new array sized to the list, so an empty list gives a zero-length array
     * rather than null, and writing to the array leaves the product unchanged.
     */
    public BrowseMwSku[] getSkus() {
        return mSkus.toArray(new BrowseMwSku[mSkus.size()]);
    }

    public BrowseMwRate[] getRates() {
        return mRates.toArray(new BrowseMwRate[mRates.size()]);
    }

    public BrowseMwPeople[] getCrews() {
        return mCrews.toArray(new BrowseMwPeople[mCrews.size()]);
    }

    public BrowseMwPeople[] getCasts() {
        return mCasts.toArray(new BrowseMwPeople[mCasts.size()]);
    }

    public String[] getGenres() {
        return mGenres.toArray(new String[mGenres.size()]);
    }

    public static class BrowseMwPeople {
        private final String people;
        private final String role;

        protected BrowseMwPeople(String role, String people) {
            // A null role or name is stored as "", so getName and getRole never return null.
            role = role == null ? "" : role;
            people = people == null ? ""  : people;
            this.people = people;
            this.role = role;
        }

        public String getName() {
            return people;
        }

        public String getRole() {
            return role;
        }
    }
}
