/*
 * Supplies the settingui_welcome_entry layout and wires the next button found in the given view,
 * so a tap asks the hosting SolsWelcomeActivity to advance its pager by one page.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.view.View;

import com.draratro.snei.vu.R;

/**
 * SolsWelcomeEntryFragment.
 */
public class SolsWelcomeEntryFragment extends SolsWelcomePagerBaseFragment {

    @Override
    protected void setUpWelcomeScreen(View baseView) {
        View view = baseView.findViewById(R.id.welcome_entry_next_button);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getWelcomeActivity().moveNextPage();
            }
        });
    }

    @Override
    protected int getScreenResourceId() {
        return R.layout.settingui_welcome_entry;
    }
}
