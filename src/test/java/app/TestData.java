package app;

import android.content.Context;

import app.email.ContentRepository;
import app.email.UpdateRecomUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: copies the bundled epss.json into the files directory and loads it the
 * way SplashActivity does, dropping any repository a previous test left behind.
 */
public final class TestData {
    private TestData() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentRepository load() {
        Context context = context();
        ContentRepository.setInstance(null);
        UpdateRecomUtil.copyAssetFile(context, "epss.json");
        return ContentRepository.getInstance(context.getFilesDir().getAbsolutePath());
    }
}
