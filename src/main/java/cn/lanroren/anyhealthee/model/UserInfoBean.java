/*
 * Holds one user's profile and body readings as public mutable fields. It defines constant codes
 * for health status and a toString that lists the readings for logging.
 */
package cn.lanroren.anyhealthee.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    public static final int HEALTH_STATUS_GOOD = 1;
    public static final int HEALTH_STATUS_SUB = 2;
    public static final int HEALTH_STATUS_THIN = 3;
    public static final int HEALTH_STATUS_BAD = 4;

    /**
     * Static and mutable, so every instance shares one value and any write changes it for all of
     * them.
     */
    public static int defaultId = 0;

    public byte mAge;
    public byte mGender;
    public int mHeight;
    public BodyInfoBean mBodyInfo = new BodyInfoBean();
    public String mTipText;
    /**
     * A plain int; nothing here limits it to the four codes above.
     */
    public int mHealthStatus;
    public Bitmap mUserPhotoBmp;

    @Override
    public String toString() {
        // Lists age and gender, then seven body readings only when mBodyInfo is not null. Height,
        // tip text, health status and photo are left out, and the string starts with a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("\nage:").append(String.valueOf(mAge));
        sb.append("\ngender:").append(String.valueOf(mGender));
        if (mBodyInfo != null) {
            sb.append("\nWeight:").append(mBodyInfo.mWeight);
            sb.append(",\nbmi:").append(mBodyInfo.mBmi);
            sb.append(",\nwater:").append(mBodyInfo.mWater);
            sb.append(",\nmuscle:").append(mBodyInfo.mMuscle);
            sb.append(",\nVisceralFat:").append(mBodyInfo.mVisceralFat);
            sb.append(",\nCalorie:").append(mBodyInfo.mCalorie);
            sb.append(",\nBone:").append(mBodyInfo.mBone);
        }
        return sb.toString();
    }

}
