/*
 * Checks the guide's pager: three pages, the enter button hidden until the last page, and that
 * button opening LoginStartActivity.
 */
package com.garsavan.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garsavan.app.ui.introduction.IntroductionActivity;
import com.garsavan.app.ui.login.LoginStartActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The guide: three pages turned by swiping; the last one's button leads to LoginStartActivity. */
public class IntroductionTest extends AppHost {

    @Test
    public void threePagesThenTheButtonOpensLoginStart() {
        IntroductionActivity guide = open(new Intent(app, IntroductionActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        View into = guide.findViewById(R.id.into_btn);
        assertEquals(3, pager.getAdapter().getCount());
        // On pages 0 and 1 the button is hidden and a left swipe moves one page on. Two swipes
        // reach page 2, the last page, where the button shows.
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertFalse(into.isShown());
            swipeLeft(pager);
        }
        assertEquals(2, pager.getCurrentItem());
        assertTrue(into.isShown());
        tap(into);
        next(LoginStartActivity.class);
    }
}
