package com.chronocloud.ryfibluetoothlibrary.entity;

/**
 * Stand-in for the Chronocloud scale SDK's measurement result (SDK not available). Values are
 * decimal strings as the app parses them: weight in kg, bf/watrer/sfat/bone in percent, infat the
 * visceral fat level, bodyage in years, bmr in kcal.
 */
public class TestDataInfo {
	private final String weight;
	private final String infat;
	private final String bodyage;
	private final String bf;
	private final String bmi;
	private final String bmr;
	private final String bone;
	private final String watrer;
	private final String sfat;

	public TestDataInfo(String weight, String infat, String bodyage, String bf, String bmi, String bmr, String bone,
			String watrer, String sfat) {
		this.weight = weight;
		this.infat = infat;
		this.bodyage = bodyage;
		this.bf = bf;
		this.bmi = bmi;
		this.bmr = bmr;
		this.bone = bone;
		this.watrer = watrer;
		this.sfat = sfat;
	}

	public String getWeight() {
		return weight;
	}

	public String getInfat() {
		return infat;
	}

	public String getBodyage() {
		return bodyage;
	}

	public String getBf() {
		return bf;
	}

	public String getBmi() {
		return bmi;
	}

	public String getBmr() {
		return bmr;
	}

	public String getBone() {
		return bone;
	}

	public String getWatrer() {
		return watrer;
	}

	public String getSfat() {
		return sfat;
	}
}
