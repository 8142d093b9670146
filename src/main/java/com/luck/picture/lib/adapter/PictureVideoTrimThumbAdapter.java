/*
 * Feeds a horizontal RecyclerView with video frame bitmaps. Callers add frames one at a time as
 * they are produced, set a common item width, and call release when done, which recycles the
 * bitmaps the adapter holds. Each frame gets one ImageView cropped to fill its item, so the
 * strip's length is the frame count times itemWidth, e.g. 10 frames at 60 px give 600 px.
 */
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of video frames under the trim bar, one image per frame, each itemWidth wide.
 */
public class PictureVideoTrimThumbAdapter extends RecyclerView.Adapter<PictureVideoTrimThumbAdapter.ThumbHolder> {

    private final Context context;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private int itemWidth;

    public PictureVideoTrimThumbAdapter(Context context) {
        this.context = context;
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        // Only the new last position is announced, so items already shown are not rebound.
        notifyItemInserted(bitmaps.size() - 1);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        // A full refresh makes onBindViewHolder rewrite the width of items that were created with
        // the old one.
        notifyDataSetChanged();
    }

    /** Recycles the frames; the strip is empty afterwards. */
    public void release() {
        for (Bitmap bitmap : bitmaps) {
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
        bitmaps.clear();
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // The width is reapplied on every bind because a holder may have been created before
        // setItemWidth changed it.
        params.width = itemWidth;
        holder.image.setLayoutParams(params);
        holder.image.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
