/*
 * Holds the application-wide state that store screens share, and reacts to account changes.
 * onCreate opens the NP dealer and makes the browse retriever and device checker. The banner
 * provider is fetched from the dealer lazily and kept until it is cleared. A passed startup check,
 * and likewise a password confirmation, is stamped with elapsedRealtime so later checks can age
 * it. After startMonitorAccountManager, account changes reset validation, banners and caches, and
 * a removed account also notifies every registered ILauncherListener.
 */
package com.draratro.snei.vu.storeclient.application;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.provider.SearchRecentSuggestions;

import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.contentprovider.StoreClientSearchHistoryProvider;
import com.draratro.snei.vu.storeclient.receiver.StoreClientAccountManagerReceiver;
import com.draratro.snei.vu.storeclient.receiver.StoreClientDeleteAccountObseverInterface;
import com.draratro.snei.vu.storeclient.receiver.StoreClientDeleteAccountReceiver;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store client application: the state its screens share (the dealer of NP requests, the
 * browse retriever and its caches, the outcome of the startup validity check with the store's
 * top, excluded and pivot categories and rating support, the banners) and the watch on the
 * accounts, which sends every screen home when the account is deleted.
 */
public class StoreClientApplication extends Application {

    /** How long a validity check holds before a fresh launch checks again. */
    private static final long VALIDATE_THRESHOLD_MS = 60 * 60 * 1000L;
    /** How long a password confirmation spares the next one. */
    private static final long PASSWORD_CONFIRMATION_MS = 15 * 60 * 1000L;

    /** Told when every screen has to go back to the store home. */
    public interface ILauncherListener {
        void notifyForceLaunchHome();
    }

