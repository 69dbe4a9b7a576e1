/*
 * Tests how NativeLibraryLoader.findNativeLibrary resolves a library name: from the folder in the
 * jxdocument.library.path property, by copying a classpath resource into that folder when the file
 * is missing, or by throwing IllegalStateException when neither exists. One test reloads the
 * library classes through a class loader whose resource streams report one available byte, to show
 * the copy is still whole; another gives the temp folder to another user and expects refusal.
 */
package com.teamdev.jxdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

    /**
     * Saved per instance, and JUnit makes a new instance for each test, so clearProperty can
     * restore java.io.tmpdir after a test that changes it.
     */
    private final String tmpDir = System.getProperty("java.io.tmpdir");

    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
        System.setProperty("java.io.tmpdir", this.tmpDir);
    }

    @Test
    public void findsLibraryInPropertyFolder() throws IOException {
        final File library = this.folder.newFile("libfound.so");
        System.setProperty(PROPERTY, this.folder.getRoot().getPath());

        assertEquals(library, NativeLibraryLoader.findNativeLibrary("libfound.so"));
    }

    @Test
    public void extractsLibraryFromClasspathIntoPropertyFolder() {
        // The folder does not exist yet; the assertions show the loader creates it and writes the
        // resource into it.
        final File libraryFolder = new File(this.folder.getRoot(), "missing");
        System.setProperty(PROPERTY, libraryFolder.getPath());

        final File library = NativeLibraryLoader.findNativeLibrary(RESOURCE);

        assertEquals(new File(libraryFolder, RESOURCE), library);
        // 19 bytes, the length of the resource's text, so the whole resource was copied.
        assertEquals("test library bytes\n".length(), library.length());
    }

    @Test(expected = IllegalStateException.class)
    public void failsWhenLibraryIsNowhere() {
        System.setProperty(PROPERTY, this.folder.getRoot().getPath());

        NativeLibraryLoader.findNativeLibrary("libnowhere.so");
    }

    @Test
    public void extractsWholeLibraryWhenStreamReportsFewerBytes() throws Exception {
        System.setProperty(PROPERTY, this.folder.getRoot().getPath());
        final ClassLoader parent = getClass().getClassLoader();
        // Loads the library's classes anew, so that the loader's resource lookup comes here; its
        // stream reports one available byte.
        final ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only library classes not yet defined by this loader are defined again; others
                // come from the parent, and a repeated request returns the class already defined,
                // since defineClass rejects a second definition of a name.
                if (!name.startsWith("com.teamdev.jxdocument.") || findLoadedClass(name) != null) {
                    return super.loadClass(name, resolve);
                }
                try {
                    // Reads the class file bytes from the parent's resources; turning the URL into
                    // a Path assumes those classes lie in a directory rather than a jar.
                    final byte[] bytes = Files.readAllBytes(
                            Paths.get(parent.getResource(name.replace('.', '/') + ".class").toURI()));
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException | URISyntaxException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public URL getResource(final String name) {
                try {
                    return new URL(null, "test:" + name, new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            return new URLConnection(url) {
                                @Override
                                public void connect() {
                                }

                                @Override
                                public InputStream getInputStream() {
                                    return new FilterInputStream(parent.getResourceAsStream(name)) {
                                        @Override
                                        public int available() {
                                            // A copy that sized its buffer or stopped by
                                            // available() would write one byte, which the final
                                            // length check catches.
                                            return 1;
                                        }
                                    };
                                }
                            };
                        }
                    });
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        final Method find = loader.loadClass(NativeLibraryLoader.class.getName())
                .getDeclaredMethod("findNativeLibrary", String.class);
        // The reloaded class is in a different runtime package because its class loader differs,
        // so package access no longer applies and setAccessible is needed.
        find.setAccessible(true);

        final File library = (File) find.invoke(null, RESOURCE);

        assertEquals("test library bytes\n".length(), library.length());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesTempFolderOfAnotherUser() throws IOException {
        // Points java.io.tmpdir at the temporary folder, where the next line makes the library
        // folder named with a version and the user name.
        System.setProperty("java.io.tmpdir", this.folder.getRoot().getPath());
        final Path libraryFolder = this.folder.newFolder("jxdocument-1.2-" + System.getProperty("user.name")).toPath();
        Files.createFile(libraryFolder.resolve(RESOURCE));
        // Needs the right to give a file away, which root has.
        Files.setOwner(libraryFolder, libraryFolder.getFileSystem().getUserPrincipalLookupService()
                .lookupPrincipalByName("nobody"));

        // Expected to throw because the library folder's owner is no longer the current user.
        NativeLibraryLoader.findNativeLibrary(RESOURCE);
    }

}
