/*
 * Tracks a countdown of remaining sends that is kept in two places: an encrypted Serializable
 * Trial file and a preferences value. getTriesLeft reads both stores. When getTrial returns null,
 * it seeds the file with 3. When the two stores differ, it rewrites both to the smaller count.
 * decreaseTrial builds on getTriesLeft and writes the decremented count to both stores.
 */
package com.brinodex.shoot.app.inappbilling;

import com.brinodex.shoot.app.util.FileEncryptionUtil;
import com.brinodex.shoot.app.util.PreferencesManager;
import com.brinodex.shoot.app.util.Utils;

import java.io.File;

public class TrialManager {
	private static final String TRIAL_FILENAME = ".stb";
	    public static void decreaseTrial(){
		    int triesLeft = getTriesLeft();
        int trialDimension = 1;
		
		    // Decrements only while at least one send remains, so the stored count never drops
		    // below zero; at zero nothing is written.
		    if (triesLeft >= trialDimension) {
			         triesLeft -= trialDimension;
			         PreferencesManager.setTrialRemainingSends(triesLeft);
			         Trial trial = new Trial(triesLeft);
			         updateTrial(trial);
		    }
	    }

	    public static int getTriesLeft(){
		      int remainingSends;
		      Trial trial = getTrial();
		
		      if (trial != null){
			         remainingSends = trial.getRemainingSends();
		      } else {
			         remainingSends = 3;
			         trial = new Trial(remainingSends);
			         updateTrial(trial);
		      }
		
		      // The file and preferences copies must agree; keep the lower count
		      int remainingPrefsSends = PreferencesManager.getTrialRemainingSends();
		      // Example: the file holds 2 and the preferences hold 3, so both are rewritten to 2
		      // and 2 is returned.
		      if (remainingSends != remainingPrefsSends){
			         int min = Math.min(remainingSends, remainingPrefsSends);
			         PreferencesManager.setTrialRemainingSends(min);
			         remainingSends = min;
			         trial = new Trial(remainingSends);
			         updateTrial(trial);
		      }
		
		      return remainingSends;
	    }
	
	    private static Trial getTrial(){
		      File file = new File(Utils.getLogDirectory(), TRIAL_FILENAME);
		      return (Trial) FileEncryptionUtil.decrypt(file);
	    }
	
	    private static void updateTrial(Trial trial){
		      File file = new File(Utils.getLogDirectory(), TRIAL_FILENAME);
		      FileEncryptionUtil.encrypt(trial, file);
	    }
}
