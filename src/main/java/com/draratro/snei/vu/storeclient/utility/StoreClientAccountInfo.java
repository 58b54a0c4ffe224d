/*
 * Snapshot of the STORE session's country code and age, parcelled in that order. It can be
 * refreshed from, and compared against, the current session's AccountInfoTLV. update, check and
 * getAccountId all read that TLV through getAccountInfo.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;

public class StoreClientAccountInfo implements Parcelable {

    public enum DiffType {
        NONE,
        ACCOUNT_NONE,
        DIFFERENT_COUNTRY,
        DIFFERENT_AGE,
    }

    private String mCountryCode = "";
    /**
     * -1 marks a snapshot never updated; update() writes 0 instead when no session info exists.
     */
    private long mAge = -1;

    public static final Parcelable.Creator<StoreClientAccountInfo> CREATOR
    = new Parcelable.Creator<StoreClientAccountInfo>() {
        @Override
        public StoreClientAccountInfo createFromParcel(Parcel source) {
            return new StoreClientAccountInfo(source);
        }

        @Override
        public StoreClientAccountInfo[] newArray(int size) {
            return new StoreClientAccountInfo[size];
        }
    };

    public StoreClientAccountInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so changing one side requires
     * changing the other.
     */
    public StoreClientAccountInfo(Parcel in) {
        mCountryCode = in.readString();
        mAge = in.readLong();
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public long getAge() {
        return mAge;
    }

    public void update() {
        AccountInfoTLV acc = getAccountInfo();

        // With no info, country becomes "" and age 0, so a later check against real info reports
        // DIFFERENT_COUNTRY whenever the real code is not empty.
        if (acc == null) {
            StoreClientLogger.d(this, "The AccountInfoTLV was not acquired when the session expired.");
            mCountryCode = "";
            mAge = 0;
        } else {
            mCountryCode = acc.getCountryCode();
            mAge = acc.getAge();
        }
    }

    /**
     * Country is compared first, so a difference in both country and age yields DIFFERENT_COUNTRY.
     * A null TLV yields ACCOUNT_NONE whatever is stored.
     */
    public DiffType check() {
        DiffType ret = DiffType.NONE;
        AccountInfoTLV acc = getAccountInfo();

        if (acc == null) {
            ret = DiffType.ACCOUNT_NONE;
        } else {
            if (mCountryCode.equals(acc.getCountryCode()) == false) {
                ret = DiffType.DIFFERENT_COUNTRY;
            } else if (mAge != acc.getAge()) {
                ret = DiffType.DIFFERENT_AGE;
            }
        }

        return ret;
    }

    public static long getAccountId() {
        // Returns 0 when the session has no account info.
        long ret = 0;
        AccountInfoTLV acc = getAccountInfo();

        if (acc != null) {
            ret = acc.getAccountId();
        }

        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountryCode);
        dest.writeLong(mAge);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static AccountInfoTLV getAccountInfo(){
        // Chains through NativeSessionMgr's STORE session; the callers above treat a null result
        // as no account.
        return NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE).getAccountInfo();
    }
}
