/*
 * Shows course entries as message rows made of the course name followed by the course code. On a
 * pad they use two text views; on a phone they use one text view whose name part is coloured.
 */
package com.fendadex.think.live;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.live.courseinfo.CourseInfo;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

public class MessageListAdapter extends MyRecyclerViewAdapter<CourseInfo> {

    @NonNull
    @Override
    public MyRecyclerViewAdapter<CourseInfo>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder();
    }

    /**
     * Passes a null context to the base adapter. Being protected, the constructor can be called
     * only from this package or a subclass.
     */
    protected MessageListAdapter() {
        super(null);
    }

    class MessageViewHolder extends MyRecyclerViewAdapter<CourseInfo>.ViewHolder {
        TextView nameView, contentView;

        MessageViewHolder() {
            super(R.layout.item_message_layout);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            nameView = findViewById(R.id.tv_name);
            contentView = findViewById(R.id.tv_content);
            CourseInfo item = getItem(position);
            // The name view is shown only on a pad; on a phone the name is merged into the content
            // view instead.
            nameView.setVisibility(DeviceUtils2.isPad() ? View.VISIBLE : View.GONE);
            if (DeviceUtils2.isPad()) {
                // A full-width colon separates the name and the code in both branches.
                nameView.setText(item.getCourseName() + "：");
                contentView.setText(item.getCourseCode());
            } else {
                String name = item.getCourseName();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(name + "：");
                builder.append(item.getCourseCode());
                int start = 0;
                // end covers the name plus its one-character colon. For the name "Math" the text
                // becomes "Math：" plus the code, and characters 0 to 5 get the colour, leaving the
                // code uncoloured.
                int end = name.length() + 1;
                // 设置文字颜色
                builder.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_A6E20F)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentView.setText(builder);
            }
        }
    }
}
