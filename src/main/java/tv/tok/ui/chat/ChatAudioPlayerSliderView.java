/*
 * Draws a horizontal audio-playback bar and slider directly on the canvas. onLayout derives the
 * geometry from the view size and marks the view ready, and onDraw draws nothing until then.
 * setSliderColor, setSliderPosition and setPlaying update state and request a redraw. While
 * playing, the slider sits at the given fraction along the bar, with the part before it in solid
 * color and the part after it translucent; otherwise only the full solid bar is drawn.
 */
package tv.tok.ui.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.tok.R;

public class ChatAudioPlayerSliderView extends View
{
    /**
     * Set only by onLayout, when the view is wider than it is tall; it keeps onDraw from using
     * unset sizes.
     */
    private boolean ready;
    private int width;
    private int height;

    private float barHeight;
    private RectF barRect;
    private Paint barPaint;
    private float sliderWidth;
    private float sliderHeight;
    private RectF sliderRect;
    private Paint sliderPaint;

    private RectF progressRect;
    private Paint progressPaint;

    /**
     * Fraction of sliderTravel: 0 puts the slider centre at the bar's left end and 1 at its right
     * end. It is not clamped.
     */
    private float sliderPosition;

    /**
     * Horizontal distance the slider centre can move: the width less one slider width, so half a
     * slider fits at each end.
     */
    private float sliderTravel;

    private boolean playing;

    public ChatAudioPlayerSliderView(Context context) {
        super(context);
        init(context);
    }

    public ChatAudioPlayerSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatAudioPlayerSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        ready = false;
        playing = false;

        Resources res = context.getResources();


        // The rects are allocated once here and reset in every onDraw call, so drawing allocates
        // nothing.
        barRect = new RectF();
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        progressRect = new RectF();
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        barHeight = res.getDimension(R.dimen.toktv_chat_audioplayer_bar_height);
        sliderWidth = res.getDimension(R.dimen.toktv_chat_audioplayer_slider_width);

        sliderRect = new RectF();
        sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sliderPaint.setStyle(Paint.Style.FILL);

        sliderPosition = 0.f;
    }

    public void setSliderColor(int color)
    {
        sliderPaint.setColor(color);
        barPaint.setColor(color);
        // The remaining-track color keeps the slider's RGB but forces alpha to 0x40; for example,
        // 0xFFFF0000 becomes 0x40FF0000, a translucent red.
        progressPaint.setColor((0x40000000) | (0x00FFFFFF & color));
        invalidate();
    }

    public void setSliderPosition(float position)
    {
        sliderPosition = position;
        invalidate();
    }

    public void setPlaying(boolean playing)
    {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only when the bounds change; a view with zero size, or one no
        // wider than it is tall, stays not ready and draws nothing.
        if (changed) {
            width = right - left;
            height = bottom - top;
            if (width > 0 && height > 0 && width > height) {
                sliderTravel = width - sliderWidth;
                sliderHeight = height * .9f;
                ready = true;
            }
            else {
                ready = false;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!ready) return;

        // This equals half the slider width and marks the left end of the travel.
        float minTravel = (width - sliderTravel) / 2f;
        float barY = (height - barHeight)/2f;

        if (playing) {
            // With width 200 and sliderWidth 10, travel is 190 and minTravel is 5; at position
            // 0.5, sliderLeft = 5 + 95 - 5 = 95, so the slider spans 95 to 105, centred at 100.
            float sliderLeft = minTravel + (sliderTravel * sliderPosition) - (sliderWidth/2f);
            float sliderTop = (height - sliderHeight)/2f;

            // The solid bar runs from the start to the slider and the translucent one from the
            // slider to the end; the slider is drawn last so it covers the join.
            barRect.set(minTravel, barY, sliderLeft, barY + barHeight);
            progressRect.set(sliderLeft, barY, minTravel + sliderTravel, barY + barHeight);
            sliderRect.set(sliderLeft, sliderTop, sliderLeft+sliderWidth, sliderTop+sliderHeight);

            canvas.drawRect(barRect, barPaint);
            canvas.drawRect(progressRect, progressPaint);
            canvas.drawRect(sliderRect, sliderPaint);
        }
        else {

            barRect.set(minTravel, barY, minTravel + sliderTravel, barY + barHeight);
            canvas.drawRect(barRect, barPaint);
        }
    }
}
