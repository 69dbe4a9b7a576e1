package com.teamdev.jxdocument;

/**
 * The licence check that runs before any native work.
 */
final class RuntimeGuard {

    /**
     * Created eagerly when the class loads, so its ProductFinder is constructed exactly once.
     */
    private static final RuntimeGuard instance = new RuntimeGuard();

    private final ProductSource productSource;

    private RuntimeGuard() {
        this.productSource = new ProductFinder("jxdocument");
    }

    /**
     * Gets the one guard of the library.
     *
     * @return guard.
     */
    static RuntimeGuard getInstance() {
        return instance;
    }

    /**
     * Checks that a licence of the library is present.
     *
     * @throws IllegalStateException when no valid licence is found.
     */
    void check() {
        // Runs on every check; an empty list counts as no licence and stops the caller with
        // IllegalStateException.
        if (this.productSource.getProducts().isEmpty()) {
            throw new IllegalStateException("No valid licence for jxdocument was found.");
        }
    }

}
