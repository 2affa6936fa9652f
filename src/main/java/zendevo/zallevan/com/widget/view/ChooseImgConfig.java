package zendevo.zallevan.com.widget.view;

import java.io.Serializable;

/**
 * ChooseImgConfig<br>
 * 选择图片的配置
 *
 * @see ClipImageLayout
 **/
public class ChooseImgConfig implements Serializable{

    /**
     * 添加一个序列化版本号,保持数据一致性
     */
    private static final long serialVersionUID = 20170219L;
    /**
     * 利用照相的方式换取图片
     */
    public boolean selectFromCamera = false;

    /**
     * 利用相册的方式换取图片
     */
    public boolean selectFromAlbum = false;
    /**
     * 是否需要进行图片剪切 默认不需要
     */
    public boolean ifCut = false;
    /**
     * 图片剪切方式 矩形(0) 和圆形(1). 注:如果使用圆形请配置圆形直径
     */
    public int cutShapeMode = 0;
    /**
     * 裁剪图片的最小宽度,单位(dp)
     */
    public int cutLimitMinWidth = 200;
    /**
     * 裁剪图片的最小高度,单位(dp)
     */
    public int cutLimitMinHeight = 200;
    /**
     * 圆形裁剪的圆形直径
     */
    public int mDiameter = 0;
    /**
     * 图片是否需要被旋转
     */
    public boolean ifRotate = false;
    /**
     * 配置生成图片名字,默认 CustomCutPhoto
     */
    public String createImageName = "CustomCutPhoto";


    /**
     * 配置生成图片名字
     *
     * @param mCreateImageName 图片文件名
     */
    public ChooseImgConfig setCreateImageName(String mCreateImageName) {
        // Only the name is stored; nothing here checks for null or empty names.
        createImageName = mCreateImageName;
        return this;
    }

    /**
     * 设置圆形的大小
     *
     * @param diameter 直径 (dp)
     */
    public ChooseImgConfig setDiameter(int diameter) {
        // Value is in dp and is converted to pixels later by ClipImageBorderView.
        mDiameter = diameter;
        return this;
    }

    /**
     * 设置是否裁切
     *
     * @param cutMode true 裁切 false 不裁切
     */
    public ChooseImgConfig setIfCut(boolean cutMode) {
        ifCut = cutMode;
        return this;
    }

    /**
     * 设置图片裁剪方式
     *
     * @param shapeMode 设置裁剪图片的裁剪方式,默认为矩形(0)
     * @see ChooseImgConfig#cutShapeMode 设置为矩形(0) 或圆形(1)
     */
    public ChooseImgConfig setCutShapeMode(int shapeMode) {
        // Only 0 (rectangle) and 1 (circle) are acted on by ClipImageLayout; other values leave
        // the border unsized.
        cutShapeMode = shapeMode;
        return this;
    }


    /**
     * 设置是否从照相机中获取图片
     *
     * @param ifSelectFromCamera 选择方式
     */
    public ChooseImgConfig setSelectFromCamera(boolean ifSelectFromCamera) {
        selectFromCamera = ifSelectFromCamera;
        return this;
    }

    /**
     * 设置是否从相册中选择图片
     *
     * @param ifSelectFromAlbum 选择方式
     */
    public ChooseImgConfig setSelectFromAlbum(boolean ifSelectFromAlbum) {
        this.selectFromAlbum = ifSelectFromAlbum;
        return this;
    }

    /**
     * 配置裁剪最小的矩形的尺寸
     *
     * @param mCutLimitMinWidth  宽度
     * @param mCutLimitMinHeight 长度
     */
    public ChooseImgConfig setCutRectSize(int mCutLimitMinWidth, int mCutLimitMinHeight) {
        // Both values are in dp; the layout passes them on to the border and zoom views.
        cutLimitMinWidth = mCutLimitMinWidth;
        cutLimitMinHeight = mCutLimitMinHeight;
        return this;
    }

    /**
     * 设置图片是否需要被旋转
     *
     * @param rotate true 旋转 false 不旋转
     */
    public ChooseImgConfig setRotate(boolean rotate) {
        ifRotate = rotate;
        return this;
    }
}
