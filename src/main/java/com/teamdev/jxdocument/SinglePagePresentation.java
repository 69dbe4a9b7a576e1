/*
 * Shows one document page in a Swing component, scaled to fit the component while keeping its
 * aspect ratio, and centered. displayPage(Page) works out the fit scale from viewportSize, renders
 * the page into pageImage and repaints. PageComponent paints that image centered, and
 * ResizeListener updates viewportSize and re-renders a page that was chosen by index. The four
 * fields pageImage, pageSize, viewportSize and pageIndex are shared by these three parts.
 * viewportSize stays 0x0 until the first resize event, so a page shown before then is rendered at
 * its unscaled size.
 */
package com.teamdev.jxdocument;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * This class is responsible for presentation of a single document page.
 */
public class SinglePagePresentation extends DocumentPresentation {

    private final PageComponent component;

    /**
     * Holds the rendered page at pageSize times the display scale factor. The previous image is
     * flushed before it is replaced.
     */
    private Image pageImage;

    /**
     * In component pixels, not multiplied by the display scale factor.
     */
    private Dimension pageSize;
    /**
     * Written only by ResizeListener, which changes this one object in place.
     */
    private final Dimension viewportSize;
    /**
     * A value of -1 means there is no indexed page to re-render on resize.
     */
    private int pageIndex;

    public SinglePagePresentation(Document document) {
        super(document);
        this.component = new PageComponent();
        this.pageSize = new Dimension();
        this.viewportSize = new Dimension();
        this.component.addComponentListener(new ResizeListener());
        this.pageIndex = -1;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    /**
     * Sets current page to be presented.
     *
     * @param index page index.
     * @throws IllegalArgumentException when page index is less than 0 and greater or equal than
     *                                  pages number.
     */
    public void displayPage(int index) {
        // Checked here so that a bad index fails before a page is loaded.
        if (index < 0 || index >= getDocument().getPageCount()) {
            throw new IllegalArgumentException("The pageIndex must be >= 0 && < pages count.");
        }

        // The page is closed right after rendering, because the image already holds its pixels.
        final Page page = getDocument().getPageAt(index);
        displayPage(page);
        page.close();
        // Kept for a later resize; displayPage(Page) resets it, so pages shown that way are not
        // re-rendered on resize.
        this.pageIndex = index;
    }

    /**
     * Sets current page to be presented.
     *
     * @param page page to present.
     */
    public void displayPage(Page page) {
        if (page == null) {
            throw new IllegalArgumentException("The page parameter cannot be null.");
        }
        // A page shown directly replaces the indexed one, which a resize must not bring back.
        this.pageIndex = -1;

        // Page.getSize returns the page size in pixels, rounded to whole numbers.
        final Dimension sourceSize = page.getSize();
        final Dimension targetSize = this.viewportSize;

        float scaleFactor = 1.0f;
        // A zero side on either size keeps the scale at 1, which is the case before the first
        // resize.
        if (sourceSize.height != 0 && sourceSize.width != 0 && targetSize.height != 0 && targetSize.width != 0) {
            final float heightScaleFactor = (float) targetSize.height / sourceSize.height;
            final float widthScaleFactor = (float) targetSize.width / sourceSize.width;
            // The smaller ratio makes the page fit both ways. For a 816x1056 page in a 600x600
            // viewport, the ratios are 0.735 and 0.568, so 0.568 wins and the page becomes
            // 464x600.
            scaleFactor = widthScaleFactor < heightScaleFactor ? widthScaleFactor : heightScaleFactor;
        }

        this.pageSize.width = Math.round(sourceSize.width * scaleFactor);
        this.pageSize.height = Math.round(sourceSize.height * scaleFactor);

        if (this.pageImage != null) {
            this.pageImage.flush();
        }

        // convertToImage multiplies the size by the display scale factor, so on Retina this image
        // is twice pageSize.
        this.pageImage = page.convertToImage(this.pageSize.width, this.pageSize.height);
        this.component.repaint();
    }

    private final class PageComponent extends JComponent {

        @Override
        public final void paint(Graphics graphics) {
            super.paint(graphics);

            final Graphics2D graphics2D = (Graphics2D) graphics;

            // Centers the page in the viewport. For a 464x600 page in 600x600, newX is 68 and newY
            // is 0.
            final int newX = (SinglePagePresentation.this.viewportSize.width - SinglePagePresentation.this.pageSize.width) / 2;
            final int newY = (SinglePagePresentation.this.viewportSize.height - SinglePagePresentation.this.pageSize.height) / 2;


            // Scales drawing down by the display factor (0.5 on Retina), so the double-size image
            // covers pageSize on screen.
            final double scaleFactor = 1.0 / PlatformUtil.getScaleFactor();
            graphics2D.scale(scaleFactor, scaleFactor);

            if (SinglePagePresentation.this.pageImage != null) {
                // The offsets are divided by the scale to undo it, so 68 becomes 136 in scaled
                // space and lands at 68 on screen.
                graphics2D.drawImage(SinglePagePresentation.this.pageImage, (int) (newX / scaleFactor),
                        (int) (newY / scaleFactor), SinglePagePresentation.this.pageImage.getWidth(null),
                        SinglePagePresentation.this.pageImage.getHeight(null), null);
            }

        }
    }

    private final class ResizeListener extends ComponentAdapter {

        @Override
        public final void componentResized(ComponentEvent event) {
            super.componentResized(event);

            final int width = event.getComponent().getWidth();
            final int height = event.getComponent().getHeight();

            // Negative sizes are clamped to 0, which makes displayPage keep a scale of 1.
            SinglePagePresentation.this.viewportSize.width = width >= 0 ? width : 0;
            SinglePagePresentation.this.viewportSize.height = height >= 0 ? height : 0;

            // Each resize event loads the indexed page from the document again and renders it at
            // the new fit.
            if (SinglePagePresentation.this.pageIndex != -1) {
                SinglePagePresentation.this.displayPage(SinglePagePresentation.this.pageIndex);
            }
        }
    }
}
