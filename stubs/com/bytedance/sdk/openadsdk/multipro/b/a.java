// Stand-in for the CSJ ad SDK (not the real SDK): the (obfuscated) video model of an express ad.
package com.bytedance.sdk.openadsdk.multipro.b;

public class a {
}
