/*
 * Holds one cart line and makes it Parcelable. The private constructor reads the fields in exactly
 * the order writeToParcel writes them. CREATOR is the entry Android looks up to rebuild beans, and
 * arrays of them, from a Parcel.
 */
package com.ralrevik.smartpark.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A dish in the cart: number is how many, countPrice their total. */
public class FoodCartBean implements Parcelable {
	private String foodId;
	private String name;
	private String photo;
	private String grade;
	private String description;
	private float price;
	/**
	 * Only set from outside and carried through the Parcel; nothing here computes it from price
	 * and number.
	 */
	private float countPrice;
	private int number;

	public FoodCartBean() {
	}

	/**
	 * Any change to this read order, or to the write order below, must be made in both places, or
	 * the fields come back shifted.
	 */
	private FoodCartBean(Parcel in) {
		foodId = in.readString();
		name = in.readString();
		photo = in.readString();
		grade = in.readString();
		description = in.readString();
		price = in.readFloat();
		countPrice = in.readFloat();
		number = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(foodId);
		dest.writeString(name);
		dest.writeString(photo);
		dest.writeString(grade);
		dest.writeString(description);
		dest.writeFloat(price);
		dest.writeFloat(countPrice);
		dest.writeInt(number);
	}

	@Override
	public int describeContents() {
		// 0 declares that the Parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Parcelable requires a public static field named CREATOR.
	 */
	public static final Parcelable.Creator<FoodCartBean> CREATOR = new Parcelable.Creator<FoodCartBean>() {
		@Override
		public FoodCartBean createFromParcel(Parcel in) {
			return new FoodCartBean(in);
		}

		@Override
		public FoodCartBean[] newArray(int size) {
			return new FoodCartBean[size];
		}
	};

	public String getFoodId() {
		return foodId;
	}

	public void setFoodId(String foodId) {
		this.foodId = foodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getDescription() {
		return description;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setCountPrice(float countPrice) {
		this.countPrice = countPrice;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
