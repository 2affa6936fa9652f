/*
 * Stacks a ClipZoomImageView that shows a bitmap under a ClipImageBorderView mask, sizes both from
 * a ChooseImgConfig, and forwards clip requests to the zoom view. The children are built only in
 * setmBitmap, so clip must come after it.
 */
package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * ClipImageLayout
 * 图片剪切布局
 * @see  RelativeLayout
 */
public class ClipImageLayout extends RelativeLayout {
    private  Context mContext;
    private  ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;
    private ChooseImgConfig mChooseConfig;
    private Bitmap mBitmap;
    public Bitmap getmBitmap() {
        return mBitmap;
    }
    public void setmBitmap(Bitmap mBitmap) {
        // Recycles the previous bitmap, so a caller must not keep using a bitmap it passed
        // earlier; passing the same bitmap again recycles it, and initView then does not show it.
        if ( this.mBitmap!= null)
            this.mBitmap.recycle();
        this.mBitmap = mBitmap;
        // Each call replaces the child views with a fresh pair.
        removeAllViews();
        initView();
    }
    public ClipImageLayout(Context context, AttributeSet attrs,ChooseImgConfig chooseConfig) {
        super(context, attrs);
        mContext=context;
        mChooseConfig=chooseConfig;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * 初始化
     */
    private  void initView()
    {
        mZoomImageView = new ClipZoomImageView(mContext);
        mClipImageView = new ClipImageBorderView(mContext);
        ViewGroup.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mZoomImageView.setBackgroundColor(Color.parseColor("#ffffff"));
       // A recycled bitmap is skipped, which leaves only the white background.
       if (!mBitmap.isRecycled()){
           mZoomImageView.setImageBitmap(mBitmap);
       }

        // 按裁剪配置设置裁剪框尺寸
           if (mChooseConfig != null){
               if (mChooseConfig.cutShapeMode==0)
               {
                   mClipImageView.setShape(0);
                   mClipImageView.setmHight(mChooseConfig.cutLimitMinHeight);
                   mClipImageView.setmWidth(mChooseConfig.cutLimitMinWidth);
                   mZoomImageView.setmHeight(mChooseConfig.cutLimitMinHeight);
                   mZoomImageView.setmWidth(mChooseConfig.cutLimitMinWidth);
               }else if (mChooseConfig.cutShapeMode==1)
               {
                   mClipImageView.setShape(1);
                   mClipImageView.setDiameter(mChooseConfig.mDiameter);
                   mZoomImageView.setmHeight(mChooseConfig.mDiameter);
                   mZoomImageView.setmWidth(mChooseConfig.mDiameter);
               }
           }
        // The border view is added last so that it draws above the image.
        addView(mZoomImageView, lp);
        addView(mClipImageView, lp);
    }

    /**
     * 裁切图片
     *
     * @return 返回得到裁切后的图片
     */
    public Bitmap clip() {
        // mZoomImageView is null until setmBitmap has run.
        return mZoomImageView.clip();
    }

}
