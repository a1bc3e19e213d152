/*
 * Declares only method signatures, so it fixes the names and parameter types an implementing class
 * must provide and holds no formulas of its own.
 */
package com.landatia.sdk.ble;

/**
 * Stand-in for the Landatia BLE SDK's body-composition formula interface (SDK not available): the
 * methods the present OperationImp implements. Nothing in the app calls them.
 */
public interface Operation {
	int calcBodyAge();
	double calcFemaleGrades();
	double calcMaleGrades();
	int femaleHepaticAdiposeInfiltration(double e);
	double getBMI();
	double getFemaleBMR();
	double getFemaleBoneWeight();
	double getFemaleFatControl();
	double getFemaleFatWeight();
	double getFemaleLBM();
	double getFemaleMuscleControl();
	double getFemalePbf();
	double getFemaleStandardMuscle();
	double getFemaleStandardWeight();
	double getMaleBMR();
	double getMaleBoneWeight();
	double getMaleFatControl();
	double getMaleFatWeight();
	double getMaleLBM();
	double getMaleMuscleControl();
	double getMalePbf();
	double getMaleStandardMuscle();
	double getMaleStandardWeight();
	double getMuscleWeight();
	double getProteinWeight();
	double getSkeletalMuscleWeight();
	double getWaterWeight();
	double getWeightControl();
	int judgeFemaleBody(double PBF, double bmi, double pbf1, double bmi1);
	int judgeFemaleBodyFat();
	int judgeFemaleWeight(double PBF);
	int judgeMaleBody(double PBF, double bmi, double pbf1, double bmi1);
	int judgeMaleBodyFat();
	int judgeMaleWeight(double PBF);
	int judgeVisceralFat(double visceralFat);
	int maleHepaticAdiposeInfiltration(double e);
	double maxBone();
	double maxFemaleFat();
	double maxFemaleSkeletalMuscle();
	double maxFemaleWeight();
	double maxMaleFat();
	double maxMaleMuscle();
	double maxMaleSkeletalMuscle();
	double maxMaleWeight();
	double maxProtein();
	double maxWater();
	double maxemaleMuscle();
	double minBone();
	double minFemaleFat();
	double minFemaleMuscle();
	double minFemaleSkeletalMuscle();
	double minFemaleWeight();
	double minMaleFat();
	double minMaleMuscle();
	double minMaleSkeletalMuscle();
	double minMaleWeight();
	double minProtein();
	double minWater();
}
