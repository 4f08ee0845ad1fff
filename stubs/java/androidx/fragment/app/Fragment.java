/*
 * Stand-in for androidx.fragment.app.Fragment (androidx.fragment:fragment, Google's Maven repository only).
 * A small working replacement: the FragmentManager of a FragmentActivity attaches it, calls onCreateView
 * (the view goes into the container), and onResume when the activity is resumed. Results of
 * startActivityForResult come back to onActivityResult.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle mArguments;
    // Set while the fragment is attached to a manager (added, or kept on the back stack).
    FragmentActivity mActivity;
    FragmentManager mManager;
    int mContainerId;
    View mView;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    /** The activity the fragment is attached to, or null when it is not attached. */
    public final FragmentActivity getActivity() {
        return mActivity;
    }

    /** The manager that holds this fragment, or null when it is not attached. */
    public final FragmentManager getParentFragmentManager() {
        return mManager;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mActivity.getResources();
    }

    /** Starts the activity through the host activity; the result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }
}
