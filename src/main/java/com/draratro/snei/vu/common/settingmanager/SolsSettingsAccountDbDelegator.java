/*
 * Keeps one row of account data in a local SQLite table, with each value encrypted using AES in
 * CBC mode and stored as URL-safe Base64 text. It also holds a plaintext password cache and a
 * temporary sign-in ID and password, which live only in memory. Public getters and setters go
 * through stringQuery and update, which open the helper's database; update calls setValue to
 * encrypt before writing, and stringQuery calls getValue to decrypt after reading. The key and IV
 * are rebuilt from the DuidGenerator string on every call, so values read back only while that
 * string stays the same. doCreateDbHelper must run before any database access, and any open or
 * disk failure deletes the whole database file.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.draratro.snei.vu.common.deviceidutil.DuidGenerator;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores account credentials and settings in an encrypted local database.
 * 
 */
public class SolsSettingsAccountDbDelegator implements ISolsSettingsAccountDelegator {
    
	/**
	 * Creates the table and seeds it with one row of empty strings. Every write in this class
	 * updates all rows with no WHERE clause, and every read uses the first row, so the code relies
	 * on exactly that one row existing.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every value column is TEXT because each stored value is either the Base64 text from
            // setValue or an empty string meaning unset.
            db.execSQL("CREATE TABLE " + CONTENTS_TABLE_NAME + " ("
                            + "_id" + " INTEGER PRIMARY KEY"
                            + "," + AccountdbColumns.SIGNIN_ID + " TEXT"
                            + "," + AccountdbColumns.SIGNIN_PASSWD + " TEXT"
                            + "," + AccountdbColumns.ACCOUNT_ID + " TEXT"
                            + "," + AccountdbColumns.AUTO_SIGNIN + " TEXT"
                            + "," + AccountdbColumns.BIRTH_DAY+ " TEXT"
                            + "," + AccountdbColumns.COUNTRY+ " TEXT"
                            + "," + AccountdbColumns.LANGUAGE+ " TEXT"
                            + ");");

            // The seed row holds raw empty strings, not encrypted ones. getValue maps an empty
            // source straight to "" without decrypting, so a fresh database reads back as empty in
            // every column.
            ContentValues values = new ContentValues();
            values.put(AccountdbColumns.SIGNIN_ID, "");
            values.put(AccountdbColumns.SIGNIN_PASSWD, "");
            values.put(AccountdbColumns.ACCOUNT_ID, "");
            values.put(AccountdbColumns.AUTO_SIGNIN, "");
            values.put(AccountdbColumns.BIRTH_DAY, "");
            values.put(AccountdbColumns.COUNTRY, "");
            values.put(AccountdbColumns.LANGUAGE, "");
            db.insert(CONTENTS_TABLE_NAME, AccountdbColumns.SIGNIN_ID, values);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored account data and recreates the seeded row
            // instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + CONTENTS_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Column names of the setting table; the _ID inherited from BaseColumns is "_id", which
     * matches the primary key created in onCreate.
     */
    private static final class AccountdbColumns implements
                    BaseColumns {

        private AccountdbColumns() {
        };

        public static final String SIGNIN_ID = "signin_id";

        public static final String SIGNIN_PASSWD = "signin_password";

        public static final String ACCOUNT_ID = "account_id";

        public static final String AUTO_SIGNIN = "auto_signin";

        public static final String BIRTH_DAY = "birth_day";

        public static final String COUNTRY = "country";

        public static final String LANGUAGE = "language";
    }

    /**
     * The same name is passed to Context.deleteDatabase in handleException, so recovery removes
     * exactly this file.
     */
    private static final String DATABASE_NAME = "Settings.db";

    private static final String CONTENTS_TABLE_NAME = "setting";

    /**
     * Raising this value makes onUpgrade drop the table, which loses every saved credential.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set only by doCreateDbHelper and null until then, so open throws NullPointerException if it
     * runs first. handleException closes it but keeps the object, and the next getReadableDatabase
     * or getWritableDatabase call reopens it.
     */
    private DatabaseHelper mOpenHelper = null;

