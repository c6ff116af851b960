// Stands in for xUtils 2's BitmapDisplayConfig (not served): how a bitmap is shown; handed to load callbacks.
package com.lidroid.xutils.bitmap;

/** The display settings of a load; no setting is used by the app, so it carries none. */
public class BitmapDisplayConfig {
}
