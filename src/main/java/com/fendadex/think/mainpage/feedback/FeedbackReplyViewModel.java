/*
 * Turns a reply's photo paths into Files and hands the item id, text and files to
 * FeedbackController, along with resultSubject for reporting the outcome. The subject is a
 * PublishSubject, so only observers subscribed at emission time, such as the one
 * FeedbackReplyFragment adds in initData2, see a result.
 */
package com.fendadex.think.mainpage.feedback;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.controller.FeedbackController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackReplyViewModel extends BaseViewModel {

    private FeedbackController feedbackController;
    private PublishSubject<Boolean> resultSubject;

    public FeedbackReplyViewModel(){
        feedbackController=new FeedbackController(this);
        resultSubject =PublishSubject.create();
    }

    public void submitFeedback(int issueId,String content, List<String> imagePaths){
        // A text-only reply passes null rather than an empty list.
        List<File> images=null;
        if(imagePaths.size()!=0){
            images=new ArrayList<>();
            for (String i : imagePaths) {
                images.add(new File(i));
            }
        }
        feedbackController.uploadAndSubmitFeedback(issueId, content, images,getResultLiveData());
    }

    public Subject<Boolean> getResultLiveData(){
        return resultSubject;
    }
}
