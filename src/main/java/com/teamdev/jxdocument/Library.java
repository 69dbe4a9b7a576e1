/*
 * Collects the native entry points that Document, Page and Text call, and picks the native
 * library's file name for the current OS and architecture. Every native method is static
 * synchronized, so all calls through this class share one lock on the Library class and run one at
 * a time, across all documents and threads. Document loads the file named by getLibraryFileName
 * and calls FPDF_InitLibrary before it makes any other call.
 */
package com.teamdev.jxdocument;

class Library {

    static {
        // Runs when the class is initialized, so the guard is checked before the first call
        // through Library can complete.
        final RuntimeGuard runtimeGuard = RuntimeGuard.getInstance();
        runtimeGuard.check();
    }

    /**
     * Gets file name of native library, depending on OS and architecture.
     *
     * @return native library file name.
     */
    public static String getLibraryFileName() {
        // Examples: 64-bit Windows gives "jxdocument64.dll", 32-bit Linux gives
        // "libjxdocument32.so", and Mac gives "libjxdocument.dylib" with no bitness suffix.
        final String baseName = "jxdocument";
        if (PlatformUtil.isWindows()) {
            return baseName + (PlatformUtil.is32BitArch() ? "32.dll" : "64.dll");
        } else if (PlatformUtil.isMac()) {
            return "lib" + baseName + ".dylib";
        } else if (PlatformUtil.isLinux()) {
            return "lib" + baseName + (PlatformUtil.is32BitArch() ? "32.so" : "64.so");
        } else {
            // Document calls this from its static initializer, so on any other OS that class fails
            // to initialize.
            throw new RuntimeException("Unsupported operating system.");
        }
    }

    public static synchronized native void FPDF_InitLibrary();

    /**
     * Returns 0 when loading fails, and Document then reads FPDF_GetLastError for the reason.
     */
    public static synchronized native long FPDF_LoadDocument(String filePath, String password);

    public static synchronized native int FPDF_GetLastError();

    public static synchronized native void FPDF_RenderPageBitmap(long bitmap, long page, int startX,
                                                                 int startY, int width, int height,
                                                                 int rotation, int flags);

    public static synchronized native int FPDF_GetPageCount(long document);

    public static synchronized native long FPDF_LoadPage(long document, int pageIndex);

    public static synchronized native double FPDF_GetPageWidth(long page);

    public static synchronized native double FPDF_GetPageHeight(long page);

    public static synchronized native void FPDF_ClosePage(long page);

    public static synchronized native void FPDF_CloseDocument(long document);

    public static synchronized native long FPDFBitmap_Create(int width, int height, int alpha);

    public static synchronized native void FPDFBitmap_FillRect(long bitmap, int left, int top,
                                                               int width, int height, long color);

    /**
     * Page reads the returned array as 4 bytes per pixel, with rows of width times 4 bytes.
     */
    public static synchronized native byte[] FPDFBitmap_GetBuffer(long bitmap);

    public static synchronized native void FPDFBitmap_Destroy(long bitmap);

    public static synchronized native long FPDFText_LoadPage(long page);

    public static synchronized native void FPDFText_ClosePage(long textPage);

    public static synchronized native int FPDFText_CountChars(long textPage);

    /**
     * Text passes a start index that is within FPDFText_CountChars and a count above zero.
     */
    public static synchronized native String FPDFText_GetText(long textPage, int startIndex, int count);

}
