/*
 * Estimates body composition and category codes from one fixed set of inputs: height, weight, age,
 * water ratio and sex, all given at construction and never changed afterwards. Height is taken in
 * centimetres, since getBMI divides it by 100 before squaring. Water weight gives muscle weight,
 * and the water ratio gives body-fat fraction. Those two give protein, bone and fat masses, which
 * feed the weighted score of calcMaleGrades or calcFemaleGrades; calcBodyAge turns that score into
 * an age. A sex value of 1 selects the male formulas and any other value the female ones, while
 * the judge methods map values to small integer codes.
 */
package com.landatia.sdk.ble;

public class OperationImp implements Operation {
    /**
     * The sex == 1 tests throughout match MALE; any value other than 1, not only FEMALE, takes the
     * female path.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    private int age;
    private int sex;
    private double height;
    private final double maleMuscleDivisor = 1.19;
    private final double maleMuscleScore = 90.0;
    private final double maleFatScore = 90.0;
    private final double maleFatBaseScore = 73.0;
    private final double maleFatLowScale = 30.0;
    private final double maleFatHighScale = 40.0;
    private final double maleProteinDivisor = 18.1;
    private final double maleProteinScore = 90.0;
    private final double maleBoneDivisor = 5.9;
    private final double maleBoneScore = 90.0;
    private final double femaleMuscleDivisor = 1.15;
    private final double femaleMuscleScore = 90.0;
    private final double femaleFatScore = 90.0;
    private final double femaleFatBaseScore = 69.0;
    private final double femaleFatLowScale = 20.0;
    private final double femaleFatHighScale = 35.0;
    private final double femaleProteinDivisor = 15.9;
    private final double femaleProteinScore = 90.0;
    private final double femaleBoneDivisor = 5.5;
    private final double femaleBoneScore = 90.0;
    private double weight;
    private double waterRatio;

    private final int level1 = 1;
    private final int level2 = 2;
    private final int level3 = 3;
    private final int level4 = 4;
    private final int weightLevel1 = 1;
    private final int weightLevel2 = 2;
    private final int weightLevel3 = 3;
    private final int weightLevel4 = 4;
    private final int weightLevel5 = 5;
    private final int weightLevel6 = 6;
    /**
     * judgeMaleBody and judgeFemaleBody return these codes, one per cell of a three-by-three grid
     * of BMI band and body-fat band.
     */
    private final int bodyType1 = 1;
    private final int bodyType2 = 2;
    private final int bodyType3 = 3;
    private final int bodyType4 = 4;
    private final int bodyType5 = 5;
    private final int bodyType6 = 6;
    private final int bodyType7 = 7;
    private final int bodyType8 = 8;
    private final int bodyType9 = 9;

    /**
     * No checks are made here. A weight of zero makes the body-fat fraction and every percentage
     * below divide by zero, giving Infinity or NaN, and a height of zero makes getBMI infinite.
     */
    public OperationImp(double height, double weight, int age, double waterRatio, int sex) {
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.waterRatio = waterRatio;
        this.sex = sex;
    }

    /**
     * The age argument is only compared with 1. When it is 1, the higher table applies, rising
     * 2030, 2370, 2710, 3050 in 10 kg steps from 70; any other value uses 1520, 1680, 1830, 1980
     * in 5 kg steps from 55. For example, 72.5 with age 1 gives 2370, and with age 2 it gives
     * 1980. A NaN weight fails every test and gets the top value of either table.
     */
    public static int getCalorie(float startWeight, int age) {
        if (age == 1) {
            if (startWeight < 70.0f) {
                return 2030;
            }
            if (startWeight >= 70.0f && startWeight < 80.0f) {
                return 2370;
            }
            if (startWeight >= 80.0f && startWeight < 90.0f) {
                return 2710;
            }
            return 3050;
        } else if (startWeight < 55.0f) {
            return 1520;
        } else {
            if (startWeight >= 55.0f && startWeight < 60.0f) {
                return 1680;
            }
            if (startWeight >= 60.0f && startWeight < 65.0f) {
                return 1830;
            }
            return 1980;
        }
    }

