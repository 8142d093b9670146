// Stand-in for AndroidAutoSize (not on Maven Central): an activity's own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();
    float getSizeInDp();
}
