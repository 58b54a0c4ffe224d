/*
 * Decides whether a fixed package on the device is installed, enabled and signed with one of the
 * signatures held in a list built by the constructor. checkSignatures is the entry point: it looks
 * up the package through the PackageManager and takes its uid. containsTrustedSignature then has
 * getSignatures gather the distinct signatures of every package sharing that uid and compares each
 * with the list. Each failure is reported as an AccountManagerException carrying a numeric code,
 * and success returns normally.
 */
package com.draratro.snei.np.android.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.draratro.snei.np.android.account.exception.AccountManagerException;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class APKSignatureValidator {

    private final Context mContext;

    /**
     * A copy-on-write list, so each loop over it in containsTrustedSignature walks a snapshot and
     * cannot throw ConcurrentModificationException if entries are added meanwhile.
     */
    private final CopyOnWriteArrayList<Signature> mTrustedSignatures;

    public APKSignatureValidator(Context context) {
        mContext = context;
        mTrustedSignatures = new CopyOnWriteArrayList<Signature>();
        mTrustedSignatures.add(new Signature(new byte[]{
        }));
        mTrustedSignatures.add(new Signature(
                new byte[]{
                }));

    }

    private int getApplicationUid() {
        int uid = -1;

        if (mContext != null) {
            final ApplicationInfo info = mContext.getApplicationInfo();
            if (info != null) {
                uid = info.uid;
            }
        }

        return uid;
    }

    private static ArrayList<Signature> getSignatures(PackageManager pm, int uid) {
        ArrayList<Signature> signatures = new ArrayList<Signature>();

        // A null manager or the -1 uid marker skips the lookup and returns an empty list.
        if (pm != null && uid != -1) {
            try {
                String[] packageNames = pm.getPackagesForUid(uid);
                if (packageNames != null) {
                    for (String name : packageNames) {
                        PackageInfo info = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES);

                        for (Signature signature : info.signatures) {
                            // Signature.equals compares the raw bytes, so a certificate shared by
                            // several packages under the uid is kept once.
                            if (!signatures.contains(signature)) {
                                signatures.add(signature);
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                //The signatures could NOT be found, the list remains empty
                signatures.clear();
            }
        }

        return signatures;
    }

    /**
     * Returns true at the first collected signature equal to any list entry, and an empty
     * collection yields false.
     */
    private boolean containsTrustedSignature(PackageManager pm, int uid) {
        boolean valid = false;

        final ArrayList<Signature> signatures = getSignatures(pm, uid);
        if (signatures != null) {
            for (Signature signature : signatures) {
                if (signature != null) {
                    for (Signature trusted : mTrustedSignatures) {
                        if (trusted != null && trusted.equals(signature)) {
                            return true;
                        }
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Checks run in a fixed order and the first failure throws: missing context or manager,
     * package not installed, package disabled, then no matching signature.
     */
    public void checkSignatures() throws AccountManagerException {
        if (mContext == null) {
            throw new AccountManagerException(-2013134719);
        }

        final PackageManager pm = mContext.getPackageManager();
        if (pm == null) {
            throw new AccountManagerException(-2013134719);
        }

        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo("com.draratro.snei.np.android.account", PackageManager.GET_META_DATA);
        } catch(PackageManager.NameNotFoundException exception) {
            //The package was NOT found
            throw new AccountManagerException(-2013134844);
        }
        if (info == null) {
            throw new AccountManagerException(-2013134719);
        } else if (!info.enabled) {
            throw new AccountManagerException(-2013134843);
        } else if (!containsTrustedSignature(pm, info.uid)) {
            throw new AccountManagerException(-2013134718);
        }
    }

}
