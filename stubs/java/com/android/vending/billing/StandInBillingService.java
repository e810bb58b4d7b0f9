package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Play's billing service, the binder that
 * "com.android.vending.billing.InAppBillingService.BIND" (package com.android.vending) binds to.
 * It lists whatever products are asked for, named and priced from their skus, and takes no
 * payment: every checkout ends unpaid and nothing becomes owned. Only markPaid, which tests call
 * and the app never does, makes a purchase paid (as if paid outside the app): the next query of
 * owned items finds it until it is consumed.
 * Under Robolectric a host hands it to bindService before the billing screen starts:
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
 * new Intent(ACTION).setPackage(PACKAGE), COMPONENT, new StandInBillingService(application)).
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    public static final ComponentName COMPONENT =
            new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");

    /** Paid purchases not yet consumed: sku -> order number. */
    private static final Map<String, Integer> paid = new LinkedHashMap<>();
    private static int orders;

    private final String appName;

    public StandInBillingService(Context context) {
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Tests only: a purchase of sku has been paid. */
    public static void markPaid(String sku) {
        synchronized (paid) {
            paid.put(sku, ++orders);
        }
    }

    private static Bundle answer(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    /** The sku's last number read as cents: "points_100" costs $1.00; no number costs nothing. */
    private static String price(String sku) {
        Matcher number = Pattern.compile("\\d+").matcher(sku);
        long cents = 0;
        while (number.find()) {
            cents = Long.parseLong(number.group());
        }
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return answer(5);
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                // Play adds the app's name to each title.
                String name = sku.replace('_', ' ');
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("title", name + " (" + appName + ")").put("description", name)
                        .put("price", price(sku)).toString());
            }
        } catch (JSONException e) {
            return answer(6);
        }
        Bundle bundle = answer(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (paid) {
            // An owned item must be consumed before it is bought again (7). Otherwise no payment is
            // taken: the checkout ends as one the buyer left unpaid (1), with no BUY_INTENT to start.
            return answer(paid.containsKey(sku) ? 7 : 1);
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        try {
            synchronized (paid) {
                for (Map.Entry<String, Integer> entry : paid.entrySet()) {
                    skus.add(entry.getKey());
                    data.add(new JSONObject().put("orderId", "order-" + entry.getValue())
                            .put("packageName", packageName).put("productId", entry.getKey())
                            .put("purchaseState", 0).put("purchaseToken", "token-" + entry.getValue())
                            .toString());
                }
            }
        } catch (JSONException e) {
            return answer(6);
        }
        // Everything fits one page, so no INAPP_CONTINUATION_TOKEN follows.
        Bundle bundle = answer(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (paid) {
            for (Map.Entry<String, Integer> entry : paid.entrySet()) {
                if (("token-" + entry.getValue()).equals(purchaseToken)) {
                    paid.remove(entry.getKey());
                    return 0;
                }
            }
        }
        return 8;
    }
}
