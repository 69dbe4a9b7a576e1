/*
 * Checks that codes 0 to 6 give seven distinct descriptions, and that an unlisted code, 42, falls
 * to the default branch, whose text includes the number.
 */
package com.teamdev.jxdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ErrorTest {

    @Test
    public void eachEngineCodeHasItsOwnDescription() {
        final Set<String> descriptions = new HashSet<String>();
        for (int code = 0; code <= 6; code++) {
            descriptions.add(Error.getDescription(code));
        }
        assertEquals(7, descriptions.size());
        assertTrue(Error.getDescription(42).contains("42"));
    }

}
