package com.elvitec.athan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvitec.athan.R;

/**
 * Opened by the Share action of a prayer notification: hands the notification text ("p_share")
 * to the system share chooser, then goes away.
 */
public class ActivityShareNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("p_share"));
        startActivity(Intent.createChooser(share, getString(R.string.action_share)));

        finish();
    }
}
