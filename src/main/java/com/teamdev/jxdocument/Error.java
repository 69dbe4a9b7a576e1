package com.teamdev.jxdocument;

/**
 * Describes the error codes that <code>Library.FPDF_GetLastError()</code> returns.
 */
final class Error {

    private Error() {
    }

    /**
     * Gets a readable description of the native error code.
     *
     * @param errorCode code returned by the native library.
     * @return error description.
     */
    static String getDescription(int errorCode) {
        // Codes 0 to 6 each have their own text, which ErrorTest relies on. Any other value,
        // negative ones too, falls to default and keeps the number, e.g. 42 gives "Unknown error
        // code: 42.".
        switch (errorCode) {
            case 0:
                return "Success.";
            case 1:
                return "Unknown error.";
            case 2:
                return "File not found or could not be opened.";
            case 3:
                return "File not in PDF format or corrupted.";
            case 4:
                return "Password required or incorrect password.";
            case 5:
                return "Unsupported security scheme.";
            case 6:
                return "Page not found or content error.";
            default:
                return "Unknown error code: " + errorCode + ".";
        }
    }

}
