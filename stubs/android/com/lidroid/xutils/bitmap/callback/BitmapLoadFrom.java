// Stands in for xUtils 2's BitmapLoadFrom (not served): where a loaded bitmap came from.
package com.lidroid.xutils.bitmap.callback;

/** Where a bitmap came from; this replacement always downloads it. */
public enum BitmapLoadFrom { URI }
