/*
 * Queues recorded files for upload and sends them one at a time from a dedicated looper thread.
 * Files enter through add2Queue into the bounded pendingQueue. Each next() posts a message to
 * UploadThread's handler, whose execute() takes one file, posts it as a multipart form and, on
 * success or failure, posts the next message. The busy flag keeps a single upload in flight, and
 * failures collect in failedQueue until resume() moves them back and arms the final result
 * callback. Network events from EventBus start or pause the loop, and release() stops the thread
 * and empties both queues.
 */
package com.fendadex.obberen.pad.recording;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

class UploadQueue {
    /**
     * Both queues hold at most 256 entries; offer() returns false once a queue is full, while
     * add() throws instead.
     */
    final LinkedBlockingQueue<RecordData> pendingQueue = new LinkedBlockingQueue<>(256);
    final LinkedBlockingQueue<RecordData> failedQueue = new LinkedBlockingQueue<>(256);
    final Scheduler scheduler;
    private final UploadThread uploadThread;
    /**
     * 上传结束后置为true,此后网络恢复时不再自动继续上传
     */
    private boolean stopped;
    /**
     * Static, so every UploadQueue shares this one worker thread for subscribing uploads.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    UploadQueue() {
        scheduler = Schedulers.from(executor);
        uploadThread = new UploadThread(this);
        uploadThread.start();
        // A connected event restarts the loop unless a final result was already delivered; any
        // other event, including a null NetworkInfo, disposes the current upload so its file goes
        // back to pendingQueue.
        EventBus.getInstance().subscribe(this, new EventBus.EventListener<NetworkInfoHolder>() {
            @Override
            public void onEvent(NetworkInfoHolder networkInfoHolder) {
                NetworkInfo networkInfo = networkInfoHolder.networkInfo;
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (!stopped) {
                        uploadThread.next();
                    }
                } else {
                    uploadThread.pause();
                }
            }
        });
    }

    /**
     * Setting stopped before the callback means later reconnects no longer restart uploading once
     * the final result is out.
     */
    private void notifyFinished(ResultCallback callback, boolean success) {
        stopped = true;
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @LogTag(tag = "UploadQueue")
    void add2Queue(File file) {
        long len = file.length();
        // Accepts 1 to 307200 bytes; a zero-length file, a file that does not exist (length 0) or
        // one above 300 KB is deleted instead of queued.
        if (len > 0 && len <= 300 * 1024) {
            RecordData recordData = new RecordData(file);
            // Duplicates are found through RecordData equality, so a file already waiting is not
            // queued twice.
            if (pendingQueue.contains(recordData)) {
                LogFacade.infoNative("已存在文件:" + recordData.toString());
                return;
            }
            // offer() returns false on a full queue, so a file arriving when 256 are waiting is
            // neither queued nor deleted.
            pendingQueue.offer(recordData);
            uploadThread.next();
        } else {
            LogFacade.infoNative("文件尺寸:" + len + ",删除");
            file.delete();
        }
    }

    @LogTag(tag = "UploadQueue")
    void add2Queue(List<File> files) {
        if (files.size() <= 0) {
            return;
        }
        // Rejected files are deleted and also removed from the caller's list; i-- then re-reads
        // the same index, e.g. for [empty, ok] the empty file is removed at i=0 and the ok file,
        // now at index 0, is checked next.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            long len = file.length();
            if (len > 0 && len <= 300 * 1024) {
                RecordData recordData = new RecordData(file);
                if (pendingQueue.contains(recordData)) {
                    continue;
                }
                pendingQueue.offer(recordData);
            } else {
                LogFacade.infoNative("文件尺寸:" + len + ",删除");
                file.delete();
                files.remove(file);
                i--;
            }
        }
        // One wake-up for the whole batch; the busy guard in execute() ignores extra ones anyway.
        uploadThread.next();
    }

    void resume(ResultCallback callback) {
        // Wrapping the callback routes the final result through notifyFinished so stopped is set
        // first.
        uploadThread.resume(success -> notifyFinished(callback, success));
    }

