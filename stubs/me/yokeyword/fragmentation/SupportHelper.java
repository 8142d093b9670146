// Stand-in for Fragmentation (me.yokeyword:fragmentationx, not on Maven Central): fragment
// navigation on the plain androidx FragmentManager back stack. Starting is add + hide the
// current fragment + a back-stack entry named after the started class; popping pops that entry.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportHelper {

    static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    static final String ARG_FROM = "fragmentation_arg_from";
    private static int tagCount;

    /** The fragment on top: the last one added to the manager and not being removed. */
    public static ISupportFragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isRemoving()) return (ISupportFragment) f;
        }
        return null;
    }

    /** The fragment added before this one in the same manager. */
    public static ISupportFragment getPreFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null) return null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(fragment) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof ISupportFragment) return (ISupportFragment) fragments.get(i);
        }
        return null;
    }

    static String newTag(Object fragment) {
        return fragment.getClass().getName() + "#" + (++tagCount);
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment root) {
        Fragment f = (Fragment) root;
        fm.beginTransaction().add(containerId, f, newTag(f)).commitAllowingStateLoss();
    }

    static void start(FragmentManager fm, int containerId, Fragment from, ISupportFragment to, int requestCode, int launchMode) {
        Fragment toFragment = (Fragment) to;
        ISupportFragment top = getTopFragment(fm);
        if (launchMode == ISupportFragment.SINGLETOP && top != null && top.getClass() == to.getClass()) return;
        if (requestCode >= 0 && from != null) {
            Bundle args = toFragment.getArguments() != null ? toFragment.getArguments() : new Bundle();
            args.putInt(ARG_REQUEST_CODE, requestCode);
            args.putString(ARG_FROM, from.getTag());
            toFragment.setArguments(args);
        }
        String name = toFragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, toFragment, newTag(toFragment));
        if (from != null) ft.hide(from);
        ft.addToBackStack(name).commitAllowingStateLoss();
    }

    /** Pops the top fragment; a fragment started for a result hands it to its starter first. Once the manager's state is saved (the activity stopping or closing), nothing is popped. */
    static boolean pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) return false;
        ISupportFragment top = getTopFragment(fm);
        if (top instanceof SupportFragment) deliverResult(fm, (SupportFragment) top);
        fm.popBackStack();
        return true;
    }

    private static void deliverResult(FragmentManager fm, SupportFragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(ARG_REQUEST_CODE)) return;
        Fragment from = fm.findFragmentByTag(args.getString(ARG_FROM));
        if (from instanceof ISupportFragment) {
            ((ISupportFragment) from).onFragmentResult(args.getInt(ARG_REQUEST_CODE), fragment.resultCode, fragment.resultData);
        }
    }

    /** Pops down to the last fragment of the class, or to the root when the class is the root's; once the manager's state is saved, nothing is popped and afterPop does not run. */
    static void popTo(FragmentManager fm, Class<?> targetClass, boolean includeTarget, Runnable afterPop) {
        if (fm.isStateSaved()) return;
        String name = targetClass.getName();
        boolean inBackStack = false;
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                inBackStack = true;
                break;
            }
        }
        if (inBackStack) {
            fm.popBackStack(name, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else if (!includeTarget && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (afterPop != null) new Handler(Looper.getMainLooper()).post(afterPop);
    }
}
