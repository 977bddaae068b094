/*
 * Shows the donation page and tracks which of three premium purchases the user owns. onCreate
 * subscribes to the application-wide billing data source for SKU_PREMIUM, SKU_PREMIUM2 and
 * SKU_PREMIUM3. Each "purchased" report sets mIsPremium, writes an empty marker file through
 * saveData and calls updateUi. onCreate then loads the layout and fills a web view with donation
 * HTML that embeds a photo count read from the database. It also fills or hides a second web view
 * depending on hasSounds. The button handlers start a billing flow for one SKU, and the result
 * comes back through the same observers.
 */
package com.mivelix.user.gbd;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.io.File;
import java.io.IOException;

public class DonationsActivity extends MyAppCompatActivity {

    /**
     * Log tag shared by every log call in this activity.
     */
    static final String TAG = "Dnt";


    /**
     * The observers and onCreate write this flag, but updateUi recomputes it from the package name
     * or Premium on every call, so that recomputation decides what the screen shows.
     */
    boolean mIsPremium = false;
    boolean mHasSounds = false;
    boolean hasSounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean darkMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("darkMode", false);

        // With hasSounds false, the purchase web view is hidden further down instead of being
        // filled.
        hasSounds = false;

        // Individual States
        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM)
                .observe(this, new Observer<Boolean>() {
                    // The observer is tied to this activity's lifecycle, so LiveData delivers
                    // values only once the activity is started, after setContentView has run, and
                    // drops the observer on destroy; that is why updateUi can look views up from
                    // here.
                    @Override
                    public void onChanged(Boolean isPremium) {
                        if (isPremium) {
                            mIsPremium = true;
                            Log.d(TAG, "premiumPurchasedObserver changed Purchased");
                            // Creates files/donation8.txt if it is absent and leaves an existing
                            // marker as is, so repeated purchased reports are harmless.
                            saveData("donation8");
                        } else {
                            Log.d(TAG, "premiumPurchasedObserver changed NOT Purchased");
                        }
                        // update UI accordingly
                        updateUi();
                    }
                });
        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM2)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isPremium) {
                        if (isPremium) {
                            mIsPremium = true;
                            Log.d(TAG, "premiumPurchasedObserver2 changed Purchased");
                            saveData("donation20");
                        } else {
                            Log.d(TAG, "premiumPurchasedObserver2 changed NOT Purchased");
                        }
                        updateUi();
                    }
                });
        ((MyApplication) getApplication()).appContainer.billingDataSource.isPurchased(((MyApplication) getApplication()).appContainer.SKU_PREMIUM3)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isPremium) {
                        if (isPremium) {
                            Log.d(TAG, "premiumPurchasedObserver3 changed Purchased");
                            mIsPremium = true;
                            saveData("donation50");

                        } else {
                            Log.d(TAG, "premiumPurchasedObserver3 changed NOT Purchased");
                        }
                        updateUi();
                    }
                });

        // LiveData has not delivered anything yet at this point, so this fallback sets the flag
        // for the first updateUi: a package name containing "birding" counts as premium, and
        // otherwise Premium().isPremium is asked.
        if (!mIsPremium) {
            if (getPackageName().contains("birding")) {
                mIsPremium = true;
            } else {
                mIsPremium = new Premium().isPremium(this);
            }
        }

        // load UI
        setContentView(R.layout.activity_donation);
        // Needs the layout set on the line above, because it looks up its views by id.
        updateUi();

        //getCounts needs the list for the page
        DataBaseHelper myDbHelper;
        // The database is open only around the single getCounts(5) call, and the returned string
        // goes into both the feature image text and the donation text.
        myDbHelper = new DataBaseHelper(this);
        myDbHelper.openDataBase();
        String nonFreePhotos = myDbHelper.getCounts(5);
        myDbHelper.close();
        WebView webView2 = (WebView) this.findViewById(R.id.donate_html_text);
        String image = getString(R.string.donation_feature_image, nonFreePhotos);
        String head = Globals.htmlhead(!darkMode);
        String donate = head + getString(R.string.donation, image, nonFreePhotos);
        donate = donate + "</div></body></html>";
        // The asset base URL makes relative references in the HTML resolve against the app's
        // assets.
        webView2.loadDataWithBaseURL("file:///android_asset/", donate, "text/html; charset=utf-8", "utf-8", null);

        if (hasSounds) {
            String purchased = Globals.htmlhead(!darkMode);
            purchased += "&nbsp;<br>&nbsp;<br>" + getString(R.string.downloads_nosounds);
            purchased = purchased + "</div></body></html>";
            WebView wv = (WebView) this.findViewById(R.id.purchase_html_text);

            wv.loadDataWithBaseURL("file:///android_asset/", purchased, "text/html; charset=utf-8", "utf-8", null);
        } else {
            WebView wv2 = (WebView) this.findViewById(R.id.purchase_html_text);
            wv2.setVisibility(View.GONE);
        }

        if (mIsPremium && mHasSounds) {
        } else {
            getString(R.string.public_key);
        }
        updateUi();
        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    }

    /**
     * Starts the purchase for SKU_PREMIUM; the outcome arrives through the first observer, which
     * writes the donation8 marker and refreshes the UI.
     */
    public void onUpgradeAppButtonClicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this, ((MyApplication) getApplication()).appContainer.SKU_PREMIUM);
    }

    public void onUpgradeAppButton2Clicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this, ((MyApplication) getApplication()).appContainer.SKU_PREMIUM2);
    }

    public void onUpgradeAppButton3Clicked(View arg0) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        ((MyApplication) getApplication()).appContainer.billingDataSource.launchBillingFlow(this, ((MyApplication) getApplication()).appContainer.SKU_PREMIUM3);
    }

    public void onUpgradeAppSoundsClicked(View arg0) {
        Log.d(TAG, "Sound button clicked; launching purchase flow for upgrade.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // updates UI to reflect model
    public void updateUi() {
        // For example, a package name containing "birding" always counts as premium here, which
        // hides the donation buttons and shows the thanks text.
        if (getPackageName().contains("birding")) {
            mIsPremium = true;
        } else {
            mIsPremium = new Premium().isPremium(this);
        }
        (findViewById(R.id.donations_buttons)).setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
        // The two leading spaces are set even when not premium, and then they are all the text
        // view shows.
        String thanks = "  ";
        ((TextView) findViewById(R.id.donations_layout_donated_text)).setText(thanks + (mIsPremium ? getString(R.string.donation_thanks) : ""));

        //get rid of the purchase sounds from release
        (findViewById(R.id.donations_sounds_button)).setVisibility(View.GONE);
        (findViewById(R.id.donations_sounds_purchased)).setVisibility(View.GONE);
    }

    /**
     * Logs at error level with a prefix, then shows the same message prefixed with "Error: " in a
     * dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** Donation Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    void saveData(String fname) {
        // Markers are stored as "<fname>.txt" directly in the internal files directory.
        // createNewFile leaves an existing file alone, and a failure is only logged under the
        // "DLM" tag.
        File file = new File(getFilesDir() + "/" + fname + ".txt");
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.v("DLM", "error creating " + fname + ".txt");
        }
    }

    void deleteData(String fname) {
        // The delete result is ignored, so removing a marker that does not exist is silent.
        File file = new File(getFilesDir() + "/" + fname + ".txt");
        file.delete();
    }

}
