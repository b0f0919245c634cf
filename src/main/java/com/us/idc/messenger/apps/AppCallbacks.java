/*
 * Callback contract through which an app list, once loaded, is handed back to the caller.
 */
package com.us.idc.messenger.apps;

import com.us.idc.messenger.utils.UninstallAppBean;

import java.util.LinkedList;

public interface AppCallbacks {
    interface AppListListener {
        void onAppsLoaded(LinkedList<UninstallAppBean> source);
    }
}
