package tv.tok.ui.conference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with the "android:color" color (transparent by default)
 * and clears a circle in it, so that whatever lies behind the view shows
 * through the hole. "android:padding" shrinks the circle.
 */
public class PortHoleView extends View {

    /**
     * Read from android:padding. It is subtracted twice from the radius.
     */
    private float borderWidth;

    private Bitmap buffer;

    private int fillColor = 0;

    /**
     * Has no attributes, so the fill stays transparent and the radius is not reduced.
     */
    public PortHoleView(Context context) {
        super(context);
    }

    public PortHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PortHoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(21)
    public PortHoleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, new int[] {
                android.R.attr.color,
                android.R.attr.padding
        });

        fillColor = styledAttrs.getColor(0, 0);
        borderWidth = styledAttrs.getDimension(1, 0);

        styledAttrs.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height drops the buffer, and onDraw then draws nothing.
        if (w > 0 && h > 0) {
            // Example: w=200, h=100, borderWidth=10 gives 50 - 20 = 30. The circle is centred at
            // the centre of the view, so padding shrinks the circle without moving it.
            final float radius = (Math.min(w, h) / 2.0f) - (borderWidth * 2.0f);
            final Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setAntiAlias(true);
            // Rebuilt on each size change. fillColor and borderWidth take effect only here.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(buffer);
            canvas.drawColor(fillColor);
            canvas.drawCircle(w / 2.0f, h / 2.0f, radius, paint);
        } else {
            buffer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buffer != null) {
            canvas.drawBitmap(buffer, 0.0f, 0.0f, null);
        }
    }
}
