package com.mivelix.user.gbd;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the host here: prints what the splash shows, follows its
 * Enter link and prints the main list. Not a test; it runs only when asked (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        SplashActivity splash = Screens.start();
        String html = Screens.html(splash, R.id.splash_html);
        System.out.println("== Splash ==\n" + html.replaceAll("<style>.*?</style>", "")
                .replaceAll("<input[^>]*value=(\\w+)>", "[$1]").replaceAll("<br>|</p>|</center>", "\n").replaceAll("<[^>]*>", "")
                .replaceAll("\n{3,}", "\n\n").trim());
        Screens.tapLink(splash, R.id.splash_html, "main://go?enter=Enter");
        Activity main = Screens.follow(splash);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        for (String row : Screens.rows(main)) System.out.println(row);
    }
}
