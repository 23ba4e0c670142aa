// Stand-in for the NG ad SDK's init configuration, written from JiuyouAdObserver's use of it.
package cn.sirius.nga.config;

public class NGAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;
    private final int themeStatus;
    private final boolean supportMultiProcess;
    private final NGCustomController customController;

    private NGAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
        this.themeStatus = builder.themeStatus;
        this.supportMultiProcess = builder.supportMultiProcess;
        this.customController = builder.customController;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private int themeStatus;
        private boolean supportMultiProcess;
        private NGCustomController customController;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setThemeStatus(int themeStatus) {
            this.themeStatus = themeStatus;
            return this;
        }

        public Builder setSupportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder setCustomController(NGCustomController customController) {
            this.customController = customController;
            return this;
        }

        /**
         * No field of this config is read in this stub, since NGAdSdk.init ignores the config it
         * is given. The app id, debug flag and the privacy controller's switches therefore change
         * nothing here, while the real SDK applies them at init.
         */
        public NGAdConfig build() {
            return new NGAdConfig(this);
        }
    }
}
