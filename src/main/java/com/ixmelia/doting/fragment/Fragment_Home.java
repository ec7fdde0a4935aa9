/*
 * Runs the home tab: a top ad banner of local drawables looked up by name, sized to half the
 * screen width, plus a six-icon grid whose colored or plain image set depends on whether the
 * current user has saved group records. onActivityCreated drives setup in order: view lookup and
 * the plain icon set, image-loader options, banner pages and size, a server version check, then a
 * broadcast receiver that re-checks the group records. onResume and onPause start and stop banner
 * paging and page analytics, and onDestroy unregisters the receiver. Grid item 0 plays a shrink
 * animation and opens another activity after 300 ms, and the other items show a "development"
 * notice.
 */
package com.ixmelia.doting.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.DoudingActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.adapter.MyGridAdapter;
import com.ixmelia.doting.bean.db.GroupInfoDB;
import com.ixmelia.doting.bean.json.ApkVersion;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.DBUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.LocalImageHolderView;
import com.ixmelia.doting.view.MyGridView;
import com.ixmelia.doting.view.PublicNoticeUpDataAppView;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 主页面
 */
public class Fragment_Home extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, OnItemClickListener {


    //保存宝贝信息成功的全局广播
    public static final String INTENT_FLAG_SAVE_SUCCESS_GROOUP = "android.intent.action.SAVE_SUCCESS_GROOUP";

    //有小孩
    public static int HAVE_KID = 3;
    //没有小孩 ，本地默认图片
    public static int NO_KID = 5;

    //广告图片轮播
    private RelativeLayout layoutVp;
    /**
     * Found in initViews and used by loadLocalDatas, onResume and onPause, so every lifecycle
     * callback that touches it depends on onActivityCreated having run first.
     */
    private ConvenientBanner convenientBanner;//顶部广告条

    private TextView tv_title;
    /**
     * 显示错误信息
     */
    public TextView errorText;
    private View layout_head;//主界面头view
    private Activity ctx;
    private List<String> networkImages;//网络图片
    private SharePreferenceUtils sp;
    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView hands back this same
     * instance each time instead of inflating again.
     */
    private View layout;
    private String TAG = "Fragment_Home";

    private MyGridView gridview;
    private MyGridAdapter gridViewAdapter;
    //六个图片硬编码，有小孩 、没小孩
    public int[] imgs =
            {R.drawable.one_baby_color,
                    R.drawable.one_old,
                    R.drawable.one_car,
                    R.drawable.one_school,
                    R.drawable.one_find,
                    R.drawable.one_products
            };
    public int[] imgs_normal =
            {R.drawable.one_baby,
                    R.drawable.one_old,
                    R.drawable.one_car,
                    R.drawable.one_school,
                    R.drawable.one_find,
                    R.drawable.one_products
            };

    /**
     * 本地广告图片
     */
    private ArrayList<Integer> localImages = new ArrayList<Integer>();
    private static ImageLoader imageLoader;
    /**
     * Static, so the options built in onActivityCreated are kept for the process and built only
     * while this is still null.
     */
    private static DisplayImageOptions di_options;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private ListView lvContact;
    //升级画面
    private PublicNoticeUpDataAppView upDataAppView;
    private MainActivity parentActivity;
    //加载界面布局

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On the first call the layout is inflated with no parent. On later calls the cached view
        // is detached from its old parent first, because a View that still has a parent cannot be
        // added to another one.
        LogUtils.e(TAG, "onCreateView");
        /**避免重复加载布局**/
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(
                    R.layout.fragment_home, null);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume");

