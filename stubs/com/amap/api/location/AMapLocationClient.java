// Stand-in for the location SDK's AMapLocationClient: after startLocation it reports one position, on the
// main thread, taken from the system property doting.location ("lat,lng"; Beijing's centre when unset).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			String[] p = System.getProperty("doting.location", "39.9087,116.3975").split(",");
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())));
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
