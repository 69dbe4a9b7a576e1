package com.teamdev.jxdocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents the PDF document.
 * <p/>
 * <b>Note:</b> Document has to be closed by the close() method after it is used. Otherwise
 * memory leaks can occur.
 */
public class Document {

    /**
     * Shared by the static initializer, so it must be assigned before that block runs; field
     * initializers run in source order.
     */
    private final static Logger logger = LoggerProvider.getLogger();

    static {
        // Platform and runtime checks come before any native work, so an unsupported system fails
        // with a Java exception instead of a failed library load.
        PlatformUtil.logEnvironment();
        PlatformUtil.checkSupportedPlatform();

        final RuntimeGuard runtimeGuard = RuntimeGuard.getInstance();
        runtimeGuard.check();

        // Throws IllegalStateException when the library can be neither found nor extracted, which
        // aborts class initialization.
        File libraryFile = NativeLibraryLoader.findNativeLibrary(Library.getLibraryFileName());
        logger.info("Loading " + libraryFile.getAbsolutePath() + "...");

        // Must precede FPDF_InitLibrary; the native methods of Library resolve only after this
        // load.
        System.load(libraryFile.getAbsolutePath());

        logger.info("The native library has been loaded successfully.");

        // Library initialization.
        Library.FPDF_InitLibrary();

        logger.info("The native library has been initialized successfully.");
    }

    /**
     * Zero means closed; isClosed and close rely on this, so the handle is reset to zero after the
     * native document is freed.
     */
    private long nativeHandle;

    /**
     * Every page handed out by getPageAt, kept so close() can free their native handles.
     */
    private final List<Page> pages;

    /**
     * Constructs Document instance by passed PDF file.
     *
     * @param file PDF file.
     * @throws IllegalArgumentException is thrown when the <code>file</code> is null, the file is
     *                                  directory or does not exist.
     * @throws IllegalStateException    is thrown when specified PDF file is not valid and document
     *                                  cannot be loaded.
     */
    public Document(File file) {
        // Argument checks run before the native load so bad input reports a clear cause instead of
        // a native error code.
        if (file == null) {
            throw new IllegalArgumentException("The file parameter cannot be null.");
        }
        if (file.isDirectory()) {
            throw new IllegalArgumentException("File cannot be a directory.");
        }
        if (!file.exists()) {
            throw new IllegalArgumentException(
                    "The '" + file.getAbsolutePath() + "' file doesn't exist.");
        }

        final String filePath = file.getAbsolutePath();

        // Loading a document, the second parameter is a password.
        nativeHandle = Library.FPDF_LoadDocument(filePath, "");
        // A zero handle means the load failed; the last native error is read at once, before
        // another native call can replace it.
        if (nativeHandle == 0L) {
            // Failed to load document, try to get document load error.
            throw new IllegalStateException(
                    "Failed to load PDF document (" + filePath + "): " +
                            Error.getDescription(Library.FPDF_GetLastError())
            );
        }

        // Assigned only after a successful load, because the final field cannot be set on the
        // throwing path.
        pages = new ArrayList<Page>();
    }

    /**
     * Gets all document pages.
     *
     * @return pages.
     * @throws IllegalStateException when document is closed.
     */
    public List<Page> getPages() {
        // Each call loads every page again as new Page objects, each tracked until the document
        // closes.
        if (isClosed()) {
            throw new IllegalStateException("Document is closed.");
        }

        final List<Page> pageList = new ArrayList<Page>();
        final int pageCount = getPageCount();

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            pageList.add(getPageAt(pageIndex));
        }

        return pageList;
    }

    /**
     * Gets number of pages in the document.
     *
     * @return pages count.
     * @throws IllegalStateException when document is closed.
     */
    public int getPageCount() {
        if (isClosed()) {
            throw new IllegalStateException("Document is closed.");
        }

        return Library.FPDF_GetPageCount(nativeHandle);
    }

    /**
     * Gets the page at specified index.
     *
     * @param pageIndex page index.
     * @return page at specified index.
     * @throws IllegalArgumentException when <code>pageIndex</code> is invalid. Invalid index means
     *                                  value below zero and that which exceeds maximum index value,
     *                                  available for this document.
     * @throws IllegalStateException    when document is closed.
     */
    public Page getPageAt(int pageIndex) {
        if (isClosed()) {
            throw new IllegalStateException("Document is closed.");
        }
        if (pageIndex < 0) {
            throw new IllegalArgumentException("The pageIndex parameter cannot be negative.");
        }
        // Asks the native side for the count on each call, so the bound always matches the open
        // document.
        if (pageIndex >= getPageCount()) {
            throw new IllegalArgumentException(
                    "The pageIndex parameter must be less than pages count.");
        }

        // Every call returns a new Page, even for an index already loaded; callers may close it
        // early, and close() below skips pages already closed.
        final long loadedPageHandle = Library.FPDF_LoadPage(nativeHandle, pageIndex);
        final Page newPage = new Page(loadedPageHandle);
        pages.add(newPage);
        return newPage;
    }

    /**
     * Closes the document and all related to it resources.
     */
    public void close() {
        // Repeated calls do nothing, because the handle is zero after the first close.
        if (isClosed()) {
            return;
        }

        // Pages are closed before the document, since their handles belong to it.
        for (Page page : pages) {
            page.close();
        }

        pages.clear();
        Library.FPDF_CloseDocument(nativeHandle);
        nativeHandle = 0L;
    }

    /**
     * Indicates whether document has been closed.
     *
     * @return true if document has been closed.
     */
    public boolean isClosed() {
        return (nativeHandle == 0L);
    }

}