    /**
     * For saving the Sign in password in memory, so that it can be fetched
     * quickly.
     */
    private String mCachedPassword = null;
    
    /**
     * Temporary SignIn ID.
     */
    private String mTempSigninId = "";
    
    /**
     * Temporary password.
     */
    private String mTempPassword = "";

    /**
     * Provider name passed to Cipher.getInstance; if no provider with this name is registered, the
     * NoSuchProviderException path makes setValue and getValue return null.
     */
    private static final String ENCRYPTION_PROVIDER_NAME = "BC";

    /**
     * PKCS5 padding always fills whole 16-byte blocks, so a 5-byte UTF-8 value encrypts to 16
     * bytes and a 16-byte value encrypts to 32 bytes.
     */
    private static final String ENCRYPTION_CIPHER_PARAM = "AES/CBC/PKCS5Padding";

    private static final String ENCRYPTION_CIPHER = "AES";

    private static final String DEFAULT_CHARSET = "UTF-8";
    
    @Override
    public boolean doCreateDbHelper(Context context) {
        // Must be called before any method that reads or writes the database.
        mOpenHelper = new DatabaseHelper(context);
        return true;
    }

    @Override
    public String getCredentialInfo(Context context, int dataId, String valParam) {

        // Codes that match no case return this "" unchanged.
        String ret = "";

        switch (dataId) {
            // About Credential
            case 1:
                ret = stringQuery(context, AccountdbColumns.SIGNIN_ID);
                break;

            case 2: {
                // Holding the lock across the read and the cache refresh keeps the cache from
                // changing in between, because the password setters and the cache helpers lock the
                // same object.
                synchronized(this) {
                    // A null valParam counts as true; any other string is false unless
                    // Boolean.parseBoolean accepts it as "true", ignoring case.
                    boolean reqAsMD5 = true;
                    if (valParam != null) {
                        reqAsMD5 = Boolean.parseBoolean(valParam);
                    }
                    // Both branches return the decrypted password. The true branch prefers the
                    // in-memory copy and reads the database only when the cache is null; the false
                    // branch always reads the database and refreshes the cache only with a
                    // non-empty value.
                    if (reqAsMD5) {
                        updateCachePasswordIfNecessary(context);
                        ret = getCachedPassword();
                    }
                    else {
                        ret = stringQuery(context, AccountdbColumns.SIGNIN_PASSWD);
                        if (!TextUtils.isEmpty(ret)) {
                            updateCachePassword(ret);
                        }
                    }
                }
                break;
            }

            case 3:
                ret = stringQuery(context, AccountdbColumns.ACCOUNT_ID);
                break;


            // About Account Setting
            case 10:
                ret = stringQuery(context, AccountdbColumns.BIRTH_DAY);
                break;

            case 11:
                ret = stringQuery(context,AccountdbColumns.COUNTRY);
                break;

            case 12:
                ret = stringQuery(context,AccountdbColumns.LANGUAGE);
                break;

            case 13: {
                ret = stringQuery(context, AccountdbColumns.AUTO_SIGNIN);
                // An empty stored value, as on a fresh database or after deleteAutoSignIn, reads
                // as "true", so auto sign-in defaults to on.
                if (ret != null && ret.isEmpty())
                    ret = Boolean.toString(true);
                break;
            }
            
            // About Temporary ID
            case 27: {
                // Served from memory only. After deleteTempSigninIdAndPassword these are "", but a
                // null passed to setTempSigninIdAndPassword makes this case throw at the null
                // check below.
                ret = getTempSigninId();
                break;
            }
                
            case 28: {
                ret = getTempPassword();
                break;
            }

            case 17: {
                ret = Boolean.toString(true);
                break;
            }
            
            case 19: {
                ret = "";
                break;
            }

            case 16: {
                // Only loads the password cache from the database. It reports "true" whether or
                // not a password was stored, and it throws if the stored value cannot be
                // decrypted.
                updateCachePasswordIfNecessary(context);
                ret = Boolean.toString(true);
                break;
            }

            default: {
                break;
            }
        }

        // A null here comes from getValue failing to decrypt; it is raised as an error instead of
        // being returned as a value.
        if (null == ret) {
            throw new RuntimeException("fail to retrieve data");
        }
        return ret;
    }

