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

	public Map<Object, List<Foods>> getFoodmap() {
		return foodmap;
	}
}
