/*
 * Builds a chat input bar by inflating chat_keyboard into this view, then wiring a message field,
 * a row of function buttons and a FunctionKeyboardLayout panel that switches among function views
 * keyed by negative ids. Emoticon pages are registered as function -7. Tapping an emoticon appends
 * its text to the field, and the "del" entry deletes backwards from the cursor. Clicks on the
 * voice, face and more buttons switch the panel to -1, -7 or -8 and set its height. The panel
 * reports changes back through onFunctionChanged, which keeps only the matching button selected.
 * The back key and touches on the field close both the soft keyboard and the panel.
 */
package com.ralverel.chat.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.chat.keyboard.adapter.EmoticonPagerAdapter;
import com.ralverel.chat.keyboard.callback.ValueCallback;
import com.ralverel.chat.keyboard.emoji.EmojiParser;
import com.ralverel.chat.keyboard.emoji.KeyboardUtils;
import com.ralverel.chat.keyboard.widget.BaseKeyboardLayout;
import com.ralverel.chat.keyboard.widget.EmoticonEditText;
import com.ralverel.chat.keyboard.widget.EmoticonGridPage;
import com.ralverel.chat.keyboard.widget.EmoticonIndicatorView;
import com.ralverel.chat.keyboard.widget.EmoticonPageView;
import com.ralverel.chat.keyboard.widget.FunctionKeyboardLayout;

import java.util.List;

/**
 * Acts as the click listener for its own buttons and as the function-change listener of its panel,
 * so button selection follows whatever the panel reports.
 */
public class ChatKeyboardLayout extends BaseKeyboardLayout implements View.OnClickListener, FunctionKeyboardLayout.OnFunctionChangeListener {

    protected LayoutInflater inflater;
    private EmoticonEditText messageEditText;
    private TextView sendButton;
    private ImageButton voiceButton;
    private ImageButton whiteboardButton;
    private ImageButton imageButton;
    private ImageButton cameraButton;
    private ImageButton fileButton;
    private ImageButton shortVideoButton;
    private ImageButton faceButton;
    private ImageButton moreButton;
    private FunctionKeyboardLayout functionKeyboardLayout;
    private EmoticonIndicatorView emoticonIndicatorView;
    private EmoticonPageView emoticonPageView;
    /**
     * Panel height in dp applied on every voice, face or more click, converted to pixels at click
     * time.
     */
    public final int defaultHeightDp = 160;

    public ChatKeyboardLayout(Context context) {
        // Each constructor finishes with initView, so the child views and listeners exist before
        // any getter can be called.
        super(context);
        interceptBack = false;
        initView(context);
    }

