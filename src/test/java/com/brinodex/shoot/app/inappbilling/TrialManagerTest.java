/*
 * Checks that remaining trial sends are kept in two places, an encrypted ".stb" file in the log
 * directory and the preferences. The first read gives 3 and creates the file. The lower of the two
 * values wins and is written back to both. A deleted file is rewritten from the preferences.
 * Decreasing stops at 0.
 */
package com.brinodex.shoot.app.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinodex.shoot.app.util.FileEncryptionUtil;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrialManagerTest {

    @Test
    public void triesLeftAreTheLowerOfFileAndPreferencesAndBothAreSetToIt() {
        File file = new File(Utils.getLogDirectory(), ".stb");
        assertEquals(3, TrialManager.getTriesLeft());
        assertTrue(file.exists());
        TrialManager.decreaseTrial();

        // After one decrease both hold 2. Raising the preferences to 3 still reads 2, and the
        // preferences are lowered back to 2.
        PreferencesManager.setTrialRemainingSends(3);
        assertEquals(2, TrialManager.getTriesLeft());
        assertEquals(2, PreferencesManager.getTrialRemainingSends());

        // With the file gone the count stays 2, and the read recreates the file holding 2.
        assertTrue(file.delete());
        assertEquals(2, TrialManager.getTriesLeft());
        assertEquals(2, ((Trial) FileEncryptionUtil.decrypt(file)).getRemainingSends());

        // Three decreases from 2 must end at 0 in both stores, not below.
        for (int send = 0; send < 3; send++) {
            TrialManager.decreaseTrial();
        }
        assertEquals(0, TrialManager.getTriesLeft());
        assertEquals(0, ((Trial) FileEncryptionUtil.decrypt(file)).getRemainingSends());
    }
}
