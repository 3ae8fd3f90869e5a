package com.solleria.greenhouse.adapters.holders.rgb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.interfaces.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an HSV color wheel into a cached bitmap, with a cursor and a gray hub, and tells observers
 * when the cursor moves.
 */
public class HSVCircle extends View {

    private static final int HUE_INCREMENT = 30;        // Increment hue by 30 degrees
    private static final int MAX_HUE = 360;
    /**
     * 13 entries: 12 hues 30 degrees apart plus a closing copy of the first so the sweep wraps
     * back to red.
     */
    private static final int NUM_HUES = (MAX_HUE / HUE_INCREMENT) + 1;

    private static final int ENABLED_ALPHA = 255;
    private static final int DISABLED_ALPHA = 60;

    private Paint mHsvPaint;                            // Draws the hsv spectrum wheel

    private Bitmap mCanvasBitmap;                       // Stored canvas bitmap for later use

    private RadialGradient mRadialShader;               // Shades from white to full transparent
    private SweepGradient mSweepShader;                 // Shades the hue wheel
    private ComposeShader mCombinedShader;              // Combines both shaders above

    private Canvas mBitmapCanvas;                       // The actual color wheel canvas

    private int mCanvasWidth;                           // The current canvas width
    private int mCanvasHeight;                          // The current canvas height
    public int mCanvasMin;                              // The smaller of height or width

    private int[] mColors;                              // Pie slice colors to apply to sweep gradient
    private float[] mHsv;                               // Color components in HSV

    private static final float CURSOR_RADIUS = 15.0f;   // Radius of cursor circle
    private Paint mCursorPaint;                         // Paints the black cursor circle
    public int mCursorX;                                // Stored x coordinate of cursor
    public int mCursorY;                                // Stored y coordinate of cursor
    public boolean drawComplete = false;
    public List<Observer> observers = new ArrayList<>();

    public boolean mShowCursor;                         // User has touched screen, show cursor

    public HSVCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBitmapCanvas = null;

        mCanvasWidth = 0;
        mCanvasHeight = 0;
        mCanvasMin = 0;
        mShowCursor = false;

        mCursorX = 0;
        mCursorY = 0;

        mRadialShader = null;
        mSweepShader = null;
        mCombinedShader = null;

        mCanvasBitmap = null;

        setLayerType(LAYER_TYPE_SOFTWARE, null); // Turn off hardware acceleration to draw the bitmap

        // Paint used to draw everything to the canvas
        mHsvPaint = new Paint();
        mHsvPaint.setDither(true); // Slightly better display

        // Define the hues for color wheel
        mColors = new int[NUM_HUES];
        mHsv = new float[3];

        // Start color is red
        mHsv[0] = 0.0f; // Hue
        mHsv[1] = 1.0f; // Saturation
        mHsv[2] = 1.0f; // Value

        for (int n = 0; n < (NUM_HUES - 1); n++) {
            mColors[n] = Color.HSVToColor(mHsv);
            mHsv[0] += HUE_INCREMENT;
        }
        // The last stop repeats red so the sweep gradient has no seam at 360 degrees.
        mColors[NUM_HUES - 1] = mColors[0];

        // Make the cursor visible
        mCursorPaint = new Paint();
        mCursorPaint.setColor(Color.BLACK);
        mCursorPaint.setStrokeWidth(7);

        mCursorPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The wheel bitmap is rebuilt only when the canvas size changes; otherwise the cached
        // bitmap is reused.
        if (mCanvasWidth != canvas.getWidth() || mCanvasHeight != canvas.getHeight()) {

            // Dimensions of canvas
            mCanvasWidth = canvas.getWidth();
            mCanvasHeight = canvas.getHeight();
            mCanvasMin = Math.min(mCanvasWidth, mCanvasHeight);

            // Recycle canvas bitmap if we've drawn on it before
            if (mCanvasBitmap != null) {
                // The old bitmap must be recycled before it is replaced, or its pixel memory is
                // held until collection.
                mCanvasBitmap.recycle();
            }

            // Re-create the canvas bitmap
            mCanvasBitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mCanvasBitmap);

