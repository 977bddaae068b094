/*
 * Entry screen showing an expandable list in a RecyclerView. onCreate opens the database, chooses
 * the toggle label and list source from whether the package name contains "birding" and whether
 * launch extras exist, builds the adapter, then closes the database before attaching the adapter,
 * so the list shows only data already loaded. onDestroy closes the helper only if it is still
 * open.
 */
package com.mivelix.user.gbd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MainActivity extends MyAppCompatActivity {

    public MultiTypeGenreAdapter adapter = null;
    ListView listView;
    DataBaseHelper myDbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Turning off change animations stops the default animator from cross-fading a row when it
        // is rebound, such as after its expand state changes.
        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        myDbHelper = new DataBaseHelper(this);
        myDbHelper.openDataBase();

        // When this is true the toggle reads "Main Menu"; otherwise it shows the main_order string
        // followed by the configuration value, which needs the open database.
        Boolean showingMainMenu = (getPackageName().contains("birding"));
        TextView toggleButton = (TextView) findViewById(R.id.toggle_button);

        toggleButton.setText(showingMainMenu ? "Main Menu" :
                getString(R.string.main_order) + myDbHelper.getConfigure());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved preference, menuPref is false, so reverse is true when passed to
        // getMainGenres.
        final Boolean showTaxa2 = sharedPreferences.getBoolean("menuPref", false);
        final Boolean reverse = !showTaxa2;

        // adapter starts null in each new activity instance, so this builds it unless it was
        // already set.
        if (adapter == null) {
            // The chapter list is shown only for the main menu when no extras were passed
            if (!showingMainMenu || extras != null) {
                adapter = new MultiTypeGenreAdapter(myDbHelper.getMainGenres("", reverse), false);
            } else {
                adapter = new MultiTypeGenreAdapter(myDbHelper.getChapters(), false);
            }
        }

        // Closed here because both lists are already built, which leaves the null check in
        // onDestroy with nothing to do on the normal path.
        myDbHelper.close();
        myDbHelper = null;
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        // Closes the helper if onCreate stopped after opening the database but before closing it.
        if (myDbHelper != null) {
            myDbHelper.close();
            myDbHelper = null;
        }
        super.onDestroy();
    }

}
