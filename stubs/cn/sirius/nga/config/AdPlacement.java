// Stand-in for the NG ad SDK's ad slot description, written from JiuyouAdObserver's use of it.
package cn.sirius.nga.config;

public class AdPlacement {
    private final String codeId;
    private final int orientation;
    private final int adType;

    private AdPlacement(Builder builder) {
        this.codeId = builder.codeId;
        this.orientation = builder.orientation;
        this.adType = builder.adType;
    }

    public static class Builder {
        private String codeId;
        private int orientation;
        private int adType;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        /**
         * Here build() copies the fields without checks, and nothing in this stub reads them, so
         * code id, orientation and ad type have no effect.
         */
        public AdPlacement build() {
            return new AdPlacement(this);
        }
    }
}
