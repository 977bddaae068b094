package com.mivelix.user.gbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: a tick there changes the screens opened after it. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private static Activity settings() {
        Activity main = Screens.open(MainActivity.class, Screens.intent(MainActivity.class));
        return Screens.menu(main, R.id.action_settings);
    }

    /** Taps the setting with this key in the settings list. */
    private static void tick(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No setting " + key);
    }

    @Test
    public void spanishAndDarkModeShowOnTheNextScreen() {
        Screens.start();
        Activity settings = settings();
        tick(settings, "langPref");
        tick(settings, "darkMode");
        Activity about = Screens.menu(settings, R.id.action_about);
        String html = Screens.html(about, R.id.about_html_text);
        assertTrue(html, html.contains("Una guía de las 9 especies de aves de Colombia"));
        assertTrue(html.contains("bgcolor='#000000'"));
        assertEquals(Color.BLACK, ((ColorDrawable) about.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void searchByScientificName() {
        Screens.start();
        tick(settings(), "searchPref");
        Intent search = Screens.intent(SearchActivity.class, SearchManager.QUERY, "Coeligena").setAction(Intent.ACTION_SEARCH);
        assertEquals("[Trochilidae (Hummingbirds)]", Screens.rows(Screens.open(SearchActivity.class, search)).toString());
    }
}
