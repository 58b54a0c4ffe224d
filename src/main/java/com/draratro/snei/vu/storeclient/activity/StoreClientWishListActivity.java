/*
 * Shows the wish list in a list view and lets a signed-in user delete one entry from a long-press
 * menu or clear all entries from the options menu, each behind a confirmation dialog. doCreate
 * sets the layout and title and starts the startup check. Once onStartupSuccessful runs,
 * createWishList builds the adapter and control, wires them into the list view and makes this
 * activity its listener. startWishListIfAvailable then either starts loading or, for a guest
 * session, shows a sign-in prompt whose frame click switches to a user session. Count events from
 * the list toggle the empty text, and mListView stays null until createWishList runs, so every
 * lifecycle callback checks it first.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedWishListIntentTranslator;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.tracker.GASessionManager;

public class StoreClientWishListActivity extends StoreClientListBaseActivity
                                            implements IStoreClientListBase.OnListEventListener,
                                                        View.OnClickListener {

    /**
     * Id of the only context-menu action this screen adds; onContextItemSelected matches item ids
     * against it.
     */
    private static final int CONTEXTMENU_ITEM_DELETE = 4096;

    /**
     * Built once by createWishList(false) and kept across configuration changes; the base class
     * reaches this and mListControl through getListAdapter and getListControl.
     */
    private StoreClientListBaseAdapter mListAdapter = null;
    private StoreClientListBaseControl mListControl = null;
    /**
     * Null until createWishList runs and again after onClearListView, which is why every use below
     * is null-checked.
     */
    private IStoreClientList mListView = null;


    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(getContentViewId());

        TextView title = ((TextView)findViewById(R.id.storeclient_wishlist_title));
        title.setText(R.string.sols_strings_facet_wish_list_txt);

        // The list is not built here; onStartupSuccessful builds it once the startup check passes.
        doStartupCheck(3);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the options menu so the Clear item follows the current session and item count
        // when the screen returns.
        invalidateOptionsMenu();

        // Does nothing on a resume that comes before createWishList, because mListView is still
        // null then.
        startWishListIfAvailable();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mListView != null) {
            // Stops list work while in the background; onResume starts it again through
            // startWishListIfAvailable.
            mListView.doStop();
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();

        if(mListView != null) {
            mListView.doDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Counts a page view each time a new intent is delivered, in addition to the one sent from
        // onStartupSuccessful.
        GASessionManager.getInstance().trackPageView("browse/wishlist", this);

        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The open context menu and running list work are stopped before the base class handles
        // the change, so neither runs on against the list being rebuilt below.
        closeContextMenu();

        if (mListView != null) {
            mListView.doStop();
        }

        super.onConfigurationChanged(newConfig);

        TextView title = ((TextView)findViewById(R.id.storeclient_wishlist_title));
        title.setText(R.string.sols_strings_facet_wish_list_txt);

        // The list is rebuilt only if startup was already validated; passing true reuses the
        // existing adapter and control, so the list view found afresh is re-created, given this
        // listener and registered for the context menu, but setListModule is not called again.
        if (getStoreApplication().isAlreadyValidate()) {
            createGoHomeButton();

            createWishList(true);
            startWishListIfAvailable();
        }
    }


    @Override
    protected void onStartupSuccessful() {
        GASessionManager.getInstance().trackPageView("browse/wishlist", this);

        // The indicator stays up until a count event (type 2 or 3) reaches onListEvent, or until
        // startWishListIfAvailable finds a guest session.
        showLoadingIndicator();

        createGoHomeButton();

        invalidateOptionsMenu();

        // false makes createWishList build a new adapter and control from the factory before
        // binding them to the list view.
        createWishList(false);
        startWishListIfAvailable();
    }

    @Override
    public void onCreateUserSessionComplete(boolean success) {
        super.onCreateUserSessionComplete(success);

        // After a successful session creation the menu and list are refreshed so the Clear item
        // and the list content follow the new session; on failure nothing changes.
        if (success) {
            invalidateOptionsMenu();
            startWishListIfAvailable();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items are only touched when the base class put some in; with an empty menu nothing is
        // removed or added, and true is still returned.
        if (menu.size() > 0) {

            // Ignore "Wish List" in options menu since this screen is WishList.
            menu.removeItem(R.id.storeclient_menu_wishlist);

            // Guest sessions never get the Clear item.
            if (!isGuestSession()) {

                // Add an item "Clear Wish List" in options menu.
                getMenuInflater().inflate(R.menu.storeclient_wish_options_menu_items, menu);

                // Disable the button if the wish list is empty.
                if (StoreClientWishList.getInstance().getCount() == 0) {
                    menu.findItem(R.id.storeclient_menu_clear_wishlist).setEnabled(false);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean ret = true;
        // Stays empty when the item is handled by the base class, so the analytics call below then
        // sends an empty action.
        String gaEventAction = "";

        if (item.getItemId() == R.id.storeclient_menu_clear_wishlist) {

            AlertDialog dialog = new SolsAlertDialogBuilder(this)
                                        .setTitle(R.string.sols_strings_clear_all_dialog_title_txt)
                                        .setMessage(R.string.sols_strings_clear_all_dialog_wish_list_confirmation_txt)
                                        .setIconAttribute(android.R.attr.alertDialogIcon)
                                        .setPositiveButton(R.string.sols_strings_button_ok_txt,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {

                                                        getOpDealer().deleteAllFromWishList(false);

                                                        // Rebuilds the menu so the Clear item is disabled
                                                        // again once the count read in onCreateOptionsMenu
                                                        // is zero.
                                                        invalidateOptionsMenu();

                                                    }
                                                })
                                        .setNegativeButton(R.string.sols_strings_button_cancel_txt,
                                                null)
                                        .create();

            showAlertDialog(dialog);

            gaEventAction = "clear all from wish list";

        } else {
            ret = super.onOptionsItemSelected(item);
        }

        // Sent for every selected item, including ones passed on to the base class.
        sendGAEventOptionMenuSelected(gaEventAction);

        return ret;
    }


    @Override
    public void onListEvent(int type, Object obj) {

        // Events with a null payload are dropped, including types the base class would otherwise
        // handle.
        if(obj != null) {

            switch(type) {

            case 1:
                // Type 1 carries the tapped list item.
                onItemSelected((StoreClientListItemInfo)obj);
                break;

            case 2:
            case 3:

                // Types 2 and 3 carry the item count as an Integer and end loading; for example, 0
                // shows the empty text and 5 hides it.
                hideLoadingIndicator();

                View emptyText = findViewById(R.id.storeclient_wishlist_empty_text);
                int count = (Integer)obj;
                emptyText.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

                break;

            default:
                super.onListEvent(type, obj);
                break;
            }
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {

        // A row position is needed to find the item, so any other menu-info type is logged and no
        // menu items are added.
        if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "onCreateContextMenu: Invalid Context Menu Type");
            return;
        }

        createContextMenuItems(menu, (AdapterView.AdapterContextMenuInfo) menuInfo);
    }


    private void createContextMenuItems(ContextMenu menu, AdapterView.AdapterContextMenuInfo adapterMenuInfo) {

        int listPos = adapterMenuInfo.position;

        StoreClientWishList listData = StoreClientWishList.getInstance();

        // A null item (position no longer in the list) adds neither header nor delete entry.
        StoreClientWishList.Item wish_item = listData.getItem(listPos);
        if(wish_item != null) {

            String title = wish_item.extras.title;
            // Falls back to the default title when the item title is null or empty.
            if(TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.sols_strings_default_video_title_txt);
            }
            menu.setHeaderTitle(title);

            menu.add(Menu.NONE, CONTEXTMENU_ITEM_DELETE, Menu.NONE,
                    R.string.sols_strings_context_list_delete_from_wish_list_txt);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean ret = false;

        ContextMenu.ContextMenuInfo info = item.getMenuInfo();
        // Returns false for menu info that isn't adapter-based, leaving the selection to other
        // handlers.
        if (!(info instanceof AdapterView.AdapterContextMenuInfo)) {
            return ret;
        }

        // Tracked for every adapter-based context selection, before the item id is checked.
        trackContextMenuEvent();

        switch (item.getItemId()) {

        case CONTEXTMENU_ITEM_DELETE:
            AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)info;
            StoreClientWishList listData = StoreClientWishList.getInstance();
            // The item is looked up again by position at selection time; only its productId is
            // passed to the dialog.
            StoreClientWishList.Item wish_item = listData.getItem(adapterMenuInfo.position);
            if(wish_item != null) {
                showWishDeleteDialog(wish_item.productId);
            }
            break;

        default:
            // no action
            break;
        }

        // Reached for any item id once the menu info is adapter-based, so the selection is always
        // reported as handled.
        ret = true;
        return ret;
    }


    @Override
    public void onClick(View v) {
        // This listener is only set on the empty-text frame in guest mode, so a click here always
        // comes from the sign-in prompt.
        switchFromGuestToUserSession();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.storeclient_wishlist_layout;
    }


    @Override
    protected IStoreClientList getListView() {
        // Looked up in the current layout on every call, so after a configuration change it
        // returns the new view.
        return (IStoreClientList)findViewById(R.id.storeclient_wishlist_listview);
    }

    @Override
    protected StoreClientListBaseAdapter getListAdapter() {
        return mListAdapter;
    }

    @Override
    protected StoreClientListBaseControl getListControl() {
        return mListControl;
    }

    @Override
    protected void onClearListView() {
        // Makes the null-checked lifecycle callbacks and startWishListIfAvailable skip the list
        // until createWishList runs again.
        mListView = null;
    }


    @Override
    protected Intent createReservedIntent() {
        Intent intent = new Intent();

        StoreClientReservedWishListIntentTranslator.create(intent);

        return intent;
    }


    private void createWishList(boolean isAlreadyCreated) {

        mListView = getListView();

        if (!isAlreadyCreated) {

            mListAdapter = StoreClientListFactory.createAdapter(2, this, mListView);
            mListControl = StoreClientListFactory.createControl(2, mListAdapter, mListView);
            // Only done on first creation; with isAlreadyCreated true the list view keeps whatever
            // module it already has.
            mListView.setListModule(mListAdapter, mListControl);
        }

        mListView.doCreate();
        mListView.setListEventListener(this);

        // Registers the list's own view so long presses on rows reach onCreateContextMenu.
        registerForContextMenu(mListView.getMyView());
    }


    private void startWishListIfAvailable() {
        // Needs both a built list and an active screen; otherwise it returns without changing any
        // view.
        if (mListView != null && isActive()) {

            boolean isGuest = isGuestSession();
            TextView emptyText = (TextView)findViewById(R.id.storeclient_wishlist_empty_text);
            View emptyTextFrame = (View)findViewById(R.id.storeclient_wishlist_empty_text_frame);
            int paddingLeft;
            int paddingRight;

            // Signed-in: the empty text is hidden until a count event decides its visibility, and
            // the frame is made non-clickable so onClick can't switch sessions.
            if (!isGuest) {

                paddingLeft = getResources().getDimensionPixelSize(R.dimen.storeclient_category_empty_text_padding_left);
                paddingRight = getResources().getDimensionPixelSize(R.dimen.storeclient_category_empty_text_padding_right);

                emptyText.setText(R.string.sols_strings_no_contents_to_display_txt);
                emptyText.setVisibility(View.GONE);
                emptyTextFrame.setClickable(false);

                mListView.doStart(isGuest);

            } else {

                // Guest: nothing is loaded, so the indicator is hidden here and the sign-in guide
                // is shown with the frame routing clicks to onClick.
                hideLoadingIndicator();

                paddingLeft = getResources().getDimensionPixelSize(R.dimen.storeclient_pre_signin_text_padding_left);
                paddingRight = getResources().getDimensionPixelSize(R.dimen.storeclient_pre_signin_text_padding_right);

                emptyText.setText(R.string.sols_strings_psv_sign_in_guide_wish_list_txt);
                emptyText.setVisibility(View.VISIBLE);

                emptyTextFrame.setOnClickListener(this);
            }

            // Applies whichever padding pair the branch above chose, so the text lines up with its
            // layout in both modes.
            emptyText.setPadding(paddingLeft, 0, paddingRight, 0);

        }
    }


    private void showWishDeleteDialog(final String productId) {

        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);
        builder.setTitle(R.string.sols_strings_delete_dialog_title_txt);
        builder.setMessage(R.string.sols_strings_delete_dialog_wish_list_confirmation_txt);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the productId captured when the dialog was built, then rebuilds the
                        // menu so the Clear item follows the new count.
                        getOpDealer().deleteFromWishList(productId, false);

                        invalidateOptionsMenu();
                    }
                });
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, null);

        AlertDialog dialog = builder.create();

        showAlertDialog(dialog);
    }

    private void trackContextMenuEvent() {
        GASessionManager.getInstance().trackEvent("Context menu", "delete from wish list");
    }
}
