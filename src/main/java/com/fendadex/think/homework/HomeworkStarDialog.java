/*
 * Shows a full-screen dialog that cannot be cancelled, with the challenge star count and a grid of
 * challenge questions. The count and grid are filled only when the result has a challenge with a
 * non-empty question list; otherwise those views keep their layout defaults. The OK button
 * dismisses the dialog first and then calls the optional confirm listener.
 */
package com.fendadex.think.homework;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;

import java.util.List;

/**
 * desc: 点亮星星弹窗
 */
public final class HomeworkStarDialog extends ToastDialogBuilder<HomeworkStarDialog> {

    private RecyclerView starList;

    public HomeworkStarDialog(FragmentActivity context,
                              HomeworkResultBean resultBean)
    {
        super(context);
        setContentView(R.layout.dialog_star);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Back presses and outside taps do not close it, so the OK button is the way out.
        setCancelable(false);

        HomeworkResultBean.ChallengeBean challengeBean = resultBean.getChallenge();
        // The empty check also keeps the grid span from being 0. GridLayoutManager rejects a span
        // count below 1.
        if (challengeBean!=null &&
            challengeBean.getQuestionList() != null && !challengeBean.getQuestionList().isEmpty()) {
            List<HomeworkResultBean.QuestionListBean> questionList = challengeBean.getQuestionList();

            TextView starNumber = (TextView) findViewById(R.id.tv_homework_result_number);
            starNumber.setText("x"+challengeBean.getStartNum());

            starList = (RecyclerView) findViewById(R.id.rv_homework_result_challenge);
            // At most 6 columns. For example, 4 questions give 4 columns, and 9 give 6 columns
            // across two rows.
            if(questionList.size()>=6){
                starList.setLayoutManager(new GridLayoutManager(getContext(),6));
            }else{
                starList.setLayoutManager(new GridLayoutManager(getContext(),questionList.size()));
            }
            MyRecyclerViewAdapter<HomeworkResultBean.QuestionListBean> adapter
                    =new HomeworkResultDialog$Builder$ChallengeAdapter(getContext(),challengeBean.getFinishChallenge());
            adapter.setItems(questionList);
            starList.setAdapter(adapter);
        }

        setOnClickListener(R.id.tv_homework_ok, new BaseDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                dialog.dismiss();
                // The listener is optional, so a dialog without one just closes.
                if (confirmListener != null) {
                    confirmListener.onConfirm(dialog);
                }
            }
        });
    }

    /**
     * Set through setConfirmListener, which returns this so calls can be chained.
     */
    private ConfirmListener confirmListener;

    /** Runs after the OK button has closed the dialog. */
    public HomeworkStarDialog setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    public interface ConfirmListener {
        void onConfirm(BaseDialog dialog);
    }

}
