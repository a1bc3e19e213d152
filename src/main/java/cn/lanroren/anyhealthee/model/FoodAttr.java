/*
 * Serializable food attributes: an int id, name, media id, int unit, float heat coefficient, int
 * calories and int type, each stored and returned unchanged.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class FoodAttr implements Serializable {
	private int id;
	private String foodName; //食品名称
	private String foodMediaId; //食品图片
	private int foodWei; //食品单位
	private float rlxs; //热量系数
	private int foodKcal;// 卡路里
	private int foodType; //食品分类
	
	/**
	 * foodKcal is set directly by callers; nothing here computes it from rlxs.
	 */
	public int getFoodKcal() {
		return foodKcal;
	}
	
	public String getFoodMediaID() {
		return foodMediaId;
	}

	public String getFoodName() {
		return foodName;
	}

	public int getFoodType() {
		return foodType;
	}

	/**
	 * foodWei holds a unit as an int, and FoodWEI and RLXS are the accessors for foodWei and rlxs.
	 */
	public int getFoodWEI() {
		return foodWei;
	}

	public int getID() {
		return id;
	}

	public float getRLXS() {
		return rlxs;
	}
	
	public void setFoodKcal(int foodKcal) {
		this.foodKcal = foodKcal;
	}

	public void setFoodMediaID(String foodMediaID) {
		foodMediaId = foodMediaID;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public void setFoodType(int foodType) {
		this.foodType = foodType;
	}

	public void setFoodWEI(int foodWEI) {
		foodWei = foodWEI;
	}
	public void setID(int iD) {
		id = iD;
	}
	
	public void setRLXS(float rLXS) {
		rlxs = rLXS;
	}

	
}