    /** Makes the objects that screens ask for through the application. */
    public static class Factory {
        /**
         * Uses the type's no-argument constructor even when it is not public. A type without one
         * throws IllegalStateException wrapping the reflection error.
         */
        public <T> T create(Class<T> type) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
        }
    }

    private final Factory mFactory = new Factory();
    /**
     * Copy-on-write, so a listener may add or remove listeners while forceLaunchHome iterates over
     * the list.
     */
    private final List<ILauncherListener> mLauncherListeners = new CopyOnWriteArrayList<ILauncherListener>();
    private StoreClientNpDealer mNpDealer;
    private StoreClientBrowseRetriever mBrowseRetriever;
    private SolsDeviceCapabilityChecker mDeviceCapabilityChecker;
    private StoreClientBannerProvider mBannerProvider;
    private StoreClientAccountManagerReceiver mAccountManagerReceiver;
    private StoreClientDeleteAccountReceiver mDeleteAccountReceiver;

    private boolean mAlreadyValidate = false;
    private long mValidateTime = 0;
    /**
     * -1 means no confirmation yet, so isNeedToConfirmPassword reports true.
     */
    private long mPasswordConfirmationTime = -1;
    private boolean mRatingSupported = false;
    private List<String> mTopCategories = new ArrayList<String>();
    private ArrayList<String> mExcludeCategories = new ArrayList<String>();
    private BrowseMwCategory mPivotCategory;

    @Override
    public void onCreate() {
        super.onCreate();
        mNpDealer = new StoreClientNpDealer();
        mNpDealer.open();
        mBrowseRetriever = new StoreClientBrowseRetriever();
        mDeviceCapabilityChecker = new SolsDeviceCapabilityChecker();
    }

    public Factory getFactory() {
        return mFactory;
    }

    public StoreClientNpDealer getNpDealer() {
        return mNpDealer;
    }

    public StoreClientBrowseRetriever getBrowseRetriever() {
        return mBrowseRetriever;
    }

    public SolsDeviceCapabilityChecker getDeviceCapabilityChecker() {
        return mDeviceCapabilityChecker;
    }

    public void addForceLauncherListener(ILauncherListener listener) {
        mLauncherListeners.add(listener);
    }

    public void removeForceLauncherListener(ILauncherListener listener) {
        mLauncherListeners.remove(listener);
    }

    /** @return true once the startup check has passed, until something resets it. */
    public boolean isAlreadyValidate() {
        return mAlreadyValidate;
    }

    public void setAlreadyValidateFlag(boolean validated) {
        mAlreadyValidate = validated;
        // Clearing the flag keeps the old time, which has no effect because isValidateTimeElapsed
        // requires the flag first.
        if (validated) {
            mValidateTime = SystemClock.elapsedRealtime();
        }
    }

    /** @return true when the last passed startup check is older than the threshold. */
    public boolean isValidateTimeElapsed() {
        // For example, a check passed at 1,000 ms of uptime counts as elapsed from 3,601,001 ms
        // on. elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        return mAlreadyValidate && SystemClock.elapsedRealtime() - mValidateTime > VALIDATE_THRESHOLD_MS;
    }

    /** @return the banners of the store top, kept until they are cleared. */
    public StoreClientBannerProvider getBannerProvider() {
        if (mBannerProvider == null) {
            // Fetched once from the NP dealer and kept. After clearBannerProvider, the next call
            // asks the dealer again.
            mBannerProvider = mNpDealer.getBannerProvider();
        }
        return mBannerProvider;
    }

    public void clearBannerProvider() {
        mBannerProvider = null;
    }

    public List<String> getTopCategories() {
        return mTopCategories;
    }

    public void setTopCategories(ArrayList<String> categories) {
        // A null argument is replaced by an empty list, so getTopCategories never returns null.
        // The same holds for the excluded categories.
        mTopCategories = categories == null ? new ArrayList<String>() : categories;
    }

    public ArrayList<String> excludeCategories() {
        return mExcludeCategories;
    }

    public void setExcludeCategories(ArrayList<String> categories) {
        mExcludeCategories = categories == null ? new ArrayList<String>() : categories;
    }

    public boolean isExcludeCategoryId(String categoryId) {
        // Matches exact strings through List.contains.
        return mExcludeCategories.contains(categoryId);
    }

    public boolean isRatingSupported() {
        return mRatingSupported;
    }

    public void setRatingSupportFlag(boolean supported) {
        mRatingSupported = supported;
    }

    /** @return the cast or crew member whose other titles are being shown. */
    public BrowseMwCategory getPivotCategory() {
        return mPivotCategory;
    }

    public void setPivotCategory(BrowseMwCategory category) {
        mPivotCategory = category;
    }

    /** @return true when no password has been confirmed within the last minutes. */
    public boolean isNeedToConfirmPassword() {
        // With the 15 minute window, a confirmation at 100,000 ms still holds at 1,000,000 ms,
        // which is exactly 900,000 ms later, and is needed again from 1,000,001 ms.
        return mPasswordConfirmationTime < 0
                || SystemClock.elapsedRealtime() - mPasswordConfirmationTime > PASSWORD_CONFIRMATION_MS;
    }

    public void updatePasswordConfirmationTime() {
        mPasswordConfirmationTime = SystemClock.elapsedRealtime();
    }

    public void clearSearchHistory() {
        new SearchRecentSuggestions(this, StoreClientSearchHistoryProvider.AUTHORITY,
                StoreClientSearchHistoryProvider.DATABASE_MODE).clearHistory();
    }

    /**
     * Starts watching the accounts: a deleted account sends every screen home, a changed one makes
     * the next screen check the store again.
     */
    public void startMonitorAccountManager() {
        // A second call does nothing, so each receiver is registered only once.
        if (mAccountManagerReceiver != null) {
            return;
        }
        mAccountManagerReceiver = new StoreClientAccountManagerReceiver();
        mAccountManagerReceiver.registerObserver(this, new StoreClientAccountManagerReceiver.IObserver() {
            @Override
            public void notifyAccountStateChanged(Context context, AccountInfo info) {
                // Any other state only resets validation.
                if (info.getState() == AccountInfo.State.REMOVE) {
                    forceLaunchHome();
                } else {
                    resetValidation();
                }
            }
        });
        mDeleteAccountReceiver = new StoreClientDeleteAccountReceiver();
        mDeleteAccountReceiver.registerSolsSettingsObservers(this, new StoreClientDeleteAccountObseverInterface() {
            @Override
            public void notifyAccountDeleted() {
                forceLaunchHome();
            }

            @Override
            public void notifyAccountChanged() {
                resetValidation();
            }
        });
    }

    /**
     * Clearing the flag makes the next screen run the startup check again. Dropping banners and
     * caches means nothing fetched before the change is reused.
     */
    private void resetValidation() {
        setAlreadyValidateFlag(false);
        clearBannerProvider();
        StoreClientCacheAccessor.clearAllCache(this);
    }

    private void forceLaunchHome() {
        resetValidation();
        // Validation is reset before the listeners are told, so the home screen they launch starts
        // from a fresh state.
        for (ILauncherListener listener : mLauncherListeners) {
            listener.notifyForceLaunchHome();
        }
    }
}
