/*
 * Shows a static privacy policy screen with a dark status bar, a toolbar whose up arrow closes it,
 * and a contact line that opens a chooser for composing an email. Each view is looked up with a
 * null check, so the screen still opens if the layout lacks the toolbar or the contact text.
 */
package com.cyrador.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.cyrador.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The fully opaque dark colour goes with the light icons set on the next line.
        getWindow().setStatusBarColor(0xFF0D1520);
        // Light status bar icons, through the insets controller that fits the API level
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);

        setContentView(R.layout.activity_privacy_policy);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar must be installed first so that getSupportActionBar returns it.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The title is hidden so the toolbar shows only the up arrow.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        TextView tvContactEmail = findViewById(R.id.tvContactEmail);
        if (tvContactEmail != null) {
            tvContactEmail.setOnClickListener(v -> {
                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, and the
                // subject is filled in ahead of time.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:privacy@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "VideoSaver Pro \u2014 Privacy Inquiry");
                startActivity(Intent.createChooser(intent, "Send Email"));
            });
        }
    }
}
