// Stand-in for the ByteDance CV demo's resource task (vendor, no Maven): copies the named asset
// folders into the app's files directory off the main thread, then reports whether all were copied.
package com.bytedance.labcv.demo.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnzipTask extends AsyncTask<String, Void, Boolean> {
    public interface IUnzipViewCallback {
        Context getContext();
        void onStartTask();
        void onEndTask(boolean result);
    }

    private final IUnzipViewCallback callback;

    public UnzipTask(IUnzipViewCallback callback) { this.callback = callback; }

    @Override
    protected void onPreExecute() { callback.onStartTask(); }

    @Override
    protected Boolean doInBackground(String... names) {
        Context context = callback.getContext();
        if (context == null) return false;
        try {
            for (String name : names) {
                if (!copy(context.getAssets(), name, new File(context.getFilesDir(), name))) return false;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            if (!target.isDirectory() && !target.mkdirs()) return false;
            for (String child : children) if (!copy(assets, path + "/" + child, new File(target, child))) return false;
            return true;
        }
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) { callback.onEndTask(Boolean.TRUE.equals(result)); }
}
