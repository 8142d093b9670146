/*
 * Builds preset ReceiverGroup layouts of player covers for the playerbase video view, each cover
 * added under a string key such as controller_cover or error_cover. One shared manager is obtained
 * through get(), but every builder call creates a new group and new cover instances tied to the
 * given Context, so no group or cover is shared between views. The one-argument overloads pass a
 * null GroupValue to the two-argument builders.
 */
package com.hm.kids.video;

import android.content.Context;

import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.fendadex.obberen.pad.ui.video.ErrorCover;
import com.fendadex.obberen.pad.ui.video.LoadingCover;

public class ReceiverGroupManager {

    /**
     * Created lazily by get() and stays null until the first call.
     */
    private static ReceiverGroupManager instance;

    private ReceiverGroupManager() {
    }

    /**
     * The outer null test skips locking once the instance exists; the second test inside the lock
     * stops two threads that both saw null from each creating a manager.
     */
    public static ReceiverGroupManager get() {
        if (instance == null) {
            synchronized (ReceiverGroupManager.class) {
                if (instance == null) {
                    instance = new ReceiverGroupManager();
                }
            }
        }
        return instance;
    }

    public ReceiverGroup getReceiverGroup(Context context) {
        return getReceiverGroup(context, null);
    }

    public ReceiverGroup getReceiverGroupV2(Context context) {
        return getReceiverGroupV2(context, null);
    }

    public ReceiverGroup getReceiverGroupV3(Context context) {
        return getReceiverGroupV3(context, null);
    }


    /**
     * Pairs the dialog-style controller with an error cover and adds no gesture, loading or
     * completion cover.
     */
    public ReceiverGroup getReceiverGroupV2(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("controller_cover", new DialogControllerCoverV2(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Builds the same two covers under the same keys as getReceiverGroupV2.
     */
    public ReceiverGroup getReceiverGroupV3(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("controller_cover", new DialogControllerCoverV2(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Default layout of controller, gesture and completion covers, with no error or loading cover.
     */
    public ReceiverGroup getReceiverGroup(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("gesture_cover", new HmGestureCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        return receiverGroup;
    }

    public ReceiverGroup getLittleReceiverGroup(Context context) {
        return getLittleReceiverGroup(context, null);
    }

    public ReceiverGroup getLiteReceiverGroup(Context context) {
        return getLiteReceiverGroup(context, null);
    }

    public ReceiverGroup getDialogReceiverGroup(Context context) {
        return getDialogReceiverGroup(context, null);
    }

    /**
     * Adds an error cover to the default layout.
     */
    public ReceiverGroup getDialogReceiverGroup(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("gesture_cover", new HmGestureCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Starts with a loading cover, then adds controller, completion and error covers but no
     * gesture cover.
     */
    public ReceiverGroup getLiteReceiverGroup(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Same as the lite layout without the controller cover, so it holds only loading, completion
     * and error covers.
     */
    public ReceiverGroup getLittleReceiverGroup(Context context, GroupValue onGroupValueUpdateListener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(onGroupValueUpdateListener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }


    /**
     * Same four covers as getDialogReceiverGroup, but the GroupValue is always null and no
     * overload accepts one.
     */
    public ReceiverGroup getPopReceiverGroup(Context context) {
        ReceiverGroup receiverGroup = new ReceiverGroup(null);
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("gesture_cover", new HmGestureCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }


}