            // Create a new radial gradient
            mRadialShader = new RadialGradient(mCanvasWidth / 2, mCanvasHeight / 2,
                    mCanvasMin / 2, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
            mSweepShader = new SweepGradient(mCanvasWidth / 2, mCanvasHeight / 2, mColors, null);

            // Compose the two shaders
            mCombinedShader = new ComposeShader(mSweepShader, mRadialShader, PorterDuff.Mode.SRC_OVER);

            // Create the hsv circle
            mHsvPaint.setShader(mCombinedShader);
            mBitmapCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);
        }

        if (isEnabled()) {
            mHsvPaint.setAlpha(ENABLED_ALPHA);
        } else {
            mHsvPaint.setAlpha(DISABLED_ALPHA);
        }
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mHsvPaint);

        // drawComplete is set just before the test, so the cursor shows whenever mShowCursor is
        // true.
        drawComplete = true;
        if (mShowCursor && drawComplete) {

            // Draw a cursor on top of the hsv wheel at the current color
            canvas.drawCircle(mCursorX, mCursorY, CURSOR_RADIUS, mCursorPaint);
        }

        // Draw the gray circle in the middle of the wheel
        Paint tailPaint = new Paint();
        tailPaint.setStyle(Paint.Style.FILL);
        tailPaint.setColor(getResources().getColor(R.color.gray));
        tailPaint.setAlpha(255);

        // Width and height are swapped in the center here, which only matters when the view is not
        // square.
        canvas.drawCircle(mCanvasHeight / 2, mCanvasWidth / 2, mCanvasMin / 4, tailPaint);
    }

    /*
     * Keep the color wheel square when its height is wrap_content
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Height follows width only for wrap_content, keeping the wheel square.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(measuredWidth, measuredWidth);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }

    }

    public void onDestroyView() {
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
        }
    }

    /**
     * Get the pixel color at the specified coordinates; only points on the colored ring are accepted
     */
    public int getPixelColorAt(int x, int y) throws IndexOutOfBoundsException {
        // Accepts only the ring between the gray hub plus a 20 pixel margin and the outer rim; the
        // center used is mCanvasMin / 2 on both axes. Example: with mCanvasMin 400 the distance
        // from (200, 200) must be 120 to 200.
        if (x < 0 || y < 0 || x >= mCanvasBitmap.getWidth() || y >= mCanvasBitmap.getHeight()
                || Math.sqrt(Math.pow(((mCanvasMin) / 2) - x, 2.0) + Math.pow(((mCanvasMin) / 2) - y, 2.0)) < ((mCanvasMin / 4) + 20)
                || Math.sqrt(Math.pow(((mCanvasMin) / 2) - x, 2.0) + Math.pow(((mCanvasMin) / 2) - y, 2.0)) > mCanvasMin / 2) {
            throw new IndexOutOfBoundsException("Coordinates are outside bitmap bounds");
        }
        return mCanvasBitmap.getPixel(x, y);
    }

    /*
     * Place cursor on color wheel at specified coordinates (during drag)
     */
    public void setCursor(int x, int y) {
        // (0, 0) means hide the cursor; the old coordinates are kept.
        if (x == 0 && y == 0) {
            mShowCursor = false;
        } else {
            mCursorX = x;
            mCursorY = y;
        }

        notifyAllObservers();
    }

    /*
     * Place cursor using hue and saturation coordinates
     */
    public void setCursor(float hue, float sat) {
        // Hue is in degrees and saturation scales the radius, so sat 0 puts the cursor at the
        // center and sat 1 on the rim.
        double cX = mCanvasWidth / 2;
        double cY = mCanvasHeight / 2;
        double radius = (mCanvasMin / 2);

        radius *= sat;
        mCursorX = (int) (cX + radius * Math.cos((hue * Math.PI) / 180));
        mCursorY = (int) (cY + radius * Math.sin((hue * Math.PI) / 180));

        notifyAllObservers();
    }

    public void drawWhiteCircle() {

        // Darken the whole wheel with a translucent black circle
        Paint tailPaint = new Paint();
        tailPaint.setStyle(Paint.Style.FILL);
        tailPaint.setColor(Color.BLACK);
        tailPaint.setAlpha(120);

        // Painted into the cached bitmap, so the darkening stays until drawColorWheel repaints it
        // or the size changes.
        mBitmapCanvas.drawCircle(mCanvasHeight / 2, mCanvasWidth / 2, mCanvasMin / 2, tailPaint);

        mShowCursor = false;
    }

    public void drawColorWheel() {
        // Relies on onDraw having created mBitmapCanvas; called before the first draw it throws
        // NullPointerException.
        mBitmapCanvas.drawCircle(mCanvasWidth / 2, mCanvasHeight / 2, mCanvasMin / 2, mHsvPaint);
    }

    private void notifyAllObservers() {
        for (Observer observer: observers) {
            observer.onUpdate(true);
        }
    }
}
