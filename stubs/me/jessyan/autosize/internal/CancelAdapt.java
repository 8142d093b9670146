// Stand-in for AndroidAutoSize (not on Maven Central): marks an activity that is not adapted.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