    @Override
    public boolean setCredentialSignInID(Context context, String aSigninId) {
        return update(context, AccountdbColumns.SIGNIN_ID, aSigninId);
    }

    @Override
    public synchronized boolean setCredentialSignInPasswd(Context context,
                    String aSignInPasswd)  {
        // Writes the password to the database only when one is already stored. When the stored
        // value reads as empty, only the cache receives the new password, so the column stays
        // empty and the password lives only in memory.
        boolean rtn = false;
        boolean writePassword = true;

        String savedPasswordMD5 = stringQuery(context, AccountdbColumns.SIGNIN_PASSWD);

        // A null here means the stored value could not be decrypted; the method returns false and
        // changes nothing.
        if (savedPasswordMD5 == null) {
            return rtn;
        }

        // deleteCredentialSignInPasswd stores the encryption of "", which decrypts back to "", so
        // it counts as empty here just like the raw seed value.
        writePassword = !savedPasswordMD5.isEmpty();

        if (writePassword) {
            rtn = update(context, AccountdbColumns.SIGNIN_PASSWD, aSignInPasswd);
            // The cache changes only after a successful write, so memory and database stay in
            // step.
            if (rtn)
                updateCachePassword(aSignInPasswd);
        }
        else {
            updateCachePassword(aSignInPasswd);
            rtn = true;
        }

        return rtn;
    }

    @Override
    public String setCredentialAccountID(Context context, String aAccountID) {
        // Returns the previous decrypted account ID when the write succeeds, and null when the old
        // value cannot be read or the new one cannot be encrypted. The first save on a fresh
        // database therefore returns "".
        String rtn = null;
        // check account id format; throws NumberFormatException if invalid
        Long.valueOf(aAccountID);

        // The Long.valueOf call above throws NumberFormatException for null or non-numeric input
        // before anything is read or written. For example, "12a" fails, while "0012" passes and is
        // stored unchanged as "0012".
        String oldAccountId = stringQuery(context, AccountdbColumns.ACCOUNT_ID);

        if (oldAccountId == null) {
            return rtn;
        }

        boolean update = update(context, AccountdbColumns.ACCOUNT_ID, aAccountID);

        if (update)
            rtn = oldAccountId;

        return rtn;
    }

    @Override
    public boolean setAutoSignIn(Context context, boolean autoSiginIn) {
        return update(context, AccountdbColumns.AUTO_SIGNIN, Boolean.toString(autoSiginIn));
    }

    @Override
    public synchronized String setUserAccountInfo(Context context, String signinId, String passwd,
                    boolean autoSignIn, boolean savePassword, Boolean hasAccountId, String region,
                    String language, long accountId, long consumeValue) {

        // Writes the sign-in ID, password, account ID and auto sign-in flag in one update and
        // returns the previous decrypted account ID, or null on failure. hasAccountId is unboxed,
        // so passing null throws NullPointerException.
        String rtn = null;

        // Everything is encrypted first. Any null result, which setValue returns when the device
        // ID string is null or empty or a cipher step fails, aborts before the database is
        // touched.
        String encSigninId = setValue(context, signinId);
        String encPasswd = setValue(context, passwd);
        String encAccountId = null;
        if (hasAccountId)
            encAccountId = setValue(context, String.valueOf(accountId));
        String encAutoSignIn = setValue(context, Boolean.toString(autoSignIn));

        if (encSigninId == null || encPasswd == null || encAutoSignIn == null)
            return rtn;
        if (hasAccountId && encAccountId == null)
            return rtn;

        String oldAccountId = stringQuery(context, AccountdbColumns.ACCOUNT_ID);

        if (oldAccountId == null) {
            return rtn;
        }

        // When savePassword is false, the stored password is cleared to a raw "". The cache below
        // still receives passwd, so getCredentialInfo case 2 keeps returning it until
        // deleteCachedAccount or deleteCredentialSignInPasswd runs.
        ContentValues values = new ContentValues();

        values.put(AccountdbColumns.SIGNIN_ID, encSigninId);
        // if save password is true, save it
        if (savePassword)
            values.put(AccountdbColumns.SIGNIN_PASSWD, encPasswd);
        else
            values.put(AccountdbColumns.SIGNIN_PASSWD, "");

        // Without an account ID the column is cleared, so the next call returns "" as the old
        // account ID.
        if (hasAccountId)
            values.put(AccountdbColumns.ACCOUNT_ID, encAccountId);
        else
            values.put(AccountdbColumns.ACCOUNT_ID, "");

        values.put(AccountdbColumns.AUTO_SIGNIN, encAutoSignIn);

        // This overload writes the ContentValues exactly as given, without encrypting, which is
        // why every value above was encrypted beforehand.
        boolean update = update(context, values);

        if (update) {
            rtn = oldAccountId;
            updateCachePassword(passwd);
        }

        return rtn;
    }

