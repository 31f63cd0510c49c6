/*
 * Draws a rotating ring of sound icons, five shown at a time in perspective, which the user drags,
 * flings or taps to pick and play a sound. The outer group lays out one inner view at a fixed 500
 * by 190 size and scales both its drawing and the incoming touch coordinates by the same factor,
 * so the inner view works in unscaled pixels. The inner view keeps a selected index plus a
 * fractional angle. Dragging, the fling runner and the snap runner all change these through
 * rotate, which requests a new layout that repositions the five visible items. Items arrive from
 * the sound preloader callback, and onboarding state decides the highlights and an initial full
 * turn on resume.
 */
package tv.tok.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.tok.R;
import tv.tok.conference.ConferenceManager;
import tv.tok.onboarding.ActionHighlighter;
import tv.tok.onboarding.ActionLogger;
import tv.tok.onboarding.OnboardingState;
import tv.tok.sound.SoundPlayer;
import tv.tok.sound.SoundPreloader;
import tv.tok.util.ColorResolver;

/**
 * Intercepts every gesture and hands its events, rescaled, to the one inner view it owns; the
 * listener is optional and null-checked.
 */
public class Carousel extends ViewGroup {

    /**
     * The inner view calls onBackgroundTap and onItemSelected, and the outer view calls
     * onTouchIntercepted.
     */
    public interface CarouselListener {
        void onBackgroundTap();

        void onTouchIntercepted();

        void onItemSelected(String uid);
    }

    /**
     * Ratio of this view's width to the inner view's fixed measured width, set in onMeasure and
     * used for both drawing and touch mapping; it has no meaningful value before the first measure
     * pass.
     */
    private float scale;
    private CarouselView carouselView;
    private CarouselListener listener = null;