    void release() {
        if (uploadThread != null) {
            uploadThread.cancel();
        }
        scheduler.shutdown();
        // Cleared after cancel(), whose dispose can put the in-flight file back through requeue().
        pendingQueue.clear();
        failedQueue.clear();
        // Unsubscribing stops network events from waking a cancelled thread.
        EventBus.getInstance().unregister(this);
    }

    private static class UploadThread extends Thread {
        private final UploadQueue queue;
        /**
         * Written from Rx callbacks on other threads and read on the looper thread, hence
         * volatile; true means one upload is in flight.
         */
        private volatile boolean busy = false;
        private volatile UploadHandler handler;
        private ResultCallback callback;
        private volatile boolean cancelled = false;
        /**
         * Turns true on the first next(); resume() uses it to tell whether uploading was ever
         * requested.
         */
        boolean ready = false;
        private Disposable disposable;
        private boolean resumed = false;
        private int retryCount = 0;

        public UploadThread(UploadQueue queue) {
            this.queue = queue;
        }

        @LogTag(tag = "UploadQueue")
        private void execute() {
            // Returns without touching busy, so the first wake-up after login can still proceed.
            if (cancelled || !RouterServices.getLoginService().isLoggedIn()) {
                return;
            }
            LogFacade.debug("UploadQueue", "数据上传当前线程:" + Thread.currentThread().getName());
            // Extra wake-ups while an upload runs are dropped here; the finishing upload posts its
            // own next().
            if (busy) {
                return/*忙碌中*/;
            }
            busy = true;
            RecordData recordData = queue.pendingQueue.poll();
            if (recordData != null) {
                LogFacade.debug("UploadQueue", "next: " + recordData.toString());
                // seq repeats the file name, and the timestamp is taken when the request is built,
                // not when it is sent.
                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), recordData.file);
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", recordData.fileName, body)
                        .addFormDataPart("userId", recordData.uid)
                        .addFormDataPart("userType", "1")
                        .addFormDataPart("roomId", recordData.roomId)
                        .addFormDataPart("seq", recordData.fileName)
                        .addFormDataPart("timestamp", System.currentTimeMillis() + "")
                        .build();
                upload(recordData, requestBody, 0);
            } else {
                //无文件上传时才重传
                if (resumed && !queue.failedQueue.isEmpty() && retryCount < 0) {
                    retryCount++;
                    LogFacade.warn("UploadQueue", "重试上传失败录播数据 size:" + queue.failedQueue.size());
                    queue.pendingQueue.addAll(queue.failedQueue);
                    queue.failedQueue.clear();
                    busy = false;
                    next();
                } else if (ready && resumed) {
                    //队列已空,回调上传结果
                    busy = false;
                    // Reached with pendingQueue empty after resume(): an empty failedQueue means
                    // every file was sent, otherwise the result is false and the failed files stay
                    // queued.
                    if (queue.failedQueue.isEmpty()) {
                        LogFacade.warn("UploadQueue", "录播数据上传完成");
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        LogFacade.warn("UploadQueue", "录播数据上传未完成但重试过多,放弃size:" + queue.failedQueue.size());
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } else {
                    // Without resume() an empty queue just goes idle until the next add or
                    // reconnect.
                    busy = false;
                }
            }
        }

        /**
         * 重新入队
         */
        private void requeue(RecordData recordData) throws Exception {
            // Runs when an in-flight upload is disposed, so a paused or cancelled file is not
            // lost; add() throws if pendingQueue is already full.
            queue.pendingQueue.add(recordData);
        }

        @LogTag(tag = "UploadQueue")
        private void next() {
            // Set even when logged out, so resume() still sees that uploading was requested.
            ready = true;
            if (RouterServices.getLoginService().isLoggedIn()) {
                // The handler is created in run() once the looper is prepared; a next() before
                // that finds it null, and run() sends the first wake-up itself.
                if (handler != null)
                    handler.sendEmptyMessage(0);
            } else {
                LogFacade.info("UploadQueue", "登录退出,暂停上传");
            }
        }

