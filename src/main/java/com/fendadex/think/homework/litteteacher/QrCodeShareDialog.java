/*
 * Popup that shows a QR code for a share URL. The constructor sets up the centred layout, then
 * builds the bitmap in buildQrCode on the IO scheduler and sets it on the main thread. AutoDispose
 * ends the subscription when the host activity reaches ON_DESTROY.
 */
package com.fendadex.think.homework.litteteacher;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;

import io.reactivex.ObservableSource;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.util.QrCodeUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Title: 分享二维码弹窗
 */
public final class QrCodeShareDialog extends DialogDrawables.LeediDialogBuilder<QrCodeShareDialog> {

    public QrCodeShareDialog(FragmentActivity host, String shareUrl) {
        super(host);
        setContentLayout(R.layout.dialog_content_qr_code);
        setStyle(BaseDialog.Style.DEFAULT);
        setGravity(Gravity.CENTER);
        ImageView qrCodeView = findViewById(R.id.iv_qr_code);
        // The URL is passed through flatMap so that the QR encoding runs on the IO scheduler
        // rather than in the constructor.
        io.reactivex.Observable.just(shareUrl)
                .flatMap(s -> buildQrCode(s))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(host, Lifecycle.Event.ON_DESTROY)))
                .subscribe(qrCodeView::setImageBitmap);
    }

    /**
     * Encodes a 160 dp square; a null bitmap produces an empty stream, so setImageBitmap is not
     * called and the image view keeps whatever the layout gave it.
     */
    private ObservableSource<Bitmap> buildQrCode(String url) throws Exception {
        int size = AutoSizeUtils.dp2px(getHostActivity(), 160);
        Bitmap bitmap = QrCodeUtils.createQrCode(url, size, size);
        if (bitmap != null) {
            return io.reactivex.Observable.just(bitmap);
        } else {
            return io.reactivex.Observable.empty();
        }
    }
}
