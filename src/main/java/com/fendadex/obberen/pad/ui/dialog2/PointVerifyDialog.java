/*
 * Shows a check dialog that lists the digits 1 to 9 in a three-column grid and asks the user to
 * tap a shown sequence of them in order. refresh builds a PointQuestion from DialogOptions, loads
 * the nine digits into the adapter and writes the expected sequence into the tips text. Each tap
 * goes to onPointSelected, which highlights the card and hands the digit to the question. Once the
 * taps match the sequence length, the question compares them in order and clears them, and the
 * listener hears onCorrect or onWrong. A wrong answer with a listener set draws a new sequence.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 按顺序点选数字的验证弹窗
 */
public class PointVerifyDialog extends FrameBaseDialog {

    TextView topicView;
    RecyclerView pointList;

    private PointVerifyListener listener;
    private List<Integer> choices;
    private MyRecyclerViewAdapter<Integer> answerAdapter;
    /**
     * Assigned only in refresh, which afterShow calls, so it holds the sequence for the current
     * show.
     */
    private PointQuestion question;
    private PointVerifyDialog.DialogOptions options;

    /**
     * A null options argument falls back to defaults: two points, digits rather than numerals,
     * dismiss after an answer and no shake.
     */
    public PointVerifyDialog(DialogOptions options, Context context, FragmentManager manager, PointVerifyListener listener) {
        super(manager);
        this.options = options;
        this.listener = listener;
        if (this.options == null) {
            this.options = new PointVerifyDialog.DialogOptions();
        }
    }