    /**
     * A score above 80 shrinks the age in proportion and one below 75 grows it; scores from 75 to
     * 80 leave it unchanged. With age 40, a score of 90 gives 40 / 1.125 = 35.5, truncated to 35,
     * while a score of 60 gives 50, clamped to 45.
     */
    @Override
    public int calcBodyAge() {
        int MaleResultAge;
        double temp = calcGrades();
        if (temp > 80.0d) {
            // The cast truncates toward zero. A score of exactly 0 falls in the branch below,
            // where 40 / 0.0 is Infinity and casts to Integer.MAX_VALUE, which the clamp then
            // turns into age + 5.
            MaleResultAge = (int) (this.age / (temp / 80.0d));
        } else if (temp < 75.0d) {
            MaleResultAge = (int) (this.age / (temp / 75.0d));
        } else {
            MaleResultAge = this.age;
        }
        // Keeps the result within five years either side of the real age.
        return MaleResultAge - this.age > 5 ? this.age + 5 : MaleResultAge - this.age < -5 ? this.age - 5 : MaleResultAge;
    }

    /**
     * Weighted female score: 10% muscle against standard muscle, 60% body-fat band, 20% protein
     * share and 10% bone share. Each ratio part is capped at 100, as is the total. Example: muscle
     * ratio 1.0 gives 78.26, fat 25% gives 81, and protein and bone at their divisors give 90
     * each, so the total is 7.83 + 48.6 + 18 + 9 = 83.43.
     */
    @Override
    public double calcFemaleGrades() {
        // fatScore holds muscle weight divided by standard muscle; fatWeight, proteinScore and
        // boneScore hold percentages of body weight.
        double fatScore = getMuscleWeight() / getFemaleStandardMuscle();
        double fatWeight = (getFemaleFatWeight() / this.weight) * 100.0d;
        double proteinScore = (getProteinWeight() / this.weight) * 100.0d;
        double boneScore = (getFemaleBoneWeight() / this.weight) * 100.0d;
        double fatScore1 = 0.0d;
        // Below 18%, the score rises linearly from 0 to 69. From 18% to 28% it is 69 at both ends
        // and 90 at 23%; for 25% it is (28 - 25) / 5 * 20 + 69 = 81.
        if (fatWeight < 18.0d) {
            fatScore1 = (fatWeight / 18.0d) * 69.0d;
        } else if (fatWeight < 18.0d || fatWeight > 28.0d) {
            if (fatWeight > 28.0d && fatWeight <= 43.0d) {
                fatScore1 = ((43.0d - fatWeight) / 15.0d * 35.0d) + 35.0d;
            } else if (fatWeight > 43.0d) {
                double d4 = (fatWeight - 43.0d) / 43.0d * 35.0d;
                fatScore1 = d4 >= 35.0d ? 0.0d : 35.0d - d4;
            }
        } else if (fatWeight == 23.0d) {
            fatScore1 = 90.0d;
        } else {
            fatScore1 = ((fatWeight < 23.0d ? fatWeight - 18.0d : 28.0d - fatWeight) / 5.0d * 20.0d) + 69.0d;
        }
        // A muscle ratio of 1.15 maps to 90, and the cap below stops anything above about 1.28
        // from exceeding 100.
        double muscleScore = (fatScore / 1.15d) * 90.0d;
        double proteinScoreCalc = (proteinScore / 15.9d) * 90.0d;
        double boneScoreCalc = (boneScore / 5.5d) * 90.0d;
        if (muscleScore > 100.0d) {
            muscleScore = 100.0d;
        }
        if (proteinScoreCalc > 100.0d) {
            proteinScoreCalc = 100.0d;
        }
        if (boneScoreCalc > 100.0d) {
            boneScoreCalc = 100.0d;
        }
        double result = (muscleScore * 0.1d) + (0.6d * fatScore1) + (0.2d * proteinScoreCalc) + (0.1d * boneScoreCalc);
        if (result > 100.0d) {
            result = 100.0d;
        }
        return result;
    }

    public double calcGrades() {
        return this.sex == 1 ? calcMaleGrades() : calcFemaleGrades();
    }

