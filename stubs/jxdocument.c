/*
 * Stand-in for the native library behind com.teamdev.jxdocument.Library: it implements the JNI
 * entry points of Library's natives and hands the PDF work to poppler (poppler-glib with cairo).
 * Handles are pointers passed to Java as longs; zero means failure.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <cairo.h>
#include <poppler.h>

/* The error codes that Error.getDescription describes. */
#define ERROR_SUCCESS 0
#define ERROR_UNKNOWN 1
#define ERROR_FILE 2
#define ERROR_FORMAT 3
#define ERROR_PASSWORD 4
#define ERROR_PAGE 6

/* The page text as Java chars (UTF-16). */
typedef struct {
    gunichar2 *chars;
    glong length;
} TextPage;

static int last_error = ERROR_SUCCESS;

#define HANDLE(pointer) ((jlong) (intptr_t) (pointer))
#define POINTER(type, handle) ((type *) (intptr_t) (handle))

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1InitLibrary(JNIEnv *env, jclass cls) {
    /* poppler-glib needs no global initialization. */
}

static int load_error(const GError *error) {
    if (error->domain == G_FILE_ERROR) {
        return ERROR_FILE;
    }
    if (error->domain == POPPLER_ERROR) {
        switch (error->code) {
            case POPPLER_ERROR_OPEN_FILE:
                return ERROR_FILE;
            case POPPLER_ERROR_ENCRYPTED:
                return ERROR_PASSWORD;
            case POPPLER_ERROR_INVALID:
            case POPPLER_ERROR_BAD_CATALOG:
            case POPPLER_ERROR_DAMAGED:
                return ERROR_FORMAT;
        }
    }
    return ERROR_UNKNOWN;
}

JNIEXPORT jlong JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1LoadDocument(JNIEnv *env, jclass cls,
                                                                              jstring filePath, jstring password) {
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    const char *secret = password == NULL ? NULL : (*env)->GetStringUTFChars(env, password, NULL);
    GError *error = NULL;
    PopplerDocument *document = NULL;
    gchar *uri = g_filename_to_uri(path, NULL, &error);
    if (uri != NULL) {
        document = poppler_document_new_from_file(uri, secret, &error);
        g_free(uri);
    }
    last_error = document != NULL ? ERROR_SUCCESS : load_error(error);
    if (error != NULL) {
        g_error_free(error);
    }
    if (secret != NULL) {
        (*env)->ReleaseStringUTFChars(env, password, secret);
    }
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    return HANDLE(document);
}

JNIEXPORT jint JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1GetLastError(JNIEnv *env, jclass cls) {
    return last_error;
}

JNIEXPORT jint JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1GetPageCount(JNIEnv *env, jclass cls,
                                                                             jlong document) {
    return poppler_document_get_n_pages(POINTER(PopplerDocument, document));
}

JNIEXPORT jlong JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1LoadPage(JNIEnv *env, jclass cls,
                                                                          jlong document, jint pageIndex) {
    PopplerPage *page = poppler_document_get_page(POINTER(PopplerDocument, document), pageIndex);
    last_error = page != NULL ? ERROR_SUCCESS : ERROR_PAGE;
    return HANDLE(page);
}

JNIEXPORT jdouble JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1GetPageWidth(JNIEnv *env, jclass cls,
                                                                                jlong page) {
    double width, height;
    poppler_page_get_size(POINTER(PopplerPage, page), &width, &height);
    return width;
}

JNIEXPORT jdouble JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1GetPageHeight(JNIEnv *env, jclass cls,
                                                                                 jlong page) {
    double width, height;
    poppler_page_get_size(POINTER(PopplerPage, page), &width, &height);
    return height;
}

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1ClosePage(JNIEnv *env, jclass cls, jlong page) {
    g_object_unref(POINTER(PopplerPage, page));
}

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1CloseDocument(JNIEnv *env, jclass cls,
                                                                              jlong document) {
    g_object_unref(POINTER(PopplerDocument, document));
}

/*
 * A cairo ARGB32 surface keeps each pixel as a native 32-bit ARGB word: B, G, R, A bytes on a
 * little-endian machine, as Page reads them. Page always asks for alpha, so the flag changes
 * nothing here.
 */
