/*
 * Loads an image from a file path, lets the user crop it and optionally turn it in 90 degree
 * steps, then writes the crop as a JPEG and returns its path. onCreate reads the crop config and
 * path from the Intent. initView builds the ClipImageLayout and rotate buttons from that config,
 * and initData decodes the file, applies the angle PicUtils reports and rejects images that are
 * too small. The working image lives in the bitmap field: every transform replaces it and may
 * recycle the old one, then MyHandler delivers it to the clip layout on the main thread. Each way
 * of leaving the screen sets its own numeric result code.
 */
package com.zallevan.zendevo.acitity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.data.utils.PicUtils;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.widget.view.ChooseImgConfig;
import zendevo.zallevan.com.widget.view.ClipImageLayout;

import com.zallevan.zendevo.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutImgActivity extends BaseActivity {

    /**
     * Size reference for initData, which rejects an image whose longer decoded side is below a
     * quarter of the smaller of these two limits: 480 / 4 = 120 pixels.
     */
    private final static int minHeight = 480;
    private final static int minWidth = 480;

    private ImageView iv_left_btn;
    private TextView tv_right_btn;

    private ChooseImgConfig mChooseConfig;
    private RelativeLayout rl_root;
    private ClipImageLayout mClipImageLayout;
    private Context mContext;
    /**
     * Working copy that initData, rotateAngle and zoomBitmap replace in turn. It reaches the clip
     * layout only through MyHandler and is recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * Stays empty when the Intent has no local_path extra.
     */
    private String localpath = "";
    private Matrix matrix;
    /**
     * Created in initData, which runs after initView, so the rotate click handlers rely on it
     * existing by the time the user taps. While it shows, it also marks a rotation as in progress.
     */
    ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cutimg_activity);
        mContext = CutImgActivity.this;
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("choose_config")) {
            mChooseConfig = (ChooseImgConfig) mIntent.getSerializableExtra("choose_config");
        }
        if (mIntent.hasExtra("local_path")) {
            localpath = mIntent.getStringExtra("local_path");
        }
        Log.v("zdx", "  localpath ->  " + localpath + "   ");
        // initView must come first, because initData ends in setLayoutBitmap, whose message hands
        // the bitmap to the clip layout created there.
        initView();
        initData();
    }

    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        iv_left_btn = (ImageView) findViewById(R.id.iv_left_btn);
        tv_right_btn = (TextView) findViewById(R.id.tv_right_btn);
        tv_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        iv_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button returns ACTIVITY_RESULT_RECHOOSE with no data.
                setResult(ChooseImageActivity.ACTIVITY_RESULT_RECHOOSE);
                CutImgActivity.this.finish();
            }
        });
        // Without a choose_config extra, neither a clip layout nor rotate buttons are added.
        if (mChooseConfig != null) {
            mClipImageLayout = new ClipImageLayout(mContext, null, mChooseConfig);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl_root.addView(mClipImageLayout, param);
            if (mChooseConfig.ifRotate) {
                ImageView toRight = new ImageView(mContext);
                toRight.setImageResource(R.drawable.forum_bg_image_rightrotation);
                RelativeLayout.LayoutParams mParamsRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Both rotate icons sit 78dp below the top at the right edge. The left-rotate icon
                // is placed further in by its 100dp right margin, against 30dp for this one.
                mParamsRight.setMargins(0, ToolUtils.dp2px(78.0F), ToolUtils.dp2px(30.0F), 0);
                mParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
                rl_root.addView(toRight, mParamsRight);
                ImageView toLeft = new ImageView(mContext);
                toLeft.setImageResource(R.drawable.forum_bg_image_leftrotation);
                RelativeLayout.LayoutParams mParamsLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mParamsLeft.setMargins(0, ToolUtils.dp2px(78.0F), ToolUtils.dp2px(100.0F), 0);
                mParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
                rl_root.addView(toLeft, mParamsLeft);
                toLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A showing dialog means a rotation is running, so further taps are
                        // ignored. MyHandler dismisses the dialog once the rotation has ended.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                            // Rotation runs off the UI thread. Its result reaches the view only
                            // through MyHandler.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    rotateAngle(-90);
                                }
                            }).start();
                        }
                    }
                });
                toRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    rotateAngle(90);
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on a worker thread. It builds a rotated copy of bitmap, swaps it in, then rescales and
     * posts it through setLayoutBitmap. On OutOfMemoryError or any other exception message 0 is
     * posted all the same, so the dialog closes and the layout keeps the current bitmap.
     */
    private void rotateAngle(int angles) {
        try {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            //  旋转图片 動作
            matrix = new Matrix();
            matrix.setRotate(angles);
            // 创建新的图片
            try {
                Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (bit != null && !bit.isRecycled()) {
                        // The old bitmap is recycled only when both width and height changed. A 90
                        // degree turn of 400x300 gives 300x400, so the old one is freed. A square
                        // image keeps both sides equal, so the old one is kept.
                        if (bit.getWidth() != bitmap.getWidth() && bit.getHeight() != bitmap.getHeight()) {
                            bitmap.recycle();
                        }
                    }
                }
                bitmap = bit;
                setLayoutBitmap();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                MyHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyHandler.sendEmptyMessage(0);
        }
    }

    private void initData() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Decoded at inSampleSize 2, which halves each side, so a 2000x1500 file arrives here as
        // about 1000x750.
        bitmap = getBitmapFromSD();
        if (bitmap == null) {
            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
            setResult(ChooseImageActivity.ACTIVITY_RESULT_CANCEL);
            finish();
        } else {
            // Turns the image by the angle PicUtils reads for the file, so cropping starts from
            // that orientation. The old bitmap is recycled under the same rule as in rotateAngle.
            int degree = PicUtils.readPictureDegree(localpath);
            if (degree != 0) {
                Bitmap b = PicUtils.rotaingBitmap(degree, bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (b != null && !b.isRecycled()) {
                        if (b.getWidth() != bitmap.getWidth() && b.getHeight() != bitmap.getHeight()) {
                            bitmap.recycle();
                        }
                    }
                }
                bitmap = b;
            }
            //检测图片大小，是否是符合条件的大小
            int maxValue = Math.max(bitmap.getWidth(), bitmap.getHeight());
            int minLimit = Math.min(minWidth, minHeight);
            // Trace: a 200x180 file decodes to 100x90. The maximum is 100, which is below 120, so
            // the screen finishes with ACTIVITY_RESULT_PIC_TOO_SMALL and the image is never shown.
            if (maxValue < minLimit / 4) {
                setResult(ChooseImageActivity.ACTIVITY_RESULT_PIC_TOO_SMALL);
                finish();
            } else {
                setLayoutBitmap();
            }
        }

    }

    /**
     * Scales to the screen, then posts message 0 rather than touching the view. This is needed
     * because rotateAngle calls this method from a worker thread.
     */
    private void setLayoutBitmap() {
        if (bitmap != null) {
            zoomBitmap(ToolUtils.getScreenWidth(), ToolUtils.getScreenHeight());
            Message message = new Message();
            message.what = 0;
            MyHandler.sendMessage(message);
        }
    }

    /**
     * Created with no explicit Looper while the activity is being constructed, so it handles
     * messages on the main thread. Message 0 dismisses the dialog if it shows and passes the
     * current bitmap to the clip layout.
     */
    Handler MyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    try {
                        mClipImageLayout.setmBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Returns null when the file does not exist or decoding fails. initData treats null as a load
     * failure and finishes with ACTIVITY_RESULT_CANCEL.
     */
    private Bitmap getBitmapFromSD() {
        Bitmap bitmap = null;
        try {
            File file = new File(localpath);
            if (file.exists()) {
                BitmapFactory.Options factroyOptions = new BitmapFactory.Options();
                factroyOptions.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(localpath, factroyOptions);
            }
        } catch (Exception e) {
            Log.v("zdx", "  eeeee-> " + e.toString());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Picks the output folder: zendevo on external storage when the state comparison matches,
     * otherwise zendevo under the app's files directory. mkdir creates only that last folder
     * level.
     */
    private static String initPath() {
        String storagePath = "";
        if (storagePath.equals("")) {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zendevo";
            } else {
                storagePath = AppDelegate.getAppContext().getFilesDir() + "/zendevo";
            }
            File f = new File(storagePath);
            if (!f.exists()) {
                f.mkdir();
            }
        }
        return storagePath;
    }

    /**
     * 根据指定的新的宽高缩放图片
     *
     * @param w 要缩放的宽度
     * @param h 要缩放的高度
     */
    private void zoomBitmap(int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth;
        float scaleHeight;
        // Fits by the longer side. Landscape or square images scale to width w, portrait ones to
        // height h, and the aspect ratio is kept. Example: 1000x500 with w = 1080 gives a factor
        // of 1.08 and 1080x540. 500x1000 with h = 1920 gives 1.92 and 960x1920.
        if (width >= height) {
            scaleHeight = ((float) w / width);
            scaleWidth = scaleHeight;
        } else {
            scaleWidth = ((float) h / height);
            scaleHeight = scaleWidth;
        }
        Matrix matrix = new Matrix();

        // Both variables hold the same factor, so x and y scale alike.
        matrix.postScale(scaleHeight, scaleWidth); // 长和宽放大缩小的比例
        // 创建新的图片
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        if (bitmap != null && !bitmap.isRecycled()) {
            if (b != null && !b.isRecycled()) {
                if (b.getWidth() != bitmap.getWidth() && b.getHeight() != bitmap.getHeight()) {
                    bitmap.recycle();
                }
            }
        }
        bitmap = b;
    }

    /**
     * Crops through the clip layout and writes the JPEG under the config's createImageName. It
     * returns ACTIVITY_RESULT_SUCCESS with a path that getFilrPath rebuilds from the same folder
     * and name that saveBitmap writes to, or ACTIVITY_RESULT_CANCEL when the JPEG could not be
     * written.
     */
    private void saveImage() {
        Bitmap bitmap = mClipImageLayout.clip();
        if (CutImgActivity.saveBitmap(bitmap, mChooseConfig.createImageName).equals("")) {
            setResult(ChooseImageActivity.ACTIVITY_RESULT_CANCEL);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cut_result_pic_path", getFilrPath());
        setResult(ChooseImageActivity.ACTIVITY_RESULT_SUCCESS, intent);
        finish();
    }

    /**
     * Writes b at JPEG quality 100 to folder/bitName.jpg. Before writing, it removes a folder
     * entry named exactly bitName and the cache file at the path PicUtils builds. b is recycled
     * right after compressing, so callers must not use it afterwards. Returns the written path, or
     * an empty string on IOException.
     */
    public static String saveBitmap(Bitmap b, String bitName) {
        String path = initPath();
        String jpegName = path + "/" + bitName + ".jpg";
        Log.v("zdx", "  jpeg path ->  " + jpegName);
        File rootFile = new File(path);
        String[] files = rootFile.list();
        // list() gives null for a folder it cannot read.
        for (int i = 0; files != null && i < files.length; i++) {
            if (bitName.equals(files[i])) {
                File del = new File(path + "/" + files[i]);
                if (del.exists()) {
                    del.delete();
                }
                break;
            }
        }
        String cachePath = PicUtils.makeStorageAddress(PicUtils.CACHE_PATH, jpegName);
        Log.v("zdx", "  cachePath path ->  " + cachePath);
        if (!cachePath.equals("")) {
            File file = new File(cachePath);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            jpegName = "";
        }
        return jpegName;
    }

    /**
     * Deletes at most one file: the first entry in the output folder whose name contains deleStr.
     * When several names match, the listing order decides which one goes.
     */
    public static void deleteBitmap(String deleStr) {
        String folderPath = initPath();
        File rootFile = new File(folderPath);
        String[] files = rootFile.list();
        for (String filename : files) {
            if (filename.contains(deleStr)) {
                File del = new File(folderPath + "/" + filename);
                if (del.exists()) {
                    del.delete();
                }
                break;
            }
        }
    }

    /**
     * Needs mChooseConfig to be set. It builds the same path saveBitmap writes for
     * createImageName.
     */
    public String getFilrPath() {
        String path = initPath();
        String jpegName = path + "/" + mChooseConfig.createImageName + ".jpg";
        return jpegName;
    }

    @Override
    protected void onDestroy() {
        // Frees the working bitmap when the screen goes away.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels with ACTIVITY_RESULT_CANCEL, the same code as a load failure, and
        // consumes the event. Other keys get default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(ChooseImageActivity.ACTIVITY_RESULT_CANCEL);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
