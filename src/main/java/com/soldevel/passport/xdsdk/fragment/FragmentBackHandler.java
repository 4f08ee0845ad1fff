package com.soldevel.passport.xdsdk.fragment;

/**
 * A fragment that handles the back key itself; MainActivity hands the key to it.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
