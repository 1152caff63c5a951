/*
 * Talks to the Google Play In-app Billing service through its AIDL interface to check and buy the
 * single "pro" item. One shared instance holds the bound service. bindService starts the
 * connection, and askForPurchase or buy called before it connects store the activity and set a
 * flag so that onServiceConnected replays them. askForPurchase reports through PurchaseListener
 * and opens PayActivity when the item is not owned, while buy launches Play's purchase screen.
 * destroy unbinds and clears the service so that a later bindService binds again.
 */
package cz.elnotra.wifitimetracker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import cz.elnotra.wifitimetracker.ui.ExportActivity;
import cz.elnotra.wifitimetracker.ui.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class InnAppBillingHelper {

    private static final String TAG = "InnAppBillingHelper";
    private static final String SKU = "pro";
    public static final int GOOGLE_BUY_REQUEST = 429;
    /**
     * Shared by all callers, so the bound service, the pending flags and the remembered activity
     * and listener are global to the process.
     */
    public static InnAppBillingHelper instance = new InnAppBillingHelper();
    public static final int REQUEST_BUY = 931;
    private IInAppBillingService mService;
    private PurchaseListener purchaseListener;
    private Activity actualActivity;
    private boolean askLater;
    private boolean buyLater;

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the service cleared, later calls defer until a new connection arrives.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Replays calls made before the bind finished, using the activity and listener they
            // stored.
            if (askLater) {
                askForPurchase(actualActivity, purchaseListener);
            }
            if (buyLater) {
                buy(actualActivity);
            }
        }
    };

    private InnAppBillingHelper() {
    }

    public void bindService(Context context) {
        // Binds only while no service is held.
        if (mService == null) {
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reports true when the first owned purchase has state 0. When nothing is owned or that state
     * is non-zero, it reports false, unbinds and starts PayActivity for REQUEST_BUY.
     */
    public void askForPurchase(final Activity actualActivity, final PurchaseListener purchaseListener) {
        Logger.debug(TAG, "Jdu se ptat " + mService);
        if (mService == null) {
            this.actualActivity = actualActivity;
            askLater = true;
            this.purchaseListener = purchaseListener;
            return;
        }
        askLater = false;
        try {
            // Billing API version 3, owned in-app items, first page (null continuation token).
            Bundle ownedItems = mService.getPurchases(3, actualActivity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                Logger.debug(TAG, "Purchases:" + Arrays.asList(ownedItems.keySet().toArray()));
                Logger.debug(TAG, "PurchasesValues: " + ownedItems.get("INAPP_PURCHASE_ITEM_LIST") + ", " + ownedItems.get("RESPONSE_CODE"));
                // When called from PayActivity itself, the check just returns without calling the
                // listener, so the pay screen is not opened again.
                if (!(actualActivity instanceof PayActivity)) {
                    Intent intent = new Intent(actualActivity, PayActivity.class);
                    // Price and description are read here while the service is still bound,
                    // because getPrice needs mService and destroy below clears it.
                    intent.putExtra("price", getPrice(actualActivity));
                    intent.putExtra("pay_description", getPayDescription(actualActivity));
                    final ArrayList<String> purchaseItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (purchaseItemList.isEmpty()) {
                        if (purchaseListener != null) {
                            purchaseListener.purchased(false);
                        }
                        destroy(actualActivity);
                        actualActivity.startActivityForResult(intent, REQUEST_BUY);
                    } else {
                        // Only the first owned purchase is inspected.
                        final String purchase = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0);
                        final JSONObject jsonObject = new JSONObject(purchase);
                        final int state = jsonObject.getInt("purchaseState");
                        if (state != 0) {       //0=purchase, 1=cancel state,2=refund
                            if (purchaseListener != null) {
                                purchaseListener.purchased(false);
                            }
                            destroy(actualActivity);
                            actualActivity.startActivityForResult(intent, REQUEST_BUY);
                        } else {
                            if (purchaseListener != null) {
                                purchaseListener.purchased(true);
                            }
                        }
                    }
                }
                return;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Cannot ask for purchases", e);
        }
        // A non-zero response code or any exception ends here and reports the user as paid.
        if (purchaseListener != null) {
            purchaseListener.purchased(true);
        }
    }

    public void buy(Activity activity) {
        if (mService == null) {
            this.actualActivity = activity;
            buyLater = true;
            return;
        }
        try {
            // Requests a purchase intent for the SKU with billing API version 3.
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), SKU, "inapp", "Akcie");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 7) {    //item already owned
                // The item is already owned, so the calling activity finishes with RESULT_OK, just
                // as after a successful buy.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            } else if (response != 0) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The purchase result comes back to this activity's onActivityResult under
            // GOOGLE_BUY_REQUEST.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GOOGLE_BUY_REQUEST, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Logger.error(TAG, "Cannot create bundle for buy", e);
        }
    }

    /**
     * Returns the store's localized price of the first detail entry; any failure, non-zero
     * response or empty list falls back to the fixed text.
     */
    private String getPrice(Activity activity) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(SKU);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = mService.getSkuDetails(3,
                    activity.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                Iterator<String> iterator = skuDetails.getStringArrayList("DETAILS_LIST").iterator();
                if (iterator.hasNext()) {
                    JSONObject object = new JSONObject(iterator.next());
                    return object.getString("price");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Cannot ask for skus", e);
        }
        return "1.5 $";
    }

    /**
     * Picks the pay text resource by the screen that asked, export or any other.
     */
    private int getPayDescription(Activity activity) {
        if (activity instanceof ExportActivity) {
            return R.string.pay_description_export;
        } else {
            return R.string.pay_description_edit;
        }
    }

    /**
     * Does nothing while no service is held; unbind errors are only logged, and the service is
     * cleared either way.
     */
    public void destroy(Activity activity) {
        if (mService != null) {
            try {
                activity.unbindService(mServiceConn);
            } catch (Exception e) {
                Logger.debug(TAG, "Service was not unbind from activity " + activity, e);
            }
            mService = null;
        }
    }

    /**
     * Receives whether the pro item counts as paid.
     */
    public interface PurchaseListener {
        void purchased(boolean isPaid);
    }
}