    /**
     * Same structure as calcFemaleGrades with male constants, but here muscleScore holds the
     * fat-band score and fatWeight1 holds the muscle score. Example inputs: 70 kg, water 0.6, 175
     * cm give fat about 18.6%, muscle about 53.4 kg against a standard of about 53.8 kg.
     */
    @Override
    public double calcMaleGrades() {
        double muscleWeight = getMuscleWeight();
        double fatScore = muscleWeight / getMaleStandardMuscle();
        double fatWeight = (getMaleFatWeight() / this.weight) * 100.0d;
        double proteinScore = (getProteinWeight() / this.weight) * 100.0d;
        double boneScore = (getMaleBoneWeight() / this.weight) * 100.0d;
        double muscleScore = 0.0d;
        // Below 10%, the score rises from 0 to 73. From 10% to 20% it peaks at 90 at 15%, so 18%
        // gives 2 / 5 * 30 + 73 = 85. Just above 20% it restarts at 80, falls to 40 at 35%, and
        // reaches 0 at 70%.
        if (fatWeight < 10.0d) {
            muscleScore = (fatWeight / 10.0d) * 73.0d;
        } else if (fatWeight < 10.0d || fatWeight > 20.0d) {
            if (fatWeight > 20.0d && fatWeight <= 35.0d) {
                muscleScore = ((35.0d - fatWeight) / 15.0d * 40.0d) + 40.0d;
            } else if (fatWeight > 35.0d) {
                double d4 = (fatWeight - 35.0d) / 35.0d * 40.0d;
                muscleScore = d4 >= 40.0d ? 0.0d : 40.0d - d4;
            }
        } else if (fatWeight == 15.0d) {
            muscleScore = 90.0d;
        } else {
            muscleScore = ((fatWeight < 15.0d ? fatWeight - 10.0d : 20.0d - fatWeight) / 5.0d * 30.0d) + 73.0d;
        }
        double fatWeight1 = (fatScore / 1.19d) * 90.0d;
        double proteinScoreCalc = (proteinScore / 18.1d) * 90.0d;
        double boneScoreCalc = (boneScore / 5.9d) * 90.0d;
        if (fatWeight1 > 100.0d) {
            fatWeight1 = 100.0d;
        }
        if (proteinScoreCalc > 100.0d) {
            proteinScoreCalc = 100.0d;
        }
        if (boneScoreCalc > 100.0d) {
            boneScoreCalc = 100.0d;
        }
        // The weights sum to 1.0, so a NaN in any part, such as from a zero weight, makes the
        // whole result NaN; the cap does not catch NaN.
        double result = (fatWeight1 * 0.1d) + (0.6d * muscleScore) + (0.2d * proteinScoreCalc) + (0.1d * boneScoreCalc);
        if (result > 100.0d) {
            result = 100.0d;
        }
        return result;
    }

    /**
     * Maps e to 0–9 using ascending bands, each closed at its lower bound. The final -1 is reached
     * only when e is NaN, since every comparison is then false.
     */
    @Override
    public int femaleHepaticAdiposeInfiltration(double e) {
        if (e < 10.6d) {
            return 0;
        }
        if (10.6d <= e && e < 13.0d) {
            return 1;
        }
        if (13.0d <= e && e < 14.7d) {
            return 2;
        }
        if (14.7d <= e && e < 16.1d) {
            return 3;
        }
        if (16.1d <= e && e < 17.45d) {
            return 4;
        }
        if (17.45d <= e && e < 18.4d) {
            return 5;
        }
        if (18.4d <= e && e < 20.1d) {
            return 6;
        }
        if (20.1d <= e && e < 22.0d) {
            return 7;
        }
        if (22.0d <= e && e < 24.9d) {
            return 8;
        }
        if (24.9d <= e) {
            return 9;
        }
        return -1;
    }

    /**
     * Height is converted to metres and squared: 65 kg at 170 cm gives 65 / 2.89 = 22.49.
     */
    @Override
    public double getBMI() {
        return this.weight / (this.height / 100.0d * this.height / 100.0d);
    }

    /**
     * This and the later single-line getters that test sex == 1 only forward to the male or female
     * variant, using the same instance fields.
     */
    public double getBMR() {
        return this.sex == 1 ? getMaleBMR() : getFemaleBMR();
    }

    public double getBoneWeight() {
        return this.sex == 1 ? getMaleBoneWeight() : getFemaleBoneWeight();
    }

    public double getFatControl() {
        return this.sex == 1 ? getMaleFatControl() : getFemaleFatControl();
    }

    public double getFatWeight() {
        return this.sex == 1 ? getMaleFatWeight() : getFemaleFatWeight();
    }

    /**
     * 10·weight + 6.25·height − 5·age − 161, where the male version adds 5 instead. For 60 kg, 165
     * cm and age 30, that gives 600 + 1031.25 − 150 − 161 = 1320.25.
     */
    @Override
    public double getFemaleBMR() {
        return (10.0d * this.weight) + (6.25d * this.height) + (this.age * -5.0d) + -161.0d;
    }

