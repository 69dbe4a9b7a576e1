package com.teamdev.jxdocument;

import java.util.List;

/**
 * Source of the licence entries found for a product.
 */
interface ProductSource {

    /**
     * Gets the licence entries found.
     *
     * @return list of ProductInfo, empty when none is found.
     */
    List getProducts();

}
