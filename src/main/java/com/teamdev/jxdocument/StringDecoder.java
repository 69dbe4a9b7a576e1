package com.teamdev.jxdocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one licence entry of <code>name: value</code> lines, and passes the library's constants
 * through <code>decode</code>.
 */
final class StringDecoder {

    private static final String SEPARATOR = ": ";

    private final Map<String, String> values;

    /**
     * Reads the entry; a line without the separator, such as a date line, is skipped.
     */
    StringDecoder(InputStream inputStream) throws IOException {
        this.values = new HashMap<String, String>();
        // No charset is given, so the platform default decodes the bytes. The stream is not closed
        // here; the caller owns it.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            final int separatorIndex = line.indexOf(SEPARATOR);
            // Greater than zero, so a line starting with ": " has no name and is skipped. Only the
            // first ": " splits: "Owner: a: b" gives name "Owner", value "a: b". A repeated name
            // keeps its last value.
            if (separatorIndex > 0) {
                this.values.put(line.substring(0, separatorIndex),
                        line.substring(separatorIndex + SEPARATOR.length()));
            }
        }
    }

    /**
     * Gets the value of the named line.
     *
     * @param name name before the separator.
     * @return value, or null when the entry has no such line.
     */
    String getValue(String name) {
        return this.values.get(name);
    }

    /**
     * Stand-in for the decoding of the library's hidden constants: no decoder is written here, so
     * the constant is handed back unchanged.
     */
    static String decode(String encoded) {
        return encoded;
    }

}
