/*
 * Records a stream of state strings for one uid and room into timestamp-named files under
 * recording dir / uid / roomId, and queues finished files for upload. start prepares the folder
 * and routes input through a PublishSubject onto one shared worker thread. The first write opens a
 * file and starts a one-second flush timer and a five-second rotation timer; each rotation opens a
 * new file and passes the previous one to UploadQueue. enable stops recording and resumes that
 * queue, whose result reaches finish, which unregisters the channel, updates the error count and
 * reports to the server.
 */
package com.fendadex.obberen.pad.recording;

import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.request.RecordingFinishBean;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * <p/>录制管理单元
 */
public class RecordingChannel {
    private final String uid;
    private final String roomId;
    /**
     * The flush timer queues a buffer only while the pending list holds 15 or fewer, so the list
     * peaks at 16 and the live buffer keeps growing until room frees up.
     */
    private final int maxQueueSize = 15;
    private File recordDir;
    private io.reactivex.subjects.PublishSubject<String> inputSubject;
    private Disposable inputSubscription;
    private Disposable writerTimerSubscription;
    private Disposable changeFileSubscription;
    /**
     * Set by start once the folder exists and cleared by stop; write drops input while it is
     * false.
     */
    private boolean dirReady = false;
    private boolean timersStarted = false;
    private LinkedList<StringBuilder> pendingBuffers;
    /**
     * Volatile because write opens files on the caller's thread while the flush timer reads the
     * writer on the worker thread; readers copy it to a local before use.
     */
    private volatile BufferedWriter writer;
    private File currentFile;
    /**
     * lastState filters repeats in write before the subject, and lastLine filters again in append
     * on the worker thread; both compare ignoring case.
     */
    private String lastState;
    private String lastLine;
    private StringBuilder buffer;
    private boolean enabled;
    private final UploadQueue fileManager;

    /**
     * Keyed by uid and roomId joined without a separator, and guarded by the RecordingChannel
     * class lock.
     */
    static HashMap<String, RecordingChannel> channels = new HashMap<>(4);

    private RecordingChannel(String uid, String roomId) {
        this.uid = uid;
        this.roomId = roomId;
        inputSubject = io.reactivex.subjects.PublishSubject.create();
        fileManager = new UploadQueue();
    }

    @LogTag(tag = TAG)
    public void start() {
        // Recording runs under the same condition as RecordCleaner's scan: only when the check
        // returns false.
        if (RecordCleaner.isUploadAllowed()) {
            return;
        }
        if (!dirReady) {
            recordDir = getRecordDir();
            if (recordDir.exists() || recordDir.mkdirs()) {
                dirReady = true;
                // With DROP, values that arrive faster than the worker consumes them are
                // discarded.
                inputSubscription = inputSubject
                        .toFlowable(io.reactivex.BackpressureStrategy.DROP)
                        .observeOn(SchedulerHolder.ioScheduler())
                        .subscribe(input -> {
                            writeAsync(input);
                        }, ApiException::from);
            }
        }
    }

