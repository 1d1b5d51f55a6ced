package com.dalvoto.fanxi.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's tab and study fragments.
 */
public class BaseFragment extends Fragment {
}
