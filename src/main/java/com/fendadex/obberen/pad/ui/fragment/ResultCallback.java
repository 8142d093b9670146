/*
 * Single-method callback that is handed a FragmentCallback through onResult.
 */
package com.fendadex.obberen.pad.ui.fragment;

public interface ResultCallback
{
  void onResult(FragmentCallback callback);
}
