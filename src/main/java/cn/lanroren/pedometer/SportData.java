/*
 * Holds one day's step, distance, calorie and activity-time totals in plain fields, with no checks
 * and no derived values. Only date, steps, distance, total calories and total effect time can be
 * read back through getters. The metabolic, sport, free and longest-time fields and the split
 * calories can only be set.
 */
package cn.lanroren.pedometer;

/**
 * One day of pedometer data. Distance in metres, times in seconds.
 */
public class SportData {
    /**
     * The day the totals belong to, kept as the given string with no parsing.
     */
    private String date;
    /**
     * Counts and times are ints, while distance and calories are floats, so fractional metres and
     * calories keep their fraction.
     */
    private int total_step;
    private float total_distance;
    private float total_calories;
    private float metabolic;
    private int total_sport_time;
    private int total_free_time;
    private int longest_sport_time;
    private int longest_free_time;
    private int total_effect_time;
    private int longest_effect_time;
    private float sport_calories;
    private float free_calories;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal_step() {
        return total_step;
    }

    public void setTotal_step(int total_step) {
        this.total_step = total_step;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public float getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(float total_calories) {
        this.total_calories = total_calories;
    }

    public void setMetabolic(float metabolic) {
        this.metabolic = metabolic;
    }

    public void setTotal_sport_time(int total_sport_time) {
        this.total_sport_time = total_sport_time;
    }

    public void setTotal_free_time(int total_free_time) {
        this.total_free_time = total_free_time;
    }

    public void setLongest_sport_time(int longest_sport_time) {
        this.longest_sport_time = longest_sport_time;
    }

    public void setLongest_free_time(int longest_free_time) {
        this.longest_free_time = longest_free_time;
    }

    public int getTotal_effect_time() {
        return total_effect_time;
    }

    public void setTotal_effect_time(int total_effect_time) {
        this.total_effect_time = total_effect_time;
    }

    public void setLongest_effect_time(int longest_effect_time) {
        this.longest_effect_time = longest_effect_time;
    }

    public void setSport_calories(float sport_calories) {
        this.sport_calories = sport_calories;
    }

    public void setFree_calories(float free_calories) {
        this.free_calories = free_calories;
    }
}
