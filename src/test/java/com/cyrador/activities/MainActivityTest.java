/*
 * Covers the main screen apart from fetching: start-up, the hero and wave views, link entry, the
 * menu and the history button. putClip writes to the clipboard before an activity starts or before
 * Paste is clicked, since the screen reads the clipboard at those moments. Each test builds its
 * own activity, so permission requests, dialogs and started intents are read from that activity's
 * shadow.
 */
package com.cyrador.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.cyrador.app.ui.AnimatedHeroView;
import com.cyrador.app.ui.WaveView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    private static void putClip(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void startHidesActionBarAsksPermissionsFillsFromClipboardAndDrawsHero() {
        // Set before the activity starts because the screen fills the field from the clipboard on
        // start.
        putClip("https://youtu.be/aBcD1234xyz");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertFalse(activity.getSupportActionBar().isShowing());
        // The request must list these two permissions in this order.
        assertArrayEquals(new String[] {"android.permission.READ_MEDIA_VIDEO",
                        "android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("https://youtu.be/aBcD1234xyz",
                ((TextView) activity.findViewById(R.id.etVideoUrl)).getText().toString());
        assertEquals("🔗 YouTube",
                ((TextView) activity.findViewById(R.id.tvPlatformBadge)).getText().toString());

        AnimatedHeroView hero = activity.findViewById(R.id.animatedHero);
        // An exact 360×180 measure gives the hero a real size to draw into.
        hero.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        hero.layout(0, 0, 360, 180);
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 180, Bitmap.Config.ARGB_8888));
        hero.draw(canvas);
        // The background first, then the orbs, dots and rings over it.
        assertEquals(0xFFC8D4F5, shadowOf(canvas).getDrawnRect(0).paint.getColor());
        // A lower bound, so drawing extra circles does not break the test.
        assertTrue(shadowOf(canvas).getCirclePaintHistoryCount() >= 4 + 28);
    }

    @Test
    public void waveViewWithNoWidthDrawsNothingAndReturns() throws InterruptedException {
        // Never measured or laid out, so its width is zero.
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Drawing on a daemon thread with a 10-second join makes a draw that never returns fail
        // the test with a message instead of hanging it. Because the thread is a daemon, a stuck
        // draw also can't keep the JVM running.
        Thread drawing = new Thread(() -> wave.draw(canvas));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(10_000);
        assertFalse("draw did not return", drawing.isAlive());
        assertEquals(0, shadowOf(canvas).getPathPaintHistoryCount());
    }

    @Test
    public void linkEntryShowsBadgeFieldErrorsClearsAndPastes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextInputEditText field = activity.findViewById(R.id.etVideoUrl);
        TextInputLayout fieldLayout = activity.findViewById(R.id.tilVideoUrl);
        TextView badge = activity.findViewById(R.id.tvPlatformBadge);

        field.setText("https://www.instagram.com/reel/Cx1AbCdEfGh/");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("🔗 Instagram", badge.getText().toString());

        field.setText("");
        activity.findViewById(R.id.btnFetch).performClick();
        assertEquals("Please enter a video URL", fieldLayout.getError().toString());

        // This host isn't a supported platform, so the badge hides and Fetch rejects the link.
        field.setText("https://example.com/clip");
        assertEquals(View.GONE, badge.getVisibility());
        activity.findViewById(R.id.btnFetch).performClick();
        assertEquals("Please enter a valid social media video URL",
                fieldLayout.getError().toString());

        // The spaces around the clip are trimmed by the paste, as the next assertion shows.
        putClip("  https://x.com/someone/status/1712345678901234567 ");
        activity.findViewById(R.id.btnPaste).performClick();
        assertEquals("https://x.com/someone/status/1712345678901234567", field.getText().toString());
        assertEquals("Pasted", ShadowToast.getTextOfLatestToast());
        assertEquals("🔗 Twitter/X", badge.getText().toString());

        // Clear resets the field, the badge and the video card together.
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardVideoInfo).getVisibility());
    }

    @Test
    public void menuOpensPrivacyPolicyAndAboutSheetWithVersionRateAndContact() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.btnMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener =
                shadowOf(menu).getOnMenuItemClickListener();

        // The items are looked up by ids 1 and 2, and the listener is called directly without
        // showing the popup.
        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(1)));
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(listener.onMenuItemClick(menu.getMenu().findItem(2)));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0.0 (1)", text(sheet, R.id.tvVersion));

        sheet.findViewById(R.id.rowContact).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Contact starts a chooser that carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@mail.example"), mail.getData());

        // Rate: with no store app the market link fails and the web page opens instead.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.cyrador");
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // market link fails. Only the web URL is given a resolver, so the fallback can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        sheet.findViewById(R.id.btnRateApp).performClick();
        // Rating closes the sheet before opening the page.
        assertFalse(sheet.isShowing());
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void historyButtonOpensDownloadHistory() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.fabHistory).performClick();
        assertEquals(DownloadHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
