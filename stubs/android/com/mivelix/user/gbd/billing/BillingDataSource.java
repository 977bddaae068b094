// Stand-in for the Play Billing data source (the Play Billing library is not served): no store is
// reached, every product stays unpaid, and a purchase attempt says that payment is not available.
package com.mivelix.user.gbd.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public class BillingDataSource {

    private static BillingDataSource instance;
    private final Map<String, MutableLiveData<Boolean>> purchased = new HashMap<>();

    private BillingDataSource(String[] inappSkus) {
        for (String sku : inappSkus) {
            purchased.put(sku, new MutableLiveData<>(false));
        }
    }

    public static synchronized BillingDataSource getInstance(Application application, String[] inappSkus,
                                                             String[] subscriptionSkus, String[] autoConsumeSkus) {
        if (instance == null) {
            instance = new BillingDataSource(inappSkus);
        }
        return instance;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return purchased.get(sku);
    }

    public void launchBillingFlow(Activity activity, String sku) {
        new AlertDialog.Builder(activity)
                .setTitle(sku)
                .setMessage("Payments are not available in this build.")
                .setPositiveButton("OK", null)
                .show();
    }
}
