/*
 * Checks on Robolectric that the start screen lists two tabs with names and images, that clicking
 * the Houses tab fills a recycler with ten buildings and then two more, and that a building's eye
 * button starts the building's screen with its id and top level as extras. The idle helper, which
 * the install test also imports, pumps the main looper between steps so work that threads post
 * back has run before each assertion.
 */
package com.galvavio.mincbuilding.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.ui.adp.BuildingRecyclerAdp;
import com.talderex.isometricviewer.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

/** The start: the tabs of buildings.json, then a tab's buildings a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /** Lets AsyncTasks and other threads finish, running what they post to the main thread. */
    static void idle() {
        // Fifteen rounds with a 20 ms sleep give worker threads about 300 ms in all, while a
        // single idle runs only what is already queued.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever a thread posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsTabsAndATabPagesItsBuildings() {
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = controller.get();
        idle();
        ListView tabs = act.findViewById(R.id.main_list);
        assertEquals(2, tabs.getAdapter().getCount());
        Set<String> names = new HashSet<>();
        // Each row is bound fresh from the adapter with no recycled view, and names go into a set
        // because the tab order is not asserted.
        for (int i = 0; i < 2; i++) {
            View row = tabs.getAdapter().getView(i, null, tabs);
            names.add(((TextView) row.findViewById(R.id.adp_main_name)).getText().toString());
            // hasController shows that an image request was attached to the row's drawee.
            assertTrue(((com.facebook.drawee.view.SimpleDraweeView) row.findViewById(R.id.adp_main_img)).hasController());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Houses", "Castles")), names);

        // The tab order is not fixed, so the Houses position is looked up: 0 when the first item
        // is Houses, otherwise 1.
        int houses = "Houses".equals(((com.galvavio.mincbuilding.mode.Title) tabs.getAdapter().getItem(0)).getName()) ? 0 : 1;
        shadowOf(tabs).performItemClick(houses);
        idle();
        RecyclerView list = act.findViewById(R.id.building_list);
        // Robolectric runs no layout pass by itself, so an exact 480 by 800 measure and layout
        // gives the recycler children to bind and scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        BuildingRecyclerAdp adapter = (BuildingRecyclerAdp) list.getAdapter();
        assertEquals(10, adapter.getItemCount());

        // near the end the next page comes, and past the last page nothing more
        for (int i = 0; i < 3; i++) {
            // Each round jumps to the current last item and nudges 10 px so the scroll listener
            // fires; after the first round loads the second page, the later rounds must add
            // nothing.
            list.scrollToPosition(adapter.getItemCount() - 1);
            list.scrollBy(0, 10);
            idle();
        }
        assertEquals(12, adapter.getItemCount());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).getId());
        // Twelve distinct ids show that the second page did not repeat items from the first.
        assertEquals(12, ids.size());
        assertTrue(act.findViewById(R.id.building_top).getVisibility() == View.VISIBLE);

        // the eye button opens the building's screen with the building's extras
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        // The last item is on screen after the scrolls, so its holder is bound.
        assertNotNull(holder);
        holder.itemView.findViewById(R.id.eye_btn).performClick();
        idle();
        // getNextStartedActivity returns the intent the click queued, without launching it.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(BuildingAct.class.getName(), next.getComponent().getClassName());
        Building last = adapter.getItem(adapter.getItemCount() - 1);
        assertEquals(last.getId(), next.getStringExtra(AndroidLauncher.EXTRA_BUILDING_NAME));
        assertEquals(last.getTopY(), next.getIntExtra(AndroidLauncher.EXTRA_TOP_Y, -1));
    }
}
