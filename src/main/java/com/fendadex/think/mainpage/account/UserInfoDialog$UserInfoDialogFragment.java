package com.fendadex.think.mainpage.account;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class UserInfoDialog$UserInfoDialogFragment
extends BaseDialogFragment {
    private AvatarCallback callback;

    public UserInfoDialog$UserInfoDialogFragment() {
    }

    public UserInfoDialog$UserInfoDialogFragment(BaseDialog baseDialog) {
        super(baseDialog);
    }

    /**
     * Blocking: get() waits for the image to load, so this must run off the main thread. The
     * caller subscribes on io. The result is JPEG quality 90 in the cache directory under the same
     * file name. The original path is returned if loading yields no bitmap or writing fails. The
     * request is cleared once the write attempt ends, handing the bitmap back to Glide.
     */
    private String compressAvatar(String path) throws Exception {
        FutureTarget<Bitmap> futureTarget = Glide.with(this).asBitmap().load(path).submit(500, 500);
        Bitmap bitmap = futureTarget.get();
        File file = new File(path);
        String target = StorageUtils.getCacheDirPath() + File.separator + file.getName();
        if (bitmap != null) {
            try (FileOutputStream stream = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            } finally {
                Glide.with(this).clear(futureTarget);
            }
            return target;
        }
        Glide.with(this).clear(futureTarget);
        return path;
    }

    final void setCallback(AvatarCallback avatarCallback) {
        this.callback = avatarCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. 155 must match the request code used when the picker was
        // started.
        if (resultCode == -1 && requestCode == 155) {
            List<String> paths = Matisse.obtainPathResult(intent);
            // Only the first picked path is used. An empty list would throw at get(0).
            if (this.callback != null && paths.get(0) != null) {
                Observable.just(paths.get(0)).map(path -> compressAvatar(path))
                        .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new HttpObserver<String>() {

                    @Override
                    public void onNext(String path) {
                        UserInfoDialog$UserInfoDialogFragment.this.callback.onAvatarPicked(path);
                    }
                });
            }
        }
    }

    public interface AvatarCallback {
        void onAvatarPicked(String path);
    }

}
