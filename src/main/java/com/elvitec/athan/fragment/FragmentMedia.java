/*
 * Builds a media screen with three lists, one each for TV channels, radio channels and daily
 * Haramain recordings, plus an audio player card, a Madeenah/Makkah city spinner and a native ad
 * slot. onCreateView creates the lists, adapters, spinner and AudioPlayer before calling getMedia.
 * The feed callback in getMedia splits items into TV and radio by their link. A radio tap resolves
 * a stream URL first, while a Haramain tap goes straight to updatePlayer. updatePlayer hands the
 * URL to the AudioPlayer on a worker thread, and the player's onPrepared callback starts playback
 * and shows the card. playerUrl and the shared handler tie the asynchronous steps together, and
 * onDestroyView releases the player.
 */
package com.elvitec.athan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityChannelsVideo;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityYouTube;
import com.elvitec.athan.adapter.AdapterMediaHaramain;
import com.elvitec.athan.adapter.AdapterMediaRadio;
import com.elvitec.athan.adapter.AdapterMediaTv;
import com.elvitec.athan.async.AsyncGetAudioStream;
import com.elvitec.athan.async.AsyncGetHaramain;
import com.elvitec.athan.async.AsyncGetMediaTv;
import com.elvitec.athan.struct.str_api_media;
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.struct.str_islamic_channels;
import com.elvitec.athan.util.Api;
import com.elvitec.athan.util.AudioPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentMedia extends Fragment {

    /**
     * Shown and animated in by the player's onPrepared callback; hidden after a completed track or
     * a new radio tap.
     */
    private CardView cvPlayer;
    private TextView tvPlay;
    private ImageView ivIcon;

    /**
     * All three lists are created in onCreateView, and each adapter is handed the same instance
     * that the callbacks later fill.
     */
    private List<str_islamic_channels> listTv;
    private List<str_islamic_channels> listRadio;
    private List<str_haramain> listHaramain;

    private AdapterMediaTv adapterMediaTv;
    private AdapterMediaRadio adapterMediaRadio;
    private AdapterMediaHaramain adapterMediaHaramain;

    /**
     * Created in onCreateView, used as the lock in updatePlayer's worker thread, and destroyed in
     * onDestroyView.
     */
    private AudioPlayer audioPlayer;
    /**
     * Volatile because updatePlayer writes it on the main thread and its worker thread reads it to
     * decide whether its change is still the newest one.
     */
    private volatile String playerUrl;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment; it
     * runs the delayed card hiding and the delayed ad load.
     */
    private Handler handler = new Handler();

    /**
     * Set from the saved city in onCreateView and from spinner selections; passed to each new
     * AsyncGetHaramain.
     */
    private Api.City currentCity;

    /**
     * Kept so that a newer request can cancel the one it replaces.
     */
    private AsyncGetHaramain asyncGetHaramain;

    /**
     * Calls cancelTask on the previous task before replacing the reference, so only the task for
     * the latest city stays referenced.
     */
    private void getHaramain() {

        if (asyncGetHaramain != null) asyncGetHaramain.cancelTask();

        asyncGetHaramain = new AsyncGetHaramain(getActivity(), currentCity) {
            @Override
            public void onPostExecute(List<str_haramain> list) {
                // The result can arrive after the fragment has left its activity, and touching the
                // adapter then would use a dead screen.
                if (getActivity() == null || getActivity().isFinishing()) return;
                // Clearing before addAll makes the list hold only this result, not rows left over
                // from an earlier city.
                listHaramain.clear();
                listHaramain.addAll(list);
                adapterMediaHaramain.updateList(listHaramain);
                adapterMediaHaramain.setLoading(false);
            }

            @Override
            public void onPreExecute() {
                // Empties the list and turns on the loading state while the request runs, so old
                // rows for another city are not shown meanwhile.
                if (getActivity() == null || getActivity().isFinishing()) return;
                listHaramain.clear();
                adapterMediaHaramain.updateList(listHaramain);
                adapterMediaHaramain.setLoading(true);
            }
        };
    }

    /**
     * Builds a feed task whose callback sorts every feed item into the TV list or the radio list.
     */
    private void getMedia() {
        AsyncGetMediaTv asyncGetMediaTv = new AsyncGetMediaTv(getActivity()) {
            @Override
            public void onPostExecute(str_api_media media) {
                if (getActivity() == null || getActivity().isFinishing()) return;

                // A null result is treated as a network failure: a toast is shown and both lists
                // are left as they were.
                if (media == null) {
                    Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    return;
                }

                for (int index = 0; index < media.getChannel().getItem().size(); index++) {

                    // A link containing the YouTube address or ".m3u8" becomes a TV entry, and
                    // every other link becomes a radio entry. For example, a link ending in
                    // ".m3u8" goes to TV, while a plain audio-file link goes to radio.
                    if (media.getChannel().getItem().get(index).getLink().contains("https://www.youtube.com")
                            || media.getChannel().getItem().get(index).getLink().contains(".m3u8")) {
                        listTv.add(new str_islamic_channels(
                                media.getChannel().getItem().get(index).getTitle(),
                                media.getChannel().getItem().get(index).getLink(),
                                media.getChannel().getItem().get(index).getEnclosure().getUrl()
                        ));

                    } else {
                        listRadio.add(new str_islamic_channels(
                                media.getChannel().getItem().get(index).getTitle(),
                                media.getChannel().getItem().get(index).getLink(),
                                media.getChannel().getItem().get(index).getEnclosure().getUrl()
                        ));

                    }

                }

                // The adapters are refreshed once, after the loop, rather than once per item.
                adapterMediaTv.updateList(listTv);
                adapterMediaRadio.updateList(listRadio);

            }
        };
    }

    /**
     * Attaches an empty Bundle; the fragment reads no arguments.
     */
    public static FragmentMedia newInstance() {
        Bundle args = new Bundle();
        FragmentMedia fragment = new FragmentMedia();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // The registered lifecycle callback only forwards onVideoEnd to its superclass.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Register the view that will display the headline.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));

        // Register the view that will display the body text.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));

        // Register the call to action button.
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        // Register the view that will display the app's icon.
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Register the view that will display the price text.
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));

        // Register the view that will display the star rating.
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // Register the view that will display the store text.
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // Each view must be registered with the ad view before the getter calls below can return
        // it for filling.
        String body = nativeAppInstallAd.getBody();

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(body);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        NativeAd.Image icon = nativeAppInstallAd.getIcon();

        ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());

        // The MediaView displays the video, the ImageView the main image; both come from XML.
        MediaView mainView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImage = adView.findViewById(R.id.appinstall_image);

        // The display width is converted to dp: dpWidth = widthPixels / density. For example, 1080
        // px at density 3.0 gives 360 dp.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        Log.i("dpWidth", dpWidth + "");

        ViewGroup.LayoutParams layoutParams = mainImage.getLayoutParams();
        // Both the media view and the image are sized to dpWidth minus 40 dp, converted back to
        // pixels by the app's dipToPixels helper. Changing the returned LayoutParams object in
        // place takes effect on the next layout pass.
        layoutParams.width = (int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(dpWidth - 40);
        mainView.getLayoutParams().width = (int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(dpWidth - 40);

        // Ads with video use the MediaView and hide the image. Otherwise the image view is
        // registered and the MediaView is hidden, and if the image list is empty the image is
        // hidden too, so neither is shown.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mainView);
            mainImage.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImage);
            mainView.setVisibility(View.GONE);

            if (images.size() > 0) {
                mainImage.setImageDrawable(images.get(0).getDrawable());
            } else {
                mainImage.setVisibility(View.GONE);
            }
        }

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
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

        // The rating is set before the view is made visible, so the bar never appears with a stale
        // value.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        // Registration comes first because the setText calls below read the views back through the
        // ad view's getters.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With no images, the image view keeps whatever its layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo isn't guaranteed and is checked below.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        Log.i("dpWidth", dpWidth + "");

        // Unlike the app-install ad, the headline gets the full dp width with no 40 dp margin.
        View headline = (View) adView.findViewById(R.id.contentad_headline);
        ViewGroup.LayoutParams headlineLayoutParams = headline.getLayoutParams();

        headlineLayoutParams.width = (int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(dpWidth);

        // A missing logo hides its view but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Loads a native ad of the requested kind into the given layout.
     */
    private void refreshAd(final RelativeLayout frameLayout, boolean mAppInstall, boolean mContentAd) {
        // The builder is tied to the ad unit string given here, and the listeners added below
        // decide which ad formats may be returned.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Only formats whose flag is true get a listener. The only call site passes exactly one
        // true flag.
        if(mAppInstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // The ad can load after the activity has gone, and inflating or populating
                    // views then is skipped.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    // Inflating with a null root means the layout's own root layout attributes are
                    // not applied, and the view takes the container's default parameters when
                    // added.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install_channels, null);
                    populateAppInstallAdView(appInstallAd, adView);

                    // Removing the old views first keeps at most one ad in the slot.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            });
        }

        if(mContentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content_channels, null);
                    populateContentAdView(contentAd, adView);

                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);

                }

            });
        }


        // The video options are left at the builder's defaults.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load does nothing, so the slot keeps whatever it already shows.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Plays a URL in the shared player and updates the card's title and circular icon. Radio taps
     * call it after resolving a stream URL, and Haramain taps call it directly.
     */
    private void updatePlayer(final String title, String icon, final String url) {

        // reset and setAudioUrl run on a separate thread, off the main thread, one change after
        // another; a change already replaced by a later tap is skipped. The title and icon below
        // are set at once, without waiting for it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock on audioPlayer keeps a reset from one thread from interleaving with
                // setAudioUrl from another thread.
                synchronized (audioPlayer) {
                    if (!url.equals(playerUrl)) {
                        return;
                    }
                    audioPlayer.reset();
                    audioPlayer.setAudioUrl(url);
                }
            }
        });

        // playerUrl is set before thread.start, so the thread sees the new value. For example, if
        // A is tapped and then B, and A's thread runs after B was stored, A's thread finds a
        // mismatch and returns without touching the player.
        playerUrl = url;
        thread.start();
        tvPlay.setText(title);
        // Glide loads the icon into ivIcon and crops it to a circle. Haramain taps pass a res URI
        // here instead of a web address.
        Glide.with(getActivity())
                .load(icon)
                .apply(RequestOptions.circleCropTransform())
                .into(ivIcon);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout attributes come only from the fragment
        // container.
        View view = inflater.inflate(R.layout.fragment_media, null);

        // The casts require the hosting activity to be ActivityMain. They restyle its toolbar,
        // status bar and menu icon for this screen.
        getActivity().setTitle(R.string.media_title);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        final RecyclerView recyclerTv = (RecyclerView) view.findViewById(R.id.MEDIA_TV);
        final RecyclerView recyclerRadio = (RecyclerView) view.findViewById(R.id.MEDIA_RADIO);
        final RecyclerView recyclerHaramain = (RecyclerView) view.findViewById(R.id.MEDIA_HARAMAIN_RECYCLER);
        final TextView tvHaramainDate = (TextView) view.findViewById(R.id.MEDIA_DAILY_HARAMAIN_DATE);
        cvPlayer = (CardView) view.findViewById(R.id.MEDIA_PLAYER);
        tvPlay = (TextView) view.findViewById(R.id.MEDIA_PLAY_TITLE);
        ivIcon = (ImageView) view.findViewById(R.id.MEDIA_PLAY_ICON);
        final ImageView ivPlay = (ImageView) view.findViewById(R.id.MEDIA_PLAY);

        // TV and radio scroll horizontally, while Haramain recordings scroll vertically.
        recyclerTv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerRadio.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerHaramain.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Shows the date in parentheses in the default locale: full month name, day, then
        // four-digit year.
        tvHaramainDate.setText("(" + new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis()) + ")");

        listTv = new ArrayList<>();
        listRadio = new ArrayList<>();
        listHaramain = new ArrayList<>();

        adapterMediaTv = new AdapterMediaTv(getActivity(), listTv) {
            @Override
            public void onPlay(str_islamic_channels channels) {
                // Streams starting with the YouTube address open ActivityYouTube, and everything
                // else opens ActivityChannelsVideo. Both receive the stream under "p_url". This
                // uses startsWith, while getMedia uses contains.
                if (channels.getStream().startsWith("https://www.youtube.com")) {
                    startActivity(new Intent(getActivity(), ActivityYouTube.class).putExtra("p_url", channels.getStream()));
                }
                else {
                    startActivity(new Intent(getActivity(), ActivityChannelsVideo.class).putExtra("p_url", channels.getStream()));
                }
            }
        };

        recyclerTv.setAdapter(adapterMediaTv);

        adapterMediaRadio = new AdapterMediaRadio(getActivity(), listRadio) {
            @Override
            public void onPlay(final str_islamic_channels channel) {

                // Resolves the channel to a playable audio URL before anything reaches the player.
                AsyncGetAudioStream asyncGetAudioStream = new AsyncGetAudioStream(getActivity(), channel) {
                    @Override
                    public void onPostExecute(String audioUrl) {
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        if (audioUrl == null) {
                            Toast.makeText(getActivity(), getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The channel's title and preview become the card's title and icon.
                        updatePlayer(channel.getTitle(), channel.getPreview(), audioUrl);

                    }
                };

                // When the card is already visible, it is animated out and set to GONE 390 ms
                // later, so the hide animation can play before the card leaves the layout.
                if (cvPlayer.getVisibility() == View.VISIBLE) {

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.media_player_hide);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (getActivity() == null || getActivity().isFinishing()) return;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    cvPlayer.startAnimation(animation);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed run can fire after the activity has finished, so it
                            // checks the activity first.
                            if (getActivity() == null || getActivity().isFinishing()) return;

                            cvPlayer.setVisibility(View.GONE);
                        }
                    }, 390);
                }

            }
        };

        recyclerRadio.setAdapter(adapterMediaRadio);

        adapterMediaHaramain = new AdapterMediaHaramain(getActivity(), listHaramain, true, new AdapterMediaHaramain.AdapterInterface() {
            @Override
            public void onClick(str_haramain haramain) {
                // A Haramain recording uses its artist as the title, a res-scheme URI built from
                // the launcher icon's resource id as the icon, and its file as the audio URL.
                updatePlayer(
                        haramain.getArtist(),
                        new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.ic_launcher_icon)).build().toString(),
                        haramain.getFile()
                );
            }
        });

        recyclerHaramain.setAdapter(adapterMediaHaramain);

        // Spinner Daily
        final String cityInitial = (((AppAthan) getActivity().getApplication()).getPreference().isAutoDetect())
                ? ((AppAthan) getActivity().getApplication()).getPreference().getUserCity()
                : ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().getCurrentCity().getCity();

        // The array order fixes the positions: 0 is Madeenah and 1 is Makkah. setSelection and
        // onItemSelected both rely on this order.
        String[] spinner_time = new String[]{
                Api.City.Madeenah.getKey(),
                Api.City.Makkah.getKey()
        };

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_view, spinner_time);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final AppCompatSpinner spinner_daily = (AppCompatSpinner) view.findViewById(R.id.MEDIA_DAILY_HARAMAIN_SPINNER);
        spinner_daily.setAdapter(adapter);

        // A city equal to the Makkah key, ignoring case, selects position 1. Every other value,
        // including cities that are neither, falls back to Madeenah.
        if (cityInitial.equalsIgnoreCase(Api.City.Makkah.getKey())) {
            currentCity = Api.City.Makkah;
            spinner_daily.setSelection(1);
        } else {
            currentCity = Api.City.Madeenah;
            spinner_daily.setSelection(0);
        }

        spinner_daily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only two positions exist, so the switch covers every entry.
                switch (position) {
                    case 0:
                        currentCity = Api.City.Madeenah;
                        break;
                    case 1:
                        currentCity = Api.City.Makkah;
                        break;
                }

                // Each selection starts a fresh Haramain request for the chosen city.
                getHaramain();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Player Event
        audioPlayer = new AudioPlayer(getActivity(), new AudioPlayer.AudioInterface() {
            @Override
            public void onPrepared() {
                // Playback starts only once the player reports it is prepared. The button switches
                // to pause, and the card is made visible before its show animation starts.
                audioPlayer.play();
                ivPlay.setImageResource(R.mipmap.ic_pause_circle_outline_black_24dp);
                cvPlayer.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.media_player_show);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                cvPlayer.startAnimation(animation);

            }

            @Override
            public void onProgress(int duration, int currentPosition) {

            }

            @Override
            public void onComplete() {
                // A finished track resets the button to play and hides the card the same way a new
                // radio tap does.
                ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);

                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.media_player_hide);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                cvPlayer.startAnimation(animation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        cvPlayer.setVisibility(View.GONE);
                    }
                }, 390);
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle asks the player for its state rather than tracking its own, so the
                // icon follows isPlaying at each tap.
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);
                } else {
                    ivPlay.setImageResource(R.mipmap.ic_pause_circle_outline_black_24dp);
                    audioPlayer.play();
                }
            }
        });

        // Ads
        final RelativeLayout llAds = (RelativeLayout) view.findViewById(R.id.MEDIA_ADS);
        // When ads are removed, the slot is hidden; otherwise one ad is requested 400 ms after
        // view creation.
        if (!((AppAthan) getActivity().getApplication()).getPreference().getAdsRemove()) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) return;

                    // Math.random returns a value in [0, 1), so doubling it and truncating gives 0
                    // or 1. For example, 0.73 × 2 = 1.46 becomes 1, which requests a content ad,
                    // while 0 requests an app-install ad.
                    int randomNum = (int)(Math.random() * 2);
                    refreshAd(llAds, randomNum == 0, randomNum == 1);
                }
            }, 400);

        } else {
            llAds.setVisibility(View.GONE);
        }

        // The TV and radio lists start empty and are filled only by this feed task's callback.
        getMedia();

        return view;

    }

    @Override
    public void onDestroyView() {
        // The player is released before the view goes away; a new player is created on the next
        // onCreateView.
        audioPlayer.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or its key listener would not receive the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so one press pops the back stack once
                // instead of on both down and up. Returning true consumes it.
                if (getActivity() != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                    return true;
                }
                return false;
            }
        });
    }
}
