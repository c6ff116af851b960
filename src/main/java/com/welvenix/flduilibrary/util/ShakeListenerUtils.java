package com.welvenix.flduilibrary.util;

/**
 * 摇一摇监听；app 只用到这个类型（FoodSensorActivity 的字段），没有成员被调用。
 */
public class ShakeListenerUtils {
}
