/*
 * Sends the app's HTTP calls through the OkHttpRequest builder: JSON posts, multipart uploads with
 * form params, downloads to a folder, and an avatar upload that updates the local database. Every
 * request reads the token preference at call time and sends it as x-auth-token. A newly saved
 * token therefore applies to the next call, and a missing one sends an empty string. Results reach
 * the caller only through the ResultCallback passed in; no method returns data.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.SaveUserImg;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkHttpUtils {

    /**
     * Context used to read preferences, check the network and show messages.
     */
    private Context c;

    private static final String TAG = "OkHttpUtils";

    public OkHttpUtils(Context c){
        this.c = c;
    }

    /**
     * 以JSON方式发送POST请求
     * @param url
     * @param json
     * @param rc
     * @param <T>
     */

    public <T> void Post( String url, JSONObject json,  ResultCallback<T> rc){
        // The JSON object is sent as its toString text, with JSON content type and accept headers.
        new OkHttpRequest.Builder()
                .url(url)
                .addHeader("Content-Type","application/json;charset=utf-8")
                .addHeader("Accept","application/json;charset=utf-8")
                .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .content(json.toString())
                .post(rc);
    }

    /**
     * 上传File的数组
     */

    public <T> void uploadFile( String url,  File[] listFile,  Map<String,String> params, ResultCallback<T> rc){
        // The array length picks the form field names. An empty array or one longer than nine
        // matches no case, so nothing is sent and rc is never called.
        switch (listFile.length){
            case 1:
                // A single file goes under the field name file, the same as in the single File
                // overload.
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("file", listFile[0]))
                        .upload(rc);
                break;
            // From two files on, the first is mFile and file i (i at least 1) is mFilei; for
            // example, five files end at mFile4.
            case 2:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]))
                        .upload(rc);
                break;
            case 3:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]))
                        .upload(rc);
                break;
            case 4:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]))
                        .upload(rc);
                break;
            case 5:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]),new Pair<String, File>("mFile4",listFile[4]))
                        .upload(rc);
                break;
            case 6:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]),new Pair<String, File>("mFile4",listFile[4]),
                                new Pair<String, File>("mFile5",listFile[5]))
                        .upload(rc);

                break;
            case 7:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]),new Pair<String, File>("mFile4",listFile[4]),
                                new Pair<String, File>("mFile5",listFile[5]),new Pair<String, File>("mFile6",listFile[6]))
                        .upload(rc);
                break;
            case 8:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]),new Pair<String, File>("mFile4",listFile[4]),new Pair<String, File>("mFile5",listFile[5]),new Pair<String, File>("mFile6",listFile[6]),
                                new Pair<String, File>("mFile7",listFile[7]))
                        .upload(rc);
                break;
            case 9:
                new OkHttpRequest.Builder()
                        .url(url)
                        .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                        .params(params)
                        .files(new Pair<String, File>("mFile",listFile[0]),new Pair<String, File>("mFile1",listFile[1]),new Pair<String, File>("mFile2",listFile[2]),new Pair<String, File>("mFile3",listFile[3]),new Pair<String, File>("mFile4",listFile[4]),new Pair<String, File>("mFile5",listFile[5]),new Pair<String, File>("mFile6",listFile[6]),
                                new Pair<String, File>("mFile7",listFile[7]),new Pair<String, File>("mFile8",listFile[8]))
                        .upload(rc);
                break;
        }

    }

    public <T> void uploadFile( String url,  File file,  Map<String,String> params, ResultCallback<T> rc){
        new OkHttpRequest.Builder()
                .url(url)
                .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                .params(params)
                .files(new Pair<String, File>("file", file))
                .upload(rc);
    }

    /**
     * 无需File
     * @param url
     * @param params
     * @param rc
     * @param <T>
     */

    public <T> void uploadFile( String url,  Map<String,String> params, ResultCallback<T> rc){
        // Multipart upload with params only, for calls that carry no file.
        new OkHttpRequest.Builder()
                .url(url)
                .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                .params(params)
                .upload(rc);
    }

    /**
     * Uploads a new avatar for the stored userId, sends the old icon URL along, and then deletes
     * the local file.
     */
    public  void UpLoadWithFile(final File file, String oldIconURL, String url){
        final Map<String, String> params = new HashMap<>();
        // userId is read from the same preferences file as the token; a missing userId sends an
        // empty id.
        params.put("id", SharePreferenceUtils.getInstance(c).readString("userId"));
        params.put("icon", oldIconURL);
        // With no network a message is shown and the method returns before any request, so the
        // local file is kept.
        if (NetWorkUtils.getInstance(c).getConnectState() == NetWorkUtils.NetWorkState.NONE){
            CommonUtil.showMsg(c,"网络连接失败");
            return;
        }else {
            // The type argument makes the callback receive a parsed MyJsonMessage wrapping
            // SaveUserImg.
            uploadFile(url, file, params, new ResultCallback<MyJsonMessage<SaveUserImg>>() {
                @Override
                public void onError(Request request, Exception e) {
                    CommonUtil.showMsg(c,"上传头像失败");
                    LogUtils.e(TAG,"onError---"+e.toString());
                    // The local file is deleted after a failure here and after any response below.
                    if (file.exists()){
                        file.delete();
                    }
                }
                @Override
                public void onResponse(MyJsonMessage<SaveUserImg> response) {
                    // The file is deleted before the status check, so it is removed even when the
                    // server reports failure.
                    if (file.exists()){
                        file.delete();
                    }
                    // Status 0 marks success. The returned icon URL then replaces both the user
                    // icon and the group icon in the database for the stored userId. Any other
                    // status only logs and shows a message.
                    if (response.getStatus() == 0 ){// 成功
                        LogUtils.d(TAG, "上传头像成功--得到头像   "+response.getData().getIcon());
                        DBUtils.updateUserIcon(response.getData().getIcon(),SharePreferenceUtils.getInstance(c).readString("userId"));
                        DBUtils.updateGroupIcon(response.getData().getIcon(),SharePreferenceUtils.getInstance(c).readString("userId"));
                    }else {
                        LogUtils.e(TAG,"上传失败 onResponse");
                        CommonUtil.showMsg(c,"上传头像失败");
                    }

                }
            });
        }
    }

    /**
     * 下载文件
     * @param url
     * @param path
     * @param fileName
     * @param rc
     * @param <T>
     */

    public <T> void downloadFile( String url,  String path,  String fileName,ResultCallback<T> rc){
        // destFileDir and destFileName set the folder and the name the download is saved under.
        new OkHttpRequest.Builder()
                .url(url)
                .addHeader("x-auth-token", SharePreferenceUtils.getInstance(c).readString("token"))
                .destFileDir(path)
                .destFileName(fileName)
                .download(rc);

    }

    /**
     * 若有同类型回调，编写此类
     * @param <T>
     */

     public abstract class MyResultCallback<T> extends ResultCallback<T>{
         /**
          * The class is inner and non-static, so subclasses need an OkHttpUtils instance. onError
          * and onResponse are empty, so a subclass overrides only what it handles, and onAfter
          * keeps the base behavior.
          */
         @Override
         public void onAfter() {
             super.onAfter();
         }

         @Override
         public void onError(Request request, Exception e) {

         }

         @Override
         public void onResponse(T response) {

         }
     }

}
