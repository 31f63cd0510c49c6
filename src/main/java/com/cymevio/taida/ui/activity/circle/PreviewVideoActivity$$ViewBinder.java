/*
 * Binds the four views PreviewVideoActivity uses, namely the root layout, video view, thumbnail
 * and play icon, from the source into its fields. Each one is required, so a layout missing any of
 * these ids fails in bind. No listeners are attached here; the activity sets its own touch and
 * click handlers on these fields.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PreviewVideoActivity$$ViewBinder<T extends PreviewVideoActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.activity_preview_video, "field 'rootView'");
        target.rootView = finder.<RelativeLayout>castView(view, R.id.activity_preview_video, "field 'rootView'");
        view = finder.findRequiredView(source, R.id.activity_preview_video_video, "field 'mVideoView'");
        target.mVideoView = finder.<VideoView>castView(view, R.id.activity_preview_video_video, "field 'mVideoView'");
        view = finder.findRequiredView(source, R.id.activity_preview_video_thumb, "field 'mThumbImg'");
        target.mThumbImg = finder.<ImageView>castView(view, R.id.activity_preview_video_thumb, "field 'mThumbImg'");
        view = finder.findRequiredView(source, R.id.activity_preview_video_play, "field 'mVideoPlay'");
        target.mVideoPlay = finder.<ImageView>castView(view, R.id.activity_preview_video_play, "field 'mVideoPlay'");
    }

    /**
     * Nulls the same four fields that bind set.
     */
    @Override public void unbind(T target) {
        target.rootView = null;
        target.mVideoView = null;
        target.mThumbImg = null;
        target.mVideoPlay = null;
    }
}