    private void onPointSelected(RecyclerView view, View itemView, int position) {
        ((CardView) itemView).getChildAt(0).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFCC33));
        // Returns early until the number of taps equals the sequence length, so only the last tap
        // of a round triggers the check.
        if (!question.addAnswer(position)) {
            return;
        }
        // The check also clears the recorded taps, so the next tap starts a new round.
        if (question.isCorrectAndReset()) {
            if (listener != null) {
                listener.onCorrect(this);
                EventTracker.track(84, "Isitsuccessful", "成功");
            }
            if (options.dismissOnAnswer) {
                dismiss();
            }
        } else {
            // With shaking on, a wrong answer keeps the dialog open whatever dismissOnAnswer says.
            if (options.shakeOnWrong) {
                shakeView(getCoreDialog().getContentView());
            } else if (this.options.dismissOnAnswer) {
                dismiss();
            }
            if (listener != null) {
                // The fresh sequence is drawn before onWrong runs, so the listener already sees
                // the new question.
                refresh();
                listener.onWrong(this);
                EventTracker.track(84, "Isitsuccessful", "失败");
            }
        }
    }

    public static class DialogOptions {

        private int pointCount = 2;
        private boolean chineseNumerals;
        private boolean dismissOnAnswer = true;
        private boolean shakeOnWrong;

        /**
         * Sets how many distinct digits the user must tap; the draw in PointQuestion.create needs
         * this to stay within 1..9, the size of the digit pool.
         */
        public DialogOptions withCount(int pointCount) {
            this.pointCount = pointCount;
            return this;
        }

        public DialogOptions enableShake() {
            shakeOnWrong = true;
            return this;
        }

        public DialogOptions enableChinese() {
            chineseNumerals = true;
            return this;
        }
    }

    private static class PointQuestion {
        List<Integer> expected;
        List<Integer> answered;
        int[] numbers;
        int selectCount = 0;

        private static PointQuestion create(PointVerifyDialog.DialogOptions options) {
            List<Integer> expected = new ArrayList<>();
            // Draws pointCount distinct digits from 1 to 9, redrawing any repeat; the list order
            // is the order the user must follow.
            for (int i = 0; i < options.pointCount; i++) {
                int rand;
                do {
                    rand = randomInRange(1, 9);
                } while (expected.contains(rand));
                expected.add(rand);
            }
            // The grid always shows 1 to 9 in order, so adapter position p stands for digit p+1.
            int[] numbers = new int[9];
            for (int i = 1; i <= 9; i++) {
                numbers[i - 1] = i;
            }
            return new PointQuestion(expected, numbers);
        }

        private static int randomInRange(int min, int max) {
            return min + (int) (Math.random() * (max - min + 1));
        }

        private PointQuestion(List<Integer> expected, int[] numbers) {
            this.expected = expected;
            this.numbers = numbers;
        }

        /**
         * Takes an adapter position, records the digit at it and returns true only on the tap that
         * brings the count up to the sequence length, then resets the count to 0.
         */
        public boolean addAnswer(int number) {
            selectCount++;
            boolean isAnswerEnd = false;
            if (answered == null) {
                answered = new ArrayList<>();
            }
            answered.add(numbers[number]);
            if (selectCount == expected.size()) {
                isAnswerEnd = true;
                selectCount = 0;
            } else if (selectCount > expected.size()) {
                isAnswerEnd = false;
                selectCount = 0;
                answered.clear();
            }
            return isAnswerEnd;
        }

        public boolean isCorrectAndReset() {
            boolean b = false;
            if (expected != null && answered != null) {
                // List equality checks order as well as values: for an expected sequence of 3 then
                // 7, tapping positions 2 then 6 matches, but 6 then 2 does not.
                b = expected.equals(answered);
            }
            reset();
            return b;
        }

        public void reset() {
            selectCount = 0;
            if (answered == null) {
                answered = new ArrayList<>();
            }
            answered.clear();
        }

        /**
         * Digits are joined with no separator, so 3 and 7 become "37"; numerals each get a leading
         * space.
         */
        public String formatAnswer(boolean formatToChinese) {
            StringBuilder answerContent = new StringBuilder();
            for (int number : expected) {
                if (formatToChinese) {
                    answerContent.append(" ").append(toChineseNumeral(number));
                } else {
                    answerContent.append(number);
                }
            }
            return answerContent.toString();
        }
    }

    public interface PointVerifyListener {
        /**
         * 用户回答正确
         */
        void onCorrect(PointVerifyDialog dialog);

        /**
         * 用户回答错误
         */
        void onWrong(PointVerifyDialog dialog);
    }

    @Override
    protected void afterInit() {
        choices = new ArrayList<>();
        pointList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        answerAdapter = new MyRecyclerViewAdapter<Integer>(getContext()) {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PointViewHolder();
            }

            class PointViewHolder extends ViewHolder {
                private TextView answerText;

                PointViewHolder() {
                    super(DeviceUtils2.isPad() ? R.layout.item_point_verify : R.layout.item_point_verify_phone);
                    answerText = (TextView) findViewById(R.id.tv_text);
                }

                @Override
                public void onBindView(int position) {
                    Integer option = getItems().get(position);
                    answerText.setText(String.valueOf(option));
                    // A reused card may still carry the highlight of an earlier tap.
                    answerText.setBackgroundResource(R.color.plain_button);
                }
            }
        };
        // The tapped item view is passed on so that onPointSelected can recolour the card's first
        // child.
        answerAdapter.setOnItemClickListener((view, viewHolder, position) -> onPointSelected(view, viewHolder, position));
        pointList.setAdapter(answerAdapter);
        EventTracker.track(83);
    }

    @Override
    protected void afterShow() {
        refresh();
    }

    @Override
    protected View createContent(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 该弹窗在所有设备上使用同一布局
        DeviceUtils2.isPad();
        // This single layout is used on every device; the two views found here must exist before
        // afterInit and refresh use them.
        View v = inflater.inflate(R.layout.dialog_point_verify, null);
        topicView = (TextView) v.findViewById(R.id.tv_topic);
        pointList = (RecyclerView) v.findViewById(R.id.rv_index);
        return v;
    }

    public void refresh() {
        choices.clear();
        question = PointQuestion.create(options);
        for (int point : question.numbers) {
            choices.add(point);
        }
        answerAdapter.setItems(choices);
        // The formatted sequence fills the point_9_verify_tips string, which is then parsed as
        // HTML before display.
        topicView.setText(Html.fromHtml(StringUtils.getString(R.string.point_9_verify_tips, question.formatAnswer(options.chineseNumerals))));
    }

    public void shakeView(View view) {
        // Rotates the view to -5 and +5 degrees in turn every tenth of the run and returns to 0,
        // over 300 ms in total.
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.1f, -5),
                Keyframe.ofFloat(.2f, 5),
                Keyframe.ofFloat(.3f, -5),
                Keyframe.ofFloat(.4f, 5),
                Keyframe.ofFloat(.5f, -5),
                Keyframe.ofFloat(.6f, 5),
                Keyframe.ofFloat(.7f, -5),
                Keyframe.ofFloat(.8f, 5),
                Keyframe.ofFloat(.9f, -5),
                Keyframe.ofFloat(1f, 0)
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, rotation);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        dialog.setAnimStyle(com.fendadex.common.dialog.BaseDialog.AnimStyle.DEFAULT);
        // Converts 600 dp to pixels for the dialog width; the height wraps the content.
        int widthPixels = AutoSizeUtils.dp2px(getContext(), 600);
        dialog.setSize(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Clamps the input to 0..10 and returns one character per value, with 0 and below mapped to
     * the default character.
     */
    public static String toChineseNumeral(int number) {
        if (number < 0) {
            number = 0;
        }
        if (number > 10) {
            number = 10;
        }
        switch (number) {
            case 1:
                return "壹";
            case 2:
                return "貳";
            case 3:
                return "叁";
            case 4:
                return "肆";
            case 5:
                return "伍";
            case 6:
                return "陆";
            case 7:
                return "柒";
            case 8:
                return "捌";
            case 9:
                return "玖";
            case 10:
                return "拾";
            default:
                return "零";
        }
    }
}
