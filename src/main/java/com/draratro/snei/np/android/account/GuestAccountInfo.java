/*
 * Holds a guest account as plain mutable fields. APIRequestCreator copies them into a request
 * bundle, and APIResponseParser fills them from a response bundle; no getter or setter checks a
 * value.
 */
package com.draratro.snei.np.android.account;

/**
 * Guest account held by the NP account service. Strings are "" and numbers -1 while unset; the
 * birth date is year, month and day of month.
 */
public class GuestAccountInfo {

    private String mRegion = "";

    private String mLanguage = "";

    private int mYob = -1;

    private int mMob = -1;

    private int mDob = -1;

    /**
     * setCredential does not touch age, so it stays -1 until setAge is called or a parsed response
     * supplies it.
     */
    private long mAge = -1L;

    public GuestAccountInfo() {
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public int getYob() {
        return mYob;
    }

    public void setYob(int yob) {
        mYob = yob;
    }

    public int getMob() {
        return mMob;
    }

    public void setMob(int mob) {
        mMob = mob;
    }

    public int getDob() {
        return mDob;
    }

    public void setDob(int dob) {
        mDob = dob;
    }

    /**
     * Sets the country, the language and the birth date.
     */
    public void setCredential(String region, String language, int yob, int mob, int dob) {
        // Overwrites all five fields at once; null strings are stored as given and replace the
        // unset defaults.
        mRegion = region;
        mLanguage = language;
        mYob = yob;
        mMob = mob;
        mDob = dob;
    }

    public long getAge() {
        return mAge;
    }

    public void setAge(long age) {
        mAge = age;
    }
}
