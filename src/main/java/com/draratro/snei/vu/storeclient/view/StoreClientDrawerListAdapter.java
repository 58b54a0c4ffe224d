/*
 * Backs the drawer list with four fixed rows (sign-in, divider, my videos, divider) followed by
 * one row per root category title. getView reuses or inflates a single row layout that holds every
 * section, shows the one section for that position and hides the rest, then tags the row with a
 * StoreClientListItemInfo describing it. The sign-in row depends on the application's
 * guest-session state, both for its summary text and for whether isEnabled lets it be clicked.
 * Category rows exist only after setRootCategory supplies titles.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;

import java.util.ArrayList;

/**
 * Control all the drawer list item of Drawer UI
 */
public class StoreClientDrawerListAdapter extends BaseAdapter {
    /** the index of sign in item */
    private static final int DRAWER_LIST_ITEM_SIGNIN = 0;
    /** the index of sign in divider item */
    private static final int DRAWER_LIST_ITEM_SIGNIN_DIVIDER = 1;
    /** the index of my videos item */
    private static final int DRAWER_LIST_ITEM_MY_VIDEOS = 2;
    /** the index of my videos divider item */
    private static final int DRAWER_LIST_ITEM_MY_VIDEOS_DIVIDER = 3;
    /** the index of first root category item */
    public static final int DRAWER_LIST_ITEM_ROOT_CATEGORY_TOP_POS = 4;
    private Context mContext = null;
    /**
     * Stays null until setRootCategory is called; until then getCount reports only the four fixed
     * rows, so getView never reaches the category branch.
     */
    private ArrayList<String> mRootTitleArray = null;

