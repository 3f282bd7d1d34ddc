/*
 * Immutable SDK settings made through Builder. The only setting is debug, which stays false unless
 * withDebug is called before build, and it is copied once into the config.
 */
package com.reyun.solar.engine;

/**
 * SDK配置
 */
public final class SolarEngineConfig {
    private final boolean debug;

    private SolarEngineConfig(Builder builder) {
        this.debug = builder.debug;
    }

    /**
     * 调试模式下输出调试日志
     */
    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder withDebug() {
            this.debug = true;
            return this;
        }

        public SolarEngineConfig build() {
            return new SolarEngineConfig(this);
        }
    }
}