    @Override
    public boolean setBirthDay(Context context, String birthStr) {
        return update(context, AccountdbColumns.BIRTH_DAY, birthStr);
    }

    @Override
    public boolean setCountry(Context context, String country) {
        return update(context, AccountdbColumns.COUNTRY, country);
    }

    @Override
    public boolean setLanguage(Context context, String language) {
        return update(context, AccountdbColumns.LANGUAGE, language);
    }

    @Override
    public boolean setGuestAccountInfo(Context context, String country, String language, String birthStr,
                    boolean isSignedIn, long consumeValue) {

        // If any of the three values cannot be encrypted, none is written and false is returned.
        boolean rtn = false;

        String encBirth = setValue(context, birthStr);
        String encCountry = setValue(context, country);
        String encLangurae = setValue(context, language);

        if (encBirth == null || encCountry == null || encLangurae == null)
            return rtn;

        ContentValues values = new ContentValues();

        values.put(AccountdbColumns.BIRTH_DAY, encBirth);
        values.put(AccountdbColumns.COUNTRY, encCountry);
        values.put(AccountdbColumns.LANGUAGE, encLangurae);

        rtn = update(context, values);

        return rtn;
    }

    @Override
    public boolean deleteCredentialSignInID(Context context) {

        // update encrypts "", so the column holds non-empty ciphertext that still decrypts to "".
        return update(context, AccountdbColumns.SIGNIN_ID, "");
    }

    @Override
    public boolean deleteCredentialSignInPasswd(Context context) {
        // The cache is cleared first, so a later case 2 read reloads from the database, where the
        // value now decrypts to "".
        deleteCachePassword();
        return update(context, AccountdbColumns.SIGNIN_PASSWD, "");
    }

    @Override
    public boolean deleteCredentialAccountID(Context context) {
        return update(context, AccountdbColumns.ACCOUNT_ID, "");
    }

    @Override
    public boolean deleteAutoSignIn(Context context) {
        return update(context, AccountdbColumns.AUTO_SIGNIN, "");
    }

    @Override
    public boolean deleteGuestAccount(Context context) {
        ContentValues values = new ContentValues();

        String nullString = "";

        // These raw empty strings bypass encryption; getValue treats an empty source as "", so
        // they read the same as an encrypted "".
        values.put(AccountdbColumns.BIRTH_DAY, nullString);
        values.put(AccountdbColumns.COUNTRY, nullString);
        values.put(AccountdbColumns.LANGUAGE, nullString);

        return update(context, values);
    }

    // memory cleanup
    @Override
    public boolean deleteCachedAccount(Context context) {

        // Only the in-memory password is dropped. The database and the temporary ID are left
        // alone, and the next password read fills the cache again from storage.
        deleteCachePassword();

        return true;
    }

