/*
 * Runs the app's startup screen and chooses where the user goes next. Once all permissions are
 * granted, initApp registers the statistics SDKs and shows a cached or built-in splash image. It
 * then starts background services and asks for a location, and either location outcome starts the
 * server config fetch, which falls back to the cached config file and then to the packaged asset.
 * With a config in place, the code sets the default loading drawable, checks for a forced update,
 * optionally shows a start ad, and then picks the guide or home screen in decideLauncher. The ad
 * step coordinates a 5000 ms load timeout, the image callbacks, a countdown and optional looping
 * audio through the shared fields timer, isAdLoadFinish, timeOut, countDownTimer and player.
 */
package com.ixnevex.appfactory.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.baiduloc_androidsdklibs.utils.BaiduLocationUtils;
import com.bumptech.glide.load.resource.gif.FrameProgressListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixnevex.appfactory.R;
import com.ixnevex.appfactory.StartAdInfoActivity;
import com.ixnevex.appfactory.utils.AfpStaticsUtils;
import com.ixnevex.appfactory.utils.UpdateConfigs;
import com.ixnevex.assembly.app.ExceptionApplication;
import com.ixnevex.assembly.common.MD5Encoder;
import com.ixnevex.assembly.interfaces.LoadNetworkBack;
import com.ixnevex.assembly.util.AppfactoryPermissionUtils;
import com.ixnevex.assembly.util.AssetsManager;
import com.ixnevex.assembly.util.CountDownTimerUtil;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.util.GlideUtils;
import com.ixnevex.assembly.util.Utility;
import com.ixnevex.assembly.views.NetImageView;
import com.ixnevex.assembly.views.RoundProgressBar;
import com.ixnevex.cloud.ijkplayersdk.music.MusicPlayer;
import com.ixnevex.model.activity.AbstractPermissionActivity;
import com.ixnevex.model.afpadv.AfpAdvResult;
import com.ixnevex.model.news.ArticleItem;
import com.ixnevex.model.news.BaseMessageReciver;
import com.ixnevex.model.news.CatalogItem;
import com.ixnevex.model.news.OtherConfigReciver;
import com.ixnevex.newsmodule.service.AudioItem;
import com.ixnevex.newsmodule.service.DownloadManagers;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.ixnevex.reslib.service.global.AppGlobalService;
import com.ixnevex.reslib.shared.AppSharePreference;
import com.ixnevex.reslib.util.DataInvokeUtil;
import com.ixnevex.reslib.util.HomePageEntrance;
import com.tingyun.sdk.TingYunUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permission-gated entry screen: in this class initApp runs only from allPermissionAllowed, and a
 * denied permission ends the process after a short delay.
 */
public class SplashAcvity extends AbstractPermissionActivity {
    protected long CreateTime;
    protected String SplashImagePath;

