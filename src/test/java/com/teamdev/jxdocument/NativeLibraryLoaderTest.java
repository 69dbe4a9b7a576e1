package com.teamdev.jxdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeLibraryLoaderTest {

    private static final String PROPERTY = "jxdocument.library.path";

    /**
     * A classpath resource of the tests, standing where the native library lies in the jar.
     */
    private static final String RESOURCE = "jxdocument-test-library.bin";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
    }

    @Test
    public void findsLibraryInPropertyFolder() throws IOException {
        final File library = this.folder.newFile("libfound.so");
        System.setProperty(PROPERTY, this.folder.getRoot().getPath());

        assertEquals(library, NativeLibraryLoader.findNativeLibrary("libfound.so"));
    }

    @Test
    public void extractsLibraryFromClasspathIntoPropertyFolder() {
        final File libraryFolder = new File(this.folder.getRoot(), "missing");
        System.setProperty(PROPERTY, libraryFolder.getPath());

        final File library = NativeLibraryLoader.findNativeLibrary(RESOURCE);

        assertEquals(new File(libraryFolder, RESOURCE), library);
        assertEquals("test library bytes\n".length(), library.length());
    }

    @Test(expected = IllegalStateException.class)
    public void failsWhenLibraryIsNowhere() {
        System.setProperty(PROPERTY, this.folder.getRoot().getPath());

        NativeLibraryLoader.findNativeLibrary("libnowhere.so");
    }

}
