/*
 * Places the video surfaces of users who are "on air" as movable tiles over an anchor view, inside
 * a shared content layout, and keeps them in step with the on-air lists it receives. init must run
 * first: it records the anchor's window position and size, which every ratio-to-pixel conversion,
 * clamp and grid slot depends on. The list entry points (setOnAirMode, syncOnAirUsers,
 * updateOnAirList) compare the incoming ids with the keys of onAirFrames, then call stopOnAir for
 * users who left and startOnAir for users who joined, and either animate or re-grid users who
 * stay. startOnAir unmutes the remote stream and then builds the tile through addOnAirItem and
 * addOnAirView; stopOnAir mutes it and then tears the tile down through removeOnAir. The single
 * shared instance keeps its tile maps, its last-seen positions and the current tile size between
 * calls.
 */
package com.fendadex.obberen.pad.ui.activity.live;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BaseRtcFragment;
import com.fendadex.obberen.pad.bean.OnAirBean;
import com.fendadex.obberen.pad.helper2.OrientationHelper;
import com.fendadex.obberen.rtc_common.BaseRtc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tiles go into a 4-column by 2-row grid with equal gaps unless a position is supplied, and one
 * tile can be dragged when it is the only one on air.
 */
public class OnAirVideoManager {
    private BaseRtcFragment fragment;
    private BaseRtc rtcVideo;

    // 父容器的四个属性
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int contentLeft = 0;
    private int contentTop = 0;

    /**
     * Shared tile size in pixels. It is overwritten by each addOnAirItem and by relayoutItem when
     * that gets valid ratios, so grid gaps and drag bounds use whichever size was set last.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    private View anchorView;
    private int localUserId;
    private int mainVideoId;
    private HashMap<Integer, String> userNames;
    private ImageView airIcon;

    /**
     * Tile container per user id. Its key set is what getOnAirIds reports as the users on air, and
     * isOnAir tests membership here.
     */
    public HashMap<Integer, FrameLayout> onAirFrames = new HashMap<>();
    /**
     * Layout params of each tile, with the same keys as onAirFrames. They are kept so that
     * animateToPosition and relayoutItem can resize a tile in place.
     */
    public HashMap<Integer, FrameLayout.LayoutParams> onAirParams = new HashMap<>();

    // 按住一个人进行移动的逻辑相关
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * True only when refreshSingleFrame finds exactly one tile that was added with a zero width
     * and not full screen; singleFrame is then that tile.
     */
    private boolean isSingleLayout;
    private FrameLayout singleFrame;

    /**
     * Last position and size ratios seen per user in updateOnAirList, used to decide whether a
     * tile must be animated. The users it removes are dropped here by removeOnAir and clearAll.
     */
    private SparseArray<Float> lastClientX = new SparseArray<>();
    private SparseArray<Float> lastClientY = new SparseArray<>();
    private SparseArray<Float> lastWidthRadio = new SparseArray<>();
    private SparseArray<Float> lastHeightRadio = new SparseArray<>();
    private FrameLayout contentLayout;
    /**
     * Set by addOnAirItem when the first tile in mode 1 covers the whole anchor view; it also
     * blocks the single-tile drag mode.
     */
    private boolean useFullScreen = false;
    /**
     * Records whether the bean most recently passed to addOnAirItem had a client width of 0;
     * refreshSingleFrame reads it.
     */
    private boolean hasZeroWidth;

    // 内部方法加载单例类，进行实例的初始化，延迟加载
    private static class SingletonHolder {
        private static final OnAirVideoManager INSTANCE = new OnAirVideoManager();
    }

    public static OnAirVideoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Drags the single tile by the raw finger movement, in screen coordinates. It always consumes
     * the event.
     */
    private class OnAirTouchListener implements View.OnTouchListener {
        private int lastTouchX, lastTouchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once the layout is no longer single, the listener stays attached but does nothing.
            if (!isSingleLayout || singleFrame == null) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int deltaX = x - lastTouchX;
                    int deltaY = y - lastTouchY;

                    float lastX = singleFrame.getX();
                    float lastY = singleFrame.getY();

