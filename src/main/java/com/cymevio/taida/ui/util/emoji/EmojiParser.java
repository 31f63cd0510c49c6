/*
 * Turns emoji text codes into inline images. The constructor reads the code strings from a string
 * array resource and pairs each one with the drawable at the same index in DEFAULT_EMOJI_RES_IDS.
 * From these pairs it fills a code-to-drawable map and an ordered list of EmojiItem, then compiles
 * one regular expression that matches any code. addEmojiSpans runs that expression over a text and
 * covers each match with a CenteredEmojiSpan. One shared instance, created on the first
 * getInstance call, serves the whole process.
 */
package com.cymevio.taida.ui.util.emoji;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.text.Spanned;

import com.cymevio.taida.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析类
 */
public class EmojiParser {
    private Context mContext;
    private String[] mEmojiTexts;
    private Pattern mPattern;
    private final HashMap<String, Integer> mEmojiToRes;
    /**
     * Filled by buildEmojiToRes in array order; it is initialized here so it exists before the
     * constructor body calls that method.
     */
    private final List<EmojiItem> mEmojiItemList = new ArrayList<>();


    /**
     * Held for the life of the process and built from the application context, so no activity is
     * kept alive through it.
     */
    private static EmojiParser sInstance;

    /**
     * 表情文件drawable ids
     */
    public static final int[]DEFAULT_EMOJI_RES_IDS = {
            R.drawable.emo_aini,
            R.drawable.emo_baibai,
            R.drawable.emo_beishang,
            R.drawable.emo_bishi,
            R.drawable.emo_bizui,
            R.drawable.emo_chanzui,
            R.drawable.emo_chijing,
            R.drawable.emo_dahaqian,
            R.drawable.emo_ganmao,
            R.drawable.emo_guzhang,
            R.drawable.emo_haha,
            R.drawable.emo_haixiu,
            R.drawable.emo_han,
            R.drawable.emo_hehe,
            R.drawable.emo_heixian,
            R.drawable.emo_heng,
            R.drawable.emo_huaxin,
            R.drawable.emo_jiyan,
            R.drawable.emo_keai,
            R.drawable.emo_kelian,
            R.drawable.emo_ku,
            R.drawable.emo_kun,
            R.drawable.emo_landelini,
            R.drawable.emo_nu,
            R.drawable.emo_numa,
            R.drawable.emo_qian,
            R.drawable.emo_qinqin,
            R.drawable.emo_shengbing,
            R.drawable.emo_shikao,
            R.drawable.emo_shiwang,
            R.drawable.emo_shuai,
            R.drawable.emo_taikaixin,
            R.drawable.emo_touxiao,
            R.drawable.emo_tu,
            R.drawable.emo_wabishi,
            R.drawable.emo_weiqu,
            R.drawable.emo_xixi,
            R.drawable.emo_xu,
            R.drawable.emo_yinxian,
            R.drawable.emo_yiwen,
            R.drawable.emo_youhengheng,
            R.drawable.emo_zhuakuang,
            R.drawable.emo_zuohengheng,

            R.drawable.emo_aoteman,
            R.drawable.emo_chitangyuan,
            R.drawable.emo_ding,
            R.drawable.emo_duixiang,
            R.drawable.emo_feizao,
            R.drawable.emo_lei,
            R.drawable.emo_madaochenggong,
            R.drawable.emo_nanhaier,
            R.drawable.emo_nvhaier,
            R.drawable.emo_shenshou,
            R.drawable.emo_shuijiao,
            R.drawable.emo_travel,
            R.drawable.emo_tuzi,
            R.drawable.emo_xiongmao,
            R.drawable.emo_yun,
            R.drawable.emo_zhajipijiu,
            R.drawable.emo_zhutou,
            R.drawable.emo_zuiyou,

            R.drawable.emo_buyao,
            R.drawable.emo_dangao,
            R.drawable.emo_fahongbao,
            R.drawable.emo_feiji,
            R.drawable.emo_fuyun,
            R.drawable.emo_ganbei,
            R.drawable.emo_geili,
            R.drawable.emo_good,
            R.drawable.emo_huatong,
            R.drawable.emo_hufen,
            R.drawable.emo_jiong,
            R.drawable.emo_lai,
            R.drawable.emo_lazhu,
            R.drawable.emo_liwu,
            R.drawable.emo_lvsidai,
            R.drawable.emo_meng,
            R.drawable.emo_ok,
            R.drawable.emo_ruo,
            R.drawable.emo_shachenbao,
            R.drawable.emo_shangxin,
            R.drawable.emo_shenma,
            R.drawable.emo_taiyang,
            R.drawable.emo_v5,
            R.drawable.emo_weibo,
            R.drawable.emo_weifeng,
            R.drawable.emo_weiguan,
            R.drawable.emo_woshou,
            R.drawable.emo_xi,
            R.drawable.emo_xianhua,
            R.drawable.emo_xiayu,
            R.drawable.emo_xin,
            R.drawable.emo_ye,
            R.drawable.emo_yinyue,
            R.drawable.emo_yueliang,
            R.drawable.emo_zhaoxiangji,
            R.drawable.emo_zhi,
            R.drawable.emo_zhong
    };

