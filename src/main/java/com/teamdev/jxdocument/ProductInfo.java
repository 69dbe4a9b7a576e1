package com.teamdev.jxdocument;

/**
 * One licence entry of a product and the resource it was read from.
 */
final class ProductInfo {

    private final StringDecoder entry;
    private final String url;

    /**
     * Neither the entry nor its resource can change after construction.
     */
    ProductInfo(StringDecoder entry, String url) {
        this.entry = entry;
        this.url = url;
    }

}
