package com.teamdev.jxdocument;

import javax.swing.JComponent;

/**
 * Base class of the Swing presentations of a document.
 */
public abstract class DocumentPresentation {

    /**
     * Fixed at construction, so a presentation never switches to another document.
     */
    private final Document document;

    /**
     * Constructs the presentation of the passed document.
     *
     * @param document document to present.
     */
    protected DocumentPresentation(Document document) {
        // Null is not rejected here.
        this.document = document;
    }

    /**
     * Gets the presented document.
     *
     * @return document.
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Gets the Swing component that shows the document.
     *
     * @return component.
     */
    public abstract JComponent getComponent();

}
