// Stand-in for Fragmentation (me.yokeyword:fragmentationx, not on Maven Central): fragment
// navigation on the plain androidx FragmentManager back stack. The host activity: the root
// fragment goes in a container, later fragments are started above it and popped back.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {

    private final SupportActivityDelegate delegate = new SupportActivityDelegate(this);
    private int containerId;

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        SupportHelper.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        Fragment top = (Fragment) getTopFragment();
        SupportHelper.start(getSupportFragmentManager(), containerId(top), top, toFragment, -1, launchMode);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Fragment top = (Fragment) getTopFragment();
        SupportHelper.start(getSupportFragmentManager(), containerId(top), top, toFragment, requestCode, ISupportFragment.STANDARD);
    }

    /** The root's container, or the top fragment's when no root was loaded here. */
    private int containerId(Fragment top) {
        if (containerId != 0 || top == null) return containerId != 0 ? containerId : android.R.id.content;
        return top.getId();
    }

    public void pop() {
        SupportHelper.pop(getSupportFragmentManager());
    }

    /** Removes the fragment on top of the stack. */
    public void popTopFragment() {
        pop();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        SupportHelper.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /** The animation set is not used: no transition animation runs here. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    public ISupportFragment getTopFragment() {
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    /** Back goes first to the top fragment; when it does not handle it, the activity pops. */
    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) return;
        onBackPressedSupport();
    }

    @Override
    public void onBackPressedSupport() {
        if (!SupportHelper.pop(getSupportFragmentManager())) ActivityCompat.finishAfterTransition(this);
    }
}
