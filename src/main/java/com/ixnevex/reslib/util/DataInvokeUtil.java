package com.ixnevex.reslib.util;

import android.content.Context;
import android.net.Uri;

import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.app.ExceptionApplication;
import com.ixnevex.assembly.interfaces.LoadNetworkBack;
import com.ixnevex.model.news.BaseMessageReciver;
import com.ixnevex.model.news.OtherConfigReciver;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its server (res/values app_server) and to its ad server (the config's
 * ad_host). Every answer reaches its callback on the main thread.
 */
public class DataInvokeUtil {
    /** The ad server, from the config's ad_host. */
    public static String BMS_ADHOPST = "";
    /** Start ads come from the ad server by position id (res/values open_afp_adv). */
    public static boolean OpenAfpAdv;

    private static String netIP = "";

    public static void initVariable(Context context) {
        OpenAfpAdv = context.getResources().getBoolean(R.bool.open_afp_adv);
    }

    private static String server() {
        return ExceptionApplication.app.getString(R.string.app_server);
    }

    /** Asks the server for the caller's IP, blocking; keeps it for the ad request. */
    public static String getNetIP() {
        try {
            netIP = new HttpUtils().sendSync(server() + "ip").trim();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return netIP;
    }

    /** The app config, sent with the place that the location step stored. */
    public static void getServerAppConfig(Context context, LoadNetworkBack<BaseMessageReciver> callBack,
                                          BaseMessageReciver reciver) {
        String url = Uri.parse(server() + "config").buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("lat", String.valueOf(AppFactoryGlobalConfig.latitude))
                .appendQueryParameter("lng", String.valueOf(AppFactoryGlobalConfig.longitude))
                .appendQueryParameter("address", AppFactoryGlobalConfig.locationAddress)
                .build().toString();
        invoke(url, callBack, reciver);
    }

    /** The app's own start ad. */
    public static void getStartAdInfo(LoadNetworkBack<BaseMessageReciver> callBack, BaseMessageReciver reciver) {
        invoke(server() + "startad", callBack, reciver);
    }

    public static void getOtherConfig(LoadNetworkBack<OtherConfigReciver> callBack, OtherConfigReciver reciver) {
        invoke(server() + "otherconfig", callBack, reciver);
    }

    /** The ad server's ad for the position, as text. */
    public static void getAdByPositionId(String positionId, RequestCallBack<String> callBack) {
        String url = Uri.parse(BMS_ADHOPST + positionId).buildUpon()
                .appendQueryParameter("ip", netIP).build().toString();
        new HttpUtils().send(url, callBack);
    }

    private static <T extends BaseMessageReciver> void invoke(String url, final LoadNetworkBack<T> callBack,
                                                              final T reciver) {
        new HttpUtils().send(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    callBack.otherData(responseInfo.result);
                    return;
                }
                reciver.parse(json);
                callBack.Suceess(reciver);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.Failure(error);
            }
        });
    }
}
