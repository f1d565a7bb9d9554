package com.garsavan.app;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.app.ui.filemanager.filedisk.FileDiskAdapter;
import com.garsavan.app.ui.filemanager.filereceive.FileReceiveAdapter;
import com.garsavan.app.ui.fileupload.fragment.LocalFileFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.ui.MainActivity;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.RegistrationState;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerListener;
import cube.service.file.FileType;

import static org.junit.Assert.assertTrue;

/**
 * What the file screens' tests share: the rows of a list as a user sees them, on a phone tall
 * enough to show them, and the cloud disk as another device of the user reaches it behind the
 * licence check.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class FilesHost extends EngineHost {

    /** A new process holds the screens' static select and folder states as the classes start them. */
    @Before
    public void newProcessStatics() throws Exception {
        // Its event bus too: screens an earlier test left open in this JVM hear no events of this one.
        Field bus = RxBus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
        FileDiskAdapter.mIsSelect = false;
        FileReceiveAdapter.mIsSelect = false;
        LocalFileFragment.isRoot = true;
    }

    /** The screens end before the engine does: they leave its file listeners as they close. */
    @After
    public void closeScreens() {
        finishActivities();
    }

    /** The shown row of the list that holds the text, once the list shows it (its data comes from another thread). */
    protected View row(View list, String text) {
        View[] found = new View[1];
        waitUntil(text + " in the list", () -> {
            for (int i = 0; i < ((ViewGroup) list).getChildCount() && found[0] == null; i++) {
                View child = ((ViewGroup) list).getChildAt(i);
                found[0] = child.isShown() && find(child, text) != null ? child : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts of the list's shown rows, one string a row. */
    protected static List<String> names(View list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            if (child.isShown()) {
                List<String> texts = new ArrayList<>();
                collect(child, texts);
                rows.add(String.join(" ", texts));
            }
        }
        return rows;
    }

    /** The dialog on top, once shown. */
    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Types the text into the dialog's field and presses its button. */
    protected void answer(AlertDialog dialog, String text, int button) {
        if (text != null) {
            ((EditText) first(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        }
        tap(dialog.getButton(button));
    }

    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown text view under the root that holds the text, or null. */
    protected static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cloud disk as an earlier listing left it in the signed-in user's tb_file: at the top the
     * conference-attachment folder, a folder "Reports" holding q1.xlsx, and plan.docx.
     */
    protected static void diskListedBefore() {
        FileInfo conference = new FileInfo("会议附件", FileType.FOLDER, "sn-conference", 1000L);
        FileInfo reports = new FileInfo("Reports", FileType.FOLDER, "sn-reports", 2000L);
        FileInfo plan = new FileInfo("plan.docx", 4096, FileType.WORD, "sn-plan", 3000L);
        FileInfo q1 = new FileInfo("q1.xlsx", 8192, FileType.EXCEL, "sn-q1", 4000L);
        q1.setParent(reports);
        FileDiskRepository.getInstance().add(Arrays.asList(conference, reports, plan, q1));
    }

    /** Behind the licence check, the user signs in on this device and the engine registers; answers the main screen. */
    protected MainActivity registered(JsonObject user) throws Exception {
        rememberSession(user);
        launch();
        MainActivity main = next(MainActivity.class);
        waitUntil("the registration", () -> CubeEngine.getInstance().getSession().getRegistrationState() == RegistrationState.RegistrationSucceed);
        return main;
    }

    /** Posts form fields to the cloud disk's server as another device of the user would; answers its reply. */
    protected JsonObject cloud(String cube, String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("account", cube);
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return send(new Request.Builder().url("http://127.0.0.1:" + httpPort + path).post(form.build()));
    }

    /** Uploads a file to a folder of the user's cloud disk (parentSN "" for the top) from another device; answers its sn. */
    protected String cloudUpload(String cube, String parentSN, String name, byte[] content) throws IOException {
        JsonObject prepared = cloud(cube, "/file/uploader", "action", "prepareUpload", "parentSN", parentSN,
                "newFiles", "[{\"tmpId\":\"0\",\"fileName\":\"" + name + "\"}]");
        String sn = prepared.getAsJsonObject("fileIds").get("0").getAsString();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
        send(new Request.Builder().url("http://127.0.0.1:" + httpPort + "/file/uploader/part?account=" + cube + "&fileId=" + sn).post(body));
        return sn;
    }

    /** The names in a folder of the user's cloud disk on the server (sn "" for the top). */
    protected List<String> cloudNames(String cube, String sn) throws IOException {
        List<String> names = new ArrayList<>();
        for (JsonElement file : cloud(cube, "/file/list", "sn", sn).getAsJsonObject("data").getAsJsonArray("files")) {
            names.add(file.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private static JsonObject send(Request.Builder request) throws IOException {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Runs the action and waits for the engine to report a failure to its file listeners; answers its code. */
    protected int engineFails(Runnable action) {
        List<Integer> codes = new ArrayList<>();
        FileManagerListener observer = (FileManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFileManagerFailed")) {
                        codes.add(((CubeError) args[0]).code);
                    }
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "observer";
                        default: return null;
                    }
                });
        CubeEngine.getInstance().getFileManagerService().addFileManagerListener(observer);
        try {
            action.run();
            waitUntil("the engine's failure", () -> !codes.isEmpty());
            return codes.get(0);
        } finally {
            CubeEngine.getInstance().getFileManagerService().removeFileManagerListener(observer);
        }
    }
}
