/*
 * Covers the whole view with a half-transparent dark mask, leaves a hole in the centre and
 * outlines that hole with a thin border. The hole is a rectangle when the shape is 0 and a circle
 * when it is 1. The setters pass sizes through ToolUtils.dp2px before storing them, and onDraw
 * rebuilds the mask from the current view size on every draw. ClipImageLayout creates this view
 * and sets its shape and sizes before placing it over the image.
 */
package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import zendevo.zallevan.com.data.utils.ToolUtils;

/**
 * ClipImageBorderView
 * <br>
 * 产生一个镂空的边框,内部截图
 *
 * @see ClipImageLayout
 */
public class ClipImageBorderView extends View {
    /**
     * 水平方向与View的边距
     */
    private int mHorizontalPadding;
    /**
     * 垂直方向与View的边距
     */
    private int mVerticalPadding;
    /**
     * 控制宽度
     */
    private int mWidth;
    /**
     * 圆形裁剪的直径
     *
     * @see ChooseImgConfig#mDiameter
     */
    public int mDiameter;

    /**
     * Picks the hole onDraw cuts out: 0 uses mWidth by mHight, 1 uses mDiameter; any other value
     * draws no mask or outline.
     */
    public int mShapeStyle = 0;

    /**
     * 控制高度
     */
    private int mHight;
    /**
     * 边框的颜色，默认为半透明白色
     */
    private int mBorderColor = Color.parseColor("#7fffffff");
    /**
     * Mask colour outside the hole, black with alpha 0x7f, so the image behind stays visible but
     * dimmed.
     */
    private int mBackColor = Color.parseColor("#7f000000");

    /**
     * 边框的宽度 单位dp
     */
    private int mBorderWidth = 1;
    /**
     * One paint serves both passes: it fills the mask, then is reset and set to stroke for the
     * outline, so onDraw sets fill style and colour again at the start of each draw.
     */
    private Paint mPaint;

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        // Stored after conversion, so getmWidth returns the converted value rather than the
        // argument.
        this.mWidth = ToolUtils.dp2px(mWidth);
    }

    public int getmHight() {
        return mHight;
    }

    public int getDiameter() {
        return mDiameter;
    }

    public void setDiameter(int diameter) {
        // Stored after conversion, like the width and height setters.
        mDiameter = ToolUtils.dp2px(diameter);
    }

    public void setmHight(int mHight) {
        this.mHight = ToolUtils.dp2px(mHight);
    }

    public void setShape(int style) {
        this.mShapeStyle = style;
    }

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Turns the 1 dp default into pixels using the display density, for example 3 px at
        // density 3.
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBorderWidth, getResources()
                .getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBackColor);
        mPaint.setStyle(Paint.Style.FILL);
        if (mShapeStyle == 0) {
            //IF关于边界防爆处理
            if (mWidth > getWidth() || mHight > getHeight()) {
                // If either side is too big, both sides become the full view size, so the hole
                // fills the view and no mask shows; a 600x600 box in a 500x800 view becomes
                // 500x800. The stored sizes are overwritten, so they stay reduced on later draws.
                mWidth = getWidth();
                mHight = getHeight();
            }

            // Centres the hole: a 1080x1920 view with a 600x600 hole gives paddings of 240 and
            // 660.
            mHorizontalPadding = (getWidth() - mWidth) / 2;
            mVerticalPadding = (getHeight() - mHight) / 2;
            Path path = new Path();
            // left strip
            path.moveTo(0, 0);
            path.lineTo(0, getHeight());
            path.lineTo(mHorizontalPadding, getHeight());
            path.lineTo(mHorizontalPadding, 0);
            path.lineTo(0, 0);
            canvas.drawPath(path, mPaint);
            // remaining area around the clip rect
            path.reset();
            // Starts at the top of the left strip's inner edge, runs round the hole and then out
            // along the bottom and right edges, so together with the strip it covers everything
            // except the hole.
            path.moveTo(mHorizontalPadding, 0);
            path.lineTo(mHorizontalPadding, mVerticalPadding);
            path.lineTo(mHorizontalPadding + mWidth, mVerticalPadding);
            path.lineTo(mHorizontalPadding + mWidth, mVerticalPadding + mHight);
            path.lineTo(mHorizontalPadding, mVerticalPadding + mHight);
            path.lineTo(mHorizontalPadding, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), 0);
            path.lineTo(mHorizontalPadding, 0);
            canvas.drawPath(path, mPaint);
            // Reset drops the fill settings before the outline is stroked on the hole's edge.
            mPaint.reset();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(ToolUtils.dp2px(1.0F));
            canvas.drawRect(mHorizontalPadding, mVerticalPadding, mHorizontalPadding + mWidth, mVerticalPadding + mHight, mPaint);
        } else if (mShapeStyle == 1) {
            // Only the view width caps the diameter; the height is not checked.
            if (mDiameter > getWidth()) {
                mDiameter = getWidth();
            }
            // Square that bounds the circle, centred in the view; a 1080x1920 view with diameter
            // 600 gives 240,660 to 840,1260.
            RectF mRectF = new RectF((getWidth() - mDiameter) / 2, (getHeight() - mDiameter) / 2, (getWidth() + mDiameter) / 2, (getHeight() + mDiameter) / 2);
            Path path = new Path();
            // Right half of the mask: down the centre line to the circle's top, clockwise round
            // the right semicircle from -90 to 90 degrees, down to the bottom edge, then back
            // round the view's right side.
            path.moveTo(getWidth() / 2, 0);
            path.lineTo(getWidth() / 2, (getHeight() - mDiameter) / 2);
            path.arcTo(mRectF, -90, 180, false);
            path.lineTo(getWidth() / 2, (getHeight() + mDiameter) / 2);
            path.lineTo(getWidth() / 2, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2, 0);
            canvas.drawPath(path, mPaint);

            path.reset();
            path.moveTo(getWidth() / 2, getHeight());
            // The second moveTo replaces the first, so this half starts at the bottom-left corner,
            // goes up the left edge and across the top to the centre line, then runs
            // counter-clockwise round the left semicircle with a -180 sweep.
            path.moveTo(0, getHeight());
            path.lineTo(0, 0);
            path.lineTo(getWidth() / 2, 0);
            path.lineTo(getWidth() / 2, (getHeight() - mDiameter) / 2);
            path.arcTo(mRectF, -90, -180, false);
            path.lineTo(getWidth() / 2, (getHeight() + mDiameter) / 2);
            path.lineTo(getWidth() / 2, getHeight());
            canvas.drawPath(path, mPaint);

            mPaint.reset();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(ToolUtils.dp2px(1.0F));
            // Outline radius is half the diameter after any capping, centred like the hole.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mDiameter / 2, mPaint);
        }
    }
}
