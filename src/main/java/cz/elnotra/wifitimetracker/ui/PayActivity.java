/*
 * Shows the price and the reason passed in the intent, and starts a purchase through the billing
 * helper when the user taps buy. While in the foreground it also listens for purchase-update
 * broadcasts, then asks the helper about the purchase and closes on success. A RESULT_OK result
 * for request code 429 reports RESULT_OK to the caller and closes the screen.
 */
package cz.elnotra.wifitimetracker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cz.elnotra.wifitimetracker.InnAppBillingHelper;
import cz.elnotra.wifitimetracker.Logger;
import cz.elnotra.wifitimetracker.R;

/**
 * Activity showing the price and letting the user buy the app.
 */
public class PayActivity extends AppCompatActivity {

    private static final String TAG = PayActivity.class.getName();

    /** Extra for intent with string with price of payment. */
    public static final String EXTRA_PRICE = "price";

    /**
     * Extra for intent with id of resource with specific description, why user must pay
     * (added to basic message).
     */
    public static final String EXTRA_PAY_DESCRIPTION = "pay_description";

    private BroadcastReceiver promoReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        String price = getIntent().getStringExtra(EXTRA_PRICE);
        TextView priceText = findViewById(R.id.pay_price);
        priceText.setText(price);
        TextView infoText = findViewById(R.id.pay_info);
        // Without the extra, the default edit description string is shown.
        infoText.setText(getIntent().getIntExtra(EXTRA_PAY_DESCRIPTION, R.string.pay_description_edit));

        promoReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver binds before asking, so the query goes through the helper even if
                // buy was never tapped.
                InnAppBillingHelper.instance.bindService(PayActivity.this);
                InnAppBillingHelper.PurchaseListener listener = new InnAppBillingHelper.PurchaseListener() {
                    @Override
                    public void purchased(boolean success) {
                        if (success) {
                            finish();
                        }
                    }
                };
                InnAppBillingHelper.instance.askForPurchase(PayActivity.this, listener);
            }
        };
    }

    public void onBuy(View view) {
        InnAppBillingHelper.instance.bindService(this);
        // Binding comes before buy because both use the same helper instance, which is released in
        // onDestroy.
        InnAppBillingHelper.instance.buy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // The receiver is registered only between onResume and onPause, so broadcasts that arrive
        // while the screen is paused are not handled.
        registerReceiver(promoReceiver, filter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(promoReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Dostal jsem "+resultCode+" "+data);
        // Any other request code or result is ignored, and the screen stays open.
        if ((requestCode == 429) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK); //let know parent that purchase was OK
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InnAppBillingHelper.instance.destroy(this);
    }
}