    public Carousel(Context context) {
        super(context);
        initView(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Carousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Static transformations let getChildStaticTransformation apply the scale when the child
        // is drawn, and turning off clipping lets the scaled child draw past its own unscaled
        // bounds.
        setStaticTransformationsEnabled(true);
        setClipChildren(false);
        carouselView = new CarouselView(context);
        addView(carouselView);
    }

    public void setListener(CarouselListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner view ignores the specs and reports 500 by 190, so a 1000 pixel width gives a
        // scale of 2 and a height of 380.
        carouselView.measure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        scale = ((float) width) / carouselView.getMeasuredWidth();
        int height = Math.round(scale * carouselView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child keeps its unscaled size at the origin; the scale matrix has no pivot, so it
        // stretches the child from the top-left corner to fill this view.
        int childWidth = carouselView.getMeasuredWidth();
        int childHeight = carouselView.getMeasuredHeight();
        carouselView.layout(0, 0, childWidth, childHeight);
    }

    @Override
    protected boolean getChildStaticTransformation(View view, Transformation t) {
        // Returning true makes the framework apply this matrix to the child when drawing it.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix scaleMatrix = t.getMatrix();
        scaleMatrix.setScale(scale, scale);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inverse of the drawing scale, so with scale 2 a touch at x 400 reaches the inner view at
        // x 200, which matches its unscaled layout; transform changes the event in place.
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(1.0f / scale, 1.0f / scale);
        event.transform(scaleMatrix);
        // Events are forwarded by hand because onInterceptTouchEvent keeps the framework from
        // dispatching them to the child.
        carouselView.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true on the down event makes the framework send the rest of the gesture
        // straight to onTouchEvent, so the listener hears about each gesture once, at its start.
        if (listener != null) {
            listener.onTouchIntercepted();
        }
        return true;
    }

    /**
     * Re-applies the onboarding highlights and may start the introductory turn; pause hides both
     * highlights.
     */
    public void resume() {
        carouselView.restore();
    }

    public void pause() {
        carouselView.stop();
    }

    private class CarouselView
            extends ViewGroup
            implements GestureDetector.OnGestureListener,
                       SoundPreloader.SoundsListener {

        /**
         * Index into items of the item in the front slot; rotate keeps it in range, and it is
         * reset to 0 whenever the items are replaced.
         */
        private int selectedIndex = 0;
        /**
         * Item index hit by the last down event, or -1 when the touch missed every item.
         */
        private int pressedIndex = -1;

        private CarouselItem[] items;

        /**
         * Fractional turn in radians past the selected item; rotate keeps it between -pi/6 and
         * pi/6 and steps selectedIndex when it leaves that range.
         */
        private float angle = 0.0f;

        /**
         * onScroll sets this and the up or cancel event clears it; flinging stays set until the
         * fling runner finishes.
         */
        private boolean scrolling = false;
        private boolean flinging = false;
        /**
         * Onboarding highlight wanted on the selected item; the runners hide it while the ring
         * moves, and it is restored from this flag once they settle.
         */
        private boolean highlighted;
        private GestureDetector gestureDetector;
        private SnapRunner snapRunner = new SnapRunner();
        private FlingRunner flingRunner = new FlingRunner();
        private Camera camera = new Camera();

        private Bitmap background;
        private RectF bounds;
        private Paint paint;
        private ColorFilter colorFilter;

        private ViewGroup highlightContainer;
        private ActionHighlighter highlighter;

        /**
         * One icon in the ring, carrying the position and camera depth computed in onLayout and
         * the matrix captured while drawing, which indexAt uses for hit testing.
         */
        private class CarouselItem extends FrameLayout implements Comparable {
            private SoundPreloader.SoundEntry sound;
            private float offsetX;
            private float offsetY;
            private float depth;
            private Matrix transform = new Matrix();
            private ActionHighlighter highlighter;

            @SuppressLint("InflateParams")
            public CarouselItem(Context context, SoundPreloader.SoundEntry sound) {
                super(context);
                setSound(sound);
                setClipChildren(false);

                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent gives the inflated view no layout params from this
                // frame, so addView assigns default ones.
                View view = inflater.inflate(R.layout.toktv_view_carousel_sounditem, null);

                highlighter = (ActionHighlighter) view.findViewById(R.id.toktv_item_highlighter);

                ImageView icon = (ImageView) view.findViewById(R.id.toktv_icon);
                icon.setImageURI(Uri.fromFile(sound.file));
                // Uses the outer view's color filter, which initView creates before onSoundsReady
                // can build any item.
                icon.setColorFilter(colorFilter);
                addView(view);
            }

            public SoundPreloader.SoundEntry getSound() {
                return sound;
            }

            public void setSound(SoundPreloader.SoundEntry sound) {
                this.sound = sound;
            }

            public float getOffsetX() {
                return offsetX;
            }

            public void setOffsetX(float offsetX) {
                this.offsetX = offsetX;
            }

            public float getOffsetY() {
                return offsetY;
            }

            public void setOffsetY(float offsetY) {
                this.offsetY = offsetY;
            }

            public float getDepth() {
                return depth;
            }

            public void setDepth(float depth) {
                this.depth = depth;
            }

            public Matrix getTransform() {
                return transform;
            }

            /**
             * Stores the item's own copy of the drawing matrix values, separate from the
             * Transformation they came from.
             */
            public void setTransformValues(float[] values) {
                transform.setValues(values);
            }

            public void setHighlighted(boolean visible) {
                if (visible) {
                    highlighter.show();
                } else {
                    highlighter.hide();
                }
            }

            /**
             * Orders items by their depth difference cast to int; Collections.sort in indexAt uses
             * it through compareTo.
             */
            public int compareDepth(@NonNull CarouselItem other) {
                return (int) (other.depth - this.depth);
            }

            @Override
            public int compareTo(@NonNull Object other) {
                return this.compareDepth((CarouselItem) other);
            }
        }


        public CarouselView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            setStaticTransformationsEnabled(true);
            // Custom drawing order lets getChildDrawingOrder paint far items before near ones,
            // whatever order onLayout attaches them in.
            setChildrenDrawingOrderEnabled(true);
            setClipChildren(false);
            gestureDetector = new GestureDetector(context, this);

            background = BitmapFactory.decodeResource(context.getResources(),
                                                      R.drawable.toktv_bg_carousel);
            colorFilter = new PorterDuffColorFilter(
                    ColorResolver.getColor(getContext(), R.color.toktv_carousel_item_fg),
                    PorterDuff.Mode.MULTIPLY);

            // Inflated once, with this view supplying layout params but without attaching it;
            // onLayout attaches it again on every pass.
            highlightContainer =
                    (ViewGroup) LayoutInflater.from(context).inflate(
                            R.layout.toktv_view_carousel_groupphoto,
                            this,
                            false);
            highlighter = (ActionHighlighter) highlightContainer.findViewById(
                    R.id.toktv_item_highlighter);

            // Starts empty, so layout and touch code see zero items until onSoundsReady supplies
            // them.
            items = new CarouselItem[0];

            bounds = new RectF();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            highlighted = false;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registers for the preloaded sound list only while attached; the removal on detach
            // pairs with this.
            SoundPreloader.addListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            SoundPreloader.removeListener(this);
        }

        @Override
        public void onSoundsReady(SoundPreloader.SoundEntry[] entries) {
            Context context = getContext();
            // Replaces the whole item set and returns to the first item; the current angle is kept
            // as it was.
            items = new CarouselItem[entries.length];
            for (int i = 0; i < entries.length; ++i) {
                items[i] = new CarouselItem(context, entries[i]);
            }
            selectedIndex = 0;
            invalidate();
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed size of 500 by 190 (2 x 76 x 1.25) whatever the specs; the outer Carousel
            // scales it to fit.
            int width = 500;
            int height = Math.round(2 * 76f * 1.25f);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            int h = b - t;

            // At the fixed width of 500, the ring radius is 330, the horizontal swing is 165, and
            // each item is 77.5 rounded pixels square.
            float radius = 0.66f * w;
            double tiltRadians = 0.4487989544868469;

            // Detaching and re-adding on every pass lets the five slots hold whichever items now
            // sit around the selection.
            detachAllViewsFromParent();

            int itemRadius = Math.round(0.155f * w);
            int itemWidth = MeasureSpec.makeMeasureSpec(itemRadius, MeasureSpec.EXACTLY);
            int itemHeight = MeasureSpec.makeMeasureSpec(itemRadius, MeasureSpec.EXACTLY);

            // Slots 0..2 show the selected item and the ones after it, slots 3..4 the ones before it.
            for (int i = 0; i < 5; i++) {
                CarouselItem item;
                if (i < 3) {
                    item = itemAt(selectedIndex + i);
                } else {
                    // Slot 3 takes selectedIndex - 2 and slot 4 takes selectedIndex - 1; itemAt
                    // wraps both ends of the array.
                    item = itemAt(selectedIndex - (5 - i));
                }
                if (item != null) {
                    addViewInLayout(item, -1, generateDefaultLayoutParams());
                    item.setSelected(i == 0);

                    item.measure(itemWidth, itemHeight);
                    item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());

                    // Slots sit at 0, 60, 120, 240 and 300 degrees, leaving the position straight
                    // behind empty; at angle 0, slot 1 gets an x offset of 165 x sin 60 degrees,
                    // about 143 from center, and a depth of 0.75 x 165 x 0.5, about 62.
                    float baseAngle = (i < 3 ? i : (i + 1)) * (float) Math.PI / 3f;
                    float itemAngle = angle + baseAngle;
                    // Depth is 0 at the front and grows toward the back, up to 0.75 x 165 x 2 =
                    // 247.5 at an angle of pi.
                    float z = 0.75f * ((radius / 2) * (1 - (float) Math.cos(itemAngle)));
                    float x = (w - item.getWidth()) / 2f + (radius / 2) * (float) Math.sin(itemAngle);
                    // Deeper items have sin(tilt) x depth taken off their distance to the bottom
                    // edge; the result is negated for the camera translation, then shifted by 9%
                    // of the height.
                    float y = -(h - item.getHeight() - (float) Math.sin(tiltRadians) * z);
                    y += 0.09f * h;
                    item.setOffsetX(x);
                    item.setOffsetY(y);
                    item.setDepth(z);

                    // The two back slots fade while the carousel turns.
                    if (i == 2 || i == 3) {
                        // The formula is angle / (2pi/22.5) + 0.5, which gives 0.5 for both slots
                        // at angle 0 and reaches 0 or 1 at an angle of plus or minus pi/22.5 (8
                        // degrees); slot 2 takes the complement, so one fades in as the other
                        // fades out.
                        float alpha = (itemAngle - baseAngle + (float) Math.PI / 22.5f)
                                       / ((float) Math.PI / 11.25f);
                        if (alpha < 0) {
                            alpha = 0;
                        } else if (alpha > 1) {
                            alpha = 1;
                        }
                        if (i != 3) {
                            alpha = 1 - alpha;
                        }
                        setItemAlpha(item, alpha);
                    } else {
                        setItemAlpha(item, 1);
                    }
                }
            }
            // Attached after the items, the container is always the last child, which
            // getChildDrawingOrder relies on.
            addViewInLayout(highlightContainer, -1, generateDefaultLayoutParams());
            highlightContainer.measure(itemWidth, itemHeight);
            // Centers the container horizontally, using integer division of the spare width, and
            // places it 5% of the height from the top.
            int photoX = Math.round((w - highlightContainer.getMeasuredWidth()) / 2);
            int photoY = Math.round(0.05f * h);
            highlightContainer.layout(
                    photoX,
                    photoY,
                    photoX + highlightContainer.getMeasuredWidth(),
                    photoY + highlightContainer.getMeasuredHeight());

            // The background bitmap is stretched over this whole area in dispatchDraw.
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                // The background goes first so the children are painted over it.
                canvas.drawBitmap(background, null, bounds, paint);
                super.dispatchDraw(canvas);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected boolean getChildStaticTransformation(View view, Transformation t) {
            // Only ring items get the camera transform; the highlight container is drawn at its
            // plain layout position.
            if (!(view instanceof CarouselItem)) {
                return false;
            } else {
                CarouselItem item = (CarouselItem) view;
                t.clear();
                t.setTransformationType(Transformation.TYPE_MATRIX);

                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;

                // save and restore leave the shared Camera unchanged between items.
                camera.save();
                Matrix matrix = t.getMatrix();
                camera.translate(
                        item.getOffsetX(), item.getOffsetY(), item.getDepth());
                camera.getMatrix(matrix);
                // Translating by the view center before and after centers the perspective
                // projection on the middle of the view rather than its corner.
                matrix.preTranslate(-cx, -cy);
                matrix.postTranslate(cx, cy);
                // The values are copied into the item so that indexAt can later map its corners
                // the same way they were drawn.
                float[] values = new float[9];
                matrix.getValues(values);
                camera.restore();
                item.setTransformValues(values);
                return true;
            }
        }

        /**
         * Wraps any offset, negative ones included: with 6 items, offset -1 gives -1 % 6 = -1 and
         * then 5. It returns null only when there are no items.
         */
        private CarouselItem itemAt(int offset) {
            if (items.length == 0) {
                return null;
            }
            int mod = offset % items.length;
            return items[(mod >= 0 ? mod : mod + items.length)];
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setItemAlpha(CarouselItem item, float alpha) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                item.setAlpha(alpha);
            } else {
                item.setAlpha(Math.round(alpha * 255));
            }
        }




        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            // The detector runs first, so a fling ending on this up event has already set flinging
            // before the check below.
            boolean handled = gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_UP)
                    || (action == MotionEvent.ACTION_CANCEL)) {
                if (scrolling) {
                    scrolling = false;
                    if (!flinging) {
                        // A plain drag ends by snapping the fractional angle back to 0; after a
                        // fling, the fling runner settles the ring itself, so only the highlight
                        // is put back.
                        snapRunner.snapTo(selectedIndex);
                    } else {
                        if (items.length > 0) {
                            items[selectedIndex].setHighlighted(highlighted);
                        }
                    }
                }
            }
            return handled;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // The coordinates are already in unscaled units because the outer view transformed the
            // event.
            pressedIndex = indexAt((int) event.getX(), (int) event.getY());
            // Only the front item shows a pressed state; a tap on another item is handled in
            // onSingleTapUp by turning the ring to it.
            if ((pressedIndex != -1) && (pressedIndex == selectedIndex)) {
                items[pressedIndex].setPressed(true);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {}

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            scrolling = true;
            if (items.length > 0) {
                items[selectedIndex].setHighlighted(false);
            }
            // Stops ancestors from intercepting the drag once it has started.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Simplifies to -dx / (0.33 x width), an arc of dx pixels on the 165 pixel swing:
            // dragging 165 pixels left turns the ring by -1 radian, which moves later items to the
            // front.
            rotate((float) (-dx * 2 * Math.PI / (float) (getWidth() * 0.66f * Math.PI)));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            flinging = true;
            // Converts the pixel velocity to radians per second using the same 165 pixel swing
            // radius.
            flingRunner.start(vx / (getWidth() * 0.66f / 2));
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {}

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap on the front item plays its sound and reports it; a tap on any other item
            // turns the ring to bring that item to the front.
            if (pressedIndex > -1) {
                if (pressedIndex == selectedIndex) {
                    items[pressedIndex].setPressed(false);
                    SoundPreloader.SoundEntry sound = items[pressedIndex].getSound();
                    Context context = getContext();
                    // Plays with second argument 3 during a conference and 2 otherwise; outside a
                    // conference, a zero volume for 2 first shows a toast, but playback is still
                    // requested.
                    if (ConferenceManager.isInConference()) {
                        SoundPlayer.playCached(context, 3, sound.id);
                    } else {
                        if (SoundPlayer.getVolume(context, 2) <= 0) {
                            Toast.makeText(context, R.string.toktv_audio_volume, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        SoundPlayer.playCached(context, 2, sound.id);
                    }
                    ActionLogger.logAction(getContext(), ActionLogger.Type.CAROUSEL_SOUND_PLAY);
                    OnboardingState.getInstance().markSoundActionDone();
                    // Playing a sound clears the onboarding highlight on the selected item.
                    setHighlighted(false);
                    if (listener != null) {
                        listener.onItemSelected(sound.id);
                    }
                } else {
                    snapRunner.snapTo(pressedIndex);
                }
                pressedIndex = 0;
                return true;
            }

            // A tap that missed every item counts only when it lands inside the highlight
            // container's current bounds.
            float x = event.getX();
            float y = event.getY();
            float cl = highlightContainer.getX();
            float cr = cl + highlightContainer.getWidth();
            float ct = highlightContainer.getY();
            float cb = ct + highlightContainer.getHeight();

            if ((x >= cl) && (x <= cr) && (y >= ct) && (y <= cb)) {
                if (listener != null) {
                    listener.onBackgroundTap();
                }
                return true;
            }
            return false;
        }

        public void restore() {
            OnboardingState state = OnboardingState.getInstance();
            // While onboarding still asks for the sound prompt, the ring makes one full turn, and
            // the prompt is marked as shown.
            if (state.shouldShowSoundPrompt()) {
                startSnap();
                state.markSoundPromptShown();
            }
            setHighlighted(state.shouldShowGroupPhotoPrompt());
            setHighlightVisible(state.shouldShowGroupPhotoAction());
        }

        public void stop() {
            setHighlighted(false);
            setHighlightVisible(false);
        }

        private void startSnap() {
            if (items.length > 0) {
                // A nudge of items.length steps passes each item once and ends on the same
                // selection; 6 items take 6 x 0.35 = 2.1 seconds.
                snapRunner.nudge(items.length);
            }
        }

        private void setHighlighted(boolean highlighted) {
            // Kept so the runners can restore the highlight after the ring stops moving.
            this.highlighted = highlighted;
            if (items.length > 0) {
                items[selectedIndex].setHighlighted(highlighted);
            }
        }

        private void setHighlightVisible(boolean visible) {
            if (visible) {
                highlighter.show();
            } else {
                highlighter.hide();
            }
        }

        /**
         * Maps each item's top-left and bottom-right corners through its drawn matrix and keeps
         * the items whose box strictly contains the point. After the sort, the first hit is looked
         * up by identity in the items array and its index returned, or -1 if nothing was hit.
         */
        private int indexAt(int x, int y) {

            // This local list shadows the items field; the lookup loop below reaches the array
            // through this.items.
            List items = new ArrayList<>();

            for (int i = 0, n = getChildCount(); i < n ; i++) {
                View c = getChildAt(i);
                if (c instanceof CarouselItem) {
                    CarouselItem item = (CarouselItem) c;
                    Matrix matrix = item.getTransform();
                    float[] m0 = new float[] {item.getLeft(), item.getTop(), 0};
                    matrix.mapPoints(m0);
                    int l = (int) m0[0];
                    int t = (int) m0[1];
                    m0[0] = item.getRight();
                    m0[1] = item.getBottom();
                    m0[2] = 0;
                    matrix.mapPoints(m0);
                    int r = (int) m0[0];
                    int b = (int) m0[1];
                    if ((l < x) && (r > x) && (t < y) && (b > y)) {
                        items.add(item);
                    }
                }
            }
            // Sorting puts the item closest to the viewer first.
            Collections.sort(items);

            if (items.size() > 0) {
                CarouselItem nearest = (CarouselItem) items.get(0);
                for (int i = 0; i < this.items.length ; i++) {
                    CarouselItem item = this.items[i];
                    if (nearest == item) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Each call moves the selection by at most one item: angle 0.5 plus 0.1 passes pi/6 (about
         * 0.524), so the angle becomes 0.6 - 1.047, about -0.447, and selectedIndex drops by one,
         * wrapping from 0 to the last item. Positive turns select earlier items and negative turns
         * select later ones.
         */
        private void rotate(float increment) {
            angle += increment;
            if (angle >= Math.PI / 6) {
                angle -= Math.PI / 3;
                selectedIndex -= 1;
                if (selectedIndex < 0) {
                    selectedIndex = items.length - 1;
                }
            } else if (angle <= -Math.PI / 6) {
                angle += Math.PI / 3;
                selectedIndex += 1;
                if (selectedIndex == items.length) {
                    selectedIndex = 0;
                }
            }
            invalidate();
            requestLayout();
        }




        // Draws the back items first; the group photo, added last, stays on top.
        @Override
        protected int getChildDrawingOrder(int childCount, int i) {
            int forwardIndex = childCount - 1;
            if (i == forwardIndex) {
                return forwardIndex;
            } else
            {
                // With five items and the container there are six children, drawn in the order
                // slot 3, slot 2, slot 4, slot 1, then slot 0 through the default case, and the
                // container last.
                switch (i) {
                    case 0:
                        return childCount - 3;
                    case 1:
                        return childCount - 4;
                    case 2:
                        return childCount - 2;
                    case 3:
                        return childCount - 5;
                    default:
                        return 0;
                }
            }
        }




        /**
         * Animates the ring by a set angle over a set time on an accelerate-decelerate curve, one
         * frame per post; starting a new snap or nudge cancels any pending frame.
         */
        private class SnapRunner implements Runnable {
            private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            private long startTime;
            private float lastValue;
            private float target;
            private float duration;

            private void snapTo(int newIndex) {
                CarouselView.this.removeCallbacks(this);

                // Compares turning straight to the target with going the other way round the ring
                // and takes the shorter. With 6 items, from 0 to 1 at angle 0, direct gives -pi/3
                // and indirect (-5) gives 5pi/3, so the ring turns -pi/3, which rotate turns into
                // one step forward.
                int direct = newIndex - selectedIndex;
                int indirect = (direct >= 0) ? direct - items.length : items.length + direct;

                float offset = (direct >= 0) ? angle : -angle;
                float toDirect = -(direct * (float) Math.PI / 3 + offset);
                offset = (indirect >= 0) ? angle : -angle;
                float toIndirect = -(indirect * (float) Math.PI / 3 + offset);
                float desired = (Math.abs(toDirect) < Math.abs(toIndirect)) ? toDirect : toIndirect;
                // Already aligned: there is no animation, only the highlight is restored.
                if (desired == 0) {
                    if (items.length > 0) {
                        items[selectedIndex].setHighlighted(highlighted);
                    }
                    return;
                }

                lastValue = 0;
                target = desired;
                // A snap lasts 0.35 seconds whatever the distance.
                duration = 0.35f;
                startTime = SystemClock.elapsedRealtime();
                CarouselView.this.post(this);
            }

            private void nudge(int positions) {
                CarouselView.this.removeCallbacks(this);

                float desired = positions * (float) Math.PI / 3;
                if (desired == 0) {
                    return;
                }

                lastValue = 0;
                target = desired;
                // A nudge lasts 0.35 seconds per item.
                duration = 0.35f * positions;
                startTime = SystemClock.elapsedRealtime();
                CarouselView.this.post(this);
            }

            @Override
            public void run() {
                if (items.length > 0) {
                    // The highlight is hidden on every frame while the ring moves.
                    items[selectedIndex].setHighlighted(false);
                }

                float t = 1;
                if (duration > 0) {
                    long currentTime = SystemClock.elapsedRealtime();
                    // Elapsed time as a fraction of the duration, clamped to 0..1; 175 ms into a
                    // 0.35 second snap gives t = 0.5.
                    t = (currentTime - startTime) / 1000f / duration;
                    if (t < 0) {
                        t = 0;
                    } else if (t > 1) {
                        t = 1;
                    }
                }

                float amount = target * interpolator.getInterpolation(t);
                // Only the change since the last frame is applied, because rotate adds to the
                // angle rather than setting it.
                float increment = amount - lastValue;
                lastValue += increment;
                rotate(increment);
                invalidate();
                requestLayout();

                if (t < 1) {
                    CarouselView.this.post(this);
                } else {
                    // At the end, another snapTo corrects any fractional angle that remains; once
                    // the angle is exactly 0, it restores the highlight instead.
                    snapTo(selectedIndex);
                }
            }
        }




        /**
         * direction holds the sign of the fling, and every offset below is an unsigned distance in
         * radians along that direction.
         */
        private class FlingRunner implements Runnable {
            private float duration;
            private float speed;
            private float direction;
            private long startTime;
            private float targetOffset;
            private float endOffset;
            private float lastOffset;
            private boolean finished;

            // Decelerates until the speed drops to 3, then keeps that speed up to the next item slot.
            private void start(float currentSpeed) {
                CarouselView.this.removeCallbacks(this);
                direction = (currentSpeed < 0) ? -1 : 1;
                speed = Math.abs(currentSpeed);
                // Speed is clamped to 3..10 rad/s, so even a slow fling reaches the next item.
                if (speed > 10) {
                    speed = 10;
                } else if (speed < 3) {
                    speed = 3;
                }
                startTime = SystemClock.elapsedRealtime();
                // Deceleration time at 5 rad/s squared and the distance it covers: a speed of 8
                // gives 1 second and 8 x 1 - 2.5 x 1 = 5.5 radians, while a speed of 3 gives 0 and
                // 0.
                duration = (3 - speed) / -5f;
                targetOffset = (speed * duration) - ((5 / 2f) * duration * duration);
                finished = false;
                lastOffset = 0;
                CarouselView.this.post(this);
            }

            @Override
            public void run() {
                if (items.length > 0) {
                    items[selectedIndex].setHighlighted(false);
                }

                long currentTime = SystemClock.elapsedRealtime();
                float elapsed = (currentTime - startTime) / 1000f;

                if (elapsed < duration) {
                    float offset = (speed * elapsed) - ((5 / 2f) * elapsed * elapsed);
                    // lastOffset briefly holds this frame's change, then is set back to the
                    // running total.
                    lastOffset = offset - lastOffset;
                    rotate(direction * lastOffset);
                    lastOffset = offset;
                    CarouselView.this.post(this);
                } else {
                    // On the first frame past the deceleration, measures how far the angle is from
                    // the next multiple of pi/3 in the fling direction and fixes the stopping
                    // distance there; going forward from angle 0.2, the extra distance is pi/3 -
                    // 0.2, about 0.847.
                    if (!finished) {
                        finished = true;
                        float offset = 0;
                        if (direction > 0) {
                            if (angle >= 0) {
                                offset = (float) (Math.PI / 3) - angle;
                            } else {
                                offset = -angle;
                            }
                        } else {
                            if (angle >= 0) {
                                offset = angle;
                            } else {
                                offset = (float) (Math.PI / 3) + angle;
                            }
                        }
                        endOffset = targetOffset + offset;
                    }
                    // Coasts at 3 rad/s beyond the deceleration distance.
                    float offset = targetOffset + ((elapsed - duration) * 3f);
                    if (offset < endOffset) {
                        lastOffset = offset - lastOffset;
                        rotate(direction * lastOffset);
                        lastOffset = offset;
                        CarouselView.this.post(this);
                    } else {
                        // Lands exactly on endOffset; rotate(-angle) then sets the angle to
                        // exactly 0, so the final snapTo finds nothing to animate and only
                        // restores the highlight.
                        lastOffset = endOffset - lastOffset;
                        rotate(direction * lastOffset);
                        rotate(-angle);
                        flinging = false;
                        snapRunner.snapTo(selectedIndex);
                    }
                }
            }
        }
    }
}
