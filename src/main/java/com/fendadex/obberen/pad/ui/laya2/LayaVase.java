package com.fendadex.obberen.pad.ui.laya2;

import android.widget.FrameLayout;

import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.LayaActionCallback;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandReceiver;
import com.fendadex.obberen.pad.utils.command.receive.mate.MateCallback;

/**
 * A page that hosts Laya content. It supplies the container, the command and listener sets, the
 * stage parameters and the event adapter.
 */
public interface LayaVase {
    FrameLayout getContainer();

    // 入口
    void onInit();

    /**
     * @return 参与命令集
     */
    CommandReceiver[] getCommandReceivers();

    /**
     * @return 监听关系匹配集
     */
    MateCallback[] getMateCallbacks();

    StageParams getStageParams();

    String getName();

    /**
     * @return 获取每个LayaVase的中介
     */
    LayaVaseHelper getHelper();

    LayaEventAdapter getEventAdapter();

    boolean isFullScreen();

    boolean isActive();

    void setActive(boolean b);

    /**
     * 退出当前LayaVase
     */
    void exitVase();

    /**
     * @return 是否启用阴影
     */
    boolean isShadowEnabled();

    /**
     * Null means no custom style. Implementations override this to supply one.
     */
    default LayaStyle getLayaStyle() {
        return null;
    }

    LayaActionCallback[] getActionCallbacks();

    /**
     * An immutable holder for a single int, created only through Builder. The value is 0 when
     * setValue is never called.
     */
    class LayaStyle {
        private int value;

        private LayaStyle(Builder builder) {
            value = builder.value;
        }

        public int getValue() {
            return value;
        }

        public static class Builder {

            private int value;

            public Builder setValue(int value) {
                this.value = value;
                return this;
            }

            public LayaStyle build() {
                return new LayaStyle(this);
            }
        }
    }
}
