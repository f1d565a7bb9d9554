/*
 * Turns chat text tokens into images. It handles bracketed emoji texts such as "[笑脸]" and mention
 * tokens of the form "@{cube:<id>,name:<name>}". The static initializer fills two parallel tables:
 * the public entry list, and a pattern map that holds the same texts minus "del". addEmojiSpans
 * runs each literal pattern over the text in map order and attaches image spans without changing
 * any characters. For mentions, highlightAtMentions rewrites a builder's characters into a colored
 * "@name " label, while addAtMentionDrawables keeps the token text and covers it with a rendered
 * label image. containsEmoji and containsAtMention only test for a match, and the class keeps no
 * per-instance state.
 */
package com.ralverel.chat.keyboard.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralverel.chat.keyboard.R;
import com.ralverel.chat.keyboard.widget.DrawableImageSpan;
import com.ralverel.chat.keyboard.widget.EmoticonSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
    /**
     * Filled once by the static block with 147 entries in seven groups: twenty emoji texts, then a
     * "del" entry, so every 21st item is "del". Because the list is public and not final, callers
     * can change it after class init.
     */
    public static List<EmojiEntry> emojis = new ArrayList<>();

    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Filled separately from emojis. A text added only to emojis is never turned into an image by
     * addEmojiSpans and is never seen by containsEmoji. Pattern does not override equals, so
     * adding the same text twice creates a second key instead of replacing the first. Iteration
     * follows insertion order.
     */
    private static final Map<Pattern, Integer> emojiPatterns = new LinkedHashMap<>();

    static {

        // Each add call appends, so list order is exactly the order written here; index 20 is the
        // first "del".
        emojis.add(new EmojiEntry("[笑脸]", R.drawable.u_1f604));
        emojis.add(new EmojiEntry("[生病]", R.drawable.u_1f637));
        emojis.add(new EmojiEntry("[破涕为笑]", R.drawable.u_1f602));
        emojis.add(new EmojiEntry("[吐舌]", R.drawable.u_1f61d));
        emojis.add(new EmojiEntry("[晕]", R.drawable.u_1f632));
        emojis.add(new EmojiEntry("[脸红]", R.drawable.u_1f633));
        emojis.add(new EmojiEntry("[惊吓]", R.drawable.u_1f631));
        emojis.add(new EmojiEntry("[失望]", R.drawable.u_1f614));
        emojis.add(new EmojiEntry("[眨眼]", R.drawable.u_1f609));
        emojis.add(new EmojiEntry("[满意]", R.drawable.u_1f60c));
        emojis.add(new EmojiEntry("[无语]", R.drawable.u_1f612));
        emojis.add(new EmojiEntry("[恶魔]", R.drawable.u_1f608));
        emojis.add(new EmojiEntry("[鬼魂]", R.drawable.u_1f47b));
        emojis.add(new EmojiEntry("[礼盒]", R.drawable.u_1f49d));
        emojis.add(new EmojiEntry("[合十]", R.drawable.u_1f64f));
        emojis.add(new EmojiEntry("[强壮]", R.drawable.u_1f4aa));
        emojis.add(new EmojiEntry("[蛋糕]", R.drawable.u_1f382));
        emojis.add(new EmojiEntry("[气球]", R.drawable.u_1f388));
        emojis.add(new EmojiEntry("[礼物]", R.drawable.u_1f381));
        emojis.add(new EmojiEntry("[色]", R.drawable.u_1f60d));
        // The first "del" closes the first group of twenty texts; the same entry recurs after each
        // later group.
        emojis.add(new EmojiEntry("del", R.drawable.u_del));


        emojis.add(new EmojiEntry("[愉快]", R.drawable.u_1f60a));
        emojis.add(new EmojiEntry("[得意]", R.drawable.u_1f60e));
        emojis.add(new EmojiEntry("[调皮]", R.drawable.u_1f61c));
        // "[难过]" occurs twice in the list, here and in the same group with a different drawable,
        // so a lookup by text in this list can hit either entry depending on search order.
        emojis.add(new EmojiEntry("[难过]", R.drawable.u_1f61f));
        emojis.add(new EmojiEntry("[痛苦]", R.drawable.u_1f62b));
        emojis.add(new EmojiEntry("[困]", R.drawable.u_1f62a));
        emojis.add(new EmojiEntry("[呲牙]", R.drawable.u_1f601));
        emojis.add(new EmojiEntry("[流泪]", R.drawable.u_1f62d));
        emojis.add(new EmojiEntry("[坏笑]", R.drawable.u_1f60f));
        emojis.add(new EmojiEntry("[亲亲]", R.drawable.u_1f61a));
        emojis.add(new EmojiEntry("[发呆]", R.drawable.u_1f62e));
        emojis.add(new EmojiEntry("[生气]", R.drawable.u_1f624));
        // Second "[难过]" entry with its own drawable; both entries stay in the list because
        // ArrayList keeps duplicates.
        emojis.add(new EmojiEntry("[难过]", R.drawable.u_1f623));
        emojis.add(new EmojiEntry("[疑惑]", R.drawable.u_1f627));
        emojis.add(new EmojiEntry("[睡觉]", R.drawable.u_1f634));
        emojis.add(new EmojiEntry("[委屈]", R.drawable.u_1f622));
        emojis.add(new EmojiEntry("[流汗]", R.drawable.u_1f613));
        emojis.add(new EmojiEntry("[尴尬]", R.drawable.u_1f605));
        emojis.add(new EmojiEntry("[开心]", R.drawable.u_1f603));
        emojis.add(new EmojiEntry("[飞吻]", R.drawable.u_1f618));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));

        emojis.add(new EmojiEntry("[傻笑]", R.drawable.u_1f62c));
        emojis.add(new EmojiEntry("[惊恐]", R.drawable.u_1f640));
        emojis.add(new EmojiEntry("[胜利]", R.drawable.u_270c));
        emojis.add(new EmojiEntry("[跑]", R.drawable.u_1f3c3));
        emojis.add(new EmojiEntry("[炸]", R.drawable.u_1f4a3));
        emojis.add(new EmojiEntry("[睡]", R.drawable.u_1f4a4));
        emojis.add(new EmojiEntry("[便便]", R.drawable.u_1f4a9));
        emojis.add(new EmojiEntry("[走]", R.drawable.u_1f6b6));

        emojis.add(new EmojiEntry("[马]", R.drawable.u_1f40e));


        emojis.add(new EmojiEntry("[蚂蚁]", R.drawable.u_1f41c));
        emojis.add(new EmojiEntry("[蜜蜂]", R.drawable.u_1f41d));
        emojis.add(new EmojiEntry("[贝壳]", R.drawable.u_1f41a));


        emojis.add(new EmojiEntry("[牛]", R.drawable.u_1f42e));
        emojis.add(new EmojiEntry("[虎]", R.drawable.u_1f42f));
        emojis.add(new EmojiEntry("[鱼]", R.drawable.u_1f41f));


        emojis.add(new EmojiEntry("[熊猫]", R.drawable.u_1f43c));
        emojis.add(new EmojiEntry("[动物脚印]", R.drawable.u_1f43e));


        emojis.add(new EmojiEntry("[OK]", R.drawable.u_1f44c));
        emojis.add(new EmojiEntry("[强]", R.drawable.u_1f44d));
        emojis.add(new EmojiEntry("[弱]", R.drawable.u_1f44e));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));

        emojis.add(new EmojiEntry("[鼓掌]", R.drawable.u_1f44f));
        emojis.add(new EmojiEntry("[拳头]", R.drawable.u_1f44a));
        emojis.add(new EmojiEntry("[再见]", R.drawable.u_1f44b));


        emojis.add(new EmojiEntry("[水果]", R.drawable.u_1f34e));
        emojis.add(new EmojiEntry("[天使]", R.drawable.u_1f47c));
        emojis.add(new EmojiEntry("[钻石]", R.drawable.u_1f48e));
        emojis.add(new EmojiEntry("[唇印]", R.drawable.u_1f48b));

        emojis.add(new EmojiEntry("[爱心]", R.drawable.u_270d));

        emojis.add(new EmojiEntry("[礼帽]", R.drawable.u_1f3a9));
        emojis.add(new EmojiEntry("[击掌]", R.drawable.u_1f64c));
        emojis.add(new EmojiEntry("[举手]", R.drawable.u_1f64b));


        emojis.add(new EmojiEntry("[仙人掌]", R.drawable.u_1f335));
        emojis.add(new EmojiEntry("[玫瑰花]", R.drawable.u_1f339));

        emojis.add(new EmojiEntry("[叶子]", R.drawable.u_1f343));
        emojis.add(new EmojiEntry("[西瓜]", R.drawable.u_1f349));
        emojis.add(new EmojiEntry("[梨]", R.drawable.u_1f350));
        emojis.add(new EmojiEntry("[向日葵]", R.drawable.u_1f33b));
        emojis.add(new EmojiEntry("[香蕉]", R.drawable.u_1f34c));


        emojis.add(new EmojiEntry("[鲸鱼]", R.drawable.u_1f40b));
        emojis.add(new EmojiEntry("[蜗牛]", R.drawable.u_1f40c));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));

        emojis.add(new EmojiEntry("[蛇]", R.drawable.u_1f40d));
        emojis.add(new EmojiEntry("[羊]", R.drawable.u_1f40f));
        emojis.add(new EmojiEntry("[瓢虫]", R.drawable.u_1f41e));
        emojis.add(new EmojiEntry("[海豚]", R.drawable.u_1f42c));


        emojis.add(new EmojiEntry("[警察]", R.drawable.u_1f46e));
        emojis.add(new EmojiEntry("[外星人]", R.drawable.u_1f47d));
        emojis.add(new EmojiEntry("[怪兽]", R.drawable.u_1f47e));

        emojis.add(new EmojiEntry("[情书]", R.drawable.u_1f48c));
        emojis.add(new EmojiEntry("[接吻]", R.drawable.u_1f48f));
        emojis.add(new EmojiEntry("[爱情]", R.drawable.u_1f49e));

        emojis.add(new EmojiEntry("[牵手]", R.drawable.u_1f46b));

        emojis.add(new EmojiEntry("[钻戒]", R.drawable.u_1f48d));
        emojis.add(new EmojiEntry("[怪物]", R.drawable.u_1f47f));
        emojis.add(new EmojiEntry("[鬼怪]", R.drawable.u_1f479));

        emojis.add(new EmojiEntry("[跳舞]", R.drawable.u_1f483));
        emojis.add(new EmojiEntry("[口红]", R.drawable.u_1f484));
        emojis.add(new EmojiEntry("[指甲油]", R.drawable.u_1f485));
        emojis.add(new EmojiEntry("[按摩]", R.drawable.u_1f486));

        emojis.add(new EmojiEntry("[恋爱]", R.drawable.u_1f491));
        emojis.add(new EmojiEntry("[心碎]", R.drawable.u_1f494));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));

        emojis.add(new EmojiEntry("[婴儿]", R.drawable.u_1f473));
        emojis.add(new EmojiEntry("[理发]", R.drawable.u_1f487));
        emojis.add(new EmojiEntry("[公主]", R.drawable.u_1f478));


        emojis.add(new EmojiEntry("[猴子]", R.drawable.u_1f412));
        emojis.add(new EmojiEntry("[野猪]", R.drawable.u_1f417));
        emojis.add(new EmojiEntry("[鸡]", R.drawable.u_1f414));
        emojis.add(new EmojiEntry("[乌龟]", R.drawable.u_1f422));
        emojis.add(new EmojiEntry("[章鱼]", R.drawable.u_1f419));
        emojis.add(new EmojiEntry("[考拉]", R.drawable.u_1f428));
        emojis.add(new EmojiEntry("[狗]", R.drawable.u_1f436));
        emojis.add(new EmojiEntry("[猪]", R.drawable.u_1f437));
        emojis.add(new EmojiEntry("[鼠]", R.drawable.u_1f439));
        emojis.add(new EmojiEntry("[兔]", R.drawable.u_1f430));
        emojis.add(new EmojiEntry("[企鹅]", R.drawable.u_1f427));
        emojis.add(new EmojiEntry("[龙]", R.drawable.u_1f432));


        emojis.add(new EmojiEntry("[上]", R.drawable.u_1f446));
        emojis.add(new EmojiEntry("[下]", R.drawable.u_1f447));
        emojis.add(new EmojiEntry("[左]", R.drawable.u_1f448));
        emojis.add(new EmojiEntry("[右]", R.drawable.u_1f449));

        emojis.add(new EmojiEntry("[皇冠]", R.drawable.u_1f451));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));

        emojis.add(new EmojiEntry("[草帽]", R.drawable.u_1f452));
        emojis.add(new EmojiEntry("[眼镜]", R.drawable.u_1f453));

        emojis.add(new EmojiEntry("[比基尼]", R.drawable.u_1f459));
        emojis.add(new EmojiEntry("[高跟鞋]", R.drawable.u_1f460));

        emojis.add(new EmojiEntry("[裙子]", R.drawable.u_1f457));

        emojis.add(new EmojiEntry("[耳朵]", R.drawable.u_1f442));
        emojis.add(new EmojiEntry("[鼻子]", R.drawable.u_1f443));
        emojis.add(new EmojiEntry("[嘴]", R.drawable.u_1f444));
        emojis.add(new EmojiEntry("[青蛙]", R.drawable.u_1f438));
        emojis.add(new EmojiEntry("[眼睛]", R.drawable.u_1f440));
        emojis.add(new EmojiEntry("[圣诞老人]", R.drawable.u_1f385));
        emojis.add(new EmojiEntry("[花束]", R.drawable.u_1f490));
        emojis.add(new EmojiEntry("[树]", R.drawable.u_1f332));
        emojis.add(new EmojiEntry("[正确]", R.drawable.u_1f646));
        emojis.add(new EmojiEntry("[错误]", R.drawable.u_1f645));
        emojis.add(new EmojiEntry("[水滴]", R.drawable.u_1f4a7));
        emojis.add(new EmojiEntry("[家庭]", R.drawable.u_1f46a));
        emojis.add(new EmojiEntry("[捂嘴]", R.drawable.u_1f64a));
        emojis.add(new EmojiEntry("[捂眼]", R.drawable.u_1f648));
        emojis.add(new EmojiEntry("[猪鼻]", R.drawable.u_1f43d));
        emojis.add(new EmojiEntry("del", R.drawable.u_del));


        // The pattern map is filled in the same order as the list. LinkedHashMap insertion order
        // decides which pattern addEmojiSpans applies first, and that matters when two patterns
        // match the same characters.
        putPattern(emojiPatterns, "[笑脸]", R.drawable.u_1f604);
        putPattern(emojiPatterns, "[生病]", R.drawable.u_1f637);
        putPattern(emojiPatterns, "[破涕为笑]", R.drawable.u_1f602);
        putPattern(emojiPatterns, "[吐舌]", R.drawable.u_1f61d);
        putPattern(emojiPatterns, "[晕]", R.drawable.u_1f632);
        putPattern(emojiPatterns, "[脸红]", R.drawable.u_1f633);
        putPattern(emojiPatterns, "[惊吓]", R.drawable.u_1f631);
        putPattern(emojiPatterns, "[失望]", R.drawable.u_1f614);
        putPattern(emojiPatterns, "[眨眼]", R.drawable.u_1f609);
        putPattern(emojiPatterns, "[满意]", R.drawable.u_1f60c);
        putPattern(emojiPatterns, "[无语]", R.drawable.u_1f612);
        putPattern(emojiPatterns, "[恶魔]", R.drawable.u_1f608);
        putPattern(emojiPatterns, "[鬼魂]", R.drawable.u_1f47b);
        putPattern(emojiPatterns, "[礼盒]", R.drawable.u_1f49d);
        putPattern(emojiPatterns, "[合十]", R.drawable.u_1f64f);
        putPattern(emojiPatterns, "[强壮]", R.drawable.u_1f4aa);
        putPattern(emojiPatterns, "[蛋糕]", R.drawable.u_1f382);
        putPattern(emojiPatterns, "[气球]", R.drawable.u_1f388);
        putPattern(emojiPatterns, "[礼物]", R.drawable.u_1f381);
        putPattern(emojiPatterns, "[色]", R.drawable.u_1f60d);
        // putPattern skips this delete-key text, so the letters "del" in a message stay plain
        // text.
        putPattern(emojiPatterns, "del", R.drawable.u_del);


        putPattern(emojiPatterns, "[愉快]", R.drawable.u_1f60a);
        putPattern(emojiPatterns, "[得意]", R.drawable.u_1f60e);
        putPattern(emojiPatterns, "[调皮]", R.drawable.u_1f61c);
        // First of two keys for "[难过]". This one is applied first in addEmojiSpans, so its span is
        // set and then met again by the later key.
        putPattern(emojiPatterns, "[难过]", R.drawable.u_1f61f);
        putPattern(emojiPatterns, "[痛苦]", R.drawable.u_1f62b);
        putPattern(emojiPatterns, "[困]", R.drawable.u_1f62a);
        putPattern(emojiPatterns, "[呲牙]", R.drawable.u_1f601);
        putPattern(emojiPatterns, "[流泪]", R.drawable.u_1f62d);
        putPattern(emojiPatterns, "[坏笑]", R.drawable.u_1f60f);
        putPattern(emojiPatterns, "[亲亲]", R.drawable.u_1f61a);
        putPattern(emojiPatterns, "[发呆]", R.drawable.u_1f62e);
        putPattern(emojiPatterns, "[生气]", R.drawable.u_1f624);
        // Second key for "[难过]", a distinct Pattern object. Trace for the text "[难过]" at 0..4: the
        // earlier key sets a span with u_1f61f over 0..4. This key matches 0..4 again, finds that
        // span lying wholly inside, removes it and sets u_1f623. The image from this line is what
        // shows.
        putPattern(emojiPatterns, "[难过]", R.drawable.u_1f623);
        putPattern(emojiPatterns, "[疑惑]", R.drawable.u_1f627);
        putPattern(emojiPatterns, "[睡觉]", R.drawable.u_1f634);
        putPattern(emojiPatterns, "[委屈]", R.drawable.u_1f622);
        putPattern(emojiPatterns, "[流汗]", R.drawable.u_1f613);
        putPattern(emojiPatterns, "[尴尬]", R.drawable.u_1f605);
        putPattern(emojiPatterns, "[开心]", R.drawable.u_1f603);
        putPattern(emojiPatterns, "[飞吻]", R.drawable.u_1f618);
        putPattern(emojiPatterns, "del", R.drawable.u_del);


        putPattern(emojiPatterns, "[傻笑]", R.drawable.u_1f62c);
        putPattern(emojiPatterns, "[惊恐]", R.drawable.u_1f640);
        putPattern(emojiPatterns, "[胜利]", R.drawable.u_270c);
        putPattern(emojiPatterns, "[跑]", R.drawable.u_1f3c3);
        putPattern(emojiPatterns, "[炸]", R.drawable.u_1f4a3);
        putPattern(emojiPatterns, "[睡]", R.drawable.u_1f4a4);
        putPattern(emojiPatterns, "[便便]", R.drawable.u_1f4a9);
        putPattern(emojiPatterns, "[走]", R.drawable.u_1f6b6);

        putPattern(emojiPatterns, "[马]", R.drawable.u_1f40e);


        putPattern(emojiPatterns, "[蚂蚁]", R.drawable.u_1f41c);
        putPattern(emojiPatterns, "[蜜蜂]", R.drawable.u_1f41d);
        putPattern(emojiPatterns, "[贝壳]", R.drawable.u_1f41a);


        putPattern(emojiPatterns, "[牛]", R.drawable.u_1f42e);
        putPattern(emojiPatterns, "[虎]", R.drawable.u_1f42f);
        putPattern(emojiPatterns, "[鱼]", R.drawable.u_1f41f);


        putPattern(emojiPatterns, "[熊猫]", R.drawable.u_1f43c);
        putPattern(emojiPatterns, "[动物脚印]", R.drawable.u_1f43e);


        putPattern(emojiPatterns, "[OK]", R.drawable.u_1f44c);
        putPattern(emojiPatterns, "[强]", R.drawable.u_1f44d);
        putPattern(emojiPatterns, "[弱]", R.drawable.u_1f44e);
        putPattern(emojiPatterns, "del", R.drawable.u_del);


        putPattern(emojiPatterns, "[鼓掌]", R.drawable.u_1f44f);
        putPattern(emojiPatterns, "[拳头]", R.drawable.u_1f44a);
        putPattern(emojiPatterns, "[再见]", R.drawable.u_1f44b);


        putPattern(emojiPatterns, "[水果]", R.drawable.u_1f34e);
        putPattern(emojiPatterns, "[天使]", R.drawable.u_1f47c);
        putPattern(emojiPatterns, "[钻石]", R.drawable.u_1f48e);
        putPattern(emojiPatterns, "[唇印]", R.drawable.u_1f48b);

        putPattern(emojiPatterns, "[爱心]", R.drawable.u_270d);

        putPattern(emojiPatterns, "[礼帽]", R.drawable.u_1f3a9);
        putPattern(emojiPatterns, "[击掌]", R.drawable.u_1f64c);
        putPattern(emojiPatterns, "[举手]", R.drawable.u_1f64b);


        putPattern(emojiPatterns, "[仙人掌]", R.drawable.u_1f335);
        putPattern(emojiPatterns, "[玫瑰花]", R.drawable.u_1f339);

        putPattern(emojiPatterns, "[叶子]", R.drawable.u_1f343);
        putPattern(emojiPatterns, "[西瓜]", R.drawable.u_1f349);
        putPattern(emojiPatterns, "[梨]", R.drawable.u_1f350);
        putPattern(emojiPatterns, "[向日葵]", R.drawable.u_1f33b);
        putPattern(emojiPatterns, "[香蕉]", R.drawable.u_1f34c);


        putPattern(emojiPatterns, "[鲸鱼]", R.drawable.u_1f40b);
        putPattern(emojiPatterns, "[蜗牛]", R.drawable.u_1f40c);
        putPattern(emojiPatterns, "del", R.drawable.u_del);

        putPattern(emojiPatterns, "[蛇]", R.drawable.u_1f40d);
        putPattern(emojiPatterns, "[羊]", R.drawable.u_1f40f);
        putPattern(emojiPatterns, "[瓢虫]", R.drawable.u_1f41e);
        putPattern(emojiPatterns, "[海豚]", R.drawable.u_1f42c);


        putPattern(emojiPatterns, "[警察]", R.drawable.u_1f46e);
        putPattern(emojiPatterns, "[外星人]", R.drawable.u_1f47d);
        putPattern(emojiPatterns, "[怪兽]", R.drawable.u_1f47e);

        putPattern(emojiPatterns, "[情书]", R.drawable.u_1f48c);
        putPattern(emojiPatterns, "[接吻]", R.drawable.u_1f48f);
        putPattern(emojiPatterns, "[爱情]", R.drawable.u_1f49e);

        putPattern(emojiPatterns, "[牵手]", R.drawable.u_1f46b);
        putPattern(emojiPatterns, "[钻戒]", R.drawable.u_1f48d);
        putPattern(emojiPatterns, "[怪物]", R.drawable.u_1f47f);
        putPattern(emojiPatterns, "[鬼怪]", R.drawable.u_1f479);
        putPattern(emojiPatterns, "[跳舞]", R.drawable.u_1f483);
        putPattern(emojiPatterns, "[口红]", R.drawable.u_1f484);
        putPattern(emojiPatterns, "[指甲油]", R.drawable.u_1f485);
        putPattern(emojiPatterns, "[按摩]", R.drawable.u_1f486);

        putPattern(emojiPatterns, "[恋爱]", R.drawable.u_1f491);
        putPattern(emojiPatterns, "[心碎]", R.drawable.u_1f494);
        putPattern(emojiPatterns, "del", R.drawable.u_del);

        putPattern(emojiPatterns, "[婴儿]", R.drawable.u_1f473);
        putPattern(emojiPatterns, "[理发]", R.drawable.u_1f487);
        putPattern(emojiPatterns, "[公主]", R.drawable.u_1f478);


        putPattern(emojiPatterns, "[猴子]", R.drawable.u_1f412);
        putPattern(emojiPatterns, "[野猪]", R.drawable.u_1f417);
        putPattern(emojiPatterns, "[鸡]", R.drawable.u_1f414);
        putPattern(emojiPatterns, "[乌龟]", R.drawable.u_1f422);
        putPattern(emojiPatterns, "[章鱼]", R.drawable.u_1f419);
        putPattern(emojiPatterns, "[考拉]", R.drawable.u_1f428);
        putPattern(emojiPatterns, "[狗]", R.drawable.u_1f436);
        putPattern(emojiPatterns, "[猪]", R.drawable.u_1f437);
        putPattern(emojiPatterns, "[鼠]", R.drawable.u_1f439);
        putPattern(emojiPatterns, "[兔]", R.drawable.u_1f430);
        putPattern(emojiPatterns, "[企鹅]", R.drawable.u_1f427);
        putPattern(emojiPatterns, "[龙]", R.drawable.u_1f432);


        putPattern(emojiPatterns, "[上]", R.drawable.u_1f446);
        putPattern(emojiPatterns, "[下]", R.drawable.u_1f447);
        putPattern(emojiPatterns, "[左]", R.drawable.u_1f448);
        putPattern(emojiPatterns, "[右]", R.drawable.u_1f449);

        putPattern(emojiPatterns, "[皇冠]", R.drawable.u_1f451);
        putPattern(emojiPatterns, "del", R.drawable.u_del);

        putPattern(emojiPatterns, "[草帽]", R.drawable.u_1f452);
        putPattern(emojiPatterns, "[眼镜]", R.drawable.u_1f453);

        putPattern(emojiPatterns, "[比基尼]", R.drawable.u_1f459);
        putPattern(emojiPatterns, "[高跟鞋]", R.drawable.u_1f460);

        putPattern(emojiPatterns, "[裙子]", R.drawable.u_1f457);

        putPattern(emojiPatterns, "[耳朵]", R.drawable.u_1f442);
        putPattern(emojiPatterns, "[鼻子]", R.drawable.u_1f443);
        putPattern(emojiPatterns, "[嘴]", R.drawable.u_1f444);
        putPattern(emojiPatterns, "[青蛙]", R.drawable.u_1f438);
        putPattern(emojiPatterns, "[眼睛]", R.drawable.u_1f440);
        putPattern(emojiPatterns, "[圣诞老人]", R.drawable.u_1f385);
        putPattern(emojiPatterns, "[花束]", R.drawable.u_1f490);
        putPattern(emojiPatterns, "[树]", R.drawable.u_1f332);
        putPattern(emojiPatterns, "[正确]", R.drawable.u_1f646);
        putPattern(emojiPatterns, "[错误]", R.drawable.u_1f645);
        putPattern(emojiPatterns, "[水滴]", R.drawable.u_1f4a7);
        putPattern(emojiPatterns, "[家庭]", R.drawable.u_1f46a);
        putPattern(emojiPatterns, "[捂嘴]", R.drawable.u_1f64a);
        putPattern(emojiPatterns, "[捂眼]", R.drawable.u_1f648);
        putPattern(emojiPatterns, "[猪鼻]", R.drawable.u_1f43d);
        putPattern(emojiPatterns, "del", R.drawable.u_del);
    }


    /**
     * Renders a view that is not attached to any window into a BitmapDrawable. It sizes the view,
     * lays it out at that size and wraps the view's drawing-cache bitmap. addAtMentionDrawables
     * uses it to turn a label TextView into an image.
     */
    private static Drawable viewToDrawable(Context context, final View view) {
        // Size 0 with mode UNSPECIFIED lets the view take its natural content size. The same
        // spec is used for both width and height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, widthMeasureSpec);
        // Layout assigns the measured size to the view's bounds; without it the view keeps zero
        // width and height and the cache has nothing to capture.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The cache is built from the laid-out view, so it must come after measure and layout.
        view.buildDrawingCache();
        // The bitmap belongs to the view's drawing cache and is not copied before it is wrapped.
        Bitmap bitmap = view.getDrawingCache();
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Builds the label view that viewToDrawable captures. textSize is read as raw pixels, not sp,
     * so callers pass a pixel value.
     */
    private static TextView createTextView(Context context, String text, int textSize) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Same color resource that highlightAtMentions uses, so rendered mention labels and
        // highlighted mention text look alike.
        t.setTextColor(context.getResources().getColor(R.color.ralverel_color_at_message));
        t.setGravity(Gravity.CENTER);
        // Zero padding lets the measured size, and so the bitmap, hug the glyphs with no blank
        // border.
        t.setPadding(0, 0, 0, 0);
        return t;
    }

    /**
     * Attaches an image span over every occurrence of each registered emoji text, leaving the
     * characters unchanged so copying or sending the text still yields "[笑脸]" and the like.
     * Patterns run one after another in map order, each scanning the whole text. Calling it again
     * on the same text replaces the earlier image spans rather than stacking new ones, because any
     * image span lying inside a match is removed first.
     */
    public static void addEmojiSpans(Context context, Spannable text, int emojiSize) {
        Iterator<Map.Entry<Pattern, Integer>> iterator = emojiPatterns.entrySet().iterator();


        while (iterator.hasNext()) {
            Map.Entry<Pattern, Integer> entry = iterator.next();
            // A fresh matcher per pattern scans from the start. Only spans change inside the loop,
            // never characters, so match offsets stay valid while the loop runs.
            Matcher matcher = entry.getKey().matcher(text);

            // find continues after the previous match, so each occurrence, for example two "[强]"
            // in one message, gets its own span.
            while (matcher.find()) {

                // Spans lying inside the match are replaced; one reaching outside it leaves the match untouched
                boolean set = true;
                for (DrawableImageSpan span : text.getSpans(matcher.start(), matcher.end(), DrawableImageSpan.class)) {
                    if (text.getSpanStart(span) >= matcher.start()
                            && text.getSpanEnd(span) <= matcher.end()) {
                        text.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                // Reached when every image span in the range lay inside the match and was removed,
                // or when there was none.
                if (set) {
                    // The drawable is loaded fresh for each match, so every span owns its own
                    // drawable and its bounds.
                    Drawable drawable = context.getResources().getDrawable(entry.getValue());
                    if (drawable != null) {
                        // The image is drawn at half its intrinsic size. For example, a 64×48 px
                        // drawable gets bounds 0,0,32,24; the int cast truncates, so 33 px becomes
                        // 16.
                        drawable.setBounds(0, 0, (int) (0.5f * drawable.getIntrinsicWidth()),
                                (int) (0.5f * drawable.getIntrinsicHeight()));
                        // Exclusive at both ends: text typed right before or after the emoji does
                        // not join the image span.
                        text.setSpan(new DrawableImageSpan(drawable), matcher.start(),
                                matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }

            }
        }
    }


    public static void highlightAtMentions(Context context, SpannableStringBuilder text) {
        // Matches "@{cube:", an id without commas, ",name:", then a name without a closing brace,
        // then "}". Example: "@{cube:42,name:Ann}".
        String pattern = "@\\{cube:[^,]*,name:[^\\}]*\\}";
        Pattern mentionPattern = Pattern.compile(pattern);
        Matcher matcher = mentionPattern.matcher(text);
        while (matcher.find()) {
            // Keeps the piece after the last colon. "@{cube:42,name:Ann}" splits into "@{cube",
            // "42,name" and "Ann}" and yields "Ann}". If the name itself has a colon, as in
            // "name:a:b}", only "b}" is kept.
            String name = matcher.group().split(":")[matcher.group().split(":").length - 1];
            // Drops the trailing "}" and adds "@" and a space: "Ann}" becomes "@Ann ". An empty
            // name, "name:}", gives "@ ".
            name = "@" + name.substring(0, name.length() - 1) + " ";
            // The color span is set over the token's range before the token's characters are
            // replaced within that same range.
            text.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.ralverel_color_at_message)),
                    matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 动态替换内容
            // replace returns this same builder, so the caller's object is changed as well.
            text = text.replace(matcher.start(), matcher.end(),
                    name);

            // The text length changed, so the old matcher's offsets are stale; a new matcher
            // searches again from the start. Replaced labels hold no braces, so they do not match
            // again, and the loop ends once no token is left.
            matcher = mentionPattern.matcher(text);
        }
    }

    /**
     * Registers one emoji text as a literal pattern. "del" is the only text skipped, so it never
     * reaches the map.
     */
    private static void putPattern(Map<Pattern, Integer> map, String smile, int resId) {
        if ("del".equals(smile)) {
            return;
        }
        // quote makes "[" and "]" literal. Unquoted, "[笑脸]" would be a character class matching
        // any single "笑" or "脸".
        map.put(Pattern.compile(Pattern.quote(smile)), resId);
    }

    /**
     * True when at least one mention token of the same form used by the span methods is present.
     * The pattern is compiled again on every call.
     */
    public static boolean containsAtMention(String text) {
        String pattern = "@\\{cube:[^,]*,name:[^\\}]*\\}";
        Pattern mentionPattern = Pattern.compile(pattern);
        Matcher matcher = mentionPattern.matcher(text);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static void addAtMentionDrawables(Context context, Spannable spannable, int textSize) {
        String pattern = "@\\{cube:[^,]*,name:[^\\}]*\\}";
        Pattern mentionPattern = Pattern.compile(pattern);
        Matcher matcher = mentionPattern.matcher(spannable);
        while (matcher.find()) {
            // Same name extraction as in highlightAtMentions: "@{cube:7,name:Li}" gives "@Li ".
            String name = matcher.group().split(":")[matcher.group().split(":").length - 1];
            name = "@" + name.substring(0, name.length() - 1) + " ";
            // textSize is passed straight to createTextView, so it is a pixel size.
            TextView t = createTextView(context, name, textSize);
            Drawable drawable = viewToDrawable(context, t);
            // Unlike emoji images, which are halved, the label image is used at its full captured
            // size so it matches the text size that was asked for.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span carries the label string along with the image, and it covers the raw token
            // range with exclusive ends.
            spannable.setSpan(new EmoticonSpan(drawable, name), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * True if any registered text occurs literally. The "del" key is not registered, so those
     * three letters alone do not return true.
     */
    public static boolean containsEmoji(String text) {
        Iterator<Map.Entry<Pattern, Integer>> iterator = emojiPatterns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Pattern, Integer> entry = iterator.next();
            Matcher matcher = entry.getKey().matcher(text);
            // Returns at the first pattern that matches anywhere; text with no emoji is scanned
            // once per registered pattern.
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs an emoji text with its drawable resource id. Used for every item of the public list,
     * including the "del" entries.
     */
    public static class EmojiEntry {
        public EmojiEntry(String text, int resId) {
            this.text = text;
            this.resId = resId;
        }

        /**
         * Both fields are public and mutable; nothing here ties them to the pattern map once the
         * map has been filled.
         */
        public String text;
        public int resId;
    }
}
