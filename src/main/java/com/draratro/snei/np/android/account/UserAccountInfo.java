/*
 * Holds a user account as plain mutable fields. APIRequestCreator copies all eight fields into the
 * account bundle of an add or modify request, and APIResponseParser rebuilds one from a response,
 * falling back to the same unset defaults these fields start with. The two bulk setters split the
 * fields into what the caller supplies to sign in and what the service reports back.
 */
package com.draratro.snei.np.android.account;

/**
 * User account held by the NP account service. Strings are "" and numbers -1 while unset.
 */
public class UserAccountInfo {

    private String mUsername = "";

    private String mPassword = "";

    private long mAccountId = -1L;

    private long mAge = -1L;

    private String mRegion = "";

    private String mLanguage = "";

    /**
     * Starts false, and a response without the flag leaves it false, so false also stands for
     * unset.
     */
    private boolean mAutoSignInFlag = false;

    private String mDigest = "";

    public UserAccountInfo() {
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Sets the sign-in ID and the password.
     */
    public void setCredential(String username, String password) {
        // Both values are stored as given, with no check for null or empty.
        mUsername = username;
        mPassword = password;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public long getAge() {
        return mAge;
    }

    public void setAge(long age) {
        mAge = age;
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

    /**
     * Sets the account details that come with a sign-in.
     */
    public void setAccountInfo(String region, String language, long accountId, long age) {
        // Leaves the credentials, the auto sign-in flag and the digest untouched.
        mRegion = region;
        mLanguage = language;
        mAccountId = accountId;
        mAge = age;
    }

    public boolean getAutoSignInFlag() {
        return mAutoSignInFlag;
    }

    public void setAutoSignInFlag(boolean autoSignInFlag) {
        mAutoSignInFlag = autoSignInFlag;
    }

    public String getDigest() {
        return mDigest;
    }

    public void setDigest(String digest) {
        mDigest = digest;
    }
}
