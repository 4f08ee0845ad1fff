/*
 * Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment:fragment, Google's Maven repository only).
 * A small working replacement owned by a FragmentActivity: fragments are added into container views, replace
 * removes the container's fragments (kept on the back stack when the transaction was added to it, else their
 * views are destroyed), popBackStackImmediate undoes the last back stack transaction at once (the popped
 * fragments' views are destroyed, the replaced ones' views are put back and get onResume), popBackStack posts
 * that to the main looper.
 */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private static class BackStackRecord {
        final List<Fragment> added = new ArrayList<>();
        final List<Fragment> removed = new ArrayList<>();
    }

    private final FragmentActivity mActivity;
    // Fragments whose views are in their containers, in the order they were added.
    private final List<Fragment> mAdded = new ArrayList<>();
    private final List<BackStackRecord> mBackStack = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment added last into the container with this id, or null. */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    /** Pops the last back stack transaction later, on the main looper. */
    public void popBackStack() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                popBackStackImmediate();
            }
        });
    }

    /** Pops the last back stack transaction now; false when the back stack is empty. */
    public boolean popBackStackImmediate() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        BackStackRecord record = mBackStack.remove(mBackStack.size() - 1);
        for (int i = record.added.size() - 1; i >= 0; i--) {
            Fragment f = record.added.get(i);
            if (mAdded.contains(f)) {
                hide(f);
                destroy(f);
            }
        }
        for (Fragment f : record.removed) {
            show(f, f.mContainerId);
        }
        return true;
    }

    int execute(FragmentTransaction transaction) {
        BackStackRecord record = new BackStackRecord();
        for (FragmentTransaction.Op op : transaction.mOps) {
            for (Fragment old : new ArrayList<>(mAdded)) {
                if (old.mContainerId == op.containerId && old != op.fragment) {
                    hide(old);
                    record.removed.add(old);
                }
            }
            if (!mAdded.contains(op.fragment)) {
                show(op.fragment, op.containerId);
            }
            record.added.add(op.fragment);
        }
        if (transaction.mAddToBackStack) {
            mBackStack.add(record);
            return mBackStack.size() - 1;
        }
        for (Fragment f : record.removed) {
            destroy(f);
        }
        return -1;
    }

    void dispatchResume() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onResume();
        }
    }

    void dispatchDestroy() {
        List<Fragment> all = new ArrayList<>(mAdded);
        for (BackStackRecord record : mBackStack) {
            all.addAll(record.removed);
        }
        mAdded.clear();
        mBackStack.clear();
        for (Fragment f : all) {
            destroy(f);
        }
    }

    /** Attaches the fragment, creates its view if it has none and puts the view into the container. */
    private void show(Fragment f, int containerId) {
        ViewGroup container = (ViewGroup) mActivity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment " + f);
        }
        f.mActivity = mActivity;
        f.mManager = this;
        f.mContainerId = containerId;
        if (f.mView == null) {
            f.mView = f.onCreateView(mActivity.getLayoutInflater(), container, null);
        }
        if (f.mView != null) {
            removeFromParent(f.mView);
            container.addView(f.mView);
        }
        mAdded.add(f);
        if (mActivity.mResumed) {
            f.onResume();
        }
    }

    /** Takes the fragment's view out of its container; the fragment keeps the view. */
    private void hide(Fragment f) {
        mAdded.remove(f);
        if (f.mView != null) {
            removeFromParent(f.mView);
        }
    }

    /** The fragment leaves for good: its view is dropped, then it is detached. */
    private void destroy(Fragment f) {
        if (f.mView != null) {
            removeFromParent(f.mView);
            f.mView = null;
        }
        f.mActivity = null;
        f.mManager = null;
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
