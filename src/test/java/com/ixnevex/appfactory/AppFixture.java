package com.ixnevex.appfactory;

import android.app.Activity;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.nostra13.universalimageloader.core.ImageLoader;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Runs the app against the stub server on a copy of its shipped data folder, which each test
 * edits. The app's files on external storage are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    protected static final String SERVER = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File data;
    protected StubServer server;
    protected AppRunner runner;

    @Before
    public void startServer() throws IOException {
        data = folder.newFolder("data");
        Path shipped = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.toPath().resolve(shipped.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        delete(new File(FileUtil.CACHE));
        delete(new File(Environment.getExternalStorageDirectory(), "advertAudio"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        server = new StubServer(data, StubServer.DEFAULT_PORT);
        runner = new AppRunner();
        NativeDataSaveKey.generatePkgValue(runner.app);
    }

    /** Also drops the image libraries' singletons, which keep the test's cache folders. */
    @After
    public void stopServer() throws ReflectiveOperationException {
        runner.close();
        server.stop();
        ImageLoader.getInstance().destroy();
        clear(Glide.class, null, "glide");
        clear(DiskLruCacheWrapper.class, null, "wrapper");
        clear(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
    }

    private static void clear(Class<?> type, Object owner, String field) throws ReflectiveOperationException {
        Field held = type.getDeclaredField(field);
        held.setAccessible(true);
        held.set(owner, null);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Edits the "data" object of a JSON file of the data folder. */
    protected void edit(String name, Consumer<JSONObject> change) throws Exception {
        File file = new File(data, name);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        change.accept(json.has("data") ? json.getJSONObject("data") : json);
        write(name, json.toString());
    }

    /** The config with no start ad and no guide images, and the change. */
    protected void config(Consumer<JSONObject> change) throws Exception {
        edit("config.json", config -> {
            put(config, "is_ad", 0);
            put(config, "guide_img", new JSONArray());
            change.accept(config);
        });
    }

    protected void write(String name, String text) throws IOException {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Launches the screen, then runs the app for that long. */
    protected <T extends Activity> T launch(Class<T> screen, long millis) {
        T activity = runner.launch(screen);
        runner.run(millis);
        return activity;
    }

    /** Runs the app until the condition holds, for at most that long; whether it held. */
    protected boolean runUntil(BooleanSupplier condition, long millis) {
        for (long spent = 0; spent < millis && !condition.getAsBoolean(); spent += 100) {
            runner.run(100);
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until that screen is on top, for at most 5 s. */
    protected void awaitScreen(String name) {
        runUntil(() -> name.equals(topScreen()), 5000);
        assertEquals(name, topScreen());
    }

    protected String topScreen() {
        return runner.top() == null ? null : runner.top().activity().getClass().getSimpleName();
    }

    /** Puts a key into a JSON object inside a lambda. */
    protected static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
