// Stand-in for XToast (com.hjq.xtoast, not on Maven Central): hears a floating window open and close.
package com.hjq.xtoast;

public interface OnToastListener {
    void onShow(XToast toast);
    void onDismiss(XToast toast);
}
