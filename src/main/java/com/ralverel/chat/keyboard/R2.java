package com.ralverel.chat.keyboard;

/**
 * The chat keyboard's resource ids, taken from the app's R so that the keyboard code names them in
 * one place.
 */
public final class R2 {

    /** Emoticon drawables (and the page indicator dots). */
    public static final class EmojiCodes {
        public static final int u_1f604 = com.garsavan.app.R.drawable.u_1f604;
        public static final int u_1f637 = com.garsavan.app.R.drawable.u_1f637;
        public static final int u_1f602 = com.garsavan.app.R.drawable.u_1f602;
        public static final int u_1f61d = com.garsavan.app.R.drawable.u_1f61d;
        public static final int u_1f632 = com.garsavan.app.R.drawable.u_1f632;
        public static final int u_1f633 = com.garsavan.app.R.drawable.u_1f633;
        public static final int u_1f631 = com.garsavan.app.R.drawable.u_1f631;
        public static final int u_1f614 = com.garsavan.app.R.drawable.u_1f614;
        public static final int u_1f609 = com.garsavan.app.R.drawable.u_1f609;
        public static final int u_1f60c = com.garsavan.app.R.drawable.u_1f60c;
        public static final int u_1f612 = com.garsavan.app.R.drawable.u_1f612;
        public static final int u_1f608 = com.garsavan.app.R.drawable.u_1f608;
        public static final int u_1f47b = com.garsavan.app.R.drawable.u_1f47b;
        public static final int u_1f49d = com.garsavan.app.R.drawable.u_1f49d;
        public static final int u_1f64f = com.garsavan.app.R.drawable.u_1f64f;
        public static final int u_1f4aa = com.garsavan.app.R.drawable.u_1f4aa;
        public static final int u_1f382 = com.garsavan.app.R.drawable.u_1f382;
        public static final int u_1f388 = com.garsavan.app.R.drawable.u_1f388;
        public static final int u_1f381 = com.garsavan.app.R.drawable.u_1f381;
        public static final int u_1f60d = com.garsavan.app.R.drawable.u_1f60d;
        public static final int u_del = com.garsavan.app.R.drawable.u_del;
        public static final int u_1f60a = com.garsavan.app.R.drawable.u_1f60a;
        public static final int u_1f60e = com.garsavan.app.R.drawable.u_1f60e;
        public static final int u_1f61c = com.garsavan.app.R.drawable.u_1f61c;
        public static final int u_1f61f = com.garsavan.app.R.drawable.u_1f61f;
        public static final int u_1f62b = com.garsavan.app.R.drawable.u_1f62b;
        public static final int u_1f62a = com.garsavan.app.R.drawable.u_1f62a;
        public static final int u_1f601 = com.garsavan.app.R.drawable.u_1f601;
        public static final int u_1f62d = com.garsavan.app.R.drawable.u_1f62d;
        public static final int u_1f60f = com.garsavan.app.R.drawable.u_1f60f;
        public static final int u_1f61a = com.garsavan.app.R.drawable.u_1f61a;
        public static final int u_1f62e = com.garsavan.app.R.drawable.u_1f62e;
        public static final int u_1f624 = com.garsavan.app.R.drawable.u_1f624;
        public static final int u_1f623 = com.garsavan.app.R.drawable.u_1f623;
        public static final int u_1f627 = com.garsavan.app.R.drawable.u_1f627;
        public static final int u_1f634 = com.garsavan.app.R.drawable.u_1f634;
        public static final int u_1f622 = com.garsavan.app.R.drawable.u_1f622;
        public static final int u_1f613 = com.garsavan.app.R.drawable.u_1f613;
        public static final int u_1f605 = com.garsavan.app.R.drawable.u_1f605;
        public static final int u_1f603 = com.garsavan.app.R.drawable.u_1f603;
        public static final int u_1f618 = com.garsavan.app.R.drawable.u_1f618;
        public static final int u_1f62c = com.garsavan.app.R.drawable.u_1f62c;
        public static final int u_1f640 = com.garsavan.app.R.drawable.u_1f640;
        public static final int u_270c = com.garsavan.app.R.drawable.u_270c;
        public static final int u_1f3c3 = com.garsavan.app.R.drawable.u_1f3c3;
        public static final int u_1f4a3 = com.garsavan.app.R.drawable.u_1f4a3;
        public static final int u_1f4a4 = com.garsavan.app.R.drawable.u_1f4a4;
        public static final int u_1f4a9 = com.garsavan.app.R.drawable.u_1f4a9;
        public static final int u_1f6b6 = com.garsavan.app.R.drawable.u_1f6b6;
        public static final int u_1f40e = com.garsavan.app.R.drawable.u_1f40e;
        public static final int u_1f41c = com.garsavan.app.R.drawable.u_1f41c;
        public static final int u_1f41d = com.garsavan.app.R.drawable.u_1f41d;
        public static final int u_1f41a = com.garsavan.app.R.drawable.u_1f41a;
        public static final int u_1f42e = com.garsavan.app.R.drawable.u_1f42e;
        public static final int u_1f42f = com.garsavan.app.R.drawable.u_1f42f;
        public static final int u_1f41f = com.garsavan.app.R.drawable.u_1f41f;
        public static final int u_1f43c = com.garsavan.app.R.drawable.u_1f43c;
        public static final int u_1f43e = com.garsavan.app.R.drawable.u_1f43e;
        public static final int u_1f44c = com.garsavan.app.R.drawable.u_1f44c;
        public static final int u_1f44d = com.garsavan.app.R.drawable.u_1f44d;
        public static final int u_1f44e = com.garsavan.app.R.drawable.u_1f44e;
        public static final int u_1f44f = com.garsavan.app.R.drawable.u_1f44f;
        public static final int u_1f44a = com.garsavan.app.R.drawable.u_1f44a;
        public static final int u_1f44b = com.garsavan.app.R.drawable.u_1f44b;
        public static final int u_1f34e = com.garsavan.app.R.drawable.u_1f34e;
        public static final int u_1f47c = com.garsavan.app.R.drawable.u_1f47c;
        public static final int u_1f48e = com.garsavan.app.R.drawable.u_1f48e;
        public static final int u_1f48b = com.garsavan.app.R.drawable.u_1f48b;
        public static final int u_270d = com.garsavan.app.R.drawable.u_270d;
        public static final int u_1f3a9 = com.garsavan.app.R.drawable.u_1f3a9;
        public static final int u_1f64c = com.garsavan.app.R.drawable.u_1f64c;
        public static final int u_1f64b = com.garsavan.app.R.drawable.u_1f64b;
        public static final int u_1f335 = com.garsavan.app.R.drawable.u_1f335;
        public static final int u_1f339 = com.garsavan.app.R.drawable.u_1f339;
        public static final int u_1f343 = com.garsavan.app.R.drawable.u_1f343;
        public static final int u_1f349 = com.garsavan.app.R.drawable.u_1f349;
        public static final int u_1f350 = com.garsavan.app.R.drawable.u_1f350;
        public static final int u_1f33b = com.garsavan.app.R.drawable.u_1f33b;
        public static final int u_1f34c = com.garsavan.app.R.drawable.u_1f34c;
        public static final int u_1f40b = com.garsavan.app.R.drawable.u_1f40b;
        public static final int u_1f40c = com.garsavan.app.R.drawable.u_1f40c;
        public static final int u_1f40d = com.garsavan.app.R.drawable.u_1f40d;
        public static final int u_1f40f = com.garsavan.app.R.drawable.u_1f40f;
        public static final int u_1f41e = com.garsavan.app.R.drawable.u_1f41e;
        public static final int u_1f42c = com.garsavan.app.R.drawable.u_1f42c;
        public static final int u_1f46e = com.garsavan.app.R.drawable.u_1f46e;
        public static final int u_1f47d = com.garsavan.app.R.drawable.u_1f47d;
        public static final int u_1f47e = com.garsavan.app.R.drawable.u_1f47e;
        public static final int u_1f48c = com.garsavan.app.R.drawable.u_1f48c;
        public static final int u_1f48f = com.garsavan.app.R.drawable.u_1f48f;
        public static final int u_1f49e = com.garsavan.app.R.drawable.u_1f49e;
        public static final int u_1f46b = com.garsavan.app.R.drawable.u_1f46b;
        public static final int u_1f48d = com.garsavan.app.R.drawable.u_1f48d;
        public static final int u_1f47f = com.garsavan.app.R.drawable.u_1f47f;
        public static final int u_1f479 = com.garsavan.app.R.drawable.u_1f479;
        public static final int u_1f483 = com.garsavan.app.R.drawable.u_1f483;
        public static final int u_1f484 = com.garsavan.app.R.drawable.u_1f484;
        public static final int u_1f485 = com.garsavan.app.R.drawable.u_1f485;
        public static final int u_1f486 = com.garsavan.app.R.drawable.u_1f486;
        public static final int u_1f491 = com.garsavan.app.R.drawable.u_1f491;
        public static final int u_1f494 = com.garsavan.app.R.drawable.u_1f494;
        public static final int u_1f473 = com.garsavan.app.R.drawable.u_1f473;
        public static final int u_1f487 = com.garsavan.app.R.drawable.u_1f487;
        public static final int u_1f478 = com.garsavan.app.R.drawable.u_1f478;
        public static final int u_1f412 = com.garsavan.app.R.drawable.u_1f412;
        public static final int u_1f417 = com.garsavan.app.R.drawable.u_1f417;
        public static final int u_1f414 = com.garsavan.app.R.drawable.u_1f414;
        public static final int u_1f422 = com.garsavan.app.R.drawable.u_1f422;
        public static final int u_1f419 = com.garsavan.app.R.drawable.u_1f419;
        public static final int u_1f428 = com.garsavan.app.R.drawable.u_1f428;
        public static final int u_1f436 = com.garsavan.app.R.drawable.u_1f436;
        public static final int u_1f437 = com.garsavan.app.R.drawable.u_1f437;
        public static final int u_1f439 = com.garsavan.app.R.drawable.u_1f439;
        public static final int u_1f430 = com.garsavan.app.R.drawable.u_1f430;
        public static final int u_1f427 = com.garsavan.app.R.drawable.u_1f427;
        public static final int u_1f432 = com.garsavan.app.R.drawable.u_1f432;
        public static final int u_1f446 = com.garsavan.app.R.drawable.u_1f446;
        public static final int u_1f447 = com.garsavan.app.R.drawable.u_1f447;
        public static final int u_1f448 = com.garsavan.app.R.drawable.u_1f448;
        public static final int u_1f449 = com.garsavan.app.R.drawable.u_1f449;
        public static final int u_1f451 = com.garsavan.app.R.drawable.u_1f451;
        public static final int u_1f452 = com.garsavan.app.R.drawable.u_1f452;
        public static final int u_1f453 = com.garsavan.app.R.drawable.u_1f453;
        public static final int u_1f459 = com.garsavan.app.R.drawable.u_1f459;
        public static final int u_1f460 = com.garsavan.app.R.drawable.u_1f460;
        public static final int u_1f457 = com.garsavan.app.R.drawable.u_1f457;
        public static final int u_1f442 = com.garsavan.app.R.drawable.u_1f442;
        public static final int u_1f443 = com.garsavan.app.R.drawable.u_1f443;
        public static final int u_1f444 = com.garsavan.app.R.drawable.u_1f444;
        public static final int u_1f438 = com.garsavan.app.R.drawable.u_1f438;
        public static final int u_1f440 = com.garsavan.app.R.drawable.u_1f440;
        public static final int u_1f385 = com.garsavan.app.R.drawable.u_1f385;
        public static final int u_1f490 = com.garsavan.app.R.drawable.u_1f490;
        public static final int u_1f332 = com.garsavan.app.R.drawable.u_1f332;
        public static final int u_1f646 = com.garsavan.app.R.drawable.u_1f646;
        public static final int u_1f645 = com.garsavan.app.R.drawable.u_1f645;
        public static final int u_1f4a7 = com.garsavan.app.R.drawable.u_1f4a7;
        public static final int u_1f46a = com.garsavan.app.R.drawable.u_1f46a;
        public static final int u_1f64a = com.garsavan.app.R.drawable.u_1f64a;
        public static final int u_1f648 = com.garsavan.app.R.drawable.u_1f648;
        public static final int u_1f43d = com.garsavan.app.R.drawable.u_1f43d;
        public static final int shape_dot_selected = com.garsavan.app.R.drawable.shape_dot_selected;
        public static final int shape_dot_normal = com.garsavan.app.R.drawable.shape_dot_normal;
    }

