// Stand-in for the CSJ ad SDK (not the real SDK): the settings handed to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

/**
 * The builder only stores the values. This stub never reads them, because TTAdSdk.init just keeps
 * the config as the sign that init ran.
 */
public class TTAdConfig {
    private String appId;
    private String appName;
    private boolean useTextureView;
    private boolean allowShowNotify;
    private boolean debug;
    private int[] directDownloadNetworkType;
    private boolean supportMultiProcess;
    private String[] needClearTaskReset;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder useTextureView(boolean use) { config.useTextureView = use; return this; }
        public Builder allowShowNotify(boolean allow) { config.allowShowNotify = allow; return this; }
        public Builder debug(boolean debug) { config.debug = debug; return this; }
        public Builder directDownloadNetworkType(int... types) { config.directDownloadNetworkType = types; return this; }
        public Builder supportMultiProcess(boolean support) { config.supportMultiProcess = support; return this; }
        public Builder needClearTaskReset(String... activities) { config.needClearTaskReset = activities; return this; }
        public TTAdConfig build() { return config; }
    }
}
