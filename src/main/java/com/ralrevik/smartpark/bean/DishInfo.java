package com.ralrevik.smartpark.bean;

import java.util.List;
import java.util.Map;

/** A shop's menu: foodmap maps each category name to its dishes; tell "true" marks a favourite. */
public class DishInfo {
	private String tell;
	private Map<Object, List<Foods>> foodmap;

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public Map<Object, List<Foods>> getFoodmap() {
		return foodmap;
	}

	public void setFoodmap(Map<Object, List<Foods>> foodmap) {
		this.foodmap = foodmap;
	}
}
