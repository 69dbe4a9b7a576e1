package com.teamdev.jxdocument;

/**
 * This class represents the text of page in document.
 */
public class Text {

    /**
     * Zero means closed; set only by close(), which the owning Page calls.
     */
    private long nativeHandle;

    Text(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * Gets number of characters in the page text.
     *
     * @return number of characters in text.
     * @throws IllegalStateException when page is closed.
     */
    public int getCharsCount() {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }

        return Library.FPDFText_CountChars(nativeHandle);
    }

    /**
     * Gets text strings of this page.
     *
     * @param beginIndex  begin index of characters to be taken.
     * @param charsNumber number of characters to take.
     * @return text string.
     * @throws IllegalArgumentException is thrown when <code>beginIndex</code> value is lower than
     *                                  zero, or equals to or greater than text length. And if
     *                                  <code>charsNumber</code> is less than or equal to zero.
     * @throws IllegalStateException    when page is closed.
     */
    public String getText(int beginIndex, int charsNumber) {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }

        // Every call asks the native side for the count, so a closed handle is rejected above
        // before this.
        if (beginIndex < 0 || beginIndex >= getCharsCount()) {
            throw new IllegalArgumentException(
                    "The beginIndex parameter cannot be < 0 and > total chars number.");
        }
        // The end of the range is not checked against the count here; that is left to the native
        // call.
        if (charsNumber <= 0) {
            throw new IllegalArgumentException("The charsCount parameter must be > 0.");
        }

        return Library.FPDFText_GetText(nativeHandle, beginIndex, charsNumber);
    }

    /**
     * Gets text string of this page.
     *
     * @return text string, empty if the page has no characters.
     * @throws IllegalStateException when page is closed.
     */
    public String getText() {
        if (isClosed()) {
            throw new IllegalStateException("Page is closed.");
        }
        final int charsCount = getCharsCount();
        // A page with no characters would fail the begin-index check in getText(int, int), so it
        // returns "" here.
        if (charsCount == 0) {
            return "";
        }
        return getText(0, charsCount);
    }

    /**
     * Indicates whether page has been closed.
     *
     * @return true if page has been closed.
     */
    private boolean isClosed() {
        // Private: callers learn only through the exceptions that the text is closed.
        return (nativeHandle == 0L);
    }

    /**
     * Closes document's text and all related to it resources.
     */
    final void close() {
        // Repeated calls do nothing, so Page.close can call this safely after an earlier close.
        if (isClosed()) {
            return;
        }

        Library.FPDFText_ClosePage(nativeHandle);
        nativeHandle = 0L;

    }
}
