/*
 * Shows a bitmap that the user pans and pinch-zooms under a centred crop box, and cuts out what
 * the box shows. The image matrix is set up in layout once the view has a size and a drawable. It
 * is set up again after a size change, a new bitmap or a new box size. The scale gesture detector
 * and the one-finger pan both edit the same matrix, then keepOverBox moves it back over the box
 * before it is applied. clip draws the view into a bitmap the size of the box.
 */
package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import zendevo.zallevan.com.data.utils.ToolUtils;

/**
 * ClipZoomImageView
 * <br>
 * 可缩放、拖动的图片,裁剪框内的部分可截取
 * <br>
 * The crop box (sized in dp like ClipImageBorderView's hole, and clamped to the view the same
 * way) sits in the middle of the view. The image starts centred, as large as fits the view but
 * never smaller than covers the box; it pans with one finger and zooms with two, up to four times
 * the start scale, and is always kept over the whole box.
 *
 * @see ClipImageLayout
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_ZOOM = 4f;

    /** 裁剪框宽、高,单位px */
    private int mWidth;
    private int mHeight;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mInitScale = 1f;
    /**
     * False until initMatrix succeeds; cleared whenever the box, the bitmap or the layout size
     * changes, so the next layout re-centres the image and drops the user's pan and zoom.
     */
    private boolean mInitialized;
    private float mLastX, mLastY;
    /**
     * Number of pointers at the last event, so a change of fingers restarts the pan from the new
     * centre instead of jumping.
     */
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    /** 裁剪框宽度,单位dp */
    public void setmWidth(int width) {
        mWidth = ToolUtils.dp2px(width);
        mInitialized = false;
        requestLayout();
    }

    /** 裁剪框高度,单位dp */
    public void setmHeight(int height) {
        mHeight = ToolUtils.dp2px(height);
        mInitialized = false;
        requestLayout();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mInitialized = false;
        requestLayout();
    }

    /** The box clamped to the view, as ClipImageBorderView draws it: {left, top, width, height}. */
    private int[] box() {
        int w = mWidth, h = mHeight;
        // An unset (zero) box, or one larger than the view on either side, falls back to the whole
        // view.
        if (w > getWidth() || h > getHeight() || w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
        }
        return new int[]{(getWidth() - w) / 2, (getHeight() - h) / 2, w, h};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mInitialized = false;
        }
        // When initMatrix returns early, mInitialized stays false and the next layout tries again.
        if (!mInitialized) {
            initMatrix();
        }
    }

    private void initMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        int[] box = box();
        float fit = Math.min(getWidth() * 1f / dw, getHeight() * 1f / dh);
        float cover = Math.max(box[2] * 1f / dw, box[3] * 1f / dh);
        // The larger of the two keeps the whole box covered: a 400x300 image in a 1080x1920 view
        // with an 800x800 box gives fit = min(2.7, 6.4) = 2.7 and cover = max(2.0, 2.67) = 2.67,
        // so the image starts at 2.7, 1080x810, moved down by (1920 - 810) / 2 = 555.
        mInitScale = Math.max(fit, cover);
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
        setImageMatrix(mMatrix);
        mInitialized = true;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only uniform scales and translations are put in the matrix, so the x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /** Moves the image back so that it covers the crop box. */
    private void keepOverBox() {
        RectF rect = imageRect();
        int[] box = box();
        float dx = 0, dy = 0;
        // The scale stays at or above mInitScale, which covers the box, so the image is at least
        // as large as the box and closing the one uncovered edge cannot open the other.
        if (rect.left > box[0]) {
            dx = box[0] - rect.left;
        } else if (rect.right < box[0] + box[2]) {
            dx = box[0] + box[2] - rect.right;
        }
        if (rect.top > box[1]) {
            dy = box[1] - rect.top;
        } else if (rect.bottom < box[1] + box[3]) {
            dy = box[1] + box[3] - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Bounded between the start scale and MAX_ZOOM times it.
        factor = Math.max(mInitScale / scale, Math.min(mInitScale * MAX_ZOOM / scale, factor));
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepOverBox();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The detector sees every event, and the centroid pan below runs alongside it, so a
        // two-finger pinch also moves the image with the fingers' centre.
        mScaleDetector.onTouchEvent(event);
        // Pans by the movement of the fingers' centre.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepOverBox();
                setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero forces the next gesture's first event to take its own position as the
                // start.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 剪切图片
     *
     * @return 裁剪框内看到的部分
     */
    public Bitmap clip() {
        int[] box = box();
        // Bitmap.createBitmap rejects a zero width or height, which box() gives before the first
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, box[2]), Math.max(1, box[3]), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas so the box's top-left lands at the bitmap's origin; the result is in
        // view pixels at the current zoom, not in the source bitmap's pixels.
        canvas.translate(-box[0], -box[1]);
        draw(canvas);
        return bitmap;
    }
}
