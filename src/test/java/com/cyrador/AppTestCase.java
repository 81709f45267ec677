package com.cyrador;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrador.utils.FirebaseConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: plays the system's part that Robolectric leaves out
 * (the lifecycle-process provider), points the Firestore stand-in at a config document of the
 * test's own, and waits for work that other threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final String DEFAULT_CONFIG_DIR = System.getProperty("firestore.stub.dir");

    @Before
    public void initProcessLifecycle() throws ReflectiveOperationException {
        // Each test is a new process. ProcessLifecycleOwner is a static singleton: drop what earlier
        // tests left in it, then run the manifest provider that Robolectric does not create.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        set(owner, "mRegistry", new LifecycleRegistry(owner));
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Likewise LocalBroadcastManager's, with the receivers of earlier tests' screens, and
        // Snackbar's queue, whose current entry would never time out.
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager");
    }

    @After
    public void restoreConfigDir() {
        System.setProperty("firestore.stub.dir", DEFAULT_CONFIG_DIR);
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void set(Object target, String name, Object value)
            throws ReflectiveOperationException {
        Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Makes json (null: no document) the app_config/config document the stand-in serves. */
    protected static void serveConfig(String json) throws Exception {
        File dir = Files.createTempDirectory("firestore").toFile();
        if (json != null) {
            File doc = new File(dir, "app_config/config.json");
            doc.getParentFile().mkdirs();
            Files.write(doc.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("firestore.stub.dir", dir.getPath());
    }

    /** Serves json as the config document and loads it into FirebaseConfigManager. */
    protected static void loadConfig(String json) throws Exception {
        serveConfig(json);
        boolean[] done = new boolean[1];
        FirebaseConfigManager.loadConfig(new FirebaseConfigManager.OnConfigLoadedListener() {
            @Override public void onLoaded() { done[0] = true; }
            @Override public void onError(Exception e) { done[0] = true; }
        });
        idleUntil("config load", () -> done[0]);
    }

    /** Runs the main looper until the condition holds, giving other threads time to post. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** The newest Material dialog on screen, or null. */
    protected static AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits for a Material dialog with this title and returns it. */
    protected static AlertDialog awaitAlert(String title) {
        idleUntil("dialog " + title, () -> shownAlert() != null && title.equals(text(shownAlert(),
                androidx.appcompat.R.id.alertTitle)));
        return shownAlert();
    }

    /** Waits for a Material dialog with this title and presses its positive button. */
    protected static void confirm(String title) {
        awaitAlert(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
