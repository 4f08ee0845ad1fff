package com.soldevel.passport.xdsdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base class of the passport SDK's fragments (the web page screen and the sign-in fragment).
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}
