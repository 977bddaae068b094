/*
 * Application whose base context is wrapped by LocaleHelper with "en" as default, and which
 * builds, in onCreate, one shared AppContainer holding the billing data source for three donation
 * products.
 */
package com.mivelix.user.gbd;

import android.app.Application;
import android.content.Context;

import com.mivelix.user.gbd.billing.BillingDataSource;

public class MyApplication extends Application {

    public class AppContainer {
        final BillingDataSource billingDataSource;
        String SKU_PREMIUM, SKU_PREMIUM2, SKU_PREMIUM3, tmp, pais;
        String[] tmplist;

        public AppContainer() {
            // Product ids come from R.string.pais lowercased with spaces removed; for example
            // "Gran Pais" gives "granpais_donation_8", "_20" and "_50".
            pais = getString(R.string.pais).toLowerCase().replace(" ", "");
            tmp = pais + "_donation_";
            SKU_PREMIUM = tmp + "8";
            SKU_PREMIUM2 = tmp + "20";
            SKU_PREMIUM3 = tmp + "50";
            tmplist = new String[]{SKU_PREMIUM,SKU_PREMIUM2,SKU_PREMIUM3};

            billingDataSource = BillingDataSource.getInstance(MyApplication.this,
                    tmplist,
                    null,
                    null);
        }
    }
    public AppContainer appContainer;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContainer stays null until this runs; the constructor needs getString, which only
        // works once the base context is attached.
        appContainer = new AppContainer();
    }

    //extend the "application context" to support locales
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }
}
