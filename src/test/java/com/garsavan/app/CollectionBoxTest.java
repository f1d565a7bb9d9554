/*
 * Drives the collection box end to end against the in-process server and checks what its list
 * shows under each filter. Ann gets three schedules at different distances from today. The test
 * reaches the box through the schedule tab's more menu, switches the filter, ticks one schedule,
 * then searches on the device and on the server. The static filter is reset before each run.
 */
package com.garsavan.app;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.schedule.collectionbox.CollectionBoxActivity;
import com.garsavan.app.ui.schedule.collectionbox.search.SearchActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The collection box: my schedules from the server, today's, the next seven days' or all; a tap on
 * the check marks one done (it moves under "已完成"); search on the device, then on the server.
 */
public class CollectionBoxTest extends ScheduleSteps {

    /**
     * The filter lives in a static field, so a choice made by a test that ran earlier in the same
     * class loader would otherwise carry over and the box would not open on today.
     */
    @Before
    public void freshProcess() {
        // A new process shows today's schedules first.
        CollectionBoxActivity.LIMIT_CONDITION = CollectionBoxActivity.SHOW_TODAY;
    }

    @Test
    public void filtersMarksDoneAndSearches() throws Exception {
        JsonObject ann = signUp("ann@garsavan.test", "secret1");
        // Today's schedule; its id is kept to read its status back from the server after it is
        // ticked.
        long dentist = id(schedule(ann, "Dentist", noon(0, today()), -1));
        // Three days later (3 × 24 × 3600000 ms = 259200000 ms), so the seven-day filter lists it
        // but the today filter does not.
        schedule(ann, "Gym", noon(0, today()) + 3 * 24 * 3600000L, -1);
        // The expected lists show that only the all filter includes this one.
        schedule(ann, "Dental checkup", noon(2, 5), -1);
        MainActivity main = openAs(ann);
        tap(main.findViewById(R.id.tab_btn2));
        RecyclerView today = (RecyclerView) main.findViewById(R.id.schedule_rv);
        // Waiting for the tab to show exactly today's schedule means the sync has landed before
        // the box opens.
        waitUntil("the month's sync", () -> rows(today, R.id.schedule_name_tv).equals(Collections.singletonList("Dentist")));
        tap(main.findViewById(R.id.title_more_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.collection_box_tv));
        CollectionBoxActivity box = next(CollectionBoxActivity.class);
        RecyclerView list = (RecyclerView) box.findViewById(R.id.collection_rv);

        // Subjects are compared sorted, so these checks do not depend on the order the adapter
        // lays the rows out.
        waitUntil("today's schedules", () -> subjects(list).equals(Collections.singletonList("Dentist")));
        filter(box, R.id.show_seven_days_layout);
        waitUntil("the week's schedules", () -> subjects(list).equals(Arrays.asList("Dentist", "Gym")));
        filter(box, R.id.show_all_layout);
        waitUntil("all schedules", () -> subjects(list).equals(Arrays.asList("Dental checkup", "Dentist", "Gym")));

        // Ticks the check on the Dentist row only.
        tap(row(list, R.id.subject_tv, "Dentist").findViewById(R.id.cb_iv));
        // Both conditions must hold: the server record's status reaches 1001, and the list has
        // exactly one banner row, titled "已完成".
        waitUntil("the schedule done", () -> onServer(ann, dentist).get("status").getAsInt() == 1001
                && rows(list, R.id.banner_title_tv).equals(Collections.singletonList("已完成")));

        tap(box.findViewById(R.id.title_more_btn_left));
        SearchActivity search = next(SearchActivity.class);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_rv);
        ((EditText) search.findViewById(R.id.et_search)).setText("dent");
        // The device search for "dent" lists only Dentist.
        waitUntil("the schedules on the device", () -> rows(found, R.id.subject_tv).equals(Collections.singletonList("Dentist")));
        // The footer's server search then adds Dental checkup to the results.
        tap(footer(found, R.id.search_net_layout));
        waitUntil("the schedules on the server", () -> rows(found, R.id.subject_tv).equals(Arrays.asList("Dental checkup", "Dentist")));
    }

    /**
     * Opens the filter dialog from the right title button, then taps the chosen option in the
     * latest dialog Robolectric recorded.
     */
    private void filter(CollectionBoxActivity box, int choice) {
        tap(box.findViewById(R.id.title_more_btn_right));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(choice));
    }

    /**
     * Sorts a copy of the subject texts, leaving whatever rows() returned untouched.
     */
    private List<String> subjects(RecyclerView list) {
        List<String> subjects = new ArrayList<>(rows(list, R.id.subject_tv));
        Collections.sort(subjects);
        return subjects;
    }
}
