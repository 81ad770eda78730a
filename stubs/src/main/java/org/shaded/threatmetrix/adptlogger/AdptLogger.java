/*
 * Stand-in for the adapter logger library, which no registry serves: the members that the adapter
 * calls, writing one line per event through slf4j.
 */
package org.shaded.threatmetrix.adptlogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs events as "PRODUCT-CODE message", e.g. "ITMX-005 Device profiling should have been done ...",
 * with the event's exception after the line when it has one.
 */
public class AdptLogger {
    private final Logger logger;
    private final LoggerConfiguration configuration;

    public AdptLogger(String name, LoggerConfiguration configuration) {
        this.logger = LoggerFactory.getLogger(name);
        this.configuration = configuration;
    }

    public Logger getLogger() {
        return logger;
    }

    public void debug(String message) {
        logger.debug("{} {}", configuration.getProductCode(), message);
    }

    public void debug(Event event) {
        logger.debug(line(event), event.getException());
    }

    public void warn(Event event) {
        logger.warn(line(event), event.getException());
    }

    public void error(Event event) {
        logger.error(line(event), event.getException());
    }

    private String line(Event event) {
        String prefix = configuration.getProductCode();
        if (event.getCode() != null) {
            prefix = prefix + "-" + event.getCode();
        }
        return prefix + " " + event.getMessage();
    }
}