        @LogTag(tag = "UploadQueue")
        private void pause() {
            // Disposing fires requeue() through doOnDispose, and clearing busy lets the next
            // wake-up restart with that file.
            RxUtils.dispose(disposable);
            busy = false;
        }

        private void cancel() {
            cancelled = true;
            RxUtils.dispose(disposable);
            // busy stays true so any message still in the looper finds execute() blocked.
            busy = true;
            if (handler != null) {
                // Quitting the looper lets run() return and ends the thread.
                handler.getLooper().quit();
            }
        }

        /**
         * @param index 重试次数
         */
        @LogTag(tag = "UploadQueue")
        private void upload(final RecordData recordData, final MultipartBody body, final int index) {
            // Subscription runs on the shared executor while results may arrive on another thread,
            // which is why completion only posts next() to the handler instead of calling
            // execute() directly.
            ApiService.getInstance()
                    .getFrameUploadApi()
                    .uploadFrame(body.parts())
                    .doOnDispose(() -> requeue(recordData))
                    .subscribeOn(queue.scheduler)
                    .subscribe(new HttpObserver<HttpResponse<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Kept so pause(), cancel() and resume() can dispose this upload.
                            disposable = d;
                        }

                        @Override
                        public void onNext(HttpResponse<Object> objectHttpResponse) {
                            LogFacade.debug("UploadQueue", "上传一个完成");
                            // The local file is deleted only after the server responds, so a
                            // failed or disposed upload keeps its file for a later attempt.
                            recordData.file.delete();
                            busy = false;
                            next();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (KLConfigs.isDebug()) {
                                ApiException.from(throwable);
                            }

                            LogUtil.logRecord("UploadQueue", "录播分片上传失败", throwable, false);
                            if (index < 0 && !cancelled) {
                                LogFacade.debug("UploadQueue", "重试录播分片" + (index + 1));
                                upload(recordData, body, index + 1);
                            } else {
                                // A failure that is not retried parks the file in failedQueue and
                                // moves on, so one bad file does not block the rest.
                                queue.failedQueue.add(recordData);
                                busy = false;
                                next();
                            }
                        }
                    });
        }

        public void resume(ResultCallback callback) {
            this.resumed = true;
            this.callback = callback;
            RecordData failed;
            // Moves failed files back while pendingQueue accepts them; with 255 waiting and 3
            // failed, one moves and two stay in failedQueue.
            while ((failed = queue.failedQueue.peek()) != null && queue.pendingQueue.offer(failed)) {
                queue.failedQueue.remove(failed);
            }
            // The in-flight upload is dropped and requeued so the round restarts from the queue.
            RxUtils.dispose(disposable);
            busy = false;
            // Before any next() there is nothing to report; the result then comes from execute()
            // once work starts.
            if (ready) {
                // An empty pendingQueue here means failedQueue had nothing to move, so success is
                // reported at once without going through execute().
                if (queue.pendingQueue.isEmpty() && this.callback != null) {
                    this.callback.onResult(true);
                } else {
                    next();
                }
            }
        }

        @Override
        public void run() {
            LogFacade.debug("UploadQueue", "UploadThread执行线程:" + Thread.currentThread().getName());

            // Looper.loop() blocks until release() quits the looper, so execute() always runs on
            // this thread.
            if (handler == null) {
                // The handler needs this thread's Looper, so it can only be built here.
                Looper.prepare();//为子线程绑定Looper
                handler = new UploadHandler(UploadThread.this);
                // This first message covers files added before the handler existed, since next()
                // skips the post while handler is null.
                handler.sendEmptyMessage(0);
                // A cancel() that ran before this point leaves the looper unstarted and the thread
                // ends.
                if (!cancelled) {
                    Looper.loop();
                }
            }
        }


        /**
         * Holds the thread object so queued messages reach its execute().
         */
        private static class UploadHandler extends Handler {
            private UploadThread uploadThread;

            public UploadHandler(UploadThread uploadThread) {
                this.uploadThread = uploadThread;
            }

            @Override
            public void handleMessage(Message msg) {
                // Every message, whatever its content, triggers one execute() on this thread.
                uploadThread.execute();
            }
        }
    }
}
