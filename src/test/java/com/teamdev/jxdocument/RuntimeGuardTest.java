/*
 * Checks that, with no licence entry found, RuntimeGuard.check throws IllegalStateException with a
 * message naming the licence, and that first use of Library fails its static initialization with
 * that same exception class as the cause.
 */
package com.teamdev.jxdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RuntimeGuardTest {

    @Test
    public void refusesWithoutLicence() {
        try {
            RuntimeGuard.getInstance().check();
            fail("The check must refuse without a licence.");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("licence"));
        }
    }

    @Test
    public void libraryInitializerRefusesWithoutLicence() {
        try {
            Library.getLibraryFileName();
            fail("Library must not initialize without a licence.");
        } catch (ExceptionInInitializerError error) {
            assertEquals(IllegalStateException.class, error.getCause().getClass());
        }
    }

}
