package com.welvenix.flduilibrary.util;

/**
 * 摇一摇监听工具
 */
public class ShakeListenerUtils {
}
