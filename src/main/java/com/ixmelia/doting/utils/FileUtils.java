/*
 * Resolves and creates the app's cache folders, and also builds temp photo files, saves bitmaps,
 * deletes files and reports the folder size. getStorageDirectory picks the root on each call:
 * external storage plus DotingAppCache when storage is mounted, otherwise the context cache dir
 * plus the same name. The subfolder getters create their folder if it is absent and return its
 * path with a trailing separator. The constructor must run first, since it sets the static
 * fallback root.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用缓存文件夹的创建与管理
 */

public class FileUtils {

    public final static String FOLDER_NAME = File.separator + "DotingAppCache";// 应用的总文件夹

    public static final String FOLDER_TAKE_PIC = File.separator+"DCIM";     // 发布的照片的文件夹

    public static final String FOLDER_VOICE = File.separator+"VOICECACHE";  // 语音的文件夹

    public static final String FOLDER_OFFINE_MAP = File.separator+"OFFINEMAP";  // 离线地图的文件夹

    private final String TAG = "FileUtils";

    private static String mSdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Static, so all instances share it and the most recently constructed FileUtils decides the
     * fallback root.
     */
    private static String mDataRootPath = null;

    public FileUtils(Context context) {
        mDataRootPath = context.getCacheDir().getPath();
    }

    /**
     * 当创建文件夹失败，先删除错误文件夹，再重新创建新文件夹
     */

    public  void checkCreatErrorFolder(){


        // A plain file at this path fails isDirectory and is deleted before mkdirs. When nothing
        // exists, delete returns false and mkdirs creates the folder. An existing directory is
        // left as is.
        File pathFolder = new File(getStorageDirectory());
        LogUtils.e(TAG,"是不是文件夹："+pathFolder.isDirectory());

        if (!pathFolder.isDirectory()){
            LogUtils.e(TAG,"不是文件夹，删除"+pathFolder.delete());
            pathFolder.mkdirs();
        }
    }

    /**
     * 获取存储目录
     */
    public String getStorageDirectory() {
		// The mount state is checked on each call, so the root switches between external storage
		// and the cache dir if it changes between calls.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
			   mSdRootPath + FOLDER_NAME : mDataRootPath + FOLDER_NAME;
    }

    public String getStorageTakePhotoDirectory(){
        File takePhotoDir = new File(getStorageDirectory()+FOLDER_TAKE_PIC);
        if (!takePhotoDir.exists()){
            takePhotoDir.mkdirs();
        }
        // mkdirs returns false when the folder already exists, so this usually logs false.
        LogUtils.d(TAG,""+takePhotoDir.mkdirs());
        return takePhotoDir.toString()+File.separator;
    }

    /**
     * 获取语音缓存文件
     */

    public String getStorageVoiceCacheDirectory(){
        File voiceCacheDir =  new File(getStorageDirectory()+FOLDER_VOICE);
        if (!voiceCacheDir.exists()){
            voiceCacheDir.mkdirs();
        }
        return voiceCacheDir.toString()+File.separator;
    }

    /**
     * 获取离线地图的文件夹
     * @return
     */

    public String getOffineMapDir(){
        File offineMapDir = new File(getStorageDirectory()+FOLDER_OFFINE_MAP);
        if (!offineMapDir.exists()){
            offineMapDir.mkdirs();
        }
        return offineMapDir.toString()+File.separator;
    }

    // 创建拍照时的临时文件
    public File createTmpFile(Context context) {
        File imageFile = null;
        // Only a File object is returned and nothing is written. The unmounted branch uses the
        // cache dir itself, without the DotingAppCache subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				                 + FOLDER_NAME+FOLDER_TAKE_PIC);

            LogUtils.e(TAG,"拍照输出的路径:"+file.getPath());
            if (!file.exists()){
            file.mkdirs();
            }

            // The name has second resolution, so two calls within the same second return the same
            // path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
													Locale.CHINA)
                .format(new Date());
            String fileName = "multi_image_" + timeStamp;
            imageFile = new File(file, fileName + ".jpg");
        } else {
            File moDir = context.getCacheDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
													Locale.CHINA)
                .format(new Date());
            String fileName = "multi_image_" + timeStamp;
            imageFile = new File(moDir, fileName + ".jpg");
        }
        return imageFile;
    }


    public String saveBitmap(Bitmap bm, String picName) {
		try {
			// 判断存在的目录是否存在
			if (!isFileExists("")) {
				// isFileExists("") tests the storage root with a trailing separator, and
				// createDirFile("") creates that root.
				this.createDirFile("");
			}
			// The target is built from the external storage root plus DotingAppCache, not from
			// getStorageDirectory.
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
				              FOLDER_NAME, picName + ".png");
            LogUtils.e(TAG,"saveBitmap的路径："+f.getAbsolutePath());
			if (f.exists()) {
				// An earlier image with the same name is removed first so the new one replaces it.
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
			return f.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get an empty string instead of a path.
		return "";
    }


    /**
     * 在SD卡上创建文件
     */
    public File createDirFile(String folderName) throws IOException {
		// folderName is appended without a separator, so it must start with one; an empty name
		// yields the root itself.
		File dirFile = new File(getStorageDirectory() + folderName);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dirFile;
    }

    /**
     * 删除SD卡上的文件
     */
    public void delFile(String fileName) {
		// Unlike createDirFile, a separator is inserted here, so fileName is passed without one.
		// Only a regular file is deleted.
		File file = new File(getStorageDirectory() + File.separator
				+ fileName);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
    }

    /**
     * 删除SD卡上的目录
     */
    public void deleteDir(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			if (dir.isDirectory()) {
			    File[] file = dir.listFiles();
			    for (File item : file) {
				if (item.isFile()) {
					item.delete();
				}else if(item.isDirectory()){
					deleteDir(item);
				}
			    } 
			}else 
				dir.delete();
		}
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExists(String fileName) {
        return new File(getStorageDirectory()+ File.separator+ fileName).exists();
    }

    /**
     * 得到文件的大小并且自动转换单位
     */
    public String getCacheSize() {
        LogUtils.e(TAG,""+FileSizeUtil.getAutoFileOrFilesSize(getStorageDirectory()));
        return FileSizeUtil.getAutoFileOrFilesSize(getStorageDirectory());
    }


	/**
	 * 创建根据时间的文件名
 	 * @return  返回时间字符串
	 */
	public String createFileNameByTime(){
		return new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.CHINA).format(new Date());
	}
	
}
