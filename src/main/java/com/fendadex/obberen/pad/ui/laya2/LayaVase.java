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
    FrameLayout getLayaContainer();

    String getLayaUrl();

    // 入口
    void onInit();

    /**
     * @return 参与命令集
     */
    CommandReceiver[] getCommunicationReceivers();

    /**
     * @return 监听关系匹配集
     */
    MateCallback[] getMateReceivers();

    StageParams getStageParams();

    default String getName() {
        return getClass().getSimpleName();
    }

    /**
     * @return 获取每个LayaVase的中介
     */
    default LayaVaseHelper getHelper() {
        return new LayaVaseHelper(this);
    }

    LayaEventAdapter getLayaCallback();

    default boolean isFullScreen() {
        return false;
    }

    boolean isActive();

    void setActive(boolean b);

    /**
     * 退出当前LayaVase
     */
    default void exitVase() {
        onCanExit();
    }

    /**
     * The host has let the page go (exit callback): the page leaves.
     */
    void onCanExit();

    boolean isLayaFixed();

    /**
     * @return 是否启用阴影
     */
    default boolean isShadowEnabled() {
        return false;
    }

    /**
     * Null means no custom style. Implementations override this to supply one.
     */
    default LayaStyle getLayaStyle() {
        return null;
    }

    LayaActionCallback[] getRenderers();

    LayaView getLayaView2();

    default boolean needsLayaAudio() {
        return false;
    }

    /**
     * Null means the page does not handle the courseware's page messages.
     */
    default PageHandler getPageHandler() {
        return null;
    }

    default boolean isPreviewMode() {
        return false;
    }

    /**
     * An immutable holder of the Laya view's corner radius, created only through Builder. The
     * radius is 0 when setRadius is never called.
     */
    class LayaStyle {
        private int radius;

        private LayaStyle(Builder builder) {
            radius = builder.radius;
        }

        public int getRadius() {
            return radius;
        }

        public static class Builder {

            private int radius;

            public Builder setRadius(int radius) {
                this.radius = radius;
                return this;
            }

            public LayaStyle build() {
                return new LayaStyle(this);
            }
        }
    }
}
