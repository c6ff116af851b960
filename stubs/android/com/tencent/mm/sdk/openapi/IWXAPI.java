// Stands in for the WeChat SDK's IWXAPI (no WeChat here): the app only keeps a reference.
package com.tencent.mm.sdk.openapi;

/** A handle on the WeChat app; the app calls nothing on it. */
public interface IWXAPI {
}
