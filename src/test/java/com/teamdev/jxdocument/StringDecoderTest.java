/*
 * Checks how StringDecoder splits lines at the first colon followed by a space and skips lines
 * without one.
 */
package com.teamdev.jxdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class StringDecoderTest {

    @Test
    public void readsNameValueLinesAndSkipsOthers() throws IOException {
        final StringDecoder entry = new StringDecoder(new ByteArrayInputStream(
                "Sat Aug 01 00:00:00 UTC 2026\nProduct: jxdocument\nOwner: a: b\n".getBytes()));

        assertEquals("jxdocument", entry.getValue("Product"));
        // Only the first separator splits the line, so the value keeps the later one.
        assertEquals("a: b", entry.getValue("Owner"));
        // The first line has colons but none followed by a space, so it is skipped and no name is
        // made from its start.
        assertNull(entry.getValue("Sat Aug 01 00"));
    }

}
