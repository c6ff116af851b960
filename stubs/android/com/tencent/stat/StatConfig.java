// Stands in for Tencent MTA's StatConfig (statistics are not sent here): the statistics settings, taken and not used.
package com.tencent.stat;

/** Statistics settings; this stand-in collects nothing, so they change nothing. */
public class StatConfig {
	public static void setDebugEnable(boolean debugEnable) {
	}

	public static void setAutoExceptionCaught(boolean autoExceptionCaught) {
	}

	public static void setEnableSmartReporting(boolean enableSmartReporting) {
	}

	public static void setMTAPreferencesFileName(String fileName) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
