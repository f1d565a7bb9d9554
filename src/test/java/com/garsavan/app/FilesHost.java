package com.garsavan.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the file screens' tests share: the rows of a list as a user sees them, on a phone tall enough to show them. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class FilesHost extends AppHost {

    /** Opens an entry of the main screen's "+" popup on the given tab. */
    protected <T extends Activity> T fromPlus(Activity main, int tab, int entry, Class<T> screen) {
        tap(main.findViewById(tab));
        tap(main.findViewById(R.id.title_more_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry));
        return next(screen);
    }

    /** The shown row of the list that holds the text. */
    protected static View row(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (child.isShown() && shows(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + names(list));
    }

    /** The texts of the list's shown rows, one string a row. */
    protected static List<String> names(View list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (child.isShown()) {
                List<String> texts = new ArrayList<>();
                collectTexts(child, texts);
                rows.add(String.join(" ", texts));
            }
        }
        return rows;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static <T> T nonNull(T value) {
        assertNotNull(value);
        return value;
    }
}
