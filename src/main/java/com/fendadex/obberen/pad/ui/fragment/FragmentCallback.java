/*
 * Callback for reporting a fragment's attachment and its typed result with a request code.
 */
package com.fendadex.obberen.pad.ui.fragment;

import androidx.fragment.app.Fragment;

public interface FragmentCallback<T> {

    void onFragmentResult(Fragment fragment, int requestCode, T result);

    void onFragmentAttached(Fragment fragment);

}