    private EmojiParser(Context context) {
        mContext = context;
        // The string array must list codes in the same order as DEFAULT_EMOJI_RES_IDS, because the
        // two are paired by index.
        mEmojiTexts = mContext.getResources().getStringArray(R.array.default_emoji_texts);
        // The map and list are built before the pattern. buildEmojiToRes throws if the two arrays
        // differ in length, so a mismatch fails on the first getInstance call.
        mEmojiToRes = buildEmojiToRes();
        mPattern = buildPattern();
    }


    public static EmojiParser getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new EmojiParser(context.getApplicationContext());
        }
        return sInstance;
    }



    public List<EmojiItem> getEmojiList() {
        // Returns the internal list itself, so changes a caller makes to it are seen by the parser
        // and by every later caller.
        return mEmojiItemList;
    }

    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(mEmojiTexts.length * 3);
        patternString.append('(');
        for (String s : mEmojiTexts) {
            // Pattern.quote makes each code match literally, so regex metacharacters inside a code
            // need no escaping.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replaces the trailing '|' with ')', so codes "a" and "b" give (\Qa\E|\Qb\E). At a given
        // position the first listed code that matches wins, so a code that is a prefix of a later
        // one hides that later code there.
        patternString.replace(patternString.length() -1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }


    private HashMap<String, Integer> buildEmojiToRes() {
        if (DEFAULT_EMOJI_RES_IDS.length != mEmojiTexts.length) {
            throw new IllegalStateException("表情和资源文件不匹配");
        }
        HashMap<String, Integer> emojiMap = new HashMap<>(mEmojiTexts.length);
        // A repeated code keeps the last drawable in the map but appears twice in the list.
        for (int i = 0; i < mEmojiTexts.length; i++) {
            emojiMap.put(mEmojiTexts[i], DEFAULT_EMOJI_RES_IDS[i]);
            EmojiItem emojiItem = new EmojiItem(mEmojiTexts[i], DEFAULT_EMOJI_RES_IDS[i]);
            mEmojiItemList.add(emojiItem);
        }

        return emojiMap;
    }


    /**
     * 解析表情
     * @param text 解析文本
     * @param emojiSize 表情大小
     * @return 解析完成后的text
     */
    public CharSequence addEmojiSpans(CharSequence text, int emojiSize) {
        // Passes -1 as the resolution argument of the three-argument overload.
        return addEmojiSpans(text, emojiSize, -1);
    }


    public SpannableString addEmojiSpans(CharSequence text, int emojiSize, int resolution) {
        final SpannableString spannable = new SpannableString(text);
        // The matcher scans the original text while the spans go on the copy. Matches never
        // overlap, because find resumes after the previous match.
        final Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the quoted codes, so the map always holds the key and the
            // unboxing never meets null.
            int resId = mEmojiToRes.get(matcher.group());

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a code outside its image
            // span.
            spannable.setSpan(new CenteredEmojiSpan(mContext, resId, resolution, emojiSize), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }


    public static class EmojiItem {
        public String emojiDescription;

        @DrawableRes
        public int drawableRes;

        public EmojiItem(String emojiDescription, @DrawableRes int drawableRes) {
            this.emojiDescription = emojiDescription;
            this.drawableRes = drawableRes;
        }
    }

}
