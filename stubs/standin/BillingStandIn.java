// Stand-in for the Google Play billing service bound by InAppHelper: answers unpaid (no owned
// subscription, no buy intent, no SKU details) unless a test calls setSubscribedForTest(true).
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {

    public static final String SUBS_SKU = "30_day_subscription";

    private static volatile boolean subscribed;

    public static void setSubscribedForTest(boolean value) {
        subscribed = value;
    }

    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = ok();
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return ok();
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = ok();
        ArrayList<String> owned = new ArrayList<>();
        if (subscribed) {
            owned.add(SUBS_SKU);
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
        return bundle;
    }
}
