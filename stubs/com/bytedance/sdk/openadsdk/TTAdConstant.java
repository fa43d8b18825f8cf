// Stand-in for the CSJ ad SDK (not the real SDK): constants shared by the SDK and its callers.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    // what a click on a stand-in ad does (opens a browser) and how its creative looks
    static final int INTERACTION_TYPE_BROWSER = 2;
    static final int IMAGE_MODE_LARGE_IMG = 3;
    static final int IMAGE_MODE_VIDEO_VERTICAL = 15;
    static final long VIDEO_MS = 15_000; // length of a stand-in video

    public enum RitScenes { CUSTOMIZE_SCENES }
}
