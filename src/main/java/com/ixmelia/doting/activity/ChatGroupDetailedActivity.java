/*
 * Shows a chat group's detail screen: the member grid, the group name and icon, and a reminder
 * switch, all read from local LitePal tables keyed by the group id from the launching Intent.
 * initViews reads the extras and the stored mute mode and icon once. onResume calls init to reload
 * the name, the members and kidId each time the screen comes back. Picking a new icon runs a
 * chain: popup menu, then the image selector (REQUEST_IMAGE), then the crop screen
 * (REQUEST_CUT_BACK), then saving, uploading and updating the stored icon. Leaving sets a result
 * Intent whose TYPE extra tells the caller whether messages were cleared or the group was deleted.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.db.GroupMemberDB;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.SwitcherButton;
import com.ixmelia.doting.view.TipAlertDialog;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ChatGroupDetailedActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
    /**
     * Request code for CutActivity; it differs from REQUEST_IMAGE (200) so onActivityResult can
     * tell the selector step from the crop step.
     */
    public static final int REQUEST_CUT_BACK = 300;//裁切界面返回码
    private String TAG = "ChatGroupDetailedActivity";
    private ImageView ivLeft;
    private GridView gridView;
    private LinearLayout content;
    private GridViewAdapter adapter;
    private SwitcherButton sb;
    /**
     * Read from the "groupId" extra; -1 when the extra is absent, which then matches no stored
     * rows.
     */
    private int groupId;//群组id
    /**
     * kidId is set by init from the first member row whose membertype is 2 and stays 0 if there is
     * none; deleteKid sends it to the server.
     */
    private int userId,kidId;//userId当前用户的id
    private TextView tvGroupName;
    /**
     * 0 draws the switcher on its left ("开") side; any other value draws the right side. It is
     * loaded only in initViews, from the first stored row for the group.
     */
    private int messageTipMode;//群组的消息提醒设置
    private RelativeLayout rlDeleteMessage, groupnameLayout, groupiconLayout;//删除本地消息,修改群组名称具体行
    private Button butQuit;//删除并且退出群组
    private final int REQUEST_IMAGE = 200;//用户选择图片的时候返回码
    /**
     * groupIcon is a server-relative path: it is appended to DOWNLOAD_BASE_URL for display and
     * sent back as "icon" on upload. init overwrites groupName from the database before it is
     * passed to the rename screen.
     */
    private String groupName = "",groupIcon = "";
    private ImageView ivGroupIcom;//群组的图标
    /**
     * Rebuilt from the photo string array every time the popup opens, so it is cleared first to
     * avoid duplicated items.
     */
    private List<NormalData> menuDataPhoto = new ArrayList<NormalData>();
    /**
     * Set once the cropped image is saved; deleted after the server reports a successful upload.
     */
    File cutImgFile = null;
    private boolean IS_LOAD_CUTPIC = false;
    CustomPopWindow windowPhoto;

    /**
     * Values for the "TYPE" extra of the result Intent that this screen returns to its caller.
     */
    public static final int TYPE_DELETE_GROUP = 2;//删除并退出群组
    public static final int TYPE_CLEAN_MESSAGE = 1;//清空本地聊天记录
    /**
     * Becomes true only after the user confirms clearing messages during this visit; it is
     * returned as the "IS_CLEAN" extra.
     */
    private boolean IS_CLEAN_LOCAL_MESSAGE = false;//是否本地清空过聊天记录
    /**
     * Built as storage directory + separator + the same iconFileName passed to saveBitmap +
     * ".png"; the upload reads the file at this path.
     */
    private String localCutPicURL = "";//本地生成图片的路径
    private File mTmpFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatgroupdetailed);
        initViews();//初始化控件以及处理
        initEvents();//设置监听事件
    }

    /**
     * 用来显示popupWindow 的视图
     *
     * @param window
     */
    private void showPopWindow(CustomPopWindow window) {
        // Menu items come from R.array.photo. The popup is sized to the content layout's width and
        // anchored to the bottom of the screen.
        String[] photo = getResources().getStringArray(R.array.photo);
        menuDataPhoto.clear();
        for (int i = 0; i < photo.length; i++) {
            NormalData object = new NormalData(photo[i]);
            menuDataPhoto.add(object);
        }
        window.setmData(menuDataPhoto);
        window.setWidth(content.getWidth());
        window.showAtLocation(content, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 用来隐藏popuwindow 视图
     *
     * @param window
     */
    private void hidePopWindow(CustomPopWindow window) {
        window.dismiss();
    }

    @Override
    public void mOnitemClick(int id) {
        // Only the second (album) and third (cancel) popup ids are handled; any other id leaves
        // the popup open.
        switch (id) {
            //选取相册图片
            case R.id.item_popupwindows_second:
                // The selector is launched before the popup is dismissed; its result returns
                // through onActivityResult under REQUEST_IMAGE.
                getLocationPhoto();
                hidePopWindow(windowPhoto);
                break;
            //取消
            case R.id.item_popupwindows_third:
                hidePopWindow(windowPhoto);
                break;

        }
    }

    /**
     * 获取本地相册的图片
     */
    private void getLocationPhoto() {
        // Asks MultiImageSelectorActivity for at most one image, with the camera tile shown and
        // mode 0. The chosen path comes back in the "select_result" list.
        Intent intent = new Intent(ChatGroupDetailedActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);//多图片选择器启动
    }


    @Override
    protected void initViews() {

        gridView = (GridView) findViewById(R.id.groud_gridView);
        sb = (SwitcherButton) findViewById(R.id.custom_switcher);
        tvGroupName = (TextView) findViewById(R.id.tv_groupdetail_groupname);
        rlDeleteMessage = (RelativeLayout) findViewById(R.id.rl_delete_localmessage);
        butQuit = (Button) findViewById(R.id.but_delete_and_quit);
        groupnameLayout = (RelativeLayout) findViewById(R.id.groupname_layout);
        groupiconLayout = (RelativeLayout) findViewById(R.id.groupicon_layout);
        content = (LinearLayout) findViewById(R.id.linear_groupdetail);
        ivGroupIcom = (ImageView) findViewById(R.id.iv_groupicon);
        windowPhoto = new CustomPopWindow(this);
        windowPhoto.setColor(getResources().getColor(R.color.main_style_color));

        getHeadView(R.id.head_groupdetailed);
        ivLeft = showBackImg();
        showTitle("群资料");

        // The adapter starts with no data, so getCount returns 0 until init supplies members in
        // onResume.
        adapter = new GridViewAdapter(this);
        gridView.setAdapter(adapter);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the ids at -1 and groupName at null. With groupId -1 no row
            // matches, so messageTipMode stays 0 and groupIcon stays empty.
            groupId = intent.getIntExtra("groupId", -1);
            groupName = intent.getStringExtra("groupName");
            userId = intent.getIntExtra("userId", -1);
        }
        // Only the first matching row supplies the mute mode and the icon.
        List<GroupInfoDB> infoDB = DataSupport.where("groupid==?", "" + groupId).find(GroupInfoDB.class);
        if (infoDB.size() != 0 && infoDB != null) {
            messageTipMode = infoDB.get(0).getMuteMode();
            groupIcon = infoDB.get(0).getIcon();
            if(!TextUtils.isEmpty(groupIcon)){
                ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + groupIcon ,ivGroupIcom);
            }
        }
        // Sets the switcher's state, the selection of both halves, their texts and their
        // backgrounds directly, so the widget starts out matching the stored mode.
        if (messageTipMode == 0) {
            sb.mState = SwitcherButton.SwitcherButtonState.LEFT;
            sb.tvRight.setSelected(false);
            sb.tvLeft.setSelected(true);
            sb.tvRight.setText("关");
            sb.tvLeft.setText("开");
            sb.tvRight.setBackgroundResource(R.drawable.switcher_right);
            sb.tvLeft.setBackgroundResource(R.drawable.switcher_back);

        } else {
            sb.mState = SwitcherButton.SwitcherButtonState.RIGHT;
            sb.tvRight.setSelected(true);
            sb.tvLeft.setSelected(false);
            sb.tvRight.setBackgroundResource(R.drawable.switcher_back);
            sb.tvRight.setText("关");
            sb.tvLeft.setText("开");
            sb.tvLeft.setBackgroundResource(R.drawable.switcher_left);
        }

    }

    @Override
    protected void initEvents() {
        // The switcher goes to OnSwitcherListner, popup items go to mOnitemClick, and every
        // clickable row and button goes to this activity's onClick.
        sb.setOnSwitcherButtonClickListener(new OnSwitcherListner());
        ivLeft.setOnClickListener(this);
        windowPhoto.setItemClickListner(this);
        rlDeleteMessage.setOnClickListener(this);
        butQuit.setOnClickListener(this);
        groupnameLayout.setOnClickListener(this);
        groupiconLayout.setOnClickListener(this);
    }

    /**
     * Called from every onResume, so a name changed in GroupNameUpDateActivity appears when that
     * screen returns. The member list and kidId are refreshed at the same time.
     */
    private void init(){
        List<GroupInfoDB> infoDB = DataSupport.where("groupid==?", "" + groupId).find(GroupInfoDB.class);
        if (infoDB.size() != 0 && infoDB != null) {
            tvGroupName.setText(infoDB.get(0).getGroupName());
            groupName = infoDB.get(0).getGroupName();
        }
        // "=" and "==" are both equality in SQLite, so this query and the one in initViews match
        // the same rows.
        List<GroupMemberDB> merberList = DataSupport.where("groupid = ? ", "" + groupId).find(GroupMemberDB.class);
        if (merberList != null && merberList.size() != 0) {
            // An empty result leaves the adapter's previous list in place.
            adapter.setData(merberList);
        }
        // The first member with membertype 2 provides kidId for deleteKid. Members with membertype
        // 1 are the ones OnItemClick opens as friends.
        List<GroupMemberDB> merberListKidId = DataSupport.where("groupid = ? and membertype = ?", "" + groupId, "2").find(GroupMemberDB.class);
        if (merberListKidId != null && merberListKidId.size() > 0) {
            kidId = merberListKidId.get(0).getMemberId();

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.groupicon_layout:
                showPopWindow(windowPhoto);
                break;
            case R.id.groupname_layout:
                // The rename screen receives the current id and name; the new name is read back
                // from the database by init on resume.
                intent = new Intent(this, GroupNameUpDateActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
                break;
            //点击清除本地的聊天记录
            case R.id.rl_delete_localmessage:
                // The confirming action is attached through setNegativeButton, and the positive
                // button does nothing.
                new TipAlertDialog(this)
                        .builder()
                        .setContent("清除本地聊天记录？")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes this group's stored messages, then sets the flag so both
                                // exit paths report IS_CLEAN as true.
                                DBUtils.newInstance(ChatGroupDetailedActivity.this);
                                DBUtils.deleteGroupMesszgeForId(groupId);
                                IS_CLEAN_LOCAL_MESSAGE = true;
                            }
                        })
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();

                break;
            case R.id.but_delete_and_quit:
                new TipAlertDialog(this)
                        .builder()
                        .setContent("清除本地聊天记录并且退出该群组？")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Nothing is deleted locally here; deleteKid removes the group
                                // only after the server confirms.
                                deleteKid();
                            }
                        })
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                break;
            case R.id.img_back:
                // The back arrow and the hardware back key (onKeyDown) return the same result:
                // RESULT_OK, TYPE_CLEAN_MESSAGE and whether messages were cleared.
                Intent intentBack = new Intent();
                intentBack.putExtra("IS_CLEAN", IS_CLEAN_LOCAL_MESSAGE);
                intentBack.putExtra("TYPE", TYPE_CLEAN_MESSAGE);
                setResult(RESULT_OK,intentBack);
                finish();
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means a held key finishes the screen only once. Returning true
        // consumes the event, and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtils.e(TAG, "我按下了返回键");
            Intent intent = new Intent();
            intent.putExtra("IS_CLEAN", IS_CLEAN_LOCAL_MESSAGE);
            intent.putExtra("TYPE", TYPE_CLEAN_MESSAGE);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking is paired with the end calls in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Reloads name, members and kidId every time the screen becomes visible again.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_IMAGE){
            if(resultCode == RESULT_OK){
                // Only the first path is used, since the selector was limited to one image. It is
                // passed to CutActivity as "imgpath", and the crop result returns as
                // REQUEST_CUT_BACK.
                List<String> path = data.getStringArrayListExtra("select_result");
                LogUtils.e(TAG,"图片的位置:"+path.get(0));
                Intent intent = new Intent(ChatGroupDetailedActivity.this,CutActivity.class);
                intent.putExtra("imgpath",path.get(0));
                startActivityForResult(intent,REQUEST_CUT_BACK);
            }
        }else if(requestCode == REQUEST_CUT_BACK){//cut activity
            if(resultCode == RESULT_OK){
                // The cropped image arrives as the byte array "bitmap". It is decoded and shown
                // right away, before the upload, so the view changes even if the upload later
                // fails.
                if(data.getByteArrayExtra("bitmap") != null){
                    IS_LOAD_CUTPIC = true;
                    LogUtils.e(TAG, "图片裁剪图片完成");
                    byte[] bis = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    LogUtils.e(TAG,"bitmap 是否为空:"+bitmap.getByteCount());
                    ivGroupIcom.setImageBitmap(bitmap);
                    // The time-based suffix gives each saved icon its own file name.
                    String iconFileName = "userIcon_" + CommonUtil.fileTimeName();
                    localCutPicURL = new FileUtils(this).getStorageDirectory() + File.separator + iconFileName + ".png";
                    new FileUtils(this).saveBitmap(bitmap, iconFileName);
                    LogUtils.e(TAG, "得到的路径:" + localCutPicURL);
                    cutImgFile = new File(localCutPicURL);
                    // The server receives the group id, plus the current icon path or an empty
                    // string when the group has no icon yet.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", String.valueOf(groupId));
                    if(TextUtils.isEmpty(groupIcon)){
                        params.put("icon", "");
                    }else{
                        params.put("icon", groupIcon);
                    }
                    // onError only shows a HUD message, and the stored icon stays unchanged in
                    // that case.
                    new OkHttpUtils(this).uploadFile(CommonURL.UPLOAD_GROUPIMG, new File[]{cutImgFile}, params, new ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            SVProgressHUD.showErrorWithStatus(ChatGroupDetailedActivity.this, "网络请求失败...", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                // A status of 0 means success. The "data" field is itself a JSON
                                // string, so it is parsed a second time to read "icon".
                                JSONObject json = JSONObject.parseObject(response);
                                int status = json.getIntValue("status");
                                if (status == 0) {
                                    String icon = JSONObject.parseObject(json.getString("data")).getString("icon");
                                    // The update runs only if a row exists, and it changes the
                                    // icon on every row with this group id regardless of user.
                                    ArrayList<GroupInfoDB> list = (ArrayList<GroupInfoDB>) DataSupport.where("groupid = ?", "" + groupId).find(GroupInfoDB.class);
                                    if(list != null && list.size() > 0){
                                        ContentValues values = new ContentValues();
                                        values.put("icon" , icon);
                                        DataSupport.updateAll(GroupInfoDB.class,values,"groupid =? " , "" + groupId);
                                    }
                                    // The local copy is removed only after a status-0 response; an
                                    // error or a non-zero status leaves the file on storage.
                                    if(cutImgFile.exists()){
                                        cutImgFile.delete();
                                    }
                                }
                            }
                        }
                    });
                }
            }else{
                // Shown when the crop screen returns without RESULT_OK.
                showMsg("未设置图片");
            }
        }
    }

    /**
     * Posts the userId from SharedPreferences and kidId to DELETE_KID. On status 0 it deletes the
     * group locally and returns TYPE_DELETE_GROUP to the caller; otherwise it shows the message
     * CommonMsg maps from the status.
     */
    private void deleteKid(){
        JSONObject jsonDelete = new JSONObject();
        jsonDelete.put("userId",SharePreferenceUtils.getInstance(getApplicationContext()).readString("userId"));
        jsonDelete.put("kidId", kidId);
        new OkHttpUtils(this).Post(CommonURL.DELETE_KID, jsonDelete, new ResultCallback<MyJsonMessage<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                SVProgressHUD.showErrorWithStatus(ChatGroupDetailedActivity.this, "网络请求失败...", SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
            }

            @Override
            public void onResponse(MyJsonMessage<String> response) {
                if(response.getStatus() == 0){
                    DBUtils.newInstance(ChatGroupDetailedActivity.this);
                    DBUtils.deleteGroupForId(groupId);
                    Intent intent = new Intent();
                    intent.putExtra("TYPE",TYPE_DELETE_GROUP);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    SVProgressHUD.showInfoWithStatus(ChatGroupDetailedActivity.this,CommonMsg.getMessageToast(response.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
                }
            }
        });
    }

    /**
     * Shows one cell per member plus one trailing extra cell after them.
     */
    class GridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GroupMemberDB> list;
        private Context context;

        public GridViewAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupMemberDB> list) {
            this.list = list;
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // For example, 3 members give 4 cells: positions 0 to 2 are members and position 3 is
            // the extra cell. A null list gives 0 cells.
            return list == null ? 0 : list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holer = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gridview_groupdetailed, null);
                holer = new ViewHolder();
                holer.baby_image = (ImageView) convertView.findViewById(R.id.baby_image);
                holer.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
                convertView.setTag(holer);
            } else {
                holer = (ViewHolder) convertView.getTag();
            }
            // The extra cell loads the add image from assets and sets its label, then hides both
            // views.
            if (position == list.size()) {
                LogUtils.e(TAG, "最后一个");
                String assetsUrl = ImageDownloader.Scheme.ASSETS.wrap("group_detailed_gridview_add.png"); //assets URI
                ImageLoader.getInstance().displayImage(assetsUrl, holer.baby_image);
                holer.tv_nick.setText("添加");
                holer.baby_image.setVisibility(View.GONE);
                holer.tv_nick.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(list.get(position).getIcon())) {
                    ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL + list.get(position).getIcon(), holer.baby_image);
                }
                holer.tv_nick.setText(list.get(position).getNickName());
            }
            // The click listener is replaced on every bind because convertView is recycled. The
            // size is passed so the click can recognise the extra cell.
            holer.baby_image.setOnClickListener(new OnItemClick(position, list.size()));
            return convertView;
        }

        class ViewHolder {
            public ImageView baby_image;
            public TextView tv_nick;
        }

        /**
         * Captures the position and the member count at bind time and reads the adapter's current
         * list when clicked.
         */
        class OnItemClick implements View.OnClickListener {
            private int positon;
            private int size;

            private OnItemClick(int positon, int size) {
                this.positon = positon;
                this.size = size;
            }

            @Override
            public void onClick(View view) {

                // Only members with membertype 1 open ChatFriendDetailedActivity, with their
                // memberId as "sendId". Other member types and the extra cell do nothing.
                if (positon != size) {
                    if (list.get(positon).getMemberType() == 1) {
                        Intent toFriend = new Intent(ChatGroupDetailedActivity.this, ChatFriendDetailedActivity.class);
                        toFriend.putExtra("sendId", list.get(positon).getMemberId());
                        startActivity(toFriend);
                    }
                }
            }
        }
    }

    private class OnSwitcherListner implements SwitcherButton.onSwitcherButtonClickListener {
        @Override
        public void onClick(boolean state) {
            int stateCode;
            // true stores 1 and false stores 0, the same encoding initViews reads, where 0 draws
            // the left side.
            if (state) {
                LogUtils.e(TAG, "关");
                stateCode = 1;
            } else {
                LogUtils.e(TAG, "开");
                stateCode = 0;
            }
            ContentValues values = new ContentValues();
            values.put("mutemode", stateCode);
            // Filters on both groupid and userid, whereas initViews reads the first row by groupid
            // alone. The number of changed rows is only logged.
            int c = DataSupport.updateAll(GroupInfoDB.class, values, "groupid = ? and userid = ? ", "" + groupId, "" + userId);
            LogUtils.e(TAG, "保存数据库影响的行数" + c);

        }
    }

}