    /**
     * Bone is whatever is left after fat and muscle, so errors in either estimate land here and
     * the value can go negative.
     */
    @Override
    public double getFemaleBoneWeight() {
        return (this.weight - getFemaleFatWeight()) - getMuscleWeight();
    }

    /**
     * Above 28% fat, returns a negative amount that brings fat down to 23%, not to the 28% edge.
     * Below 18%, returns the positive gap to 18%. For 60 kg at 30% fat: 13.8 − 18 = −4.2.
     */
    @Override
    public double getFemaleFatControl() {
        if (getFemaleFatWeight() > this.weight * 0.28d) {
            return (this.weight * 0.23d) - getFemaleFatWeight();
        }
        if (getFemaleFatWeight() < this.weight * 0.18d) {
            return (this.weight * 0.18d) - getFemaleFatWeight();
        }
        return 0.0d;
    }

    @Override
    public double getFemaleFatWeight() {
        return this.weight * getFemalePbf();
    }

    /**
     * Built from the standard weight for the height, not from the measured weight, so it changes
     * only with height and sex.
     */
    @Override
    public double getFemaleLBM() {
        return (getFemaleStandardWeight() + 0.5684d) / 0.9463d;
    }

    /**
     * Returns the shortfall to standard muscle, and zero when muscle meets or exceeds it.
     */
    @Override
    public double getFemaleMuscleControl() {
        return getMuscleWeight() < getFemaleStandardMuscle() ? getFemaleStandardMuscle() - getMuscleWeight() : 0.0d;
    }

    /**
     * A fraction, not a percent. Subtracting −0.01 adds 0.01, while the male form subtracts it.
     * For water ratio 0.55 at 60 kg: 1 − 0.7452 + 0.01 + 0.01 = 0.2748.
     */
    @Override
    public double getFemalePbf() {
        return ((1.0d - (this.waterRatio / 0.7381d)) + (0.6d / this.weight)) - -0.01d;
    }

    /**
     * A quadratic in height: 160 cm gives 89.856 − 74.576 + 23.048 = 38.33 kg.
     */
    @Override
    public double getFemaleStandardMuscle() {
        return (0.00351d * this.height * this.height) - (0.4661d * this.height) + 23.04821d;
    }

    /**
     * Also a quadratic in height: 160 cm gives 119.04 − 95.968 + 29.999 = 53.07 kg.
     */
    @Override
    public double getFemaleStandardWeight() {
        return (0.00465d * this.height * this.height) - (0.5998d * this.height) + 29.99886d;
    }

    /**
     * Multiplies the 0–9 code by 10 as a float, so code 3 becomes "30.0" and the NaN case -1
     * becomes "-10.0".
     */
    public String getHAIStr(double e) {
        return new StringBuilder(String.valueOf(getHepaticAdiposeInfiltration(e) * 10.0f)).toString();
    }

    public int getHepaticAdiposeInfiltration(double e) {
        return this.sex == 1 ? maleHepaticAdiposeInfiltration(e) : femaleHepaticAdiposeInfiltration(e);
    }

    public double getLBM() {
        return this.sex == 1 ? getMaleLBM() : getFemaleLBM();
    }

    @Override
    public double getMaleBMR() {
        return (10.0d * this.weight) + (6.25d * this.height) + (this.age * -5.0d) + 5.0d;
    }

    /**
     * For 70 kg, water 0.6 and fat weight 13.0 kg, muscle is 53.45 kg, so bone is 70 − 13.0 −
     * 53.45 = 3.55 kg.
     */
    @Override
    public double getMaleBoneWeight() {
        return (this.weight - getMaleFatWeight()) - getMuscleWeight();
    }

    /**
     * Above 20% fat, returns the negative amount that brings fat to 15%. Below 10%, returns the
     * gap up to 10%; otherwise it returns zero.
     */
    @Override
    public double getMaleFatControl() {
        if (getMaleFatWeight() > this.weight * 0.2d) {
            return (this.weight * 0.15d) - getMaleFatWeight();
        }
        if (getMaleFatWeight() < this.weight * 0.1d) {
            return (this.weight * 0.1d) - getMaleFatWeight();
        }
        return 0.0d;
    }

    @Override
    public double getMaleFatWeight() {
        return this.weight * getMalePbf();
    }

    @Override
    public double getMaleLBM() {
        return (getMaleStandardWeight() + 0.5684d) / 0.9463d;
    }

