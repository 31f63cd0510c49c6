/*
 * Connects an EmojiLayout to its inflated views. bind looks up the pager and the page indicator by
 * id in the given source and stores them in the target's fields, and unbind clears both fields
 * again.
 */
package com.cymevio.taida.ui.util.emoji;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.utils.CirclePageIndicator;

/**
 * butterknife View 绑定类
 */
public class EmojiLayout$$ViewBinder<T extends EmojiLayout> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws instead of returning null when the id is absent, so a layout
        // without these views fails here at bind time.
        target.mEmojiPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.vpEmoji, "field 'mEmojiPager'"), R.id.vpEmoji, "field 'mEmojiPager'");
        target.mPageIndicator = (CirclePageIndicator) finder.castView((View) finder.findRequiredView(source, R.id.circlePagerIndicator, "field 'mPageIndicator'"), R.id.circlePagerIndicator, "field 'mPageIndicator'");
    }

    @Override
    public void unbind(T target) {
        target.mEmojiPager = null;
        target.mPageIndicator = null;
    }
}
