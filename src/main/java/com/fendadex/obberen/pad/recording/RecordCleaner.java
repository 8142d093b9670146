/*
 * Scans the local recording tree, laid out as recording dir / uid / roomId / files, and starts an
 * upload for each room folder. Along the way it deletes empty user folders and rooms that have
 * failed three uploads. For the logged-in user it first asks the server for the room's channel
 * list, which decides whether the room's channel is created enabled; other users' rooms are always
 * enabled. A static bucket set through setUploadBucket gates both this scan and
 * RecordingChannel.start, and stopAll shuts down every registered channel.
 */
package com.fendadex.obberen.pad.recording;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class RecordCleaner {

    /**
     * Defaults to 0, for which isUploadAllowed returns true, so scanning and recording are skipped
     * until another bucket is set.
     */
    private static int uploadBucket;

    /**
     * Returns false only when recording is enabled and either the bucket is 3, or the bucket is 1
     * and NetworkTypes.parseInt(uid) % 10 is 5, or the bucket is 2 and the remainder is 5 or 8.
     * For example, uid 12345 in bucket 1 gives 5, so false. A negative value gives a negative
     * remainder and is never excluded. Any bucket outside 0–3 returns true.
     */
    static boolean isUploadAllowed() {
        if (RouterServices.getLoginService().isRecordEnabled()) {
            switch (uploadBucket) {
                case 0:
                    return true;
                case 1:
                    return NetworkTypes.parseInt(RouterServices.getLoginService()
                            .getUid()) % 10 != 5;
                case 2:
                    int i = NetworkTypes.parseInt(RouterServices.getLoginService().getUid()) % 10;
                    return i != 5 && i != 8;
                case 3:
                    return false;
            }
        }
        return true;
    }

    /**
     * 取出本地存储的文件上传
     */
    public static void uploadLocalRecords() {
        // The scan runs only when the check returns false, that is, when recording is enabled and
        // the bucket selects this uid.
        if (isUploadAllowed()) {
            return;
        }
        File recordingDir = StorageUtils.getRecordingDir();
        File[] usersDir = recordingDir.listFiles();
        if (usersDir != null && usersDir.length > 0) {
            //遍历出里面的文件夹uid
            for (final File uidDir : usersDir) {
                final String uid = uidDir.getName();
                File[] roomsDir = uidDir.listFiles();
                //uid下,如果没有房间号的文件夹，删除
                if (uidDir.length() == 0L || roomsDir == null || roomsDir.length == 0) {
                    uidDir.delete();
                    continue;
                }
                //遍历出里面的房间号
                for (File roomDir : roomsDir) {
                    final String roomId = roomDir.getName();
                    // RecordingChannel.finish raises this counter on each failed upload; at three,
                    // the room's files and counter are discarded instead of retried.
                    if (AppPrefs.getRecordingUploadErrorCount(uid, roomId) >= 3) {
                        LogUtil.logNativeVerbose("录播数据重试次数过多,移除:" + uid + "-" + roomId);
                        com.blankj.utilcode.util.FileUtils.delete(roomDir);
                        AppPrefs.clearRecordingUploadErrorCount(uid, roomId);
                    } else {
                        //上传房间对应文件夹的内容
                        if (uid.equalsIgnoreCase(RouterServices.getLoginService().getUid())) {
                            //查询房间频道列表,判断房间是否已经下课
                            ApiService.getInstance().getRecordApi().getChannelList(roomId).subscribeOn(RxSchedulers.io()).subscribe(new HttpObserver<HttpResponse<JsonObject>>() {
                                @Override
                                public void onNext(HttpResponse<JsonObject> info) {
                                    // A room id found in the server's channelList is treated as
                                    // finished, so its channel is enabled and its queue resumes
                                    // with a finish report. Otherwise the channel is taken
                                    // non-enabled and only has its files queued.
                                    JsonObject roomInfo = info.getData();
                                    JsonElement ids = roomInfo.get("channelList");
                                    if (ids != null && !ids.isJsonNull() && ids.isJsonArray() && ids.getAsJsonArray().size() != 0) {
                                        boolean match = false;
                                        for (JsonElement s : ids.getAsJsonArray()) {
                                            if (s.getAsString().equals(roomId)) {
                                                LogUtil.logNativeWarn("创建录播分片上传任务,房间" + roomId + "已经下课");
                                                // getOrCreate with true already enables a new
                                                // channel, so the chained enable() runs once more,
                                                // stopping recording and resuming the queue again.
                                                RecordingChannel.getOrCreate(uid, roomId, true).enable().startUpload();
                                                match = true;
                                            }
                                        }
                                        if (!match) {
                                            LogUtil.logNativeWarn("创建录播分片上传任务,房间" + roomId + "可能没有下课");
                                            RecordingChannel.getOrCreate(uid, roomId, false).startUpload();
                                        }
                                    } else {
                                        LogUtil.logNativeWarn("创建录播分片上传任务,房间" + roomId + "可能没有下课");
                                        RecordingChannel.getOrCreate(uid, roomId, false).startUpload();
                                    }
                                }
                            });
                        } else {
                            // Data left by another account is uploaded without asking the server.
                            LogUtil.logNativeWarn("创建录播上传任务-其他用户数据" + uid + ",房间" + roomId + "可能没有下课");
                            RecordingChannel.getOrCreate(uid, roomId, true).enable().startUpload();
                        }
                    }
                }
            }
        }
    }

    /**
     * If the registered channel is enabled, it is replaced by a fresh non-enabled one, as
     * getOrCreate does for false.
     */
    public static RecordingChannel getChannel(String uid, String roomId) {
        return RecordingChannel.getOrCreate(uid, roomId, false);
    }


    public static void setUploadBucket(int position) {
        uploadBucket = position;
    }

    /**
     * 关闭所有房间的任务
     */
    public synchronized static void stopAll() {
        // Takes the same class lock that getOrCreate and finish use, so the registry cannot change
        // while each channel is shut down and the map emptied.
        synchronized (RecordingChannel.class) {
            Set<Map.Entry<String, RecordingChannel>> entrySet = RecordingChannel.channels.entrySet();
            for (Map.Entry<String, RecordingChannel> recordingChannelEntry : entrySet) {
                RecordingChannel recordingChannel = recordingChannelEntry.getValue();
                recordingChannel.shutdown();
            }
            RecordingChannel.channels.clear();
        }
    }
}
