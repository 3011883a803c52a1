/*
 * Shows Islamic TV channels, radio stations and the day's Haramain prayer recordings in three
 * lists, with a bottom audio bar and an optional native ad. onCreate applies the stored locale,
 * builds the recyclers over list instances it shares with the adapters, and starts background
 * loads whose results are applied on the main thread only while the activity is not finishing. A
 * single media feed fills both the TV and radio lists, split by link. The Haramain list reloads
 * for whichever city the spinner selects. Radio and Haramain taps go through updatePlayer, which
 * queues player resets on one background thread; playback starts in the AudioPlayer onPrepared
 * callback.
 */
package com.elvitec.athan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterMediaHaramain;
import com.elvitec.athan.adapter.AdapterMediaRadio;
import com.elvitec.athan.adapter.AdapterMediaTv;
import com.elvitec.athan.struct.str_api_media;
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.struct.str_islamic_channels;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All three lists are changed only on the main thread, in onPreExecute or onPostExecute, while
 * network calls run in doInBackground.
 */
public class ActivityIslamicChannels extends AppCompatActivity {

    /**
     * Both lists are created again in onCreate before the adapters are built, so the adapters hold
     * those instances; getMediaTv only appends to them and never clears them.
     */
    private List<str_islamic_channels> listTv = new ArrayList<>();
    private List<str_islamic_channels> listRadio = new ArrayList<>();
    /**
     * Created in onCreate and passed to the Haramain adapter; getHaramain clears and refills this
     * same instance instead of replacing it.
     */
    private List<str_haramain> listHaramain;

    private AdapterMediaTv adapterMediaTv;
    private AdapterMediaRadio adapterMediaRadio;
    private AdapterMediaHaramain adapterMediaHaramain;

    private Typeface sfUITextRegular;

    /**
     * Built in onCreate after the play button's listener, which reads it only when tapped; its
     * callbacks swap the button icon and reveal the player bar.
     */
    private AudioPlayer audioPlayer;
    private LinearLayout player;
    private SimpleDraweeView playerIcon;
    private TextView playerTitle;

    /**
     * The most recent Haramain load, kept so that a new spinner selection can cancel it while it
     * is still running.
     */
    private AsyncTask<Void, Void, List<str_haramain>> taskHaramain;

    /**
     * A single thread runs player source changes one at a time, in the order updatePlayer submits
     * them; it is shut down in onDestroy.
     */
    private final ExecutorService playerExecutor = Executors.newSingleThreadExecutor();

    /**
     * Written on the main thread by onCreate and the spinner listener, then read inside
     * getHaramain's background work to choose the city to query.
     */
    private ApiServer.City currentCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // apply the user's chosen locale and layout direction
        Preference preference = new Preference(getApplicationContext());
        // The locale is applied before super.onCreate and setContentView, so strings resolved
        // while the layout inflates use the stored locale instead of the system one.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Locale locale = preference.getLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        // setLayoutDirection exists only from API 17, so older devices get the locale without a
        // direction change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }

        getApplicationContext().getResources().updateConfiguration(config, dm);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The window direction follows Utils.isRtl rather than being read from the locale
            // object directly.
            getWindow().getDecorView().setLayoutDirection(Utils.isRtl() ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_islamic_channels);

        // The ads SDK is initialised here, before the native ad view further down is created and
        // loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // The Helvetica face styles only the toolbar title; the SF UI face is kept in a field for
        // the section titles, the player and the ad views.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Normal.otf");
        sfUITextRegular = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular.otf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(preference.getToolbarColor());

        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils utils = new Utils(this);

        // The title view is looked up inside the toolbar, then dimmed to 70% opacity.
        TextView toolbarTitle = utils.getActionBarTitleView(toolbar);

        toolbarTitle.setAlpha(0.7f);

        toolbarTitle.setTypeface(typeface);

        RecyclerView channelsRecycler = (RecyclerView) findViewById(R.id.CHANNELS_RECYCLER);
        RecyclerView radioRecycler = (RecyclerView) findViewById(R.id.CHANNELS_RADIO_RECYCLER);
        RecyclerView haramainRecycler = (RecyclerView) findViewById(R.id.CHANNELS_HARAMAIN_RECYCLER);