    @Override
    public double getMaleMuscleControl() {
        return getMuscleWeight() < getMaleStandardMuscle() ? getMaleStandardMuscle() - getMuscleWeight() : 0.0d;
    }

    /**
     * For water 0.6 at 70 kg: 1 − 0.8129 + 0.0086 − 0.01 = 0.1857.
     */
    @Override
    public double getMalePbf() {
        return ((1.0d - (this.waterRatio / 0.7381d)) + (0.6d / this.weight)) - 0.01d;
    }

    /**
     * For 175 cm: 105.35 − 65.94 + 14.40 = 53.81 kg.
     */
    @Override
    public double getMaleStandardMuscle() {
        return (0.00344d * this.height * this.height) - (0.37678d * this.height) + 14.40021d;
    }

    /**
     * For 175 cm: 138.43 − 97.24 + 26.37 = 67.55 kg.
     */
    @Override
    public double getMaleStandardWeight() {
        return (0.00452d * this.height * this.height) - (0.55564d * this.height) + 26.3657d;
    }

    /**
     * These bounds match the judge bands. Bone is 4.5–5.5% of weight, protein 13.95–17.05%, water
     * 54–66%, and fat 10–20% for male or 18–28% for female. Muscle and weight are within 10% of
     * their standards.
     */
    public double getMaxBoneWeight() {
        return 0.055d * this.weight;
    }

    public double getMaxFatPercentage() {
        return this.sex == 1 ? 0.2d : 0.28d;
    }

    public double getMaxFatWeight() {
        return getMaxFatPercentage() * this.weight;
    }

    public double getMaxMuscleWeight() {
        return getStandardMuscle() * 1.1d;
    }

    public double getMaxProteinWeight() {
        return 0.1705d * this.weight;
    }

    /**
     * Skeletal muscle bounds span 67.5% to 82.5% of standard muscle; the per-sex variants further
     * down also multiply by 0.82 for male or 0.77 for female.
     */
    public double getMaxSkeletalMuscleWeight() {
        return 0.8250000000000001d * getStandardMuscle();
    }

    public double getMaxWaterPercentage() {
        return 0.66d;
    }

    public double getMaxWeight() {
        return getStandardWeight() * 1.1d;
    }

    public double getMinBoneWeight() {
        return 0.045d * this.weight;
    }

    public double getMinFatPercentage() {
        return this.sex == 1 ? 0.1d : 0.18d;
    }

    public double getMinFatWeight() {
        return getMinFatPercentage() * this.weight;
    }

    public double getMinMuscleWeight() {
        return getStandardMuscle() * 0.9d;
    }

    public double getMinProteinWeight() {
        return 0.1395d * this.weight;
    }

    public double getMinSkeletalMuscleWeight() {
        return 0.675d * getStandardMuscle();
    }

    public double getMinWaterPercentage() {
        return 0.54d;
    }

    public double getMinWeight() {
        return getStandardWeight() * 0.9d;
    }

    public double getMuscleControl() {
        return this.sex == 1 ? getMaleMuscleControl() : getFemaleMuscleControl();
    }

    /**
     * Muscle is water weight over 0.78 minus a fixed 0.4 kg (male) or 1.5 kg (female): 42 kg of
     * water gives 53.85 − 0.4 = 53.45 kg.
     */
    @Override
    public double getMuscleWeight() {
        return this.sex == 1 ? (getWaterWeight() / 0.78d) - 0.4d : (getWaterWeight() / 0.78d) - 1.5d;
    }

    public double getPbf() {
        return this.sex == 1 ? getMalePbf() : getFemalePbf();
    }

    /**
     * A fraction of body weight, checked by judgeProtein against 0.1395–0.1705.
     */
    public double getProteinScale() {
        return getProteinWeight() / this.weight;
    }

    /**
     * Equals water × (1/0.78 − 1) minus the fixed offset, about 0.282 × water − 0.4 for male. Very
     * low water weight therefore gives negative protein.
     */
    @Override
    public double getProteinWeight() {
        return getMuscleWeight() - getWaterWeight();
    }

    /**
     * Skeletal muscle is taken as 71.35% of total muscle weight.
     */
    @Override
    public double getSkeletalMuscleWeight() {
        return getMuscleWeight() * 0.7135d;
    }

    public double getStandardMuscle() {
        return this.sex == 1 ? getMaleStandardMuscle() : getFemaleStandardMuscle();
    }

