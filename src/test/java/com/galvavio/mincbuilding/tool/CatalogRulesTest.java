/*
 * Each test drives the real classes against the application context. Only the RecyclerView layout
 * manager and, for the pro case, the resources are replaced by stubs that return fixed values.
 */
package com.galvavio.mincbuilding.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.mode.PagingScrollListener;
import com.galvavio.mincbuilding.mode.Title;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules under the catalog: DataSource's pages, PagingScrollListener's callbacks, AdTools' chance and pro flag. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesAreTenBuildingsClippedAtTheEndAndEmptyPastIt() {
        // Pages are numbered from 1. Houses holds 12 buildings, so page 1 has 10, page 2 has the
        // remaining 2 starting at house11, and page 3 is empty.
        assertEquals(10, DataSource.listBuildingWithTitle(context, "Houses", 1).size());
        List<Building> last = DataSource.listBuildingWithTitle(context, "Houses", 2);
        assertEquals(2, last.size());
        assertEquals("house11", last.get(0).getId());
        assertEquals(0, DataSource.listBuildingWithTitle(context, "Houses", 3).size());
        assertEquals(3, DataSource.listBuildingWithTitle(context, "Castles", 1).size());
        List<Title> titles = DataSource.listTabTitles(context);
        assertEquals(2, titles.size());
        // Each tab's image name must begin with the prefix of its kind: house for Houses and
        // castle for the other title.
        for (Title title : titles) {
            assertTrue(title.getImage(), title.getImage().startsWith(title.getName().equals("Houses") ? "house" : "castle"));
        }
    }

    private static class Callbacks implements PagingScrollListener.ScrollCallback {
        /**
         * Counts how many times each callback fired during one scroll.
         */
        int leaveTop, nearEnd, reachTop;

        public void onLeaveTop() {
            leaveTop++;
        }

        public void onNearEnd() {
            nearEnd++;
        }

        public void onReachTop() {
            reachTop++;
        }
    }

    private static Callbacks scroll(final int first, final int last, final int count) {
        // The stub fixes the first and last visible positions and the item count, so onScrolled
        // sees exactly these numbers without any real layout.
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            public int findFirstVisibleItemPosition() {
                return first;
            }

            public int findLastVisibleItemPosition() {
                return last;
            }

            public int getItemCount() {
                return count;
            }
        };
        Callbacks callbacks = new Callbacks();
        // One call with dy = 10 on a fresh RecyclerView.
        new PagingScrollListener(manager, callbacks).onScrolled(new RecyclerView(RuntimeEnvironment.getApplication()), 0, 10);
        return callbacks;
    }

    @Test
    public void scrollListenerTellsTopAndNearEnd() {
        // With 20 items, first position 0 reports reaching the top and positions 6 to 12 report
        // leaving it. Last visible 18 counts as near the end, while 12 does not.
        Callbacks top = scroll(0, 5, 20);
        assertEquals(1, top.reachTop);
        assertEquals(0, top.nearEnd);
        Callbacks middle = scroll(6, 12, 20);
        assertEquals(1, middle.leaveTop);
        assertEquals(0, middle.nearEnd);
        assertEquals(1, scroll(12, 18, 20).nearEnd);
    }

    /** Distinct picks from 0..1: one of them is 0 about half the time. */
    @Test
    public void distinctRandomPicksIncludeZero() {
        boolean zero = false;
        // Stops at the first pick of zero, so a single hit within 100 tries passes.
        for (int i = 0; i < 100 && !zero; i++) {
            zero = Tools.arrayRandom(0, 1, 1)[0] == 0;
        }
        assertTrue(zero);
    }

    @Test
    public void everyInterstitialCallEndsInOneCloseAndProTurnsAdsOff() {
        AdTools ads = AdTools.getInstance();
        ads.init(context);
        final int[] closes = new int[1];
        // A one-element array lets the lambda count closes, since a lambda can only capture
        // effectively final locals.
        AdTools.AdsShowCallback callback = () -> closes[0]++;
        for (int i = 0; i < 40; i++) {
            // Passes counts 1, 2 and 3 in turn, and each of the 40 calls must call back exactly
            // once.
            ads.showInterstitialAd(1 + i % 3, callback);
        }
        assertEquals(40, closes[0]);
        assertNull(ads.getAdNativeModel(Building.class));
        for (int i = 0; i < 200; i++) {
            // Both bounds are inclusive: 0 and 100 both pass.
            int value = AdTools.getRandom(0, 100);
            assertTrue(value >= 0 && value <= 100);
        }

        AdView banner = new AdView(context, null);
        // Wraps the context so its Resources return "true" for R.string.is_pro and defer to the
        // real resources for every other id.
        Context pro = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.is_pro ? "true" : super.getString(id);
                    }
                };
            }
        };
        try {
            ads.init(pro);
            ads.showBanner(banner);
            assertEquals(View.GONE, banner.getVisibility());
            // Under pro the banner is hidden, yet the interstitial callback still runs, taking the
            // count to 41.
            ads.showInterstitialAd(1, callback);
            assertEquals(41, closes[0]);
        } finally {
            // The re-init with the plain context runs even when an assertion fails, so the pro
            // flag is not left on the instance getInstance returned.
            ads.init(context);
        }
    }
}
