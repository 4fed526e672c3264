package com.brinodex.shoot.app.activity;

import android.view.View;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.inappbilling.TrialManager;
import com.brinodex.shoot.app.view.ShootDialog;

import billing.BillingService;

/**
 * Gates an action behind the trial and the purchase. While the purchase prompt or its billing flow
 * is open the screen counts as locked.
 */
public class PurchaseActivity extends ShootBaseActivity {

    protected ShootDialog purchaseDialog;
    private boolean screenLocked;

    /**
     * Runs the action while trial sends are left or the app is bought; otherwise asks for the
     * purchase, and runs it only if the billing flow answers paid.
     */
    public void checkPurchaseRequired(final Runnable runnable) {
        if (TrialManager.getTriesLeft() > 0 || BillingService.isPurchased()) {
            runnable.run();
        } else {
            showPurchaseDialog(runnable);
        }
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    protected void showPurchaseDialog(final Runnable runnable) {
        screenLocked = true;
        purchaseDialog = new ShootDialog(this, "", getString(R.string.purchase_required_message));

        purchaseDialog.addButton(getString(R.string.dismiss), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                screenLocked = false;
            }
        });

        purchaseDialog.addButton(getString(R.string.purchase_buy), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseDialog.dismiss();
                // The screen stays locked until the billing flow answers.
                BillingService.launchPurchaseFlow(new BillingService.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(boolean purchased) {
                        screenLocked = false;
                        if (purchased) {
                            runnable.run();
                        }
                    }
                });
            }
        });

        purchaseDialog.show();
    }
}