    public double getStandardWeight() {
        return this.sex == 1 ? getMaleStandardWeight() : getFemaleStandardWeight();
    }

    @Override
    public double getWaterWeight() {
        return this.weight * this.waterRatio;
    }

    /**
     * Positive when above the standard weight for the height, and negative when below.
     */
    @Override
    public double getWeightControl() {
        return this.weight - getStandardWeight();
    }

    /**
     * The codes do not rise with BMI. Below 18.5 gives 1, 18.5 up to 25 gives 2, and 25 through 28
     * inclusive gives 4. Above 28, and NaN, give 3, so BMI 26 returns 4 and BMI 30 returns 3.
     */
    public int judgeBMI() {
        if (getBMI() < 18.5d) {
            return 1;
        }
        if (getBMI() >= 18.5d && getBMI() < 25.0d) {
            return 2;
        }
        if (getBMI() >= 25.0d && getBMI() <= 28.0d) {
            return 4;
        }
        return 3;
    }

    /**
     * Both thresholds passed are body-fat fractions: 0.1 and 0.2 for male, 0.2 and 0.3 for female.
     * These differ from the 0.18–0.28 female band used by judgeBodyFat.
     */
    public int judgeBody() {
        return this.sex == 1 ? judgeMaleBody(getMalePbf(), getBMI(), 0.1d, 0.2d) : judgeFemaleBody(getFemalePbf(), getBMI(), 0.2d, 0.3d);
    }

    /**
     * Uses the caller's values with the instance's sex; the standard and tall arguments become the
     * lower and upper body-fat thresholds.
     */
    public int judgeBody(double adiposeIndex, double bmi, double standard, double tall) {
        return this.sex == 1 ? judgeMaleBody(adiposeIndex, bmi, standard, tall) : judgeFemaleBody(adiposeIndex, bmi, standard, tall);
    }

    public int judgeBodyFat() {
        return this.sex == 1 ? judgeMaleBodyFat() : judgeFemaleBodyFat();
    }

    /**
     * Chooses by sex2 instead of the stored sex, and widens progress to double, so it can classify
     * any body-fat fraction.
     */
    public int judgeBodyFat(float progress, int sex2) {
        return sex2 == 1 ? judgeMaleBodyFat(progress) : judgeFemaleBodyFat(progress);
    }

    /**
     * Bone share of body weight: 1 below 4.5%, 2 from 4.5% to 5.5% inclusive, and 3 above. NaN
     * also gives 3.
     */
    public int judgeBone() {
        double boneWeight = getBoneWeight() / this.weight;
        if (boneWeight < 0.045d) {
            return 1;
        }
        if (boneWeight >= 0.045d && boneWeight <= 0.055d) {
            return 2;
        }
        return 3;
    }

    /**
     * BMI bands are below 18.5, 18.5 up to 24, and 24 or more. The body-fat bands are below pbf1,
     * pbf1 up to bmi1, and bmi1 or more. High fat gives 1/2/3, middle fat 4/5/6 and low fat 7/8/9
     * across the BMI bands, so fat 0.25 with BMI 22 and thresholds 0.2/0.3 gives 5. Non-NaN inputs
     * always match one case, so 0 comes back only for NaN.
     */
    @Override
    public int judgeFemaleBody(double PBF, double bmi, double pbf1, double bmi1) {
        if (PBF < pbf1 && bmi < 18.5d) {
            return this.bodyType7;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi < 18.5d) {
            return this.bodyType4;
        }
        if (PBF >= bmi1 && bmi < 18.5d) {
            return this.bodyType1;
        }
        if (PBF < pbf1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType8;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType5;
        }
        if (PBF >= bmi1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType2;
        }
        if (PBF < pbf1 && bmi >= 24.0d) {
            return this.bodyType9;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi >= 24.0d) {
            return this.bodyType6;
        }
        if (PBF >= bmi1 && bmi >= 24.0d) {
            return this.bodyType3;
        }
        return 0;
    }

    /**
     * 2 inside 18%–28% inclusive, 1 below and 3 above; the final 0 is reached only for NaN.
     */
    @Override
    public int judgeFemaleBodyFat() {
        double pbf = getFemalePbf();
        if (pbf >= 0.18d && pbf <= 0.28d) {
            return 2;
        }
        if (pbf < 0.18d) {
            return 1;
        }
        if (pbf > 0.28d) {
            return 3;
        }
        return 0;
    }

