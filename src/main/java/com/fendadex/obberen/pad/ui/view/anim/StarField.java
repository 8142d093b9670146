/*
 * Runs a burst of starCount stars that all share one decoded bitmap and one Paint and travel the
 * same path, staggered 100 ms apart. start creates the stars and records the clock. Each update
 * passes the elapsed time to every star, and once none is running it recycles the bitmap, reports
 * onEnd and stops. draw paints every star, and only running stars draw anything. Star i finishes
 * after i*100 + 100 ms, so five stars finish at 500 ms.
 */
package com.fendadex.obberen.pad.ui.view.anim;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fendadex.obberen.pad.R;

import java.util.ArrayList;
import java.util.List;

public class StarField {
    private final Resources resources;
    private List<Star> stars;
    private final float startX,startY;
    private final float endX,endY;
    private final int starCount;
    private final Paint paint;
    private StageListener stageListener;
    private StarListener starListener;
    private long startTime;
    private boolean running;
    private Bitmap bitmap;

    public StarField(Resources resources, int starCount, float startX, float startY, float endX, float endY) {
        this.resources = resources;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.starCount = starCount;
        this.paint = new Paint();
        paint.setAntiAlias(true);
        this.stars = new ArrayList<>();
    }

    public void update() {
        if(!running) {
            return;
        }
        boolean isStageRunning = false;
        // Elapsed time since start is the one clock shared by every star.
        long currentTime = System.currentTimeMillis() - startTime;
        for(Star star : stars) {
            star.update(currentTime);
            if (star.isRunning())
                isStageRunning = true;
        }
        // Because running becomes false just below, this cleanup and onEnd happen once per start.
        // With three stars, it happens when elapsed time passes 300 ms.
        if (!isStageRunning) {
            bitmap.recycle();
            if (stageListener != null) {
                stageListener.onEnd();
            }
        }
        running = isStageRunning;
    }

    public void draw(Canvas canvas) {
        for(Star e: stars) {
            e.draw(canvas);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void createStars() {
        // A new bitmap is decoded on each start, since update recycled the previous one when the
        // last run ended.
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_star);
        stars.clear();
        for (int i = 0; i < starCount; i ++) {
            // Delays of i*100 match the 100 ms travel, so each star starts moving when the
            // previous one arrives; star 2 moves from 200 to 300 ms.
            Star act = new Star(bitmap, this.paint, startX, startY, endX, endY, i*100);
            // The listener is captured when each star is created, so setStarListener must be
            // called before start to reach the stars.
            act.setListener(starListener);
            stars.add(act);
        }
    }

    public void setStageListener(StageListener stageListener) {
        this.stageListener = stageListener;
    }

    public void setStarListener(StarListener starListener) {
        this.starListener = starListener;
    }

    public void start() {
        createStars();
        startTime = System.currentTimeMillis();
        running = true;
        if (stageListener != null) {
            stageListener.onStart();
        }

        // With no stars, onStart is followed by onEnd at once, without waiting for an update.
        if (starCount == 0) {
            running = false;
            if (stageListener != null) {
                stageListener.onEnd();
            }
        }
    }

    public void stop() {
        // Only the flag is cleared, so update and StageView's redraw loop halt without calling
        // onEnd.
        running = false;
    }
}
