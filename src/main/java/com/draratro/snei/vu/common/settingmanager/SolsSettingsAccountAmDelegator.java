/*
 * Maps integer-keyed settings queries, setters and deletes for a signed-in user, a guest and a
 * temporary sign-in pair onto a single SolsSettingsAccountManagerCacher. Reads that need a user or
 * guest record first go through a synchronized loader. The loader fills the cache from the
 * cacher's lookup or from a default record, so later reads hit the cache. Account-manager failures
 * are logged under the "SOLS" tag and turned into null or false return values rather than
 * rethrown. Birth dates travel as slash-separated year/month/day strings and are split into and
 * rebuilt from integer parts.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SolsSettingsAccountAmDelegator implements ISolsSettingsAccountDelegator {
    /**
     * Every read, write and delete in this class goes through this one cacher instance, so its
     * cached user, guest and temporary data are the state shared by all methods.
     */
    private SolsSettingsAccountManagerCacher mAccCacher =  new SolsSettingsAccountManagerCacher();
    
    /**
     * Creates nothing and reports success unconditionally; the context is not used.
     */
    public boolean doCreateDbHelper(Context context) {
        return true;
    }
    
    // Public methods of ISolsSettingsAccountDelegator interface
    public String getCredentialInfo(Context context, int aKey, String aOption) {
        // Starting from "" means three outcomes are distinguishable to callers: a field that is
        // empty, unset or has an unknown key yields "", an AccountManagerException yields null,
        // and otherwise the value as text is returned.
        String ret = "";
        switch (aKey) {
        case 1: // sign-in id
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                if(!user.getUsername().equals(""))
                    ret = user.getUsername();
            }
            catch (AccountManagerException e) {
                // The reason code is logged and null returned, so callers can tell a failed lookup
                // from an empty sign-in id.
                logError("===query SIGNIN_ID===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 2: // password
            // Without an option the password comes from the cacher's cached password;
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // non-null option reads the record's password instead.
            boolean isForce = true;
            try {
                if(aOption != null)
                    isForce = Boolean.parseBoolean(aOption);
                // The record is loaded even when isForce is set, so the cache is populated before
                // getCachedPassword is consulted.
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                if(isForce)
                    ret = mAccCacher.getCachedPassword();
                else {
                    if(!user.getPassword().equals(""))
                        ret = user.getPassword();
                }
            }
            catch (AccountManagerException e) {
                logError("===query PASSWD_ID===== failed, reason=" + e.getReasonCode());
                ret = null;
            }            
            break;
        case 3: // account id
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                // -1 marks an unset account id and leaves ret as "".
                if(user.getAccountId() != -1L)
                    ret = String.valueOf(user.getAccountId());
            }
            catch (AccountManagerException e) {
                logError("===query ACCOUNT_ID===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 10: // guest birth date
            try {
                GuestAccountInfo guest = checkAndUpdateDefaultGuestInfoCache(context);
                // All three parts must be set; for example 1990, 3 and 7 become "1990/3/7", while
                // any part equal to -1 yields "".
                if(guest.getYob() != -1 && guest.getMob() != -1 && guest.getDob() != -1)
                    ret = convertDateIntToString(guest.getYob(), guest.getMob(), guest.getDob());
            }
            catch (AccountManagerException e) {
                logError("===query BIRTHDATE===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 11: // guest country
            try {
                GuestAccountInfo guest = checkAndUpdateDefaultGuestInfoCache(context);
                if(!guest.getRegion().equals(""))
                    ret = guest.getRegion();
            }
            catch (AccountManagerException e) {
                logError("===query COUNTRY===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 12: // guest language
            try {
                GuestAccountInfo guest = checkAndUpdateDefaultGuestInfoCache(context);
                if(!guest.getLanguage().equals(""))
                    ret = guest.getLanguage();
            }
            catch (AccountManagerException e) {
                logError("===query LANGUAGE===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 13: // auto sign-in flag
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                // Unlike the string fields, the flag always yields "true" or "false" once the
                // record loads.
                ret = Boolean.toString(user.getAutoSignInFlag());
            }
            catch (AccountManagerException e) {
                logError("===query AUTOSIGNIN===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 16: // has cached user account
            // Cases 16, 17, 19, 27 and 28 read the cache only and never trigger a load, so they
            // report what is already cached rather than what the account store holds.
            ret = Boolean.toString(mAccCacher.getCachedUserInfo() == null ? false : true);
            break;
        case 17: // has cached guest account
            ret = Boolean.toString(mAccCacher.getCachedGuestInfo() == null ? false : true);
            break;
        case 19: // digest
            UserAccountInfo dig_user = mAccCacher.getCachedUserInfo();
            // With no cached user, or a user whose digest is null, the result stays "".
            if(dig_user != null) {
                String dig = dig_user.getDigest();
                if(dig != null)
                    ret = dig;
            }
            break;
        case 23: // guest age
            try {
                GuestAccountInfo guest = checkAndUpdateDefaultGuestInfoCache(context);
                // The age is returned as is, with no sentinel check, so an unset value is reported
                // as its number.
                ret = Long.toString(guest.getAge());
            }
            catch (AccountManagerException e) {
                logError("===query GUEST AGE===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 24: // user age
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                ret = Long.toString(user.getAge());
            }
            catch (AccountManagerException e) {
                logError("===query USER AGE===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 25: // user country
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                if(!user.getRegion().equals(""))
                    ret = user.getRegion();
            }
            catch (AccountManagerException e) {
                logError("===query USER COUNTRY===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 26: // user language
            try {
                UserAccountInfo user = checkAndUpdateDefaultUserInfoCache(context);
                // No empty-string check here, unlike user country, so an empty language is
                // returned as "" and a null one as null.
                ret = user.getLanguage();
            }
            catch (AccountManagerException e) {
                logError("===query USER LANGUAGE===== failed, reason=" + e.getReasonCode());
                ret = null;
            }
            break;
        case 27: // temporary sign-in id
            ret = mAccCacher.getTempSigninId();
            break;
        case 28: // temporary password
            ret = mAccCacher.getTempPassword();
            break;
        default:
            break;
        }
        
        return ret;
    }
    
    public boolean setCredentialSignInID(Context context, String aSigninId) {
        boolean ret = false;
        
        try {
            // True means only that the cacher did not throw; the value is passed through
            // unchecked.
            mAccCacher.updateUserInfo(context, SolsSettingsAccountManagerCacher.UserInfoType.SignInID, aSigninId);
            ret = true;
        }
        catch (AccountManagerException e) {
            logError("===update SIGNIN_ID===== failed, reason=" + e.getReasonCode());
        }

        return ret;
    }

    public boolean setCredentialSignInPasswd(Context context, String aSignInPasswd) {
        boolean ret = false;
        
        try {
            mAccCacher.updateUserInfo(context, SolsSettingsAccountManagerCacher.UserInfoType.Password, aSignInPasswd);
            ret = true;
        }
        catch (AccountManagerException e) {
            logError("===update PASSWD_ID===== failed, reason=" + e.getReasonCode());
        }
        
        return ret;
    }

    public String setCredentialAccountID(Context context, String aAccountID) {
        String oldAccountId = "";
        try {
            // Only AccountManagerException is caught, so a non-numeric id lets
            // NumberFormatException reach the caller.
            long id = Long.parseLong(aAccountID);
            // The cacher returns the previous account id; -1 means none existed, giving "", while
            // a failure gives null.
            long oldId = (Long)mAccCacher.updateUserInfo(context, SolsSettingsAccountManagerCacher.UserInfoType.AccountId, id);
            if(oldId != -1L)
                oldAccountId = String.valueOf(oldId);
        }
        catch (AccountManagerException e) {
            logError("===update ACCOUNT_ID===== failed, reason=" + e.getReasonCode());
            oldAccountId = null;
        }
        
        return oldAccountId;
    }

    public boolean setAutoSignIn(Context context, boolean autoSiginIn) {
        boolean rtn = false;
        
        try {
            mAccCacher.updateUserInfo(context, SolsSettingsAccountManagerCacher.UserInfoType.AutoSignIn, autoSiginIn);
            rtn = true;
        }
        catch (AccountManagerException e) {
            logError("===update AUTO_SIGNIN===== failed, reason=" + e.getReasonCode());
        }
        
        return rtn;
    }

    public String setUserAccountInfo(Context context, String signinId, String passwd,
            boolean autoSignIn, boolean savePass, Boolean accDetail, String region, String language, long accountId, long age) {
        // Stays null on failure, so null cannot be told apart from a cacher that returns null for
        // no previous id.
        String oldAccountId = null;
        try {
            // accDetail is unboxed here, so callers must pass a non-null Boolean.
            oldAccountId = (String)mAccCacher.updateUserInfo(context, signinId, passwd, autoSignIn, savePass, (boolean)accDetail, region, language, accountId, age);
        }
        catch (AccountManagerException e) {
            logError("===update USER_ACCOUNT===== failed, reason=" + e.getReasonCode());
        }
        
        return oldAccountId;
    }

    public boolean setBirthDay(Context context, String birthStr) {
        boolean rtn = false;
        
        try {
            // The input must match yyyy/MM/dd; the map holds a 1-based month, for example
            // "1990/03/07" gives 1990, 3 and 7.
            HashMap<Integer, Integer> date = convertDateStringToInt(birthStr);
            mAccCacher.updateGuestBirthDay(context, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
            rtn = true;
        }
        catch (AccountManagerException e) {
            logError("===update BIRTHDATE_ID===== failed, reason=" + e.getReasonCode());
        }
        catch (ParseException e) {
            // Parse failures are logged separately from cacher failures, but both return false.
            logError("===update BIRTHDATE_ID===== parse error =" + e.toString());
        }
        
        return rtn;
    }

    public boolean setCountry(Context context, String country) {
        boolean rtn = false;
        
        try {
            mAccCacher.updateGuestInfo(context, SolsSettingsAccountManagerCacher.GuestInfoType.Country, country);
            rtn = true;
        }
        catch (AccountManagerException e) {
            logError("===update COUNTRY_ID===== failed, reason=" + e.getReasonCode());
        }
        
        return rtn;
    }

    public boolean setLanguage(Context context, String language) {
        boolean rtn = false;
        
        try {
            mAccCacher.updateGuestInfo(context, SolsSettingsAccountManagerCacher.GuestInfoType.Language, language);
            rtn = true;
        }
        catch (AccountManagerException e) {
            logError("===update LANGUAGE_ID===== failed, reason=" + e.getReasonCode());
        }
        
        return rtn;
    }

    @Override
    public boolean setGuestAccountInfo(Context context, String region, String language, String birthday, boolean accDetail, long age) {
        boolean rtn = false;
        
        try {
            // The same date parsing as setBirthDay applies, so a malformed birthday stores nothing
            // and returns false.
            HashMap<Integer, Integer> bdate = convertDateStringToInt(birthday);
            mAccCacher.updateGuestInfo(context, region, language, bdate.get(Calendar.YEAR), bdate.get(Calendar.MONTH), bdate.get(Calendar.DATE), accDetail, age);
            rtn = true;
        }
        catch (AccountManagerException e) {
            logError("===update GUEST_ACCOUNT===== failed, reason=" + e.getReasonCode());
        }
        catch (ParseException e) {
            logError("===update GUEST_ACCOUNT===== birthday parse error =" + e.toString());
        }
        
        return rtn;
    }

    public boolean deleteCredentialSignInID(Context context) {
        // The four user-field deletes all pass the same argument, so deleting any one of them
        // clears the same cached scope rather than a single field.
        mAccCacher.clearCache(1);
        return true;
    }
    
    public boolean deleteCredentialSignInPasswd(Context context) {
        mAccCacher.clearCache(1);
        return true;
    }
    
    public boolean deleteCredentialAccountID(Context context) {
        mAccCacher.clearCache(1);
        return true;
    }
    
    public boolean deleteAutoSignIn(Context context) {
        mAccCacher.clearCache(1);
        return true;
    }
    
    public boolean deleteGuestAccount(Context context) {
        // Guest data and the temporary pair each use their own argument, distinct from the user
        // one.
        mAccCacher.clearCache(2);
        return true;
    }

    public boolean deleteCachedAccount(Context context) {
        // Clears everything the cacher holds, so the next read reloads user and guest records
        // through the loaders below.
        mAccCacher.clearAllCache();
        return true;
    }
    
    public boolean setTempSigninIdAndPassword(Context context, String signinId, String password) {
        // The temporary pair is held only by the cacher and read back by keys 27 and 28.
        mAccCacher.updateTempSigninIdAndPassword(signinId, password);        
        return true;
    }
    
    public boolean deleteTempSigninIdAndPassword(Context context) {
        mAccCacher.clearCache(4);
        return true;
    }

    /**
     * Synchronized on this delegator so concurrent reads cannot each load and cache a separate
     * record. The lookup order is the cache, then the cacher's stored user info, then a default
     * record. Whatever is found is cached, so the default is only built when nothing is stored.
     */
    private synchronized UserAccountInfo checkAndUpdateDefaultUserInfoCache(Context context) 
            throws AccountManagerException {
        UserAccountInfo user = null;
        user = mAccCacher.getCachedUserInfo();
        if(user == null) {
            user = mAccCacher.getUserInfo(context);
            if(user == null) {
                user = mAccCacher.makeDefaultUserInfo();
            }
            // Caching the result is what lets later cache-only queries such as keys 16 and 19 see
            // a user.
            mAccCacher.updateUserInfoCache(user);
        }
        return user;
    }
    
    /**
     * The same cache, store, then default order and locking as the user loader, applied to guest
     * data.
     */
    private synchronized GuestAccountInfo checkAndUpdateDefaultGuestInfoCache(Context context) 
            throws AccountManagerException {
        GuestAccountInfo guest = null;
        guest = mAccCacher.getCachedGuestInfo();
        if(guest == null) {
            guest = mAccCacher.getGuestInfo(context);
            if(guest == null) {
                guest = mAccCacher.makeDefaultGuestInfo();
            }
            mAccCacher.updateGuestInfoCache(guest);
        }
        return guest;
    }
    
    private String convertDateIntToString(int year, int month, int day) {
        // No zero padding, so 2001, 1 and 5 give "2001/1/5". convertDateStringToInt still accepts
        // that form, because numeric fields parse with fewer digits.
        return String.format(Locale.US, "%d/%d/%d",  year, month, day);
    }
    
    private HashMap<Integer, Integer> convertDateStringToInt(String ymdStr) throws ParseException {
        // Parse the date string
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over; for example
        // "1990/13/01" parses as January 1, 1991.
        Date dateFormat = formatter.parse(ymdStr);
        // Format the date into its parts
        formatter.applyPattern("yyyy");
        String yearStr = formatter.format(dateFormat);
        formatter.applyPattern("MM");
        String monthStr = formatter.format(dateFormat);
        formatter.applyPattern("dd");
        String daythStr = formatter.format(dateFormat);
        
        HashMap<Integer, Integer> date = new HashMap<Integer, Integer>();
        // Calendar field constants serve only as map keys; the stored month is the 1-based "MM"
        // value, not Calendar's 0-based month.
        date.put(Calendar.YEAR, Integer.valueOf(yearStr));
        date.put(Calendar.MONTH, Integer.valueOf(monthStr));
        date.put(Calendar.DATE, Integer.valueOf(daythStr));
        
        return date;
    }
    
    private void logError(String logErrorStr) {
        // Prefixing the simple class name keeps these entries apart from others logged under the
        // shared tag.
        Log.e("SOLS", getClass().getSimpleName() + " : " + logErrorStr);
    }
}
