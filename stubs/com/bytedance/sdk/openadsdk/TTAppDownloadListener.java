// Stand-in for the CSJ ad SDK (not the real SDK): download progress listener of app-download ads.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
}
