/*
 * Stand-in for androidx.fragment.app.FragmentTransaction (androidx.fragment:fragment, Google's Maven repository only).
 * Collects replace operations; commit() carries them out at once through the FragmentManager
 * (the real library posts them to the main looper).
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 1 | 0x1000;

    static class Op {
        final int containerId;
        final Fragment fragment;

        Op(int containerId, Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    final List<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Op(containerViewId, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Transitions are not animated here; the value is accepted and ignored. */
    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    /** Runs the transaction now; returns its back stack index, or -1 when it was not added to the back stack. */
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.execute(this);
    }
}
