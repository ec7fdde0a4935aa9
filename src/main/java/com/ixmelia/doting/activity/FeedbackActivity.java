/*
 * Collects a feedback title, body and a grid of attached images, then posts them with the stored
 * user id to the feedback URL. The attached images live in the shared static list
 * Bimp.tempSelectBitmap. The grid adapter draws from that list, the picker, camera and viewer
 * results rewrite it, and the submit button turns it into files. Tapping the trailing add cell
 * opens a bottom popup; its item clicks go through mOnitemClick to the camera or the multi-image
 * picker, and their results come back through onActivityResult by request code. A reply with
 * status 0 closes the screen, and onDestroy empties the shared list unless the last picker result
 * came from taking a picture.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.ImageItem;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.utils.Bimp;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能用户反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
    /**
     * Serves both as the log tag and as the page name passed to the analytics calls in onResume
     * and onPause.
     */
    private String TAG = "FeedbackActivity";
    private GridView noScrollgridview;//添加图片的GridView
    private TextView head_text;
    private ImageView head_left, ivBack; //返回键
    private ImageView head_right;
    CustomPopWindow windowPhoto;
    CustomPopWindow windowMenu;
    private static final int GET_IMAGE_VIA_CAMERA = 410;
    private File mTmpFile;

    /**
     * Request codes that onActivityResult branches on: TAKE_PICTURE for the system camera,
     * REQUEST_IMAGE for the multi-image picker and REQUEST_PHONE for the PhotoActivity viewer;
     * they must stay distinct or results would be routed to the wrong branch.
     */
    private static final int TAKE_PICTURE = 0x00000001;  //拍照请求码
    private final int REQUEST_IMAGE = 200;  //对应选择图片
    private final int REQUEST_PHONE = 300;  //对应图片浏览

    /**
     * Static, so it is shared by every instance; showPopWindow sets it to 1 or 2, and mOnitemClick
     * switches on the literals 1 and 2, so changing these constants means changing those case
     * labels too.
     */
    private static int CURRENT_POPWINDOW = -1;  //用以区分现在PopWindow的内容，这里可以改为枚举
    private static int CURRENT_POPWINDOW_PHOTO = 1;  //用以区分现在PopWindow的内容，这里可以改为枚举
    private static int CURRENT_POPWINDOW_MENUBACK = 2;
    /** 添加图片部分*/
    public static Bitmap bimap; //添加空图片



    private ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();   //选择的图片的临时列表
    private GridAdapter adapter; //  网格控件适配器
    private View parentView;  //主要控件
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private String fileName;
    private Button feedback_button;
    private EditText etFeedBackTitle, etFeedBackConent;

    /**
     * Each list is cleared and refilled from its string array every time its popup is shown, so
     * repeated opens do not pile up duplicate entries.
     */
    private List<NormalData> menuDataPhoto = new ArrayList<>();
    private List<NormalData> menuDataBack = new ArrayList<>();
    private RelativeLayout content;

    /**
     * Set from the picker result's "TAKE_PICTURE" extra; when true, onDestroy keeps the shared
     * selection instead of clearing it.
     */
    private boolean isTakePicture = false;  // 判断是否是拍照事件
    private View head_layout;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {

            }
        }
    };
    private String timeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initEvents, because the listeners are attached to views and
        // popups that initViews looks up or creates.
        setContentView(R.layout.activity_feedbeak);
        initViews();
        initEvents();
        Resources res = getResources();
        bimap = BitmapFactory.decodeResource(res, R.drawable.icon_addpic_unfocused);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // update() starts a background thread that posts redraw messages, so the grid refreshes
        // after it is attached even though update is called first.
        adapter = new GridAdapter(this);
        LogUtils.e(TAG, "Bimp.tempSelectBitmap  的size" + Bimp.tempSelectBitmap.size());
        adapter.update();
        noScrollgridview.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        getHeadView(R.id.feedback_head);
        ivBack = showBackImg();
        head_text = showTitle(getString(R.string.feedbeak_head_add));

        content = (RelativeLayout) findViewById(R.id.re_content);

        // Both popups report clicks to this activity; which one was meant is decided by
        // CURRENT_POPWINDOW, not by the popup instance.
        windowPhoto = new CustomPopWindow(FeedbackActivity.this);
        windowMenu = new CustomPopWindow(FeedbackActivity.this);

        feedback_button = (Button) findViewById(R.id.feedback_button);
        etFeedBackTitle = (EditText) findViewById(R.id.feedback_edit_title);
        etFeedBackConent = (EditText) findViewById(R.id.feedback_editview);

    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        windowPhoto.setItemClickListner(this);
        windowMenu.setItemClickListner(this);
        feedback_button.setOnClickListener(this);

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


                LogUtils.e(TAG, "点击的位置:" + position + "   Bimp.tempSelectBitmap.size()" + Bimp.tempSelectBitmap.size());
                // Positions below the list size are images and the position equal to the size is
                // the add cell. With 2 images, taps on 0 and 1 open the viewer and a tap on 2
                // opens the photo popup.
                if (position == Bimp.tempSelectBitmap.size()) {
                    LogUtils.e(TAG, "点击添加");
                    showPopWindow(windowPhoto, R.array.photo);
                } else {
                    Intent intent = new Intent(FeedbackActivity.this,
                            PhotoActivity.class);
                    // The viewer gets the string "1" under "position" and the tapped index under
                    // "ID"; its result comes back under REQUEST_PHONE.
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, REQUEST_PHONE);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                finish();
                break;
            }
            case R.id.feedback_button:

                String title  = etFeedBackTitle.getText().toString();
                String conent = etFeedBackConent.getText().toString();
                // Both fields are required; returning here means the progress HUD is never shown
                // for an incomplete form.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(conent))
                {
                    Toast.makeText(getApplicationContext(),"请完善信息..",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The HUD stays up until one of the upload callbacks dismisses it.
                SVProgressHUD.showWithStatus(FeedbackActivity.this, "上传中...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                File[] listFile = null;
                // listFile stays null when nothing is attached, which later selects the text-only
                // upload; otherwise each selected item's image path becomes a File in selection
                // order.
                if (Bimp.tempSelectBitmap.size() != 0) {
                    listFile = new File[Bimp.tempSelectBitmap.size()];
                    String[] key = new String[Bimp.tempSelectBitmap.size()];

                    LogUtils.e(TAG, "Bimp.tempSelectBitmap.size()" + Bimp.tempSelectBitmap.size());
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        File f = new File(Bimp.tempSelectBitmap.get(i).getImagePath());
                        listFile[i] = f;
                        key[i] = "File" + i;
                    }
                }
                // The user id is read from shared preferences at submit time and sent with the
                // title and content in one form map.
                Map<String, String> params = new HashMap<>();
                params.put("userId", SharePreferenceUtils.getInstance(this).readString("userId"));
                params.put("suggestTitle", title);
                params.put("suggestContent", conent);
                if (listFile == null){
                    UpLoad(params);

                } else {
                    UpLoadWithFile(listFile, params);
                }


                break;
        }
    }


    private void showPopWindow(CustomPopWindow window, int id) {
        // Both branches fill a data list from a string array, match the popup width to the content
        // layout, show it at the bottom and record which popup is now showing.
        window.setColor(getResources().getColor(R.color.main_style_color));

        switch (id) {

            case R.array.photo:
                String[] photo = getResources().getStringArray(R.array.photo);
                menuDataPhoto.clear();
                for (int i = 0; i < photo.length; i++) {
                    NormalData object = new NormalData(photo[i]);
                    menuDataPhoto.add(object);
                }
                window.setmData(menuDataPhoto);

                // getWidth is zero before layout; this runs only from a grid tap, after the
                // content has been laid out.
                window.setWidth(content.getWidth());

                window.showAtLocation(content, Gravity.BOTTOM, 0, 0);
                CURRENT_POPWINDOW = CURRENT_POPWINDOW_PHOTO;
                break;
            case R.array.menu:

                String[] menu = getResources().getStringArray(R.array.menu);
                menuDataBack.clear();
                for (int i = 0; i < menu.length; i++) {
                    NormalData object = new NormalData(menu[i]);
                    menuDataBack.add(object);
                }
                window.setmData(menuDataBack);

                window.setWidth(content.getWidth());

                window.showAtLocation(content, Gravity.BOTTOM, 0, 0);
                CURRENT_POPWINDOW = CURRENT_POPWINDOW_MENUBACK;
                break;
        }
    }


    private void hidePopWindow(CustomPopWindow window) {
        window.dismiss();
    }

    /**
     * Opens the picker with a camera entry, a limit of six images and mode 1; the chosen paths
     * return under "select_result" with request code REQUEST_IMAGE.
     */
    private void getLocationPhoto() {
        // 打开选择,本次允许选择的数量
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // 最多选择照片数量
        intent.putExtra("max_select_count", 6);
        // 图片选择模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }


    @Override
    public void mOnitemClick(int id) {
        // The outer switch picks the popup that was last shown; the inner switch picks the tapped
        // row by its view id.
        switch (CURRENT_POPWINDOW) {
            case 1:

                switch (id) {
                    // In the photo popup the first row opens the camera, the second the album
                    // picker and the third only closes the popup; in the first two rows the popup
                    // is dismissed after the new activity is launched.
                    case R.id.item_popupwindows_first:
                        //拍照
                        showCameraAction();

                        hidePopWindow(windowPhoto);
                        break;
                    case R.id.item_popupwindows_second:
                        //本地相册
                        getLocationPhoto();

                        hidePopWindow(windowPhoto);

                        break;
                    case R.id.item_popupwindows_third:
                        hidePopWindow(windowPhoto);
                        //取消
                        break;
                }
                break;
            // In the menu popup the first and second rows both close the popup and finish the
            // screen; the third row only closes the popup.
            case 2:

                switch (id) {
                    case R.id.item_popupwindows_first:

                        hidePopWindow(windowMenu);
                        finish();
                        break;
                    case R.id.item_popupwindows_second:

                        hidePopWindow(windowMenu);
                        finish();
                        break;
                    case R.id.item_popupwindows_third:
                        hidePopWindow(windowMenu);
                        //取消
                        break;
                }
                break;
        }
    }


    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * shape and selectedPosition are only stored and returned here; nothing in this adapter's
         * drawing reads them.
         */
        private boolean shape;
        private int selectedPosition = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }


        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // One extra cell is counted for the add button until the list holds six. With 3 images
            // it gives 4 cells, with 6 images it gives 6 cells and no add cell. Past six, as the
            // camera branch allows, it is size plus one again.
            return (Bimp.tempSelectBitmap.size() == 6) ? 6
                    : Bimp.tempSelectBitmap.size() + 1;
        }

        /**
         * The click listener works from the position alone, so no item object or id is needed.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is given; its holder is stored as
            // the view tag so later calls skip the findViewById lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gridview_feedback,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.iv_fengback);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The add cell decodes its icon from resources on each call instead of reusing bimap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created when the adapter is built in onCreate, so it runs on the main thread; the
         * loading thread posts here because only the main thread may notify the grid.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Each call starts a new thread. Bimp.max is static and shared: the picker result and
         * onDestroy reset it to 0, but the viewer result does not.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    // Counts Bimp.max up to the selection size, posting message 1 at each step so
                    // the grid redraws on the main thread. For example, with max 2 and 4 images it
                    // posts three messages and then stops; a max past the size stops at once.
                    while (true) {
                        if (Bimp.max >= Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * Refreshes the grid whenever the user comes back from another activity, such as the viewer.
     */
    protected void onRestart() {
        adapter.update();

        super.onRestart();
    }

    /**
     * Only launches if some app can handle the capture intent; otherwise it shows a no-camera
     * toast.
     */
    private void showCameraAction() {
        // 跳转到系统照相机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            // 设置系统相机拍照后的输出路径
            mTmpFile = new FileUtils(this).createTmpFile(this);

            // The temp file created just above is kept in mTmpFile so the TAKE_PICTURE result can
            // read the photo from it.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            //来自选择图片
            if (resultCode == RESULT_OK) {

                // The picker returns the full selection, so a non-empty result replaces the shared
                // list and resets Bimp.max to 0 for the loading count. Each path is stored as both
                // image and thumbnail path. An empty list leaves the current selection as it was,
                // though the grid is still refreshed.
                List<String> path = data.getStringArrayListExtra("select_result");
                isTakePicture = data.getBooleanExtra("TAKE_PICTURE", false);
                LogUtils.e(TAG, "是拍照吗" + isTakePicture);

                if (path != null) {
                    if (path.size() != 0) {
                        Bimp.tempSelectBitmap.clear();
                        Bimp.max = 0;
                    }
                    for (int i = 0; i < path.size(); i++) {

                        ImageItem image = new ImageItem();
                        image.setImagePath(path.get(i));
                        image.setThumbnailPath(path.get(i));
                        Bimp.tempSelectBitmap.add(image);
                        LogUtils.e(TAG, "浏览返回" + path.get(i));

                    }
                    adapter.update();
                }
            }


        } else if (requestCode == REQUEST_PHONE) {  //来自图片浏览
            if (resultCode == RESULT_OK) {

                // The viewer returns the paths under "list". A non-empty list replaces the shared
                // selection; an empty one leaves it unchanged. Unlike the picker branch, Bimp.max
                // is not reset here.
                List<String> path = data.getStringArrayListExtra("list");
                if (path != null) {
                    if (path.size() != 0) {
                        Bimp.tempSelectBitmap.clear();
                    }
                    for (int i = 0; i < path.size(); i++) {
                        ImageItem image = new ImageItem();
                        image.setImagePath(path.get(i));
                        image.setThumbnailPath(path.get(i));
                        Bimp.tempSelectBitmap.add(image);
                        LogUtils.e(TAG, "浏览返回" + path.get(i));

                    }
                    adapter.update();
                }

            }

        } else if (requestCode == TAKE_PICTURE) {  //来自拍照
            LogUtils.e(TAG, "拍照返回图片");
            // When EXTRA_OUTPUT was given, the camera writes to mTmpFile and may return no data
            // or data without extras.
            // The photo is then read from that file and decoded at a reduced size of about 100 by
            // 100.
            if (data == null || data.getExtras() == null) {//因为要区分这个 data有的时候为空 ，有的时候不为空
                // mTmpFile is null if the camera was never started from this instance, and then
                // nothing is added.
                if (mTmpFile != null) {
                    String temp = mTmpFile.getPath();
                    File f = new File(temp);
                    if (f.exists()) {
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(Bimp.decodeSampledBitmapFromFd(temp, 100, 100));
                        takePhoto.setImagePath(temp);
                        Bimp.tempSelectBitmap.add(takePhoto);
                        LogUtils.e(TAG, "拍照返回图片data 为空  直接从文件读取");
                        adapter.update();
                    }
                }

            } else {
                // Without an output file, the camera puts a small bitmap in the "data" extra. It
                // is saved under a millisecond timestamp name, whose path the upload reads. It is
                // only taken when the result is RESULT_OK and fewer than 9 images are held.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    if (data.getExtras().get("data") != null) {
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        String savedPath = new FileUtils(this).saveBitmap(bm, fileName);
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bm);
                        takePhoto.setImagePath(savedPath);
                        Bimp.tempSelectBitmap.add(takePhoto);
                        LogUtils.e(TAG, "拍照返回图片从返回的bitmap  获取");
                        adapter.update();
                    }

                }
            }

        }

    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The page start and resume calls here pair with the page end and pause calls in onPause, both
     * keyed by TAG.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * 在不使用时记得recycle() Bitmap
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        // When the last picker result came from taking a picture, the shared selection is kept;
        // otherwise it is cleared and Bimp.max is set back to 0 so the next screen starts empty.
        if (Bimp.tempSelectBitmap != null && !isTakePicture) {

            Bimp.tempSelectBitmap.clear();
            Bimp.max = 0;
            LogUtils.e(TAG, "不是拍照返回");
        }
        if (bimap != null) {
            bimap.recycle();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Sends the files with the form fields to the feedback URL. An error dismisses the HUD and
     * shows a failure notice. A reply is parsed as JSON: status 0 finishes the activity, and any
     * other status shows the failure notice. A null reply only dismisses the HUD.
     */
    private void UpLoadWithFile(File[] listFile, Map<String, String> params) {
        OkHttpUtils okHttpUtils = new OkHttpUtils(this);
        okHttpUtils.uploadFile(CommonURL.UP_LOAD_FEEDBACK, listFile, params, new ResultCallback<String>() {
            @Override
            public void onError(Request arg0, Exception arg1) {
                SVProgressHUD.dismiss(FeedbackActivity.this);
                SVProgressHUD.showInfoWithStatus(FeedbackActivity.this, "上传失败", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
            @Override
            public void onResponse(String response) {
                LogUtils.e(TAG, "Response" + response);
                SVProgressHUD.dismiss(FeedbackActivity.this);
                LogUtils.e(TAG, response);
                if (response != null) {
                    int status = JSON.parseObject(response).getInteger("status");

                    if (status == 0) {
                        finish();
                    }else {
                        SVProgressHUD.showInfoWithStatus(FeedbackActivity.this, "上传失败", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }
                }
            }
        });
    }
    /**
     * Posts the form fields alone to the same feedback URL; its callbacks handle errors, status 0,
     * other statuses and a null reply in the same way as UpLoadWithFile.
     */
    private void UpLoad (Map<String, String> params ){
        OkHttpUtils okHttpUtils = new OkHttpUtils(this);
        okHttpUtils.uploadFile(CommonURL.UP_LOAD_FEEDBACK, params, new ResultCallback<String>() {
            @Override
            public void onError(Request arg0, Exception arg1) {
                SVProgressHUD.dismiss(FeedbackActivity.this);
                SVProgressHUD.showInfoWithStatus(FeedbackActivity.this, "上传失败", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            }
            @Override
            public void onResponse(String response) {
                LogUtils.e(TAG, "Response" + response);
                SVProgressHUD.dismiss(FeedbackActivity.this);
                LogUtils.e(TAG, response);
                if (response != null) {
                    int status = JSON.parseObject(response).getInteger("status");

                    if (status == 0) {
                        finish();
                    }else {
                        SVProgressHUD.showInfoWithStatus(FeedbackActivity.this, "上传失败", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    }
                }
            }
        });
    }
}
