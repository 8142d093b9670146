/*
 * Binds ClearCacheFragment.CacheItem rows to item_clear_cache views, showing an icon, the title
 * followed by a coloured size, a clear button, and a divider between rows. The clear button is
 * disabled and relabelled when the item is empty. getResources is overridden so the resources this
 * adapter hands out use a font scale of 2.
 */
package com.fendadex.think.mainpage.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.core.spans.SpanFactory;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

public class ClearCacheListAdapter extends MyRecyclerViewAdapter<ClearCacheFragment.CacheItem> {

    public ClearCacheListAdapter(Context context) {
        super(context);
    }

    /**
     * Sets fontScale to 2 on the configuration of the Resources it returns. updateConfiguration is
     * called only when the scale differs, so repeated lookups do not re-apply the configuration
     * each time.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if(!(configuration.fontScale == 2)) {
            configuration.fontScale = 2;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same CacheViewHolder and layout.
        return new CacheViewHolder();
    }

    private class CacheViewHolder extends MyRecyclerViewAdapter<ClearCacheFragment.CacheItem>.ViewHolder {

        private ImageView iconView;
        private TextView sizeView;
        private TextView clearButton;
        private View dividerView;

        CacheViewHolder() {
            super(R.layout.item_clear_cache);
            iconView = findViewById(R.id.iv_icon);
            sizeView = findViewById(R.id.tv_sourceMemory);
            clearButton = findViewById(R.id.tv_clear);
            dividerView = findViewById(R.id.divider);
        }

        @Override
        public void onBindView(int position) {
            ClearCacheFragment.CacheItem cacheItem = getItem(position);
            iconView.setImageResource(cacheItem.iconRes);

            sizeView.setText(SpanFactory
                    .obtain(cacheItem.title)
                    .append(" ")
                    .append(cacheItem.sizeText)
                    .setSize(1)
                    .color(ColorUtils.getColor(R.color.text_cache_blue))
                    .getText());

            clearButton.setEnabled(!cacheItem.isEmpty);
            if (cacheItem.isEmpty) {
                clearButton.setText("已清除");
            } else {
                clearButton.setText("清除");
            }

            dividerView.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
