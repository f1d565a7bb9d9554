/*
 * Tests the whiteboard screen without running its page script: the test calls the page's
 * JavaScript bridge by reflection to fetch commands and to answer them. Each test opens the board
 * from Bob's chat through one handshake: load the cached page, answer the version command, then
 * configure, register and send onReady. After that, taps on the screen are read as javascript:
 * URLs or as fetched commands, and page events are fed back through WBListener. The fetched
 * commands collect in a shared list that the test thread and a helper thread read together.
 */
package com.garsavan.app;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.whiteboard.WhiteBoardActivity;
import com.ralverel.tools.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cube.service.CubeEngine;
import cube.service.whiteboard.WhiteboardFile;
import cube.service.whiteboard.WhiteboardFileListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whiteboard, behind the licence check: Ann opens it from Bob's chat. Robolectric runs
 * no script, so the test plays the shipped page's part over the very bridge the page uses
 * (getCommands, require, setResult) and reads the window.app calls the screen makes.
 */
public class WhiteboardTest extends MessagingHost {

    private ChatActivity chat;
    private WhiteBoardActivity board;
    private WebView view;
    private Object bridge;
    /**
     * Keeps every command fetched so far, since each getCommands answer is added to it. It is a
     * copy-on-write list because answerIsSharing's thread reads it while the test thread also
     * does.
     */
    private final List<JSONObject> commands = new CopyOnWriteArrayList<>();

    /** Ann opens Bob's chat and its whiteboard key. */
    private void openBoard() throws Exception {
        annAndBob();
        chat = openBobsChat();
        tap(chat.findViewById(R.id.chat_more_btn));
        tap(chat.findViewById(R.id.chat_whiteboard_btn));
        boardReady();
    }