        //友盟统计
        MobclickAgent.onPageStart(TAG);
        // Auto-paging every 2000 ms starts on each resume and is stopped in onPause, so the banner
        // only turns while the page is in front.
        convenientBanner.startTurning(2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause");

        //友盟统计
        MobclickAgent.onPageEnd(TAG);

        //停止广告自动翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must come first: loadLocalDatas, the banner sizing and the update check all
        // use views it looks up from the cached layout.
        super.onActivityCreated(savedInstanceState);

        //初始化view界面
        initViews();
        LogUtils.e(TAG, "onActivityCreated");
        /**
         * 图片下载
         */
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        //加载图片
        if (di_options == null) {
            di_options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.empty_photo)
                    .showImageForEmptyUri(R.drawable.empty_photo)
                    .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                    .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0))
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                    .build();
        }

        //通过指定宽高来控制广告条的比例（宽:高 = 2:1）
        loadLocalDatas();
        // Example: a 1080 px wide display gives height 1080 / 2 = 540. Integer division drops the
        // remainder, so a 1081 px display also gives 540.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = width / 2;
        LogUtils.e(TAG, "  广告控件的宽高:  width" + width + "  height " + height);

        // New params replace whatever layout params layoutVp had from XML; only width and height
        // are set here.
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(width, height);
        layoutVp.setLayoutParams(fl);
        //检测更新
        checkAppUpData();

        //广播
        sp = SharePreferenceUtils.getInstance(getActivity());
        // sp is assigned just above, before registration, because the receiver reads the userId
        // through it.
        IntentFilter intentFilter = new IntentFilter(INTENT_FLAG_SAVE_SUCCESS_GROOUP);
        getActivity().registerReceiver(receiver, intentFilter);

    }

    /**
     * Loads the group records stored for the saved userId. A null or empty result selects the
     * plain icons; one or more records select the colored set. The grid is then re-animated
     * through setGridViewImage.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //根据本地是否保存了小孩信息切换图片
                ArrayList<GroupInfoDB> groupInfo = DBUtils.loadAllGroupInfoByUserId(sp.readString("userId"));//根据用户id 查询数据
                if (groupInfo != null && groupInfo.size() > 0) {
                    setGridViewImage(HAVE_KID);
                } else {
                    setGridViewImage(NO_KID);
                }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
            // Pairs with the registration in onActivityCreated.
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Looks up every view from the cached layout. It sets the grid adapter and shows the plain
     * icon set until the receiver reports saved group records. upDataAppView.init() runs here,
     * before checkAppUpData can make the view visible.
     */
    private void initViews() {
        //广告条
        convenientBanner = (ConvenientBanner) layout.findViewById(R.id.convenientBanner);

        //设置控件的长宽
        layoutVp = (RelativeLayout) layout.findViewById(R.id.layout_vp);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        upDataAppView = (PublicNoticeUpDataAppView) layout.findViewById(R.id.publicnoticeview);

        //更新提示
        upDataAppView.init();
        gridview = (MyGridView) layout.findViewById(R.id.gridview);
        gridViewAdapter = new MyGridAdapter(getActivity());
        gridview.setAdapter(gridViewAdapter);
        gridview.setOnItemClickListener(this);
        setGridViewImage(NO_KID);

    }


    //设置gridview图片的列表动画效果
    private void setShowAmin() {
        // 添加弹力效果
        SpringChain springChain = SpringChain.create(40, 6, 50, 7);
        // If the grid has not laid out any children yet, for example while it is still being set
        // up, the method returns and no animation runs.
        int childCount = gridview.getChildCount();
        if (childCount == 0)
            return;
        // One chained spring per visible child. Each listener moves its own view vertically by the
        // spring's current value.
        for (int i = 0; i < childCount; i++) {
            final View view = gridview.getChildAt(i);

            springChain.addSpring(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    view.setTranslationY((float) spring.getCurrentValue());
                }
            });
        }

        // 对每个子Spring设置开始值
        List<Spring> springs = springChain.getAllSprings();
        // Every spring starts at 400, so each child begins 400 px below its place. The chain then
        // takes spring index 1 as the control spring and drives it to 0, so the children spring
        // back into place one after another.
        for (int i = 0; i < springs.size(); i++) {
            Spring spr = springs.get(i);
            spr.setCurrentValue(400);
        }
        // 以第二个spring为控制spring，使其回到0
        springChain.setControlSpringIndex(1).getControlSpring().setEndValue(0);
    }

    /**
     * 初始化本地图片数据
     */
    private void loadLocalDatas() {
        // Loads four images named ad_5 through ad_8. A name with no drawable adds -1 to the list,
        // as returned by getResId. The list is emptied first, as this runs again when the view is
        // created again.
        localImages.clear();
        for (int position = 5; position < 9; position++)
            localImages.add(getResId("ad_" + position, R.drawable.class));

        // Pages are built from localImages through LocalImageHolderView. Banner clicks go to this
        // fragment's onItemClick(int), not to the grid handler.
        convenientBanner
                .setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                        //设置两个点图片作为翻页指示器
                .setPageIndicator(
                        new int[]{R.drawable.ic_page_indicator,
                                R.drawable.ic_page_indicator_focused}) //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this);

        // The transformer class is resolved by its simple name and created by reflection, which
        // needs a public no-argument constructor.
        String transforemerName = AccordionTransformer.class.getSimpleName();
        try {
            Class<?> transforemer = Class.forName("com.ToxicBakery.viewpager.transforms." + transforemerName);
            ABaseTransformer abaseTransformer = (ABaseTransformer) transforemer.newInstance();
            convenientBanner.getViewPager().setPageTransformer(true, abaseTransformer);
            //部分3D特效需要调整滑动速度
            if (transforemerName.equals("StackTransformer")) {
                convenientBanner.setScrollDuration(1200);
            }

        } catch (ClassNotFoundException e) {
            // On any of the three reflection failures the stack trace is printed and the banner
            // keeps its default page transformer.
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id的变量名，获得该id
     *
     * @param variableName 这个xxxx.png的图片，在R文件夹中 的静态id
     * @param c            R.drawable.class
     * @return 变量名的id
     */
    public static int getResId(String variableName, Class<?> c) {
        // Reads the static int field with the given name, for example "ad_5" on R.drawable.class
        // returns the id of R.drawable.ad_5. The object passed to getInt is ignored because the
        // field is static. A missing name throws NoSuchFieldException, which is caught, and -1 is
        // returned.
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 给gridview设置图片
     *
     * @param type 图片的类型，有小孩用彩色图片，没小孩用默认图片
     */
    public void setGridViewImage(int type) {
        // Any type other than HAVE_KID or NO_KID leaves the adapter's images unchanged, but the
        // spring animation still runs.
        if (type == HAVE_KID) {
            gridViewAdapter.setImages(imgs);
        } else if (type == NO_KID) {
            gridViewAdapter.setImages(imgs_normal);
        }
        LogUtils.e(TAG, "ONRESUME 设置动画");
        setShowAmin();
    }

    /**
     * gridview条目点击
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, final int position,
                            long arg3) {
        // The variable is assigned only in case 0, where the delayed runnable uses it.
        Spring spring;
        switch (position) {
            case 0:
                //放大缩小动画
                spring = imageViewClickAmin(view);
                // After 300 ms the shrink has had time to play. DoudingActivity is opened with
                // kidId -1, and the spring's end value is set back to 0 so the icon returns to
                // full size.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //跳转
                        Intent intent = new Intent(getActivity(), DoudingActivity.class);
                        intent.putExtra("kidId", -1);
                        startActivity(intent);
                        spring.setEndValue(0);
                    }
                }, 300);

                break;
            case 1:
                // Positions 1 to 6 only show the same "development" notice from string resources.
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;

            case 2://汽车
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;
            case 3:
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;
            case 4://宝贝发现
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;
            case 5:
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;
            case 6:
                SVProgressHUD.showInfoWithStatus(getActivity(), getResources().getString(R.string.development), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                break;
        }
    }

    //点击相应图标的 放大缩小动画
    private Spring imageViewClickAmin(View myView) {
        // A fresh SpringSystem and spring are made on each click. Tension 100 with friction 2
        // gives a lightly damped, bouncy motion.
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                float value = (float) spring.getCurrentValue();
                // The spring value maps to scale as 1 - value * 0.5. Value 0 gives 1.0 (full size)
                // and value 1 gives 0.5 (half size). Overshoot from the low friction can briefly
                // go past either end.
                float scale = 1f - (value * 0.5f);
                myView.setScaleX(scale);
                myView.setScaleY(scale);
            }
        });
        // Starts the shrink toward half size. The caller resets the end value to 0 to grow the
        // icon back.
        spring.setEndValue(1);
        return spring;
    }

    /**
     * 点击按钮监听器
     */
    @Override
    public void onClick(View v) {
        // No view id is handled here; every click falls through to the default branch.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void checkAppUpData() {
        // Posts an empty JSON object to the version URL. Network errors are ignored, so no update
        // notice appears when the request fails.
        OkHttpUtils okHttpUtils = new OkHttpUtils(getActivity());
        String url = CommonURL.VERSION_APK;
        JSONObject json = new JSONObject();
        okHttpUtils.Post(url, json, new ResultCallback<MyJsonMessage<ApkVersion>>() {

            @Override
            public void onError(Request arg0, Exception arg1) {
            }

            @Override
            public void onResponse(MyJsonMessage<ApkVersion> response) {
                // The notice is shown only when data is present and the local code is lower than
                // newVersion. For example, local 3 and server "4" shows it. A non-numeric
                // newVersion makes parseInt throw NumberFormatException.
                if (response.getData() != null
                        && getVersionCode() < Integer.parseInt(response.getData().getNewVersion())) {
                    LogUtils.e(TAG, "有更新........");
                    upDataAppView.setVisibility(View.VISIBLE);
                    upDataAppView.setViewShow(response.getData().getDownUrl(), response.getData().getNote());
                }
            }
        });
    }

    private int getVersionCode() {

        // An empty result skips parsing, so any read failure leaves the version code at 0.
        String result = "";
        try {
            // The whole asset is read as UTF-8 and must hold a JSON object with a "versioncode"
            // key.
            InputStream in = getResources().getAssets().open("versioncode.txt");
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        int versioncode = 0;
        if (!TextUtils.isEmpty(result)) {
            com.alibaba.fastjson.JSONObject object = JSONObject
                    .parseObject(result);
            // fastjson's getIntValue returns 0 when the key is absent, so a missing key behaves
            // like an unreadable file and any server version above 0 counts as newer.
            versioncode = object.getIntValue("versioncode");
            LogUtils.e(TAG, "versionCode  ..." + versioncode);
        }

        return versioncode;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * 图片切换 选中
     */
    @Override
    public void onPageSelected(int position) {
        // Only logs the selected page index.
        LogUtils.e(TAG, "监听到翻到第" + position + "了");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 点击广告图片的回调
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        // Called by the banner for ad clicks; it only logs the clicked position.
        LogUtils.e(TAG, "点击了第" + position + "个");
    }


}
