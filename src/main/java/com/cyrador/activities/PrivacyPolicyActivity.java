package com.cyrador.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.cyrador.R;

import unnamed.al1;
import unnamed.h60;
import unnamed.sw0;
import unnamed.w6;
import unnamed.xk1;
import unnamed.yk1;
import unnamed.zk1;

/**
 * Static privacy policy screen with a back toolbar and a tappable contact address.
 */
public class PrivacyPolicyActivity extends w6 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        h60.Q(getWindow(), false);
        getWindow().setStatusBarColor(0xFF0D1520);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        sw0 decorViewController = new sw0(decorView);
        int sdk = Build.VERSION.SDK_INT;
        // Light status bar icons, through the insets controller that fits the API level
        (sdk >= 35 ? new al1(window, decorViewController)
                : sdk >= 30 ? new zk1(window, decorViewController)
                : sdk >= 26 ? new yk1(window, decorViewController)
                : new xk1(window, decorViewController)).T(false);

        setContentView(R.layout.activity_privacy_policy);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // Toolbar and email view are both optional in the layout; when one is missing its setup is
        // just skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().n(true);
                getSupportActionBar().p();
            }
            // The navigation icon closes the screen.
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        TextView tvContactEmail = findViewById(R.id.tvContactEmail);
        if (tvContactEmail != null) {
            tvContactEmail.setOnClickListener(v -> {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:privacy@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "VideoSaver Pro \u2014 Privacy Inquiry");
                startActivity(Intent.createChooser(intent, "Send Email"));
            });
        }
    }
}
