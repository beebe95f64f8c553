package app;

import android.content.Context;

import androidx.core.content.FileProvider;

import app.email.BookmarkUtil;
import app.email.ContentRepository;
import app.email.UpdateRecomUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: copies the bundled epss.json into the files directory and loads it the
 * way SplashActivity does, dropping what a previous test left in static state: the repository,
 * BookmarkUtil's cached bookmarks.xml, FileProvider's roots (each test has its own data folder) and
 * the Snackbar manager, which would otherwise queue a new bar behind the last test's one.
 */
public final class TestData {
    private TestData() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentRepository load() throws Exception {
        Context context = context();
        ContentRepository.setInstance(null);
        clear(BookmarkUtil.class, "bookmarks");
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        clear(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        UpdateRecomUtil.copyAssetFile(context, "epss.json");
        return ContentRepository.getInstance(context.getFilesDir().getAbsolutePath());
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        field(owner, name).set(null, null);
    }
}
