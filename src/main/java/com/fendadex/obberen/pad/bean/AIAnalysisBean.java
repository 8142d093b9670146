/*
 * Turns each face-detection result into display values: face count, expression text and a running
 * concentration percentage. updateValues stores the result's face, extra and attribute arrays and
 * calls reset, which recomputes the values. Concentration is sampled at most once per INTERVAL
 * milliseconds, and its counters restart whenever a sample finds no face. The nested FacePoint,
 * FaceRect, Face106, ExtraInfo and FaceAttri classes are plain holders, while the bean itself
 * reads the SDK's own BefFaceInfo types.
 */
package com.fendadex.obberen.pad.bean;

import android.graphics.PointF;
import android.graphics.Rect;

import com.blankj.utilcode.util.Utils;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.fendadex.obberen.pad.R;

import java.util.Arrays;

public class AIAnalysisBean {
    /**
     * Minimum number of milliseconds between two concentration samples.
     */
    public static final int INTERVAL = 1000;
    /**
     * Yaw counts as attentive from MIN_YAW to MAX_YAW inclusive, a range that is not centred on
     * zero.
     */
    public static final float MAX_YAW = 7;
    public static final float MIN_YAW = -14;
    /**
     * Pitch counts as attentive from -12 to 12 inclusive.
     */
    public static final float MAX_PITCH = 12;
    public static final float MIN_PITCH = -12;

    /**
     * Set by updateValues and null before its first call, when only the getters are safe to use.
     */
    private BefFaceInfo.Face106[] face106s;
    private BefFaceInfo.ExtraInfo[] extras;
    private BefFaceInfo.FaceAttri[] attris;

//     0 生气 anger
//     1 恶心 nausea
//     2 害怕 fear
//     3 高兴 happy
//     4 伤心 sad
//     5 惊讶 surprise
//     6 正常 poker_face

    public final int[] mExpression = {R.string.anger,
            R.string.nausea,
            R.string.fear,
            R.string.happy,
            R.string.sad,
            R.string.surprise,
            R.string.poker_face};


    /**
     * 人脸数量
     */
    int faceNumber = 0;
    /**
     * 人脸表情
     */
    String expression = "";
    /**
     * 手势动作
     */
    String gestureAction = "";
    /**
     * 每秒统计一次的总次数与专注次数。
     */
    private int mTotalCount = 0;
    /**
     * Counts only samples in which the first face was inside both angle ranges. It is set back to
     * 0, together with mTotalCount, when a sample sees no face.
     */
    private int mConcentrationCount = 0;

    /**
     * Starts at 0, so the first reset always takes a sample.
     */
    private long mLastProcess;

    /**
     * 专注度百分比：头部 yaw 在（-14到7）、pitch 在（-12到12）内判定为专注。
     */

    int concentration = 0;

    /**
     * Reads the lengths of face106s and attris directly, so both must be non-null when
     * updateValues calls it. The getters, by contrast, substitute empty arrays.
     */
    private void reset() {
        faceNumber = face106s.length;

        // Only the first face's attributes set the text. A type outside 0 to 6, such as 9 or -1,
        // falls back to 6, the last entry of mExpression.
        if (attris.length > 0) {
            int type = attris[0].getExpression_type();
            if (type >= mExpression.length || type < 0) {
                type = 6;
            }
            // Needs Utils initialised with the application before the first result is processed.
            expression = Utils.getApp().getResources().getString(mExpression[type]);
        } else {
            expression = "";
        }

        // Cleared on every update; nothing here fills it.
        gestureAction = "";

        boolean mCurrentComcentration = false;
        // Results that arrive within INTERVAL of the last sample update the face count and
        // expression but leave concentration unchanged.
        if (System.currentTimeMillis() - mLastProcess >= INTERVAL) {
            mLastProcess = System.currentTimeMillis();

            // Only the first face is judged, however many are detected.
            if (faceNumber > 0) {
                //剔除人脸转动范围不通过的
                BefFaceInfo.Face106 face106 = face106s[0];
                // Example: yaw 5 is inside -14 to 7, but pitch -13 is below -12, so the sample
                // counts toward the total but not toward concentration.
                boolean yawFlag = face106.getYaw() <= MAX_YAW && face106.getYaw() >= MIN_YAW;
                boolean pitchFlag = face106.getPitch() <= MAX_PITCH && face106.getPitch() >= MIN_PITCH;
                if (yawFlag && pitchFlag) {
                    mCurrentComcentration = true;
                }
                mTotalCount++;
                if (mCurrentComcentration) {
                    mConcentrationCount++;
                }
            } else {
                // A sample with no face restarts the running ratio, so concentration drops to 0.
                mConcentrationCount = 0;
                mTotalCount = 0;
            }

            // The integer cast truncates: 3 of 4 gives 75, and 2 of 3 gives 66.67, which becomes
            // 66. With mTotalCount at 0 the result is 0.
            concentration = (int) ((mTotalCount > 0 ? mConcentrationCount * 1.0f / mTotalCount : 0.0f) * 100);
        }
    }

