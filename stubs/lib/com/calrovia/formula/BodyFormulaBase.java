package com.calrovia.formula;

/**
 * Stand-in for the Calrovia SDK's body-formula base class (SDK not available): the six formulas
 * that BodyFormula implements. equipmentType is the scale model, resistance the measured body
 * impedance, sex_femail true for a woman.
 */
public abstract class BodyFormulaBase {
	public abstract double calculateBmi(double weightKg, double heightM);

	public abstract double getAgeFactor(int age);

	public abstract double estimateBoneMass(int equipmentType, double weight, int age, double resistance, boolean sex_femail);

	public abstract double estimateMuscleMass(int equipmentType, double weight, int age, double resistance, boolean sex_femail);

	public abstract double estimateBodyFat(int equipmentType, double weight, int age, double resistance, boolean sex_femail);

	public abstract double estimateWaterRate(int equipmentType, double weight, int age, double resistance, boolean sex_femail);
}
