/*
 * Adapter for feedback photos given as image strings loaded by Glide, with an extra add-photo cell
 * at the end while fewer than five photos are present. getItemCount adds that extra slot and
 * getItemViewType marks it as type 1, so onCreateViewHolder builds an AddViewHolder for it. Each
 * photo position is type 0 and gets a PhotoViewHolder.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

import java.util.List;

/**
 * 选择反馈图片
 */
public class SelectPhotoAdapter extends MyRecyclerViewAdapter<String> {

    public SelectPhotoAdapter(Context context) {
        super(context);
    }

    /**
     * Type 1 is the add cell. An empty or null list is a single add cell. Otherwise the add cell
     * is the position equal to the photo count: with 3 photos, positions 0 to 2 are type 0 and
     * position 3 is type 1. At five or more photos, every position is a photo.
     */
    @Override
    public int getItemViewType(int position) {
        List<String> data = getItems();
        if (data == null || data.size() == 0) {
            return 1;
        } else if (data.size() >= 5) {
            return 0;
        } else {
            if (data.size() == position) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // 未满 5 张时多出一项用于添加图片
        if (count < 5) {
            count = count + 1;
        }
        return count;
    }


    public class AddViewHolder extends ViewHolder {

        public AddViewHolder() {
            super(R.layout.item_feedback_add_photo);
        }

        @Override
        public void onBindView(int position) {

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the add cell.
        if (viewType == 0) {
            return new PhotoViewHolder();
        } else {
            return new AddViewHolder();
        }
    }

    public class PhotoViewHolder extends ViewHolder {
        public PhotoViewHolder() {
            super(R.layout.item_feedback_photo);
        }

        @Override
        public void onBindView(int position) {
            String str = getItem(position);
            ImageView iv = (ImageView) findViewById(R.id.iv_img);
            // Loads the string into the image view with a rounded-corner transform whose radius
            // argument is 5.
            RequestBuilder request = (RequestBuilder) Glide.with(iv).load(str).transform(new RoundedCornersTransformation(5));
            request.into(iv);
        }
    }
}