    public int judgeFemaleBodyFat(double pbf) {
        if (pbf >= 0.18d && pbf <= 0.28d) {
            return 2;
        }
        if (pbf < 0.18d) {
            return 1;
        }
        if (pbf > 0.28d) {
            return 3;
        }
        return 0;
    }

    /**
     * Despite the name, this grades body-fat fraction, not weight. The six bands start at 18%,
     * 22%, 26%, 29% and 35%, so 0.27 gives 4.
     */
    @Override
    public int judgeFemaleWeight(double PBF) {
        if (PBF < 0.18d) {
            return this.weightLevel1;
        }
        if (PBF >= 0.18d && PBF < 0.22d) {
            return this.weightLevel2;
        }
        if (PBF >= 0.22d && PBF < 0.26d) {
            return this.weightLevel3;
        }
        if (PBF >= 0.26d && PBF < 0.29d) {
            return this.weightLevel4;
        }
        if (PBF >= 0.29d && PBF < 0.35d) {
            return this.weightLevel5;
        }
        if (PBF >= 0.35d) {
            return this.weightLevel6;
        }
        return 0;
    }

    /**
     * Same grid and codes as judgeFemaleBody; sex affects the outcome only through the thresholds
     * passed in.
     */
    @Override
    public int judgeMaleBody(double PBF, double bmi, double pbf1, double bmi1) {
        if (PBF < pbf1 && bmi < 18.5d) {
            return this.bodyType7;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi < 18.5d) {
            return this.bodyType4;
        }
        if (PBF >= bmi1 && bmi < 18.5d) {
            return this.bodyType1;
        }
        if (PBF < pbf1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType8;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType5;
        }
        if (PBF >= bmi1 && bmi >= 18.5d && bmi < 24.0d) {
            return this.bodyType2;
        }
        if (PBF < pbf1 && bmi >= 24.0d) {
            return this.bodyType9;
        }
        if (PBF >= pbf1 && PBF < bmi1 && bmi >= 24.0d) {
            return this.bodyType6;
        }
        if (PBF >= bmi1 && bmi >= 24.0d) {
            return this.bodyType3;
        }
        return 0;
    }

    /**
     * Male band is 10%–20% inclusive, with the same codes as the female version.
     */
    @Override
    public int judgeMaleBodyFat() {
        double pbf = getMalePbf();
        if (pbf >= 0.1d && pbf <= 0.2d) {
            return 2;
        }
        if (pbf < 0.1d) {
            return 1;
        }
        if (pbf > 0.2d) {
            return 3;
        }
        return 0;
    }

    public int judgeMaleBodyFat(double pbf) {
        if (pbf >= 0.1d && pbf <= 0.2d) {
            return 2;
        }
        if (pbf < 0.1d) {
            return 1;
        }
        if (pbf > 0.2d) {
            return 3;
        }
        return 0;
    }

    /**
     * The male bands start at 16%, 20%, 24%, 28% and 30%, so 0.1857 gives 2.
     */
    @Override
    public int judgeMaleWeight(double PBF) {
        if (PBF < 0.16d) {
            return this.weightLevel1;
        }
        if (PBF >= 0.16d && PBF < 0.2d) {
            return this.weightLevel2;
        }
        if (PBF >= 0.2d && PBF < 0.24d) {
            return this.weightLevel3;
        }
        if (PBF >= 0.24d && PBF < 0.28d) {
            return this.weightLevel4;
        }
        if (PBF >= 0.28d && PBF < 0.3d) {
            return this.weightLevel5;
        }
        if (PBF >= 0.3d) {
            return this.weightLevel6;
        }
        return 0;
    }

    /**
     * Uses the same 13.95%–17.05% range as getMinProteinWeight and getMaxProteinWeight, with both
     * ends counted as normal.
     */
    public int judgeProtein() {
        double ps = getProteinScale();
        if (ps < 0.1395d) {
            return 1;
        }
        if (ps >= 0.1395d && ps <= 0.1705d) {
            return 2;
        }
        return 3;
    }

    /**
     * Only two codes are possible; values below 0.5 are graded 3, the same as values above 14.
     */
    @Override
    public int judgeVisceralFat(double visceralFat) {
        if (visceralFat >= 0.5d && visceralFat <= 14.0d) {
            return 2;
        }
        return 3;
    }

