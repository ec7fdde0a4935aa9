/*
 * Lets the user pick images in a grid from the device's media store, newest first, optionally with
 * a camera cell at position 0. In single mode any image tap returns at once; in multi mode taps
 * toggle the selection up to maxCount, and the header's done label returns the list. The selected
 * list is the result on every path, including a photo taken with the camera, whose temp file path
 * is added before returning. The adapter reads images, selected, showCamera and multi directly
 * from the activity.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择：列出本机相册的图片，单选时点一张即返回，多选时勾选后点"完成"。
 * 返回 "select_result"（图片路径列表），拍照返回时 "TAKE_PICTURE" 为 true。
 */
public class MultiImageSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_CAMERA = 100;

    private ImageView ivBack;
    private TextView txtDone;
    private GridView gridView;
    private ImageAdapter adapter;

    private boolean showCamera;
    private boolean multi;  // select_count_mode 1 多选，0 单选
    private int maxCount;
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> selected = new ArrayList<String>();
    private File tmpFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        // Defaults are no camera cell, at most 9 images, and multi mode unless select_count_mode
        // is given as something other than 1.
        showCamera = intent.getBooleanExtra("show_camera", false);
        maxCount = intent.getIntExtra("max_select_count", 9);
        multi = intent.getIntExtra("select_count_mode", 1) == 1;
        initViews();
        initEvents();
        loadImages();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_image_selector);
        ivBack = showBackImg();
        showTitle("选择图片");
        // The done label exists only in multi mode; in single mode txtDone stays null, which
        // initEvents checks.
        if (multi) {
            txtDone = showRightTxt(doneText());
        }
        gridView = (GridView) findViewById(R.id.grid_image_selector);
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        if (txtDone != null) {
            txtDone.setOnClickListener(this);
        }
        // The adapter is created before loadImages runs, so its notifyDataSetChanged has a target.
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 查询本机所有图片的路径，新的在前
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the file path, because it is the only column in the projection.
            images.add(cursor.getString(0));
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    private String doneText() {
        // For example, 2 chosen with the default cap gives "完成(2/9)".
        return "完成(" + selected.size() + "/" + maxCount + ")";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_right:
                returnResult(false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi mode the camera is refused once the cap is reached, because its photo would be
        // added to selected.
        if (showCamera && position == 0) {
            if (multi && selected.size() >= maxCount) {
                showMsg("最多只能选择" + maxCount + "张图片");
            } else {
                openCamera();
            }
            return;
        }
        String path = (String) adapter.getItem(position);
        // Single mode returns on the first tap with that one path.
        if (!multi) {
            selected.add(path);
            returnResult(false);
            return;
        }
        // A second tap on a selected image removes it; a new image beyond the cap is refused and
        // the selection stays unchanged.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            showMsg("最多只能选择" + maxCount + "张图片");
            return;
        } else {
            selected.add(path);
        }
        // Only multi mode reaches this line, and initViews created txtDone in that mode.
        txtDone.setText(doneText());
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles the capture intent.
        if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            showMsg(getString(R.string.msg_no_camera));
            return;
        }
        tmpFile = new FileUtils(this).createTmpFile(this);
        // The camera app writes the photo to this file, and the result is then read back from
        // tmpFile's path rather than from the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the selection as it was and keeps the screen open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && tmpFile != null) {
            selected.add(tmpFile.getPath());
            returnResult(true);
        }
    }

    private void returnResult(boolean takePicture) {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        data.putExtra("TAKE_PICTURE", takePicture);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 显示相机时第 0 格是拍照
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With the camera cell every image shifts one place, so 10 images give 11 cells.
            return showCamera ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            // Maps a grid position to an image index, so position 3 with the camera shown is
            // images.get(2); callers never pass position 0 in that case.
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.item_multi_image, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_multi_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_multi_image);
            if (showCamera && position == 0) {
                // Cancelling any pending load stops a recycled cell from later showing an old
                // image over the camera icon.
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = (String) getItem(position);
                // Media store paths are plain file paths, so they are wrapped in the file scheme
                // for the loader.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), image);
                check.setVisibility(multi ? View.VISIBLE : View.GONE);
                // The check state is reset on every bind because convertView may be recycled from
                // another image.
                check.setChecked(selected.contains(path));
            }
            return convertView;
        }
    }
}
