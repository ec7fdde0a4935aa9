/*
 * Fetches the app-update description with an HTTP GET from the URL in the "updataurl" string
 * resource and parses the response with UpdataInfoParser.
 */
package com.ixmelia.doting.service;

import android.content.Context;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.UpdataInfo;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.UpdataInfoParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdataInfoService {

	private Context context;
	public UpdataInfoService(Context context) {
		this.context = context;
	}

	/**
	 * 从服务器返回更新APK的信息
	 * 
	 * @return 更新信息，失败时为 null
	 */
	public UpdataInfo getUpdataInfo(int urlid) {
		String path = context.getResources().getString(R.string.updataurl);
		LogUtils.e("path", "--->" + path);
		UpdataInfo updataInfo = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a 5-second limit. Any failure while connecting, reading
			// or parsing is printed, and the method then returns null.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			LogUtils.e("InputStream", "--->9999999" + is.toString());
			updataInfo = UpdataInfoParser.getUpdataInfo(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream and the socket, whether the parse succeeded or not.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return updataInfo;

	}

	
	
}
