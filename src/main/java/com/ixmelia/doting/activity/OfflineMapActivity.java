/*
 * Lists the files in the offline-map folder as cities, each named by its file name without the
 * extension and sized by FileSizeUtil, in an adapter that reports deletes back through the
 * BtnDelete callback. The files list runs parallel to the adapter's cities, so a delete position
 * removes the matching file from the list and then deletes it from disk, recursing into folders.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.OffineMapAdapter;
import com.ixmelia.doting.utils.FileSizeUtil;
import com.ixmelia.doting.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 离线地图：列出离线地图文件夹里的城市（名称、大小），可删除
 */
public class OfflineMapActivity extends BaseActivity implements View.OnClickListener, OffineMapAdapter.BtnDelete {

    private ImageView ivBack;
    private ListView listView;
    private OffineMapAdapter<OfflineMapCity> adapter;
    /**
     * Same order as the adapter's cities, so a delete position indexes both.
     */
    private ArrayList<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        initViews();
        initEvents();
        loadCities();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_offline_map);
        ivBack = showBackImg();
        showTitle("离线地图");
        listView = (ListView) findViewById(R.id.listview_offline_map);
        listView.setEmptyView(findViewById(R.id.txt_offline_empty));
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
        adapter = new OffineMapAdapter<OfflineMapCity>(this);
        adapter.setBtnDelete(this);
        listView.setAdapter(adapter);
    }

    private void loadCities() {
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] list = new File(new FileUtils(this).getOffineMapDir()).listFiles();
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        if (list != null) {
            for (File file : list) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                OfflineMapCity city = new OfflineMapCity();
                // Strips the last extension, so "city.dat" becomes "city", while ".hidden" has its
                // dot at index 0 and keeps its whole name.
                city.setCity(dot > 0 ? name.substring(0, dot) : name);
                city.setSize(FileSizeUtil.getSize(file));
                cities.add(city);
                files.add(file);
            }
        }
        adapter.setmList(cities);
    }

    /**
     * The adapter calls this with the row position before it removes the row itself.
     */
    @Override
    public void onDelete(Object... obj) {
        // Removing the entry from files, not just reading it, keeps later positions aligned with
        // the adapter's rows.
        delete(files.remove((int) (Integer) obj[0]));
    }

    private void delete(File file) {
        // Children are deleted first because a directory can only be removed once it is empty; for
        // a plain file listFiles returns null.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