    /** The keyboard's layouts. */
    public static final class ResLayout {
        public static final int chat_keyboard = com.garsavan.app.R.layout.chat_keyboard;
        public static final int chat_emoticon_page = com.garsavan.app.R.layout.chat_emoticon_page;
        public static final int chat_emoticon_item_column = com.garsavan.app.R.layout.chat_emoticon_item_column;
        public static final int chat_emoticon_item = com.garsavan.app.R.layout.chat_emoticon_item;
    }

    /** View ids inside the keyboard's layouts. */
    public static final class ResId {
        public static final int chat_message_et = com.garsavan.app.R.id.chat_message_et;
        public static final int chat_send_btn = com.garsavan.app.R.id.chat_send_btn;
        public static final int chat_voice_btn = com.garsavan.app.R.id.chat_voice_btn;
        public static final int chat_whiteboard_btn = com.garsavan.app.R.id.chat_whiteboard_btn;
        public static final int chat_image_btn = com.garsavan.app.R.id.chat_image_btn;
        public static final int chat_camera_btn = com.garsavan.app.R.id.chat_camera_btn;
        public static final int chat_file_btn = com.garsavan.app.R.id.chat_file_btn;
        public static final int chat_shortvideo_btn = com.garsavan.app.R.id.chat_shortvideo_btn;
        public static final int chat_face_btn = com.garsavan.app.R.id.chat_face_btn;
        public static final int chat_more_btn = com.garsavan.app.R.id.chat_more_btn;
        public static final int function_keyboard_layout = com.garsavan.app.R.id.function_keyboard_layout;
        public static final int emoticon_page_view = com.garsavan.app.R.id.emoticon_page_view;
        public static final int emoticon_page_indicator_view = com.garsavan.app.R.id.emoticon_page_indicator_view;
        public static final int emoticon_iv = com.garsavan.app.R.id.emoticon_iv;
        public static final int emoticon_gv = com.garsavan.app.R.id.emoticon_gv;
    }

    /** Colours. */
    public static final class ChatColors {
        public static final int ralverel_color_at_message = com.garsavan.app.R.color.ralverel_color_at_message;
    }
}