                    // Each axis is moved only if the new position stays inside [0, screen size −
                    // item size]. The anchor point is updated only on an accepted move, so a
                    // blocked axis keeps its old anchor and resumes from there.
                    float currentX = lastX + deltaX;
                    if (currentX >= 0 && currentX <= screenWidth - itemWidth) {
                        lastTouchX = x;
                        singleFrame.setX(currentX);
                    }

                    float currentY = lastY + deltaY;
                    if (currentY >= 0 && currentY <= screenHeight - itemHeight) {
                        lastTouchY = y;
                        singleFrame.setY(currentY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    }

    /**
     * Turns a pixel length into a fraction of the content width, rounded half up to 2 decimals;
     * e.g. 480 on a 1920 wide content gives 0.25. Non-positive input, or an uninitialized width,
     * gives 0.
     */
    private float toWidthRatio(float widthRadio) {
        if (widthRadio > 0 && contentWidth > 0) {
            return BigDecimal.valueOf(widthRadio).divide(BigDecimal.valueOf((float) contentWidth), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            return 0;
        }
    }

    /**
     * Inverse of toWidthRatio, truncated to int: 0.25 × 1920 = 480. It returns 0 when the ratio or
     * the content width is not positive.
     */
    private int widthToPixels(float widthRadio) {
        if (widthRadio > 0 && contentWidth > 0) {
            return BigDecimal.valueOf(contentWidth).multiply(BigDecimal.valueOf(widthRadio)).intValue();
        } else {
            return 0;
        }
    }

    private float toHeightRatio(float heightRadio) {
        if (heightRadio > 0 && contentHeight > 0) {
            return BigDecimal.valueOf(heightRadio).divide(BigDecimal.valueOf((float) contentHeight), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            return 0;
        }
    }

    private int heightToPixels(float heightRadio) {
        if (heightRadio > 0 && contentHeight > 0) {
            return BigDecimal.valueOf(contentHeight).multiply(BigDecimal.valueOf(heightRadio)).intValue();
        } else {
            return 0;
        }
    }

    /**
     * 根据宽度比例和位置比例换算实际left偏移位置
     *
     * @param clientX      参与者左边界距离屏幕左边的距离
     * @param contentWidth 参与者宽度比例
     * @return left偏移位置
     */
    private int computeLeft(float clientX, float contentWidth) {
        // The position is clientX divided by the ratio, rounded down. If the tile would pass the
        // right edge, it is pinned so that it ends exactly at that edge. Example: clientX 100,
        // ratio 0.25 → 400, and with itemWidth 480 and contentWidth 1920 the result is contentLeft
        // + 400. A return value of -1 makes addOnAirView use the grid slot instead.
        if (clientX >= 0 && contentWidth > 0) {
            int left = BigDecimal.valueOf(clientX).divide(BigDecimal.valueOf(contentWidth), RoundingMode.DOWN).intValue();
            if (left + itemWidth > this.contentWidth) {
                left = contentLeft + (this.contentWidth) - itemWidth;
            } else {
                left += contentLeft;
            }
            return left;
        } else {
            return -1;
        }
    }

    /**
     * 根据高度比例和位置比例换算实际top偏移位置
     *
     * @param clientY       参与者上边界距离屏幕上边的距离
     * @param contentHeight 参与者高度比例
     * @return top偏移位置
     */
    private int computeTop(float clientY, float contentHeight) {
        // Same rule as computeLeft on the vertical axis: clientY divided by the ratio, rounded
        // down, pinned to the bottom edge, or -1 when the input is unusable.
        if (clientY >= 0 && contentHeight > 0) {
            int top = BigDecimal.valueOf(clientY).divide(BigDecimal.valueOf(contentHeight), RoundingMode.DOWN).intValue();
            if (top + itemHeight > this.contentHeight) {
                top = contentTop + (this.contentHeight) - itemHeight;
            } else {
                top += contentTop;
            }
            return top;
        } else {
            return -1;
        }
    }

    /**
     * 直播模式切换
     *
     * @param playType 模式
     */
    public void setOnAirMode(int playType, int userId) {
        // A userId of 0 picks the first id getOnAirIds returns. That order follows the HashMap,
        // not the order in which users went on air.
        if (userId == 0 && getOnAirIds().size() > 0) {
            userId = getOnAirIds().get(0);
        }
        switch (playType) {
            // Mode 0 takes everybody off air. The chosen user is stopped last, after all the
            // others.
            case 0:
                for (int item : getOnAirIds()) {
                    if (item != userId) {
                        stopOnAir(item);
                    }
                }
                stopOnAir(userId);
                clearAll();
                break;
            default:
                // Any other mode clears the stage and puts only the chosen user back, at grid
                // position 0. A play type of 1 makes that tile fill the whole anchor view.
                for (int item : getOnAirIds()) {
                    stopOnAir(item);
                }
                clearAll();
                startOnAir(playType, new OnAirBean(userId, -1, -1, 0, 0), 0);
                break;
        }
    }

    /**
     * 同步视频上台
     *
     * @param onAirIdList 上台
     */
    public void syncOnAirUsers(List<Integer> onAirIdList) {
        // An empty list clears the stage; the list itself must be non-null.
        if (onAirIdList.size() == 0) {
            for (int item : getOnAirIds()) {
                stopOnAir(item);
            }
            clearAll();
        } else {
            // 新移动位置相关变量
            int position = 0;
            boolean hasRemove = false;
            if (getOnAirIds().size() == 0) {
                for (int item : onAirIdList) {
                    // Each new user gets its index in the list as its grid position, so list order
                    // decides where tiles land.
                    startOnAir(2, new OnAirBean(item, -1, -1, 0, 0), position);
                    position++;
                }
            } else {
                for (int item : getOnAirIds()) {
                    if (!onAirIdList.contains(item)) {
                        stopOnAir(item);
                        hasRemove = true;
                    }
                }
                for (int item : onAirIdList) {
                    if (!getOnAirIds().contains(item)) {
                        startOnAir(2, new OnAirBean(item, -1, -1, 0, 0), position);
                    } else {
                        // Tiles that stay are snapped back to the grid slot of their index only
                        // when nobody was removed. After a removal the remaining tiles keep their
                        // current places.
                        if (!hasRemove) {
                            getInstance().relayoutItem(new OnAirBean(item, -1, -1, 0, 0), position);
                        }
                    }
                    position++;
                }
            }
        }
    }

    /**
     * view跟随手机上台
     *
     * @param playType 模式
     * @param onAirBean 上台用户对象
     */
    public void addOnAirItem(int playType, OnAirBean onAirBean, String userName, int position) {
        // Builds the tile for one user and rejects with a log entry when required state is missing
        // or the user already has a tile. Size comes from valid ratios, otherwise from the
        // reference view. The position comes from the bean's client coordinates, otherwise from
        // the grid slot.
        if (fragment == null || onAirBean == null || contentLayout == null) {
            LogFacade.errorNative("直播上台失败：" +
                    "fragment=" + fragment + " " +
                    "onAirBean=" + onAirBean + " " +
                    "contentLayout=" + contentLayout);
            return;
        }
        final int userId = onAirBean.getId();
        FrameLayout onAirFrame = onAirFrames.get(userId);
        if (onAirFrame != null) {
            LogFacade.errorNative("直播上台失败：onAirFrames.get(" + userId + ")=" + null);
            return;
        }
        float halfWidth = onAirBean.getClientWidth();
        float halfHeight = onAirBean.getClientHeight();
        float clientLeftEdge = onAirBean.getClientX();
        float clientTopEdge = onAirBean.getClientY();
        float inputWidthRatio = onAirBean.getWidthRadio();
        float inputHeightRatio = onAirBean.getHeightRadio();
        hasZeroWidth = halfWidth == 0;

        // The reference view is the local user's voice-wave frame. For the first tile in mode 1 it
        // is the anchor view instead, and the tile then fills the content area.
        View bardView = VoiceWaveManager.getInstance().frameLayouts.get(localUserId);
        useFullScreen = false;
        if (playType == 1 && onAirFrames.size() == 0) {
            bardView = anchorView;
            useFullScreen = true;
        }

        if (bardView == null || rtcVideo == null) {
            LogFacade.errorNative("直播上台失败：" +
                    "bardView=" + bardView + " " +
                    "rtcVideo=" + rtcVideo);
            return;
        }

        SurfaceView onAirSurfaceView = null;
        if (userId == localUserId) {
            // A remote user's stream view is checked after the video view, so it wins when both
            // exist.
            onAirSurfaceView = rtcVideo.localVideoViews.get(userId);
        } else {
            if (rtcVideo.remoteVideoViews.containsKey(userId)) {
                onAirSurfaceView = rtcVideo.remoteVideoViews.get(userId);
            }
            if (rtcVideo.remoteStreamViews.containsKey(userId)) {
                onAirSurfaceView = rtcVideo.remoteStreamViews.get(userId);
            }
        }
        if (onAirSurfaceView == null) {
            LogFacade.errorNative("直播上台失败：" +
                    "onAirSurfaceView=" + null);
            return;
        }
        // Ratios must lie in (0, 1]; otherwise the tile copies the current size of the reference
        // view. A full-screen tile always copies the anchor size.
        if (inputWidthRatio > 0 && inputWidthRatio <= 1 && inputHeightRatio > 0 && inputHeightRatio <= 1 && !useFullScreen) {
            itemWidth = widthToPixels(inputWidthRatio);
            itemHeight = heightToPixels(inputHeightRatio);
        } else {
            itemWidth = bardView.getWidth();
            itemHeight = bardView.getHeight();
        }

        int itemTempLeft = computeLeft(clientLeftEdge, toWidthRatio(halfWidth));
        int itemTempTop = computeTop(clientTopEdge, toHeightRatio(halfHeight));
        if (fragment != null) {
            if (localUserId == userId && airIcon != null) {
                airIcon.setVisibility(View.VISIBLE);
                airIcon.setImageResource(R.drawable.ic_live_air);
            }
            // The surface is handed to removeSurfaceView before addOnAirView adds it to the new
            // tile.
            fragment.removeSurfaceView(onAirSurfaceView);
            addOnAirView(onAirSurfaceView, userId, userName, itemTempLeft, itemTempTop, position);
        }
    }

    public boolean isOnAir(int userId) {
        return onAirFrames.get(userId) != null;
    }

    /**
     * Removes every tile view and empties all per-user maps. It does not mute or unmute any
     * stream, so callers run stopOnAir on each user first.
     */
    public void clearAll() {
        if (contentLayout != null && onAirFrames.size() > 0) {
            for (Map.Entry<Integer, FrameLayout> item : onAirFrames.entrySet()) {
                if (item.getValue() != null) {
                    contentLayout.removeView(item.getValue());
                }
            }
        }
        onAirParams.clear();
        onAirFrames.clear();
        lastClientX.clear();
        lastClientY.clear();
        lastWidthRadio.clear();
        lastHeightRadio.clear();
    }

    /**
     * Does nothing at all when fragment is null, not even clear the maps. For the local user, the
     * camera surface goes back into the voice-wave frame at MATCH_PARENT (-1) size and the air
     * icon is hidden.
     */
    public void removeOnAir(int userId) {
        if (fragment != null) {
            if (contentLayout != null && onAirFrames.get(userId) != null) {
                contentLayout.removeView(onAirFrames.get(userId));
                int localId = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
                if (userId == localId) {
                    SurfaceView localSurfaceView = rtcVideo.localVideoViews.get(userId);
                    fragment.removeSurfaceView(localSurfaceView);
                    FrameLayout bardView = VoiceWaveManager.getInstance().frameLayouts.get(localId);
                    if (airIcon != null) {
                        airIcon.setVisibility(View.GONE);
                        airIcon.setBackgroundResource(R.color.transparent);
                    }
                    if (bardView != null) {
                        if (bardView.getChildCount() > 0) {
                            bardView.removeAllViews();
                        }
                        bardView.addView(localSurfaceView, new FrameLayout.LayoutParams(-1, -1));
                    }
                }
            }
            onAirFrames.remove(userId);
            onAirParams.remove(userId);
            lastClientX.remove(userId);
            lastClientY.remove(userId);
            lastWidthRadio.remove(userId);
            lastHeightRadio.remove(userId);

            // Removing a tile can leave exactly one, so the single-tile drag mode is re-evaluated.
            refreshSingleFrame();
        }
    }

    /**
     * Returns a fresh snapshot, so callers can stop users while iterating over it without changing
     * the map they loop over.
     */
    public List<Integer> getOnAirIds() {
        List<Integer> ids = new ArrayList<>();
        for (int item : onAirFrames.keySet()) {
            ids.add(item);
        }
        return ids;
    }

    private void addOnAirView(SurfaceView onAirSurfaceView, int userId, String userName, int itemTempLeft, int itemTempTop, int position) {
        // 滚动式布局 4 X 2 + 间隔布局
        FrameLayout childFrameLayout;
        // Grid gaps: 5 horizontal and 3 vertical gaps share the space left over by 4 × 2 tiles.
        // Example: content 1920×1080, tile 400×300 → gaps 64 and 160. Position 5 is row 1, column
        // 1, at left = contentLeft + 2·64 + 400 = contentLeft + 528 and top = contentTop + 2·160 +
        // 300 = contentTop + 620. Position 8 and above starts row 2, which lies below this 2-row
        // grid.
        int leftEdgeSpace = (contentWidth - itemWidth * 4) / 5;
        int rightEdgeSpace = (contentHeight - itemHeight * 2) / 3;
        int row = position / 4;
        int column = position % 4;

        if (itemTempLeft < 0 || itemTempTop < 0) {
            itemTempLeft = contentLeft + (column + 1) * leftEdgeSpace + column * itemWidth;
            itemTempTop = contentTop + (row + 1) * rightEdgeSpace + row * itemHeight;
        }
        if (useFullScreen) {
            itemTempLeft = contentLeft;
            itemTempTop = contentTop;
            // The full-screen layout has no name label; only the normal tile layout shows the user
            // name.
            childFrameLayout = (FrameLayout) LayoutInflater.from(anchorView.getContext()).inflate(R.layout.activity_live_on_airs_max, null);
        } else {
            childFrameLayout = (FrameLayout) LayoutInflater.from(anchorView.getContext()).inflate(R.layout.activity_live_on_airs, null);
            TextView userNameText = childFrameLayout.findViewById(R.id.onair_user_name);
            userNameText.setText(userName);
        }

        FrameLayout videoFrameLayout = childFrameLayout.findViewById(R.id.onair_video);
        // Media-overlay z-order puts this surface above other SurfaceViews in the window, such as
        // the main video.
        onAirSurfaceView.setZOrderMediaOverlay(true);
        videoFrameLayout.addView(onAirSurfaceView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        // Tiles are placed with setX/setY over a full-size container, not with margins. That is
        // why drag and animation also move them with setX/setY.
        childFrameLayout.setX(itemTempLeft);
        childFrameLayout.setY(itemTempTop);

        contentLayout.addView(childFrameLayout, layoutParams);

        onAirParams.put(userId, layoutParams);
        onAirFrames.put(userId, childFrameLayout);

        // Runs after the tile is stored in onAirFrames, so the tile count it checks includes the
        // new tile.
        refreshSingleFrame();
    }

    /**
     * 初始化参与者视图移动父视图相关参数
     *
     * @param contentLayout 内容布局
     * @param rtcVideo      视频控制SDK
     */
    public void init(BaseRtcFragment fragment, View anchorView, FrameLayout contentLayout, BaseRtc rtcVideo, int mainVideoId, HashMap<Integer, String> userNames, ImageView airIcon) {
        // The content origin and size come from the anchor view now. If the anchor has not been
        // laid out yet, the width and height are 0, and every ratio conversion and clamp then
        // returns 0 or -1.
        this.contentLayout = contentLayout;
        this.airIcon = airIcon;
        this.fragment = fragment;
        this.rtcVideo = rtcVideo;
        this.anchorView = anchorView;
        //参与者容器布局相关属性
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // The horizontal origin adds the activity's rotation offset to the window x.
        contentLeft = location[0] + OrientationHelper.getActivityRotationOffset(fragment.getBaseActivity());
        contentTop = location[1];
        contentWidth = anchorView.getWidth();
        contentHeight = anchorView.getHeight();

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        localUserId = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
        this.mainVideoId = mainVideoId;
        this.userNames = userNames;
    }

    /**
     * 直播上台列表更新
     *
     * @param onAirBeans 上台信息列表
     */
    public void updateOnAirList(List<OnAirBean> onAirBeans) {
        // A null list is ignored, while an empty list clears the stage.
        if (onAirBeans == null) {
            return;
        }
        if (onAirBeans.size() == 0) {
            for (int item : getOnAirIds()) {
                stopOnAir(item);
            }
            clearAll();
        } else {
            // 新移动位置相关变量
            List<Integer> idList = new ArrayList<>();
            int position;
            boolean hasRemove = false;
            if (getOnAirIds().size() == 0) {
                position = 0;
                for (final OnAirBean onAirBean : onAirBeans) {
                    // Coordinates below -1 are clamped to 0, so -1 stays available as the "no
                    // position" marker that sends a tile to the grid.
                    if (onAirBean.getClientX() < -1) {
                        onAirBean.setClientX(0);
                    }
                    if (onAirBean.getClientY() < -1) {
                        onAirBean.setClientY(0);
                    }
                    idList.add(onAirBean.getId());
                    lastClientX.put(onAirBean.getId(), onAirBean.getClientX());
                    lastClientY.put(onAirBean.getId(), onAirBean.getClientY());
                    lastWidthRadio.put(onAirBean.getId(), onAirBean.getWidthRadio());
                    lastHeightRadio.put(onAirBean.getId(), onAirBean.getHeightRadio());
                    startOnAir(2, onAirBean, position);
                    position++;
                }
            } else {
                for (final OnAirBean onAirBean : onAirBeans) {
                    idList.add(onAirBean.getId());
                }
                for (int item : getOnAirIds()) {
                    if (!idList.contains(item)) {
                        stopOnAir(item);
                        hasRemove = true;
                    }
                }
                position = 0;
                for (final OnAirBean onAirBean : onAirBeans) {
                    if (onAirBean.getClientX() < -1) {
                        onAirBean.setClientX(0);
                    }
                    if (onAirBean.getClientY() < -1) {
                        onAirBean.setClientY(0);
                    }
                    // Users not yet on air are started at their list index; their stored last
                    // values are written below, after this branch.
                    if (!getOnAirIds().contains(onAirBean.getId())) {
                        startOnAir(2, onAirBean, position);
                    } else {
                        float lastWidthRatio = -1;
                        float lastHeightRatio = -1;
                        // A missing history entry reads as -1, which differs from any valid
                        // coordinate and so counts as a change.
                        float clientX = lastClientX.get(onAirBean.getId()) != null ? lastClientX.get(onAirBean.getId()) : -1;
                        float clientY = lastClientY.get(onAirBean.getId()) != null ? lastClientY.get(onAirBean.getId()) : -1;
                        lastWidthRatio = lastWidthRadio.get(onAirBean.getId()) != null ? lastWidthRadio.get(onAirBean.getId()) : lastWidthRatio;
                        lastHeightRatio = lastHeightRadio.get(onAirBean.getId()) != null ? lastHeightRadio.get(onAirBean.getId()) : lastHeightRatio;

                        // With a real position, the tile moves only when its position or its size
                        // ratios differ from the last update. Without a position it is re-gridded,
                        // but only if nobody left in this update.
                        if (onAirBean.getClientX() >= 0 && onAirBean.getClientY() >= 0) {
                            if (onAirBean.getClientX() != clientX ||
                                    onAirBean.getClientY() != clientY ||
                                    onAirBean.getWidthRadio() != lastWidthRatio ||
                                    onAirBean.getHeightRadio() != lastHeightRatio) {
                                // 位置和大小有变化,再拖动视频
                                getInstance().animateToPosition(onAirBean);
                            }
                        } else {
                            if (!hasRemove) {
                                getInstance().relayoutItem(onAirBean, position);
                            }
                        }
                    }
                    // History is written for every bean, changed or not, so the next update
                    // compares against these values.
                    lastClientX.put(onAirBean.getId(), onAirBean.getClientX());
                    lastClientY.put(onAirBean.getId(), onAirBean.getClientY());
                    lastWidthRadio.put(onAirBean.getId(), onAirBean.getWidthRadio());
                    lastHeightRadio.put(onAirBean.getId(), onAirBean.getHeightRadio());
                    position++;
                }
            }
        }
    }

    /**
     * 父控件进行移动至的目的地, 移动view
     *
     * @param onAirBean 参与者信息
     */
    public void animateToPosition(OnAirBean onAirBean) {
        if (onAirBean == null || onAirFrames.size() <= 0 || onAirParams.size() <= 0) {
            return;
        }
        int userId = onAirBean.getId();
        float clientWidthF = onAirBean.getClientWidth();
        float clientHeightF = 0;
        try {
            clientHeightF = onAirBean.getClientHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        float clientXF = onAirBean.getClientX();
        float clientYF = onAirBean.getClientY();
        float inputWidthRatio = onAirBean.getWidthRadio();
        float inputHeightRatio = onAirBean.getHeightRadio();
        FrameLayout onAirFrame = onAirFrames.get(userId);
        FrameLayout.LayoutParams layoutParams = onAirParams.get(userId);
        // Only a known tile with a positive client size and non-negative coordinates is moved.
        if (onAirFrame == null || layoutParams == null || clientWidthF <= 0 || clientHeightF <= 0 || clientXF < 0 || clientYF < 0) {
            return;
        }
        // Valid ratios resize the tile right away. The shared itemWidth and itemHeight are not
        // changed, so they can differ from the size of this tile.
        if (contentLayout != null && inputWidthRatio > 0 && inputWidthRatio <= 1 && inputHeightRatio > 0 && inputHeightRatio <= 1) {
            int width = widthToPixels(inputWidthRatio);
            int height = heightToPixels(inputHeightRatio);
            layoutParams.width = width;
            layoutParams.height = height;
            onAirFrame.setLayoutParams(layoutParams);
        }

        int itemTempLeft = (int) onAirFrame.getX();
        int itemTempTop = (int) onAirFrame.getY();
        int endX = computeLeft(clientXF, toWidthRatio(clientWidthF));
        int endY = computeTop(clientYF, toHeightRatio(clientHeightF));

        // The holders only interpolate ints from the current X/Y to the target. The update
        // listener writes them with setX/setY, not through the translation properties.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofInt("translationX", itemTempLeft, endX);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofInt("translationY", itemTempTop, endY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(p1, p2);
        animator.addUpdateListener(animation -> {
            // 视图已脱离窗口时不再更新位置
            try {
                if (onAirFrame.getWindowToken() != null) {
                    int x = (int) animation.getAnimatedValue("translationX");
                    int y = (int) animation.getAnimatedValue("translationY");
                    onAirFrame.setX(x);
                    onAirFrame.setY(y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // The move takes 500 ms. A new call for the same tile starts a second animator.
        animator.setDuration(500);
        animator.start();
    }

    /**
     * 停止用户上台
     *
     * @param userId 用户id
     */
    public void stopOnAir(int userId) {

        // Only remote users other than the main video are muted. Each mute call is retried up to
        // twice more while it returns non-zero.
        if (userId != localUserId && mainVideoId != userId) {
            if (rtcVideo.muteRemoteVideo(userId, true) != 0) {
                if (rtcVideo.muteRemoteVideo(userId, true) != 0) {
                    rtcVideo.muteRemoteVideo(userId, true);
                }
            }
            if (rtcVideo.muteRemoteAudio(userId, true) != 0) {
                if (rtcVideo.muteRemoteAudio(userId, true) != 0) {
                    rtcVideo.muteRemoteAudio(userId, true);
                }
            }
            VoiceWaveManager.getInstance().updateVoiceState(false, userId);
        }
        // The tile is removed for every user, including the local user and the main video user.
        removeOnAir(userId);
        // The main video user is also passed to showMainVideo with false.
        if (mainVideoId == userId) {
            rtcVideo.showMainVideo(false, mainVideoId);
        }
    }

    /**
     * 启动拉流直播上台
     *
     * @param playType 模式
     * @param onAirBean  参与者信息
     * @param position   上台排列位置
     */
    public void startOnAir(int playType, OnAirBean onAirBean, int position) {
        int userId = onAirBean.getId();
        // Mirror of stopOnAir: remote users other than the main video are unmuted, with the same
        // up-to-two retries, and their voice state is set to on before the tile is built.
        if (userId != localUserId && mainVideoId != userId) {
            if (rtcVideo.muteRemoteVideo(userId, false) != 0) {
                if (rtcVideo.muteRemoteVideo(userId, false) != 0) {
                    rtcVideo.muteRemoteVideo(userId, false);
                }
            }
            if (rtcVideo.muteRemoteAudio(userId, false) != 0) {
                if (rtcVideo.muteRemoteAudio(userId, false) != 0) {
                    rtcVideo.muteRemoteAudio(userId, false);
                }
            }
            VoiceWaveManager.getInstance().updateVoiceState(true, userId);
        }
        // The display name falls back to an empty string when the name map is null or has no entry
        // for the user.
        String userName = (userNames != null && userNames.get(userId) != null) ? userNames.get(userId) : "";
        addOnAirItem(playType, onAirBean, userName, position);
    }

    /**
     * Drops the references to the fragment, anchor and RTC object. The tile maps are left as they
     * are; clearAll empties them.
     */
    public void release() {
        contentLayout = null;
        if (fragment != null) {
            fragment = null;
        }
        if (anchorView != null) {
            anchorView = null;
        }
        if (rtcVideo != null) {
            rtcVideo = null;
        }
    }

    /**
     * Moves an existing tile into the grid slot for the given position. It also updates the shared
     * tile size when the bean carries valid ratios; otherwise the size last set is reused.
     */
    public void relayoutItem(OnAirBean onAirBean, int position) {
        if (onAirFrames.size() <= 0 || onAirParams.size() <= 0 || onAirBean == null) {
            return;
        }
        FrameLayout onAirFrame = onAirFrames.get(onAirBean.getId());
        FrameLayout.LayoutParams layoutParams = onAirParams.get(onAirBean.getId());
        if (onAirFrame == null || layoutParams == null) {
            return;
        }
        float inputWidthRatio = onAirBean.getWidthRadio();
        float inputHeightRatio = onAirBean.getHeightRadio();
        if (inputWidthRatio > 0 && inputWidthRatio <= 1 && inputHeightRatio > 0 && inputHeightRatio <= 1) {
            itemWidth = widthToPixels(inputWidthRatio);
            itemHeight = heightToPixels(inputHeightRatio);
        }
        int leftEdgeSpace = (contentWidth - itemWidth * 4) / 5;
        int rightEdgeSpace = (contentHeight - itemHeight * 2) / 3;
        int row = position / 4;
        int column = position % 4;

        int itemTempLeft = contentLeft + (column + 1) * leftEdgeSpace + column * itemWidth;
        int itemTempTop = contentTop + (row + 1) * rightEdgeSpace + row * itemHeight;

        onAirFrame.setX(itemTempLeft);
        onAirFrame.setY(itemTempTop);
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        onAirFrame.setLayoutParams(layoutParams);
    }

    /**
     * Recomputed after each add and remove. A new touch listener is attached to the single tile
     * each time it qualifies.
     */
    private void refreshSingleFrame() {
        singleFrame = null;
        isSingleLayout = onAirFrames.size() == 1 && this.hasZeroWidth && !useFullScreen;
        if (isSingleLayout) {
            Set<Map.Entry<Integer, FrameLayout>> entrySet = onAirFrames.entrySet();
            Iterator<Map.Entry<Integer, FrameLayout>> iterator = entrySet.iterator();
            if (iterator.hasNext()) {
                singleFrame = iterator.next().getValue();
                singleFrame.setOnTouchListener(new OnAirTouchListener());
            }
        }
    }
}
