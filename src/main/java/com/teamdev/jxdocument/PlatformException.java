package com.teamdev.jxdocument;

/**
 * Thrown when the operating system or the Java runtime is not supported.
 */
final class PlatformException extends RuntimeException {

    /**
     * Unchecked; DocumentTest expects it wrapped in ExceptionInInitializerError.
     */
    PlatformException(String message) {
        super(message);
    }

}