        // titles
        TextView islamicTvTitle = (TextView) findViewById(R.id.ISLAMIC_TV);
        TextView islamicRadioTitle = (TextView) findViewById(R.id.ISLAMIC_RADIO);
        TextView haramainTitle = (TextView) findViewById(R.id.ISLAMIC_DAILY_HARAMAIN);
        TextView haramainDateView = (TextView) findViewById(R.id.ISLAMIC_DAILY_HARAMAIN_DATE);

        islamicTvTitle.setTypeface(sfUITextRegular);
        islamicRadioTitle.setTypeface(sfUITextRegular);
        haramainTitle.setTypeface(sfUITextRegular);
        haramainDateView.setTypeface(sfUITextRegular);

        // The visible date uses the default locale, e.g. the full month name, day and four-digit
        // year in parentheses; the API queries in getHaramain use a separate, English-only format.
        haramainDateView.setText("(" + new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis()) + ")");
        // end titles

        // Layout managers
        RecyclerView.LayoutManager tvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The TV and radio rows scroll sideways; the Haramain list uses a default
        // LinearLayoutManager, which is vertical.
        RecyclerView.LayoutManager radioLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        channelsRecycler.setLayoutManager(tvLayoutManager);
        radioRecycler.setLayoutManager(radioLayoutManager);
        haramainRecycler.setLayoutManager(new LinearLayoutManager(this));
        // end layout managers

        // player
        player = (LinearLayout) findViewById(R.id.PLAYER_LAYOUT);
        playerIcon = (SimpleDraweeView) findViewById(R.id.PLAYER_ICON);
        playerTitle = (TextView) findViewById(R.id.PLAYER_TITLE);
        final AppCompatImageView playerButton = (AppCompatImageView) findViewById(R.id.PLAYER_PLAY);

        playerTitle.setTypeface(sfUITextRegular);

        // The placeholder and the failure image are the same centred card, clipped to a circle, so
        // the player icon looks the same while loading and after a failed load.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER)
                .setFailureImage(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER)
                .setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_shape_radio_bg))
                .setRoundingParams(new RoundingParams().setRoundAsCircle(true))
                .build();

        playerIcon.setHierarchy(hierarchy);

        // The button toggles on the player's current state: when playing it pauses and shows the
        // play icon; otherwise it shows the pause icon and then calls play.
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    playerButton.setImageResource(R.mipmap.ic_play_circle_outline_white_48dp);
                    playerButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                } else {
                    playerButton.setImageResource(R.mipmap.ic_pause_circle_outline_white_48dp);
                    playerButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    audioPlayer.play();
                }
            }
        });

        audioPlayer = new AudioPlayer(this, new AudioPlayer.AudioInterface() {
            @Override
            public void onComplete() {
                // At the end of a track only the icon resets to play; the player bar stays
                // visible.
                playerButton.setImageResource(R.mipmap.ic_play_circle_outline_white_48dp);
                playerButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onPrepared() {
                // Playback starts only here, once the source set in updatePlayer's background task
                // is prepared; this is also where the player bar first becomes visible.
                audioPlayer.play();
                playerButton.setImageResource(R.mipmap.ic_pause_circle_outline_white_48dp);
                playerButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                player.setVisibility(View.VISIBLE);
            }
        });
        // end player

        // tv, radio and haramain lists
        listTv = new ArrayList<>();
        listRadio = new ArrayList<>();
        listHaramain = new ArrayList<>();

        adapterMediaTv = new AdapterMediaTv(this, this.listTv, new AdapterMediaTv.AdapterInterface() {
            @Override
            public void onClick(str_islamic_channels channel) {
                // TV channels skip the audio player and open ActivityYouTube with the channel's
                // stream under the "p_url" extra.
                startActivity(new Intent(getApplicationContext(), ActivityYouTube.class).putExtra("p_url", channel.getStream()));
            }
        });

        channelsRecycler.setAdapter(adapterMediaTv);

        adapterMediaRadio = new AdapterMediaRadio(this, this.listRadio, new AdapterMediaRadio.AdapterInterface() {
            @Override
            public void onClick(str_islamic_channels channel) {
                // A radio tap first resolves a playable address from the channel's stream in the
                // background before anything reaches the player.
                getAudioStreamUrl(channel);
            }
        });

        radioRecycler.setAdapter(adapterMediaRadio);

        adapterMediaHaramain = new AdapterMediaHaramain(this, this.listHaramain, true, new AdapterMediaHaramain.AdapterInterface() {
            @Override
            public void onClick(str_haramain haramain) {
                // Haramain items carry their file directly, so they go straight to updatePlayer;
                // the icon is a res-scheme URI built from the launcher icon's resource id instead
                // of a network image.
                updatePlayer(haramain.getArtist(), new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.ic_launcher)).build().toString(), haramain.getFile());
            }
        });

        haramainRecycler.setAdapter(adapterMediaHaramain);

        Preference pref = new Preference(getApplicationContext());
        // Whether the detected or the manually chosen city is used depends on the auto-detect
        // setting.
        String cityName = pref.isAutoDetect() ? pref.getUserCity() : pref.getUserManualCity();

        // dropdown

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_view, new String[]{getString(R.string.city_name_madeenah), getString(R.string.city_name_makkah)});
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        AppCompatSpinner haramainSpinner = (AppCompatSpinner) findViewById(R.id.ISLAMIC_DAILY_HARAMAIN_SPINNER);

        haramainSpinner.setAdapter(spinnerArrayAdapter);

        // Spinner positions are fixed by the array above: 0 is Madeenah and 1 is Makkah, matching
        // the switch in the listener. Any city name other than Makkah, compared
        // case-insensitively, defaults to Madeenah.
        if (cityName.equalsIgnoreCase(getString(R.string.haramain_city_name_makkah))) {
            currentCity = ApiServer.City.Makkah;
            haramainSpinner.setSelection(1);
        } else {
            currentCity = ApiServer.City.Madeenah;
            haramainSpinner.setSelection(0);
        }

        // The TV and radio feed does not depend on the city, so it is loaded once here.
        getMediaTv();

        // onCreate never calls getHaramain directly, so the Haramain list loads only when the
        // spinner reports a selection here; a position other than 0 or 1 leaves currentCity as it
        // was but still reloads.
        haramainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        currentCity = ApiServer.City.Madeenah;
                        break;
                    case 1:
                        currentCity = ApiServer.City.Makkah;
                        break;
                }
                getHaramain();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // end dropdown


        // Google AdMob
        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ISLAMIC_ADS);

        // When ads are enabled, a native express ad fills the placeholder and the default image
        // opens an external link; otherwise the whole ad section is hidden.
        if (!pref.getAdsRemove()) {
            final FrameLayout adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
            ImageView defaultAdd = (ImageView) findViewById(R.id.ISLAMIC_DEFAULT_ADD);

            defaultAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://applink.example/app"));
                    startActivity(intent);
                }
            });

            NativeExpressAdView adView = new NativeExpressAdView(this);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            // The ad width is the screen width in dp, e.g. 1080 pixels at density 3.0 gives 360
            // dp.
            float dpWidth = outMetrics.widthPixels / density;

            Log.i("dpWidth", dpWidth + "");

            // The width is truncated to whole dp and the height is fixed at 280 dp, e.g. 360 by
            // 280.
            AdSize mAdSize = new AdSize((int) dpWidth, 280);
            adView.setAdSize(mAdSize);
            adView.setAdUnitId(getString(R.string.ads_admob_native));
            adPlaceholder.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        // end Google AdMob

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity goes away; source changes not yet started are dropped.
        playerExecutor.shutdownNow();
        audioPlayer.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow only finishes this activity instead of navigating to a parent
                // screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    // async tasks
    private void getMediaTv() {
        // executeOnExecutor with the thread pool lets this load run alongside the Haramain load
        // rather than waiting behind it on AsyncTask's serial executor.
        new AsyncTask<Void, Void, str_api_media>() {
            @Override
            protected str_api_media doInBackground(Void... params) {
                ApiServer api = new ApiServer(getApplicationContext());
                return api.getMediaTv();
            }

            @Override
            protected void onPostExecute(str_api_media result) {
                super.onPostExecute(result);
                // Results are dropped once the activity is finishing, so no toast or list change
                // happens on a closing screen.
                if (!isFinishing()) {
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    } else {
                        // Items whose link contains the YouTube address go to the TV row and every
                        // other item goes to radio; each keeps its title, link and enclosure URL.
                        for (int i = 0; i < result.getChannel().getItem().size(); i++) {
                            if (result.getChannel().getItem().get(i).getLink().contains("https://www.youtube.com")) {
                                listTv.add(new str_islamic_channels(result.getChannel().getItem().get(i).getTitle(), result.getChannel().getItem().get(i).getLink(), result.getChannel().getItem().get(i).getEnclosure().getUrl()));
                            } else {
                                listRadio.add(new str_islamic_channels(result.getChannel().getItem().get(i).getTitle(), result.getChannel().getItem().get(i).getLink(), result.getChannel().getItem().get(i).getEnclosure().getUrl()));
                            }
                        }
                        adapterMediaTv.updateList(listTv);
                        adapterMediaRadio.updateList(listRadio);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // loads the Haramain recitations for the current city into the list:
    // today's Fajr, Maghrib and Isha, falling back to the previous day's
    // recitations where today's are not available yet
    private void getHaramain() {

        // Cancelling with true interrupts the old task, and AsyncTask skips onPostExecute for a
        // cancelled task, so results for the previous city cannot overwrite the new list.
        if (taskHaramain != null) {
            taskHaramain.cancel(true);
        }

        taskHaramain = new AsyncTask<Void, Void, List<str_haramain>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The list is emptied and the adapter set to loading before any query runs, so the
                // old city's items vanish as soon as the selection changes.
                listHaramain.clear();
                adapterMediaHaramain.updateList(listHaramain);
                adapterMediaHaramain.setLoading(true);
            }

            @Override
            protected List<str_haramain> doInBackground(Void... params) {
                try {

                    // An English-only pattern keeps the query text independent of the user's
                    // locale: full English month name, day without a leading zero and four-digit
                    // year, with no separators.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMMdyyyy", Locale.ENGLISH);
                    String date = sdf.format(Calendar.getInstance().getTime());
                    List<str_haramain> list = new ArrayList<>();
                    ApiServer api = new ApiServer(getApplicationContext());
                    // Queries run one after another on the background thread; a null result means
                    // that recording is not available.
                    str_haramain fajr = api.getHaramain(currentCity, ApiServer.Prayer.FAJR, date);
                    if (fajr != null) {
                        list.add(fajr);
                    }
                    // With today's Maghrib found, Isha is tried for today and, if missing, for the
                    // previous day, inserted at the front. For example, today's Fajr and Maghrib
                    // with no Isha gives the previous Isha, then Fajr, then Maghrib.
                    str_haramain maghrib = api.getHaramain(currentCity, ApiServer.Prayer.MAGHRIB, date);
                    if (maghrib != null) {
                        list.add(maghrib);

                        str_haramain isha = api.getHaramain(currentCity, ApiServer.Prayer.ISHA, date);
                        if (isha != null) {
                            list.add(isha);
                        } else {
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DAY_OF_MONTH, -1);
                            date = sdf.format(cal.getTime());
                            isha = api.getHaramain(currentCity, ApiServer.Prayer.ISHA, date);
                            if (isha != null) {
                                list.add(0, isha);
                            }
                        }

                    } else {
                        // Without today's Maghrib, the previous day's Isha is fetched, even though
                        // it is stored in the maghrib variable. If it exists, the previous day's
                        // Maghrib is inserted ahead of it. Today's Fajr with both previous
                        // recordings gives previous Maghrib, previous Isha, Fajr.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        date = sdf.format(cal.getTime());
                        maghrib = api.getHaramain(currentCity, ApiServer.Prayer.ISHA, date);
                        if (maghrib != null) {
                            list.add(0, maghrib);
                            str_haramain dayBeforeMaghrib = api.getHaramain(currentCity, ApiServer.Prayer.MAGHRIB, date);
                            if (dayBeforeMaghrib != null) {
                                list.add(0, dayBeforeMaghrib);
                            }
                        }
                        // The date was moved back a day above, so this Fajr fallback queries the
                        // previous day; it is reached only when today's Maghrib is missing, so a
                        // missing Fajr alongside a present Maghrib gets no fallback.
                        if (fajr == null) {
                            fajr = api.getHaramain(currentCity, ApiServer.Prayer.FAJR, date);
                            if (fajr != null) {
                                list.add(0, fajr);
                            }
                        }

                    }

                    return list;
                } catch (Exception e) {
                    return new ArrayList<>();
                }

            }

            @Override
            protected void onPostExecute(List<str_haramain> result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    // The shared list is refilled in place and the loading state turned off; a
                    // null result is not possible because doInBackground always returns a list.
                    listHaramain.clear();
                    listHaramain.addAll(result);
                    adapterMediaHaramain.updateList(listHaramain);
                    adapterMediaHaramain.setLoading(false);
                }
            }
        };

        taskHaramain.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The channel's stream is passed to getAudioRadioByPls on a background thread; a null result
     * shows the internet error toast instead of touching the player.
     */
    private void getAudioStreamUrl(final str_islamic_channels channel) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ApiServer api = new ApiServer(getApplicationContext());
                return api.getAudioRadioByPls(channel.getStream());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    } else {
                        // The channel's preview is used as the player icon and the resolved
                        // address as the audio source.
                        updatePlayer(channel.getTitle(), channel.getPreview(), result);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Shared entry point for radio and Haramain playback. The player's reset and new source run on
     * one background thread, one change after another. Playback, the pause icon and showing the
     * player bar all happen later in onPrepared.
     */
    private void updatePlayer(String title, String icon, final String url) {
        // Only the reset and the new source run on the player thread, so rapid taps are applied in
        // order; title and icon change at once on the main thread, before the audio is ready.
        playerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                audioPlayer.reset();
                audioPlayer.setAudioUrl(url);
            }
        });
        playerTitle.setText(title);
        playerIcon.setImageURI(Uri.parse(icon));
    }

    /**
     * Registers each asset view with the install ad view, fills text and the SF UI face, shows the
     * first image, and hides the price, store and rating views when those assets are null.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        final TextView adTitle = (TextView) adView.findViewById(R.id.ADMOB_TITLE);

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((AppCompatButton) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setTypeface(sfUITextRegular);
        ((TextView) adView.getBodyView()).setTypeface(sfUITextRegular);
        ((AppCompatButton) adView.getCallToActionView()).setTypeface(sfUITextRegular);
        adTitle.setTypeface(sfUITextRegular);

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();

        // Only the first image is shown; with an empty list the image view keeps whatever it
        // already had.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assets that aren't guaranteed are null checked.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the space the missing asset would use, so the rest
            // of the layout does not shift.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // The ad object is attached last, after every asset view has been registered on the ad
        // view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateDefaultAdView(View adView) {
        // The banner opens a fixed web address through an ACTION_VIEW intent, the same target as
        // the default ad image in onCreate.
        ImageView banner = (ImageView) adView.findViewById(R.id.ADMOB_BANNER);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://applink.example/app"));
                startActivity(intent);
            }
        });
    }

    /**
     * Same binding as the install ad, but for content ads: headline, body, call to action and
     * advertiser are always filled, and the logo is the only optional asset.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        final TextView adTitle = (TextView) adView.findViewById(R.id.ADMOB_TITLE);

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((AppCompatButton) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        adTitle.setTypeface(sfUITextRegular);
        ((TextView) adView.getHeadlineView()).setTypeface(sfUITextRegular);
        ((TextView) adView.getBodyView()).setTypeface(sfUITextRegular);
        ((AppCompatButton) adView.getCallToActionView()).setTypeface(sfUITextRegular);
        ((TextView) adView.getAdvertiserView()).setTypeface(sfUITextRegular);

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // As with install ads, only the first image is used and an empty list leaves the image
        // view unchanged.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo is hidden with INVISIBLE so the layout keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

}
