package com.ralrevik.smartpark.util;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small helpers: location setup, array to list, countdown text. */
public class Utils {

	/** Asks the client for precise Baidu coordinates with the street address. */
	public static void InitLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		locationClient.setLocOption(option);
	}

	/** Returns the items in a new list that can grow. */
	public static List<String> arrayToList(String[] array) {
		return new ArrayList<String>(Arrays.asList(array));
	}

	/** Countdown text: 899000 gives "14分59秒", 3723000 gives "1小时02分03秒". */
	public static String formatTime(long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		if (hours > 0) {
			return String.format("%d小时%02d分%02d秒", hours, minutes, seconds % 60);
		}
		return String.format("%d分%02d秒", minutes, seconds % 60);
	}
}
