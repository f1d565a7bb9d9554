package com.garsavan.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavan.app.data.database.DatabaseHelper;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.network.ApiManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.conference.activities.InputEmailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cube.service.CubeEngine;
import cube.service.CubeEngineListener;
import licenseserver.RefusingLicenseServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a device would, against the REST server's replacement and the refusing licence
 * server: opens the activities the app starts, runs the services it starts, and finishes what it
 * finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected ApiServer server;
    protected Application app;
    private RefusingLicenseServer licence;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        server = new ApiServer();
        System.setProperty("app.api.url", "http://127.0.0.1:" + server.start(0) + "/");
        ApiManager.reset();
        licence = new RefusingLicenseServer();
        System.setProperty("cube.license.server", "http://127.0.0.1:" + licence.start(0));
        app = RuntimeEnvironment.getApplication();
        // A fresh install holds no user's database: drop the helpers an earlier test's users opened.
        Field databases = DatabaseHelper.class.getDeclaredField("mDatabaseMap");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
        // The engine outlives a test in this JVM; a new process's engine has no registration pending
        // (the looper that held its timeout was reset) and none within the last second.
        Object engine = CubeEngine.getInstance();
        for (String field : new String[]{"registerTimeoutTask", "retryTask", "lastRegisterTime"}) {
            Field pending = engine.getClass().getDeclaredField(field);
            pending.setAccessible(true);
            pending.set(engine, field.equals("lastRegisterTime") ? (Object) 0L : null);
        }
        // The permissions were granted at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A device lists the app's own task as the running one; the engine reads it on resume and pause.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.garsavan.app.ui.SplashActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @After
    public void stopHost() {
        finishActivities();
        for (ServiceController<?> c : services) {
            c.destroy();
            CubeEngine.getInstance().removeCubeEngineListener((CubeEngineListener) c.get());
        }
        ShadowLooper.idleMainLooper();
        server.stop();
        licence.stop();
        System.clearProperty("app.api.url");
        System.clearProperty("cube.license.server");
        ApiManager.reset();
    }

    /** Finishes every activity the test opened and ends it, as leaving the app does. */
    protected void finishActivities() {
        for (ActivityController<?> c : activities) {
            c.get().finish();
        }
        settle();
    }

    /** Opens the launcher activity of the manifest, as the home screen does. */
    protected Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ComponentName launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.getComponentName();
        return open(main.setComponent(launcher));
    }

    /** Opens an activity from its intent, then runs what it started and drops what it finished. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<?> c : activities) {
                if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop();
                }
            }
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            controller.setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts an activity, checks which, and opens it. */
    protected <T extends Activity> T next(Class<T> expected) {
        waitUntil("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** The first view under the given one that shows the text. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a view the user can see and reach, then lets the app run its due work. */
    protected void tap(View view) {
        assertTrue(view + " is shown and enabled", view.isShown() && view.isEnabled());
        view.performClick();
        settle();
    }

    /** Leaves the top activity with Back and resumes the one under it. */
    protected void back() {
        ActivityController<?> top = null, under = null;
        for (ActivityController<?> c : activities) {
            if (!c.get().isFinishing()) {
                under = top;
                top = c;
            }
        }
        top.get().onBackPressed();
        settle();
        under.restart().resume();
        settle();
    }

    /** Once the top activity has finished itself, resumes the one under it, as the system does. */
    protected void returned() {
        settle();
        ActivityController<?> top = null;
        for (ActivityController<?> c : activities) {
            top = c.get().isFinishing() ? top : c;
        }
        top.restart().resume();
        settle();
    }

    /** Hands a finished screen's result to the screen that started it for one. */
    protected void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Opens an entry of the main screen's "+" popup on the given tab. */
    protected <T extends Activity> T fromPlus(Activity main, int tab, int entry, Class<T> screen) {
        tap(main.findViewById(tab));
        tap(main.findViewById(R.id.title_more_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry));
        return next(screen);
    }

    /** In the member picker the caller has just opened, adds a participant by e-mail and hands the pick back. */
    protected void pickByEmail(Activity caller, String email) {
        AddMemberActivity picker = next(AddMemberActivity.class);
        tap(picker.findViewById(R.id.email_contacts_btn));
        tap(picker.findViewById(R.id.add_btn));
        InputEmailActivity input = next(InputEmailActivity.class);
        ((EditText) input.findViewById(R.id.email_address_et)).setText(email);
        tap(input.findViewById(R.id.title_more_btn));
        returnResult(picker, input);
        tap(picker.findViewById(R.id.title_more_btn));
        returnResult(caller, picker);
    }

    /** Runs the main looper's due work, starts the services the app asked for and ends finished activities. */
    protected void settle() {
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<?> running = null;
            for (ServiceController<?> c : services) {
                running = c.get().getClass().getName().equals(intent.getComponent().getClassName()) ? c : running;
            }
            if (running == null) {
                try {
                    running = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.add(running.create());
            }
            running.withIntent(intent).startCommand(0, services.size());
            ShadowLooper.idleMainLooper();
        }
        for (ActivityController<?> c : activities) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Lets real threads (network, io) and the main looper run until the condition holds, 20 s at
     * most; the looper's clock goes five times as fast as the real one.
     */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                settle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Drags a finger from right to left across the view, as a user turns a page. */
    protected static void swipeLeft(View view) {
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.9f, to = view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(view, down, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y);
        }
        touch(view, down, MotionEvent.ACTION_UP, to, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts a user sees on the activity's window: its visible text views and buttons. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    protected static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A user who signed in on this device before: signed up on the server, with the session the
     * app keeps after a sign-in (the tenant and its token, is_login, the guide seen). Opens the app.
     */
    protected MainActivity signedIn(String email, String password) throws Exception {
        rememberSession(signUp(email, password));
        launch();
        return next(MainActivity.class);
    }

    protected static void rememberSession(JsonObject data) {
        UserEntity user = new Gson().fromJson(data.get("tenant"), UserEntity.class);
        user.token = data.get("token").getAsString();
        AppSettings.saveUserInfo(user);
        AppSettings.putBoolean("is_login", true);
        AppSettings.putBoolean("is_show_guide", false);
    }

    /** Posts form fields to the server as another client would; answers its envelope. */
    protected JsonObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(path, form.build());
    }

    private JsonObject call(String path, RequestBody body) throws Exception {
        String url = System.getProperty("app.api.url") + path.substring(1);
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Signs a user up by e-mail and password on the server; answers the signed-in tenant's data. */
    protected JsonObject signUp(String email, String password) throws Exception {
        assertEquals(200, post("/auth/signup", "name", "", "pwd", md5(password), "email", email).get("state").getAsInt());
        JsonObject data = post("/auth/signin", "email", email, "pwd", md5(password)).getAsJsonObject("data");
        assertNotNull(data);
        return data;
    }

    /** Uploads an avatar for the signed-in user. */
    protected void uploadFace(JsonObject signedIn, byte[] png) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "face.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        assertEquals(200, call("/tenant/face/upload?token=" + signedIn.get("token").getAsString(), body).get("state").getAsInt());
    }

    protected static String md5(String text) {
        return com.ralverel.tools.util.Md5Util.md5(text);
    }

    /** A device's content provider that holds nothing; a test's provider overrides what it answers. */
    public abstract static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
