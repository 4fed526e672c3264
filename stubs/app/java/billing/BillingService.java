package billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's billing service: the app is never bought, and the purchase flow always
 * answers unpaid, posted to the main looper like a store's reply. Only test code may change the
 * answer, through the package-private field below.
 */
public class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased);
    }

    static boolean purchased = false;

    public static boolean isPurchased() {
        return purchased;
    }

    public static void launchPurchaseFlow(final PurchaseListener listener) {
        final boolean answer = purchased;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(answer);
            }
        });
    }
}