    @LogTag(tag = TAG)
    public void startUpload() {
        // Queues every file already in the room folder; a missing or empty folder is deleted.
        File file = getRecordDir();
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                List<File> fileList = Arrays.asList(files);
                upload(new ArrayList<>(fileList));
            } else {
                LogFacade.info(TAG, "录播数据为空");
                com.blankj.utilcode.util.FileUtils.delete(file);
            }
        } else {
            LogFacade.info(TAG, "录播数据为无");
            com.blankj.utilcode.util.FileUtils.delete(file);
        }
    }

    @LogTag(tag = TAG)
    public void stop() {
        RxUtils.dispose(inputSubscription);
        RxUtils.dispose(writerTimerSubscription);
        RxUtils.dispose(changeFileSubscription);
        // closeWriter flushes the open file and forgets it without queueing it, so the file stays
        // in the folder for a later startUpload.
        closeWriter();
        timersStarted = false;
        dirReady = false;
    }

    public void write(String x) {
        if (!dirReady) {
            return;
        }

        // The file and timers open lazily on the first write after start; if the file cannot be
        // opened, the value is dropped and the next write retries.
        if (!timersStarted) {
            if (!createFileAndWriter()) {
                return;
            }
            timersStarted = true;
            startChangeFileTimer();
            startBufferWriterTimer();
        }
        // Example: "A", "a", "B" pass on only "A" and "B".
        if (x.equalsIgnoreCase(lastState)) {
            return;
        }
        lastState = x;
        inputSubject.onNext(x);
    }


    private void append(String line) {
        // Created lazily because the flush timer hands the buffer off and nulls it each second.
        if (buffer == null) {
            buffer = new StringBuilder();
        }

        if (line.equalsIgnoreCase(lastLine)) {
            return;
        }
        lastLine = line;
        buffer.append(line);
    }

    private void writeAsync(String x) throws Exception {
        append(x);
    }

    /**
     * 启动定时FLUSH TIMER
     */
    @LogTag(tag = TAG)
    private void startBufferWriterTimer() {
        // Ticks every second after a one-second delay, on the shared worker thread.
        io.reactivex.Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(SchedulerHolder.ioScheduler())
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        writerTimerSubscription = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        if (pendingBuffers == null) {
                            pendingBuffers = new LinkedList<>();
                        }
                        //append to the pending queue first.
                        if (buffer != null) {
                            //防止队列过长
                            if (pendingBuffers.size() <= maxQueueSize) {
                                pendingBuffers.add(buffer);
                                buffer = null;
                            }
                        }

                        // Without an open writer, the buffers wait in the pending list for the
                        // next file.
                        if (writer != null) {
                            try {
                                while (pendingBuffers.size() > 0) {
                                    StringBuilder sb = pendingBuffers.poll();
                                    if (sb != null) {
                                        BufferedWriter w = writer;
                                        if (w != null) {
                                            try {
                                                w.write(sb.toString());
                                            } catch (IOException e) {
                                                // The failed buffer goes back to the head, which
                                                // keeps the order, and the rethrow ends the loop.
                                                pendingBuffers.push(sb);
                                                throw e;
                                            }
                                        } else {
                                            pendingBuffers.push(sb);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } catch (IOException e) {
                                // The writer is dropped and closed; buffers then accumulate until
                                // rotation opens a new one.
                                ApiException.from(e);
                                BufferedWriter failed = writer;
                                writer = null;
                                if (failed != null) {
                                    try {
                                        failed.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 切换文件定时器
     */
    @LogTag(tag = TAG)
    private void startChangeFileTimer() {
        //更换文件，flush文件，上传文件
        io.reactivex.Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(SchedulerHolder.ioScheduler())
                .flatMap(x -> createWriteFlow(x))
                .doOnComplete(() -> flushAndUpload())
                .delay(200, TimeUnit.MILLISECONDS)
                .subscribe(new HttpObserver<File>() {
                    // Receives the previous file 200 ms after the switch and queues it for upload.
                    @Override
                    public void onNext(File value) {
                        upload(value);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        changeFileSubscription = d;
                    }

                });
    }

    private ObservableSource createWriteFlow(Long x) throws Exception {
        // Captured before createFileAndWriter, whose closeWriter flushes that file and clears
        // currentFile.
        File flushFile = currentFile;
        if (flushFile == null) {
            return io.reactivex.Observable.empty();
        }
        // If the new file cannot be opened, the flushed old file is not emitted and stays in the
        // folder.
        if (!createFileAndWriter()) {
            return io.reactivex.Observable.empty();
        }
        return io.reactivex.Observable.just(flushFile);
    }

    private void flushAndUpload() throws Exception {
        closeWriter();
        if (currentFile != null) {
            upload(currentFile);
        }
    }

    @LogTag(tag = TAG)
    private boolean createFileAndWriter() {
        // Closing first flushes any buffered text into the previous file.
        closeWriter();
        boolean success = true;
        try {
            // Named by the current time in milliseconds and opened in append mode, so a repeated
            // name appends.
            currentFile = new File(recordDir, System.currentTimeMillis() + "");
            writer = new BufferedWriter(new FileWriter(currentFile, true));
        } catch (IOException e) {
            ApiException.from(e);
            success = false;
        }
        return success;
    }

    @LogTag(tag = TAG)
    private void closeWriter() {
        currentFile = null;
        if (writer != null) {
            BufferedWriter w = writer;
            writer = null;
            try {
                w.flush();
            } catch (IOException e) {
                ApiException.from(e);
            } finally {
                try {
                    w.close();
                } catch (IOException e) {
                    ApiException.from(e);
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    //上传一个文件
    @LogTag(tag = TAG)
    private void upload(File file) {
        fileManager.add2Queue(file);
    }

    //上传文件queue
    @LogTag(tag = TAG)
    private void upload(List<File> file) {
        fileManager.add2Queue(file);
    }

    /**
     * Stops recording, then resumes the upload queue; the queue's boolean result goes to finish,
     * and the channel is returned so startUpload can be chained.
     */
    public RecordingChannel enable() {
        this.enabled = true;
        //先停掉
        stop();
        fileManager.resume(new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                finish(result);
            }
        });
        return this;
    }

    private void finish(boolean result) {
        synchronized (RecordingChannel.class) {
            // Uses the same key as getOrCreate, so a later lookup creates a new instance.
            channels.remove(uid + roomId);
        }
        // RecordCleaner discards the room's data once this failure count reaches three.
        if (result) {
            AppPrefs.clearRecordingUploadErrorCount(uid, roomId);
        } else {
            AppPrefs.incrementRecordingUploadErrorCount(uid, roomId);
        }
        RecordingFinishBean recordingFinishBean;

        recordingFinishBean = new RecordingFinishBean(uid, "1", roomId, System.currentTimeMillis() + "",
                result ? "1" : "0");
        // A fire-and-forget report on the io scheduler; the response goes to a plain BaseObserver.
        ApiService.getInstance().getAicApi().frameDataFinish(recordingFinishBean)
                .subscribeOn(RxSchedulers.io()).subscribe(new BaseObserver<>());
    }

    @LogTag(tag = TAG)
    public void shutdown() {
        // Used by RecordCleaner.stopAll; stops recording and releases the upload queue.
        stop();
        fileManager.release();
    }

    /**
     * Every Scheduler from ioScheduler wraps this one single-thread executor, so input handling,
     * flushes and rotations of all channels run one at a time.
     */
    private static class SchedulerHolder {
        static ExecutorService executor = Executors.newSingleThreadExecutor();

        public static Scheduler ioScheduler() {
            return io.reactivex.schedulers.Schedulers.from(executor);
        }

    }

    private File getRecordDir() {
        // For example, uid "7" and room "42" give recording dir/7/42.
        return new File(StorageUtils.getRecordingDir(), uid + File.separator + roomId);
    }

    static synchronized RecordingChannel getOrCreate(String uid, String roomId, boolean enable) {
        RecordingChannel channel = channels.get(uid + roomId);
        if (channel == null) {
            LogFacade.infoNative("创建录播管理实例" + uid + ":" + roomId);
            channel = new RecordingChannel(uid, roomId);
            if (enable) {
                channel = channel.enable();
            }
            channels.put(uid + roomId, channel);
        } else {
            // An enabled channel requested without enable is removed and replaced by a fresh
            // non-enabled one through the recursive call, which re-enters the held lock. A
            // non-enabled one requested with enable is returned as is.
            if (channel.isEnabled() && !enable) {
                channels.remove(uid + roomId);
                channel = getOrCreate(uid, roomId, false);
            }
        }
        return channel;
    }

    private static final String TAG = "RecordingChannel";

}
