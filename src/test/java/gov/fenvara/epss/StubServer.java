package gov.fenvara.epss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.config.AppConstants;
import app.email.ContentRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: runs stubs/DataServer.java (README, "Stand-ins") on a free port, serving a copy of the
 * bundled data, and points the app's "server" setting at it.
 */
public final class StubServer implements AutoCloseable {
    public final String url;
    final Path data;
    final Path posts;
    private final Process process;

    private StubServer(String url, Path data, Path posts, Process process) {
        this.url = url;
        this.data = data;
        this.posts = posts;
        this.process = process;
    }

    public static StubServer start() throws IOException {
        Path dir = Files.createTempDirectory("stub");
        Path data = Files.copy(Path.of("src/main/assets/epss.json"), dir.resolve("epss.json"));
        Path posts = dir.resolve("posts.log");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/DataServer.java", "0", data.toString(), posts.toString()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            p.destroy();
            throw new IOException("stand-in did not start: " + line);
        }
        return new StubServer(line.substring("listening on ".length()), data, posts, p);
    }

    /** A port of this machine where nothing listens. */
    public static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Points the app's server setting at the given address (this stand-in, or one where none listens). */
    public static void pointAppAt(String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server", address).commit();
    }

    /** Serves the bundled data again, or a newer copy: a later lastUpdatedText, and each {@code from} text as {@code to}. */
    public void serve(String updated, String... fromTo) throws IOException {
        String json = Files.readString(Path.of("src/main/assets/epss.json"), StandardCharsets.UTF_8);
        if (updated != null) {
            json = json.replaceFirst("(\"lastUpdatedText\"\\s*:\\s*\")[^\"]*", "$1" + updated);
        }
        for (int i = 0; i + 1 < fromTo.length; i += 2) {
            json = json.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.writeString(data, json, StandardCharsets.UTF_8);
    }

    /** The POSTs the stand-in has recorded, one line each. */
    public List<String> posts() throws IOException {
        return Files.exists(posts) ? Files.readAllLines(posts, StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks run on their threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as its launcher does (SplashActivity, its check at start, then MainActivity) with the first commit's starting state. */
    public static MainActivity launchApp() {
        AppConstants.updateInProgress = AppConstants.dataLoaded = AppConstants.categoriesLoaded = false;
        AppConstants.risksLoaded = AppConstants.specRecomLoaded = AppConstants.topicsLoaded = false;
        AppConstants.toolsLoaded = AppConstants.timeStampChecked = false;
        AppConstants.dataVersion = "json-1|||||||1759761284";
        AppConstants.lastUpdateStamp = AppConstants.lastChecked = AppConstants.lastModified = "10/06/2025 09:34:44 EST";
        ContentRepository.setInstance(null);
        return startMain(launchSplash());
    }

    /** Starts SplashActivity and waits for its check at start; returns the intent it opens MainActivity with. */
    public static Intent launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash screen to finish", () -> shadowOf(splash).peekNextStartedActivity() != null);
        waitFor("the check at start", () -> !AppConstants.categoriesLoaded);
        return shadowOf(splash).getNextStartedActivity();
    }

    public static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The message of the dialog shown last, or null when none is showing. */
    public static String shownMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
