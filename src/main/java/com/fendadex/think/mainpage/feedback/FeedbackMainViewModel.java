/*
 * Holds the feedback form's state: the chosen first-level issue tag, the selected second-level
 * tags, the description, the live id and the picked image paths. Each setter except setAllowSubmit
 * reruns validateInput, which publishes through validationState whether the form can be submitted
 * and whether a description is required. submit turns the current state into files and tag ids. It
 * hands them to FeedbackController together with the two signal subjects that carry the outcome
 * back.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean.IssueTag;
import com.fendadex.obberen.pad.controller.FeedbackController;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackMainViewModel extends LoadingViewModel {
    private FeedbackController feedbackController = new FeedbackController(this);

    private MutableLiveData<ValidationState> validationState = new MutableLiveData<>();
    private MutableLiveData<List<String>> imagePaths = new MutableLiveData<>();

    private String description;
    private Integer liveId;

    private IssueTag firstIssueTag;
    private List<IssueTag.SecondIssueTag> secondIssueTags;

    /**
     * PublishSubjects deliver only the events emitted after a subscriber attaches.
     */
    private PublishSubject<Boolean> submitSignal = PublishSubject.create();
    private PublishSubject<String> errorSignal = PublishSubject.create();
    /**
     * Image paths in the order they were picked; the same list object is posted through imagePaths
     * each time.
     */
    private List<String> selectedImages = new ArrayList<>();
    private boolean allowSubmit = true;

    public static class ValidationState {
        public boolean canSubmit;
        public boolean descriptionRequired;
    }

    /**
     * One instance is reused and changed on every validation, so observers always receive the same
     * object.
     */
    private ValidationState currentValidation = new ValidationState();

    /**
     * Rules in order: no first tag blocks submit; a first tag that needs a description requires
     * non-empty text; a first tag without sub-tags passes; otherwise at least one sub-tag must be
     * selected, and text is needed only if a selected sub-tag demands it. A first tag with lives
     * also needs a liveId. Example: first tag descRequire 0 with sub-tags, one selected sub-tag
     * with descRequire 1 and an empty description give descriptionRequired true and canSubmit
     * false.
     */
    private void validateInput() {
        currentValidation.descriptionRequired = false;

        // 如果没有一级分类，不能提交
        if (firstIssueTag == null) {
            currentValidation.canSubmit = false;
        } else {
            // 如果一级分类需要描述，且描述为空，不能提交
            if (firstIssueTag.getDescRequire() == 1) {
                currentValidation.descriptionRequired = true;
                currentValidation.canSubmit = !com.blankj.utilcode.util.StringUtils.isEmpty(description);
            } else {
                // 如果一级分类下没有二级分类，可以提交
                if (firstIssueTag.getTags() == null || firstIssueTag.getTags().size() == 0) {
                    currentValidation.canSubmit = true;
                } else {
                    // 如果没有选中二级分类，不能提交
                    if (secondIssueTags == null || secondIssueTags.size() == 0) {
                        currentValidation.canSubmit = false;
                    } else {
                        // 如果二级分类中有需要描述的，且描述为空，不能提交
                        boolean secondDescriptionRequired = false;
                        for (IssueTag.SecondIssueTag second : secondIssueTags) {
                            if (second.getDescRequire() == 1) {
                                secondDescriptionRequired = true;
                                break;
                            }
                        }
                        currentValidation.descriptionRequired = secondDescriptionRequired;
                        currentValidation.canSubmit = !currentValidation.descriptionRequired || !com.blankj.utilcode.util.StringUtils.isEmpty(description);
                    }
                }
            }

            // 如果一级分类下有直播，必须选中直播才能提交
            if (firstIssueTag.getLives() != null && firstIssueTag.getLives().size() > 0) {
                currentValidation.canSubmit = currentValidation.canSubmit && liveId != null;
            }
        }

        getValidationState().setValue(currentValidation);
    }

    public void addImages(List<String> images) {
        selectedImages.addAll(images);
        getImagePaths().setValue(selectedImages);
    }

    public void removeImage(String imagePath) {
        // Removes only the first matching path, so a path added twice stays in the list once.
        selectedImages.remove(imagePath);
        getImagePaths().setValue(selectedImages);
    }

    public void submit(Context context, String pageSource) {
        // Files stay null, not an empty list, when no images were picked.
        List<File> files = null;
        if (selectedImages.size() != 0) {
            files = new ArrayList<>();
            for (String image : selectedImages) {
                files.add(new File(image));
            }
        }

        // tagIds is always a list, and it is empty when no sub-tags are selected.
        List<Integer> tagIds = new ArrayList<>();
        if (secondIssueTags != null) {
            for (IssueTag.SecondIssueTag secondIssueTag : secondIssueTags) {
                tagIds.add(secondIssueTag.getTagId());
            }
        }

        // Without a first tag nothing is sent and only a warning is logged, so neither signal
        // fires from this call.
        if (firstIssueTag != null) {
            feedbackController.submitFeedbackWithLogs(
                    context,
                    description,
                    firstIssueTag.getTypeId(),
                    tagIds,
                    allowSubmit,
                    files,
                    liveId,
                    pageSource,
                    getSubmitSignal(),
                    getErrorSignal());
        } else {
            LogUtil.logWarn("FeedbackMainViewModel", "mFirstIssueTag == null!");
        }
    }

    // 访问器
    public Subject<String> getErrorSignal() {
        return errorSignal;
    }

    public Subject<Boolean> getSubmitSignal() {
        return submitSignal;
    }

    public boolean hasFirstIssue() {
        return firstIssueTag != null;
    }

    public boolean getAllowSubmit() {
        return allowSubmit;
    }

    public MutableLiveData<ValidationState> getValidationState() {
        return validationState;
    }

    public MutableLiveData<List<String>> getImagePaths() {
        return imagePaths;
    }

    // 设置参数，设置参数后，需要验证是否可以提交
    public void setDescription(String description) {
        this.description = description;
        validateInput();
    }

    public void setLiveId(Integer liveId) {
        this.liveId = liveId;
        validateInput();
    }

    public void setSecondIssueTags(List<IssueTag.SecondIssueTag> secondIssueTags) {
        this.secondIssueTags = secondIssueTags;
        validateInput();
    }

    public void setFirstIssueTag(IssueTag issueTag) {
        // Changing the first tag clears the selected sub-tags and the live id, so choices made
        // under the previous tag cannot pass validation; setLiveId validates once, and the
        // explicit call validates again with the same result.
        this.firstIssueTag = issueTag;
        this.secondIssueTags = null;
        setLiveId(null);
        validateInput();
    }

    public void setAllowSubmit(boolean allowSubmit) {
        // Does not rerun validation; the flag is only passed on to submitFeedbackWithLogs.
        this.allowSubmit = allowSubmit;
    }
}
