package com.ixnevex.appfactory.utils;

import com.ixnevex.model.afpadv.AfpAdvResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * Reports an ad server (AFP) ad to the tracking urls of its creative: the impression when it
 * shows, the click when it is tapped. The app's own ad (null) is not reported.
 */
public class AfpStaticsUtils {
    public static void showStatics(AfpAdvResult result) {
        if (result != null) {
            report(firstCreative(result).getImpression());
        }
    }

    public static void clickStatics(AfpAdvResult result) {
        if (result != null) {
            report(firstCreative(result).getClick());
        }
    }

    /** The creative that the launch screens show. */
    private static AfpAdvResult.Creative firstCreative(AfpAdvResult result) {
        return result.getAd().get(0).getCreative().get(0);
    }

    private static void report(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            new HttpUtils().send(url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
    }
}
