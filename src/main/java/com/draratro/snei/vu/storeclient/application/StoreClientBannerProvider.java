/*
 * Fetches the store top's banners for the current store session's account. get reads country, age
 * and language from the session's account info, builds a new NSXMgr and asks it for the manifest
 * of the video banner category; the completion callback hands that manager's banner views to the
 * listener. Every other method passes through to the manager, returning null or doing nothing
 * until get has created one. Each get replaces the manager, and the callback reads the field when
 * it runs, so it hands out banners from whichever manager get created last.
 */
package com.draratro.snei.vu.storeclient.application;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.common.SolsCategoryIdCreator;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.nsx.NSXMgr;
import com.draratro.snei.vu.nsx.OnCompletionListener;

import java.util.Locale;

/**
 * The store top's banners: the NSX banner manifest of the current session's country, its banner
 * views and what each banner leads to.
 */
public class StoreClientBannerProvider {

    /**
     * Manifest type sent with the banner category id that get builds.
     */
    private static final String TYPE_CATEGORY = "c";

    /** Told when the banners have been fetched. */
    public interface IListener {
        /**
         * @param banners the banner views, or null when there are none.
         */
        void onProvidedBanner(ViewGroup banners);
    }

    /**
     * Set by get and never cleared; null until then, which every pass-through method checks.
     */
    private NSXMgr mNsxMgr = null;

    /** @return the banner views fetched so far, or null. */
    public ViewGroup getAdBannersView() {
        return mNsxMgr == null ? null : mNsxMgr.getAdBannersView();
    }

    /**
     * Fetches the banner manifest of the current session's account and its images, then tells
     * the listener.
     */
    public void get(Context context, final IListener listener) {
        // With no store session or no account info the listener is told null at once, and any
        // earlier manager is left in place.
        NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        AccountInfoTLV account = session == null ? null : session.getAccountInfo();
        if (account == null) {
            listener.onProvidedBanner(null);
            return;
        }
        // Upper-cased with Locale.US so the code does not depend on the device locale, e.g. the
        // Turkish dotless i.
        String country = account.getCountryCode().toUpperCase(Locale.US);
        mNsxMgr = new NSXMgr(context);
        // The account age is narrowed to int by a cast.
        mNsxMgr.getNSXManifest(TYPE_CATEGORY,
                SolsCategoryIdCreator.getBannerCategoryId(country, SolsCategoryIdCreator.ContentType.VIDEO),
                country, (int) account.getAge(), account.getLanguageCode().toUpperCase(Locale.US),
                new OnCompletionListener() {
                    @Override
                    public void onCompletion(String id, int httpStatus) {
                        // The id and HTTP status are ignored, so the listener is called whatever
                        // the status was.
                        listener.onProvidedBanner(mNsxMgr == null ? null : mNsxMgr.getAdBanners(true));
                    }
                });
    }

    /** Lays the banners out again, downloading their images again when asked. */
    public ViewGroup update(boolean dlImages) {
        return mNsxMgr == null ? null : mNsxMgr.updateAdBannersLayout(dlImages);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // With no manager yet the click listener is dropped, not kept for a later get.
        if (mNsxMgr != null) {
            mNsxMgr.setOnClickListner(listener);
        }
    }

    /** @return the id of what the banner with that view id leads to. */
    public String getTargetById(int viewId) {
        return mNsxMgr == null ? null : mNsxMgr.getTargetById(viewId);
    }

    /** @return "c" when the banner with that view id leads to a category, "p" for a product. */
    public String getTargetTypeById(int viewId) {
        return mNsxMgr == null ? null : mNsxMgr.getTargetTypeById(viewId);
    }

    /**
     * Foreground and background changes are passed on only when a manager exists.
     */
    public void changeToForeground() {
        if (mNsxMgr != null) {
            mNsxMgr.changeToForeground();
        }
    }

    public void changeToBackground() {
        if (mNsxMgr != null) {
            mNsxMgr.changeToBackground();
        }
    }
}
