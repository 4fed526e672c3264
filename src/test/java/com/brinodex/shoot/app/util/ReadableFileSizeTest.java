/*
 * Checks how Utils.readableFileSize formats byte counts in powers of 1024 with at most one
 * decimal.
 */
package com.brinodex.shoot.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadableFileSizeTest {

    @Test
    public void sizesGoUpInPowersOf1024WithOneDecimal() {
        // Negative sizes print the same as zero.
        assertEquals("0 B", Utils.readableFileSize(-5));
        assertEquals("0 B", Utils.readableFileSize(0));
        assertEquals("1023 B", Utils.readableFileSize(1023));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", Utils.readableFileSize(1536));
        // A whole result such as 2 prints without ".0".
        assertEquals("2 MB", Utils.readableFileSize(2L << 20));
        // 4617089843 / 1024^3 is about 4.30, shown as 4.3.
        assertEquals("4.3 GB", Utils.readableFileSize(4617089843L));
        assertEquals("1 TB", Utils.readableFileSize(1L << 40));
    }
}
