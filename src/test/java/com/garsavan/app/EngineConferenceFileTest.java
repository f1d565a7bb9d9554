/*
 * Covers a conference's file handling for a signed-in ann whose conference includes bob. signIn
 * marks external storage as mounted, writes a 2048-byte agenda.pdf there, signs bob then ann up,
 * and registers ann. arrange creates a conference through the server with chosen attachment sns,
 * and files walks from the conference's detail to its files screen. Uploads are checked against
 * both ann's cloud disk and the server's conference record, and downloads against the file the app
 * hands to ACTION_VIEW.
 */
package com.garsavan.app;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.conference.activities.ConferenceSubjectActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.conference.conferencefile.ConferenceFileActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.filemanager.openfile.UnableOpenFileActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.google.gson.JsonObject;
import com.ralverel.tools.circleprogressbar.MasterLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import cube.service.CubeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.ConferenceRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A conference's files behind the licence check: a file added when arranging or on the files screen
 * is uploaded to the cloud disk and attached; a listed file downloads and opens through
 * UnableOpenFileActivity.
 */
public class EngineConferenceFileTest extends FilesHost {

    /**
     * Sign-up responses; the tests read the token, tenant id and cube fields from them.
     */
    private JsonObject ann, bob;
    private String cube;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        licencePassed();
        // Storage is marked mounted before agenda.pdf is written to the external storage
        // directory, where the file pickers below find it by name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "agenda.pdf"))) {
            out.write(new byte[2048]);
        }
        // bob only ever appears as a conference member, so only ann is registered; main is her
        // signed-in main screen.
        bob = signUp("bob@garsavan.test", "secret2");
        ann = signUp("ann@garsavan.test", "secret1");
        cube = ann.getAsJsonObject("tenant").get("cube").getAsString();
        main = registered(ann);
    }

    /** Ann arranges a conference with Bob in an hour, holding the files; answers its id. */
    private long arrange(String attachments) throws Exception {
        // The start time is now plus 3600000 ms, one hour ahead, and howLong is 60. members is a
        // JSON array holding bob's tenant id, and attachments is a JSON array of cloud sns such as
        // "[]" or "[\"sn\"]". The result is data.conferenceId.
        return post("/v2/conference/create", "token", ann.get("token").getAsString(), "subject", "Review", "password", "",
                "startTime", String.valueOf(System.currentTimeMillis() + 3600000), "howLong", "60",
                "members", "[" + bob.getAsJsonObject("tenant").get("id").getAsLong() + "]", "attachments", attachments)
                .getAsJsonObject("data").get("conferenceId").getAsLong();
    }

    private ConferenceFileActivity files(long id) {
        ConferenceDetailActivity.start(main, id, 1);
        ConferenceDetailActivity detail = next(ConferenceDetailActivity.class);
        TextView number = (TextView) detail.findViewById(R.id.conference_number_tv);
        // A non-empty conference number is taken as the sign that the detail has loaded, and only
        // then is the files entry tapped.
        waitUntil("the conference's detail", () -> number.getText().length() > 0);
        tap(detail.findViewById(R.id.conference_file_layout));
        return next(ConferenceFileActivity.class);
    }

    @Test
    public void anAddedFileIsUploadedAndAttached() throws Exception {
        long id = arrange("[]");
        ConferenceFileActivity files = files(id);
        waitUntil("the conference's files", () -> files.findViewById(R.id.add_file_layout).isShown());
        tap(files.findViewById(R.id.add_file_layout));
        FileUploadActivity picker = next(FileUploadActivity.class);
        tap(row(picker.findViewById(R.id.director_file_rv), "agenda.pdf"));
        tap(picker.findViewById(R.id.send_btn));
        // The server's attachment list for the conference, read on every poll, so the wait sees
        // the upload once it is attached.
        List<String> attached = ConferenceRoutes.of(server).conferences.get(id).attachments;
        waitUntil("the uploaded file attached", () -> attached.size() == 1);
        // The attachment folder is found by name on ann's cloud disk, and its sn lists its file
        // names. Exactly one name, agenda.pdf, must be there.
        String folder = cloud(cube, "/file/info", "fileName", "会议附件").getAsJsonObject("data").get("sn").getAsString();
        assertEquals(java.util.Collections.singletonList("agenda.pdf"), cloudNames(cube, folder));
        RecyclerView list = (RecyclerView) files.findViewById(R.id.conference_file_recyclerview);
        waitUntil("the attached file listed", () -> list.getChildCount() == 1);
    }

    @Test
    public void aFileAddedWhenArrangingIsUploadedAndAttached() throws Exception {
        java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "draft.pdf").toPath(), new byte[1024]);
        CreateConferenceActivity create = fromPlus(main, R.id.tab_btn1, R.id.create_conference_tv, CreateConferenceActivity.class);
        tap(create.findViewById(R.id.conference_subject_layout));
        ConferenceSubjectActivity subject = next(ConferenceSubjectActivity.class);
        ((EditText) subject.findViewById(R.id.et_subject)).setText("Review");
        tap(subject.findViewById(R.id.title_more_btn));
        returnResult(create, subject);
        GridView members = (GridView) create.findViewById(R.id.conference_member_gv);
        // Clicks item 1 of the member grid and lets the result settle before a member is picked by
        // email.
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        settle();
        pickByEmail(create, "carl@garsavan.test");
        tap(create.findViewById(R.id.conference_file_layout));
        FileUploadActivity files = next(FileUploadActivity.class);
        tap(row(files.findViewById(R.id.director_file_rv), "agenda.pdf"));
        tap(row(files.findViewById(R.id.director_file_rv), "draft.pdf"));
        tap(files.findViewById(R.id.send_btn));
        // The draft is taken off again with its ×: neither uploaded nor attached.
        tap(row(create.findViewById(R.id.conference_file_lv), "draft.pdf").findViewById(R.id.iv_del));

        // Submitting the new conference opens its detail. By then its uploads must be on the cloud
        // disk and its attachment recorded.
        tap(create.findViewById(R.id.title_more_btn));
        next(ConferenceDetailActivity.class);
        String folder = cloud(cube, "/file/info", "fileName", "会议附件").getAsJsonObject("data").get("sn").getAsString();
        assertEquals(java.util.Collections.singletonList("agenda.pdf"), cloudNames(cube, folder));
        // The sn of the only file in the folder must equal the conference's single attachment,
        // which ties the attachment to the uploaded copy. values().iterator().next() relies on
        // this test having created exactly one conference.
        String sn = cloud(cube, "/file/list", "sn", folder).getAsJsonObject("data").getAsJsonArray("files").get(0)
                .getAsJsonObject().get("sn").getAsString();
        assertEquals(java.util.Collections.singletonList(sn),
                ConferenceRoutes.of(server).conferences.values().iterator().next().attachments);
    }

    @Test
    public void aListedFileDownloadsAndOpens() throws Exception {
        // The file is uploaded to the cloud disk's root (""). Its sn becomes the conference's only
        // attachment, and the row must show the cloud disk's name for it.
        String sn = cloudUpload(cube, "", "plan.pdf", "the plan".getBytes());
        ConferenceFileActivity files = files(arrange("[\"" + sn + "\"]"));
        RecyclerView list = (RecyclerView) files.findViewById(R.id.conference_file_recyclerview);
        waitUntil("the file", () -> list.getChildCount() == 1);
        // Listed under the name that the cloud disk holds it by.
        assertNotNull(find(list.getChildAt(0), "plan.pdf"));
        MasterLayout progress = (MasterLayout) list.getChildAt(0).findViewById(R.id.progress_bar);
        // Tapping the progress icon starts the download, which counts as finished once the bar's
        // status is STATUS_OBSERVE.
        tap(progress.mIconView);
        waitUntil("the download", () -> progress.mStatus == MasterLayout.STATUS_OBSERVE);

        tap(list.getChildAt(0));
        UnableOpenFileActivity open = next(UnableOpenFileActivity.class);
        assertEquals("plan.pdf", ((TextView) open.findViewById(R.id.file_name_tv)).getText().toString());
        tap(open.findViewById(R.id.confirm_bt));
        // Confirming starts an ACTION_VIEW intent whose data path is the downloaded file, and that
        // file's bytes must equal the uploaded text.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File downloaded = new File(view.getData().getPath());
        assertEquals("the plan", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void onlyTheChosenFileDownloads() throws Exception {
        String plan = cloudUpload(cube, "", "plan.pdf", "the plan".getBytes());
        String notes = cloudUpload(cube, "", "notes.txt", "the notes".getBytes());
        ConferenceFileActivity files = files(arrange("[\"" + plan + "\",\"" + notes + "\"]"));
        RecyclerView list = (RecyclerView) files.findViewById(R.id.conference_file_recyclerview);
        waitUntil("the files", () -> list.getChildCount() == 2);
        // The title button switches the list into selection mode and shows the download button.
        // Only the first row's checkbox is ticked.
        tap(files.findViewById(R.id.title_more_btn));
        waitUntil("the file actions", () -> files.findViewById(R.id.download_btn).isShown());
        tap(list.getChildAt(0).findViewById(R.id.conference_file_cb));
        tap(files.findViewById(R.id.download_btn));
        // Done means the first row is observing and the engine's list of downloads in progress is
        // empty. The unchosen second row must then still show STATUS_DONE.
        waitUntil("the chosen file downloaded", () -> ((MasterLayout) list.getChildAt(0).findViewById(R.id.progress_bar)).mStatus == MasterLayout.STATUS_OBSERVE
                && CubeEngine.getInstance().getFileManagerService().getDownloadProcessFiles().isEmpty());
        assertEquals(MasterLayout.STATUS_DONE, ((MasterLayout) list.getChildAt(1).findViewById(R.id.progress_bar)).mStatus);
    }
}
