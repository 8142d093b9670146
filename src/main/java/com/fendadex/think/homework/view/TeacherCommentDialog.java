/*
 * Shows a teacher comment with the commenter's avatar and name and scrolling text. When a voice
 * URL is present, it also shows an audio player with a read status label. initView inflates and
 * binds the views; afterInit starts an analytics timer and fills them from the bean given to the
 * constructor; onDestroy releases the player and ends that timer. The MediaPlayer prepares
 * asynchronously, and audioPrepared blocks play taps until onPrepared sets it. When playback first
 * completes, the comment is reported as read and the bean is stamped so it is not reported again.
 */
package com.fendadex.think.homework.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper2.ImageUtils;
import com.fendadex.obberen.pad.ui.view.AudioPlayIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TeacherCommentDialog extends CommonDialog {

    private LittleTeacherBean bean;
    private Context context;
    private ImageView avatarView;
    private TextView teacherNameView;
    private TextView commentView;
    private View audioLayout;
    private View audioPlayButton;
    private AudioPlayIconView audioPlayIcon;
    private TextView audioTimeView;
    private TextView unreadView;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by onPrepared; cleared before each prepare and on release.
     */
    private boolean audioPrepared;

    public TeacherCommentDialog(Context context, FragmentManager fragmentManager, LittleTeacherBean bean) {
        super(context, fragmentManager);
        this.context = context;
        this.bean = bean;
    }

    @SensorsDataInstrumented
    private void onAudioClicked(View v) {
        togglePlayback();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showDuration() {
        // Whole seconds by integer division: 12500 ms shows as 12″.
        audioTimeView.setText(mediaPlayer.getDuration() / 1000 + "″");
    }

    private void onPrepared(MediaPlayer mp) {
        audioPrepared = true;
        // Posts the label update to the UI thread because it changes a view.
        ThreadUtils.runOnUiThread(this::showDuration);
    }

    private void onPlaybackCompleted(MediaPlayer mp) {

        audioPlayIcon.pause(); // 不播放了
        // A read time on the bean means the comment was already reported; setting one afterwards
        // makes this report fire once per bean.
        if (bean != null && TextUtils.isEmpty(bean.getVoiceParentReadingTime())) {
            reportReading(bean.getCommentId());
            bean.setVoiceParentReadingTime(String.valueOf(System.currentTimeMillis()));
        }
    }

    private void togglePlayback() {
        // Taps before preparing finishes, or after release, only show a toast.
        if (mediaPlayer == null || !audioPrepared) {
            ToastUtils.showShort("音频还没准备好哦！");
            return;
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                audioPlayIcon.pause();
                return;
            } else {
                audioPlayIcon.start();
                // Every start seeks to 1 ms, so after a pause playback begins again from the start
                // rather than resuming.
                mediaPlayer.seekTo(1);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label turns to read as soon as playback is started, while the server report waits
        // for completion.
        unreadView.setText("已读");
        unreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_33cccc, 0, 0, 0);
    }

    /**
     * Sends markCommentRead on the io scheduler; onNext does nothing with the response.
     */
    private void reportReading(int commentId) {
        ApiService.getInstance().getBaseApi()
                .markCommentRead(commentId, 2)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResponse>() {
                    @Override
                    public void onNext(HttpResponse httpResponse) {
                    }
                });
    }

    /**
     * Stops only if playing, then releases and clears both the player and the ready flag;
     * exceptions are printed, not rethrown.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                audioPrepared = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void preparePlayer(String url) {
        try {
            // Cleared first so taps are refused until this new player reports prepared.
            audioPrepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onPrepared);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindData(LittleTeacherBean bean) {
        if (!TextUtils.isEmpty(bean.getCommenterPortrait())) {
            ImageUtils.loadImageWithFallback(getContext(), avatarView, bean.getCommenterPortrait());
        }

        teacherNameView.setText(bean.getCommenter());
        commentView.setText(bean.getCommentText());

        // Without a voice URL, no player is created and the audio row is hidden.
        if (!TextUtils.isEmpty(bean.getCommentVoiceUrl())) {
            preparePlayer(bean.getCommentVoiceUrl());

            // 如果已读
            if (!TextUtils.isEmpty(bean.getVoiceParentReadingTime())) {
                unreadView.setText("已读");
                unreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_33cccc, 0, 0, 0);
            } else {
                unreadView.setText("未读");
                unreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_64a9a9, 0, 0, 0);
            }

            audioLayout.setVisibility(View.VISIBLE);
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void afterInit() {
        // Paired with trackTimerEnd in onDestroy under the same key, timing how long the dialog
        // stays open.
        Analytics.trackTimerStart("lt_com_staytime");
        bindData(bean);
    }

    protected View initView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_teacher_comment, null);
        avatarView = dialogView.findViewById(R.id.iv_teacher_avatar);
        teacherNameView = dialogView.findViewById(R.id.tv_teacher_name);
        commentView = dialogView.findViewById(R.id.tv_comment_text);
        commentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        audioLayout = dialogView.findViewById(R.id.ll_little_teacher_audio);
        audioPlayButton = dialogView.findViewById(R.id.ll_little_teacher_audio_play);
        audioPlayButton.setOnClickListener(v -> onAudioClicked(v));

        audioPlayIcon = dialogView.findViewById(R.id.iv_little_teacher_audio_play);
        audioTimeView = dialogView.findViewById(R.id.tv_little_audio_time);
        unreadView = dialogView.findViewById(R.id.tv_little_audio_unread);

        return dialogView;
    }

    protected void setMore(BaseDialog dialog) {
        setCancelable(true);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, so audio stops when the dialog goes away.
        releasePlayer();
        Analytics.trackTimerEnd("lt_com_staytime");
    }
}