    /**
     * constructor method
     * @param context
     */
    public StoreClientDrawerListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Category rows follow the fixed rows, so with three titles the count is 4 + 3 = 7 and
        // positions 4 to 6 are categories.
        int count = DRAWER_LIST_ITEM_ROOT_CATEGORY_TOP_POS;
        if (mRootTitleArray != null) {
            count += mRootTitleArray.size();
        }
        return count;
    }

    @Override
    public Object getItem(int pos) {
        // Every row returns null and id 0, so callers cannot use these methods to tell rows apart;
        // the row's identity is carried by the view tag set in getView.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View retView = null;
        StoreClientListItemInfo itemInfo = null;
        String title = null;
        String summary = null;
        Drawable logoBg = null;
        // A recycled view may still show another row type's sections, which is why each show
        // method sets the visibility of every section explicitly.
        if (view != null) {
            retView = view;
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retView = inflater.inflate(R.layout.storeclient_drawer_row, null);
        }
        if (pos == DRAWER_LIST_ITEM_SIGNIN) {
            itemInfo = new StoreClientListItemInfo("drawer_sign_in", "", "");
            itemInfo.setPos(pos);
            logoBg = mContext.getResources().getDrawable(R.drawable.sols_psvideo_drawer_colored_icn);
            title = mContext.getString(R.string.sols_strings_psv_app_name_txt);
            // A guest session sees the sign-in prompt as the summary; a signed-in user sees the
            // stored sign-in ID instead.
            if (getStoreApplication().getNpDealer().isGuestSession()) {
                summary = mContext.getString(R.string.sols_strings_button_sign_in_txt);
            } else {
                summary = SolsSettingsMgr.getSignInID(mContext);
            }
            showTextHasSummary(retView, itemInfo, logoBg, title, summary);
        } else if (pos == DRAWER_LIST_ITEM_MY_VIDEOS) {
            itemInfo = new StoreClientListItemInfo("drawer_my_videos", "", "");
            itemInfo.setPos(pos);
            logoBg = mContext.getResources().getDrawable(R.drawable.sols_myvideos_drawer_icn);
            title = mContext.getString(R.string.sols_strings_option_menu_myvideos_txt);
            showTextMyVideo(retView, itemInfo, logoBg, title);
        } else if (isDivider(pos)) {
            showDivider(retView);
            // Only the divider after my videos shows the extra bottom margin; showDivider hides it
            // first, so a recycled row used for the sign-in divider does not keep it.
            if (pos == DRAWER_LIST_ITEM_MY_VIDEOS_DIVIDER) {
                retView.findViewById(R.id.drawer_divider_bottom_margin).setVisibility(View.VISIBLE);
            }
        } else {
            // Maps the list position to a title index, for example pos 5 gives 5 - 4 = 1, the
            // second title; the array is non-null here because getCount only exceeds 4 once it is
            // set.
            int rootCategoryPos = pos - DRAWER_LIST_ITEM_ROOT_CATEGORY_TOP_POS;
            title = mRootTitleArray.get(rootCategoryPos);
            itemInfo = new StoreClientListItemInfo("drawer_root_category", "", "");
            itemInfo.setRootCategoriesPos(rootCategoryPos);
            itemInfo.setPos(pos);
            showText(retView, itemInfo, title);
        }
        return retView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The superclass result is discarded; returning false makes the ListView ask isEnabled for
        // each row.
        super.areAllItemsEnabled();
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        super.isEnabled(pos);
        boolean ret = true;
        if (isDivider(pos)) {
            ret = false;
        }
        // The sign-in row is clickable only during a guest session; once signed in it only
        // displays the ID.
        if ((pos == DRAWER_LIST_ITEM_SIGNIN) && (!getStoreApplication().getNpDealer().isGuestSession())) {
            ret = false;
        }
        return ret;
    }

    /**
     * to set root category
     * @param array the new string array to set
     */
    public void setRootCategory(ArrayList<String> array) {
        mRootTitleArray = array;
    }

    private void showText(View view, StoreClientListItemInfo itemInfo, String title) {
        TextView tx = null;
        tx = (TextView) view.findViewById(R.id.drawer_item_category_title);
        // A null title leaves the TextView with whatever text and visibility the recycled row
        // already had.
        if (title != null) {
            tx.setText(title);
            tx.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.drawer_item_category).setVisibility(View.VISIBLE);
        view.findViewById(R.id.drawer_item_logo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_item_myvideo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider_bottom_margin).setVisibility(View.GONE);
        view.setTag(itemInfo);
    }

    private void showTextMyVideo(View view, StoreClientListItemInfo itemInfo, Drawable logoBg, String title) {
        ImageView im = null;
        im = (ImageView) view.findViewById(R.id.drawer_item_myvideo_icon);
        // A null drawable hides the icon rather than leaving an earlier image in place.
        if (logoBg != null) {
            im.setImageDrawable(logoBg);
            im.setVisibility(View.VISIBLE);
        } else {
            im.setVisibility(View.GONE);
        }
        TextView tx = null;
        tx = (TextView) view.findViewById(R.id.drawer_item_myvideo_title);
        if (title != null) {
            tx.setText(title);
            tx.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.drawer_item_myvideo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.drawer_item_logo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_item_category).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider_bottom_margin).setVisibility(View.GONE);
        view.setTag(itemInfo);
    }

    private void showTextHasSummary(View view,
        StoreClientListItemInfo itemInfo,
        Drawable logoBg,
        String title,
        String summary) {

        ImageView im = null;
        im = (ImageView) view.findViewById(R.id.drawer_item_logo_icon);
        if (logoBg != null) {
            im.setImageDrawable(logoBg);
            im.setVisibility(View.VISIBLE);
        } else {
            im.setVisibility(View.GONE);
        }

        TextView tx = null;
        tx = (TextView) view.findViewById(R.id.drawer_item_logo_title);
        if (title != null) {
            tx.setText(title);
            tx.setVisibility(View.VISIBLE);
        }

        tx = (TextView) view.findViewById(R.id.drawer_item_logo_summary);
        // Unlike the title, a null summary hides its TextView.
        if (summary != null) {
            tx.setText(summary);
            tx.setVisibility(View.VISIBLE);
        } else {
            tx.setVisibility(View.GONE);
        }

        view.findViewById(R.id.drawer_item_logo).setVisibility(View.VISIBLE);
        view.findViewById(R.id.drawer_item_myvideo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_item_category).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider_bottom_margin).setVisibility(View.GONE);
        view.setTag(itemInfo);
    }

    private boolean isDivider(int pos) {
        boolean ret = false;
        if ((pos == DRAWER_LIST_ITEM_SIGNIN_DIVIDER) || (pos == DRAWER_LIST_ITEM_MY_VIDEOS_DIVIDER)) {
            ret = true;
        }
        return ret;
    }

    private void showDivider(View view) {
        view.findViewById(R.id.drawer_item_logo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_item_myvideo).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_item_category).setVisibility(View.GONE);
        view.findViewById(R.id.drawer_divider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.drawer_divider_bottom_margin).setVisibility(View.GONE);
        // Dividers are tagged too, with a null first constructor argument instead of a "drawer_"
        // string, so every row returned by getView carries a StoreClientListItemInfo tag.
        StoreClientListItemInfo itemInfo = new StoreClientListItemInfo(null, "", "");
        view.setTag(itemInfo);
    }

    private StoreClientApplication getStoreApplication() {
        // The cast requires the application context to be a StoreClientApplication; any other
        // application class throws ClassCastException here.
        return (StoreClientApplication) mContext.getApplicationContext();
    }
}
