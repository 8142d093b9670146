/*
 * Evaluation entry for the course list adapter, fixed to CourseAdapterType.EVALUATION by its
 * constructor. It holds plain settable fields for ids, links, status numbers and a list of
 * title/value detail rows. Only getSubtitle does any work: it builds multi-line text from those
 * detail rows, so setCourseDetail must run before getSubtitle for the subtitle to be non-empty.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.util.List;

public class CourseAdapterEvaluationBean extends CourseAdapterBean {

    private int catePid;
    private int cateSid;
    private int evalId;
    private String evalName;
    private String gameUrl;
    private int evalStatus;
    private int evalCount;
    private String videoUrl;
    private String videoIntroduction;
    private String qrCodeContent;
    private String qrCodeFileUrl;
    private int orderLiveStatus;
    private int type;
    /**
     * Detail rows read by getSubtitle. A null list is treated there the same as an empty one.
     */
    private List<CourseDetailBean> courseDetail;

    public CourseAdapterEvaluationBean() {
        // The adapter type comes from this super call, not from any field of this class.
        super(CourseAdapterType.EVALUATION);
    }



    public int getCatePid() {
        return catePid;
    }

    public int getCateSid() {
        return cateSid;
    }

    public List<CourseDetailBean> getCourseDetail() {
        return courseDetail;
    }

    public int getEvalCount() {
        return evalCount;
    }

    public int getEvalId() {
        return evalId;
    }

    public String getEvalName() {
        return evalName;
    }

    public int getEvalStatus() {
        return evalStatus;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getOrderLiveStatus() {
        return orderLiveStatus;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public String getQrCodeFileUrl() {
        return qrCodeFileUrl;
    }

    /**
     * Builds up to three lines from the courseDetail entries at indexes 1, 2 and 3. Index 0 is
     * never used, and the break cuts off any entries after index 3. Each line is the title
     * directly followed by the value, with no separator; StringBuilder.append writes a null title
     * or value as the text "null". A null list, or one with a single entry, gives an empty string.
     * Example: six rows r0..r5 give "t1v1\nt2v2\nt3v3".
     */
    @Override
    public String getSubtitle() {
        StringBuilder result = new StringBuilder();
        List<CourseDetailBean> courseDetail = getCourseDetail();
        String resultStr = "";
        if (courseDetail != null && courseDetail.size() > 0) {
            for (int i = 0; i < courseDetail.size(); i++) {
                CourseDetailBean bean = courseDetail.get(i);
                // Skips the first row. The break check below still runs for it but only stops the
                // loop once i reaches 3.
                if (i > 0) {
                    result.append(bean.getTitle());
                    result.append(bean.getValue());
                    // A newline follows every row except the last row of the list. So when the
                    // loop stops at index 3 of a longer list, a trailing newline is left for the
                    // trim below to remove.
                    result.append(i == courseDetail.size() - 1 ? "" : "\n");
                }
                // Checked after appending, so the row at index 3 is included before the loop ends.
                if (i >= 3) {
                    break;
                }
            }
            resultStr = result.toString();
            // Removes the single newline left when the list has more than four rows; with four or
            // fewer rows the last appended row has none. Here result.length() equals
            // resultStr.length(), because resultStr was just built from result.
            if (resultStr.endsWith("\n")) {
                resultStr = resultStr.substring(0, result.length() - 1);
            }
        }

        return resultStr;
    }

    public int getType() {
        return type;
    }

    public String getVideoIntroduction() {
        return videoIntroduction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCatePid(int catePid) {
        this.catePid = catePid;
    }

    public void setCateSid(int cateSid) {
        this.cateSid = cateSid;
    }

    public void setCourseDetail(List<CourseDetailBean> courseDetail) {
        this.courseDetail = courseDetail;
    }

    public void setEvalCount(int evalCount) {
        this.evalCount = evalCount;
    }

    public void setEvalId(int evalId) {
        this.evalId = evalId;
    }

    public void setEvalName(String evalName) {
        this.evalName = evalName;
    }

    public void setEvalStatus(int evalStatus) {
        this.evalStatus = evalStatus;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setOrderLiveStatus(int orderLiveStatus) {
        this.orderLiveStatus = orderLiveStatus;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setQrCodeFileUrl(String qrCodeFileUrl) {
        this.qrCodeFileUrl = qrCodeFileUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoIntroduction(String videoIntroduction) {
        this.videoIntroduction = videoIntroduction;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * One title/value row of courseDetail; getSubtitle joins the two parts without a separator.
     */
    public static class CourseDetailBean {

        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


}
