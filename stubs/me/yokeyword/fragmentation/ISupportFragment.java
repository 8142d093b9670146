// Stand-in for Fragmentation (me.yokeyword:fragmentationx, not on Maven Central): fragment
// navigation on the plain androidx FragmentManager back stack. A fragment that takes part in it.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    int STANDARD = 0;
    int SINGLETOP = 1;
    int SINGLETASK = 2;
    int RESULT_CANCELED = 0;
    int RESULT_OK = -1;

    SupportFragmentDelegate getSupportDelegate();

    void onLazyInitView(Bundle savedInstanceState);

    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    void setFragmentResult(int resultCode, Bundle bundle);

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    /** @return true when the fragment handled back itself */
    boolean onBackPressedSupport();
}
