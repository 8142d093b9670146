/*
 * Shows a parent check dialog that asks for the product of two random factors and offers six
 * answers in a three-column grid. afterShow calls refresh, which draws a MathQuestion from the
 * ParentDialogOptions ranges, loads its answers into the adapter and writes the equation into the
 * topic text, in digits or in Chinese numerals. A tap on an answer reaches onAnswerSelected, which
 * compares the tapped value with factorA times factorB and reports onCorrect or onWrong to the
 * listener. It then dismisses or shakes the dialog as the options say. In debug builds a skip link
 * counts as a correct answer.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ParentVerifyDialog extends BaseMessageDialog {

    TextView topicView;
    RecyclerView answerList;
    TextView skipView;

    private ParentVerifyListener listener;
    /**
     * Holds the six answer values in the same order as question.answers, so an adapter position is
     * also an index into that array; refresh clears and refills this one list.
     */
    private List<Integer> choices;
    private MyRecyclerViewAdapter<Integer> answerAdapter;
    /**
     * Assigned only in refresh, so it is null until the dialog has been shown once; each show
     * replaces it.
     */
    private MathQuestion question;
    private ParentDialogOptions options;

    public ParentVerifyDialog(Context context, FragmentManager manager, ParentVerifyListener listener) {
        this(null, context, manager, listener);
    }

    /**
     * A null options argument falls back to defaults: factors from 1 to 10, dismiss after an
     * answer, no shake and digits rather than Chinese numerals.
     */
    public ParentVerifyDialog(ParentDialogOptions options, Context context, FragmentManager fragmentManager, ParentVerifyListener listener) {
        super(fragmentManager);
        this.options = options;
        this.listener = listener;
        if (this.options == null) {
            this.options = new ParentDialogOptions();
        }
    }

    /**
     * 校验所选答案是否等于两数之积
     */
    private void onAnswerSelected(RecyclerView view, View itemView, int position) {
        // The grid position indexes the answers array directly, because refresh fills the adapter
        // in array order.
        int answer = question.answers[position];
        // For example, with 3 and 7 the tap must land on 21; any other of the six values is wrong.
        if (question.factorA * question.factorB == answer) {
            if (this.listener != null) {
                this.listener.onCorrect(this);
                // Event 84 is sent only when a listener is set, so a dialog with no listener
                // records no result.
                EventTracker.track(84, "Isitsuccessful", "成功");
            }
            if (this.options.dismissOnAnswer) {
                dismiss();
            }
        } else {
            // With shaking on, a wrong answer leaves the dialog open even if dismissOnAnswer is
            // set, and the same question stays on screen.
            if (options.shakeOnWrong) {
                shakeView(getCoreDialog().getContentView());
            } else if (this.options.dismissOnAnswer) {
                dismiss();
            }
            if (listener != null) {
                listener.onWrong(this);
                EventTracker.track(84, "Isitsuccessful", "失败");
            }
        }
    }

    /**
     * 调试模式下跳过验证，视为回答正确
     */
    @SensorsDataInstrumented
    private void onSkipClick(View v) {

        // The skip path reports success the same way a correct tap does, but sends no event 84.
        if (this.listener != null) {
            this.listener.onCorrect(this);
        }
        if (options.dismissOnAnswer) {
            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ParentVerifyListener {
        /**
         * 用户回答正确
         */
        void onCorrect(ParentVerifyDialog dialog);

        /**
         * 用户回答错误
         */
        void onWrong(ParentVerifyDialog dialog);
    }

    /**
     * Shows a separate message dialog with an error icon, the given message and no cancel or
     * confirm text; it does not need a ParentVerifyDialog instance.
     */
    public static void showVerifyFailed(FragmentActivity activity, String message) {
        new MessageDialog(activity).setTitle("验证失败")
                .setErrorIcon()
                .setIconResource(DialogDrawables.dialogErrorIcon)
                .setCancelText(null).setConfirmText(null)
                .setMessage(message)
                .buildAndShow();
    }

    @Override
    protected void afterInit() {
        choices = new ArrayList<>();
        // Three columns, so the six answers form two rows.
        answerList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        answerAdapter = new MyRecyclerViewAdapter<Integer>(getContext()) {

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new AnswerViewHolder();
            }

            class AnswerViewHolder extends ViewHolder {
                private TextView answerText;
                private ViewGroup cardRoot;

                AnswerViewHolder() {
                    super(DeviceUtils2.isPad() ? R.layout.item_parent_verify : R.layout.item_parent_verify_phone);
                    answerText = (TextView) findViewById(R.id.tv_text);
                    cardRoot = (ViewGroup) findViewById(R.id.card_root);
                }

                @Override
                public void onBindView(int position) {
                    Integer option = getItems().get(position);
                    answerText.setText(String.valueOf(option));
                    ViewGroup.MarginLayoutParams cardLp = (ViewGroup.MarginLayoutParams) cardRoot.getLayoutParams();
                    // Works out the card's column from its position: the outer columns get 2 dp on
                    // their outer edge and 10 dp inside, and the middle column gets 10 dp on both
                    // sides; position 4 is column 1, giving 10 and 10.
                    int i = position % 3;
                    if (i == 0) {
                        cardLp.leftMargin = dp2px(2);
                        cardLp.rightMargin = dp2px(10);
                    } else if (i == 1) {
                        cardLp.leftMargin = dp2px(10);
                        cardLp.rightMargin = dp2px(10);
                    } else {
                        cardLp.leftMargin = dp2px(10);
                        cardLp.rightMargin = dp2px(2);
                    }
                    cardRoot.setLayoutParams(cardLp);
                }
            }
        };
        // The click position passed on here is the one onAnswerSelected uses as its index into the
        // answers.
        answerAdapter.setOnItemClickListener((view, viewHolder, position) -> onAnswerSelected(view, viewHolder, position));
        answerList.setAdapter(answerAdapter);
        // The skip link is shown and wired only in debug builds; otherwise it keeps the visibility
        // set in the layout.
        if (KLConfigs.isDebug()) {
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(this::onSkipClick);
        }
        // Event 83 is sent once per init, not on each refresh.
        EventTracker.track(83);
    }

    @Override
    protected void afterShow() {
        // Each show draws a fresh question, so reopening the dialog never repeats the last one.
        refresh();
    }

    @Override
    protected View createContentView(Context activityContext) {
        // Pads and phones get different layouts. The three views found here must exist before
        // afterInit and refresh use them.
        View v = LayoutInflater.from(activityContext).inflate(DeviceUtils2.isPad() ? R.layout.dialog_parents_verify : R.layout.dialog_parents_verify_phone, null);
        topicView = (TextView) v.findViewById(R.id.tv_topic);
        answerList = (RecyclerView) v.findViewById(R.id.rv_answer);
        skipView = (TextView) v.findViewById(R.id.tv_skip);
        return v;
    }

    public void refresh() {
        choices.clear();

        // The new question must exist before the choices and the topic text are built from it.
        question = MathQuestion.create(options);
        for (int answer : question.answers) {
            choices.add(answer);
        }
        answerAdapter.setItems(choices);
        // The Chinese form clamps each factor to 0..10, which matches the default factor range of
        // 1 to 10.
        if (options.chineseNumerals) {
            topicView.setText(String.format("%s X %s = ", toChineseNumeral(question.factorA), toChineseNumeral(question.factorB)));
        } else {
            topicView.setText(String.format("%d X %d = ", question.factorA, question.factorB));
        }
    }

    public void shakeView(View view) {
        // Rotates the view to -5 and +5 degrees in turn at every tenth of the run and returns to 0
        // at the end, so the view comes back level.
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
        // The whole shake lasts 300 ms, so each swing takes about 30 ms.
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        dialog.setAnimStyle(com.fendadex.common.dialog.BaseDialog.AnimStyle.DEFAULT);
    }


    /**
     * These fields are private and the shown code only reads them, so callers get the defaults.
     */
    public static class ParentDialogOptions {

        /**
         * Both bounds are inclusive, as randomInRange uses them.
         */
        private int minA = 1, maxA = 10;
        private int minB = 1, maxB = 10;

        private boolean chineseNumerals;

        /**
         * 是否触发回调后自动dismiss
         */
        private boolean dismissOnAnswer = true;

        private boolean shakeOnWrong;
    }

    private static class MathQuestion {
        public int factorA;
        public int factorB;
        public int[] answers;

        private static int randomNear(int current) {
            // Math.random() times 19 spans 0 up to but not including 19, so the result runs from
            // current-6 to current+12; for 21 that is 15 to 33.
            int rand = (int) (current - 6 + Math.random() * 19);
            // Draws again when the value equals the correct one or is not positive, so wrong
            // answers stay positive and never collide with the correct one.
            return rand == current || rand <= 0 ? randomNear(current) : rand;
        }

        /**
         * Retries until a value not yet in the set is added, so each call grows the set by exactly
         * one.
         */
        private static void addDistinctRandom(HashSet<Integer> answers, int correct) {
            int random = randomNear(correct);
            if (!answers.contains(random) && correct > 0) {
                answers.add(random);
            } else {
                addDistinctRandom(answers, correct);
            }
        }

        private static int randomInRange(int min, int max) {
            // Both ends are inclusive: for min 1 and max 10 the cast truncates 0..9.99 to 0..9,
            // giving 1 to 10.
            return min + (int) (Math.random() * (max - min + 1));
        }

        private static MathQuestion create(ParentDialogOptions options) {
            int factorA = randomInRange(options.minA, options.maxA);
            int factorB;
            do {
                factorB = randomInRange(options.minB, options.maxB);
            } while (factorA == factorB || factorB == 1);
            HashSet<Integer> answers = new HashSet<>();
            int correct = factorA * factorB;
            // Falls in 0..4, so the correct value is always added during one of the six passes of
            // the loop below.
            int correctIndex = (int) (Math.random() * 5);
            // Adds one correct value and five distinct wrong ones, so the set ends with exactly
            // six entries.
            for (int i = 0; i < 6; i++) {
                if (correctIndex == i) {
                    answers.add(correct);
                } else {
                    addDistinctRandom(answers, correct);
                }
            }
            int[] ret = new int[6];
            int index = 0;
            // Slots follow the HashSet iteration order, not insertion order, so correctIndex
            // decides when the correct value is added but not where it appears in the grid.
            for (Integer answer : answers) {
                ret[index] = answer;
                index++;
            }
            return new MathQuestion(factorA, factorB, ret);
        }

        private MathQuestion(int factorA, int factorB, int[] answers) {
            this.factorA = factorA;
            this.factorB = factorB;
            this.answers = answers;
        }
    }

    /**
     * Clamps the input to 0..10 and returns one character per value, with 0 and anything below it
     * mapped to the default character.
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
