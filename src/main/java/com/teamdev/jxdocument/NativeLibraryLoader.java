/*
 * Locates the native library file that Document passes to System.load, and extracts it from the
 * class path when no copy is on disk. Locations are tried in this order: the directory in the
 * jxdocument.library.path property, a per-user directory under the temp directory, the working
 * directory, and then extraction into that per-user directory. When the property is set, only its
 * directory is tried. In the per-user temp directory, the directory and the file are refused when
 * another user owns them. When no location holds the file and the class path has no copy, an
 * IllegalStateException is thrown.
 */
package com.teamdev.jxdocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

final class NativeLibraryLoader {

    private final static Logger logger = LoggerProvider.getLogger();

    static File findNativeLibrary(String libFileName) {
        logger.log(Level.INFO, "Finding native library in the 'jxdocument.library.path' System Property...");

        final String libraryPath = System.getProperty("jxdocument.library.path");
        // When the property is set, the temp and working directories are never searched.
        if (libraryPath != null) {
            logger.info("jxdocument.library.path='" + libraryPath + '\'');

            final File libDir = new File(libraryPath);
            // A missing directory is not an error here, because extractNativeLibrary creates it
            // with mkdir.
            if (libDir.exists() && libDir.isDirectory()) {
                File libFile = new File(libDir, libFileName);
                if (libFile.exists() && libFile.isFile()) {
                    return libFile;
                }
            }

            logger.log(Level.INFO, "Extracting native library into the directory specified by 'jxdocument.library.path' property...");
            // A name that exists but is not a regular file is overwritten by extraction, or fails
            // there with a RuntimeException.
            File extractedLibFile = extractNativeLibrary(libDir, libFileName);
            if (extractedLibFile == null) {
                throw new IllegalStateException("Failed to find '" + libFileName +
                        "inside JAR files and in the location provided via 'jxdocument.library.path' System Property.");
            }

            return extractedLibFile;
        }

        logger.log(Level.INFO, "Finding native library in user's temp directory...");

        final String tmpDir = System.getProperty("java.io.tmpdir");
        // The extracted copy is kept here, so later runs find it without extracting again. Each
        // user has a directory of their own, and one that another user owns is refused.
        final File libDir = new File(tmpDir, "jxdocument-1.2-" + System.getProperty("user.name"));
        // Does nothing while the directory is absent, so a first run goes on to extraction, which
        // creates the directory.
        checkOwnedByUser(libDir);
        if (libDir.exists() && libDir.isDirectory()) {
            final File libraryFile = new File(libDir, libFileName);
            // Checked before the exists test so that another user's file is refused and never
            // returned.
            checkOwnedByUser(libraryFile);
            if (libraryFile.exists() && libraryFile.isFile()) {
                return libraryFile;
            }
        }

        logger.log(Level.INFO, "Finding native library in working directory...");

        // Files found here get no ownership check.
        final String currentDir = System.getProperty("user.dir");
        final File libraryFile = new File(currentDir, libFileName);
        if (libraryFile.exists() && libraryFile.isFile()) {
            return libraryFile;
        }


        logger.log(Level.INFO, "Extracting native library into user's temp directory...");
        // libDir is still the per-user temp directory, so extracting here creates it and stores
        // the copy that later runs find.
        File extractedLibFile = extractNativeLibrary(libDir, libFileName);

        if (extractedLibFile == null) {
            throw new IllegalStateException(
                    "Failed to find '" + libFileName + "in user's temp directory, working directory," +
                            " and inside JAR files");
        }

        return extractedLibFile;
    }

    /**
     * Returns null only when the class path has no such resource. A failed mkdir throws
     * IllegalStateException, and a failed copy throws a RuntimeException that wraps the
     * IOException.
     */
    private static File extractNativeLibrary(File libDir, String libName) {
        // The leading slash makes the lookup absolute, from the class path root rather than this
        // package.
        final URL libraryEntry = Library.class.getResource('/' + libName);
        if(libraryEntry == null) {
            return null;
        }
        File libFile = new File(libDir, libName);

        if (!libDir.exists()) {
            // mkdir creates only the last directory, so the parent, such as the temp directory,
            // must already exist.
            if (!libDir.mkdir()) {
                throw new IllegalStateException(
                        "Failed to create directory: " + libDir.getAbsolutePath());
            }
        }

        try {
            // FileOutputStream truncates any file already at this path, so a stale copy is
            // replaced.
            FileChannel destinationChannel = new FileOutputStream(libFile).getChannel();
            final InputStream sourceStream = libraryEntry.openStream();
            try {
                ReadableByteChannel sourceChannel = Channels.newChannel(sourceStream);
                // Copies up to the end of the stream, since available() may report less than the
                // whole resource.
                destinationChannel.transferFrom(sourceChannel, 0, Long.MAX_VALUE);
            } finally {
                sourceStream.close();
                destinationChannel.close();
            }
            return libFile;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws when the file exists and another user owns it, so that no one else's code is loaded.
     */
    private static void checkOwnedByUser(File file) {
        final Path path = file.toPath();
        try {
            // NOFOLLOW_LINKS makes a symbolic link count by the link's own owner and not its
            // target's. The current user comes from user.name, and any IOException from the owner
            // query or the lookup is rethrown unchecked.
            if (Files.exists(path, LinkOption.NOFOLLOW_LINKS) && !Files.getOwner(path, LinkOption.NOFOLLOW_LINKS)
                    .equals(path.getFileSystem().getUserPrincipalLookupService()
                            .lookupPrincipalByName(System.getProperty("user.name")))) {
                throw new IllegalStateException("Another user owns " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
