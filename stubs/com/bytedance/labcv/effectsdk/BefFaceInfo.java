// Stand-in for the ByteDance CV effect SDK (vendor, no Maven), a plain stand-in: a face detection result.
package com.bytedance.labcv.effectsdk;

public class BefFaceInfo {
    /**
     * These arrays stay empty in this stub, since nothing here fills them. In the SDK, its
     * detector fills this object with the faces it found.
     */
    private Face106[] face106s = new Face106[0];
    private ExtraInfo[] extras = new ExtraInfo[0];
    private FaceAttri[] attris = new FaceAttri[0];

    public Face106[] getFace106s() { return face106s; }
    public ExtraInfo[] getExtras() { return extras; }
    public FaceAttri[] getAttris() { return attris; }

    public static class FacePoint {
        public float x, y;
    }

    public static class FaceRect {
        public int left, top, right, bottom;
    }

    public static class Face106 {
        public FaceRect rect;
        public FacePoint[] points_array;
        public float score, yaw, pitch, roll;
        public int ID;

        public float getYaw() { return yaw; }
        public float getPitch() { return pitch; }
    }

    public static class ExtraInfo {
        public FacePoint[] eye_left, eye_right, eyebrow_left, eyebrow_right, lips, left_iris, right_iris;
    }

    public static class FaceAttri {
        public float age, boy_prob, attractive, happy_score;
        public int expression_type;

        public int getExpression_type() { return expression_type; }
    }
}