    @Override
    public boolean setTempSigninIdAndPassword(Context context, String aSigninId, String aPassword) {
        // The temporary pair is never encrypted or written to the database and exists only as long
        // as this object does.
        updateTempSigninIdAndPassword(aSigninId, aPassword);
        return true;
    }

    @Override
    public boolean deleteTempSigninIdAndPassword(Context context) {
        deleteTempSigninIdAndPassword();
        return true;
    }
    
    /**
     * Get a password cached in memory.
     * 
     * @return password
     */
    private synchronized String getCachedPassword() {
        // Null means not yet loaded, not an empty password; callers that need a value call
        // updateCachePasswordIfNecessary first.
        return mCachedPassword;
    }

    /**
     * Update a password cached in memory.
     * 
     * @param aPassword
     *            password
     */
    private synchronized void updateCachePassword(String aPassword) {
        mCachedPassword = aPassword;
    }

    /**
     * Check a password cached memory. When the password cache is empty, use a
     * password stored in the database.
     * 
     * @param context
     *            application context
     */
    private synchronized void updateCachePasswordIfNecessary(Context context) {
        // Only null triggers a reload. A cached "" is kept, so an empty stored password is read
        // from the database once and then served from memory.
        if (null == mCachedPassword) {
            // When password cache is empty, a password in Database is used.
            String decryptedPassword = stringQuery(context,
                    AccountdbColumns.SIGNIN_PASSWD);
            if (decryptedPassword == null) {
                // Null means the stored value could not be decrypted, not that it is empty.
                throw new RuntimeException("fail to retrieve data");
            }
            mCachedPassword = decryptedPassword;
        }
    }
    
    /**
     * Delete a password cached in memory.
     */
    private synchronized void deleteCachePassword() {
        mCachedPassword = null;
    }
    
    // =========================================================================
    // TEMPORARY ID

    /**
     * get a temporary SignIn ID without encryption.
     * 
     * @return SignIn ID
     */
    private synchronized String getTempSigninId() {
        return mTempSigninId;
    }

    /**
     * get a password without encryption.
     * 
     * @return password
     */
    private synchronized String getTempPassword() {
        return mTempPassword;
    }
    
    /**
     * update a temporary SignIn ID and password without encryption.
     * 
     * @param signinId
     *            SignIn ID
     * @param password
     *            password
     */
    private synchronized void updateTempSigninIdAndPassword(String signinId, String password) {
        mTempSigninId = signinId;
        mTempPassword = password;
    }

    /**
     * Delete a temporary SignIn ID and password without encryption.
     */
    private synchronized void deleteTempSigninIdAndPassword() {
        mTempSigninId = "";
        mTempPassword = "";
    }

    /**
     * Read data from database.
     * 
     * @param context
     *            application context
     * @param key
     *            data filed of database
     * @return data
     */
    private String stringQuery(Context context, String key) {
        // Returns "" without querying when open gives null, and also when the table has no row.
        String ret = "";
        SQLiteDatabase db = open(context, mOpenHelper, true);
        if (db != null) {
            try {
                ret = stringQuery(context, db, key);
            } catch (SQLiteDiskIOException e) {
                // A disk I/O error deletes the database file before the exception propagates. The
                // caller still sees the failure, and the next call starts from a newly seeded
                // empty row.
                handleException(context, e);
                throw e;
            }
        }
        return ret;
    }

