/*
 * Runs the app's launch screen, from permission handling to the choice between the guide screen
 * and the home screen. When the all-permissions hook runs, initApp sets up analytics, keeps the
 * previous config text, shows a cached or packaged splash image, starts the global and download
 * services, and asks for the location. Whether the location lookup succeeds or fails, the server
 * config is requested next, with the cached config file and then the packaged asset as fallbacks.
 * loadDefaultLoadingImg leads to goHome, which waits out the rest of MaxDelayTime and then may
 * fetch and show a start ad with an 8-second load timeout, a countdown ring and optional looping
 * audio. The flags isAdLoadFinish and timeOut, the shared timer, countDownTimer and player
 * coordinate the ad callbacks, and each ad path ends in decideLauncher.
 */
package com.ixnevex.appfactory.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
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
import com.ixnevex.appfactory.view.FaceBookImage;
import com.ixnevex.appfactory.view.FaceBookImgLoadingListener;
import com.ixnevex.assembly.app.ExceptionApplication;
import com.ixnevex.assembly.common.MD5Encoder;
import com.ixnevex.assembly.interfaces.LoadNetworkBack;
import com.ixnevex.assembly.util.AppfactoryPermissionUtils;
import com.ixnevex.assembly.util.AssetsManager;
import com.ixnevex.assembly.util.BitmapUtil;
import com.ixnevex.assembly.util.CountDownTimerUtil;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.util.Utility;
import com.ixnevex.assembly.views.NetImageView;
import com.ixnevex.assembly.views.RoundProgressBar;
import com.ixnevex.cloud.ijkplayersdk.music.MusicPlayer;
import com.ixnevex.model.afpadv.AfpAdvResult;
import com.ixnevex.model.news.ArticleItem;
import com.ixnevex.model.news.BaseMessageReciver;
import com.ixnevex.model.news.CatalogItem;
import com.ixnevex.newsmodule.service.AudioItem;
import com.ixnevex.newsmodule.service.DownloadManager;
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
 * 父类启动页 实现场景 是 启头页广告倒计时
 */
public class SplashAcvity4JiNan extends AbsPermissionActivity {

    /**
     * 闪屏时间
     */
    protected long MaxDelayTime = 3000;

    /**
     * 启动图控件
     */
    protected NetImageView splash_imageView;

    /**
     * Ring-shaped countdown shown over the ad; once made visible in AdImgLoadComplete.onComplete
     * it also acts as the skip button, and its max is set from the ad's display seconds.
     */
    protected RoundProgressBar splash_adv_ship;

    /**
     * Wall-clock time taken in initApp; goHome subtracts it from the current time so the splash
     * stays up for MaxDelayTime in total, not MaxDelayTime after the config arrives.
     */
    protected long CreateTime;


    /**
     * 广告图片控件
     */
    FaceBookImage splash_imageView1;
    /**
     * 默认启动图加载次数
     */
    int currentDefaultLoadTimes;
    /**
     * 默认启动图最大加载次数
     */
    int maxDefaultLoadTimes = 10;


    /**
     * 广告是否加载完成
     */
    protected boolean isAdLoadFinish = false;

    /**
     * 广告图片加载超时?
     */
    protected boolean timeOut = false;


    protected String SplashImagePath;

    /**
     * 广告语音播放器
     */
    protected MusicPlayer player;

    /**
     * A Handler built during activity construction is bound to the main looper, so the delayed
     * initAdImageView in goHome and the delayed hiding of the splash view in onComplete both run
     * on the UI thread.
     */
    protected Handler handler = new Handler();

    /**
     * Timer for the 8-second ad load timeout; it is created only after an ad image URL is known,
     * and is cancelled by the ad load callbacks and in finish.
     */
    protected Timer timer;

    /**
     * 广告倒计时
     */
    protected CountDown countDownTimer;

    /**
     * Layout that holds the splash view, the ad image view and the countdown ring that initApp
     * looks up through mRootView.
     */
    @Override
    public int getLayoutResID() {
        return R.layout.activity_splash_4jinan;
    }

    /**
     * The permission list is built by AppfactoryPermissionUtils for this context.
     */
    @Override
    String[] getPermissons() {
        return AppfactoryPermissionUtils.getNeedGrantPermissions(this);
    }

