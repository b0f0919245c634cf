/*
 * Counts taps per package in the "click_app" preferences and stores the last tap time under the
 * package name plus "time". From a source list it builds a list of only the tapped apps, each
 * given its count, in the bean's natural order. refresh rebuilds from the list passed to the last
 * sortByClicks call and does nothing before that call.
 */
package com.us.idc.messenger.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.us.idc.messenger.utils.UninstallAppBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClickSorter {
    private List<UninstallAppBean> sourceList;
    private List<UninstallAppBean> sortedList;

    public static void recordClick(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The new count is the stored one plus one, so 3 becomes 4; apply updates the in-memory
        // preferences at once, so the next read already sees it.
        editor.putLong(packageName, getClickCount(context, packageName) + 1).apply();
        editor.putLong(packageName + "time", System.currentTimeMillis()).apply();
    }

    private static long getClickCount(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        return sp.getLong(packageName, 0);
    }

    private void rebuildList(Context context) {
        sortedList.clear();
        for (UninstallAppBean app : sourceList) {
            long clickCount = getClickCount(context, app.getPackageName());
            // Apps never tapped are left out rather than listed with a count of zero.
            if (clickCount == 0) {
                continue;
            }
            app.setLaunchCount(clickCount);
            sortedList.add(app);
        }

        Collections.sort(sortedList);
    }

    public List<UninstallAppBean> sortByClicks(Context context, List<UninstallAppBean> source) {
        sourceList = source;
        sortedList = new LinkedList<>();
        rebuildList(context);
        return sortedList;
    }

    public void refresh(Context context) {
        if (sourceList == null) {
            return;
        }

        rebuildList(context);
    }
}
