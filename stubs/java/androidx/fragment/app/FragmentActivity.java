/*
 * Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment:fragment, Google's Maven repository only).
 * A plain android.app.Activity holding one FragmentManager. It passes its lifecycle on to the fragments
 * (onResume, onDestroy -> onDestroyView), pops the back stack on the back key (finishing when it is empty), and
 * routes activity results to the fragment that asked: Fragment.startActivityForResult tags the request code with
 * an index in the upper 16 bits (as androidx does), and onActivityResult strips it and hands the result to that
 * fragment. Untagged results stay with the activity. Subclasses that override these call super.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);
    // Fragments waiting for a result, by the index in the upper 16 bits of the request code.
    private final Map<Integer, Fragment> mPendingResults = new HashMap<>();
    private int mNextRequestIndex = 1;
    boolean mResumed;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int index = mNextRequestIndex;
        mNextRequestIndex = mNextRequestIndex == 0x7fff ? 1 : mNextRequestIndex + 1;
        mPendingResults.put(index, fragment);
        startActivityForResult(intent, (index << 16) + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index != 0) {
            Fragment fragment = mPendingResults.remove(index);
            // A fragment that has left its manager since then gets nothing (as in androidx).
            if (fragment != null && fragment.getActivity() != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        super.onDestroy();
    }

    /** Pops the fragment back stack; with nothing to pop the activity handles the key (finishes). */
    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
