/*
 * A RecyclerView adapter for challenge questions. Each row shows the 1-based question number and a
 * result icon. The mode passed to the constructor decides the icon: 1 shows right or wrong from
 * each question's status, and any other value hides the icon.
 */
package com.fendadex.think.homework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;

public class HomeworkResultDialog$Builder$ChallengeAdapter extends MyRecyclerViewAdapter<HomeworkResultBean.QuestionListBean> {

        /**
         * The challenge-finished flag supplied by the caller. It is read on every bind.
         */
        private int resultMode;

        public HomeworkResultDialog$Builder$ChallengeAdapter(Context context,int challengeResult) {
            super(context);
            resultMode=challengeResult;
        }

        @NonNull
        @Override
        public MyRecyclerViewAdapter<HomeworkResultBean.QuestionListBean>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder inflates its own row layout through the superclass constructor, so
            // viewType is not used.
            return new ChallengeHolder();
        }

        public class ChallengeHolder extends MyRecyclerViewAdapter<HomeworkResultBean.QuestionListBean>.ViewHolder {

            private TextView numberText;
            private ImageView answerImage;

            public ChallengeHolder() {
                super(R.layout.item_homework_result_challenge);
                numberText=(TextView) findViewById(R.id.tv_homework_result_number);
                answerImage=(ImageView) findViewById(R.id.iv_homework_result_answer);

            }

            /**
             * Numbers are unpadded, so position 0 shows "1".
             */
            @Override
            public void onBindView(int position) {
                HomeworkResultBean.QuestionListBean data = getItem(position);
                numberText.setText(String.valueOf(position+1));
                if(resultMode==1){
                    // Status 1 counts as right and every other status as wrong.
                    if(data.getStatus()!=1){
                        answerImage.setImageResource(R.drawable.ic_wrong_result);
                    }else{
                        answerImage.setImageResource(R.drawable.ic_right_result);
                    }
                }else{
                    // INVISIBLE keeps the row width stable while hiding the result.
                    answerImage.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
