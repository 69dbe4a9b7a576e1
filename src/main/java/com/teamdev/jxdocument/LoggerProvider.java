package com.teamdev.jxdocument;

import java.util.logging.Logger;

/**
 * Holds the one logger that all classes of the library write to.
 */
final class LoggerProvider {

    /**
     * Created once with the class; every caller shares this instance, with its level and handlers.
     */
    private static final Logger logger = Logger.getLogger("com.teamdev.jxdocument");

    private LoggerProvider() {
    }

    /**
     * Gets the library's logger.
     *
     * @return logger.
     */
    static Logger getLogger() {
        return logger;
    }

}
