// Stand-in for the CSJ ad SDK (not the real SDK): what an ad request asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int adCount = 1;
    float expressWidth;
    float expressHeight;
    private int imageWidth;
    private int imageHeight;
    private boolean supportDeepLink;
    private String userID;
    private String mediaExtra;
    private int orientation;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { slot.expressWidth = width; slot.expressHeight = height; return this; }
        public Builder setImageAcceptedSize(int width, int height) { slot.imageWidth = width; slot.imageHeight = height; return this; }
        public Builder setSupportDeepLink(boolean support) { slot.supportDeepLink = support; return this; }
        public Builder setUserID(String userID) { slot.userID = userID; return this; }
        public Builder setMediaExtra(String extra) { slot.mediaExtra = extra; return this; }
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public AdSlot build() { return slot; }
    }
}
