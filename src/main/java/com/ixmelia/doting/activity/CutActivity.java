/*
 * Lets the user crop a local image and returns the crop to the caller. onCreate reads "imgpath"
 * and an optional "currentKidPosition" from the launching intent, loads the bitmap and hands it to
 * the crop view. Tapping the right-hand header text crops, saves the crop to a file and finishes
 * with RESULT_OK carrying the PNG bytes, the position and the saved path. If no bitmap can be
 * loaded the activity finishes at once with result code -2, and the back image finishes without
 * setting a result.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.ImageUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.CropImageView;

import java.io.ByteArrayOutputStream;

public class CutActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "CutActivity";
    private ImageView ivBack;
    private TextView tvOk;
    private CropImageView mCropImage;
    /**
     * Holds the bitmap from the latest confirmed crop; onDestroy recycles it.
     */
    public Bitmap bitmap;
    /**
     * Copied unchanged from the launching intent into the result intent; -1 when the caller sent
     * none.
     */
    private int currentKidPosition = -1;
    private String iconPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_cropimage3);
        initViews();
        initEvents();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        String imgPath = (String) b.get("imgpath");
        currentKidPosition = b.getInt("currentKidPosition", -1);
        // A missing "imgpath" leaves the crop view empty, because cutPic runs only for a non-null
        // path.
        if (imgPath != null) {
            cutPic(imgPath);
        }
    }

    @Override
    protected void initViews() {
        mCropImage = (CropImageView) findViewById(R.id.cropImg);
        getHeadView(R.id.head_cut_pic);
        ivBack = showBackImg();
        showTitle("图片裁剪");
        tvOk = showRightTxt("完成");
    }

    /**
     * 切图片 截一部分保存
     */
    private void cutPic(String path) {
        LogUtils.e(TAG, "cutPicActivity 裁剪前得到要被裁剪图片的路径" + path);
        // Wraps the plain path in the image loader's file scheme so loadImageSync can read it from
        // disk; if that yields null, ImageUtils.getimage is tried next.
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
        if (bitmap == null) {
            bitmap = ImageUtils.getimage(path);
        }
        if (bitmap != null) {
            mCropImage
                    .setDrawable(new BitmapDrawable(bitmap),
                            200, 200);
        } else {
            // -2 is neither RESULT_OK nor RESULT_CANCELED, so the caller gets a distinct code when
            // neither loader produced a bitmap.
            setResult(-2);
            finish();
        }
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_right:
                bitmap = mCropImage.getCropImage();
                // A null crop leaves the activity open with no result set, so the user can tap
                // again.
                if (bitmap != null) {
                    LogUtils.e(TAG, "CutActivity裁剪图片完成" + bitmap.getHeight());
                    FileUtils fu = new FileUtils(this);
                    // The file name gets a time-based suffix from CommonUtil.fileTimeName, and the
                    // returned path goes back to the caller as "iconPath".
                    iconPath = fu
                            .saveBitmap(bitmap, "circle_"
                                    + CommonUtil.fileTimeName());

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG at quality 100 is lossless, so the bytes in the "bitmap" extra hold the
                    // cropped pixels exactly; a large crop makes a large result extra.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", bitmapByte);
                    intent.putExtra("currentKidPosition", currentKidPosition);
                    intent.putExtra("iconPath", iconPath);

                    setResult(RESULT_OK, intent);

                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a confirmed crop sets this field; the bitmap loaded in cutPic is a separate local
        // and is not recycled here.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
