/*
 * Base behaviour for sharing, screenshots, notifications and permission prompts. The share paths
 * find optional plugin classes by name through reflection, and a failure there is only logged, so
 * hosts without those plugins keep running. screenshotShare crops the window's current image,
 * moves the crop below the status bar, and saves it as a PNG in the external cache. The remaining
 * methods hand their maps or strings to ZTBaseUtils or GAPermissionManager. @Keep marks the class
 * to be kept by code shrinkers, which matters because its methods are also reached by name.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@Keep
public abstract class IZTLibBaseExtend {
    public void share(final Activity activity, final int platform, GAShareParams params, int shareType) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base share type = " + shareType);
        // Upload shares go to the screen-recording module; every other type goes to the share
        // plugin, with platform mapped through GAShareType.getShareType.
        if (shareType == GAShareType.GAShareTypeUploadShare) {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("shareRecordVideo", platform, params);
        } else {
            try {
                ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("getInstance")
                        .method("doShare", activity, GAShareType.getShareType(platform), params, shareType);
            }
            catch (Exception e)
            {
                // Reached when the share plugin is absent or its call throws; the caller gets no
                // result either way.
                ZTGiantCommonUtils.ZTLog.d( " no share plugin");
            }
        }
    }


    public void shareWithUI(final Activity activity, GAShareParams shareParams, int shareType) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base shareWithUI type = " + shareType);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate").method("getInstance")
                    .method("shareWithUI", activity, shareParams, shareType);
            // The success point (result 0) is recorded only after the UI call returns normally;
            // the catch block records -1 together with the exception message.
            ZTBuriedPoint.clientBuriedPoint8001(1, "20", 0, "shareWithUI|param:" + shareParams.toString() + "|type:" + shareType);
        }
        catch (Exception e)
        {
            ZTGiantCommonUtils.ZTLog.d( " no share plugin ui ");
            ZTBuriedPoint.clientBuriedPoint8001(1, "20", -1, String.format("shareWithUI exception|params:%s,exception:%s", (shareParams.toString()  + "|type:" + shareType), e.getMessage()));
        }
    }

    /**
     * Returns the saved PNG path, or null when the requested rectangle extends past the captured
     * bitmap or any step throws.
     */
    public String screenshotShare(Activity screenActivity,int x, int y, int width, int height)
    {

        String imagePath = null;
        View decorview = null;
        try {
            // 获取屏幕
            Resources resources=screenActivity.getResources();
            // Looks up the system status bar height so the crop can skip that area.
            int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight  = 0;

            statusBarHeight = resources.getDimensionPixelSize(resId);

            decorview = screenActivity.getWindow().getDecorView();
            // The drawing cache provides the window bitmap; finally turns it off again on every
            // path, including the early null returns.
            decorview.setDrawingCacheEnabled(true);
            decorview.buildDrawingCache();
            Bitmap bmp = decorview.getDrawingCache();
            // Bounds are checked against the uncropped request, before the status bar adjustment.
            if ((x + width) > bmp.getWidth()) {
                Log.e("base", "x=" + x + ",with=" + width + ",bitmap.with=" + bmp.getWidth());
                Log.e("base", "x + width must be <= bitmap.width()");
                return null;
            } else if ((y + height) > bmp.getHeight()) {
                Log.e("base", "y=" + y + ",height=" + height + ",bitmap.height=" + bmp.getHeight());
                Log.e("base", "y + height must be <= bitmap.height()");
                return null;
            }

            // Keeps the bottom edge and moves the top below the bar: with bar 60, y=20 and height
            // 500, the crop becomes y=60 and height 460.
            if(y <= statusBarHeight)
            {
                height -= statusBarHeight - y;
                y = statusBarHeight;
            }

            bmp = Bitmap.createBitmap(bmp, x, y, width, height);
            // Each call reuses the same file name, so earlier screenshots are overwritten.
            imagePath = screenActivity.getExternalCacheDir().getPath()+"/marsShare.png";
            if (!FileUtils.isFileExists(imagePath)){
                FileUtils.createOrExistsFile(imagePath);
            }
            Log.i("","imagePath="+imagePath);
            File file=new File(imagePath);
            FileOutputStream fos=new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e){
            e.printStackTrace();
            imagePath = null;
        }
        finally {
            if (decorview != null) {
                decorview.setDrawingCacheEnabled(false);
            }
        }
        return imagePath;
    }


    public String getTopActivity()
    {
        // The base implementation always reports no top activity.
        return null;
    }

    public void bindAccount(String account)
    {
        ZTBaseUtils.bindAccount(account);
    }

    public void bindLocalNotification(Map<String,String> params)
    {
        ZTBaseUtils.addLocalNotification(params);
    }

    //获取通知栏消息
    public static void getNoticeInfo(Map<String,String> params){
        // Any Throwable from the notice lookup is discarded without logging.
        try{
            ZTBaseUtils.getNoticeInfo(params);
        }catch (Throwable t){

        }
    }

    /**
     * 获取权限
     */
    public static void showPermissionView(Map<String, String> data) {
        try {
            // Any Throwable, not just exceptions, is caught here and only printed.
            GAPermissionManager.showPermissionView(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
