package com.fenlario.mangabaseng.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Play's in-app billing service (version 3) about in-app products: setup, the query of
 * owned items, the purchase flow and consumption. One asynchronous operation runs at a time and
 * starting another throws IabAsyncInProgressException. Listeners are called on the main thread.
 * The license key is kept; no purchase signature is checked.
 */
public class IabHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    // The service's response codes are 0 (OK) and above; the helper's own failures are negative.
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int REMOTE_ERROR = -1001;
    private static final int BAD_RESPONSE = -1002;
    private static final int SEND_INTENT_FAILED = -1004;
    private static final int USER_CANCELLED = -1005;

    private final Context context;
    private final String licenseKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    /** The running asynchronous operation, null when none runs. */
    private String asyncOperation;
    /** Set while a checkout started by launchPurchaseFlow waits for its activity result. */
    private OnPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase info, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String licenseKey) {
        this.context = context.getApplicationContext();
        this.licenseKey = licenseKey;
    }

    /**
     * Binds the billing service and reports whether it supports in-app products at version 3.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service().isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = REMOTE_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "No billing service"));
        }
    }

    public void queryInventoryAsync(final OnQueryInventoryListener listener) throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory();
        new AsyncCall("queryInventory") {
            @Override
            IabResult call() throws RemoteException, JSONException {
                return queryPurchases(inventory);
            }

            @Override
            void report(IabResult result) {
                listener.onQueryInventoryFinished(result, inventory);
            }
        }.start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        new AsyncCall("consume") {
            @Override
            IabResult call() throws RemoteException {
                int response = service().consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                return new IabResult(response, "Consuming " + purchase.getSku());
            }

            @Override
            void report(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        }.start();
    }

    /**
     * Asks the service for the checkout of sku and starts it; its result comes back to the
     * activity's onActivityResult under requestCode, which hands it to handleActivityResult. A
     * checkout that cannot start is reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buy);
            PendingIntent checkout = buy.getParcelable("BUY_INTENT");
            if (response == 0 && checkout != null) {
                purchaseListener = listener;
                purchaseRequestCode = requestCode;
                activity.startIntentSenderForResult(checkout.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response == 0 ? BAD_RESPONSE : response, "Unable to buy " + sku);
        } catch (RemoteException e) {
            failure = new IabResult(REMOTE_ERROR, e.getMessage());
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            failure = new IabResult(SEND_INTENT_FAILED, "Checkout did not start");
        }
        asyncOperation = null;
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the checkout's result (RESPONSE_CODE and INAPP_PURCHASE_DATA) to the purchase
     * listener. False when the result is not the open checkout's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncOperation = null;

        int response = data == null ? BAD_RESPONSE : responseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(USER_CANCELLED, "Checkout closed");
        } else if (response != 0 || purchaseData == null) {
            result = new IabResult(response == 0 ? BAD_RESPONSE : response, "Purchase failed");
        } else {
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                result = new IabResult(0, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(BAD_RESPONSE, "Bad purchase data");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Unbinds the service. While a call runs on the worker thread it still uses the service, so
     * dispose throws then and its listener is still called; an open checkout is dropped.
     */
    public void dispose() throws IabAsyncInProgressException {
        if (asyncOperation != null && purchaseListener == null) {
            throw new IabAsyncInProgressException("Cannot dispose while " + asyncOperation + " runs");
        }
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
        asyncOperation = null;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Cannot start " + operation + " while " + asyncOperation + " runs");
        }
        asyncOperation = operation;
    }

    private IInAppBillingService service() throws RemoteException {
        IInAppBillingService connected = service;
        if (connected == null) {
            throw new RemoteException("Billing service not connected");
        }
        return connected;
    }

    /**
     * RESPONSE_CODE comes as an int or a long; a missing one means OK.
     */
    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    /**
     * Fills inventory with the owned in-app items, page by page.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = service().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = responseCode(owned);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (response != 0 || data == null) {
                return new IabResult(response == 0 ? BAD_RESPONSE : response, "Querying owned items");
            }
            for (String json : data) {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, json));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return new IabResult(0, "Owned items queried");
    }

    /**
     * One asynchronous operation: call() runs on a worker thread, then report() on the main thread
     * once the operation has ended, so the listener may start the next one.
     */
    private abstract class AsyncCall extends Thread {
        AsyncCall(String operation) throws IabAsyncInProgressException {
            startAsync(operation);
        }

        abstract IabResult call() throws RemoteException, JSONException;

        abstract void report(IabResult result);

        @Override
        public void run() {
            IabResult result;
            try {
                result = call();
            } catch (RemoteException e) {
                result = new IabResult(REMOTE_ERROR, e.getMessage());
            } catch (JSONException e) {
                result = new IabResult(BAD_RESPONSE, "Bad purchase data");
            }
            final IabResult outcome = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    asyncOperation = null;
                    report(outcome);
                }
            });
        }
    }
}
