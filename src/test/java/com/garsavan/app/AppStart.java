package com.garsavan.app;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.garsavan.app.ui.introduction.IntroductionActivity;
import com.garsavan.app.ui.login.LoginStartActivity;

import org.junit.Test;

/**
 * The start (not a test; its name keeps it out of the default test run): runs the app from the
 * manifest's launcher against the REST server's replacement and the refusing licence server, and
 * prints what each screen shows as the app goes on by itself. See README.md, "Start".
 */
public class AppStart extends AppHost {

    @Test
    public void start() {
        print(launch(), "");
        IntroductionActivity guide = next(IntroductionActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        print(guide, ", page 1 of " + pages.getAdapter().getCount());
        while (pages.getCurrentItem() < pages.getAdapter().getCount() - 1) {
            swipeLeft(pages);
            print(guide, ", page " + (pages.getCurrentItem() + 1) + " (swiped)");
        }
        tap(guide.findViewById(R.id.into_btn));
        print(next(LoginStartActivity.class), " (pressed the last page's button)");
    }

    private static void print(Activity screen, String note) {
        System.out.println("== " + screen.getClass().getName() + note);
        for (String text : texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
