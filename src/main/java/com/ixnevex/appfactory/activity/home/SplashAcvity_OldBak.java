/*
 * Runs the launch screen. Once permissions are granted it registers analytics, keeps a snapshot of
 * the previous config, starts services, shows the splash image and requests the device location.
 * Location success or failure triggers the server config load. That load falls back to the cached
 * file and then to the packaged assets, and all three paths meet in loadDefaultLoadingImg and
 * goHome. goHome stops on a forced update or else may show a positional ad with a countdown ring.
 * Countdown end, skip, click return, last animation frame, load failure or a 5-second timeout then
 * reach decideLauncher, which opens the guide or home screen. The fields timer, countDownTimer,
 * isAdLoadFinish, timeOut and player are shared by these callbacks on the UI thread.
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
import com.ixnevex.model.afpadv.AfpAdvResult;
import com.ixnevex.model.news.BaseMessageReciver;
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
 * Launch activity whose flow starts only from allPermissionAllowed; views and config are not ready
 * before initApp has run.
 */
public class SplashAcvity_OldBak extends AbsPermissionActivity {
    protected String SplashImagePath;
    /**
     * Config text from before this launch's server update: the cache file, or the packaged config
     * when the cache is empty. compareGuideImageIsNew compares against it, and finish clears it.
     */
    String configCache;
    //标记广告是否加载结束
    protected boolean isAdLoadFinish = false;
    protected Handler handler = new Handler();
    /**
     * Created only when ad audio is played. The lifecycle methods pause and resume it, and finish
     * stops it.
     */
    protected MusicPlayer player;
    protected long CreateTime;
    protected long MaxDelayTime = 3000;
    /**
     * Ad-load timeout timer, created per ad request; cancelled by onComplete, loadFailed and
     * finish.
     */
    protected Timer timer;
    /**
     * Created only in AdImgLoadComplete.onComplete when the ad is shown. It is cancelled by skip,
     * ad click or the last animation frame.
     */
    protected CountDown countDownTimer;

    /**
     * Countdown and skip ring over the ad; looked up in initApp, so it is null before permissions
     * are granted.
     */
    protected RoundProgressBar splash_adv_ship;
    protected NetImageView splash_imageView;
    /**
     * Set only by the timeout task. Once true, a late onComplete or loadFailed does nothing
     * visible.
     */
    protected boolean timeOut = false;
    public boolean flag = true;
    /**
     * File name under FileUtil.CACHE where the raw server config response is stored and read back.
     */
    protected final String ConfigFileName = "configuration.json";


    @Override
    public int getLayoutResID() {
        return R.layout.activity_splash;
    }

    /**
     * Fetches the network IP on a new background thread each time the activity starts, keeping the
     * network call off the UI thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInvokeUtil.getNetIP();
            }
        }).start();
    }

    /**
     * Permissions that must be granted before the launch flow may start, as listed by
     * AppfactoryPermissionUtils.
     */
    @Override
    String[] getPermissons() {
        return AppfactoryPermissionUtils.getNeedGrantPermissions(this);
    }

    /**
     * Denying any permission ends the whole process through killP, posted on the root view with a
     * 500 ms delay rather than run at once.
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
     * Only entry into the launch flow.
     */
    @Override
    void allPermissionAllowed() {
        initApp();
    }

    //初始化APP
    protected void initApp() {
        intiThirdPlatform();
        //读取缓存的JSON在后面比较
        configCache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
        // A missing or empty cache file falls back to the packaged config named by
        // app_global_configpath.
        if (TextUtils.isEmpty(configCache)) {
            configCache = AssetsManager.getTextFromAssetsFile(SplashAcvity_OldBak.this, getString(R.string.app_global_configpath));
        }
        //记录启动时间
        CreateTime = System.currentTimeMillis();
        //初始化变量
        DataInvokeUtil.initVariable(SplashAcvity_OldBak.this);
        //启动全局服务
        startGlobalService();
        // Views are found here, so every later method that touches them depends on initApp having
        // run.
        splash_adv_ship = (RoundProgressBar) Utility.findViewById(mRootView, R.id.splash_adv_ship);
        splash_imageView = (NetImageView) Utility.findViewById(mRootView, R.id.splash_imageView);

        boolean isCacheCompele;
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImage, this);
        // True only when the stored flag exists and is true. With no stored entry, the bundled
        // splash is used.
        isCacheCompele = (sp != null && sp.containsKey(NativeDataSaveKey.SplashImage) && (boolean) sp.get(NativeDataSaveKey.SplashImage));