    /**
     * When this hook runs, the process is ended through killP after a 500 ms delay posted on the
     * root view.
     */
    @Override
    void someOnePermissionDenied() {
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                killP();
            }
        }, 500);
    }

    /**
     * Launch work starts only from this hook, so none of initApp's setup happens until this
     * callback runs.
     */
    @Override
    void allPermissionAllowed() {
        initApp();
    }

    /**
     * configCache is read before loadServerConfig can overwrite the cache file, so it holds the
     * previous launch's config, which compareGuideImageIsNew later compares with the newly loaded
     * one to decide whether the guide must be shown again.
     */
    protected void initApp() {

        //初始化摸个三方平台
        intiThirdPlatform();

        //读取上次缓存的配置文件 确定是否改变升级 引导页
        configCache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);

        // With no cached file, the packaged asset config becomes the baseline, so the guide images
        // shipped in the package are what compareGuideImageIsNew compares against.
        if (TextUtils.isEmpty(configCache)) {
            configCache = AssetsManager.getTextFromAssetsFile(this, getString(R.string.app_global_configpath));
        }

        // CreateTime is taken after the third-party setup and the config file read, so the time
        // those take is not counted against MaxDelayTime.
        CreateTime = System.currentTimeMillis();

        DataInvokeUtil.initVariable(this);

        startGlobalService();

        //初始化广告控件
        splash_adv_ship = (RoundProgressBar) Utility.findViewById(mRootView, R.id.splash_adv_ship);

        Map<String, ? extends Object> savedFlag;

        splash_imageView = (NetImageView) Utility.findViewById(mRootView, R.id.splash_imageView);

        splash_imageView1 = (FaceBookImage) Utility.findViewById(mRootView, R.id.splash_imageView1);


        //加载启动图
        boolean isCacheCompele = false;

        // A stored SplashImage value of true marks that the server splash image was cached; the
        // cast assumes the preference was saved as a Boolean.
        if ((savedFlag = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImage, this)) != null) {
            if (savedFlag.containsKey(NativeDataSaveKey.SplashImage)) {
                isCacheCompele = (Boolean) savedFlag.get(NativeDataSaveKey.SplashImage);
            }
        }

        Map<String, ? extends Object> map;

        String saveUrl = "";

        // saveUrl stays empty when nothing was stored, which by itself sends initApp to the
        // packaged splash image.
        if ((map = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, this)) != null) {
            if (map.containsKey(NativeDataSaveKey.SplashImageURL)) {
                saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
            }
        }

        //磁盘缓存或Glide缓存中启动图是否存在
        boolean isSplashImageFileExist = FileUtil.isFileEnable(ImageLoader.getInstance().getDiskCache().get(saveUrl))
                || FileUtil.isFileEnable(Utility.getGlideCacheFilePath(this, saveUrl));

        //已经缓存过后台的启动图并且启动图文件存在
        if (isCacheCompele && !TextUtils.isEmpty(saveUrl) && isSplashImageFileExist) {
            // The cached splash is used only when the flag is true, the URL is non-empty, and the
            // file exists in either the Universal Image Loader disk cache or the Glide cache; if
            // any check fails, the packaged splash_image drawable is shown instead.
            loadSplashImageFromCache();
        } else {//保存之前 先加载apk内的启动图
            splash_imageView.defaultRes = R.drawable.splash_image;
            splash_imageView.setDefaultRes();
        }

        //获取用户当前地理位置信息 并加载配置信息 用于广告加载等
        getNativeLocation();

        //初始化下载服务
        iniDownLoadService();

    }

    /**
     * 下载器初始化
     */
    private void iniDownLoadService() {
        // The shared DownloadManager instance is started with this activity as context.
        DownloadManager downloadManager = DownloadManager.getInstace();

        //启动下载服务
        downloadManager.onStartCommand(this);

    }


    /**
     * 获取移动当前位置的地理位置信息
     */
    protected void getNativeLocation() {
        // The utility is final so the callbacks can dispose it once they run. On success the
        // address and coordinates are written into AppFactoryGlobalConfig before loadServerConfig
        // runs; on failure the config is loaded without them, so startup goes on either way.
        final BaiduLocationUtils baiduLocationUtils = new BaiduLocationUtils();
        baiduLocationUtils.start(this, new BaiduLocationUtils.BaiduLocationListener() {
            @Override
            public void getLocationSuccess(BaiduLocationUtils.BaiduLocationModel baiduLocationModel) {
                baiduLocationUtils.dispose();
                AppFactoryGlobalConfig.locationAddress = baiduLocationModel.address;
                AppFactoryGlobalConfig.latitude = baiduLocationModel.latitude;
                AppFactoryGlobalConfig.longitude = baiduLocationModel.longitude;

                loadServerConfig();

            }

            @Override
            public void getLocationFailed() {
                baiduLocationUtils.dispose();
                loadServerConfig();
            }
        });
    }

    /**
     * 第三方平台初始化
     */
    protected void intiThirdPlatform() {
        // Package-derived values for NativeDataSaveKey are generated first, before the SDKs are
        // registered.
        NativeDataSaveKey.generatePkgValue(getApplicationContext());
        //tingyun初始化
        String app_tingyun_key = getString(R.string.tingyun_appkey);
        // TingYun is registered only when its key string is non-empty. Baidu statistics likewise
        // start only when their key is non-empty, with debug output switched on and the channel
        // name from resources.
        if (!TextUtils.isEmpty(app_tingyun_key)) {
            TingYunUtils.regist(getApplicationContext(), app_tingyun_key);
        }
        String baidutongjikey = getString(R.string.baidutongjikey);
        String baidutongji_channel_name = getString(R.string.baidutongji_channel_name);
        if (!TextUtils.isEmpty(baidutongjikey)) {
            StatService.setDebugOn(true);
            StatService.setAppKey(baidutongjikey);
            StatService.setAppChannel(baidutongji_channel_name);
            StatService.start(getApplicationContext());
        }
    }

    /**
     * 获取缓存中的配置文件
     */
    String configCache;
    /**
     * File name under FileUtil.CACHE. loadServerConfig writes it on a successful response, and
     * both initApp and loadNativeServerCacheConfig read it.
     */
    protected final String ConfigFileName = "configuration.json";

    /**
     * The server config request has three outcomes. A response with state true is saved and
     * applied. A false state, a Failure or otherData each fall back to
     * loadNativeServerCacheConfig, so every outcome ends with some config applied or the process
     * ended.
     */
    protected void loadServerConfig() {
        DataInvokeUtil.getServerAppConfig(this, new LoadNetworkBack<BaseMessageReciver>() {

            @Override
            public void Suceess(BaseMessageReciver result) {
                // The raw response is saved before it is applied, so the next launch reads it as
                // configCache. Only its "data" object initializes the global config, with false as
                // the second argument, which marks server or cache data; the packaged path passes
                // true. The new starting image URL is broadcast for download, and
                // loadDefaultLoadingImg carries startup on to goHome.
                if (result.state) {//写入配置文件
                    FileUtil.saveData(result.orginData.toString(), FileUtil.CACHE, ConfigFileName);

                    JSONObject config = result.orginData.optJSONObject("data");
                    AppFactoryGlobalConfig.initServerConfig(config, false, SplashAcvity4JiNan.this);
                    updateSplashService(AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity4JiNan.this).getStarting_img());

                    Log.w(TAG, "getServerAppConfig Success");

                    loadDefaultLoadingImg();
                } else {
                    loadNativeServerCacheConfig();
                    Log.w(TAG, "getServerAppConfig Failure");
                }
            }

            @Override
            public void Failure(Object error) {

                Log.w(TAG, "getServerAppConfig Failure" + error);
                //本地缓存是否有
                loadNativeServerCacheConfig();

            }

            @Override
            public void otherData(String data) {

                Log.w(TAG, data);

                loadNativeServerCacheConfig();

                Log.w(TAG, "getServerAppConfig Failure" + data);

            }

        }, new BaseMessageReciver());
    }

    /**
     * 使用本的地缓存配置
     */
    protected void loadNativeServerCacheConfig() {
        // Falls back from the cache file to the packaged config. An empty file or one that is not
        // valid JSON goes to loadNativePackageConfig; otherwise its "data" object is applied as
        // server config.
        String cache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);

        if (TextUtils.isEmpty(cache)) {
            loadNativePackageConfig();
        } else {
            try {
                JSONObject config = new JSONObject(cache);
                config = config.optJSONObject("data");

                AppFactoryGlobalConfig.initServerConfig(config, false, this);
                Log.w("sb", "app配置初始化成功");
                if (!loadDefaultLoadingImg()) {
                    loadServerDefaultLoadingImage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadNativePackageConfig();
            }
        }
    }

    /**
     * 加载包内配置信息
     */
    protected void loadNativePackageConfig() {
        // Last fallback: the packaged asset, applied with true as the second argument. Any
        // exception here, such as an unreadable asset or invalid JSON, shows the config error
        // toast, finishes the activity and kills the process, because no config is left to start
        // with.
        String config = AssetsManager.getTextFromAssetsFile(SplashAcvity4JiNan.this, getString(R.string.app_global_configpath));
        try {
            JSONObject configjson = new JSONObject(config);
            configjson = configjson.optJSONObject("data");
            AppFactoryGlobalConfig.initServerConfig(configjson, true, SplashAcvity4JiNan.this);
            if (!loadDefaultLoadingImg()) {
                loadServerDefaultLoadingImage();
            }
            Log.w("sb", "app配置缓存不存在 用包内默认");
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(SplashAcvity4JiNan.this, R.string.getappconfig_error);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 通知下载服务加载启动图
     *
     * @param url
     */
    protected void updateSplashService(String url) {
        // Asks whatever receives the AppGlobalBroadcast action to download the splash image. The
        // code extra is the only field that differs from updateAdvertAudioService, with 1 here and
        // 3 there, and pkg scopes the request to this app.
        Intent broadI = new Intent();
        broadI.setAction("AppGlobalBroadcast");
        broadI.putExtra("pkg", getPackageName());
        broadI.putExtra("code", 1);
        broadI.putExtra("url", url);
        sendBroadcast(broadI);
    }

    /**
     * 通知下载服启动下载广告语音
     *
     * @param url
     */
    protected void updateAdvertAudioService(String url) {
        Intent broadI = new Intent();
        broadI.putExtra("pkg", getPackageName());
        broadI.setAction("AppGlobalBroadcast");
        broadI.putExtra("code", 3);
        broadI.putExtra("url", url);
        sendBroadcast(broadI);
    }

    /**
     * app全局下载服务
     */
    protected void startGlobalService() {
        // The global service is started through the application context; any exception is only
        // logged, and startup goes on without it.
        try {
            Intent intent = new Intent();
            intent.setClass(this, AppGlobalService.class);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
    }


    /**
     * Called from initApp only when saveUrl was non-empty, which needs the same preference map to
     * be non-null, so the map is not null-checked here.
     */
    protected void loadSplashImageFromCache() {
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, this);

        String saveUrl = "";

        if (map.containsKey(NativeDataSaveKey.SplashImageURL)) {
            saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
        }

        splash_imageView.load(saveUrl);


    }


    /**
     * 加载默认启动图
     *
     * @return 始终返回 true
     */
    protected boolean loadDefaultLoadingImg() {
        // The ad host is copied from the config into DataInvokeUtil before any ad request, so both
        // ad paths in initAdImageView use the configured host.
        DataInvokeUtil.BMS_ADHOPST = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity4JiNan.this).getAd_host();

        //直接使用包内同名资源作为默认加载图
        String defaultImageName = FileUtil.getFileNameNoSuffix(AppFactoryGlobalConfig.getAppServerConfigInfo(this).getLoading_img());
        // The resource name comes from the loading_img file name without its suffix; for example,
        // ".../loading.png" becomes "loading" and is looked up as a drawable, and an id of 0 or
        // less falls back to default_loading.
        int loadimg = Utility.getResId(SplashAcvity4JiNan.this, defaultImageName, "drawable");

        if (loadimg <= 0) {
            loadimg = R.drawable.default_loading;
        }
        Drawable drawable = getResources().getDrawable(loadimg);
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.default_loading);
        }
        // The packaged drawable is stored globally first as the placeholder, and
        // loadServerDefaultLoadingImage may replace it later with the downloaded image.
        AppFactoryGlobalConfig.defaultImageLoadDrawable = drawable;
        loadServerDefaultLoadingImage();
        goHome();
        return true;
    }

    /**
     * Downloads the configured loading_img. On a completed load with a bitmap, it replaces the
     * global placeholder with a BitmapDrawable built from the application's resources rather than
     * this activity's, so the splash screen need not stay alive for the result.
     */
    protected void loadServerDefaultLoadingImage() {
        ImageLoader.getInstance().loadImage(AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity4JiNan.this).getLoading_img(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if (loadedImage != null) {
                    AppFactoryGlobalConfig.defaultImageLoadDrawable = new BitmapDrawable(ExceptionApplication.app.getResources(), loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is sent to onLoadingFailed, which does nothing, so the
                // placeholder set earlier stays in place.
                onLoadingFailed(null, null, null);
            }
        });
    }

    /**
     * 设置默认图片大小
     *
     * @param drawable
     * @return
     */
    protected Drawable setDefaultImageSize(Drawable drawable) {
        // The cast assumes a BitmapDrawable. The width is scaled in float and then truncated, so a
        // 3x7 bitmap with size 100 gives 100/7*3 = 42.857, which becomes 42.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int size = getResources().getDimensionPixelSize(R.dimen.default_loading_imgsize);

        int width, height;
        height = size;
        width = (int) ((float) height / bitmap.getHeight() * bitmap.getWidth());

        // The height stays at the size. A 7x3 bitmap with size 100 gives 233x100.

        Bitmap nbitmap = BitmapUtil.zoomBitmap(bitmap, width, height);
        return new BitmapDrawable(getResources(), nbitmap);
    }

    /**
     * 设置默认图片大小
     */
    protected Drawable setDefaultImageSize(Bitmap bitmap) {
        // Same aspect-preserving scale for a Bitmap: a 640x480 bitmap with size 120 gives
        // 120/480*640 = 160, so the result is 160x120.
        int size = getResources().getDimensionPixelSize(R.dimen.default_loading_imgsize);

        int width, height;
        height = size;
        width = (int) ((float) height / bitmap.getHeight() * bitmap.getWidth());

        Bitmap nbitmap = BitmapUtil.zoomBitmap(bitmap, width, height);
        return new BitmapDrawable(getResources(), nbitmap);
    }

    /**
     * Moves on only when checkVersion returns false. The remaining delay is MaxDelayTime minus the
     * time elapsed since CreateTime: with the 3000 default and 1200 ms elapsed, the wait is 1800
     * ms; with 3500 ms elapsed, it is 10 ms. When a forced update is under way, nothing is posted
     * and the splash stays put.
     */
    protected void goHome() {
        //检测版本
        if (!checkVersion()) {

            flag = true;

            long time = System.currentTimeMillis() - CreateTime;

            time = time >= MaxDelayTime ? 10 : MaxDelayTime - time;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    initAdImageView();

                }
            }, time);

        }
    }

    /**
     * Returns true only when is_force is 1, after forceUpdate is called with update_url. Otherwise
     * isNeedUpdate is consulted with the configured version and false is returned, which lets
     * goHome go on.
     */
    private boolean checkVersion() {
        boolean isUpdating = true;

        if (isPgy) {

        }

        UpdateConfigs updateconfig = new UpdateConfigs(this);
        AppFactoryGlobalConfig.ServerAppConfigInfo configinfo = AppFactoryGlobalConfig
                .getAppServerConfigInfo(this);
        if (configinfo.getIs_force() == 1) {
            updateconfig.forceUpdate(configinfo.getUpdate_url());
        } else {
            if (updateconfig.isNeedUpdate(configinfo
                    .getAndroid_update_versio())) {

            }
            isUpdating = false;
        }
        return isUpdating;
    }

    /**
     * 是否走pgy流程
     */
    boolean isPgy = true;

    /**
     * 决定进入引导页还是首页
     */
    protected void decideLauncher() {
        // A need_guideimg resource that is non-empty and not "1" skips the guide entirely.
        // Otherwise the guide is skipped only when it was seen before and its images are
        // unchanged, or when the config lists no guide images. For example, on a first run
        // hadLooked is false, so a config with two guide images opens GuideActivity.
        String need_guideimg = getResources().getString(R.string.need_guideimg);
        if (!TextUtils.isEmpty(need_guideimg) && !"1".equals(need_guideimg)) {
            initHomeActivity();
        } else {

            Map<String, ? extends Object> savedFlag = AppSharePreference.getSharedData(NativeDataSaveKey.GuideImageLooked, this);
            boolean hadLooked = false;
            if (savedFlag != null && savedFlag.containsKey(NativeDataSaveKey.GuideImageLooked)) {
                // The cast assumes GuideImageLooked was saved as a Boolean.
                hadLooked = (Boolean) savedFlag.get(NativeDataSaveKey.GuideImageLooked);
            }
            ///当前没有引导页配置
            boolean isNoGuide = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getGuide_img().size() == 0;

            if (hadLooked && !compareGuideImageIsNew()) {
                initHomeActivity();
            } else if (!isNoGuide) {//需要弹出
                initGuideActivity();
            } else {
                initHomeActivity();
            }
        }
    }

    /**
     * Defaults to true, treating the guide as new, when configCache is empty or cannot be parsed.
     * Otherwise the previous config is loaded into a separate ServerAppConfigInfo, and the old and
     * new guide_img JSON strings are compared by GuideActivity.compareGuideImage, with the result
     * negated.
     */
    protected boolean compareGuideImageIsNew() {
        boolean isNew = true;
        if (!TextUtils.isEmpty(configCache)) {
            try {
                JSONObject config = new JSONObject(configCache);
                config = config.optJSONObject("data");
                AppFactoryGlobalConfig.ServerAppConfigInfo info_old = new AppFactoryGlobalConfig.ServerAppConfigInfo();
                info_old.initServerConfig(config, true, this);
                String oldGuideImage = info_old.getGuide_img_json().toString();
                String newGuideImage = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getGuide_img_json().toString();
                isNew = !GuideActivity.compareGuideImage(oldGuideImage, newGuideImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNew;
    }

    /**
     * Before leaving for the guide, a non-empty starting image URL that differs from the stored
     * one is broadcast for download, so the next launch can show it. The splash then finishes,
     * which also runs the cleanup in finish.
     */
    protected void initGuideActivity() {
        Map<String, ? extends Object> map;
        String saveUrl = "";
        if ((map = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, this)) != null) {
            if (map.containsKey(NativeDataSaveKey.SplashImageURL)) {
                saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
            }
        }

        String newUrl = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getStarting_img();

        if (!TextUtils.isEmpty(newUrl) && !newUrl.equals(saveUrl)) {
            updateSplashService(newUrl);
        }

        Intent intent = new Intent();
        intent.setClass(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    public boolean flag = true;

    /**
     * No ad is fetched unless is_ad is 1. When DataInvokeUtil.OpenAfpAdv is set, the AFP request
     * also needs a position_id above 0; without OpenAfpAdv, the older start-ad endpoint is used.
     * Every branch that skips the ad goes straight to decideLauncher.
     */
    protected void initAdImageView() {
        //是否需要加载广告
        if (AppFactoryGlobalConfig.getAppServerConfigInfo(this).getIs_ad() == 1) {


            //是否使用新的广告功能
            if (DataInvokeUtil.OpenAfpAdv) {


                if (AppFactoryGlobalConfig.getAppServerConfigInfo(this).getPosition_id() > 0) {

                    Log.w(TAG, "有广告配置");

                    invokeAfpStartAd();

                } else {

                    decideLauncher();

                }

            } else {
                invokeOldAppfactoryStartAd();
            }


        } else {
            decideLauncher();
        }
    }


    protected void invokeAfpStartAd() {

        String positionID = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getPosition_id() + "";

        DataInvokeUtil.getAdByPositionId(positionID, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {

                    // The response is parsed with fastjson and used only when its status is "ok".
                    // Media is taken from the first creative of the first ad, so an empty list
                    // throws, and the catch below turns that into decideLauncher.
                    AfpAdvResult afpAdvResult = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result, AfpAdvResult.class);

                    if ("ok".equals(afpAdvResult.getStatus())) {

                        AfpAdvResult.Media media = afpAdvResult.getAd().get(0).getCreative().get(0).getMedia();

                        String url = media.getClickUrl();

                        String advertImg = media.getImgUrl();

                        Log.e("", "=sadv=" + advertImg);

                        // advertAudio stays empty on this path, so neither the audio download
                        // broadcast nor initAdvertAudio runs for AFP ads.
                        String advertAudio = "";

                        int show_adv_seconds = 1;

                        try {

                            // Any failure in the chain that reads the display time, such as a
                            // missing set or setting, leaves the ad at 1 second.
                            show_adv_seconds = afpAdvResult.getAd().get(0).getSet().getSetting().getDisplay_time();

                        } catch (Exception e) {

                            show_adv_seconds = 1;

                        }

                        if (!TextUtils.isEmpty(advertAudio)) {

                            updateAdvertAudioService(advertAudio);

                        }

                        if (!TextUtils.isEmpty(advertImg)) {

                            // The ad image URL is stored in preferences under AdvertImageURL
                            // before the image loads.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(NativeDataSaveKey.AdvertImageURL, advertImg);
                            AppSharePreference.saveData(NativeDataSaveKey.AdvertImageURL, map, SplashAcvity4JiNan.this);

                            //设置跳过按钮样式
                            String colorString = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity4JiNan.this).getColor();

                            // The ring color comes from the config color string; if the string
                            // cannot be parsed, Color.parseColor throws, and the outer catch sends
                            // the user on through decideLauncher.
                            splash_adv_ship.setCricleColor(Color.parseColor(colorString));//圆环颜色
                            splash_adv_ship.setTextContnet(SplashAcvity4JiNan.this.getString(R.string.start_ad_shap));//圆环文字


                            // The listener receives the display seconds, the click URL, the audio
                            // URL and the AFP result; that result is later passed to the click
                            // statistics.
                            AdImgLoadComplete mAdImgLoadComplete = new AdImgLoadComplete(show_adv_seconds, url, advertAudio, afpAdvResult);

                            //通过FaceBookImage 加载广告可以监听到 gif图播放次数 等
                            splash_imageView1.setLoadingListener(mAdImgLoadComplete);


                            splash_imageView1.load(advertImg);

                            // The task runs on the Timer thread and switches to the UI thread. If
                            // no load callback has set isAdLoadFinish within 8 seconds, it sets
                            // timeOut so a late onComplete or loadFailed neither starts the
                            // countdown nor navigates a second time.
                            TimerTask timerTask = new TimerTask() {

                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdLoadFinish) {
                                                Log.w("sb", "广告图片加载超时 进首页");
                                                timeOut = true;
                                                decideLauncher();
                                            }
                                        }
                                    });
                                }
                            };

                            timer = new Timer();
                            timer.schedule(timerTask, 8 * 1000);//设置8秒后取消加载 进首页

                        } else {
                            Log.w("sb", "广告为空 进首页");
                            decideLauncher();
                        }
                    } else {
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
     * 获取广告信息 走的是老的广告 afp的不走
     */
    protected void invokeOldAppfactoryStartAd() {
        // The older ad endpoint returns url, img, audio and seconds inside "data", with seconds
        // defaulting to 1. A non-empty audio URL is broadcast for download (code 3) before the
        // image is shown, and the image then follows the same timeout and listener flow as the AFP
        // path.
        DataInvokeUtil.getStartAdInfo(new LoadNetworkBack<BaseMessageReciver>() {

            @Override
            public void Suceess(BaseMessageReciver result) {

                if (result.state) {
                    try {

                        JSONObject data = result.orginData.optJSONObject("data");

                        String url = data.optString("url", "");

                        String advertImg = data.optString("img", "");

                        Log.e("", "=sadv=" + advertImg);

                        String advertAudio = data.optString("audio", "");

                        int show_adv_seconds = data.optInt("seconds", 1);

                        if (!TextUtils.isEmpty(advertAudio)) {

                            updateAdvertAudioService(advertAudio);

                        }
                        if (!TextUtils.isEmpty(advertImg)) {

                            Map<String, String> map = new HashMap<String, String>();
                            map.put(NativeDataSaveKey.AdvertImageURL, advertImg);
                            AppSharePreference.saveData(NativeDataSaveKey.AdvertImageURL, map, SplashAcvity4JiNan.this);

                            //设置跳过按钮样式
                            String colorString = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity4JiNan.this).getColor();

                            splash_adv_ship.setCricleColor(Color.parseColor(colorString));//圆环颜色
                            splash_adv_ship.setTextContnet(SplashAcvity4JiNan.this.getString(R.string.start_ad_shap));//圆环文字


                            // No AFP result exists on this path, so null is what AdImgLoadComplete
                            // hands to the click statistics.
                            AdImgLoadComplete mAdImgLoadComplete = new AdImgLoadComplete(show_adv_seconds, url, advertAudio, null);

                            //通过FaceBookImage 加载广告可以监听到 gif图播放次数 等
                            splash_imageView1.setLoadingListener(mAdImgLoadComplete);


                            splash_imageView1.load(advertImg);


                            // The 8-second timeout works the same way as on the AFP path and
                            // relies on the same isAdLoadFinish and timeOut fields.
                            TimerTask timerTask = new TimerTask() {

                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAdLoadFinish) {
                                                Log.w("sb", "广告图片加载超时 进首页");
                                                timeOut = true;
                                                decideLauncher();
                                            }
                                        }
                                    });
                                }
                            };

                            timer = new Timer();
                            timer.schedule(timerTask, 8 * 1000);//设置8秒后取消加载 进首页

                        } else {
                            Log.w("sb", "广告为空 进首页");
                            decideLauncher();
                        }

                    } catch (Exception e) {
                        Log.w("sb", "广告接口请求失败 进首页");
                        decideLauncher();
                    }
                } else {
                    Log.w("sb", "广告接口请求失败 进首页");
                    decideLauncher();
                }

            }

            @Override
            public void Failure(Object error) {

                Log.w("sb", "广告接口请求失败 进首页");
                decideLauncher();
            }

            @Override
            public void otherData(String returnObj) {

                Log.w("sb", "广告接口请求失败 进首页");
                decideLauncher();

            }
        }, new BaseMessageReciver());
    }

    /**
     * 广告加载完成回调 开启广告倒计时
     */
    class AdImgLoadComplete implements NetImageView.ImgLoadingComplete,
            FrameProgressListener, FaceBookImgLoadingListener {
        /**
         * Display time in seconds; onComplete multiplies it by 1000 for the countdown length.
         */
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
        public void onFarmes(int totle, int current) {//gif播完了 进去首页
            // A gif ad leaves as soon as its last frame is reached, and the countdown is cancelled
            // so that its onFinish does not leave a second time.
            if (current >= totle) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                decideLauncher();
            }
            Log.w("asd", totle + "  " + current);
        }

        /**
         * The splash image is hidden 200 ms later so the ad shows beneath nothing. Marking the
         * load finished and cancelling the timer stops the timeout task from navigating. If the
         * timeout already fired, decideLauncher has run, so nothing else is set up.
         */
        @Override
        public void onComplete() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splash_imageView.setVisibility(View.GONE);
                }
            }, 200);
            isAdLoadFinish = true;
            timer.cancel();

            //广告未超时
            if (!timeOut) {

                //广告语音初始化
                if (!TextUtils.isEmpty(advertAudio)) {
                    initAdvertAudio(advertAudio);
                }

                // The skip ring appears only after the ad image loads. A tap cancels the countdown
                // so onFinish does not navigate again, stops any playing audio, and then moves on.
                splash_adv_ship.setVisibility(View.VISIBLE);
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
                // The ad is clickable only when a click URL exists. A tap opens
                // StartAdInfoActivity with request code 10086, and because onActivityResult calls
                // decideLauncher, coming back from the ad page continues the launch.
                if (!TextUtils.isEmpty(url)) {
                    splash_imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            countDownTimer.cancel();
                            if (player != null && player.isPlaying()) {
                                player.stop();
                            }

                            AfpStaticsUtils.clickStatics(afpAdvResult);


                            ArticleItem item = new ArticleItem();
                            item.setType(4);
                            item.setLinkNews(false);
                            item.setTitle(getResources().getString(R.string.adtitile));
                            item.setUrl(url);

                            CatalogItem catalog = new CatalogItem();
                            catalog.setCatname(getResources().getString(R.string.adtitile));
                            Intent intent = new Intent(SplashAcvity4JiNan.this, StartAdInfoActivity.class);
                            intent.putExtra("data", item);
                            intent.putExtra("catalog", catalog);
                            intent.putExtra("url", url);
                            intent.putExtra("tag", 2);
                            intent.putExtra("title", getResources().getString(R.string.adtitile));
                            intent.putExtra("share", false);

                            startActivityForResult(intent, 10086);
                        }
                    });
                }

                // Three seconds gives a 3000 ms countdown and a ring max of 3000. A count of 0
                // gives a zero-length countdown, with the ring max set to 1000 instead of 0.
                countDownTimer = new CountDown(count * 1000);

                if (count == 0) {
                    splash_adv_ship.setMax(1000);
                } else {
                    splash_adv_ship.setMax(count * 1000);
                }

                Log.w("asd2", "     aaaaaaa");
                countDownTimer.start();


            }
        }

        /**
         * The timeout timer is cancelled, and navigation happens here only if the timeout task has
         * not already called decideLauncher.
         */
        @Override
        public void loadFailed() {

            timer.cancel();

            isAdLoadFinish = true;
            if (!timeOut)
                decideLauncher();
        }
    }

    /**
     * 初始化广告语音
     */
    protected void initAdvertAudio(String advertAudio) {

        // The stored AdvertAudioMD5Name names the cached audio file, and it is empty when nothing
        // was saved.
        Map<String, ? extends Object> map = AppSharePreference.getSharedData(NativeDataSaveKey.AdvertAudioMD5Name, this);

        String cacheName = "";

        if (map != null) {
            if (map.containsKey(NativeDataSaveKey.AdvertAudioMD5Name)) {
                cacheName = map.get(NativeDataSaveKey.AdvertAudioMD5Name).toString();
            }
        }

        String audioFilePath = getAudioFilePath(cacheName);

        AudioItem item = new AudioItem();
        player = new MusicPlayer(this);
        player.setPlayCode(MusicPlayer.PlayCode.LOOP_PLAY);//循环播放

        //本地缓存的语音与当前广告语音一致时播放本地文件
        if (!TextUtils.isEmpty(audioFilePath) && cacheName.equals(MD5Encoder.encode(advertAudio) + ".mp3")) {
            item.url = audioFilePath;
        } else {
            item.url = advertAudio;
        }


        player.addMediaObjs(item);
        player.play();


    }

    /**
     * 获取已缓存的广告语音文件路径
     *
     * @return 文件不存在时返回空字符串
     */
    protected String getAudioFilePath(String name) {

        // The path is only tried when external storage is mounted. An empty name gives a path
        // ending in "advertAudio/", which fails the ".mp3" check, so the method returns "".
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDCardExist) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + "advertAudio" + "/" + name;
            File audioFile = new File(filePath);
            if (audioFile.exists() && filePath.endsWith(".mp3")) {
                return "file:///" + filePath;
            }
        }

        return "";
    }

    /**
     * Every result, whatever its request code or result code, continues the launch; this is how
     * the user returns from the ad page opened with request code 10086.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        decideLauncher();
    }

    /**
     * 初始化首页
     */
    protected void initHomeActivity() {

        // Uses the same check as initGuideActivity: a new, non-empty starting image URL is
        // broadcast for download before the home screen opens.
        Map<String, ? extends Object> map;
        String saveUrl = "";
        if ((map = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, this)) != null) {
            if (map.containsKey(NativeDataSaveKey.SplashImageURL)) {
                saveUrl = map.get(NativeDataSaveKey.SplashImageURL).toString();
            }
        }

        String newUrl = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getStarting_img();

        if (!TextUtils.isEmpty(newUrl) && !newUrl.equals(saveUrl)) {
            updateSplashService(newUrl);
        }


        // HomePageEntrance chooses the home activity intent, and finishing afterwards removes the
        // splash from the back stack.
        Intent intent = HomePageEntrance.getHomeActivity(this);
        startActivity(intent);

        finish();

    }

    @Override
    public void changedTheme(int isNight, int color) {

    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    protected boolean getFitSystemWindow() {
        return false;
    }

    /**
     * Every way off the splash screen passes through here. configCache is released, the ad timeout
     * timer is cancelled so its task cannot call decideLauncher after the screen has gone, and the
     * player leaves loop mode and is stopped if it is playing.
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
     * 广告倒数计时器
     */
    class CountDown extends CountDownTimerUtil {

        /**
         * The total length is kept so onTick can turn the remaining time into elapsed progress:
         * with 3000 ms total and 1200 ms left, the ring shows 1800. Ticks arrive every 10 ms.
         */
        private long millisInFuture;

        public CountDown(long millisInFuture) {
            super(millisInFuture, 10);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            splash_adv_ship.setProgress((int) (millisInFuture - millisUntilFinished));
        }

        /**
         * When the countdown ends, any playing ad audio is stopped and the launch continues.
         */
        @Override
        public void onFinish() {

            Log.e("", "CountDown === onFinish");

            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }

            decideLauncher();
        }
    }


    /**
     * Back from the splash ends the whole process instead of only closing the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        killP();
    }

    /**
     * finish runs first so its timer and audio cleanup happens, and then the process is killed and
     * the VM exits.
     */
    protected final void killP() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * JPush is notified of the resume, and ad audio that was paused in onPause starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (player != null)
            player.resume();
    }

    /**
     * The ad audio is paused while the splash is not in the foreground, for example while the ad
     * page is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (player != null)
            player.pause();
    }
}