    public boolean flag = true;
    /**
     * Holds the 5000 ms ad-load timeout. It is created only when an ad image is about to load, and
     * it is cancelled by the ad image callbacks and by finish when it is non-null.
     */
    protected Timer timer;
    /**
     * Set to true by onComplete or loadFailed of the ad image. The timeout task checks it on the
     * main thread before it takes over the launcher decision.
     */
    protected boolean isAdLoadFinish = false;
    /**
     * Set only by the timeout task. Once it is true, a late onComplete or loadFailed still marks
     * the load as finished but does no launcher or countdown work.
     */
    protected boolean timeOut = false;
    protected Handler handler = new Handler();
    protected long MaxDelayTime = 3000;
    /**
     * Name of the server config copy under FileUtil.CACHE. It is written after a successful server
     * fetch and read by initApp, loadNativeServerCacheConfig and compareGuideImageIsNew.
     */
    protected final String ConfigFileName = "configuration.json";
    /**
     * Created in onComplete with the ad's display seconds times 1000 ms. The skip button, the ad
     * click and the frame listener cancel it so that its onFinish does not decide the launcher a
     * second time.
     */
    protected CountDown countDownTimer;
    /**
     * Stays null unless the ad image completes while an audio URL is present. onResume, onPause
     * and finish touch it only when it is non-null.
     */
    protected MusicPlayer player;
    protected NetImageView splash_imageView;
    protected RoundProgressBar splash_adv_ship;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_splash;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // getNetIP runs on a fresh background thread each time the activity starts, so the main
        // thread does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInvokeUtil.getNetIP();
            }
        }).start();

    }

    @Override
    public String[] getMustPermissons() {
        return AppfactoryPermissionUtils.getSplashMustPermissions(this);
    }


    @Override
    @NonNull
    public String[] getNormalPermissons() {
        return AppfactoryPermissionUtils.getSplashNormalPermissions(this);
    }

    @Override
    public void someOnePermissionDenied() {
        // Waits 500 ms on the root view's queue, and then killP finishes the activity and kills
        // the whole process, so startup never continues without a required permission.
        mRootView.postDelayed(new Runnable() {
            public void run() {
                killP();
            }
        }, 500);
    }

    @Override
    public void allPermissionAllowed() {
        initApp();
    }

    /**
     * Config text as it stood before this launch's server fetch: the cached file, or the packaged
     * asset when the cache is empty. compareGuideImageIsNew compares guide images against it, and
     * finish clears it.
     */
    String configCache;

    protected void initApp() {
        intiThirdPlatform();
        // Read here, before loadServerConfig can overwrite the cache file, so that configCache
        // keeps the previous launch's config for the guide image comparison.
        configCache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
        if (TextUtils.isEmpty(configCache)) {
            configCache = AssetsManager.getTextFromAssetsFile(this, getString(R.string.app_global_configpath));
        }
        CreateTime = System.currentTimeMillis();
        DataInvokeUtil.initVariable(this);
        startGlobalService();
        splash_adv_ship = (RoundProgressBar) Utility
                .findViewById(mRootView, R.id.splash_adv_ship);
        splash_imageView = (NetImageView) Utility
                .findViewById(mRootView, R.id.splash_imageView);
        boolean isCacheCompele = false;
        // The completion flag and the URL of the saved splash image sit under separate preference
        // keys. A missing map or key leaves the defaults of false and an empty string.
        Map<String, ? extends Object> cacheStatus = AppSharePreference.getSharedData(
                NativeDataSaveKey.SplashImage, SplashAcvity.this);
        if (cacheStatus != null && cacheStatus.containsKey(NativeDataSaveKey.SplashImage)) {
            isCacheCompele = (Boolean) cacheStatus.get(NativeDataSaveKey.SplashImage);
        }
        Map<String, ? extends Object> urlMap = AppSharePreference.getSharedData(
                NativeDataSaveKey.SplashImageURL, this);
        String saveUrl = "";
        if (urlMap != null && urlMap.containsKey(NativeDataSaveKey.SplashImageURL)) {
            saveUrl = urlMap.get(NativeDataSaveKey.SplashImageURL).toString();
        }
        boolean fileIsEnable = false;
        // A usable file for the saved URL is looked for first in the ImageLoader disk cache. The
        // Glide cache path is tried only when that first lookup has no usable file.
        File ossStorePath = ImageLoader.getInstance().getDiskCache().get(saveUrl);
        if (FileUtil.isFileEnable(ossStorePath)) {
            fileIsEnable = true;
        } else {
            String bmsStorePath = Utility.getGlideCacheFilePath(SplashAcvity.this, saveUrl);
            if (FileUtil.isFileEnable(bmsStorePath)) {
                fileIsEnable = true;
            }
        }
        // The cached splash is shown only when all three hold: the flag is true, the URL is
        // non-empty and a file exists. For example, a true flag with a cleared image cache still
        // falls back to the bundled splash_image drawable.
        if (isCacheCompele && !TextUtils.isEmpty(saveUrl) && fileIsEnable) {// 之前有缓存好的图片并且有网络地址
            loadSplashImageFromCache();
        } else {// 第一次使用app或者本地缓存的启动页面不见了
            splash_imageView.defaultRes = R.drawable.splash_image;
            splash_imageView.setDefaultRes();
        }
        // These three start in sequence without waiting on one another. Only the location
        // callbacks lead on to loadServerConfig, while getOtherConfig fills in optional fields on
        // its own.
        getOtherConfig();
        getNativeLocation();
        iniDownLoadService();
    }

    private void iniDownLoadService() {
        Log.i("test", "onProcess:iniDownLoadService");
        Intent intent = new Intent(this, DownloadManagers.class);
        startService(intent);
    }

    protected void getNativeLocation() {
        // The helper is disposed in both callbacks before loadServerConfig runs, so the config
        // fetch starts only after the location attempt ends either way. On success the address and
        // coordinates are stored globally before that fetch begins.
        final BaiduLocationUtils baiduLocationUtils = new BaiduLocationUtils();
        baiduLocationUtils.start(this, new BaiduLocationUtils.BaiduLocationListener() {

            @Override
            public void getLocationSuccess(BaiduLocationUtils.BaiduLocationModel location) {
                baiduLocationUtils.dispose();
                AppFactoryGlobalConfig.locationAddress = location.address;
                AppFactoryGlobalConfig.latitude = location.latitude;
                AppFactoryGlobalConfig.longitude = location.longitude;
                loadServerConfig();
            }

            @Override
            public void getLocationFailed() {
                baiduLocationUtils.dispose();
                loadServerConfig();
            }

        });
    }

    protected void intiThirdPlatform() {
        NativeDataSaveKey.generatePkgValue(getApplicationContext());
        String tingyun = getString(R.string.tingyun_appkey);
        // Each SDK is registered only when its key resource is non-empty. An empty key skips that
        // SDK and leaves the others unaffected.
        if (!TextUtils.isEmpty(tingyun)) {
            TingYunUtils.regist(getApplicationContext(), tingyun);
        }
        // 百度统计
        String bdtj = getString(R.string.baidutongjikey);
        String baiduTongJiChannel = getString(R.string.baidutongji_channel_name);
        if (!TextUtils.isEmpty(bdtj)) {
            StatService.setDebugOn(true);
            StatService.setAppKey(bdtj);
            StatService.setAppChannel(baiduTongJiChannel);
            StatService.start(getApplicationContext());
        }
    }

    /**
     * Fetches the app config from the server. When state is true, the raw response is saved to the
     * cache file before it is applied, so that a later launch whose fetch fails can reuse it. A
     * false state, other data or a failure all go to loadNativeServerCacheConfig.
     */
    protected void loadServerConfig() {
        DataInvokeUtil.getServerAppConfig(SplashAcvity.this,
                new LoadNetworkBack<BaseMessageReciver>() {

                    @Override
                    public void Suceess(BaseMessageReciver result) {
                        if (result.state) {
                            FileUtil.saveData(result.orginData.toString(), FileUtil.CACHE, ConfigFileName);
                            JSONObject jsonObject = result.orginData.optJSONObject("data");
                            AppFactoryGlobalConfig.initServerConfig(jsonObject, false,
                                    SplashAcvity.this);
                            // Tells the global service about the starting image from the new
                            // config, using broadcast code 1 before the chain continues.
                            updateSplashService(AppFactoryGlobalConfig.getAppServerConfigInfo(
                                    SplashAcvity.this).getStarting_img());
                            Log.w(TAG, "getServerAppConfig Success");
                            loadDefaultLoadingImg();
                        } else {
                            loadNativeServerCacheConfig();
                            Log.w(TAG, "getServerAppConfig Failure");
                        }
                    }

                    @Override
                    public void otherData(String bean) {
                        Log.w(TAG, bean);
                        loadNativeServerCacheConfig();
                        Log.w(TAG, "getServerAppConfig Failure" + bean);
                    }

                    @Override
                    public void Failure(Object obj) {
                        Log.w(TAG, "getServerAppConfig Failure" + obj);
                        loadNativeServerCacheConfig();
                    }
                }, new BaseMessageReciver());
    }

    /**
     * Second step of the fallback chain. An empty cache file or a JSON parse failure drops to the
     * packaged asset, and a successful parse continues to loadDefaultLoadingImg just as the server
     * path does.
     */
    protected void loadNativeServerCacheConfig() {
        String configJson = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
        if (TextUtils.isEmpty(configJson)) {
            loadNativePackageConfig();// 加载安装包内的配置信息
        } else {
            try {
                JSONObject jsonObject = new JSONObject(configJson).optJSONObject("data");
                AppFactoryGlobalConfig.initServerConfig(jsonObject, false, this);
                loadDefaultLoadingImg();
            } catch (JSONException e) {
                e.printStackTrace();
                loadNativePackageConfig();// 加载安装包内的配置信息
            }
        }
    }

    // 加载安装包内的配置信息
    protected void loadNativePackageConfig() {
        String configJson = AssetsManager.getTextFromAssetsFile(this,
                getString(R.string.app_global_configpath));
        try {
            JSONObject appconfig = new JSONObject(configJson).optJSONObject("data");
            // Unlike the server and cache paths, the packaged config is applied with true as the
            // second argument.
            AppFactoryGlobalConfig.initServerConfig(appconfig, true, this);
            loadDefaultLoadingImg();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(SplashAcvity.this, R.string.getappconfig_error);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Sends the AppGlobalBroadcast action carrying this package name, code 1 and the new starting
     * image URL. The ad audio method below uses code 3 and the web loading image method uses code
     * 4.
     */
    protected void updateSplashService(String startImgUrl) {
        Intent intent = new Intent();
        intent.setAction("AppGlobalBroadcast");
        intent.putExtra("pkg", getPackageName());
        intent.putExtra("code", 1);
        intent.putExtra("url", startImgUrl);
        sendBroadcast(intent);
    }

    protected void updateAdvertAudioService(String adAudio) {
        Intent intent = new Intent();
        intent.putExtra("pkg", getPackageName());
        intent.setAction("AppGlobalBroadcast");
        intent.putExtra("code", 3);
        intent.putExtra("url", adAudio);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts code 4 unless the stored URL equals the new one and the file named by the stored
     * MD5 name exists under WebLoadImage. For example, a matching URL with no saved name leaves
     * fileEnale false, so the broadcast is still sent.
     */
    protected void updateWebLoadImage(String WebLoadImageUrl) {
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                NativeDataSaveKey.WebLoadImageURL, SplashAcvity.this);
        String saveUrl = "";
        if (map.containsKey(NativeDataSaveKey.WebLoadImageURL)) {
            saveUrl = map.get(NativeDataSaveKey.WebLoadImageURL).toString();
        }
        Map<String, ? extends Object> nameMap = AppSharePreference.getSharedData(
                NativeDataSaveKey.WebLoadImageMD5Name, SplashAcvity.this);
        String saveName = "";
        if (nameMap.containsKey(NativeDataSaveKey.WebLoadImageMD5Name)) {
            saveName = nameMap.get(NativeDataSaveKey.WebLoadImageMD5Name).toString();
        }
        boolean fileEnale = false;
        if (!TextUtils.isEmpty(saveName)) {
            String filePath = FileUtil.CACHE + "WebLoadImage/" + saveName;
            fileEnale = FileUtil.isFileEnable(filePath);
        }
        if (!(saveUrl.equals(WebLoadImageUrl) && fileEnale)) {
            Intent intent = new Intent();
            intent.putExtra("pkg", getPackageName());
            intent.setAction("AppGlobalBroadcast");
            intent.putExtra("code", 4);
            intent.putExtra("url", WebLoadImageUrl);
            sendBroadcast(intent);
        }
    }

    /**
     * The service is started on the application context. Any exception is only logged, and startup
     * carries on.
     */
    protected void startGlobalService() {
        try {
            Intent i = new Intent();
            i.setClass(this, AppGlobalService.class);
            getApplicationContext().startService(i);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Reads the saved splash URL again and hands it to the image view. initApp calls this only
     * after confirming that a cached file exists for that URL.
     */
    protected void loadSplashImageFromCache() {
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                NativeDataSaveKey.SplashImageURL, SplashAcvity.this);
        String saveUrl = "";
        if (map.containsKey(NativeDataSaveKey.SplashImageURL)) {
            saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
        }
        splash_imageView.load(saveUrl);
    }

    // 加载默认加载图

    protected boolean loadDefaultLoadingImg() {
        // Publishes the ad host from the config to DataInvokeUtil here, so it is set before goHome
        // can reach either ad request.
        DataInvokeUtil.BMS_ADHOPST = AppFactoryGlobalConfig.getAppServerConfigInfo(this)
                .getAd_host();
        String defaultImageName = FileUtil
                .getFileNameNoSuffix(AppFactoryGlobalConfig.getAppServerConfigInfo(this)
                        .getLoading_img());
        // The loading image's file name, without its suffix, is looked up as a drawable in this
        // app. If no such drawable exists, the id is 0 or less and default_loading is used
        // instead.
        int defaultResID = Utility.getResId(this, defaultImageName, "drawable");
        if (defaultResID <= 0) {
            defaultResID = R.drawable.default_loading;
        }
        Drawable defaultLoadingImage = getResources().getDrawable(defaultResID);
        if (defaultLoadingImage == null) {
            defaultLoadingImage = getResources().getDrawable(R.drawable.default_loading);
        }
        AppFactoryGlobalConfig.defaultImageLoadDrawable = defaultLoadingImage;
        // Starts downloading the server's loading image but does not wait for it. The local
        // drawable set above stays in place unless that download later completes with a bitmap.
        loadServerDefaultLoadingImage();
        goHome();
        return true;
    }

    int currentDefaultLoadTimes;
    int maxDefaultLoadTimes = 10;

    // 加载服务器配置的默认加载图
    protected void loadServerDefaultLoadingImage() {
        // Only a completed load with a non-null bitmap replaces the global default loading
        // drawable. A start, a failure or a cancellation leaves the local drawable in place.
        ImageLoader.getInstance().loadImage(
                AppFactoryGlobalConfig.getAppServerConfigInfo(this).getLoading_img(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if (loadedImage != null) {
                            Drawable serverDrawable = new BitmapDrawable(
                                    ExceptionApplication.app.getResources(), loadedImage);
                            AppFactoryGlobalConfig.defaultImageLoadDrawable = serverDrawable;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // A cancellation is routed to the empty failure handler, so it also leaves
                        // the current default as it is.
                        onLoadingFailed(null, null, null);
                    }

                });
    }

    /**
     * When a forced update takes over, this class makes no ad request and no launcher decision;
     * otherwise the ad step follows.
     */
    protected void goHome() {
        if (checkVersion()) {
            Log.w(TAG, "checkVersion return");
        } else {
            initAdImageView();
        }
    }

    // 返回 true 表示已进入强制更新流程
    private boolean checkVersion() {
        boolean forceUpdate = true;
        UpdateConfigs updateconfig = new UpdateConfigs(this);
        AppFactoryGlobalConfig.ServerAppConfigInfo cofigInfo = AppFactoryGlobalConfig.getAppServerConfigInfo(this);
        if (cofigInfo.getIs_force() == 1) {
            updateconfig.forceUpdateInfo(this);
        } else {
            updateconfig.isNeedUpdate(cofigInfo.getAndroid_update_versio());
            forceUpdate = false;
        }
        return forceUpdate;
    }

    /**
     * The guide logic applies only when the need_guideimg resource is empty or "1"; any other
     * value, such as "0", goes straight home. Home is chosen when the guide has been seen and its
     * images are unchanged, or when the server lists no guide images. For example, a first launch
     * with three guide images has GuideLooked false and shows the guide.
     */
    protected void decideLauncher() {
        String need_guideimg = this.getResources().getString(R.string.need_guideimg);
        if (TextUtils.isEmpty(need_guideimg) || "1".equals(need_guideimg)) {
            boolean GuideLooked = false;
            Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                    NativeDataSaveKey.GuideImageLooked, SplashAcvity.this);
            if (map != null && map.containsKey(NativeDataSaveKey.GuideImageLooked)) {
                GuideLooked = (Boolean) map.get(NativeDataSaveKey.GuideImageLooked);
            }
            boolean GuideImgIsNull;
            if (AppFactoryGlobalConfig.getAppServerConfigInfo(this).getGuide_img().size() == 0) {
                GuideImgIsNull = true;
            } else
                GuideImgIsNull = false;
            if (GuideLooked && !compareGuideImageIsNew()) {
                initHomeActivity();
            } else if (GuideImgIsNull) {
                initHomeActivity();
            } else
                initGuideActivity();
        } else {
            initHomeActivity();
        }
    }

    protected boolean compareGuideImageIsNew() {
        // Defaults to new. An empty configCache or a failure to parse it therefore counts as
        // changed guide images, so the guide is shown again unless the server lists none.
        boolean GuideImgIsNew = true;
        if (!TextUtils.isEmpty(configCache)) {
            try {
                JSONObject jsonObject = new JSONObject(configCache);
                JSONObject oldConfig = jsonObject.optJSONObject("data");
                AppFactoryGlobalConfig.ServerAppConfigInfo serverAppConfigInfo = new AppFactoryGlobalConfig.ServerAppConfigInfo();
                // The old config is parsed into a separate ServerAppConfigInfo, so the comparison
                // only reads the global config and never overwrites it.
                serverAppConfigInfo.initServerConfig(oldConfig, true, this);
                String oldGuideImage = serverAppConfigInfo.getGuide_img_json().toString();
                String newGuideImage = AppFactoryGlobalConfig.getAppServerConfigInfo(this)
                        .getGuide_img_json().toString();
                // A true result from compareGuideImage makes this false, which lets a user who has
                // already seen the guide go straight home.
                GuideImgIsNew = !GuideActivity.compareGuideImage(oldGuideImage, newGuideImage);
                // After the comparison, the cache file is read again, and this local config object
                // is re-initialised from it. The global config is not touched. An empty cache file
                // throws here, which no longer changes the result above.
                configCache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
                JSONObject newJsonObject = new JSONObject(configCache);
                JSONObject newConfig = newJsonObject.optJSONObject("data");
                serverAppConfigInfo.initServerConfig(newConfig, false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return GuideImgIsNew;
    }

    /**
     * Updates the splash service exactly as initHomeActivity does, then opens the guide screen and
     * finishes at once, with no delay.
     */
    protected void initGuideActivity() {

        Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                NativeDataSaveKey.SplashImageURL, SplashAcvity.this);
        String saveUrl = "";
        if (map != null && map.containsKey(NativeDataSaveKey.SplashImageURL)) {
            saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
        }
        String newUrl = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getStarting_img();
        // Broadcasts only for a non-empty server starting image that differs from the saved URL.
        // For example, a saved a.jpg and a server b.jpg trigger an update, while an empty server
        // value triggers none.
        if (!TextUtils.isEmpty(newUrl)) {
            if (!newUrl.equals(saveUrl)) {
                updateSplashService(newUrl);
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * With is_ad equal to 1 and the AFP source enabled, a position id above 0 requests an AFP ad,
     * and 0 or less skips the ad. With is_ad equal to 1 and AFP disabled, the older start-ad
     * endpoint is used. Any other is_ad value skips the ad.
     */
    protected void initAdImageView() {
        if (AppFactoryGlobalConfig.getAppServerConfigInfo(this).getIs_ad() == 1) {
            if (DataInvokeUtil.OpenAfpAdv) {
                int pid = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getPosition_id();
                if (pid > 0) {
                    invokeAfpStartAd();
                } else {
                    decideLauncher();
                }
            } else {
                invokeOldAppfactoryStartAd();
            }

        } else {
            Log.w(TAG, "无广告配置");
            decideLauncher();
        }
    }

    /**
     * 调用Afp接口获取广告
     */
    protected void invokeAfpStartAd() {
        Log.w(TAG, "有广告配置");
        int positionId = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getPosition_id();
        String pid = "" + positionId;
        DataInvokeUtil.getAdByPositionId(pid, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any exception in this block lands in the outer catch and moves on to
                    // decideLauncher. That includes an empty or null ad or creative list reached
                    // through get(0), and a color string that Color.parseColor rejects.
                    AfpAdvResult afpAdvResult = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result,
                            AfpAdvResult.class);
                    if ("ok".equals(afpAdvResult.getStatus())) {
                        String url = "";
                        String advertImg = "";
                        String advertAudio = "";
                        // Display seconds default to 1. If the nested setting lookup throws at any
                        // level, the inner catch keeps that default, and a display_time of 0
                        // passes through as 0.
                        int count = 1;
                        AfpAdvResult.Creative creative = afpAdvResult.getAd().get(0).getCreative()
                                .get(0);
                        AfpAdvResult.Media media = creative.getMedia();
                        url = media.getClickUrl();
                        advertImg = media.getImgUrl();
                        try {
                            count = afpAdvResult.getAd().get(0).getSet().getSetting()
                                    .getDisplay_time();
                        } catch (Exception e) {
                        }
                        if (!TextUtils.isEmpty(advertAudio)) {
                            updateAdvertAudioService(advertAudio);
                        }
                        if (!TextUtils.isEmpty(advertImg)) {
                            Map<String, String> map = new HashMap<String, String>();
                            // The ad image URL is saved to preferences before the image is loaded.
                            map.put(NativeDataSaveKey.AdvertImageURL, advertImg);
                            AppSharePreference.saveData(NativeDataSaveKey.AdvertImageURL, map,
                                    SplashAcvity.this);
                            String colorString = AppFactoryGlobalConfig
                                    .getAppServerConfigInfo(SplashAcvity.this).getColor();
                            // The skip ring takes the server's theme color. An unparseable color
                            // string throws and ends the ad step through the outer catch.
                            splash_adv_ship.setCricleColor(Color.parseColor(colorString));
                            splash_adv_ship.setTextContnet(getString(R.string.start_ad_shap));
                            splash_imageView.checkFilesuffix = false;
                            splash_imageView.openDefaultRes = false;
                            AdImgLoadComplete callBack = new AdImgLoadComplete(
                                    count,
                                    url,
                                    advertAudio,
                                    afpAdvResult
                            );
                            // The listener is attached before load, so both the completion and the
                            // failure callbacks for this image reach it.
                            splash_imageView.completeListener = callBack;
                            splash_imageView.load(advertImg);// 加载广告图片
                            // 设置定时器
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread, 5000 ms after scheduling, and
                                    // hands the check to the main thread, where the ad image
                                    // reports too. If the ad image has reported neither success
                                    // nor failure by then, timeOut makes any later onComplete or
                                    // loadFailed skip its work, and the launcher decision is made
                                    // here instead.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdLoadFinish) {
                                                timeOut = true;
                                                splash_imageView.completeListener = null;
                                                decideLauncher();
                                            }
                                        }
                                    });
                                }
                            };
                            timer = new Timer();
                            // The timer fires once, 5000 ms after scheduling, unless onComplete or
                            // loadFailed cancels it first.
                            timer.schedule(task, 5000);
                            Log.w(TAG, "广告不为空");
                        } else {
                            decideLauncher();
                        }
                    } else {
                        Log.w(TAG, "广告无数据");
                        decideLauncher();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "广告处理异常");
                    decideLauncher();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                decideLauncher();
            }
        });
    }

    /**
     * Ad from the older start-ad endpoint, which provides the fields url, img, audio and seconds.
     * A non-empty audio URL is broadcast with code 3 before the image loads. A false state, other
     * data, a failure or any exception goes straight to decideLauncher.
     */
    protected void invokeOldAppfactoryStartAd() {
        DataInvokeUtil.getStartAdInfo(new LoadNetworkBack<BaseMessageReciver>() {
            @Override
            public void Suceess(BaseMessageReciver result) {
                if (result.state) {
                    try {
                        JSONObject jsonObject = result.orginData.optJSONObject("data");
                        String url = jsonObject.optString("url", "");
                        String advertImg = jsonObject.optString("img", "");
                        Log.e("", "=sadv=" + advertImg);
                        String advertAudio = jsonObject.optString("audio", "");
                        // Display seconds default to 1 when the field is missing.
                        int count = jsonObject.optInt("seconds", 1);
                        if (!TextUtils.isEmpty(advertAudio)) {
                            updateAdvertAudioService(advertAudio);
                        }
                        if (!TextUtils.isEmpty(advertImg)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(NativeDataSaveKey.AdvertImageURL, advertImg);
                            AppSharePreference.saveData(NativeDataSaveKey.AdvertImageURL, map,
                                    SplashAcvity.this);
                            String colorString = AppFactoryGlobalConfig
                                    .getAppServerConfigInfo(SplashAcvity.this).getColor();
                            splash_adv_ship.setCricleColor(Color.parseColor(colorString));
                            splash_adv_ship.setTextContnet(getString(R.string.start_ad_shap));
                            splash_imageView.checkFilesuffix = false;
                            splash_imageView.openDefaultRes = false;
                            // No AFP result exists on this path, so the statistics calls in
                            // onComplete receive null.
                            AdImgLoadComplete callBack = new AdImgLoadComplete(
                                    count,
                                    url,
                                    advertAudio,
                                    null
                            );
                            splash_imageView.completeListener = callBack;
                            splash_imageView.load(advertImg);// 加载广告图片
                            // 设置定时器
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    // Applies the same 5000 ms main-thread guard as the AFP path,
                                    // using the same shared flags.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdLoadFinish) {
                                                timeOut = true;
                                                splash_imageView.completeListener = null;
                                                decideLauncher();
                                            }
                                        }
                                    });
                                }
                            };
                            timer = new Timer();
                            timer.schedule(task, 5000);
                        } else {
                            decideLauncher();
                        }
                    } catch (Exception e) {
                        decideLauncher();
                    }
                } else {
                    decideLauncher();
                }
            }

            @Override
            public void otherData(String bean) {
                decideLauncher();
            }

            @Override
            public void Failure(Object obj) {
                decideLauncher();
            }
        }, new BaseMessageReciver());
    }

    /**
     * Receives both the ad image's load outcome and the per-frame progress of an animated image.
     * It carries the display seconds, the click URL, the audio URL and the AFP result, which is
     * null on the older path, for the statistics calls.
     */
    class AdImgLoadComplete implements NetImageView.ImgLoadingComplete, FrameProgressListener {
        private int count = 0;
        private String url;
        private String advertAudio;
        AfpAdvResult afpAdvResult;

        AdImgLoadComplete(int count, String url, String advertAudio, AfpAdvResult afpAdvResult) {
            this.count = count;
            this.url = url;
            this.advertAudio = advertAudio;
            this.afpAdvResult = afpAdvResult;
        }

        @Override
        public void onFarmes(int totle, int current) {
            // Once the frame count reaches the total, the launcher decision is made, and the
            // countdown is cancelled so that its onFinish does not make a second one. The progress
            // bar follows the frames rather than the countdown.
            if (current >= totle) {
                countDownTimer.cancel();
                decideLauncher();
            }
            Log.w("asd", totle + "  " + current);
            splash_adv_ship.setMax(totle);
            splash_adv_ship.setProgress(current);
        }

        @Override
        public void onComplete() {
            isAdLoadFinish = true;
            timer.cancel();
            if (!timeOut) {
                if (!TextUtils.isEmpty(advertAudio)) {
                    initAdvertAudio(advertAudio);
                }
                splash_adv_ship.setVisibility(View.VISIBLE);
                // The skip ring cancels the countdown and stops any playing audio before it
                // decides the launcher.
                splash_adv_ship.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        countDownTimer.cancel();
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        decideLauncher();
                    }
                });

                // Records an impression for the AFP result once the ad image has been shown.
                AfpStaticsUtils.showStatics(afpAdvResult);

                // The ad is clickable only when a click URL exists. Clicking opens
                // StartAdInfoActivity with request code 10086, and the returning onActivityResult
                // then decides the launcher.
                if (!TextUtils.isEmpty(url)) {
                    splash_imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            countDownTimer.cancel();
                            if (player != null && player.isPlaying()) {
                                player.stop();
                            }
                            AfpStaticsUtils.clickStatics(afpAdvResult);
                            ArticleItem articleItem = new ArticleItem();
                            articleItem.setType(4);
                            articleItem.setLinkNews(false);
                            articleItem.setTitle(getResources().getString(R.string.adtitile));
                            articleItem.setUrl(url);
                            CatalogItem catalogItem = new CatalogItem();
                            catalogItem.setCatname(getResources().getString(R.string.adtitile));
                            Intent intent = new Intent(SplashAcvity.this, StartAdInfoActivity.class);
                            intent.putExtra("data", articleItem);
                            intent.putExtra("catalog", catalogItem);
                            intent.putExtra("url", url);
                            intent.putExtra("tag", 2);
                            intent.putExtra("title", getResources().getString(R.string.adtitile));
                            intent.putExtra("share", false);
                            startActivityForResult(intent, 10086);
                        }
                    });
                }
                // Converts seconds to milliseconds. For example, 3 seconds gives a 3000 ms
                // countdown with a progress max of 3000.
                countDownTimer = new CountDown(
                        count * 1000
                );

                // A count of 0 gives a 0 ms countdown, so the max is set to 1000 instead of 0.
                if(count == 0){
                    splash_adv_ship.setMax(1000);
                }else{
                    int residueTime = count * 1000;//剩余时间
                    splash_adv_ship.setMax(residueTime);
                }
                countDownTimer.start();
            }
        }

        @Override
        public void loadFailed() {
            timer.cancel();
            isAdLoadFinish = true;
            if (!timeOut) {
                Log.w(TAG, "广告加载失败");
                decideLauncher();
            }
        }
    }

    /**
     * Plays the ad audio in single-track loop mode. A local copy is used only when the stored file
     * name equals the MD5 of the audio URL plus ".mp3" and getAudioFilePath finds that file;
     * otherwise the remote URL is streamed.
     */
    protected void initAdvertAudio(String advertAudio) {
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                NativeDataSaveKey.AdvertAudioMD5Name, SplashAcvity.this);
        String audioName = "";
        if (map != null && map.containsKey(NativeDataSaveKey.AdvertAudioMD5Name)) {
            audioName = map.get(NativeDataSaveKey.AdvertAudioMD5Name).toString();
        }
        String audioPath = getAudioFilePath(audioName);
        AudioItem audio = new AudioItem();
        player = new MusicPlayer(this);
        player.setPlayCode(MusicPlayer.PlayCode.SINGLE_LOOP_PLAY);
        if (!TextUtils.isEmpty(audioPath) && audioName.equals(MD5Encoder.encode(advertAudio) + ".mp3")) {
            audio.url = audioPath;
        } else {
            audio.url = advertAudio;
        }
        player.addMediaObjs(audio);
        player.play();
    }

    /**
     * Returns a file URI only when external storage is mounted and the named file exists under
     * advertAudio with an .mp3 ending. Otherwise it returns an empty string, including when
     * audioName is empty.
     */
    protected String getAudioFilePath(String audioName) {
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 检查sd卡是否存在
        if (isSDCardExist) {
            String root = "/advertAudio/";
            String path = Environment.getExternalStorageDirectory().getPath()
                    + root + audioName;
            File file = new File(path);
            if (file.exists() && path.endsWith(".mp3")) {
                return "file:///" + path;
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        decideLauncher();
    }

    /**
     * Performs the same splash update check as initGuideActivity, then starts the home screen and
     * finishes this activity 1000 ms later through the root view.
     */
    protected void initHomeActivity() {
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(
                NativeDataSaveKey.SplashImageURL, SplashAcvity.this);
        String saveUrl = "";
        if (map != null && map.containsKey(NativeDataSaveKey.SplashImageURL)) {
            saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
        }
        String newUrl = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getStarting_img();
        if (!TextUtils.isEmpty(newUrl)) {
            if (!newUrl.equals(saveUrl)) {
                updateSplashService(newUrl);
            }
        }
        Intent intent = HomePageEntrance.getHomeActivity(SplashAcvity.this);
        startActivity(intent);
        mRootView.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }


    @Override
    public void changedTheme(int main_bgcolor, int statusbar_bgcolor) {

    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, killP ends the whole process rather than just this
        // activity.
        super.onBackPressed();
        killP();
    }

    /**
     * Finishes the activity and then kills this process by its own pid, with System.exit following
     * that call.
     */
    protected final void killP() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    @Override
    protected boolean getFitSystemWindow() {
        return false;
    }


    /**
     * Every exit path from this class goes through here: configCache is cleared, the ad timer is
     * cancelled, and the player is switched to order play and stopped if it is playing, all before
     * the activity finishes.
     */
    @Override
    public void finish() {
        configCache = null;
        if (timer != null) {
            timer.cancel();
        }
        if (player != null) {
            player.setPlayCode(MusicPlayer.PlayCode.ORDER_PLAY);
            if (player.isPlaying()) {
                player.stop();
            }
        }
        super.finish();
    }

    /**
     * Countdown with a 10 ms tick. Each tick sets the ring's progress to the elapsed time; for
     * example, 3000 ms total with 1200 ms left gives 1800. On finish it stops the audio and
     * decides the launcher.
     */
    class CountDown extends CountDownTimerUtil {
        private long millisInFuture;

        public CountDown(long millisInFuture) {
            super(millisInFuture, 10);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            splash_adv_ship
                    .setProgress((int) (millisInFuture - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            Log.e("", "CountDown === onFinish");
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            decideLauncher();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK's resume and pause calls are paired with resuming and pausing the ad audio
        // player whenever one exists.
        JPushInterface.onResume(this);
        if (player != null) {
            player.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (player != null) {
            player.pause();
        }
    }

    /**
     * 获取其他功能配置
     *
     */
    protected void getOtherConfig() {
        OtherConfigCallBack otherConfigCallBack = new OtherConfigCallBack();
        DataInvokeUtil.getOtherConfig(otherConfigCallBack, new OtherConfigReciver());
    }

    /**
     * Applies the optional config fields. Each of the four is set only when it is non-null and
     * non-empty, and the two image URLs are also preloaded through Glide on the application
     * context. A false state, other data or a failure changes nothing.
     */
    class OtherConfigCallBack implements LoadNetworkBack<OtherConfigReciver> {

        @Override
        public void Suceess(OtherConfigReciver result) {
            if (result.state) {
                if (result.getmH5LoadImg() != null && !TextUtils.isEmpty(result.getmH5LoadImg())) {
                    AppFactoryGlobalConfig.getAppServerConfigInfo(getApplicationContext())
                            .setH5LoadImg(result.getmH5LoadImg());
                    GlideUtils.loadUrl(result.getmH5LoadImg(), getApplicationContext());
                }
                if (result.getAudioBgImage() != null && !TextUtils.isEmpty(result.getAudioBgImage())) {
                    AppFactoryGlobalConfig.getAppServerConfigInfo(getApplicationContext())
                            .setAudioBgImage(result.getAudioBgImage());
                    GlideUtils.loadUrl(result.getAudioBgImage(), getApplicationContext());
                }
                if (result.getHostSpider() != null && !TextUtils.isEmpty(result.getHostSpider())) {
                    AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.hostSpider = result.getHostSpider();
                }
                if (result.getMember() != null && !TextUtils.isEmpty(result.getMember())) {
                    AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.member = result.getMember();
                }
            }
        }

        @Override
        public void otherData(String bean) {

        }

        @Override
        public void Failure(Object obj) {

        }

    }

}
