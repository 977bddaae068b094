/*
 * Base activity for the app's screens. On each create it reads the "langPref" and "darkMode"
 * preferences, paints the window background, and switches locale when the language choice differs
 * from lastLocale, all before super.onCreate. It also builds one options menu for all screens,
 * trims that menu by package name, and routes each item to its activity. Subclasses must call
 * super.onCreate so these steps run.
 */
package com.mivelix.user.gbd;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.util.Optional;

public class MyAppCompatActivity extends AppCompatActivity {

    /**
     * Per instance and starting false, so each new activity calls setLocale only when langPref is
     * true; for example, langPref true sets lastLocale true and applies the local language once.
     */
    Boolean lastLocale = false;

    //extend the "app context" to support locales
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    //called by subclasses
    @Override
    protected void onCreate(Bundle b) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean langPref = prefs.getBoolean("langPref", false);
        Boolean darkModePref = prefs.getBoolean("darkMode", false);

        //using a style `android:windowBackground` was weird and difficult to figure-out. this is simpler
        getWindow().getDecorView().setBackgroundColor(darkModePref ? Color.BLACK : Color.WHITE);

        if (!lastLocale.equals(langPref)) { //note, .equals() needed because the values are "boxed"
            lastLocale = langPref;
            // langPref false selects "en"; otherwise a package name containing "brazil" gives "pt"
            // and any other gives "es".
            String localLanguage = getPackageName().contains("brazil") ? "pt" : "es"; //FIXME tmp static code
            LocaleHelper.setLocale(this, !langPref ? "en" : localLanguage);
        }

        //before call super (i think)
        super.onCreate(b);
    }

    //putting menu here (and overwriting key-shortcut) helps consolidate logic
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final String packageName = getPackageName();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //get rid of unused options, based on package name / product axis
        final Boolean noBirding = packageName.contains("birding");
        // Downloads is hidden for packages ending in "gbd" or containing "birding"; Optional skips
        // items that menu_main does not define.
        if (packageName.endsWith("gbd") || noBirding)
            Optional.ofNullable(menu.findItem(R.id.action_downloads)).ifPresent(m->m.setVisible(false));
        // The hotlist entry stays visible only for packages ending in ".colombia".
        if (!packageName.endsWith(".colombia"))
            Optional.ofNullable(menu.findItem(R.id.action_hotlist)).ifPresent(m->m.setVisible(false));
        // Birding packages relabel the donation item as birds; onOptionsItemSelected applies the
        // same package test and opens MainActivity with "list" for it instead of donations.
        if (noBirding) {
            Optional.ofNullable(menu.findItem(R.id.action_donation)).ifPresent(m->m.setTitle(getString(R.string.action_birds)));
            Optional.ofNullable(menu.findItem(R.id.action_hotspots)).ifPresent(m->m.setVisible(false));
        }

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Unlike the items above, the search item is not null-checked, so menu_main must contain
        // action_search with a SearchView as its action view.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Queries typed here are delivered to SearchActivity through its searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every selected item, before the id is matched, including items passed on to
        // super.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int id=item.getItemId();
        if (id == R.id.action_map) {
            startActivity(new Intent(MyAppCompatActivity.this, MapsActivity.class));
            return true;
        }
        else if (id == R.id.action_hotspots) {
            final Intent mapsIntent = new Intent(MyAppCompatActivity.this, MapsActivity.class);
            // Opens the same MapsActivity as action_map, only with the "HOTS" extra set to "1".
            mapsIntent.putExtra("HOTS", "1");
            startActivity(mapsIntent);
            return true;
        }
        else if (id == R.id.action_about) {
            startActivity(new Intent(MyAppCompatActivity.this, AboutActivity.class));
            return true;
        }
        else if (id == R.id.action_settings) {
            startActivity(new Intent(MyAppCompatActivity.this, PreferenceActivity.class));
            return true;
        }
        else if (id == R.id.action_downloads) {
            startActivity(new Intent(MyAppCompatActivity.this, DownloadsActivity.class));
            return true;
        }
        else if (id == R.id.action_donation) {
            if (getPackageName().contains("birding")) {
                final Intent mainIntent = new Intent(MyAppCompatActivity.this, MainActivity.class);
                mainIntent.putExtra("args", "list");
                startActivity(mainIntent);
                return true;
            }

            startActivity(new Intent(MyAppCompatActivity.this, DonationsActivity.class));
            return true;
        }
        else if (id == R.id.action_endemics) {
            // MiscActivity receives its mode in the "args" extra: "endemics" here, "favs" for
            // hotlist, "views" for recents.
            final Intent miscIntent = new Intent(MyAppCompatActivity.this, MiscActivity.class);
            miscIntent.putExtra("args", "endemics");
            startActivity(miscIntent);
            return true;
        }
        else if (id == R.id.action_hotlist) {
            final Intent miscIntent = new Intent(MyAppCompatActivity.this, MiscActivity.class);
            miscIntent.putExtra("args", "favs");
            startActivity(miscIntent);
            return true;
        }
        else if (id == R.id.action_recorder) {
            startActivity(new Intent(MyAppCompatActivity.this, RecorderActivity.class));
            return true;
        }
        else if (id == R.id.action_recents) {
            final Intent miscIntent = new Intent(MyAppCompatActivity.this, MiscActivity.class);
            miscIntent.putExtra("args", "views");
            startActivity(miscIntent);
            return true;
        }

        // Ids not matched above, such as the home button, are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
