/*
 * Pairs a Foods with the name of the category it was listed under. Both are Serializable, so the
 * pair can be put into an Intent or Bundle.
 */
package com.ralrevik.smartpark.bean;

import java.io.Serializable;

/** A dish with the name of its category. */
public class FoodBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Foods food;
	private String foodType;

	public Foods getFood() {
		return food;
	}

	public void setFood(Foods food) {
		this.food = food;
	}

	public String getFoodType() {
		return foodType;
	}

	public void setFoodType(String foodType) {
		this.foodType = foodType;
	}
}
