/*
 * Computes body measures from weight, height, age and a resistance reading: BMI, an age factor,
 * and estimates of bone mass, muscle mass, body fat and water rate. Each estimate picks one of
 * four linear formulas by the sex flag and by equipment type 0 or 1. Any other equipment type
 * returns 0. Each method is independent: none keeps state or calls another.
 */
package com.calrovia.formula;

public final class BodyFormula extends BodyFormulaBase {
	
	@Override
	public final double calculateBmi(double weightKg, double heightM) {
		// Dividing by height twice equals weight over height squared, e.g. 70 / 1.75 / 1.75 ≈
		// 22.86; a height of zero gives Infinity, or NaN when weight is also zero, not an
		// exception.
		return weightKg / heightM / heightM;
	}

	@Override
	public final double getAgeFactor(int age) {
		// Below 410 the factor is the constant 3; from 410 up it grows by 0.3 per unit, e.g. 420
		// gives 0.3 * 20 = 6.0, and 410 itself gives 3.0, so both branches meet at the threshold.
		return age >= 410 ? 0.3 * (age - 400) : 3;
	}

	@Override
	public final double estimateBoneMass(int equipmentType, double weight, int age, double resistance, boolean sex_femail) {
		if (sex_femail) {
			switch (equipmentType) {
			case 0:
				return -0.00768 * weight - 1.191 * resistance + 0.08148 * age + 91.305;
			case 1:
				return -0.0052 * weight - 1.132 * resistance + 0.07152 * age + 80.286;
			default:
				// An equipment type other than 0 or 1 yields 0 rather than an error, so callers
				// cannot tell it apart from a real zero result.
				return 0;
			}
		} else {
			switch (equipmentType) {
			case 0:
				return -0.00813 * weight - 1.162 * resistance + 0.07594 * age + 87.51;
			case 1:
				return -0.00573 * weight - 1.148 * resistance + 0.06448 * age + 77.721;
			default:
				return 0;
			}
		}
	}

	@Override
	public final double estimateMuscleMass(int equipmentType, double weight, int age, double resistance, boolean sex_femail) {
		if (sex_femail) {
			switch (equipmentType) {
			case 0:
				return -0.000525 * weight - 0.0856 * resistance - 0.0403 * age + 8.091;
			case 1:
				return -0.000402 * weight - 0.0965 * resistance - 0.0389 * age + 8.309;
			default:
				return 0;
			}
		} else {
			switch (equipmentType) {
			case 0:
				return -0.000592 * weight - 0.0855 * resistance - 0.0389 * age + 7.829;
			case 1:
				return -0.000484 * weight - 0.0973 * resistance - 0.036 * age + 7.98;
			default:
				return 0;
			}
		}
	}

	@Override
	public final double estimateBodyFat(int equipmentType, double weight, int age, double resistance, boolean sex_femail) {
		if (sex_femail) {
			switch (equipmentType) {
			case 0:
				// Here weight scales the resistance slope instead of adding its own term, so the
				// result is not linear in weight and resistance separately.
				return (1.504 + 0.0003835 * weight) * resistance + 0.102 * age - 26.565;
			case 1:
				return (1.511 + 0.0003296 * weight) * resistance + 0.104 * age - 17.241;
			default:
				return 0;
			}
		} else {
			switch (equipmentType) {
			case 0:
				return (1.479 + 0.00044 * weight) * resistance + 0.1 * age - 21.764;
			case 1:
				return (1.506 + 0.0003908 * weight) * resistance + 0.1 * age - 12.834;
			default:
				return 0;
			}
		}
	}

	@Override
	public final double estimateWaterRate(int equipmentType, double weight, int age, double resistance, boolean sex_femail) {
		if (sex_femail) {
			switch (equipmentType) {
			case 0:
				return -0.819 * resistance - 0.00486 * weight - 0.382 * age + 77.389;
			case 1:
				return -0.685 * resistance - 0.00283 * weight - 0.274 * age + 59.225;
			default:
				return 0;
			}

		} else {
			switch (equipmentType) {
			case 0:
				return -0.811 * resistance - 0.00565 * weight - 0.367 * age + 74.627;
			case 1:
				return -0.694 * resistance - 0.00344 * weight - 0.255 * age + 57;
			default:
				return 0;
			}
		}
	}
}
