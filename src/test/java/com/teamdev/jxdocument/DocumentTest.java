/*
 * Checks that constructing a Document on this runtime fails in static initialization with a
 * PlatformException as the cause. The input is an empty temporary file, so the test relies on the
 * failure coming before its content matters.
 */
package com.teamdev.jxdocument;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingStopsAtThePlatformCheckOnThisRuntime() throws IOException {
        final File file = this.folder.newFile("any.pdf");
        try {
            new Document(file);
            fail("Document must not open on Java " + System.getProperty("java.specification.version"));
        } catch (ExceptionInInitializerError error) {
            assertTrue(error.getCause() instanceof PlatformException);
        }
    }

}
