/*
 * Checks that ClickSorter stores click counts in the "click_app" shared preferences and that
 * sortByClicks keeps only the clicked apps, most clicks first, with each bean carrying its launch
 * count. The second test shows that refresh re-ranks a list that sortByClicks returned earlier, in
 * place. Both tests rank the same three beans, for packages a, b and c.
 */
package com.us.idc.messenger.apps;

import android.app.Application;

import com.us.idc.messenger.AppHost;
import com.us.idc.messenger.utils.UninstallAppBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClickSorterTest {
    private Application app;
    private List<UninstallAppBean> source;

    @Before
    public void setUp() {
        app = AppHost.app();
        // The source order is a, b, c, so any ranking that differs from it can only come from the
        // sorter.
        source = Arrays.asList(UninstallAppBean.fromPackage(app, "a"), UninstallAppBean.fromPackage(app, "b"),
                UninstallAppBean.fromPackage(app, "c"));
    }

    private static void click(Application app, String packageName, int times) {
        for (int i = 0; i < times; i++) {
            ClickSorter.recordClick(app, packageName);
        }
    }

    /**
     * Joins each package name with its launch count, so one string checks both the order and the
     * counts, for example "c3b1".
     */
    private static String names(List<UninstallAppBean> apps) {
        StringBuilder names = new StringBuilder();
        for (UninstallAppBean app : apps) {
            names.append(app.getPackageName()).append(app.getLaunchCount());
        }
        return names.toString();
    }

    @Test
    public void keepsOnlyClickedAppsMostClickedFirst() {
        click(app, "b", 1);
        click(app, "c", 3);
        // c has 3 clicks, b has 1 and a has none, so a is dropped and c comes before b.
        assertEquals("c3b1", names(new ClickSorter().sortByClicks(app, source)));
        // The count is a long stored under the bare package name.
        assertEquals(3, app.getSharedPreferences("click_app", 0).getLong("c", 0));
    }

    @Test
    public void refreshReranksTheSameListInPlace() {
        ClickSorter sorter = new ClickSorter();
        // This refresh runs while nothing is stored yet, and the list ranked afterwards still
        // shows a's single click.
        sorter.refresh(app);
        click(app, "a", 1);
        List<UninstallAppBean> ranked = sorter.sortByClicks(app, source);
        click(app, "b", 2);
        sorter.refresh(app);
        // The list object returned before b's two clicks now reads b2 before a1, so refresh
        // changed that list rather than a copy.
        assertEquals("b2a1", names(ranked));
    }
}
