package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

/**
 * Every field is public and also has a getter and setter, so writes may bypass the setters. All
 * values, numeric ones included, are kept as strings and must be parsed before any arithmetic. Any
 * field may be null until it is set.
 */
public class BodyInfoBean implements Serializable {
	public String mBmi;// 体重指数
	public String mBone;// 骨量
	public String mCalorie;// 卡路里
	public String mDateTime;// 时间
	public String mFat;// 脂肪
	public String mMuscle;// 肌肉量
	public String mVisceralFat;// 内脏脂肪
	public String mWater;// 水分
	public String mWeight;// 体重

	public String getmBmi() {
		return mBmi;
	}

	public String getmBone() {
		return mBone;
	}

	public String getmCalorie() {
		return mCalorie;
	}

	public String getmDateTime() {
		return mDateTime;
	}

	/**
	 * @return the mFat
	 */
	public String getmFat() {
		return mFat;
	}

	/**
	 * @return the mMuscle
	 */
	public String getmMuscle() {
		return mMuscle;
	}

	/**
	 * @return the mVisceralFat
	 */
	public String getmVisceralFat() {
		return mVisceralFat;
	}

	/**
	 * @return the mWater
	 */
	public String getmWater() {
		return mWater;
	}

	/**
	 * @return the mWeight
	 */
	public String getmWeight() {
		return mWeight;
	}

	public void setmBmi(String mBmi) {
		this.mBmi = mBmi;
	}

	public void setmBone(String mBone) {
		this.mBone = mBone;
	}

	public void setmCalorie(String mCalorie) {
		this.mCalorie = mCalorie;
	}

	public void setmDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	/**
	 * @param mFat
	 *            the mFat to set
	 */
	public void setmFat(String mFat) {
		this.mFat = mFat;
	}

	/**
	 * @param mMuscle
	 *            the mMuscle to set
	 */
	public void setmMuscle(String mMuscle) {
		this.mMuscle = mMuscle;
	}

	/**
	 * @param mVisceralFat
	 *            the mVisceralFat to set
	 */
	public void setmVisceralFat(String mVisceralFat) {
		this.mVisceralFat = mVisceralFat;
	}

	/**
	 * @param mWater
	 *            the mWater to set
	 */
	public void setmWater(String mWater) {
		this.mWater = mWater;
	}

	/**
	 * @param mWeight
	 *            the mWeight to set
	 */
	public void setmWeight(String mWeight) {
		this.mWeight = mWeight;
	}
}
