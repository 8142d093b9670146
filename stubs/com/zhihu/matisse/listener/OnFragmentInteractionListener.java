// Stand-in for Matisse (com.zhihu.matisse, not on Maven Central): the host of an image preview page hears a tap on the image.
package com.zhihu.matisse.listener;

public interface OnFragmentInteractionListener {
    void onClick();
}