    /**
     * Returns a new empty array when nothing is stored, otherwise the stored array itself.
     */
    public BefFaceInfo.FaceAttri[] getAttris() {
        return attris == null ? new BefFaceInfo.FaceAttri[0] : attris;
    }

    public int getConcentration() {
        return concentration;
    }

    public String getExpression() {
        return expression;
    }

    public BefFaceInfo.ExtraInfo[] getExtras() {
        return extras == null ? new BefFaceInfo.ExtraInfo[0] : extras;
    }

    public BefFaceInfo.Face106[] getFace106s() {
        return face106s == null ? new BefFaceInfo.Face106[0] : face106s;
    }

    public int getFaceNumber() {
        return faceNumber;
    }

    public String getGestureAction() {
        return gestureAction;
    }

    /**
     * Prints only the face and extra arrays, under the SDK type's name.
     */
    @Override
    public String toString() {
        return "BefFaceInfo{" +
                "face106s=" + Arrays.toString(face106s) +
                ", extras=" + Arrays.toString(extras) +
                '}';
    }


    /**
     * Returns this so calls can be chained. The argument must be non-null, and its face and
     * attribute arrays must be non-null for reset to succeed.
     */
    public AIAnalysisBean updateValues(BefFaceInfo befFaceInfo) {
        face106s = befFaceInfo.getFace106s();
        extras = befFaceInfo.getExtras();
        attris = befFaceInfo.getAttris();
        reset();
        return this;
    }


    /**
     * The constructor is package-private, so only classes in this package create points. asPoint
     * returns a new PointF on each call.
     */
    public static class FacePoint {
        float x;
        float y;

        FacePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }


        public PointF asPoint() {
            return new PointF(x, y);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "FacePoint{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    /**
     * Takes its arguments in the same left, top, right, bottom order that toRect passes to Rect.
     */
    public static class FaceRect {
        int left;
        int top;
        int right;
        int bottom;

        public FaceRect(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        @Override
        public String toString() {
            return "FaceRect{" +
                    "left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    '}';
        }
    }

    /**
     * Has getters but no setters and package-private fields, so its values can only be filled from
     * this package. Its rect and points use the SDK's BefFaceInfo types.
     */
    public static class Face106 {
        BefFaceInfo.FaceRect rect;            //人脸矩形区域
        float score;                          //分数
        BefFaceInfo.FacePoint[] points_array; //人脸106关键点
        float[] visibility_array;    //可见度
        float yaw;                   //欧拉角yaw
        float pitch;                 //欧拉角pitch
        float roll;                  //欧拉角roll
        float eye_dist;              //两眼间距
        int action;               //人脸动作
        int ID;                   //人脸ID

        public int getAction() {
            return action;
        }

        public float getEye_dist() {
            return eye_dist;
        }

        public int getID() {
            return ID;
        }

        public float getPitch() {
            return pitch;
        }

        public BefFaceInfo.FacePoint[] getPoints_array() {
            return points_array;
        }

        public BefFaceInfo.FaceRect getRect() {
            return rect;
        }

        public float getRoll() {
            return roll;
        }

        public float getScore() {
            return score;
        }

        public float[] getVisibility_array() {
            return visibility_array;
        }

        public float getYaw() {
            return yaw;
        }

        @Override
        public String toString() {
            return "Face106{" +
                    "rect=" + rect +
                    ", score=" + score +
                    ", points_array=" + Arrays.toString(points_array) +
                    ", visibility_array=" + Arrays.toString(visibility_array) +
                    ", yaw=" + yaw +
                    ", pitch=" + pitch +
                    ", roll=" + roll +
                    ", eye_dist=" + eye_dist +
                    ", action=" + action +
                    ", ID=" + ID +
                    '}';
        }
    }

    /**
     * Point-array getters return an empty array in place of null. The count fields are not checked
     * against the arrays or the constants.
     */
    public static class ExtraInfo {

        public static final int EYE_POINTS_NUM = 22;
        public static final int EYE_BROW_POINTS_NUM = 13;
        public static final int LIP_POINTS_NUM = 64;
        public static final int EYE_IRIS_POINTS_NUM = 20;


        int eye_count;                      //眼睛轮廓点个数
        int eyebrow_count;                  //眉毛轮廓点个数
        int lips_count;                     //嘴唇轮廓点个数
        int iris_count;                     //眼球轮廓点个数
        BefFaceInfo.FacePoint[] eye_left;        //左眼轮廓点
        BefFaceInfo.FacePoint[] eye_right;       //右眼轮廓点
        BefFaceInfo.FacePoint[] eyebrow_left;    //左眉毛轮廓点
        BefFaceInfo.FacePoint[] eyebrow_right;   //右眉毛轮廓点
        BefFaceInfo.FacePoint[] lips;            //嘴唇轮廓点
        BefFaceInfo.FacePoint[] left_iris;       //左瞳孔点
        BefFaceInfo.FacePoint[] right_iris;      //右瞳孔点

        public BefFaceInfo.FacePoint[] getEye_left() {
            return eye_left == null ? new BefFaceInfo.FacePoint[0] : eye_left;
        }

        public BefFaceInfo.FacePoint[] getEye_right() {
            return eye_right == null ? new BefFaceInfo.FacePoint[0] : eye_right;
        }

        public BefFaceInfo.FacePoint[] getEyebrow_left() {
            return eyebrow_left == null ? new BefFaceInfo.FacePoint[0] : eyebrow_left;
        }

        public BefFaceInfo.FacePoint[] getEyebrow_right() {
            return eyebrow_right == null ? new BefFaceInfo.FacePoint[0] : eyebrow_right;
        }

        public BefFaceInfo.FacePoint[] getLeft_iris() {
            return left_iris == null ? new BefFaceInfo.FacePoint[0] : left_iris;
        }

        public BefFaceInfo.FacePoint[] getLips() {
            return lips == null ? new BefFaceInfo.FacePoint[0] : lips;
        }

        public BefFaceInfo.FacePoint[] getRight_iris() {
            return right_iris == null ? new BefFaceInfo.FacePoint[0] : right_iris;
        }

        @Override
        public String toString() {
            return "ExtraInfo{" +
                    "eye_count=" + eye_count +
                    ", eyebrow_count=" + eyebrow_count +
                    ", lips_count=" + lips_count +
                    ", iris_count=" + iris_count +
                    ", eye_left=" + Arrays.toString(eye_left) +
                    ", eye_right=" + Arrays.toString(eye_right) +
                    ", eyebrow_left=" + Arrays.toString(eyebrow_left) +
                    ", eyebrow_right=" + Arrays.toString(eyebrow_right) +
                    ", lips=" + Arrays.toString(lips) +
                    ", left_iris=" + Arrays.toString(left_iris) +
                    ", right_iris=" + Arrays.toString(right_iris) +
                    '}';
        }
    }

    /**
     * Scalar fields default to 0 and every field has a setter. The two probability getters
     * substitute an empty array for null.
     */
    public static class FaceAttri {
        float age = 0.f;                             //年龄
        float boy_prob = 0.f;                        //男性概率
        float attractive = 0.f;                      //颜值
        float happy_score = 0.f;
        int expression_type = 0;                  //表情类型
        float[] exp_probs;                   //表情概率
        int racial_type = 0;                      //人种
        float[] rocial_probs;                //人种概率

        public float getAge() {
            return age;
        }

        public float getAttractive() {
            return attractive;
        }

        public float getBoy_prob() {
            return boy_prob;
        }

        /**
         * Returns the stored array itself when one is set, so changes to it also change this bean.
         */
        public float[] getExp_probs() {
            return exp_probs == null ? new float[0] : exp_probs;
        }

        public int getExpression_type() {
            return expression_type;
        }

        public float getHappy_score() {
            return happy_score;
        }

        public int getRacial_type() {
            return racial_type;
        }

        public float[] getRocial_probs() {
            return rocial_probs == null ? new float[0] : rocial_probs;
        }

        public void setAge(float age) {
            this.age = age;
        }

        public void setAttractive(float attractive) {
            this.attractive = attractive;
        }

        public void setBoy_prob(float boy_prob) {
            this.boy_prob = boy_prob;
        }

        public void setExp_probs(float[] exp_probs) {
            this.exp_probs = exp_probs;
        }

        public void setExpression_type(int expression_type) {
            this.expression_type = expression_type;
        }

        public void setHappy_score(float happy_score) {
            this.happy_score = happy_score;
        }

        public void setRacial_type(int racial_type) {
            this.racial_type = racial_type;
        }

        public void setRocial_probs(float[] rocial_probs) {
            this.rocial_probs = rocial_probs;
        }
    }
}
