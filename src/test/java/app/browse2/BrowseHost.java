package app.browse2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.TestData;

import gov.fenvara.epss.R;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test host for the browse tabs: a plain AppCompatActivity with a toolbar and the bundled data. */
public class BrowseHost {

    /** Copies and loads the bundled data as SplashActivity does, with no bookmarks yet. */
    public static void loadData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new File(context.getFilesDir(), "bookmarks.xml").delete();
        // the tabs keep the last keyword on purpose, across instances
        clear(BrowseByTopicFragment.class, "lastQuery", "");
        clear(app.browse.BrowseByGradeFragment.class, "lastQuery", "");
        TestData.load();
    }

    private static void clear(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The last host, to pause and resume it. */
    public static ActivityController<AppCompatActivity> controller;

    /** Shows the fragment in an activity whose toolbar carries the fragment's menu. */
    public static AppCompatActivity host(Fragment fragment) {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.setContentView(R.layout.sub_main);
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainlayout, fragment).commitNow();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