    public ChatKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        interceptBack = false;
        initView(context);
    }

    public ChatKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interceptBack = false;
        initView(context);
    }

    /**
     * The order matters: findViews fills the fields that initFunctionView and initInputListeners
     * dereference.
     */
    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this layout.
        inflater.inflate(R.layout.chat_keyboard, this);
        findViews();
        initFunctionView();
        initInputListeners();
    }

    private void showFunctionView(int functionId) {
        functionKeyboardLayout.switchFunction(functionId, isKeyboardShowing(), messageEditText);
    }

    private void findViews() {
        messageEditText = (EmoticonEditText) findViewById(R.id.chat_message_et);

        sendButton = (TextView) findViewById(R.id.chat_send_btn);

        voiceButton = (ImageButton) findViewById(R.id.chat_voice_btn);

        whiteboardButton = (ImageButton) findViewById(R.id.chat_whiteboard_btn);

        imageButton = (ImageButton) findViewById(R.id.chat_image_btn);

        cameraButton = (ImageButton) findViewById(R.id.chat_camera_btn);

        fileButton = (ImageButton) findViewById(R.id.chat_file_btn);

        shortVideoButton = (ImageButton) findViewById(R.id.chat_shortvideo_btn);

        faceButton = (ImageButton) findViewById(R.id.chat_face_btn);

        moreButton = (ImageButton) findViewById(R.id.chat_more_btn);

        functionKeyboardLayout = (FunctionKeyboardLayout) findViewById(R.id.function_keyboard_layout);
    }

    private void initFunctionView() {
        // Registering this first means function switches made later report back to
        // onFunctionChanged.
        functionKeyboardLayout.setOnFunctionViewChangeListener(this);
        initEmoticonView();

    }

    private void initEmoticonView() {
        // The page is inflated without a parent because addFunctionView places it in the panel.
        View emoticonPageView = inflater.inflate(R.layout.chat_emoticon_page, null);
        functionKeyboardLayout.addFunctionView(-7, emoticonPageView);
        // findViewById searches this view's descendants, so these inner views are found only after
        // the inflated page has been added to the panel.
        this.emoticonPageView = (EmoticonPageView) findViewById(R.id.emoticon_page_view);
        this.emoticonIndicatorView = (EmoticonIndicatorView) findViewById(R.id.emoticon_page_indicator_view);

        // One indicator dot per emoticon page.
        this.emoticonIndicatorView.setDotCount(this.emoticonPageView.getPageCount());
        final List<EmoticonGridPage> emoticonGridPageList = this.emoticonPageView.getEmoticonPageViewList();
        // The adapter and the page view share the same list of page objects.
        EmoticonPagerAdapter emoticonPagerAdapter = new EmoticonPagerAdapter(emoticonGridPageList);
        this.emoticonPageView.setAdapter(emoticonPagerAdapter);

        // Every grid page gets the same handler, so insert and delete behave the same on every
        // page.
        for (EmoticonGridPage emoticonGridPage : emoticonGridPageList) {
            emoticonGridPage.setEmoticonClickListener(new ValueCallback<EmojiParser.EmojiEntry>() {
                @Override
                public void onValue(EmojiParser.EmojiEntry emoticon) {
                    String key = emoticon.text;
                    // The entry whose text is "del" is the delete key; any other entry's text is
                    // appended at the end of the field, not at the cursor.
                    if (!key.equals("del")) {
                        ChatKeyboardLayout.this.messageEditText.append(key);
                    } else {
                        int start = ChatKeyboardLayout.this.messageEditText.getSelectionStart();
                        // A start of -1 (no selection) or 0 (cursor at the beginning) leaves
                        // nothing to delete.
                        if (start > 0) {
                            String etContent = ChatKeyboardLayout.this.messageEditText.getText().toString();
                            if (!TextUtils.isEmpty(etContent)) {
                                // subStr is the text before the cursor and s is its last
                                // character; text after the cursor is never touched.
                                String subStr = etContent.substring(0, start);
                                String s = subStr.substring(start - 1);
                                // A whole "[emoticon]" or "@{mention}" token before the cursor is removed at once,
                                // anything else one character at a time
                                boolean isDeleted = false;
                                if ("]".equals(s)) {
                                    // Example: with "hi[abc]" and the cursor at 7, s is "]", index
                                    // is 2, and the range 2..7 is removed only if
                                    // EmojiParser.containsEmoji accepts "[abc]".
                                    int index = subStr.lastIndexOf("[");
                                    if (index != -1) {
                                        CharSequence willDelete = subStr.subSequence(index, start);
                                        if (EmojiParser.containsEmoji(willDelete.toString())) {
                                            ChatKeyboardLayout.this.messageEditText.getEditableText().delete(index, start);
                                            isDeleted = true;
                                        }
                                    }
                                } else if ("}".equals(s)){
                                    // Same idea for mentions: the last "@{" before the cursor
                                    // starts the candidate, and EmojiParser.containsAtMention
                                    // decides whether it is removed whole.
                                    int index = subStr.lastIndexOf("@{");
                                    if (index != -1) {
                                        CharSequence willDelete = subStr.subSequence(index, start);
                                        if (EmojiParser.containsAtMention(willDelete.toString())) {
                                            ChatKeyboardLayout.this.messageEditText.getEditableText().delete(index, start);
                                            isDeleted = true;
                                        }
                                    }
                                }
                                if (!isDeleted) {
                                    // This removes one code point, taking both halves of a
                                    // surrogate pair together.
                                    ChatKeyboardLayout.this.messageEditText.getEditableText().delete(Character.offsetByCodePoints(subStr, start, -1), start);
                                }
                            }
                        }
                    }
                }
            });
        }

        this.emoticonPageView.setOnIndicatorListener(new EmoticonPageView.OnIndicatorListener() {
            @Override
            public void onIndicatorChanged(int selected, int count) {
                // Keeps the shown page and the highlighted dot on the same index.
                ChatKeyboardLayout.this.emoticonPageView.setCurrentPage(selected);
                ChatKeyboardLayout.this.emoticonIndicatorView.selectDot(selected);
            }
        });
    }

    private void initInputListeners() {
        messageEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the field focusable again whenever it is touched while it is not focused.
                if (!ChatKeyboardLayout.this.messageEditText.isFocused()) {
                    ChatKeyboardLayout.this.messageEditText.setFocusable(true);
                    ChatKeyboardLayout.this.messageEditText.setFocusableInTouchMode(true);
                }
                // On finger lift, if the input method is not active for the field, the keyboard
                // and panel are closed and all button selections are cleared.
                if (event.getAction() == MotionEvent.ACTION_UP && !KeyboardUtils.isInputActive(ChatKeyboardLayout.this.messageEditText)) {
                    hideKeyboardAndFunctionView();
                }
                // Returning false lets the EditText run its own touch handling as well, such as
                // placing the cursor.
                return false;
            }
        });
        // Only these three buttons get click handling here; the others are reached through the
        // getters.
        this.voiceButton.setOnClickListener(this);
        this.faceButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
    }

    private void setFunctionViewHeight(int height) {
        // This cast assumes the panel's parent is a LinearLayout; any other parent makes it throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) functionKeyboardLayout.getLayoutParams();
        params.height = height;
        functionKeyboardLayout.setLayoutParams(params);
        // Calls the base version rather than this class's override, which would call
        // onFunctionChanged(Integer.MIN_VALUE) and clear the button just selected.
        super.onKeyboardHeightChanged(height);
    }

    @Override
    public void toggleFunctionView() {
        super.toggleFunctionView();
        // After the base toggle, an all-hidden panel closes everything; otherwise the panel is
        // shown and the current function's button is selected again.
        if (functionKeyboardLayout.isAllHidden()) {
            hideKeyboardAndFunctionView();
        } else {
            functionKeyboardLayout.setVisibility(true);
            onFunctionChanged(functionKeyboardLayout.getCurrentFunctionType(), true);
        }
    }

    @Override
    public void hideFunctionView(int defaultKeyboardHeight) {
        // Only passes the height on to the panel; visibility is not changed here.
        functionKeyboardLayout.setFunctionHeight(defaultKeyboardHeight);
    }

    public void addFunctionView(int functionId, View functionView) {
        // Host code can register extra panels under its own ids; only -1 to -8 are linked to a
        // button in onFunctionChanged.
        functionKeyboardLayout.addFunctionView(functionId, functionView);
    }

    @Override
    public void onFunctionChanged(int functionId, boolean visibility) {
        // Clearing all buttons first means at most one stays selected. For example, (-7, true)
        // selects only the face button, and an unknown id leaves none selected.
        resetButtonStates();
        switch (functionId) {
            case -1:
                if (visibility) {
                    this.voiceButton.setSelected(true);
                } else {
                    this.voiceButton.setSelected(false);
                }
                break;
            case -2:
                if (visibility) {
                    whiteboardButton.setSelected(true);
                } else {
                    whiteboardButton.setSelected(false);
                }
                break;
            case -3:
                if (visibility) {
                    imageButton.setSelected(true);
                } else {
                    imageButton.setSelected(false);
                }
                break;
            case -4:
                if (visibility) {
                    cameraButton.setSelected(true);
                } else {
                    cameraButton.setSelected(false);
                }
                break;
            case -5:
                if (visibility) {
                    fileButton.setSelected(true);
                } else {
                    fileButton.setSelected(false);
                }
                break;
            case -6:
                if (visibility) {
                    shortVideoButton.setSelected(true);
                } else {
                    shortVideoButton.setSelected(false);
                }
                break;
            case -7:
                if (visibility) {
                    faceButton.setSelected(true);
                } else {
                    faceButton.setSelected(false);
                }
                break;
            case -8:
                if (visibility) {
                    moreButton.setSelected(true);
                } else {
                    moreButton.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    public void setFunctionViewListener(FunctionKeyboardLayout.OnFunctionViewVisibilityListener listener) {
        // Forwards the listener to the panel's addVisibilityListener.
        functionKeyboardLayout.addVisibilityListener(listener);
    }

    public void hideKeyboardAndFunctionView() {
        // Hides the soft input, hides every function view and clears all button selections.
        KeyboardUtils.hideSoftInput(getContext());
        functionKeyboardLayout.hideAllFunctionViews();
        resetButtonStates();
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        // After the base handling, the panel is made visible and every button is deselected.
        super.onKeyboardHeightChanged(height);
        functionKeyboardLayout.setVisibility(true);
        // Integer.MIN_VALUE: no function button is selected
        onFunctionChanged(Integer.MIN_VALUE, true);
    }

    public void resetButtonStates() {
        voiceButton.setSelected(false);
        whiteboardButton.setSelected(false);
        imageButton.setSelected(false);
        cameraButton.setSelected(false);
        fileButton.setSelected(false);
        shortVideoButton.setSelected(false);
        faceButton.setSelected(false);
        moreButton.setSelected(false);
    }

    /**
     * When true, the next back key is consumed without action, and the flag resets to false.
     */
    protected boolean interceptBack;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays true for the two back-key branches below, so those events count as handled and are
        // not passed on.
        boolean defaultKey = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (interceptBack) {
                    interceptBack = false;
                    break; // 请留意这个break，符合屏蔽返回键要求
                }
                // isShown is true only when the panel and all of its ancestors are visible.
                if (functionKeyboardLayout.isShown()) {
                    hideKeyboardAndFunctionView();
                    break; // 拦截返回事件
                }
                defaultKey = super.dispatchKeyEvent(event);
                break;
            default:
                defaultKey = super.dispatchKeyEvent(event);
        }
        return defaultKey;
    }

    /**
     * These getters expose inner views so host code can attach its own listeners; camera, file,
     * image, send and whiteboard get none from this class.
     */
    public ImageButton getChatCameraBtn() {
        return cameraButton;
    }

    public ImageButton getChatFaceBtn() {
        return faceButton;
    }

    public ImageButton getChatFileBtn() {
        return fileButton;
    }

    public ImageButton getChatImageBtn() {
        return imageButton;
    }

    public EmoticonEditText getChatMessageEditText() {
        return messageEditText;
    }

    public TextView getChatSendBtn() {
        return sendButton;
    }

    public ImageButton getChatShortVideoBtn() {
        return shortVideoButton;
    }

    public ImageButton getChatVoiceBtn() {
        return voiceButton;
    }

    public ImageButton getChatWhiteboardBtn() {
        return whiteboardButton;
    }

    public FunctionKeyboardLayout getFunctionKeyboardLayout() {
        return functionKeyboardLayout;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by resource id, so only views with these three ids do anything here.
        int id = v.getId();
        if (id == R.id.chat_voice_btn) {
            showFunctionView(-1);
            // The height is set after the switch, on each click, using defaultHeightDp.
            setFunctionViewHeight(KeyboardUtils.dpToPx(this.getContext(), defaultHeightDp));
        } else if (id == R.id.chat_face_btn) {
            showFunctionView(-7);
            setFunctionViewHeight(KeyboardUtils.dpToPx(this.getContext(), defaultHeightDp));
        } else if (id == R.id.chat_more_btn) {
            showFunctionView(-8);
            setFunctionViewHeight(KeyboardUtils.dpToPx(this.getContext(), defaultHeightDp));
        }
    }
}
