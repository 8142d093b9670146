// Stand-in for Luban (top.zibin:Luban, not on Maven Central): hears a compression start and end.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();
    void onSuccess(File file);
    void onError(Throwable e);
}