        String remoteURL;
        Map<String, ? extends Object> remoteSp = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, SplashAcvity_OldBak.this);
        // An empty string when no splash URL was ever stored.
        remoteURL = (remoteSp != null && remoteSp.containsKey(NativeDataSaveKey.SplashImageURL)) ? remoteSp.get(NativeDataSaveKey.SplashImageURL).toString() : "";
        boolean remoteIsCache;

        // The remote splash counts as cached if a usable file exists in either the Universal Image
        // Loader disk cache or the Glide cache for that URL.
        File file = ImageLoader.getInstance().getDiskCache().get(remoteURL);
        remoteIsCache = FileUtil.isFileEnable(file) || FileUtil.isFileEnable(Utility.getGlideCacheFilePath(this, remoteURL));

        // The cached splash is shown only when all three hold: the stored completion flag, a known
        // URL and an existing cache file. Otherwise the bundled splash_image is shown.
        if (isCacheCompele && !TextUtils.isEmpty(remoteURL) && remoteIsCache) {
            loadSplashImageFromCache();
        } else {
            splash_imageView.defaultRes = R.drawable.splash_image;
            splash_imageView.setDefaultRes();
        }
        // The other-config request runs alongside the main flow; its callback does not affect
        // navigation.
        getOtherConfig();
        //获取自己的位置
        getNativeLocation();
        iniDownLoadService();
    }

    /**
     * Starts the news module DownloadManagers service from this activity's context.
     */
    private void iniDownLoadService() {
        // 新闻模块下载服务
        Log.i("test", "onProcess:iniDownLoadService");
        Intent intent = new Intent(this, DownloadManagers.class);
        startService(intent);
    }

    /**
     * Both callbacks dispose the location client and then call loadServerConfig, so the server
     * config request waits until a location result or failure arrives. Only success stores
     * address, latitude and longitude in AppFactoryGlobalConfig.
     */
    protected void getNativeLocation() {
        final BaiduLocationUtils baiduLocationUtils = new BaiduLocationUtils();
        baiduLocationUtils.start(this, new BaiduLocationUtils.BaiduLocationListener() {

            @Override
            public void getLocationSuccess(BaiduLocationUtils.BaiduLocationModel model) {
                baiduLocationUtils.dispose();
                AppFactoryGlobalConfig.locationAddress = model.address;
                AppFactoryGlobalConfig.latitude = model.latitude;
                AppFactoryGlobalConfig.longitude = model.longitude;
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
     * generatePkgValue runs first. Each analytics SDK is registered only when its key resource is
     * non-empty.
     */
    protected void intiThirdPlatform() {
        NativeDataSaveKey.generatePkgValue(SplashAcvity_OldBak.this.getApplicationContext());
        //初始化听云分析
        String tingyun = getString(R.string.tingyun_appkey);
        if (!TextUtils.isEmpty(tingyun))
            TingYunUtils.regist(getApplicationContext(), tingyun);
        //设置百度统计
        String baiduTongJiKey = getString(R.string.baidutongjikey);
        String channelName = getString(R.string.baidutongji_channel_name);
        if (!TextUtils.isEmpty(baiduTongJiKey)) {
            StatService.setDebugOn(true);
            StatService.setAppKey(baiduTongJiKey);
            StatService.setAppChannel(channelName);
            StatService.start(getApplicationContext());
        }
    }


    /**
     * With state true, the raw response is saved to the cache file and its "data" object fills the
     * global config, with false as the second argument. It then broadcasts the starting image URL
     * and continues to loadDefaultLoadingImg. A false state, Failure or otherData falls back to
     * loadNativeServerCacheConfig.
     */
    protected void loadServerConfig() {
        DataInvokeUtil.getServerAppConfig(SplashAcvity_OldBak.this, new LoadNetworkBack<BaseMessageReciver>() {
            @Override
            public void Suceess(BaseMessageReciver result) {
                if (result.state) {
                    //缓存配置文件
                    FileUtil.saveData(result.orginData.toString(), FileUtil.CACHE, ConfigFileName);
                    JSONObject data = result.orginData.optJSONObject("data");
                    AppFactoryGlobalConfig.initServerConfig(data, false, SplashAcvity_OldBak.this);
                    //开始更新首图
                    updateSplashService(AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getStarting_img());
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
                loadNativeServerCacheConfig();
            }

            @Override
            public void otherData(String otherdata) {
                Log.w(TAG, otherdata);
                loadNativeServerCacheConfig();
                Log.w(TAG, "getServerAppConfig Failure" + otherdata);
            }
        }, new BaseMessageReciver());
    }

    /**
     * Second fallback, using the config cached by an earlier successful load. A missing file or
     * invalid JSON moves on to the packaged assets.
     */
    protected void loadNativeServerCacheConfig() {
        String config = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
        if (TextUtils.isEmpty(config)) {
            loadNativePackageConfig();
        } else {
            try {
                JSONObject data = new JSONObject(config).optJSONObject("data");
                AppFactoryGlobalConfig.initServerConfig(data, false, this);
                loadDefaultLoadingImg();
            } catch (JSONException e) {
                e.printStackTrace();
                loadNativePackageConfig();
            }
        }
    }

    /**
     * Last fallback: the packaged config is applied with true as the second argument. If it cannot
     * be parsed, the app cannot continue, so it shows a toast, finishes and kills its own process.
     */
    protected void loadNativePackageConfig() {
        String pkgConfig = AssetsManager.getTextFromAssetsFile(this, getString(R.string.app_global_configpath));
        try {
            JSONObject data = new JSONObject(pkgConfig).optJSONObject("data");
            AppFactoryGlobalConfig.initServerConfig(data, true, this);
            loadDefaultLoadingImg();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(this, R.string.getappconfig_error);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Sends the AppGlobalBroadcast action with this package name, code 1 and the image URL. Other
     * codes in this class are 3 for ad audio and 4 for the web loading image.
     */
    protected void updateSplashService(String imgurl) {
        Intent it = new Intent();
        it.setAction("AppGlobalBroadcast");
        it.putExtra("pkg", getPackageName());
        it.putExtra("code", 1);
        it.putExtra("url", imgurl);
        this.sendBroadcast(it);
    }

    protected void updateAdvertAudioService(String audioUrl) {
        Intent it = new Intent();
        it.putExtra("pkg", getPackageName());
        it.setAction("AppGlobalBroadcast");
        it.putExtra("code", 3);
        it.putExtra("url", audioUrl);
        this.sendBroadcast(it);
    }

    /**
     * Broadcasts code 4 only when the URL differs from the stored one or the stored MD5-named file
     * under WebLoadImage/ is missing. Example: same URL with the file present means no broadcast.
     */
    protected void updateWebLoadImage(String url) {
        String remoteurl;
        String filename;
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.WebLoadImageURL, this);
        remoteurl = (sp.containsKey(NativeDataSaveKey.WebLoadImageURL)) ? sp.get(NativeDataSaveKey.WebLoadImageURL).toString() : "";
        Map<String, ? extends Object> nsp = AppSharePreference.getSharedData(NativeDataSaveKey.WebLoadImageMD5Name, this);
        filename = (nsp.containsKey(NativeDataSaveKey.WebLoadImageMD5Name)) ? nsp.get(NativeDataSaveKey.WebLoadImageMD5Name).toString() : "";

        boolean filestatus = false;
        if (!TextUtils.isEmpty(filename)) {
            String imgpath = FileUtil.CACHE + "WebLoadImage/" + filename;
            filestatus = FileUtil.isFileEnable(imgpath);
        }
        if (!remoteurl.equals(url) || !filestatus) {
            Intent it = new Intent();
            it.putExtra("pkg", getPackageName());
            it.setAction("AppGlobalBroadcast");
            it.putExtra("code", 4);
            it.putExtra("url", url);
            this.sendBroadcast(it);
        }
    }

    /**
     * Started through the application context. Any exception is only logged, so launch continues
     * without the service.
     */
    protected void startGlobalService() {
        try {
            Intent intent = new Intent();
            intent.setClass(SplashAcvity_OldBak.this, AppGlobalService.class);
            getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Reads the stored splash URL again and hands it to the NetImageView; an absent entry loads an
     * empty string.
     */
    protected void loadSplashImageFromCache() {
        String url = "";
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, this);
        url = (sp.containsKey(NativeDataSaveKey.SplashImageURL)) ? sp.get(NativeDataSaveKey.SplashImageURL).toString() : "";

        splash_imageView.load(url);
    }


    int currentDefaultLoadTimes;
    int maxDefaultLoadTimes = 10;


    /**
     * Every config path ends here. It sets the ad host before goHome may request an ad. It then
     * picks the loading drawable named by the loading_img file name without suffix, or
     * default_loading when no such resource exists. Example: "loading_red.png" looks up drawable
     * "loading_red". It starts the remote image load and returns true.
     */
    protected boolean loadDefaultLoadingImg() {
        DataInvokeUtil.BMS_ADHOPST = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getAd_host();
        String loading_img_name = FileUtil.getFileNameNoSuffix(AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getLoading_img());
        int resid = Utility.getResId(SplashAcvity_OldBak.this, loading_img_name, "drawable");
        if (resid <= 0) {
            resid = R.drawable.default_loading;
        }
        Drawable defaultLoadDrawable = getResources().getDrawable(resid);
        if (defaultLoadDrawable == null)
            defaultLoadDrawable = getResources().getDrawable(R.drawable.default_loading);
        AppFactoryGlobalConfig.defaultImageLoadDrawable = defaultLoadDrawable;
        loadServerDefaultLoadingImage();
        goHome();
        return true;
    }

    /**
     * Asynchronous. When a bitmap arrives it replaces the global default loading drawable. On
     * failure or cancel, the drawable chosen in loadDefaultLoadingImg stays.
     */
    protected void loadServerDefaultLoadingImage() {
        ImageLoader.getInstance().loadImage(AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getLoading_img(),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null)
                            AppFactoryGlobalConfig.defaultImageLoadDrawable = new BitmapDrawable(ExceptionApplication.app.getResources(), bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        onLoadingFailed(null, null, null);
                    }
                });
    }


    /**
     * On a forced update the flow stops here and the update UI takes over; otherwise it moves on
     * to the ad step.
     */
    protected void goHome() {
        if (checkVersion()) {
            Log.w(TAG, "checkVersion return");
        } else {
            initAdImageView();
        }
    }

    /**
     * Returns true only when is_force is 1. Otherwise it runs the optional update check with
     * android_update_versio and returns false whatever that check finds.
     */
    private boolean checkVersion() {
        UpdateConfigs updateconfig = new UpdateConfigs(SplashAcvity_OldBak.this);
        AppFactoryGlobalConfig.ServerAppConfigInfo configinfo = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this);
        boolean ret = false;
        if (configinfo.getIs_force() == 1) {
            ret = true;
            updateconfig.forceUpdateInfo(SplashAcvity_OldBak.this);
        } else {
            //非强制更新时继续启动流程
            updateconfig.isNeedUpdate(configinfo.getAndroid_update_versio());
            ret = false;
        }
        return ret;
    }


    /**
     * An empty need_guideimg or "1" enables the guide. With the guide enabled, home opens when the
     * guide was already seen and unchanged, or when the guide list is empty; otherwise the guide
     * opens. Example: first launch with 3 guide images, have_looked is false, so the guide is
     * shown.
     */
    protected void decideLauncher() {
        String need_guideimg = getResources().getString(R.string.need_guideimg);
        if (TextUtils.isEmpty(need_guideimg) || "1".equals(need_guideimg)) {
            //初始化成功后判断是否显示导航页
            boolean have_looked = false;
            Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.GuideImageLooked, SplashAcvity_OldBak.this);
            have_looked = (sp != null && sp.containsKey(NativeDataSaveKey.GuideImageLooked) && (boolean) sp.get(NativeDataSaveKey.GuideImageLooked));
            boolean null_data = AppFactoryGlobalConfig.getAppServerConfigInfo(this).getGuide_img().size() == 0;
            if (have_looked && !compareGuideImageIsNew()) {
                initHomeActivity();
            } else {
                if (null_data) {
                    initHomeActivity();
                } else {
                    initGuideActivity();
                }
            }
        } else {
            initHomeActivity();
        }

    }

    /**
     * Starts as true, so an empty configCache or any parse failure counts as a new guide. It
     * builds a separate ServerAppConfigInfo from the snapshot and compares its guide_img_json text
     * with the current config's. A match from GuideActivity.compareGuideImage yields false.
     */
    protected boolean compareGuideImageIsNew() {
        boolean isNew = true;
        if (!TextUtils.isEmpty(configCache)) {
            try {
                JSONObject data = new JSONObject(configCache).optJSONObject("data");
                AppFactoryGlobalConfig.ServerAppConfigInfo caheinfo = new AppFactoryGlobalConfig.ServerAppConfigInfo();
                caheinfo.initServerConfig(data, true, this);
                String cache_guid_struct = caheinfo.getGuide_img_json().toString();

                String newest_guid_struct = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getGuide_img_json().toString();
                isNew = !GuideActivity.compareGuideImage(cache_guid_struct, newest_guid_struct);
                // After the comparison, configCache is reloaded from the cache file, which by now
                // holds the latest server config when the server answered. A later call therefore
                // compares against that config, not the startup snapshot. An empty cache file
                // throws here, which no longer changes isNew.
                configCache = FileUtil.readTextFile(FileUtil.CACHE + ConfigFileName);
                JSONObject new_data = new JSONObject(configCache).optJSONObject("data");
                caheinfo.initServerConfig(new_data, false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNew;
    }

    /**
     * Like initHomeActivity, it broadcasts a changed starting image first. It then opens
     * GuideActivity and finishes at once.
     */
    protected void initGuideActivity() {
        //首页大图更新
        String olddata = "";
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, SplashAcvity_OldBak.this);
        olddata = (sp != null && sp.containsKey(NativeDataSaveKey.SplashImageURL)) ? sp.get(NativeDataSaveKey.SplashImageURL).toString() : "";
        String newdata = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getStarting_img();
        // Broadcasts only when the new URL is non-empty and differs from the stored one.
        if (!TextUtils.isEmpty(newdata) && !newdata.equals(olddata)) {
            updateSplashService(newdata);
        }
        Intent it = new Intent();
        it.setClass(this, GuideActivity.class);
        startActivity(it);
        SplashAcvity_OldBak.this.finish();
    }

    /**
     * Requests an ad only when is_ad is 1 and position_id is positive. Every other case, and every
     * ad outcome, ends in decideLauncher.
     */
    protected void initAdImageView() {
        //无广告配置直接初始化主页
        if (AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getIs_ad() != 1 || AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getPosition_id() <= 0) {
            Log.w(TAG, "无广告配置");
            decideLauncher();
        } else {
            Log.w(TAG, "有广告配置");
            String positionId = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getPosition_id() + "";
            DataInvokeUtil.getAdByPositionId(positionId, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // A parse error, a null field or an empty ad or creative list throws here,
                        // and the catch below continues the launch without an ad.
                        AfpAdvResult advResult = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result, AfpAdvResult.class);
                        if ("ok".equals(advResult.getStatus())) {
                            // The first creative of the first ad supplies the click URL, the image
                            // URL and the display duration in seconds.
                            String url = advResult.getAd().get(0).getCreative().get(0).getMedia().getClickUrl();
                            String advertImgUrl = advResult.getAd().get(0).getCreative().get(0).getMedia().getImgUrl();
                            String advertAudioUrl = "";
                            int count = advResult.getAd().get(0).getCreative().get(0).getEffects().getDuration();
                            if (!TextUtils.isEmpty(advertAudioUrl))
                                updateAdvertAudioService(advertAudioUrl);
                            if (!TextUtils.isEmpty(advertImgUrl)) {
                                Map<String, String> sp = new HashMap<>();
                                sp.put(NativeDataSaveKey.AdvertImageURL, advertImgUrl);//保存图片URl才能在下次使用的时候进行比较，完成正常切换
                                AppSharePreference.saveData(NativeDataSaveKey.AdvertImageURL, sp, SplashAcvity_OldBak.this);
                                String colorStr = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getColor();
                                // An invalid color string makes Color.parseColor throw, and the
                                // catch falls through to decideLauncher.
                                splash_adv_ship.setCricleColor(Color.parseColor(colorStr));
                                splash_adv_ship.setTextContnet(getString(R.string.start_ad_shap));
                                splash_imageView.checkFilesuffix = false;
                                splash_imageView.openDefaultRes = false;
                                // One listener per ad, holding the duration, click URL and audio
                                // URL for when the image finishes loading.
                                AdImgLoadComplete mAdImgLoadComplete = new AdImgLoadComplete(count, url, advertAudioUrl);
                                splash_imageView.completeListener = mAdImgLoadComplete;
                                splash_imageView.load(advertImgUrl);

                                // java.util.Timer runs this task on its own background thread, and
                                // it hands the check to the UI thread, where the ad reports too. If
                                // the ad has not reported completion or failure within 5000 ms, this
                                // sets timeOut and detaches the image listener, so a late load will
                                // not start the ad countdown.
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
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
                                //开启广告加载超时机制，每个广告开启要重新创建
                                timer = new Timer();
                                timer.schedule(task, 5000);//time=5秒 后执行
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

                // A network failure skips the ad and continues the launch.
                @Override
                public void onFailure(HttpException error, String msg) {
                    decideLauncher();
                }

            });
        }
    }


    /**
     * Plays the stored local MP3 only when its stored name equals the MD5 of this URL plus ".mp3"
     * and the file exists; otherwise it streams the URL. Single-loop mode repeats the audio until
     * it is stopped.
     */
    protected void initAdvertAudio(String url) {
        String audioFilePath;
        String audioMDFileName;
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.AdvertAudioMD5Name, this);
        audioMDFileName = (sp != null && sp.containsKey(NativeDataSaveKey.AdvertAudioMD5Name)) ? sp.get(NativeDataSaveKey.AdvertAudioMD5Name).toString() : "";
        audioFilePath = getAudioFilePath(audioMDFileName);
        AudioItem audio = new AudioItem();
        player = new MusicPlayer(this);
        player.setPlayCode(MusicPlayer.PlayCode.SINGLE_LOOP_PLAY);
        if (!TextUtils.isEmpty(audioFilePath) && audioMDFileName.equals(MD5Encoder.encode(url) + ".mp3")) {
            audio.url = audioFilePath;
        } else {
            audio.url = url;
        }
        player.addMediaObjs(audio);
        player.play();
    }

    protected String getAudioFilePath(String mdstr) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/advertAudio/" + mdstr;
            File file = new File(path);
            if (file.exists() && path.endsWith(".mp3"))
                return "file:///" + path;
        }
        return "";
    }


    /**
     * Any returning activity result, including the ad detail page opened with request code 10086,
     * continues to decideLauncher. The countdown was cancelled before that page opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        decideLauncher();
    }

    /**
     * Broadcasts a changed starting image, opens the home activity chosen by HomePageEntrance, and
     * posts finish on the root view 1000 ms later instead of finishing at once.
     */
    protected void initHomeActivity() {
        //首页大图更新
        String olddata = "";
        Map<String, ? extends Object> sp = AppSharePreference.getSharedData(NativeDataSaveKey.SplashImageURL, SplashAcvity_OldBak.this);
        olddata = (sp != null && sp.containsKey(NativeDataSaveKey.SplashImageURL)) ? sp.get(NativeDataSaveKey.SplashImageURL).toString() : "";
        String newdata = AppFactoryGlobalConfig.getAppServerConfigInfo(SplashAcvity_OldBak.this).getStarting_img();
        if (!TextUtils.isEmpty(newdata) && !newdata.equals(olddata)) {
            updateSplashService(newdata);
        }
        Intent it = HomePageEntrance.getHomeActivity(this);
        startActivity(it);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void changedTheme(int theme, int colorPrimaryDark) {

    }


    /**
     * Back on the splash screen exits the whole process, not only this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        killP();
    }

    /**
     * Finishes the activity, kills this process by its own pid, then calls System.exit.
     */
    protected final void killP() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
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
     * Cancelling the timer stops a pending timeout task from calling decideLauncher after the
     * activity has finished. The player is switched out of single-loop mode and stopped if it is
     * playing.
     */
    @Override
    public void finish() {
        configCache = null;
        if (timer != null)
            timer.cancel();
        if (player != null) {
            player.setPlayCode(MusicPlayer.PlayCode.ORDER_PLAY);
            if (player.isPlaying()) {
                player.stop();
            }
        }
        super.finish();
    }

    /**
     * Keeps JPush and any ad audio in step with the activity's foreground state; onPause mirrors
     * this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (player != null)
            player.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (player != null)
            player.pause();
    }

    /**
     * With state true and a non-empty H5 loading image, it stores the image in the global config
     * and preloads it through GlideUtils. Failure and otherData are ignored, because launch does
     * not depend on this config.
     */
    class OtherConfigCallBack implements LoadNetworkBack<OtherConfigReciver> {

        @Override
        public void Suceess(OtherConfigReciver obj) {
            if (obj.state) {
                if (obj.getmH5LoadImg() != null && !TextUtils.isEmpty(obj.getmH5LoadImg())) {
                    AppFactoryGlobalConfig.getAppServerConfigInfo(getApplicationContext()).setH5LoadImg(obj.getmH5LoadImg());
                    GlideUtils.loadUrl(obj.getmH5LoadImg(), getApplicationContext());
                }

                if (obj.getHostSpider() != null && !TextUtils.isEmpty(obj.getHostSpider())) {
                }

            }
        }

        @Override
        public void Failure(Object error) {

        }

        @Override
        public void otherData(String otherdata) {

        }
    }

    protected void getOtherConfig() {
        OtherConfigCallBack configCallBack = new OtherConfigCallBack();
        DataInvokeUtil.getOtherConfig(configCallBack, new OtherConfigReciver());
    }

    /**
     * Receives both the ad image load result and animated frame progress for one ad. count is the
     * duration in seconds, url the click target and advertAudioUrl the optional audio.
     */
    class AdImgLoadComplete implements NetImageView.ImgLoadingComplete, FrameProgressListener {
        private int count = 0;
        private String url, advertAudioUrl;

        AdImgLoadComplete(int count, String url, String advertAudioUrl) {
            this.count = count;
            this.url = url;
            this.advertAudioUrl = advertAudioUrl;
        }

        @Override
        public void onFarmes(int farmescount, int loadfarmes) {
            // For animated ads, reaching the last loaded frame ends the splash and cancels the
            // countdown, so that its onFinish does not launch again. The ring then shows frame
            // progress instead of time.
            if (loadfarmes >= farmescount) {
                countDownTimer.cancel();
                decideLauncher();
            }
            Log.w("asd", farmescount + "  " + loadfarmes);
            splash_adv_ship.setMax(farmescount);
            splash_adv_ship.setProgress(loadfarmes);
        }

        /**
         * isAdLoadFinish is set first, so a timeout task already queued on the UI thread finds it
         * true and does nothing.
         */
        @Override
        public void onComplete() {
            isAdLoadFinish = true;
            //加载完成后关闭定时器
            timer.cancel();
            //已超时则不再展示广告
            if (!timeOut) {
                //初始化广告音频
                if (!TextUtils.isEmpty(advertAudioUrl))
                    initAdvertAudio(advertAudioUrl);
                // The ring doubles as a skip button: it cancels the countdown, stops audio and
                // continues the launch.
                splash_adv_ship.setVisibility(View.VISIBLE);
                splash_adv_ship.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        if (player != null && player.isPlaying()) {
                            player.stop();
                        }
                        decideLauncher();
                    }
                });
                // The image is clickable only when the ad has a click URL. The result comes back
                // through onActivityResult.
                if (!TextUtils.isEmpty(url)) {
                    splash_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            countDownTimer.cancel();
                            if (player != null && player.isPlaying())
                                player.stop();
                            Intent it = new Intent(SplashAcvity_OldBak.this, StartAdInfoActivity.class);
                            it.putExtra("url", url);
                            startActivityForResult(it, 10086);
                        }
                    });
                }

                // Seconds become milliseconds: count 5 gives a 5000 ms countdown, and the ring's
                // maximum is 5000, matching the elapsed milliseconds reported by onTick.
                countDownTimer = new CountDown(count * 1000);
                splash_adv_ship.setMax(count * 1000);
                countDownTimer.start();
            }
        }

        /**
         * Cancels the timeout and, unless it already fired, continues the launch without the ad.
         */
        @Override
        public void loadFailed() {
            timer.cancel();
            isAdLoadFinish = true;
            //已超时则不再跳转
            if (!timeOut) {
                Log.w(TAG, "广告加载失败");
                decideLauncher();
            }
        }
    }

    /**
     * Countdown with 10 ms ticks that drives the ring's progress and ends the ad display.
     */
    class CountDown extends CountDownTimerUtil {
        private long millisInFuture;

        public CountDown(long millisInFuture) {
            super(millisInFuture, 10);
            this.millisInFuture = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Progress is elapsed time: with 5000 ms total and 3200 ms remaining, the ring shows
            // 1800.
            splash_adv_ship.setProgress((int) (millisInFuture - millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // When time runs out, any ad audio is stopped before the launch continues.
            Log.e("", "CountDown === onFinish");
            if (player != null && player.isPlaying())
                player.stop();
            decideLauncher();
        }
    }

}
