package com.calrovia.ble.bean;

/**
 * Stand-in for the Calrovia BLE SDK's pedometer record (SDK not available): the pedometer's
 * counters at time utc (epoch seconds). exerciseTime is in minutes, distance in metres, calories
 * in kcal.
 */
public class PedometerData {
	private int walkSteps;
	private int runSteps;
	private int exerciseTime;
	private double calories;
	private int distance;
	private long utc;

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public int getExerciseTime() {
		return exerciseTime;
	}

	public void setExerciseTime(int exerciseTime) {
		this.exerciseTime = exerciseTime;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}
}
