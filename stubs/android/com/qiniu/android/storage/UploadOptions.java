// Stands in for the Qiniu upload SDK's UploadOptions (kept out: it holds public upload addresses): extra upload settings; the app passes null.
package com.qiniu.android.storage;

/** Extra settings of an upload; the app passes none. */
public class UploadOptions {
}