JNIEXPORT jlong JNICALL Java_com_teamdev_jxdocument_Library_FPDFBitmap_1Create(JNIEnv *env, jclass cls,
                                                                              jint width, jint height, jint alpha) {
    cairo_surface_t *surface = cairo_image_surface_create(CAIRO_FORMAT_ARGB32, width, height);
    if (cairo_surface_status(surface) != CAIRO_STATUS_SUCCESS) {
        cairo_surface_destroy(surface);
        return 0;
    }
    return HANDLE(surface);
}

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDFBitmap_1FillRect(JNIEnv *env, jclass cls,
                                                                               jlong bitmap, jint left, jint top,
                                                                               jint width, jint height,
                                                                               jlong color) {
    cairo_t *cr = cairo_create(POINTER(cairo_surface_t, bitmap));
    cairo_set_source_rgba(cr, ((color >> 16) & 0xFF) / 255.0, ((color >> 8) & 0xFF) / 255.0,
                          (color & 0xFF) / 255.0, ((color >> 24) & 0xFF) / 255.0);
    cairo_set_operator(cr, CAIRO_OPERATOR_SOURCE);
    cairo_rectangle(cr, left, top, width, height);
    cairo_fill(cr);
    cairo_destroy(cr);
}

/* Draws the page scaled to width x height at (startX, startY); rotation and flags are not used. */
JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDF_1RenderPageBitmap(JNIEnv *env, jclass cls,
                                                                                 jlong bitmap, jlong page,
                                                                                 jint startX, jint startY,
                                                                                 jint width, jint height,
                                                                                 jint rotation, jint flags) {
    PopplerPage *popplerPage = POINTER(PopplerPage, page);
    double pageWidth, pageHeight;
    poppler_page_get_size(popplerPage, &pageWidth, &pageHeight);
    cairo_t *cr = cairo_create(POINTER(cairo_surface_t, bitmap));
    cairo_rectangle(cr, startX, startY, width, height);
    cairo_clip(cr);
    cairo_translate(cr, startX, startY);
    cairo_scale(cr, width / pageWidth, height / pageHeight);
    poppler_page_render(popplerPage, cr);
    cairo_destroy(cr);
}

/* Copies the pixels into a Java array, rows of width x 4 bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_teamdev_jxdocument_Library_FPDFBitmap_1GetBuffer(JNIEnv *env, jclass cls,
                                                                                      jlong bitmap) {
    cairo_surface_t *surface = POINTER(cairo_surface_t, bitmap);
    cairo_surface_flush(surface);
    const int rowLength = cairo_image_surface_get_width(surface) * 4;
    const int height = cairo_image_surface_get_height(surface);
    const int stride = cairo_image_surface_get_stride(surface);
    const unsigned char *data = cairo_image_surface_get_data(surface);
    jbyteArray buffer = (*env)->NewByteArray(env, rowLength * height);
    for (int row = 0; row < height; row++) {
        (*env)->SetByteArrayRegion(env, buffer, row * rowLength, rowLength, (const jbyte *) (data + row * stride));
    }
    return buffer;
}

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDFBitmap_1Destroy(JNIEnv *env, jclass cls,
                                                                              jlong bitmap) {
    cairo_surface_destroy(POINTER(cairo_surface_t, bitmap));
}

JNIEXPORT jlong JNICALL Java_com_teamdev_jxdocument_Library_FPDFText_1LoadPage(JNIEnv *env, jclass cls, jlong page) {
    char *utf8 = poppler_page_get_text(POINTER(PopplerPage, page));
    TextPage *text = NULL;
    if (utf8 != NULL) {
        text = malloc(sizeof(TextPage));
        text->chars = g_utf8_to_utf16(utf8, -1, NULL, &text->length, NULL);
        g_free(utf8);
        if (text->chars == NULL) {
            free(text);
            text = NULL;
        }
    }
    last_error = text != NULL ? ERROR_SUCCESS : ERROR_PAGE;
    return HANDLE(text);
}

JNIEXPORT void JNICALL Java_com_teamdev_jxdocument_Library_FPDFText_1ClosePage(JNIEnv *env, jclass cls,
                                                                              jlong textPage) {
    TextPage *text = POINTER(TextPage, textPage);
    g_free(text->chars);
    free(text);
}

JNIEXPORT jint JNICALL Java_com_teamdev_jxdocument_Library_FPDFText_1CountChars(JNIEnv *env, jclass cls,
                                                                               jlong textPage) {
    return (jint) POINTER(TextPage, textPage)->length;
}

/* Text checks only the start, so the count is cut at the end of the text. */
JNIEXPORT jstring JNICALL Java_com_teamdev_jxdocument_Library_FPDFText_1GetText(JNIEnv *env, jclass cls,
                                                                               jlong textPage, jint startIndex,
                                                                               jint count) {
    TextPage *text = POINTER(TextPage, textPage);
    const glong available = text->length - startIndex;
    return (*env)->NewString(env, (const jchar *) (text->chars + startIndex),
                             (jsize) (count < available ? count : available));
}
