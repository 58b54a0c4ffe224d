/*
 * Builds and empties the wish list through the screens while checking the wish-list provider
 * directly. addFromDetail opens a product's detail, adds it through the menu and waits until the
 * provider holds the given total. Its calls must therefore come in order, with counts 1 and then
 * 2. The list screen is opened from the last detail. The first row is removed through its context
 * menu, and the rest is cleared through the options menu. Each removal goes through confirm, which
 * waits for a new dialog and presses its positive button.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.contentprovider.StoreClientWishListConstants.WishListContents;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user adds products from their details, sees them listed, removes one and clears the rest. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientWishListActivityTest {

    /** The titles that the wish list's provider holds, in its order. */
    private static List<String> stored() {
        List<String> out = new ArrayList<String>();
        // The projection holds only the title, which is why the loop reads column 0.
        try (Cursor c = JobSteps.app().getContentResolver().query(WishListContents.CONTENT_URI,
                new String[] {WishListContents.TITLE}, null, null, WishListContents.DEFAULT_SORT_ORDER)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private static StoreClientDetailActivity addFromDetail(String productId, int count) throws Exception {
        StoreClientDetailActivity detail = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL").putExtra("PRODUCT_ID", productId));
        // The menu is clicked only after the buy area shows, so the detail has its product before
        // it is added.
        JobSteps.waitFor("the detail", () -> detail.findViewById(R.id.LinearLayoutBuy1).isShown());
        Shadows.shadowOf(detail).clickMenuItem(R.id.storeclient_menu_add_wishlist);
        // The count is the list's total after this add, not the number added, so a duplicate add
        // never reaches it.
        JobSteps.waitFor("the wish", () -> stored().size() == count);
        return detail;
    }

    private static void confirm(Dialog previous) throws InterruptedException {
        // The check against the previous dialog keeps the wait from pressing a button on the
        // dialog that led here.
        JobSteps.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addListRemoveAndClear() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        addFromDetail("MV0001", 1);
        StoreClientDetailActivity detail = addFromDetail("MV0003", 2);
        assertEquals("[Harbour Run, Quiet Lanterns]", stored().toString());

        Shadows.shadowOf(detail).clickMenuItem(R.id.storeclient_menu_wishlist);
        StoreClientWishListActivity wishes = JobSteps.start(Shadows.shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) wishes.findViewById(R.id.storeclient_wishlist_listview);
        // Waits until at least two rows are laid out, since the context menu below needs a child
        // view to open on.
        JobSteps.waitFor("the list", () -> list.getChildCount() >= 2);
        // Each row adds three texts: title, year and a third line.
        assertEquals("[Harbour Run, 2011, North Pier Films, Quiet Lanterns, 2010, Lantern House]",
                JobSteps.rowTexts(list).toString());

        // the first row's context menu: delete, then OK
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(wishes.getString(R.string.sols_strings_context_list_delete_from_wish_list_txt),
                menu.getListView().getAdapter().getItem(0).toString());
        // Item 0 is the delete entry checked just above; clicking it opens a confirmation instead
        // of deleting at once.
        menu.getListView().performItemClick(null, 0, 0);
        confirm(menu);
        JobSteps.waitFor("the removal", () -> stored().size() == 1);
        assertEquals("[Quiet Lanterns]", stored().toString());
        // After the removal, one row is left, which gives three texts.
        JobSteps.waitFor("the list", () -> JobSteps.rowTexts(list).size() == 3);

        // The last dialog so far is kept so that confirm waits for the clear confirmation rather
        // than finding this one.
        Dialog removed = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(wishes).clickMenuItem(R.id.storeclient_menu_clear_wishlist);
        confirm(removed);
        JobSteps.waitFor("the empty list", () -> wishes.findViewById(R.id.storeclient_wishlist_empty_text).isShown());
        assertEquals("[]", stored().toString());
    }
}
