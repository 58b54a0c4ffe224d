/*
 * Follows a product's cast into a member's titles. The test signs in, opens MV0001's detail screen
 * and presses the cast's more button. It then starts the pivot screen that the detail asked for.
 * Once that screen lists the cast, the test clicks one member. After the click, the same list view
 * is refilled with that member's titles, while the window still names the member.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** From a product's cast and crew to the other titles of one member. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientPivotCategoryActivityTest {

    @Test
    public void theCastOfAProductLeadsToTheTitlesOfOneMember() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        StoreClientDetailActivity detail = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL").putExtra("PRODUCT_ID", "MV0001"));
        // The more button is pressed only after the cast section is shown, because before that the
        // detail has no cast to pivot from.
        JobSteps.waitFor("the cast", () -> detail.findViewById(R.id.cast_more).isShown());
        detail.findViewById(R.id.cast_more_button).performClick();

        StoreClientPivotCategoryActivity pivot = JobSteps.start(Shadows.shadowOf(detail).getNextStartedActivity());
        JobSteps.waitFor("the members", () -> pivot.findViewById(R.id.storeclient_pivot_list) != null
                && JobSteps.rowTexts((ListView) pivot.findViewById(R.id.storeclient_pivot_list)).contains("Leo Marsh"));
        ListView members = (ListView) pivot.findViewById(R.id.storeclient_pivot_list);
        // The first row is a header, so the member Leo Marsh is at position 2, which the click
        // below uses as both its position and its id.
        assertEquals(Arrays.asList("Cast", "Ada Brooks", "Leo Marsh"), JobSteps.rowTexts(members));
        members.performItemClick(members.getChildAt(2), 2, 2);

        // The list view is not replaced; it is looked up again and waited on until it holds the
        // member's title instead of the cast.
        JobSteps.waitFor("the member's titles", () -> JobSteps.rowTexts(
                (AdapterView<?>) pivot.findViewById(R.id.storeclient_pivot_list)).contains("Harbour Run"));
        assertTrue(JobSteps.texts(pivot.getWindow().getDecorView()).contains("Leo Marsh"));
        // One row gives three texts: title, year and the third line, in that order.
        assertEquals(Arrays.asList("Harbour Run", "2011", "North Pier Films"),
                JobSteps.rowTexts((AdapterView<?>) pivot.findViewById(R.id.storeclient_pivot_list)));
    }
}
