/*
 * Lets the user write a post, attach up to nine local images and publish both to the community
 * endpoint. Images are added through a bottom popup that opens either the camera or a multi-image
 * selector. Results come back through onActivityResult, which refills imageList; GridAdapter holds
 * that same list, so it redraws after setData. Publishing shows a progress HUD through the
 * handler, compresses the images on a worker thread, then on the UI thread calls UpLoad or
 * UpLoadWithFile. On status 0, both callbacks set RESULT_OK and finish after one second.
 */
package com.ixmelia.doting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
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
import com.ixmelia.doting.utils.UpLoadPicBitMapUtil;
import com.ixmelia.doting.view.CustomPopWindow;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态类
 */
public class PublicDynamicsActivity extends BaseActivity implements
		View.OnClickListener, CustomPopWindow.mOnItemClickListner {
	/**
	 * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private String TAG = "PublicDynamicsActivity";
	private View parentView;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private ImageView imgBack;
	/**
	 * Static, so it is shared by every instance of this activity; showPopWindow sets it to
	 * CURRENT_POPWINDOW_PHOTO.
	 */
	private static int CURRENT_POPWINDOW = -1;
	private static int CURRENT_POPWINDOW_PHOTO = 1;
	private static int CURRENT_POPWINDOW_MENUBACK = 2;
	/**
	 * Output file for the camera; showCameraAction creates it and the TAKE_PICTURE branch of
	 * onActivityResult decodes it, so that branch relies on this having been set first.
	 */
	private File mTmpFile;
	/**
	 * Request code for MultiImageSelectorActivity; its result replaces imageList.
	 */
	private final int REQUEST_IMAGE = 200;
	/**
	 * Request code for MyImagePagerActivity; its returned list replaces imageList.
	 */
	private final int REQUEST_PHONE = 300;
	/**
	 * Local file paths of the attached images. The same instance is handed to GridAdapter, so
	 * changes here appear in the grid once setData or notifyDataSetChanged runs.
	 */
	private ArrayList<String> imageList;
	private static final int GET_IMAGE_VIA_CAMERA = 410;// 拍照
	private View mainView;
	private EditText shareContentET;
	private Button okPublic;
	public final static int REQUEST_ADD = 500;

	private static final int TAKE_PICTURE = 1;

	private int WIDTH;
	private int HEIGHT;
	public static Bitmap bimap;// 默认加号图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_dynamics);
		initViews();
		initEvents();
		// The grid click listener reads this list only when clicked, so creating it after
		// initEvents is enough.
		imageList = new ArrayList<String>();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		WIDTH = wm.getDefaultDisplay().getWidth();
		HEIGHT = wm.getDefaultDisplay().getHeight();

		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除gridview点击时的黄色背景
		adapter = new GridAdapter(this);
		// The list must be set before setAdapter, because getCount calls list.size() and would
		// fail on a null list.
		adapter.setData(imageList);
		noScrollgridview.setAdapter(adapter);
		LogUtils.e(TAG, "onCreate");
		// Only the first path is ever saved, and only after a selector result flagged
		// TAKE_PICTURE; see onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.getString("imageList") != null) {
			imageList.add(savedInstanceState.getString("imageList"));
		}
		// Called again so the grid is notified of any path restored above.
		adapter.setData(imageList);
	}

	@Override
	protected void initViews() {
		getHeadView(R.id.head_public_dynamic);
		imgBack = showBackImg();
		showTitle("发表");
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		okPublic = (Button) findViewById(R.id.ok_public);
		windowPhoto = new CustomPopWindow(this);
		mainView = findViewById(R.id.rela_public_dynamic);
		shareContentET = (EditText) findViewById(R.id.et_public_dynamic);
	}

	@Override
	protected void initEvents() {
		imgBack.setOnClickListener(this);
		windowPhoto.setItemClickListner(this);
		okPublic.setOnClickListener(this);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("static-access")
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The cell after the last image is the add tile. For example, with three images,
				// positions 0 to 2 open the viewer and position 3 opens the popup.
				if (position == imageList.size()) {
					// The keyboard is hidden first so it does not cover the popup anchored at the
					// bottom.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
					}
					showPopWindow(windowPhoto);
				} else {
					Intent intent = new Intent(PublicDynamicsActivity.this,
							MyImagePagerActivity.class);
					// The viewer gets the whole list plus the tapped index and may return an
					// edited list under REQUEST_PHONE.
					intent.putExtra("image_urls", imageList);
					intent.putExtra("image_index", position);
					startActivityForResult(intent, REQUEST_PHONE);

				}
			}
		});
	}

	CustomPopWindow windowPhoto;
	private List<NormalData> menuDataPhoto = new ArrayList<NormalData>();

	/**
	 * The menu entries are rebuilt from the string array on every open; clearing first keeps
	 * repeated opens from doubling them. The popup's width is matched to mainView and it is shown
	 * at the bottom.
	 */
	private void showPopWindow(CustomPopWindow window) {
		window.setColor(getResources().getColor(R.color.main_style_color));
		String[] photo = getResources().getStringArray(R.array.photo);
		menuDataPhoto.clear();
		for (int i = 0; i < photo.length; i++) {
			NormalData object = new NormalData(photo[i]);
			menuDataPhoto.add(object);
		}
		window.setmData(menuDataPhoto);
		window.setWidth(mainView.getWidth());
		window.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
		CURRENT_POPWINDOW = CURRENT_POPWINDOW_PHOTO;

	}

	private void hidePopWindow(CustomPopWindow window) {
		window.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.ok_public:// 发表
			String shareContent = shareContentET.getText().toString();

			// Empty text only shows a toast; nothing is uploaded, even when images are attached.
			if (shareContent != null && !shareContent.equals("")) {
				// The message goes to the main-thread handler, so the HUD appears after this click
				// handler returns.
				Message msg = handler.obtainMessage();
				msg.sendToTarget();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("userId",
						SharePreferenceUtils.getInstance(this).readString(
								"userId"));
				params.put("shareContent", shareContent);
				if (imageList.size() == 0) {
					UpLoad(params);
				} else {
					// 压缩图片，等待完成后再上传
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// Compression runs on this worker thread, which keeps decoding and
							// re-encoding each image off the UI thread.
							File file[] = new File[imageList.size()];
							for (int i = 0; i < file.length; i++) {
								file[i] = new File(imageList.get(i));
							}
							// An image is left out if compressImage returns an empty path or
							// throws FileNotFoundException; the compressed copies use quality 90.
							final ArrayList<File> compressed = new ArrayList<File>();
							for (int i = 0; i < file.length; i++) {
								try {

									String tempPath = UpLoadPicBitMapUtil
											.compressImage(
													file[i].getAbsolutePath(),
													90);
									if (!TextUtils.isEmpty(tempPath)) {
										compressed.add(new File(tempPath));
									}

								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}

							}
							// The upload starts on the main thread once every image is compressed;
							// with none left the text alone is sent.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Stored in the upLoadFile field on the UI thread before
									// either upload call.
									upLoadFile = compressed.toArray(new File[compressed.size()]);
									if (upLoadFile.length == 0) {
										UpLoad(params);
									} else {
										UpLoadWithFile(upLoadFile, params);
									}
								}
							});

						}
					});
					t.start();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入内容...",
						Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}

	/**
	 * Sends the compressed files together with userId and shareContent to COMMUNITY_ADD. Both
	 * callbacks delete the files in listFile; these are the compressor's output paths, not the
	 * paths in imageList.
	 */
	private void UpLoadWithFile(final File listFile[],
			Map<String, String> params) {
		LogUtils.e(TAG, "携带图片上传.....");
		new OkHttpUtils(this).uploadFile(CommonURL.COMMUNITY_ADD, listFile,
				params, new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						SVProgressHUD.dismiss(PublicDynamicsActivity.this);
						SVProgressHUD
								.showInfoWithStatus(PublicDynamicsActivity.this,
										"上传失败",
										SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
						for (int i = 0; i < listFile.length; i++) {
							if (listFile[i].exists()) {
								listFile[i].delete();
							}
						}

					}

					@Override
					public void onResponse(String response) {
						SVProgressHUD.dismiss(PublicDynamicsActivity.this);
						for (int i = 0; i < listFile.length; i++) {
							if (listFile[i].exists()) {
								listFile[i].delete();
							}
						}
						LogUtils.e(TAG, response);
						if (response != null) {
							// The JSON field "status" decides the result: 0 means success and any
							// other value shows the failure HUD. A null response only dismisses
							// the HUD.
							int status = JSON.parseObject(response).getInteger(
									"status");
							if (status == 0) {
								SVProgressHUD
										.showSuccessWithStatus(
												PublicDynamicsActivity.this,
												"发表成功",
												SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
								// The one-second delay keeps the success HUD visible before
								// finishing. RESULT_OK tells the caller that a post was made.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(RESULT_OK);
										PublicDynamicsActivity.this.finish();
									}
								}, 1000);
							} else {
								SVProgressHUD
										.showInfoWithStatus(
												PublicDynamicsActivity.this,
												"上传失败",
												SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
							}
						}

					}
				});
	}

	/**
	 * Text-only variant. It posts the same params to the same endpoint and has no files to delete,
	 * but its response handling matches UpLoadWithFile.
	 */
	private void UpLoad(Map<String, String> params) {
		LogUtils.e(TAG, "无图片上传.....");
		new OkHttpUtils(this).uploadFile(CommonURL.COMMUNITY_ADD, params,
				new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						SVProgressHUD.dismiss(PublicDynamicsActivity.this);
						SVProgressHUD.showInfoWithStatus(
								PublicDynamicsActivity.this, "上传失败",
								SVProgressHUD.SVProgressHUDMaskType.BlackCancel);

					}

					@Override
					public void onResponse(String response) {
						LogUtils.e(TAG, "Response" + response);
						SVProgressHUD.dismiss(PublicDynamicsActivity.this);
						LogUtils.e(TAG, response);
						if (response != null) {
							int status = JSON.parseObject(response).getInteger(
									"status");
							if (status == 0) {
								SVProgressHUD
										.showSuccessWithStatus(
												PublicDynamicsActivity.this,
												"发表成功",
												SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(RESULT_OK);
										PublicDynamicsActivity.this.finish();
									}
								}, 1000);
							} else {
								SVProgressHUD
										.showInfoWithStatus(
												PublicDynamicsActivity.this,
												"上传失败",
												SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
							}
						}

					}
				});
	}

	/**
	 * Holds the most recently compressed set passed to UpLoadWithFile.
	 */
	File[] upLoadFile;

	public String getString(String s) {
		String path = null;
		if (s == null) {
			return "";
		}
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> list;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null argument is ignored, so the previous list and view stay as they were.
		 */
		public void setData(ArrayList<String> imageList) {
			if (imageList != null) {
				list = imageList;
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			// The count is size plus one for the add tile, capped at nine. For example, four
			// images give five cells, and nine images give nine cells with no add tile.
			return (list.size() == 9) ? 9 : list.size() + 1;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * A new item view is inflated on every call, and convertView is not reused. The holder is
		 * local and is never attached as a tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.mygridviewadapter_item,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);

			if (position == list.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.uri = "";
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(list
						.get(position));
				ImageLoader.getInstance().displayImage(imageUrl, holder.image);
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			String uri = "";
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 显示摄像头
	 */
	private void showCameraAction() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no installed app handles image capture; in that case
		// only the toast is shown.
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			// 设置系统相机拍照后的输出路径
			// 创建临时文件
			mTmpFile = new FileUtils(this)
					.createTmpFile(this);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mTmpFile));
			startActivityForResult(cameraIntent, TAKE_PICTURE);
		} else {
			Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selector returns its picks under "select_result". A non-empty result replaces the
		// list, while an empty result leaves imageList as it was, since adding nothing changes
		// nothing.
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				LogUtils.e(TAG, "onActivityResult");
				List<String> path = data
						.getStringArrayListExtra("select_result");
				// This flag decides whether onSaveInstanceState keeps the first path for a
				// possible recreation.
				isTakePicture = data.getBooleanExtra(
						"TAKE_PICTURE", false);
				if (path.size() != 0) {
					imageList.clear();
				}
				imageList.addAll(path);
				adapter.setData(imageList);
			}
		} else if (requestCode == REQUEST_PHONE) {// 浏览图片后返回
			if (resultCode == RESULT_OK) {
				// The viewer's list replaces imageList wholesale, so images removed in the viewer
				// also disappear from the grid.
				List<String> path = data.getStringArrayListExtra("list");
				LogUtils.e(TAG, "浏览图片返回..size()" + path.size());
				if (path != null) {
					imageList.clear();
				}
				imageList.addAll(path);
				adapter.setData(imageList);
			}
		} else if (requestCode == TAKE_PICTURE) {// 拍照返回
			LogUtils.e(TAG, "拍照返回图片");
			// Photos are capped at 9 in Bimp.tempSelectBitmap. This branch fills
			// Bimp.tempSelectBitmap and a saved bitmap file, not imageList, so the grid does not
			// change.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				// The current time in milliseconds becomes the file name that FileUtils.saveBitmap
				// uses for the photo.
				String fileName = String.valueOf(System.currentTimeMillis());
				// The camera was given mTmpFile as its output, so it returns no thumbnail in data.
				Bitmap bm = BitmapFactory.decodeFile(mTmpFile.getPath());
				new FileUtils(this).saveBitmap(bm, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
			}

		}
	}

	/**
	 * Opens the selector with its camera entry shown and at most nine picks, which matches the
	 * grid's cap of nine; the picks return under REQUEST_IMAGE.
	 */
	private void getLocationPhoto() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", true);
		// max select image amount
		intent.putExtra("max_select_count", 9);
		// select mode: multi
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		LogUtils.e(TAG, "onResume   imageList.size" + imageList.size());
		// Re-notifies the adapter so the grid matches imageList after returning from another
		// screen.
		adapter.setData(imageList);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "onDestroy");
		if (imageList != null) {
			imageList.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void mOnitemClick(int id) {
		switch (id) {
		case R.id.item_popupwindows_first:// 摄像头
			showCameraAction();
			hidePopWindow(windowPhoto);
			break;
		case R.id.item_popupwindows_second:
			getLocationPhoto();
			hidePopWindow(windowPhoto);
			break;
		case R.id.item_popupwindows_third:
			hidePopWindow(windowPhoto);
		default:
			break;
		}
	}

	/**
	 * Set from the selector result and cleared once saved, so the first path is saved at most once
	 * per selection.
	 */
	private boolean isTakePicture = false;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.e(TAG, "onSaveInstanceState");
		// Only index 0 is written. For example, with three paths in the list, only the first is
		// restored in onCreate.
		if (imageList != null && imageList.size() > 0 && isTakePicture) {
			LogUtils.e(TAG, "onSaveInstanceState   拍照保存");
			outState.putString("imageList", imageList.get(0));
			isTakePicture = false;
		}

	}

	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper;
	 * any message it receives shows the uploading HUD.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtils.e(TAG, "收到消息显示Dialog.....");
			SVProgressHUD.showWithStatus(PublicDynamicsActivity.this, "上传中...",
					SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		}
	};

}
