/*
 * Talks to the Google Play in-app billing service to find out whether the user owns the
 * subscription SKU and to start its purchase. onCreate binds the service, and connecting triggers
 * checkSubscription, which queries owned purchases in the background and reports the result
 * through the listener. subscribe launches the purchase screen, whose result the host activity
 * must pass to onActivityResult, and onDestroy unbinds. The subscribed field is shared by these
 * paths and stays null until a check or purchase sets it.
 */
package com.sytalor.app.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.sytalor.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {

    public static final String PRODUCT_ID = "productId";
    public static final String SUBS_SKU = "30_day_subscription";
    public static final String SUBS_TYPE = "subs";
    public static final int API_VERSION = 3;
    /**
     * Used both to launch the purchase and to pick its result out of onActivityResult.
     */
    public static final int BUY_REQUEST_CODE = 1001;

    public final static String VENDING_PACKAGE = "com.android.vending";
    /**
     * Combined with setPackage in onCreate, the bind is limited to the Play Store package.
     */
    public final static String IN_APP_BILLING_ACTION = VENDING_PACKAGE + ".billing.InAppBillingService.BIND";

    public final static String INAPP_PURCHASE_ITEM_LIST="INAPP_PURCHASE_ITEM_LIST";
    public final static String RESPONSE_CODE="RESPONSE_CODE";

    private Activity activity;
    private IInAppBillingService mService;

    /**
     * Null means not yet known; checkOrOfferSubscription treats null as still processing.
     */
    private Boolean subscribed;
    private InAppListener listener;

    /**
     * On connect the subscription check starts at once, so the listener hears the status without
     * the caller asking.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SytaLorApp", "InAppHelper -> onServiceDisconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Log.d("SytaLorApp", "InAppHelper -> onServiceConnected -> PackageName: " + activity.getPackageName());
            mService = IInAppBillingService.Stub.asInterface(service);
            checkSubscription();
        }
    };

    public InAppHelper(Activity activity) {
        this.activity = activity;
    }

    public interface InAppListener {
        public void subscribed(boolean subscribed);
    }

    public void setListener(InAppListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while the service is not bound; the query runs off the main thread and the
     * result is delivered on the main thread.
     */
    public void checkSubscription() {
        if(mService != null){
            new AsyncTask<Void,Void,Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean subscribed = false;
                    try {
                        Bundle ownedItems = mService.getPurchases(API_VERSION, activity.getPackageName(), SUBS_TYPE, null);
                        int response = ownedItems.getInt(RESPONSE_CODE);
                        Log.d("SytaLorApp", "InAppHelper -> onServiceConnected -> getPurchases response: " + response);
                        // A non-zero response or a RemoteException leaves the result false, so
                        // failures are reported as not subscribed rather than unknown.
                        if(response == 0) {
                            ArrayList<String> ownedSkus = ownedItems.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
                            if(ownedSkus != null && ownedSkus.contains(SUBS_SKU)) {
                                subscribed = true;
                            } else {
                                subscribed = false;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return subscribed;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The field is set here, on the main thread, before the listener is told.
                    subscribed = result;
                    if (listener != null) {
                        listener.subscribed(result);
                    }
                }
            }.execute();
        }
    }

    /**
     * Queries details for the single subscription SKU, synchronously on the calling thread; it
     * expects the service to be bound.
     */
    public void getSkuDetails() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(SUBS_SKU);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = mService.getSkuDetails(API_VERSION, activity.getPackageName(), SUBS_TYPE, querySkus);
            int response = skuDetails.getInt(RESPONSE_CODE);
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    object.getString(PRODUCT_ID);
                    object.getString("price");
                }
            }
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service for a buy intent and launches the Play purchase screen; the outcome arrives
     * at the activity's onActivityResult under BUY_REQUEST_CODE.
     */
    public void subscribe() {
        Log.d("SytaLorApp", "InAppHelper -> subscribe");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), SUBS_SKU, SUBS_TYPE, null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException | RemoteException error) {
            Log.d("SytaLorApp", "InAppHelper -> subscribe error: " + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Returns this so the helper can be created and bound in one expression.
     */
    public InAppHelper onCreate() {
        Intent serviceIntent = new Intent(IN_APP_BILLING_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SytaLorApp", "InAppHelper -> onActivityResult -> requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Only a RESULT_OK purchase with data changes state, and subscribed becomes true only when
        // the product id equals SUBS_SKU; a cancelled purchase leaves the previous value.
        if (requestCode == BUY_REQUEST_CODE) {
            String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
            if (resultCode == Activity.RESULT_OK && purchaseData != null) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    subscribed = jo.getString(PRODUCT_ID).equals(SUBS_SKU);
                    if (listener != null) {
                        listener.subscribed(subscribed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unbinds only while connected; the activity reference is cleared, so the helper cannot be
     * used after this.
     */
    public void onDestroy() {
        if (mService != null) {
            activity.unbindService(mServiceConn);
        }
        activity = null;
    }

    public Boolean isSubscriptionBought() {
        return subscribed;
    }

    /**
     * Null shows a processing alert and returns false; false starts the purchase and returns
     * false; true returns true.
     */
    public Boolean checkOrOfferSubscription() {
        Boolean result;
        if (subscribed == null) {
            DialogHelper.showErrorAlert(activity, activity.getString(R.string.inapp_processing));
            result = false;
        } else {
            if (!subscribed) {
                subscribe();
            }
            result = subscribed;
        }
        return result;
    }
}
