// Stand-in for the CSJ ad SDK (not the real SDK): the reasons a user can give for disliking an ad.
package com.bytedance.sdk.openadsdk;

public class DislikeInfo {
    final String[] reasons = {"不感兴趣", "看过了", "内容质量差"};
}
