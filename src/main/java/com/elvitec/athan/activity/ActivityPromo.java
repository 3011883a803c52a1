/*
 * Shows a full-screen promotion for another app, built from a serializable str_app_promo passed in
 * the intent. It fills the header, description, icon and screenshot from that object. It offers
 * four ways out: the home icon and "remind" just close, "download" opens the app's Android link
 * and closes, and "no thanks" stores a per-package preference before closing. Both images load
 * through Fresco drawee views with a placeholder, a failure image and a progress bar.
 */
package com.elvitec.athan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.Locale;

public class ActivityPromo extends AppCompatActivity {
    /**
     * Starts the screen with the promo stored under the "app" extra, the same key onCreate reads
     * back.
     */
    public static void newInstance(Activity activity, str_app_promo app_promo) {
        Intent intent = new Intent(activity, ActivityPromo.class);
        intent.putExtra("app", app_promo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // Final because the "no thanks" click listener uses it.
        final Preference preference = new Preference(getApplicationContext());
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final Locale locale = preference.getLocale();
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLayoutDirection(locale);

        // Applied before super.onCreate and setContentView so the layout and strings use the
        // preferred locale.
        getApplicationContext().getResources().updateConfiguration(configuration, displayMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        Typeface tfThin = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");

        // Must be present, since every text, link and image below is read from it.
        final str_app_promo app = (str_app_promo) getIntent().getSerializableExtra("app");

        ImageView home = (ImageView) findViewById(R.id.PROMO_HOME);

        TextView title = (TextView) findViewById(R.id.PROMO_TITLE);
        TextView header = (TextView) findViewById(R.id.PROMO_HEADER);
        TextView download = (TextView) findViewById(R.id.PROMO_DOWNLOAD);
        TextView text = (TextView) findViewById(R.id.PROMO_TEXT);
        TextView remind = (TextView) findViewById(R.id.PROMO_REMIND);
        TextView noThanks = (TextView) findViewById(R.id.PROMO_NO_THANKS);

        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.PROMO_IMAGE);
        SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.PROMO_ICON);

        header.setText(app.getTitle());
        text.setText(app.getDescription());
        // The button label comes from resources, not from the promo object.
        download.setText(getString(R.string.promo_install_now));

        title.setTypeface(tfThin);
        header.setTypeface(tfThin);
        download.setTypeface(tfThin);
        text.setTypeface(tfThin);
        remind.setTypeface(tfThin);
        noThanks.setTypeface(tfThin);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLinkAndroid()));
                startActivity(intent);
                finish();
            }
        });

        // Closes without saving anything, so unlike "no thanks" it leaves the preference
        // untouched.
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keyed by package name, so the choice is stored separately for each promoted app.
                preference.setNotThanks(app.getPackage_name(), true);
                finish();
            }
        });

        // The launcher icon stands in both while loading and if loading fails, cropped to fill the
        // view like the loaded image.
        icon.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setProgressBarImage(new ProgressBarDrawable())
                .build());
        icon.setImageURI(Uri.parse(app.getIcon()));

        // The screenshot uses a placeholder shape instead of the launcher icon for its loading and
        // failure states.
        image.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_placeholder), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setProgressBarImage(new ProgressBarDrawable())
                .build());
        image.setImageURI(Uri.parse(app.getScreen()));

    }
}