    /** The board opens; its page loads from the cache (unpacked from the asset) and starts as it does. */
    private void boardReady() throws Exception {
        board = next(WhiteBoardActivity.class);
        // The WebView is taken as the first child of the board's layout.
        view = (WebView) ((ViewGroup) board.findViewById(R.id.wb_layout)).getChildAt(0);
        File html = new File(app.getCacheDir(), "assets/whiteboard.html");
        String url = "file://" + html.getAbsolutePath();
        waitUntil("the page", () -> url.equals(shadowOf(view).getLastLoadedUrl()));
        // The cached copy must match the asset byte for byte, which shows it was unpacked whole.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/whiteboard/whiteboard.html")), Files.readAllBytes(html.toPath()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        bridge = shadowOf(view).getJavascriptInterface("__AndroidJavascriptBridge__");
        // Robolectric never finishes loading a page, so onPageFinished is called by hand to start
        // the screen's side of the handshake.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // Answers the pending version command by its serial, as the page's setResult does.
        page("setResult", command("version").getLong("serial"), "{\"version\":\"1.2.7.3.0\"}");
        // Each require triggers a matching CallBack command. The configuration must name Ann's
        // cube and the whiteboard name "local".
        page("require", "configWhiteboard", "{}");
        JSONObject config = command("configWhiteboardCallBack").getJSONObject("params");
        assertEquals(annCube, config.getString("name"));
        assertEquals("local", config.getString("whiteboardName"));
        page("require", "registerAccount", "{}");
        assertEquals(annCube, command("registerAccountCallBack").getJSONObject("params").getString("name"));
        page("require", "register_Status", "{\"state\":\"OK\"}");
        tell("{\"onReady\":true}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each tool tap is read as the last URL the WebView loaded.
     */
    @Test
    public void toolsLineAndPagesReachThePage() throws Exception {
        openBoard();
        assertEquals("javascript:window.app.selectPencil()", afterTap(R.id.pencil_tab_btn));
        assertEquals("javascript:window.app.selectEllipse()", afterTap(R.id.circle_tab_btn));
        assertEquals("javascript:window.app.selectRect()", afterTap(R.id.rec_tab_btn));
        assertEquals("javascript:window.app.selectArrow()", afterTap(R.id.arrow_tab_btn));
        assertEquals("javascript:window.app.unselect()", afterTap(R.id.control_tab_btn));

        // The selected tool's second tap opens the line popup.
        tap(board.findViewById(R.id.pencil_tab_btn));
        // Pencil is selected by the first tap, and this second tap on the selected tool opens the
        // line popup.
        tap(board.findViewById(R.id.pencil_tab_btn));
        View line = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(line.findViewById(R.id.line_large_btn));
        // The large line button sets the weight to 12.
        assertEquals(12, command("configLine").getJSONObject("params").getInt("weight"));
        tap(line.findViewById(R.id.line_red_btn));
        // command returns the last configLine, which is the one from the colour tap, so only the
        // colour is checked here.
        assertEquals(board.getString(R.string.red), command("configLine").getJSONObject("params").getString("color"));

        assertEquals("javascript:window.app.undo()", fromMore(R.id.revoke_layout));
        assertEquals("javascript:window.app.redo()", fromMore(R.id.recover_layout));
        assertEquals("javascript:window.app.erase()", fromMore(R.id.wipe_layout));

        // An onSlide event with currentPage 1 and numPages 3 is shown as "1/3".
        tell("{\"onSlide\":{\"docName\":\"plan.pdf\",\"currentPage\":1,\"numPages\":3}}");
        assertEquals("1/3", ((TextView) board.findViewById(R.id.wb_page_num_view)).getText().toString());
        assertEquals("javascript:window.app.nextPage()", afterTap(R.id.wb_next_page_btn));
        assertEquals("javascript:window.app.prevPage()", afterTap(R.id.wb_last_page_btn));
        assertEquals("javascript:window.app.cleanup()", fromMore(R.id.new_layout));
        // After cleanup the next-page button is hidden.
        assertFalse(board.findViewById(R.id.wb_next_page_btn).isShown());
    }

    @Test
    public void aPickedDocumentIsUploadedAndLaidOnTheBoard() throws Exception {
        // External storage must read as mounted for the file picker to list the sdcard file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] pdf = "%PDF-1.4 plan".getBytes("UTF-8");
        Files.write(new File(StorageUtil.getSdcardPath(), "plan.pdf").toPath(), pdf);
        openBoard();
        tap(board.findViewById(R.id.more_tab_btn));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.file_layout));
        FileUploadActivity picker = next(FileUploadActivity.class);
        waitUntil("the local files", () -> shows(picker.getWindow().getDecorView(), "plan.pdf"));
        tapText(picker.getWindow().getDecorView(), "plan.pdf");
        tap(picker.findViewById(R.id.send_btn));
        returned();

        // Uploaded with the session cookie, polled until converted, then handed to the page.
        waitUntil("the document handed to the page", () -> command("onSharingReady") != null);
        // The file arrives as a JSON string nested inside params, so it is parsed a second time.
        JSONObject file = new JSONObject(command("onSharingReady").getJSONObject("params").getString("file"));
        assertEquals("plan.pdf", file.getString("origin"));
        assertEquals(annCube, file.getString("account"));
        // The first URL is served by the test server and must give back the written bytes.
        try (InputStream in = new URL(file.getJSONArray("urls").getString(0)).openStream()) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        // A dialog stays up while the document is being shared; the page's onFileShared event
        // dismisses it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tell(new JSONObject().put("onFileShared", file).toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The engine lists Ann's shared documents from the same server.
        List<WhiteboardFile> listed = new ArrayList<>();
        // Only onListWhiteboardFiles collects files; the search callback is left empty.
        CubeEngine.getInstance().getWhiteboardService().listSharedFile(new WhiteboardFileListener() {
            @Override
            public void onSearchWhiteboardFiles(List<WhiteboardFile> fileList) {
            }

            @Override
            public void onListWhiteboardFiles(List<WhiteboardFile> fileList) {
                listed.addAll(fileList);
            }
        });
        waitUntil("the list", () -> !listed.isEmpty());
        assertEquals("plan.pdf", listed.get(0).getFileName());
    }

