/*
 * Starts a StubServer process and points the app's server setting at it, then launches the app
 * through MainActivityTest.launch. It measures and lays out the window at its current size, and
 * prints a summary to standard output: the title, the tabs with the selected one in brackets, the
 * drawer items, and the texts on the page in view. Finally it draws the decor view into a bitmap
 * and writes it as a PNG. Native graphics mode and the fixed screen qualifiers give a real drawing
 * at a known size.
 */
package gov.fenvara.epss;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): launches the app under Robolectric from its launcher
 * activity until MainActivity shows, prints what the main screen shows and saves a PNG of it to
 * target/main-screen.png. Not a test: its name keeps it out of the test suite; run it with
 * mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the stand-in data server (stubs/), which the app's server setting points at
        try (StubServer server = StubServer.start()) {
            // The server must be set before launch, because launch only fills in an address when
            // none is stored.
            StubServer.pointAppAt(server.url);
            // Try-with-resources ends the server process after show returns or throws.
            show(MainActivityTest.launch(true));
        }
    }

    private static void show(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        // Exact measure specs at the window's own size, followed by layout, give every view a
        // position before texts and draw read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n== Preventive Recommendations: main screen ==\n");
        out.append("title: ").append(main.getSupportActionBar().getTitle()).append('\n');
        TabLayout tabs = main.findViewById(R.id.tabs);
        out.append("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.icon_label);
            // The selected tab's label is wrapped in brackets, for example "[Search]".
            out.append(' ').append(i == tabs.getSelectedTabPosition() ? "[" + label.getText() + "]" : label.getText());
        }
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        out.append("\ndrawer:");
        for (int i = 0; i < drawer.size(); i++) {
            // Items are joined with ", ", and the first gets a leading space.
            out.append(i == 0 ? " " : ", ").append(drawer.getItem(i).getTitle());
        }
        out.append("\npage:\n");
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children side by side. Only the child whose
            // left edge equals the scroll offset is shown. For example, at 1233 px per page, with
            // scrollX 2466, that is the page whose left is 2466.
            if (page.getLeft() - pager.getScrollX() == 0) {
                texts(page, out);
            }
        }
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        File png = new File("target/main-screen.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("screen saved: ").append(png.getAbsolutePath()).append('\n');
        System.out.println(out);
    }

    /** The texts of the shown text views and buttons, in layout order. */
    private static void texts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Non-empty text is printed on one line. An empty field shows its hint in parentheses
            // instead, and a view with neither prints nothing.
            if (text.length() > 0) {
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
            } else if (hint != null) {
                out.append("  (").append(hint).append(")\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
