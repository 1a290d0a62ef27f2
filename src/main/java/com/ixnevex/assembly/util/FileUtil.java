package com.ixnevex.assembly.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /** The app's cache folder on external storage, ending in "/". */
    public static final String CACHE = Environment.getExternalStorageDirectory().getPath()
            + "/appfactory/cache/";

    /** The file's text, or "" when it is missing or can't be read. */
    public static String readTextFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            return "";
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes data as the file name in the folder dir, making the folder; false when it fails. */
    public static boolean saveData(String data, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True for an existing file that is not empty. */
    public static boolean isFileEnable(String path) {
        return path != null && isFileEnable(new File(path));
    }

    public static boolean isFileEnable(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /** "http://host/img/a.b.png" gives "a.b"; null gives "". */
    public static String getFileNameNoSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
