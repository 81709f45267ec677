package com.cyrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrador.network.RapidApiClient;
import com.cyrador.network.TikTokApiClient;
import com.cyrador.utils.FirebaseConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start command (see README): runs the app in its host, Robolectric, and prints what the main
 * screen shows. It does the system's part and no more: starts the video servers' stand-in
 * (stubs/VideoApiStub.java) on 127.0.0.1 at the port that stubs/firestore's config names, points
 * the two fixed-host clients at it, lets Robolectric create the app from its manifest, launches
 * the launcher activity, shares -Dlink into it as another app would, and runs the main looper
 * until the app is idle. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process stub = new ProcessBuilder(java, "stubs/VideoApiStub.java", "8765")
                .redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            if (line == null || !line.startsWith("VideoApiStub listening on ")) {
                throw new IllegalStateException("The video servers' stand-in did not start: " + line);
            }
            String base = line.substring("VideoApiStub listening on ".length());
            TikTokApiClient.setBaseUrl(base);
            RapidApiClient.setBaseUrl(base);
            run(System.getProperty("link", ""));
        } finally {
            stub.destroy();
        }
    }

    private static void run(String link) throws Exception {
        idle(FirebaseConfigManager::isLoaded);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyrador");
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(
                        android.app.Activity.class), launch).setup();
        android.app.Activity screen = controller.get();
        if (!link.isEmpty()) {
            controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link));
        }
        idle(() -> screen.findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE);

        System.out.println("\n== CyraDor main screen ==");
        System.out.println("Link field:     " + text(screen, R.id.etVideoUrl));
        View badge = screen.findViewById(R.id.tvPlatformBadge);
        System.out.println("Platform badge: "
                + (badge.getVisibility() == View.VISIBLE ? text(screen, R.id.tvPlatformBadge) : "-"));
        if (screen.findViewById(R.id.cardVideoInfo).getVisibility() == View.VISIBLE) {
            System.out.println("Video card:     " + text(screen, R.id.tvVideoTitle));
            System.out.println("  uploader:     " + text(screen, R.id.tvUploader));
            System.out.println("  platform:     " + text(screen, R.id.tvPlatformChip));
            System.out.println("  duration:     " + text(screen, R.id.tvDuration));
        } else {
            System.out.println("Video card:     -");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println("Dialog:         " + text(dialog.findViewById(
                        androidx.appcompat.R.id.alertTitle)) + ": "
                        + text(dialog.findViewById(android.R.id.message)));
            }
        }
        System.out.println();
    }

    /** Runs the main looper, giving the app's other threads time, until the condition holds. */
    private static void idle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
