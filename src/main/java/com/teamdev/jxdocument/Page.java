package com.teamdev.jxdocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents page of the document.
 */
public class Page {

    /**
     * Zero means closed, as in Document.
     */
    private long nativeHandle;

    /**
     * Text objects handed out by getText, freed in close() before the page itself.
     */
    private List<Text> texts;

    Page(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        this.texts = new ArrayList<Text>();
    }

    /**
     * Gets page size.
     *
     * @return page size.
     * @throws IllegalStateException when page is closed.
     */
    public Dimension getSize() {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }
        final double pageWidth = Library.FPDF_GetPageWidth(nativeHandle);
        final double pageHeight = Library.FPDF_GetPageHeight(nativeHandle);

        // Multiplies each page size by 4/3, close to 96/72. Example: a width of 612 gives 816.
        return new Dimension(
                (int) Math.round(pageWidth * 1.3333333730697632),
                (int) Math.round(pageHeight * 1.3333333730697632)
        );
    }

    /**
     * Gets the text of this page.
     *
     * @return text.
     * @throws IllegalStateException when page is closed.
     */
    public Text getText() {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }
        // Each call loads a new text handle, which stays open until this page is closed.
        final long nativeTextHandle = Library.FPDFText_LoadPage(nativeHandle);

        // A zero handle means the text could not be loaded; the native error is read at once.
        if (nativeTextHandle == 0L) {
            // Failed to load page, try to get document load error.
            throw new IllegalStateException(
                    "Failed to load PDF Page: " + Error.getDescription(Library.FPDF_GetLastError())
            );
        }

        final Text text = new Text(nativeTextHandle);
        texts.add(text);
        return text;
    }

    /**
     * Converts page to image using specified width and height.
     * <p/>
     * The aspect ratio of original page size may differ of passed values.
     * <p/>
     * Returned image has the passed width and height multiplied by the display scale factor.
     *
     * @param width  image width.
     * @param height image height.
     * @return image, showing the page of document.
     * @throws IllegalStateException when page is closed.
     */
    public Image convertToImage(int width, int height) {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }
        final int startX = 0;
        final int startY = 0;

        final int flags = 0;
        // Either 2 or 1, so on a Retina Mac the bitmap has twice the pixels in each direction.
        // Example: 400 by 300 becomes 800 by 600.
        final int scaleFactor = PlatformUtil.getScaleFactor();
        final int scaledWidth = width * scaleFactor;
        final int scaledHeight = height * scaleFactor;
        final long bitmap = Library.FPDFBitmap_Create(scaledWidth, scaledHeight, 1);

        // Now fill the bitmap with white color.
        final int white = Color.WHITE.getRGB();
        // The page is rendered on top of white so areas it leaves empty end up white, not
        // transparent.
        Library.FPDFBitmap_FillRect(bitmap, startX, startY, scaledWidth, scaledHeight, white);

        // Rendering the page bitmap.
        Library.FPDF_RenderPageBitmap(bitmap, this.nativeHandle, startX, startY, scaledWidth,
                scaledHeight, 0, flags);

        // Reading page bitmap's pixel buffer.
        final byte[] pixelBuffer = Library.FPDFBitmap_GetBuffer(bitmap);
        // Destroyed once its pixels are copied, so the native bitmap never outlives this call.
        Library.FPDFBitmap_Destroy(bitmap);

        final DataBufferByte dataBuffer = new DataBufferByte(pixelBuffer, pixelBuffer.length);
        final ColorSpace space = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        ComponentColorModel colorModel =
                new ComponentColorModel(space, new int[]{8, 8, 8, 8}, true, false, Transparency.OPAQUE,
                        DataBuffer.TYPE_BYTE);
        // Four bytes per pixel with a row stride of width times 4; band offsets 2,1,0,3 map byte
        // order B,G,R,A to the R,G,B,A model.
        return new BufferedImage(colorModel, Raster.createInterleavedRaster(dataBuffer,
                scaledWidth, scaledHeight, scaledWidth << 2, 4,
                new int[]{2, 1, 0, 3}, null), false, null);

    }

    /**
     * Indicates whether page has been closed.
     *
     * @return true if page has been closed.
     */
    public boolean isClosed() {
        return (nativeHandle == 0L);
    }

    /**
     * Closes the page and all related to it resources.
     */
    public void close() {
        if (isClosed()) {
            return;
        }

        for (Text text : texts) {
            text.close();
        }
        texts.clear();

        Library.FPDF_ClosePage(nativeHandle);
        nativeHandle = 0L;
    }

}
