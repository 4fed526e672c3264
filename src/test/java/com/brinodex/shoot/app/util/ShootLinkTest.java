/*
 * Checks how ShootLink parses and prints its link scheme.
 */
package com.brinodex.shoot.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShootLinkTest {

    @Test
    public void theSchemeIsCheckedWithoutCaseAndTheSecretKeepsItsCase() {
        // The scheme matches in any letter case, and the secret's case is kept.
        assertEquals("Ab12", ShootLink.parseString("BTShoot://Ab12").secret);
        // The scheme prints in lower case.
        assertEquals("btshoot://ab12", new ShootLink("ab12").toString());
    }

    /**
     * Any other scheme throws IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anotherSchemeIsRejected() {
        ShootLink.parseString("https://ab12");
    }
}
