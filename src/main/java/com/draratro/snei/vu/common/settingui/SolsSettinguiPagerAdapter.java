/*
 * Supplies the two welcome-screen pages to a ViewPager. Position 0 is the entry fragment and every
 * other position is the multi-device fragment. The count is fixed, so the pager never asks for any
 * position past 1.
 */
package com.draratro.snei.vu.common.settingui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.draratro.snei.vu.common.settingui.fragment.SolsWelcomeEntryFragment;
import com.draratro.snei.vu.common.settingui.fragment.SolsWelcomeMultiDeviceFragment;

/**
 * The two pages of the welcome screen: the entry page, then the multi-device page.
 */
public class SolsSettinguiPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_ENTRY = 0;
    /**
     * Must match the pages getItem can return; raising it would show the multi-device page again
     * at each extra position.
     */
    private static final int PAGE_COUNT = 2;

    public SolsSettinguiPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for the position yet,
        // so a new instance is created here only on first use.
        if (position == PAGE_ENTRY) {
            return new SolsWelcomeEntryFragment();
        }
        return new SolsWelcomeMultiDeviceFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
