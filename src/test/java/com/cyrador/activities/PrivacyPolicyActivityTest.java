/*
 * Opens the privacy policy screen and checks that its toolbar's up arrow finishes the activity and
 * that tapping the contact address starts a chooser wrapping a mail-to intent.
 */
package com.cyrador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.cyrador.AppTestCase;
import com.cyrador.R;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class PrivacyPolicyActivityTest extends AppTestCase {

    @Test
    public void toolbarGoesBackAndContactAddressOpensMail() {
        PrivacyPolicyActivity activity = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        // The up arrow only shows when the DISPLAY_HOME_AS_UP bit is set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        activity.findViewById(R.id.tvContactEmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:privacy@mail.example"), mail.getData());

        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayList<View> back = new ArrayList<>();
        // The toolbar creates its navigation button itself, so the test finds it by its "Back"
        // content description rather than by id.
        toolbar.findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
