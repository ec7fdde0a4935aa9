/*
 * Lists nearby people in a ListViewCompat; each row is wrapped in a SlideView, so a swipe shows
 * delete and edit actions. onCreate builds the header and the list, then calls loadData(0).
 * loadData sleeps 700 ms on a worker thread, builds a result with getData and sends it to handler
 * as a Message. On the main thread, handler replaces or extends mNearByList according to msg.what,
 * then refreshes SlideAdapter, which reads that same list directly. onSlide keeps at most one row
 * open, and onResume and onPause report the page start and end to MobclickAgent.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.NearByPeople;
import com.ixmelia.doting.swipedelete.ListViewCompat;
import com.ixmelia.doting.swipedelete.SlideView;
import com.ixmelia.doting.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NearByPeopleActivity_bak extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener {

    /**
     * Used both as the log tag and as the page name given to MobclickAgent.
     */
    private static final String TAG = "NearByPeopleActivity";
    private View head;
    private TextView tvTitle;
    private ImageView ivBack;
    private ScrollView scrollview;
    private ListViewCompat mListView;
    private SlideAdapter adapter;
    /**
     * The one list that the activity and the adapter share: handler writes to it and SlideAdapter
     * reads from it, both on the main thread.
     */
    private List<NearByPeople> mNearByList = new ArrayList<>();


    /**
     * ImageLoader 实例
     */
    private static ImageLoader imageLoader;
    /**
     * 设置ListView Item 图片属性
     */
    private static DisplayImageOptions di_options;
    /**
     * The row that is open right now; it stays null until some row reports status 2.
     */
    private SlideView mLastSlideViewWithStatusOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_bak);

        // initViews must run first, because initEvents uses mListView, adapter and ivBack, all of
        // which it sets.
        initViews();
        initEvents();
        // A what value of 0 takes the refresh branch, so the result replaces the list contents.
        loadData(0);

    }

    @Override
    protected void initViews() {
        mListView = (ListViewCompat) findViewById(R.id.nearby_people_list);
        adapter = new SlideAdapter();
        head = findViewById(R.id.head_nearby);
        ivBack = (ImageView) head.findViewById(R.id.img_back);
        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        tvTitle.setText("附近的人");
    }

    @Override
    protected void initEvents() {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void getPeoples() {
    }

    /**
     * The what value travels inside the message so that handleMessage can pick its branch. The
     * sleep runs on a new thread, so the UI is not blocked.
     */
    private void loadData(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待700ms
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The handler field is set up when the activity is constructed, so it already
                // exists here. getData runs on this worker thread, but the message is handled on
                // the main thread.
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = getData();
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 处理加载结果: 0 刷新, 1 加载更多, 2 已加载全部
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This cast holds because every message in this class carries the List returned by
            // getData.
            List<NearByPeople> result = (List<NearByPeople>) msg.obj;

            switch (msg.what) {
                // Refresh: clears the list before adding the result, so the new rows take the
                // place of the old ones.
                case 0:
                    mListView.onRefreshComplete();
                    mNearByList.clear();
                    mNearByList.addAll(result);

                    LogUtils.e(TAG, "附近的人加载数据完成-----" + result.size());

                    break;
                // Load more: appends the result after the existing rows.
                case 1:
                    mListView.onLoadComplete();
                    mNearByList.addAll(result);
                    break;
                // Everything is loaded: the list is left unchanged and only a toast is shown.
                case 2:
                    mListView.onLoadComplete();
                    Toast.makeText(NearByPeopleActivity_bak.this, "已加载全部！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }

            // Runs for every what value, after the list has changed, so the adapter redraws from
            // the current mNearByList.
            mListView.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }

        ;
    };


    /**
     * 数据总条数
     */
    private int allCount = 40;


    /**
     * Builds the result that handleMessage receives. As written, the ten-pass loop adds nothing,
     * so the returned list has size 0.
     */
    public List<NearByPeople> getData() {
        List<NearByPeople> result = new ArrayList<NearByPeople>();
        for (int i = 0; i < 10; i++) {
        }
        return result;
    }

    /**
     * Reads and removes entries in the outer activity's mNearByList rather than keeping a list of
     * its own.
     */
    class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SlideAdapter() {
            super();

            mInflater = LayoutInflater.from(NearByPeopleActivity_bak.this);
            // Each construction fetches the ImageLoader singleton and initialises it with the
            // default configuration for this activity.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(NearByPeopleActivity_bak.this));

            // di_options is static, so it is built only the first time an adapter is created and
            // is then shared by later ones.
            if (di_options == null) {
                di_options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.empty_photo) // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.empty_photo) // 设置图片加载或解码过程中发生错误显示的图片
                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                        .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                        .displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
                        .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
                        .displayer(new SimpleBitmapDisplayer()) // 直接显示图片
                        .handler(new Handler())
                        .build();
            }

        }

        @Override
        public int getCount() {
            return mNearByList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNearByList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's id is just its position, so the ids shift whenever a row is deleted.
            return position;
        }

        /**
         * Returns the shared list itself, so changes made by the caller show up in the activity.
         */
        public List<NearByPeople> getList() {
            return mNearByList;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a SlideView, so a recycled convertView can be
            // cast and reuses the holder stored in its tag.
            SlideView slideView = (SlideView) convertView;

            ViewHolder holder;
            if (slideView == null) {
                // The row is inflated with no parent and then wrapped, so the holder's lookups
                // search inside the SlideView that now holds it.
                View itemView = mInflater.inflate(R.layout.item_of_nearby, null);
                slideView = new SlideView(NearByPeopleActivity_bak.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);

                // Every new row reports its slides to the activity's onSlide, which closes any
                // other open row.
                slideView.setOnSlideListener(NearByPeopleActivity_bak.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            NearByPeople people = (NearByPeople) getItem(position);
            // Binds the row to the entry and closes it. A recycled row that was left open then
            // starts closed at its new position.
            people.slideView = slideView;
            people.slideView.shrink();
            imageLoader.displayImage(people.getHeadUrl(), holder.mIvUserImg, di_options);
            holder.mTvUsername.setText(people.getName());
            // Listeners are set again on every bind so that they capture the current position.
            // Delete removes that index from the shared list and redraws.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mNearByList.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(NearByPeopleActivity_bak.this, "删除" + position + "个条",
                            Toast.LENGTH_SHORT).show();
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Edit only redraws and shows a toast; the data is not changed.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(NearByPeopleActivity_bak.this, "编辑" + position + "个条",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return slideView;
        }

        /**
         * Looks up each child view once when a row is created; later binds reuse these references
         * through the row's tag.
         */
        private class ViewHolder {

            ImageView mIvUserImg;
            TextView mTvUsername;
            TextView mTvLocation;
            TextView mTvChat;
            TextView mTvChatNum;

            TextView deleteHolder;
            TextView edit;

            public ViewHolder(View v) {
                mIvUserImg = (ImageView) v.findViewById(R.id.ci_usrimg);
                mTvUsername = (TextView) v.findViewById(R.id.tv_nearby_name);
                mTvLocation = (TextView) v.findViewById(R.id.tv_nearby_location);
                mTvChat = (TextView) v.findViewById(R.id.tv_nearby_chat);
                mTvChatNum = (TextView) v.findViewById(R.id.tv_nearby_chat_msg_number);
                deleteHolder = (TextView) v.findViewById(R.id.delete);
                edit = (TextView) v.findViewById(R.id.edit);

            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only shows a toast with the clicked position.
        Toast.makeText(this, "onItemClick position=" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSlide(View view, int status) {
        LogUtils.e(TAG, "滑动删除的监听");

        // Closes the previously opened row when a different row slides; only status 2 records the
        // new row.
        if (mLastSlideViewWithStatusOn != null
                && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: 已展开
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page then resumes the session; onPause ends them in reverse order, so each
        // start is matched by an end.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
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

}
