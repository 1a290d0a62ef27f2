// Small working replacement for xUtils 2 (not served): a real HTTP GET off the main thread, its
// answer (the text, or the file it was saved to) handed to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** GETs the url and answers with its body as text. */
    public void send(final String url, final RequestCallBack<String> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(callBack, HttpURLConnection.HTTP_OK, sendSync(url), null);
                } catch (HttpException e) {
                    answer(callBack, e.getExceptionCode(), null, e);
                }
            }
        });
    }

    /** GETs the url on this thread and gives its body as text. */
    public String sendSync(String url) throws HttpException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int code = get(url, body);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpException(code, "HTTP " + code, null);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new HttpException(0, String.valueOf(e.getMessage()), e);
        }
    }

    /** GETs the url into the target file, making its folder, and answers with the file. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                File part = new File(target + ".tmp");
                try {
                    file.getParentFile().mkdirs();
                    int code;
                    try (OutputStream out = new FileOutputStream(part)) {
                        code = get(url, out);
                    }
                    if (code == HttpURLConnection.HTTP_OK && !part.renameTo(file)) {
                        throw new IOException("cannot write " + target);
                    }
                    answer(callBack, code, file, null);
                } catch (IOException | RuntimeException e) {
                    answer(callBack, 0, null, e);
                } finally {
                    part.delete();
                }
            }
        });
    }

    private static int get(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * xUtils 2 also calls onStart before a request and onLoading with progress; this stub never
     * does, so the callback hears only once: onSuccess for a 200 answer, onFailure for any other
     * code or an exception.
     */
    private static <T> void answer(final RequestCallBack<T> callBack, final int code, final T result,
                                   final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null && code == HttpURLConnection.HTTP_OK) {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                } else {
                    String msg = error != null ? String.valueOf(error.getMessage()) : "HTTP " + code;
                    callBack.onFailure(new HttpException(code, msg, error), msg);
                }
            }
        });
    }
}
