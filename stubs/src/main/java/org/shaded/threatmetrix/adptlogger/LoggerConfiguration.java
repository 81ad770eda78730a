/*
 * Stand-in for the adapter logger library, which no registry serves: the members that the adapter
 * calls, writing one line per event through slf4j.
 */
package org.shaded.threatmetrix.adptlogger;

/**
 * The one logging configuration that every logger of an adapter shares. The product code that
 * build() sets shows on every line logged after it, by loggers made before or after.
 */
public class LoggerConfiguration {
    private static final LoggerConfiguration INSTANCE = new LoggerConfiguration();
    private volatile String productCode;

    private LoggerConfiguration() {
    }

    public static LoggerConfiguration getInstance() {
        return INSTANCE;
    }

    public String getProductCode() {
        return productCode;
    }

    public static class LoggerConfigurationBuilder {
        private final String productCode;

        public LoggerConfigurationBuilder(String productCode) {
            this.productCode = productCode;
        }

        public LoggerConfiguration build() {
            INSTANCE.productCode = productCode;
            return INSTANCE;
        }
    }
}
