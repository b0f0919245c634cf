/*
 * Fragment base holding a root view that subclasses inflate once and reuse.
 */
package com.us.idc.messenger.bean;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected View rootView = null;
}
