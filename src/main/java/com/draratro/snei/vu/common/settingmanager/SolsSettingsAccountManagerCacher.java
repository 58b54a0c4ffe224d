/*
 * Extends the accessor with an in-memory copy of the last user and guest accounts, the user's
 * password, and a temporary sign-in id and password. Writes first compare the new data with this
 * copy and reach the account service only when something differs, then refresh the copy. Deletes
 * and the cache setters touch only the in-memory copy. Field-level updates read the latest stored
 * account, change one field, and write it back through the comparing methods with releaseAtOnce
 * false. They then release once at the end. The updating methods are synchronized on this object,
 * so a multi-step update is not interleaved with other updates on the same instance.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.Context;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

public class SolsSettingsAccountManagerCacher extends SolsSettingsAccountManagerAccessor {

    /**
     * Bit flags for clearCache, combined with OR. For example, USER | TEMP equals 5 and clears the
     * user entry and the temporary pair but keeps the guest.
     */
    public static final int USER  =   1;
    public static final int GUEST =   2;
    public static final int TEMP  =   4;
    
    /**
     * Shared by every method of this instance. AccountInfo's own methods also lock on the
     * AccountInfo itself.
     */
    private AccountInfo mCache = new AccountInfo();

    
    /**
     * Reads only the cache and never contacts the service. It is null until a user has been
     * cached.
     */
    public UserAccountInfo getCachedUserInfo() {
        
        return ((UserAccountInfo)getCacheInfo(CacheType.USER));
    }
    
    public GuestAccountInfo getCachedGuestInfo() {
        
        return ((GuestAccountInfo)getCacheInfo(CacheType.GUEST));
    }
    
    public String getCachedPassword() {
        
        // Returns the password kept beside the cached user. It can be set even when the stored
        // account's password was blanked.
        return ((String)getCacheInfo(CacheType.PASSWORD));
    }
    
    public String getTempSigninId() {
        
        return ((String)getCacheInfo(CacheType.TEMP_SIGNIN_ID));
    }
    
    public String getTempPassword() {
        
        return ((String)getCacheInfo(CacheType.TEMP_PASSWORD));
    }
    
    /**
     * Each flag is tested on its own, so unknown bits are ignored and 0 clears nothing.
     */
    public synchronized void clearCache(int type) {
        
        if ((type & USER) == USER) {
            mCache.clearUser();
        }
        if ((type & GUEST) == GUEST) {
            mCache.clearGuest();
        }
        if ((type & TEMP) == TEMP) {
            mCache.clearTempSigninIdAndPassword();
        }
    }
    
    public synchronized void clearAllCache() {
        
        clearCache(USER | GUEST | TEMP);
    }

    /**
     * Overridden only to make the read synchronized with this class's updating methods.
     */
    @Override
    public synchronized UserAccountInfo getUserInfo(Context context, boolean releaseAtOnce) throws AccountManagerException {

        return (super.getUserInfo(context, releaseAtOnce));
    }
    
    @Override
    public synchronized GuestAccountInfo getGuestInfo(Context context, boolean releaseAtOnce) throws AccountManagerException {

        return (super.getGuestInfo(context, releaseAtOnce));
    }
    
    /**
     * Changes one user field and returns its previous value, cast to the caller's V. A value of
     * the wrong type fails with ClassCastException. The stored account is read and written with
     * releaseAtOnce false and released once below.
     */
    public synchronized <V> V updateUserInfo(Context context, UserInfoType type, V value) throws AccountManagerException {
        
        V old = null;
        AccountManagerException exp = null;
        try {
            // initialize user info instance
            UserInfo info = createLatestUserInfo(context, false);
            UserAccountInfo user = info.mUserInfo;
            
            switch(type) {
            case SignInID:
                old = (V)user.getUsername();
                user.setUsername((String)value);
                break;
            case Password:
                // The previous value is the password actually stored, not the cached password that
                // createLatestUserInfo may have substituted.
                old = (V)info.mOldPass;
                user.setPassword((String)value);
                break;
            case AccountId:
                old = (V)Long.valueOf(user.getAccountId());
                user.setAccountId((Long)value);
                break;
            case AutoSignIn:
                Boolean auto = (Boolean)value;
                // if the auto sign-in enabled, the password has to be saved
                if (auto) {
                    // Turning auto sign-in off leaves mRemPass as read from the store. Turning it
                    // on also writes the password, which may be the cached one substituted by
                    // createLatestUserInfo.
                    info.mRemPass = true;
                }
                old     = (V)Boolean.valueOf(user.getAutoSignInFlag());
                user.setAutoSignInFlag(auto);
                break;
            default:
                throw new IllegalArgumentException("unsupported type");
            }

            // Goes through the comparing override, so nothing is written when the edited user
            // equals the cache.
            updateUserInfo(context, user, info.mRemPass, false);
        } catch (AccountManagerException e) {
            exp = e;
        }
        
        // Runs on both success and failure, before any rethrow.
        release(context);
        
        if (exp != null) {
            throw exp;
        }
        
        return (old);
    }
    
    /**
     * Replaces the credentials. When accDetailExists is false, it resets region and language to
     * empty and account id and age to -1. Returns the previously stored account id as text, or an
     * empty string when no user was stored or its id was -1. For a stored id 42 it returns "42".
     */
    public synchronized String updateUserInfo(Context  context, String  signinID,      String  password, 
                                              boolean autoSignin,   boolean isSavePW,  boolean accDetailExists,
                                              String  region,       String  language,  long    accountId,
                                              long    age) throws AccountManagerException 
    {
        String oldAccountId = "";
        AccountManagerException exp = null;
        
        try {
            // Uses this class's synchronized getUserInfo without releasing, so the whole sequence
            // shares one binding.
            UserAccountInfo user = getUserInfo(context, false);
            if (user == null) {
                user = new UserAccountInfo();
            } else {
                long old = user.getAccountId();
                if (old != -1) {
                    oldAccountId = String.valueOf(old);
                }
            }
            
            // update user info
            user.setCredential(signinID, password);
            user.setAutoSignInFlag(autoSignin);
            if (accDetailExists) {
                user.setAccountInfo(region, language, accountId, age);
            } else {
                user.setRegion("");
                user.setLanguage("");
                user.setAccountId(-1L);
                user.setAge(-1L);
            }

            updateUserInfo(context, user, isSavePW, false);
        } catch (AccountManagerException e) {
            exp = e;
        }
        
        release(context);

        if (exp != null) {
            throw exp;
        }
        
        return (oldAccountId);
    }
    
    public synchronized void updateUserInfo(Context context, UserAccountInfo info, boolean isSavePw, boolean releaseAtOnce)
    throws AccountManagerException {
        
        // Copies the password before any blanking, so the cache keeps the real password even when
        // isSavePw is false. info's password must not be null.
        String  pw  = String.copyValueOf(info.getPassword().toCharArray());
        
        if (isSavePw == false) {
            info.setPassword("");
        }
        
        // Compares info after any blanking. When it matches the cache, only the cache is refreshed
        // and the service is neither contacted nor released.
        if (mCache.isUserDifferent(info) == false) {
            // the cache is the newest
            mCache.setUser(info, pw);
            
        } else {
            // With releaseAtOnce true, the write and the read-back each bind and release on their
            // own.
            super.updateUserInfo(context, info, isSavePw, releaseAtOnce);
            // get the information from account manager to retrieve infomation 
            // which user doesnot update ( such as accountId or so on ...)
            UserAccountInfo uInfo = super.getUserInfo(context, releaseAtOnce);
            mCache.setUser(uInfo, pw);
        }
    }
    
    public synchronized void updateGuestBirthDay(Context context, int year, int month, int day) 
    throws AccountManagerException {

        AccountManagerException exp = null;
        try {
            // Starts from the stored guest, or an empty one if none exists, so only the birth date
            // changes.
            GuestAccountInfo guest = createLatestGuestInfo(context, false);

            guest.setYob(year);
            guest.setMob(month);
            guest.setDob(day);
            
            updateGuestInfo(context, guest, false);
        } catch (AccountManagerException e) {
            exp = e;
        }
        
        release(context);
        
        if (exp != null) {
            throw exp;
        }
    }
    
    public synchronized <V> V updateGuestInfo(Context context, GuestInfoType type, V value)
    throws AccountManagerException {
       
        V old = null;
        AccountManagerException exp = null;
        
        try {
            // Starts from the stored guest, or an empty one, so only the chosen field changes
            // before the comparing write.
            GuestAccountInfo guest = createLatestGuestInfo(context, false);
            
            switch(type) {
            case Country:
                old = (V)guest.getRegion();
                guest.setRegion((String)value);
                break;
            case Language:
                old = (V)guest.getLanguage();
                guest.setLanguage((String)value);
                break;
            default:
                throw new IllegalArgumentException("unsupported type");
            }

            updateGuestInfo(context, guest, false);
        } catch (AccountManagerException e) {
            exp = e;
        }

        release(context);
        
        if (exp != null) {
            throw exp;
        }
        
        return (old);
    } 
    
    /**
     * Sets country, language and birth date together. Age is set to -1 when accDetailExists is
     * false.
     */
    public synchronized void updateGuestInfo(Context context, String country, String language, 
                                             int year, int month, int day, boolean accDetailExists, long age) 
    throws AccountManagerException {
        
        AccountManagerException exp = null;
        try {
            GuestAccountInfo guest = createLatestGuestInfo(context, false);

            guest.setCredential(country, language, year, month, day);
            
            if (accDetailExists) {
                guest.setAge(age);
            } else {
                guest.setAge(-1L);
            }

            updateGuestInfo(context, guest, false);
        } catch (AccountManagerException e) {
            exp = e;
        }

        release(context);

        if (exp != null) {
            throw exp;
        }
    }
    
    /**
     * Writes only when the guest differs from the cache, and caches info only after the write
     * succeeds. If the write throws, the cache keeps its old guest. When nothing differs, no bind
     * or release happens even with releaseAtOnce true.
     */
    public synchronized void updateGuestInfo(Context context, GuestAccountInfo info, boolean releaseAtOnce)
    throws AccountManagerException {

        if (mCache.isGuestDifferent(info) == true) {
            super.updateGuestInfo(context, info, releaseAtOnce);
            mCache.setGuest(info);
        }
    }
    
    /**
     * Clears only the cached user and returns true; no call reaches the account service. Because
     * deleteAccountInfo calls this method, on this class it clears both cached accounts and only
     * binds and releases.
     */
    @Override
    public boolean deleteUserAccount(Context context, boolean releaseAtOnce) {

        boolean ret = true;

        clearCache(USER);

        return (ret);
    }

    @Override
    public boolean deleteGuestAccount(Context context, boolean releaseAtOnce) {
        
        boolean ret = true;
        
        clearCache(GUEST);

        return (ret);
    }

    /**
     * Caches the user with the password taken from uInfo itself.
     */
    public synchronized void updateUserInfoCache(UserAccountInfo uInfo) {
        
        mCache.setUser(uInfo);
    }
    
    public synchronized void updateGuestInfoCache(GuestAccountInfo gInfo) {
        
        mCache.setGuest(gInfo);
    }

    /**
     * Builds a new user with auto sign-in on. Nothing is stored or cached.
     */
    public UserAccountInfo makeDefaultUserInfo() { 

        UserAccountInfo infoUser = new UserAccountInfo();
        infoUser.setAutoSignInFlag(true);
        return (infoUser);
    }
    
    public GuestAccountInfo makeDefaultGuestInfo() {

        GuestAccountInfo infoGuest = new GuestAccountInfo();
        return (infoGuest);
    }
    
    public synchronized void updateTempSigninIdAndPassword(String signinId, String password) {
    	
    	mCache.setTempSigninId(signinId);
    	mCache.setTemPassword(password);
    }
    
    protected synchronized void updateUserInfoCache(UserAccountInfo info, String password) {
        
        mCache.setUser(info, password);
    }
    
    /**
     * Reads the stored user and reports whether a password was remembered. remPass is true exactly
     * when the stored password is non-empty, and oldPass holds that password. With no stored user,
     * a blank UserAccountInfo is returned with remPass false.
     */
    protected synchronized UserInfo createLatestUserInfo(Context context, boolean releaseAtOnce) 
    throws AccountManagerException {
    
        boolean remPass = false;
        String  oldPass = "";
        
        // initialize user info instance
        UserAccountInfo user = getUserInfo(context, releaseAtOnce);
        if (user != null) {
            if (user.getPassword().isEmpty()) {
                // no stored password, so it is not remembered
                remPass = false;
                oldPass = "";
            } else {
                remPass = true;
                oldPass = user.getPassword();
            }
            
            // if the password item of the user info is empty, replace the password with the cached one.
            String cachedPwd = getCachedPassword();
            // Example: a stored password that is empty and a cached password "abc" give remPass
            // false and an empty oldPass, but the returned user carries "abc".
            if (user.getPassword().isEmpty() && (cachedPwd.length() > 0)) {
                user.setPassword(cachedPwd);
            }
        } else {
            user = new UserAccountInfo();
        }
        
        return (new UserInfo(user, remPass, oldPass));
    }
    
    protected synchronized GuestAccountInfo createLatestGuestInfo(Context context, boolean releaseAtOnce) 
    throws AccountManagerException {

        GuestAccountInfo guest = getGuestInfo(context, releaseAtOnce);
        if (guest == null) {
            guest = new GuestAccountInfo();
        }
        
        return (guest);
    }
    
    /**
     * Any type not matched earlier, including TEMP_PASSWORD, falls through to the temporary
     * password.
     */
    private synchronized Object getCacheInfo(CacheType type) {
        
        return ((type == CacheType.USER)            ? mCache.getUser() : 
                (type == CacheType.GUEST)           ? mCache.getGuest() : 
                (type == CacheType.PASSWORD)          ? mCache.getPassword() : 
                (type == CacheType.TEMP_SIGNIN_ID)  ? mCache.getTempSigninId() :
                mCache.getTempPassword());
    }
    
    public enum UserInfoType {
        SignInID,
        Password,
        AccountId,
        AutoSignIn,
    }
    
    public enum GuestInfoType {
        Country,
        Language,
    }
    
    enum CacheType {
        USER,
        GUEST,
        PASSWORD,
        TEMP_SIGNIN_ID,
        TEMP_PASSWORD,
    }
    
    /**
     * Holder of the cached values. The constructor resets the fields through the same clear
     * methods used later.
     */
    protected static class AccountInfo {
        private UserAccountInfo     mUserAccInfo  = null;
        private GuestAccountInfo    mGuestAccInfo = null;
        /**
         * Kept apart from mUserAccInfo because the cached user object may hold a blanked password.
         */
        private String              mPassword     = "";
        private String              mTempSigninId = "";
        private String              mTempPassword = "";
        
        public AccountInfo() {
            
            clearUser();
            clearGuest();
            clearTempSigninIdAndPassword();
        }
        
        public synchronized UserAccountInfo getUser() {
            
            return (mUserAccInfo);
        }

        public synchronized GuestAccountInfo getGuest() {
            
            return (mGuestAccInfo);
        }
        
        public synchronized String getPassword() {
            
            return (mPassword);
        }
        
        public synchronized String getTempSigninId() {
        	
        	return (mTempSigninId);
        }
        
        public synchronized String getTempPassword() {
        	
        	return (mTempPassword);
        }
        
        /**
         * Stores the reference, not a copy, so later changes to that object show in the cache and
         * in isUserDifferent. user must not be null.
         */
        public synchronized void setUser(UserAccountInfo user) {
            
            mUserAccInfo = user;
            String pwd   = user.getPassword();
            if (pwd.equals("")) {
                mPassword = "";
            } else {
                mPassword = pwd;
            }
        }
        
        /**
         * Takes the password explicitly, so a password the stored account does not keep can still
         * be cached.
         */
        public synchronized void setUser(UserAccountInfo user, String password) {
            
            mUserAccInfo = user;
            mPassword    = password;
        }
        
        public synchronized void setGuest(GuestAccountInfo guest) {

            mGuestAccInfo = guest;
        }
        
        public synchronized void setTempSigninId(String signinId) {
        	
        	mTempSigninId = signinId;
        }
        
        public synchronized void setTemPassword(String password) {
        	
        	mTempPassword = password;
        }
        
        public synchronized void clearUser() {

            mUserAccInfo   = null;
            mPassword = "";
        }
        
        public synchronized void clearGuest() {
            
            mGuestAccInfo = null;
        }
        
        public synchronized void clearTempSigninIdAndPassword() {
        	
        	mTempSigninId = "";
        	mTempPassword = "";
        }
        
        /**
         * A null cached user counts as different. Otherwise any mismatch in account id, age, auto
         * sign-in, language, password, region or username does. user must not be null.
         */
        public synchronized boolean isUserDifferent(UserAccountInfo user) {
            
            boolean ret =   ((mUserAccInfo == null) ||
                            (mUserAccInfo.getAccountId() != user.getAccountId()) ||
                            (mUserAccInfo.getAge() != user.getAge()) ||
                            (mUserAccInfo.getAutoSignInFlag() != user.getAutoSignInFlag()) ||
                            (mUserAccInfo.getLanguage().equals(user.getLanguage()) == false) ||
                            (mUserAccInfo.getPassword().equals(user.getPassword()) == false) ||
                            (mUserAccInfo.getRegion().equals(user.getRegion()) == false) ||
                            (mUserAccInfo.getUsername().equals(user.getUsername()) == false)) ? true : false;
            
            return (ret);
        }
        
        /**
         * A null cached guest counts as different. Otherwise any mismatch in age, birth year,
         * month or day, region or language does. guest must not be null.
         */
        public synchronized boolean isGuestDifferent(GuestAccountInfo guest) {
            
            boolean ret =   ((mGuestAccInfo == null) ||
                            (mGuestAccInfo.getAge() != guest.getAge()) ||
                            (mGuestAccInfo.getYob() != guest.getYob()) ||
                            (mGuestAccInfo.getMob() != guest.getMob()) ||
                            (mGuestAccInfo.getDob() != guest.getDob()) ||
                            (mGuestAccInfo.getRegion().equals(guest.getRegion()) == false) ||
                            (mGuestAccInfo.getLanguage().equals(guest.getLanguage()) == false)) ? true : false;
            
            return (ret);
        }
    }
    
    /**
     * Result of createLatestUserInfo: the user to edit, whether its stored password was non-empty,
     * and that stored password.
     */
    protected static class UserInfo {
        public UserAccountInfo mUserInfo = null;
        public boolean         mRemPass  = false;
        public String          mOldPass  = "";
        
        public UserInfo(UserAccountInfo uai,  boolean remPass,  String oldPass) {
            
            mUserInfo = uai;
            mRemPass  = remPass;
            mOldPass  = oldPass;
        }
    }
}