    /**
     * Read data from database.
     * 
     * @param context
     *            application context
     * @param db
     *            data base
     * @param key
     *            data filed of database
     * @return data
     */
    private String stringQuery(Context context, SQLiteDatabase db, String key) {
        String value = "";
        if (key != null) {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(CONTENTS_TABLE_NAME);

            // Selects every column of every row but uses only the first row, relying on the single
            // seeded row.
            Cursor cur = qb.query(db, null, null, null, null,
                    null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    // The key must be one of the AccountdbColumns names, because getColumnIndex
                    // returns -1 for any other name.
                    int index = cur.getColumnIndex(key);
                    value = cur.getString(index);
                    cur.close();
                    // Decryption runs after the cursor is closed. A null from getValue flows back
                    // to the callers, which treat it as a read failure.
                    value = getValue(context, value);
                }
            }
        }
        return value;
    }

    /**
     * write data to database.
     * 
     * @param context
     *            application context
     * @param key
     *            Data name
     * @param value
     *            Data value
     * @return true if writing data was successful, otherwise false
     */
    private boolean update(Context context, String key, String value) {
        boolean ret = false;
        // Writes open the writable database, while reads ask for the readable one.
        SQLiteDatabase db = open(context, mOpenHelper, false);
        if (db != null) {
            try {
                ret = update(context, db, key, value);
            } catch (SQLiteDiskIOException e) {
                handleException(context, e);
                throw e;
            }
        }
        return ret;
    }

    /**
     * write data to database.
     * 
     * @param context
     *            application context
     * @param values
     *            object which hold data
     * @return true if writing data was successful, otherwise false
     */
    private boolean update(Context context, ContentValues values) {
        boolean ret = false;
        SQLiteDatabase db = open(context, mOpenHelper, false);

        if (db != null) {
            try {
                ret = update(context, db, values);
            } catch (SQLiteDiskIOException e) {
                handleException(context, e);
                throw e;
            }
        }
        return ret;
    }

    /**
     * write data to database.
     * 
     * @param context
     *            application context
     * @param db
     *            database
     * @param key
     *            Data name
     * @param value
     *            Data value
     * @return true if writing data was successful, otherwise false
     */
    private boolean update(Context context, SQLiteDatabase db, String key, String value) {
        boolean ret = false;
        if (key != null) {
            ContentValues values = new ContentValues();
            // A null value is stored as the encryption of "", so it reads back as "" and never as
            // null.
            if (value == null)
                value = "";
            value = setValue(context, value);
            // A null from setValue means nothing is written and false is returned.
            if (value != null) {
                values.put(key, value);
                // The count of affected rows is ignored, so true means the value was encrypted and
                // the statement ran, not that a row changed.
                db.update(CONTENTS_TABLE_NAME, values, null, null);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * write data to database.
     * 
     * @param context
     *            application context
     * @param db
     *            database
     * @param values
     *            object which hold data
     * @return true if writing data was successful, otherwise false
     */
    private boolean update(Context context, SQLiteDatabase db, ContentValues values) {
        boolean ret = false;
        // Values are written exactly as given, so callers must encrypt them first; only empty
        // strings may go in raw, because they read back as "".
        if (values != null) {
            db.update(CONTENTS_TABLE_NAME, values, null, null);
            ret = true;
        }
        return ret;
    }

    /**
     * Encrypt data.
     * 
     * @param context
     *            application context
     * @param source
     *            data source
     * @return encrypted data
     */
    private String setValue(Context context, String source) {
        // Returns null whenever the device ID string is null or empty or any listed cipher error
        // occurs, so callers treat null as failure. A null source throws NullPointerException at
        // getBytes.
        String ret = null;
        // AES
        final int ENCRYPTION_KEY_SIZE_N = 0;
        // Row 0 of keyiv is the 32-byte AES key and row 1 is the 16-byte IV; these names index
        // rows, not sizes.
        final int ENCRYPTION_IV_SIZE_N = 1;

        final int AES_KEY_SIZE = 32;
        final int AES_BLOCK_SIZE = 16;

        byte[][] keyiv = new byte[2][];
        keyiv[ENCRYPTION_KEY_SIZE_N] = new byte[AES_KEY_SIZE];
        keyiv[ENCRYPTION_IV_SIZE_N] = new byte[AES_BLOCK_SIZE];

        // placeholder key material
        final byte[] constBuffer = new byte[AES_KEY_SIZE];

        // The key and IV are rebuilt from this string on every call, and getValue must derive them
        // the same way. If the string changes, values stored earlier no longer decrypt.
        String duid = DuidGenerator.getDuid(context);
        if (duid != null) {

            if (duid.isEmpty() == false) {
                byte[] duidBytes = new byte[0];
                try {
                    duidBytes = duid.getBytes(DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    logError(e.getMessage());
                    return ret;
                }

                // The ID bytes are used in reverse order. For a 20-byte ID, key byte 0 uses ID
                // byte 19 and key byte 19 uses ID byte 0, each XORed with constBuffer at the same
                // position, and key bytes 20 to 31 are copied from constBuffer positions 0 to 11.
                // The IV repeats this pattern over 16 bytes with an extra XOR by 1, which flips
                // the lowest bit wherever an ID byte is used.
                for (int n = 0; n < keyiv.length; n++) {
                    for (int i = 0; i < keyiv[n].length; i++) {
                        if (duidBytes.length > i) {
                            // XOR
                            keyiv[n][i] = (byte) (duidBytes[duidBytes.length - i - 1] ^ constBuffer[i] ^ n);
                        } else {
                            keyiv[n][i] = constBuffer[i - duidBytes.length];
                        }
                    }
                }

                // AES chipher

                AlgorithmParameterSpec IvSpec = new IvParameterSpec(keyiv[ENCRYPTION_IV_SIZE_N]);
                // A 32-byte array makes this an AES-256 key.
                Key KeySpec = new SecretKeySpec(keyiv[ENCRYPTION_KEY_SIZE_N], ENCRYPTION_CIPHER);

                byte[] cipherText = null;
                try {
                    Cipher cipher = Cipher.getInstance(ENCRYPTION_CIPHER_PARAM, ENCRYPTION_PROVIDER_NAME);
                    if (cipher != null) {
                        cipher.init(Cipher.ENCRYPT_MODE, KeySpec, IvSpec);
                    } else {
                        logError("Cipher null!");
                        return ret;
                    }
                    // The UTF-8 bytes of source are padded to whole blocks; for example, "true" is
                    // 4 bytes and becomes 16 bytes of ciphertext.
                    cipherText = cipher.doFinal(source.getBytes(DEFAULT_CHARSET));
                    if (cipherText == null) {
                        return ret;
                    }
                } catch (NoSuchAlgorithmException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (NoSuchPaddingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (InvalidKeyException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (InvalidAlgorithmParameterException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (IllegalBlockSizeException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (BadPaddingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (UnsupportedEncodingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (NoSuchProviderException e) {
                    logError(e.getMessage());
                    return ret;
                }

                // binary -> base64
                byte[] binaryBase64Id = Base64.encode(cipherText, Base64.NO_WRAP | Base64.URL_SAFE);

                // byte[] -> String
                try {
                    // Sixteen ciphertext bytes become 24 characters of URL-safe Base64 with '='
                    // padding and no line breaks; getValue must decode with the same flags.
                    ret = new String(binaryBase64Id, DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    logError(e.getMessage());
                }

            }
        }
        return ret;
    }

    /**
     * Decrypt encrypted data.
     * 
     * @param context
     *            application context
     * @param source
     *            encrypted data
     * @return decrypted data
     */
    private String getValue(Context context, String source) {
        String ret = null;

        // An empty source returns "" without touching the cipher, which is what lets raw ""
        // columns stand for unset. A null source throws NullPointerException here.
        if (source.isEmpty()) {
            ret = "";
            return ret;
        }

        final byte ENCRYPTION_KEY_SIZE_N = 0;
        final byte ENCRYPTION_IV_SIZE_N = 1;

        final int AES_KEY_SIZE = 32;
        final int AES_BLOCK_SIZE = 16;

        byte[][] keyiv = new byte[2][];
        keyiv[ENCRYPTION_KEY_SIZE_N] = new byte[AES_KEY_SIZE];
        keyiv[ENCRYPTION_IV_SIZE_N] = new byte[AES_BLOCK_SIZE];

        // placeholder key material
        final byte[] constBuffer = new byte[AES_KEY_SIZE];

        // Must match setValue's derivation step for step; a change to one loop has to be made in
        // the other, or stored values stop decrypting.
        String duid = DuidGenerator.getDuid(context);
        if (duid != null) {
            if (duid.isEmpty() == false) {
                byte[] duidBytes = new byte[0];
                try {
                    duidBytes = duid.getBytes(DEFAULT_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    logError(e.getMessage());
                    return ret;
                }

                for (int n = 0; n < keyiv.length; n++) {
                    for (int i = 0; i < keyiv[n].length; i++) {
                        if (duidBytes.length > i) {
                            // XOR
                            keyiv[n][i] = (byte) (duidBytes[duidBytes.length - i - 1] ^ constBuffer[i] ^ n);
                        } else {
                            keyiv[n][i] = constBuffer[i - duidBytes.length];
                        }
                    }
                }

                // AES chipher

                AlgorithmParameterSpec IvSpec = new IvParameterSpec(keyiv[ENCRYPTION_IV_SIZE_N]);
                Key KeySpec = new SecretKeySpec(keyiv[ENCRYPTION_KEY_SIZE_N], ENCRYPTION_CIPHER);

                // base64 -> byte[]
                byte[] binaryBase64Id = null;
                // Text that is not valid Base64 under these flags ends in a null result instead of
                // an exception.
                try {
                    binaryBase64Id = Base64.decode(source, Base64.NO_WRAP | Base64.URL_SAFE);
                } catch (IllegalArgumentException e) {
                    logError(e.getMessage());
                    return ret;
                }

                byte[] normalIdByteArray = null;
                try {
                    Cipher cipher = Cipher.getInstance(ENCRYPTION_CIPHER_PARAM, ENCRYPTION_PROVIDER_NAME);
                    if (cipher != null && binaryBase64Id != null) {
                        cipher.init(Cipher.DECRYPT_MODE, KeySpec, IvSpec);
                    } else {
                        logError("Cipher or value null!");
                        return ret;
                    }
                    // A BadPaddingException or other cipher error here yields null. stringQuery
                    // passes that null on, and getCredentialInfo turns it into a RuntimeException.
                    normalIdByteArray = cipher.doFinal(binaryBase64Id);
                    if (normalIdByteArray != null) {
                        ret = new String(normalIdByteArray, DEFAULT_CHARSET);
                    } else {
                        logError("Value null!");
                        return ret;
                    }
                } catch (NoSuchAlgorithmException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (NoSuchPaddingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (InvalidKeyException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (InvalidAlgorithmParameterException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (IllegalBlockSizeException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (BadPaddingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (UnsupportedEncodingException e) {
                    logError(e.getMessage());
                    return ret;
                } catch (NoSuchProviderException e) {
                    logError(e.getMessage());
                    return ret;
                }

            }
        }
        return ret;
    }

    /**
     * Open database.
     * 
     * @param context
     *            application context
     * @param helper
     *            database helper
     * @param isReadOnly
     *            true if database should read only, otherwise false
     * @return database
     */
    private SQLiteDatabase open(Context context, DatabaseHelper helper, boolean isReadOnly) {
        // Any SQLiteException while opening deletes the database file and is rethrown. The current
        // call fails, and the next open recreates the seeded table through onCreate.
        try {
            SQLiteDatabase db = null;
            if (isReadOnly) {
                db = helper.getReadableDatabase();
            } else {
                db = helper.getWritableDatabase();
            }
            return db;
        } catch (SQLiteException e) {
            handleException(context, e);
            throw e;
        }
    }

    /**
     * Closes the helper before deleting the file so that no open handle still refers to it. All
     * saved credentials are lost, while the password cache and the temporary ID in memory are
     * untouched.
     */
    private void handleException(Context context, Exception e) {
        // Somethings went wrong at the database state.
        // Delete and recover database.
        logError("account provider database exception is occurred : " + e);
        mOpenHelper.close();
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Exception messages passed in may be null, and string concatenation then logs the text
     * "null".
     */
    private static void logError(String logErrorStr) {
        Log.e("SOLS", SolsSettingsAccountDbDelegator.class.getSimpleName() + " : "
                        +logErrorStr);
    }

}