    @Test
    public void sharedWithThePeerThenASnapshotIsSentIntoTheChatAndReopened() throws Exception {
        openBoard();
        // The screen waits for the page's isSharing answer when share is tapped, so the answering
        // thread starts before the tap. With false, the tap shares with Bob.
        answerIsSharing(false);
        tap(board.findViewById(R.id.title_share_btn));
        assertEquals(bobCube, command("shareWith").getJSONObject("params").getString("name"));
        tell(new JSONObject().put("onShared", new JSONArray().put(bobCube)).toString());
        assertEquals("开始共享白板数据", ShadowToast.getTextOfLatestToast());
        // With true, the same button revokes sharing instead.
        answerIsSharing(true);
        tap(board.findViewById(R.id.title_share_btn));
        assertEquals("javascript:window.app.revokeSharing()", shadowOf(view).getLastLoadedUrl());
        assertEquals("停止共享白板数据", ShadowToast.getTextOfLatestToast());

        tap(board.findViewById(R.id.title_send_btn));
        String content = "{\"name\":\"local\",\"pages\":[{\"url\":null,\"shapes\":[]}]}";
        // Send asks the page for exportContent, and answering it with the content lets the board
        // finish.
        page("setResult", command("exportContent").getLong("serial"), new JSONObject().put("data", content).toString());
        settle();
        assertTrue(board.isFinishing());

        // Bob's client is notified and then pulls; the first message must be a whiteboard message
        // from Ann to Bob.
        waitUntil("Bob notified", () -> bobClient.received("notify") != null);
        bobClient.send("CubeMessaging", "pull", new JSONObject().put("time", System.currentTimeMillis()));
        waitUntil("Bob's pull answered", () -> bobClient.received("pull-ack") != null);
        JSONObject message = bobClient.received("pull-ack").getJSONObject("data").getJSONArray("messages").getJSONObject(0);
        assertEquals("whiteboard", message.getString("type"));
        assertEquals(annCube, message.getJSONObject("from").getString("name"));
        assertEquals(bobCube, message.getJSONObject("to").getString("name"));

        // Ann's bubble of it opens the board again (the page now straight from the cache) with its content.
        returned();
        View list = chat.findViewById(R.id.chat_message_lv);
        // A one-element array lets the lambda hand the found view out.
        View[] bubble = new View[1];
        waitUntil("the whiteboard's bubble", () -> (bubble[0] = list.findViewById(R.id.file_container_layout)) != null && bubble[0].isShown());
        tap(bubble[0]);
        boardReady();
        // The reopened board passes the earlier content to the page as importContent.
        assertEquals(content, command("importContent").getJSONObject("params").getString("data"));
    }

    /** Calls the bridge as the page script does. */
    private Object page(String method, Object... args) throws Exception {
        // Matches by name only, so the first public method with that name is called, and the
        // arguments must fit it.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // The bridge's class may not be public, and without setAccessible its public
                // methods can still fail to be invoked by reflection.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // The assertion names the missing method.
        throw new AssertionError(method);
    }

    /** The page tells the Java side of an event, as its WBListener calls do. */
    private void tell(String event) throws Exception {
        page("require", "WBListener", event);
        // settle lets the main-thread work that the event starts finish before the test reads the
        // screen.
        settle();
    }

    /** The last command the page fetched under the name ({cmd, serial, params}), or null. */
    private synchronized JSONObject command(String name) throws Exception {
        // The synchronized method is called both from the test thread and from answerIsSharing's
        // thread, so their batches do not interleave.
        JSONArray fetched = new JSONArray((String) page("getCommands"));
        for (int i = 0; i < fetched.length(); i++) {
            commands.add(fetched.getJSONObject(i));
        }
        JSONObject found = null;
        for (JSONObject c : commands) {
            // Later matches replace earlier ones, so the newest command of that name is returned,
            // or null when there is none.
            found = name.equals(c.getString("cmd")) ? c : found;
        }
        return found;
    }

    /** The page answers the next isSharing from its own thread, while the screen waits for it. */
    private void answerIsSharing(boolean sharing) throws Exception {
        // Commands fetched before this call are skipped. For example, with before = 5, an old
        // isSharing at index 3 is ignored and a new one at index 7 is answered.
        int before = commands.size();
        Thread answer = new Thread(() -> {
            try {
                // Polls every 20 ms for up to 3 seconds, then gives up without answering.
                for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                    JSONObject c = command("isSharing");
                    if (c != null && commands.indexOf(c) >= before) {
                        page("setResult", c.getLong("serial"), "{\"isSharing\":" + sharing + "}");
                        return;
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A daemon thread cannot keep the JVM running if it is still polling.
        answer.setDaemon(true);
        answer.start();
    }

    private String afterTap(int id) {
        tap(board.findViewById(id));
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Taps the item of the "more" popup, opening it unless it is still open. */
    private String fromMore(int id) {
        // Item taps may leave the popup open, so it is reopened only when it is closed, missing,
        // or does not hold the item, as with undo followed by redo.
        PopupWindow open = shadowOf(app).getLatestPopupWindow();
        if (open == null || !open.isShowing() || open.getContentView().findViewById(id) == null) {
            tap(board.findViewById(R.id.more_tab_btn));
        }
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id));
        return shadowOf(view).getLastLoadedUrl();
    }
}
