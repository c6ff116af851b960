// Stands in for Tencent MTA's StatReportStrategy (statistics are not sent here): when statistics would be sent.
package com.tencent.stat;

/** When statistics would be sent. */
public enum StatReportStrategy { INSTANT, APP_LAUNCH }