    /**
     * Tests the raw water ratio from the constructor against 54%–66% inclusive.
     */
    public int judgeWater() {
        if (this.waterRatio < 0.54d) {
            return 1;
        }
        if (this.waterRatio >= 0.54d && this.waterRatio <= 0.66d) {
            return 2;
        }
        return 3;
    }

    public int judgeWeight() {
        return this.sex == 1 ? judgeMaleWeight(getMalePbf()) : judgeFemaleWeight(getFemalePbf());
    }

    /**
     * weight1 is compared against body-fat thresholds, so it must be a fraction such as 0.22, not
     * a mass in kilograms.
     */
    public int judgeWeight(int sex2, double weight1) {
        return sex2 == 1 ? judgeMaleWeight(weight1) : judgeFemaleWeight(weight1);
    }

    /**
     * Same scheme as the female table with lower cut points. The narrow 16.55–16.8 band gives 5,
     * and -1 is reached only for NaN.
     */
    @Override
    public int maleHepaticAdiposeInfiltration(double e) {
        if (e < 10.0d) {
            return 0;
        }
        if (10.0d <= e && e < 11.9d) {
            return 1;
        }
        if (11.9d <= e && e < 13.6d) {
            return 2;
        }
        if (13.6d <= e && e < 14.9d) {
            return 3;
        }
        if (14.9d <= e && e < 16.55d) {
            return 4;
        }
        if (16.55d <= e && e < 16.8d) {
            return 5;
        }
        if (16.8d <= e && e < 17.7d) {
            return 6;
        }
        if (17.7d <= e && e < 19.3d) {
            return 7;
        }
        if (19.3d <= e && e < 22.0d) {
            return 8;
        }
        if (22.0d <= e) {
            return 9;
        }
        return -1;
    }

    /**
     * These interface bounds are fixed shares of measured weight, or factors on the sex-specific
     * standards, independent of the stored sex.
     */
    @Override
    public double maxBone() {
        return this.weight * 0.055d;
    }

    @Override
    public double maxFemaleFat() {
        return this.weight * 0.28d;
    }

    /**
     * 82.5% of female standard muscle times 0.77: 160 cm gives 0.825 × 38.33 × 0.77 = 24.35 kg.
     */
    @Override
    public double maxFemaleSkeletalMuscle() {
        return 0.8250000000000001d * getFemaleStandardMuscle() * 0.77d;
    }

    @Override
    public double maxFemaleWeight() {
        return getFemaleStandardWeight() * 1.1d;
    }

    @Override
    public double maxMaleFat() {
        return this.weight * 0.2d;
    }

    @Override
    public double maxMaleMuscle() {
        return 1.1d * getMaleStandardMuscle();
    }

    @Override
    public double maxMaleSkeletalMuscle() {
        return 0.8250000000000001d * getMaleStandardMuscle() * 0.82d;
    }

    @Override
    public double maxMaleWeight() {
        return getMaleStandardWeight() * 1.1d;
    }

    @Override
    public double maxProtein() {
        return this.weight * 0.1705d;
    }

    @Override
    public double maxWater() {
        return this.weight * 0.66d;
    }

    /**
     * Upper female muscle bound, 110% of female standard muscle, the counterpart of maxMaleMuscle.
     */
    @Override
    public double maxemaleMuscle() {
        return 1.1d * getFemaleStandardMuscle();
    }

    @Override
    public double minBone() {
        return this.weight * 0.045d;
    }

    @Override
    public double minFemaleFat() {
        return this.weight * 0.18d;
    }

    @Override
    public double minFemaleMuscle() {
        return 0.9d * getFemaleStandardMuscle();
    }

    @Override
    public double minFemaleSkeletalMuscle() {
        return 0.675d * getFemaleStandardMuscle() * 0.77d;
    }

    @Override
    public double minFemaleWeight() {
        return getFemaleStandardWeight() * 0.9d;
    }

    @Override
    public double minMaleFat() {
        return this.weight * 0.1d;
    }

    @Override
    public double minMaleMuscle() {
        return 0.9d * getMaleStandardMuscle();
    }

    @Override
    public double minMaleSkeletalMuscle() {
        return 0.675d * getMaleStandardMuscle() * 0.82d;
    }

    @Override
    public double minMaleWeight() {
        return getMaleStandardWeight() * 0.9d;
    }

    @Override
    public double minProtein() {
        return this.weight * 0.1395d;
    }

    @Override
    public double minWater() {
        return this.weight * 0.54d;
    }
}
