/*
 * Turns a list of dated days, each holding content cards, into one flat feed for a RecyclerView.
 * The feed has a header row for each past day, the day's cards, and an ad slot after every fifth
 * card. generateItems builds the items list once per data set. onCreateViewHolder picks a layout
 * from each item's type code, and onBindViewHolder sends each holder to the bind method for its
 * type. A single AudioPlayer serves every audio card: posPlay and the
 * ivAudioPlay/pbAudioProgress/tvAudioProgress/tvAudioMax fields point at the views of the card it
 * is playing, and the player callbacks write into them. Subclasses supply the click and share
 * actions through the abstract methods, and the owner must call onDestroy to release the player.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.async.AsyncGetApps;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_today;
import com.elvitec.athan.struct.str_today_card;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AdapterToday extends RecyclerView.Adapter<AdapterToday.ViewHolder> {

	/**
	 * Type codes are matched against str_today_card.getType() in generateItems, getItemViewType,
	 * onCreateViewHolder and onBindViewHolder, so a card only appears if its code is one of these
	 * constants.
	 */
	private final int TYPE_PRAYERS = 8;
	private final int TYPE_PICTURE = 2;
	private final int TYPE_HADITH = 1;
	private final int TYPE_OUR_APPS = 4;
	private final int TYPE_APP_DAY = 5;
	private final int TYPE_POST = 3;
	private final int TYPE_COUNTDOWN = 9;
	private final int TYPE_EVENT = 7;
	private final int TYPE_AUDIO = 10;
	/**
	 * Ad slots are created inside generateItems as new str_today_card(TYPE_ADS) and are never
	 * taken from the day data.
	 */
	private final int TYPE_HEADER = 100;
	private final int TYPE_ADS = 101;
	/**
	 * Flattened feed in display order; every adapter position indexes this list, and it is rebuilt
	 * only by generateItems.
	 */
	private List<str_today_card> items;
	/**
	 * Wave animation of the audio card currently loaded; it is stopped and replaced when another
	 * card starts playing.
	 */
	private AnimationDrawable mAnimationDrawable;
	private str_monthly_schedule today;
	private Preference.prayer_type nextPrayer;
	private Activity activity;
	private List<str_today> todayData;
	/**
	 * Adapter position of the audio card loaded in the player, or -1 before any card has been
	 * started; onProgress ignores updates while it is -1.
	 */
	private int posPlay = -1;
	/**
	 * Last non-empty apps_json seen by generateItems; it is handed to each ViewHolderOurApps when
	 * that holder is created.
	 */
	private String appJson;
	private AudioPlayer audioPlayer;
	/**
	 * These four views belong to the card at posPlay and are re-pointed whenever that card starts
	 * or is rebound, because recycled holders change which views are on screen.
	 */
	private ImageView ivAudioPlay;
	private ProgressBar pbAudioProgress;
	private TextView tvAudioProgress;
	private TextView tvAudioMax;
	/**
	 * Playback position and length in whole seconds, kept so a rebind of the playing card can
	 * redraw its progress without waiting for the next callback.
	 */
	private int audioProgress = 0;
	private int audioMax = 0;

	public AdapterToday(Activity activity, List<str_today> todayData, str_monthly_schedule today, Preference.prayer_type nextPrayer) {
		this.activity = activity;
		this.todayData = todayData;
		this.today = today;
		this.nextPrayer = nextPrayer;
		items = new ArrayList<str_today_card>();
		// items is filled before the player exists, so getItemCount is valid as soon as the
		// adapter is attached.
		generateItems();

		audioPlayer = new AudioPlayer(activity, new AudioPlayer.AudioInterface() {
			@Override
			public void onPrepared() {
				// Playback starts here and not in the click handler: the click only sets the URL,
				// and the player calls back once it is ready.
				audioPlayer.play();
				// The loop only checks that some audio card exists; every pass writes to the same
				// ivAudioPlay view.
				for (int x = 0; x < items.size(); x++) {
					if (items.get(x).getType() == TYPE_AUDIO) {
						ivAudioPlay.setImageResource((audioPlayer.isPlaying() ? R.mipmap.ic_main_prayer_pause : R.mipmap.ic_main_prayer_play));
					}
				}
			}

			@Override
			public void onProgress(int _currentPosition, int _maxDuration) {
				// Callback values are in milliseconds and shown as m:ss. For example 125000 ms
				// becomes 125 s, shown as "2:05", with the zero added because 125 % 60 is 5.
				audioMax = _maxDuration / 1000;
				audioProgress = _currentPosition / 1000;
				// The values are stored before this check, so a later bind can still show them if
				// no card view is attached yet.
				if (posPlay == -1) return;
				pbAudioProgress.setProgress(audioProgress);
				pbAudioProgress.setMax(audioMax);
				tvAudioMax.setText("" + (audioMax / 60) + ":" + ((audioMax % 60) < 10 ? "0" : "") + (audioMax % 60));
				tvAudioProgress.setText("" + (audioProgress / 60) + ":" + ((audioProgress % 60) < 10 ? "0" : "") + (audioProgress % 60));
			}

			@Override
			public void onComplete() {
				// The progress is cleared and the wave stopped. audioMax keeps the last duration,
				// so a rebind shows 0:00 of the full length.
				audioProgress = 0;
				if (mAnimationDrawable != null) mAnimationDrawable.stop();
				for (int x = 0; x < items.size(); x++) {
					if (items.get(x).getType() == TYPE_AUDIO) {
						ivAudioPlay.setImageResource((audioPlayer.isPlaying() ? R.mipmap.ic_main_prayer_pause : R.mipmap.ic_main_prayer_play));
					}
				}
			}
		});
	}


	/**
	 * Header titles hold "title;subtitle" as built in generateItems, for example "Yesterday;5th of
	 * March"; index 1 needs a semicolon in the text.
	 */
	private void bindHeader(final ViewHolderHeader holder, int position) {
		final str_today_card card = items.get(position);
		holder.tvTitle.setText(card.getTitle_text().split(";")[0]);
		holder.tvSubtitle.setText(card.getTitle_text().split(";")[1]);
	}

	private void bindPrayers(ViewHolderPrayers holder, int position) {

		String userCity;
		if (((AppAthan) activity.getApplication()).getPreference().isAutoDetect()) {
			userCity = ((AppAthan) activity.getApplication()).getPreference().getUserCity();
		} else {
			userCity = ((AppAthan) activity.getApplication()).getDatabaseUserHandler().getCurrentCity().getCity();
		}
		// Imsak is derived as ten minutes before Fajr. The subtraction is done on the 24-hour
		// value and converted to 12-hour form afterwards.
		String imsak;
		if (DateFormat.is24HourFormat(activity)) {
			imsak = ((AppAthan) activity.getApplication()).getUtils().addTime(today.getFajr(), -10);
		} else {
			imsak = ((AppAthan) activity.getApplication()).getUtils().time24to12(((AppAthan) activity.getApplication()).getUtils().addTime(today.getFajr(), -10), true, false);
		}
		holder.tvImsakAdhan.setText(imsak);
		String fajr = DateFormat.is24HourFormat(activity) ? today.getFajr() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getFajr(), true, false);
		holder.tvFajrAdhan.setText(fajr);
		String sunrise = DateFormat.is24HourFormat(activity) ? today.getSunrise() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getSunrise(), true, false);
		holder.tvSunriseAdhan.setText(sunrise);
		String dhuhr = DateFormat.is24HourFormat(activity) ? today.getDhuhr() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getDhuhr(), true, false);
		holder.tvDhuhrAdhan.setText(dhuhr);
		String asr = DateFormat.is24HourFormat(activity) ? today.getAsr() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getAsr(), true, false);
		holder.tvAsrAdhan.setText(asr);
		String maghrib = DateFormat.is24HourFormat(activity) ? today.getMaghrib() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getMaghrib(), true, false);
		holder.tvMaghibAdhan.setText(maghrib);
		String isha = DateFormat.is24HourFormat(activity) ? today.getIsha() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getIsha(), true, false);
		holder.tvIshaAdhan.setText(isha);

		// Only the Fajr jamat time is checked: "00:00" hides the whole iqama column, even if other
		// jamat times are set.
		if (today.getFajr_jamat().equals("00:00")) {
			holder.tvIqama.setVisibility(View.GONE);
			holder.tvImsakIqama.setVisibility(View.GONE);
			holder.tvFajrIqama.setVisibility(View.GONE);
			holder.tvSunriseIqama.setVisibility(View.GONE);
			holder.tvDhuhrIqama.setVisibility(View.GONE);
			holder.tvAsrIqama.setVisibility(View.GONE);
			holder.tvMaghibIqama.setVisibility(View.GONE);
			holder.tvIshaIqama.setVisibility(View.GONE);
		} else {
			holder.tvIqama.setVisibility(View.VISIBLE);
			// Imsak and Sunrise have no iqama value. INVISIBLE keeps their space in the row, so
			// the remaining cells stay in the same columns.
			holder.tvImsakIqama.setVisibility(View.INVISIBLE);
			holder.tvFajrIqama.setVisibility(View.VISIBLE);
			holder.tvSunriseIqama.setVisibility(View.INVISIBLE);
			holder.tvDhuhrIqama.setVisibility(View.VISIBLE);
			holder.tvAsrIqama.setVisibility(View.VISIBLE);
			holder.tvMaghibIqama.setVisibility(View.VISIBLE);
			holder.tvIshaIqama.setVisibility(View.VISIBLE);
			String fajrJamat = (DateFormat.is24HourFormat(activity) ? today.getFajr_jamat() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getFajr_jamat(), true, false));
			holder.tvFajrIqama.setText(fajrJamat);
			String dhuhrJamat = DateFormat.is24HourFormat(activity) ? today.getDhuhr_jamat() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getDhuhr_jamat(), true, false);
			holder.tvDhuhrIqama.setText(dhuhrJamat);
			String asrJamat = DateFormat.is24HourFormat(activity) ? today.getAsr_jamat() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getAsr_jamat(), true, false);
			holder.tvAsrIqama.setText(asrJamat);
			String maghribJamat = DateFormat.is24HourFormat(activity) ? today.getMaghrib_jamat() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getMaghrib_jamat(), true, false);
			holder.tvMaghibIqama.setText(maghribJamat);
			String ishaJamat = DateFormat.is24HourFormat(activity) ? today.getIsha_jamat() : ((AppAthan) activity.getApplication()).getUtils().time24to12(today.getIsha_jamat(), true, false);
			holder.tvIshaIqama.setText(ishaJamat);
		}

		// Holders are recycled, so every row is reset to transparent first; otherwise a highlight
		// from an earlier bind would stay on a row that is no longer the next prayer.
		holder.llFajr.setBackgroundColor(Color.TRANSPARENT);
		holder.llDhuhr.setBackgroundColor(Color.TRANSPARENT);
		holder.llAsr.setBackgroundColor(Color.TRANSPARENT);
		holder.llMaghib.setBackgroundColor(Color.TRANSPARENT);
		holder.llIsha.setBackgroundColor(Color.TRANSPARENT);

		// Only the five prayers with a case get a highlight; any other value of nextPrayer leaves
		// all rows transparent.
		switch (nextPrayer) {
			case ID_FAJR:
				holder.llFajr.setBackgroundColor(Color.parseColor("#F1F1F1"));
				break;
			case ID_DHUDHR:
				holder.llDhuhr.setBackgroundColor(Color.parseColor("#F1F1F1"));
				break;
			case ID_ASR:
				holder.llAsr.setBackgroundColor(Color.parseColor("#F1F1F1"));
				break;
			case ID_MAGHRIB:
				holder.llMaghib.setBackgroundColor(Color.parseColor("#F1F1F1"));
				break;
			case ID_ISHA:
				holder.llIsha.setBackgroundColor(Color.parseColor("#F1F1F1"));
				break;
		}

		final str_today_card card = items.get(position);
		holder.tvTitle.setText(card.getTitle_text());

		// Each row is shown only if the card's prayer list names it. A card can therefore show any
		// subset of the seven rows.
		if (card.getPrayers().contains("Imsak")) {
			holder.llImsak.setVisibility(View.VISIBLE);
		} else {
			holder.llImsak.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Fajr")) {
			holder.llFajr.setVisibility(View.VISIBLE);
		} else {
			holder.llFajr.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Sunrise")) {
			holder.llSunrise.setVisibility(View.VISIBLE);
		} else {
			holder.llSunrise.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Dhuhr")) {
			holder.llDhuhr.setVisibility(View.VISIBLE);
		} else {
			holder.llDhuhr.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Asr")) {
			holder.llAsr.setVisibility(View.VISIBLE);
		} else {
			holder.llAsr.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Maghrib")) {
			holder.llMaghib.setVisibility(View.VISIBLE);
		} else {
			holder.llMaghib.setVisibility(View.GONE);
		}

		if (card.getPrayers().contains("Isha")) {
			holder.llIsha.setVisibility(View.VISIBLE);
		} else {
			holder.llIsha.setVisibility(View.GONE);
		}

	}

	/**
	 * The preview image and the get button both call onAppDay with the same card.
	 */
	private void bindAppDay(final ViewHolderAppDay holder, int position) {
		final str_today_card card = items.get(position);

		holder.tvTitle.setText(card.getTitle_text());
		holder.tvDownload.setText(R.string.today_get);
		Glide.with(activity).load(card.getImage()).into(holder.ivPreview);
		Glide.with(activity).load(card.getApp_icon()).apply(RequestOptions.circleCropTransform()).into(holder.ivIcon);

		holder.ivPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAppDay(card);
			}
		});
		holder.tvDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAppDay(card);
			}
		});
	}

	private void bindPictureDay(final ViewHolderPictureDay holder, int position) {
		final str_today_card card = items.get(position);

		holder.tvTitle.setText(card.getTitle_text());
		holder.btnDownload.setText(R.string.today_get);
		// The credit text is inserted into the home_credit string resource, and tapping it passes
		// the card's credit link to onCredit.
		holder.tvCredit.setText(activity.getString(R.string.home_credit, card.getImage_credit_text()));

		holder.tvCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCredit(card.getImage_credit_link());
			}
		});
		Glide.with(activity).load(card.getApp_icon()).apply(RequestOptions.circleCropTransform()).into(holder.ivIcon);
		Glide.with(activity).load(card.getImage()).apply(RequestOptions.placeholderOf(R.color.picture_background)).into(holder.ivPreview);

		holder.ivPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPictureDay(card, holder);
			}
		});
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPictureDay(card, holder);
			}
		});
	}

	/**
	 * Both the preview and the read button open the card's article URL in a Custom Tab on the
	 * activity.
	 */
	private void bindPostDay(final ViewHolderPostDay viewHolderPostDay, int position) {
		final str_today_card card = items.get(position);

		viewHolderPostDay.tvTitle.setText(card.getTitle_text());
		viewHolderPostDay.tvCredit.setText(card.getImage_credit_text());
		viewHolderPostDay.btnRead.setText(R.string.today_read);
		Glide.with(activity).load(card.getImage()).into(viewHolderPostDay.ivPreview);

		viewHolderPostDay.ivPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(card.getArticle_bodyLocale()));
			}
		});
		viewHolderPostDay.btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(card.getArticle_bodyLocale()));
			}
		});
	}

	/**
	 * The preview image and the read button both call onHadithDay with the card and this holder.
	 */
	private void bindHaithDay(final ViewHolderHadithDay holder, int position) {
		final str_today_card card = items.get(position);

		holder.tvTitle.setText(card.getTitle_text());
		holder.tvText.setText(card.getBody_Locale());
		holder.btnRead.setText(R.string.today_read);
		Glide.with(activity).load(card.getImage()).apply(RequestOptions.placeholderOf(R.color.picture_background)).into(holder.ivPreview);
		holder.ivPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHadithDay(card, holder);
			}
		});
		holder.btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHadithDay(card, holder);
			}
		});
	}

	private void bindEvent(final ViewHolderEvent holder, int position) {
		final str_today_card card = items.get(position);

		holder.tvTitle.setText(card.getTitle_text());
		holder.tvText.setText(card.getShort_message_text());
		Glide.with(activity).load(card.getImage()).into(holder.ivPreview);

		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button is hidden only for the length of the onEventShare call, so the
				// handler works on the card view while the button is not visible.
				v.setVisibility(View.GONE);
				onEventShare(card, holder.cvLayout);
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	private void bindCountDown(final ViewHolderCountDown holder, int position) {
		final str_today_card card = items.get(position);

		Glide.with(activity).load(card.getImage()).into(holder.ivPreview);
		Glide.with(activity).load(card.getApp_icon()).apply(RequestOptions.circleCropTransform()).into(holder.ivIcon);
		// This exact title text is replaced by a localized string resource; any other title is
		// shown as is.
		holder.tvTitle.setText(card.getTitle_text().equals("Ramadan 2018") ? activity.getString(R.string.today_ramadan_2018) : card.getTitle_text());

		// The target date "dd/MM/yyyy" is parsed as local midnight of that day. The remaining time
		// is split into days, hours of the day and minutes of the hour.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		try {

			// Example: a target 185400 s away gives 2 days, 185400/3600 = 51 % 24 = 3 hours, and
			// 185400/60 = 3090 % 60 = 30 minutes.
			long elapsed = (sdf.parse(card.getTarget_date()).getTime() - System.currentTimeMillis()) / 1000;
			int days = (int) (elapsed / (60 * 60 * 24L));
			int hours = (int) ((elapsed / (60 * 60)) % 24);
			int min = (int) ((elapsed / 60) % 60);

			// After the target has passed all parts are negative and shown as 0. On a parse error
			// the fields keep whatever a recycled view last showed.
			holder.tvDays.setText(String.valueOf(days < 0 ? 0 : days));
			holder.tvHours.setText(String.valueOf(hours < 0 ? 0 : hours));
			holder.tvMin.setText(String.valueOf(min < 0 ? 0 : min));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				onCountDownShare(card, holder.cvLayout);
				v.setVisibility(View.VISIBLE);
			}
		});

	}

	private void bindAds(final ViewHolderAds holder, int position) {
		// While this holder's loader is still fetching, no second request is made; any other bind
		// of the slot asks for a fresh ad.
		if (!holder.adLoader.isLoading())
			holder.adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void bindPrayerDay(final ViewHolderPrayerDay holder, int position) {
		final str_today_card card = items.get(position);

		Glide.with(activity).load(card.getImage()).into(holder.ivPreview);
		holder.tvTitle.setText(card.getTitle_text());
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrayerDayShare(card);
			}
		});

		// The play button has four paths. Tapping the loaded card pauses it while it plays or
		// resumes it while paused. Tapping any other card resets the player, sets the new URL and
		// moves the shared view fields and the wave animation to this card. Playback then starts
		// in onPrepared.
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioPlayer.isPlaying()) {
					// getMax() != 0 is used to tell that the loaded track has already been
					// prepared. Without a length, a tap on the same card reloads the track.
					if (posPlay == holder.getAdapterPosition() && audioPlayer.getMax() != 0) {
						audioPlayer.pause();
						((ImageView) v).setImageResource(R.mipmap.ic_main_prayer_play);
						mAnimationDrawable.stop();
					} else {
						audioPlayer.reset();
						audioPlayer.setAudioUrl(card.getAudio_link());
						posPlay = holder.getAdapterPosition();
						ivAudioPlay = holder.ivPlay;
						pbAudioProgress = holder.pbProgress;
						tvAudioProgress = holder.tvTimeLeft;
						tvAudioMax = holder.tvTimeMax;

						if (mAnimationDrawable != null) mAnimationDrawable.stop();
						mAnimationDrawable = (AnimationDrawable) holder.ivWave.getDrawable();
						mAnimationDrawable.start();
					}
				} else {
					if (posPlay == holder.getAdapterPosition() && audioPlayer.getMax() != 0) {
						((ImageView) v).setImageResource(R.mipmap.ic_main_prayer_pause);
						audioPlayer.play();
						mAnimationDrawable.start();
					} else {
						audioPlayer.reset();
						audioPlayer.setAudioUrl(card.getAudio_link());
						posPlay = holder.getAdapterPosition();
						ivAudioPlay = holder.ivPlay;
						pbAudioProgress = holder.pbProgress;
						tvAudioProgress = holder.tvTimeLeft;
						tvAudioMax = holder.tvTimeMax;

						if (mAnimationDrawable != null) mAnimationDrawable.stop();
						mAnimationDrawable = (AnimationDrawable) holder.ivWave.getDrawable();
						mAnimationDrawable.start();
					}
				}
			}
		});

		// Rebinding the loaded card restores its icon, progress and times from the stored state,
		// and points the shared view fields at this holder so later callbacks reach the visible
		// views.
		if (posPlay == holder.getAdapterPosition()) {
			holder.ivPlay.setImageResource((audioPlayer.isPlaying() ? R.mipmap.ic_main_prayer_pause : R.mipmap.ic_main_prayer_play));
			holder.pbProgress.setProgress(audioProgress);
			holder.pbProgress.setMax(audioMax);
			holder.tvTimeMax.setText("" + (audioMax / 60) + ":" + ((audioMax % 60) < 10 ? "0" : "") + (audioMax % 60));
			holder.tvTimeLeft.setText("" + (audioProgress / 60) + ":" + ((audioProgress % 60) < 10 ? "0" : "") + (audioProgress % 60));

			ivAudioPlay = holder.ivPlay;
			pbAudioProgress = holder.pbProgress;
			tvAudioProgress = holder.tvTimeLeft;
			tvAudioMax = holder.tvTimeMax;
			if (mAnimationDrawable != null) {
				if (audioPlayer.isPlaying()) {
					mAnimationDrawable.start();
				} else {
					mAnimationDrawable.stop();
				}
			}
		} else {
			// Every other audio card shows a stopped state, which clears progress left in a
			// recycled view.
			holder.ivPlay.setImageResource(R.mipmap.ic_main_prayer_play);
			holder.pbProgress.setProgress(0);
			holder.pbProgress.setMax(100);
			holder.tvTimeLeft.setText("0:00");
			holder.tvTimeMax.setText("0:00");
		}
	}

	/**
	 * The asset views must be registered with the ad view and filled in before setNativeAd is
	 * called at the end.
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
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

		// Only the first image is shown, and the image view is left as inflated when the ad has
		// none.
		List<NativeAd.Image> images = nativeContentAd.getImages();
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// dpWidth is the screen width in dp; for example 1080 px at density 3.0 gives 360.
		// dipToPixels of that value becomes the headline width.
		float width  = activity.getResources().getDisplayMetrics().density;
		float dpWidth = displayMetrics.widthPixels / width;
		Log.i("dpWidth", dpWidth+"");
		int dispWidth = (int) ((AppAthan) activity.getApplication()).getUtils().dipToPixels(dpWidth);
		adView.findViewById(R.id.contentad_headline).getLayoutParams().width = dispWidth;

		// A missing logo keeps its space through INVISIBLE, so the layout does not shift between
		// ads with and without one.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Rebuilds items from todayData, keeping the day order. A null list leaves the feed empty.
	 */
	private void generateItems() {
		items.clear();

		if (todayData == null)
			return;

		int adNumber = 0;
		// calendar is today's local midnight and yesterday the midnight before it. Parsed dates
		// are compared with these exact millisecond values.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(calendar.getTimeInMillis());
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		// Day dates are read as English text such as "05 March, 2018", which parses to local
		// midnight of that day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
		SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.getDefault());
		// The initial pattern is replaced for every day below, once that day's number is known.
		SimpleDateFormat sdfDate = new SimpleDateFormat("d'th of 'MMMM", Locale.getDefault());
		boolean ADS_REMOVED = (new Preference(activity)).getAdsRemove();

		for (int x = 0; x < todayData.size(); x++) {
			str_today day = todayData.get(x);
			try {
				Date d = sdf.parse(day.getDate());
				System.out.println(d);
				// Days after today are skipped entirely, including their cards.
				if (d.getTime() > calendar.getTimeInMillis()) continue;
				Calendar dayCalendar = Calendar.getInstance();
				dayCalendar.setTime(d);
				// The pattern is rebuilt with the ordinal suffix for the day number, for example 5
				// with the suffix "th" formats as "5th of March".
				sdfDate.applyPattern("d'" + AdapterTasbeehHistory.ordinalSuffix(dayCalendar.get(Calendar.DAY_OF_MONTH)) + " of 'MMMM");

				// Today gets no header row. Yesterday uses the localized "yesterday" label. Older
				// days use the weekday name with its first letter upper-cased.
				if (d.getTime() != calendar.getTimeInMillis()) {
					if (d.getTime() == yesterday.getTimeInMillis()) {
						items.add(new str_today_card(activity.getString(R.string.home_yesterday) + ";" + sdfDate.format(d.getTime())));
					} else {
						String day_text = sdfDay.format(d.getTime());
						day_text = day_text.substring(0, 1).toUpperCase() + day_text.substring(1);
						day_text += ";" + sdfDate.format(d.getTime());
						str_today_card card = new str_today_card(day_text);
						this.items.add(card);
					}
				}
				for (int y = 0; y < day.getCards().size(); y++) {
					// Cards with any other type code, including the header and ad codes, are
					// dropped from the feed.
					switch (day.getCards().get(y).getType()) {
						case TYPE_HADITH:
						case TYPE_PICTURE:
						case TYPE_APP_DAY:
						case TYPE_OUR_APPS:
						case TYPE_POST:
						case TYPE_EVENT:
						case TYPE_PRAYERS:
						case TYPE_COUNTDOWN:
						case TYPE_AUDIO:
							items.add(day.getCards().get(y));
							// A later card with apps_json overwrites an earlier one, so only the
							// last non-empty value is used.
							if (day.getCards().get(y).getApps_json() != null && day.getCards().get(y).getApps_json().length() != 0)
								appJson = day.getCards().get(y).getApps_json();
							// adNumber is not reset per day and headers do not count, so ads
							// follow the 5th, 10th, 15th card of the whole feed. When ads are
							// removed, none are added.
							adNumber++;
							// an ad card after every fifth card unless ads were removed
							if (!ADS_REMOVED && adNumber % 5 == 0) {
								items.add(new str_today_card(TYPE_ADS));
							}
							break;
					}
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_HADITH:
				View viewHD = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_hadith, parent, false);
				return new ViewHolderHadithDay(viewHD);

			case TYPE_PICTURE:
				View viewCV = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_picture_day, parent, false);
				return new ViewHolderPictureDay(viewCV);

			case TYPE_POST:
				View viewPD = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_post_day, parent, false);
				return new ViewHolderPostDay(viewPD);

			case TYPE_APP_DAY:
				View viewAD = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_app, parent, false);
				return new ViewHolderAppDay(viewAD);

			case TYPE_OUR_APPS:
				View viewOA = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_our_apps, parent, false);
				// The holder receives appJson as it is at creation time, that is, from the most
				// recent generateItems.
				return new ViewHolderOurApps(viewOA, appJson);

			case TYPE_PRAYERS:
				View viewPR = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_prayer, parent, false);
				return new ViewHolderPrayers(viewPR);

			case TYPE_EVENT:
				View viewEV = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_event, parent, false);
				return new ViewHolderEvent(viewEV);

			case TYPE_COUNTDOWN:
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_count_down, parent, false);
				return new ViewHolderCountDown(view);

			case TYPE_AUDIO:
				View viewA = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_prayer_day, parent, false);
				return new ViewHolderPrayerDay(viewA);

			case TYPE_HEADER:
				View viewH = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_header, parent, false);
				return new ViewHolderHeader(viewH);

			case TYPE_ADS:
				View viewAD2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_card_ads, parent, false);
				return new ViewHolderAds(viewAD2);

			default:
				return null;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull AdapterToday.ViewHolder holder, int position) {

		switch (getItemViewType(position)) {
			case TYPE_HADITH:
				bindHaithDay((ViewHolderHadithDay) holder, position);
				break;
			case TYPE_PICTURE:
				bindPictureDay((ViewHolderPictureDay) holder, position);
				break;
			case TYPE_POST:
				bindPostDay((ViewHolderPostDay) holder, position);
				break;
			case TYPE_OUR_APPS:
				// The our-apps holder fills its list in its constructor, so there is nothing to
				// bind here.
				break;
			case TYPE_APP_DAY:
				bindAppDay((ViewHolderAppDay) holder, position);
				break;
			case TYPE_PRAYERS:
				bindPrayers((ViewHolderPrayers) holder, position);
				break;
			case TYPE_EVENT:
				bindEvent((ViewHolderEvent) holder, position);
				break;
			case TYPE_COUNTDOWN:
				bindCountDown((ViewHolderCountDown) holder, position);
				break;
			case TYPE_AUDIO:
				bindPrayerDay((ViewHolderPrayerDay) holder, position);
				break;
			case TYPE_HEADER:
				bindHeader((ViewHolderHeader) holder, position);
				break;
			case TYPE_ADS:
				bindAds((ViewHolderAds) holder, position);
				break;
		}

		// Every card layout has to contain a FrameLayout with id PRAYER_LAYOUT, which the base
		// ViewHolder looks up and which gets this color on each bind.
		holder.fLayout.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType();
	}

	/**
	 * Replaces the schedule and the next prayer, then rebinds only the prayer cards. Other cards,
	 * including a playing audio card, are not rebound.
	 */
	public void updatePrayers(str_monthly_schedule today, Preference.prayer_type nextPrayer) {
		this.today = today;
		this.nextPrayer = nextPrayer;
		for (int x = 0; x < items.size(); x++) {
			if (items.get(x).getType() == TYPE_PRAYERS)
				notifyItemChanged(x);
		}
	}

	/**
	 * Rebinds only the countdown cards, so bindCountDown computes the remaining time again from
	 * the current clock.
	 */
	public void updateCountDown() {
		for (int x = 0; x < items.size(); x++) {
			if (items.get(x).getType() == TYPE_COUNTDOWN)
				notifyItemChanged(x);
		}
	}

	/**
	 * Rebuilds the whole feed from the new list and redraws every position. posPlay is kept as an
	 * index into the new items.
	 */
	public void updateCard(List<str_today> todayCards) {
		this.todayData = todayCards;
		generateItems();
		notifyDataSetChanged();
	}

	/**
	 * Releases the shared player; the adapter's owner has to call this when it is done with the
	 * adapter.
	 */
	public void onDestroy() {
		audioPlayer.destroy();
	}

	/**
	 * The subclass supplies what each card action does. The holder or CardView passed in is the
	 * one bound to the card at the time of the click.
	 */
	public abstract void onHadithDay(str_today_card card, ViewHolderHadithDay holder);

	public abstract void onPictureDay(str_today_card card, ViewHolderPictureDay holder);

	public abstract void onCredit(String link);

	public abstract void onPrayerDayShare(str_today_card card);

	public abstract void onAppDay(str_today_card card);

	public abstract void onOpenApps(str_app_promo app);

	public abstract void onEventShare(str_today_card card, CardView flLayout);

	public abstract void onCountDownShare(str_today_card card, CardView flLayout);

	/**
	 * Base holder for every card type; fLayout is the card background that onBindViewHolder
	 * colors.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		FrameLayout fLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			fLayout = itemView.findViewById(R.id.PRAYER_LAYOUT);
		}
	}

	public class ViewHolderHadithDay extends ViewHolder {

		CardView cvCard;
		public TextView tvTitle, tvText;
		Button btnRead;
		public ImageView ivIcon, ivPreview;

		public ViewHolderHadithDay(View itemView) {
			super(itemView);
			cvCard = itemView.findViewById(R.id.HADITH_LAYOUT);
			tvTitle = itemView.findViewById(R.id.HADITH_TITLE);
			tvText = itemView.findViewById(R.id.HADITH_TEXT);
			btnRead = itemView.findViewById(R.id.HADITH_READ);
			ivIcon = itemView.findViewById(R.id.HADITH_ICON);
			ivPreview = itemView.findViewById(R.id.HADITH_BACKGROUND);

			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// card keeps a 344:264 aspect ratio over the screen width minus margins
			cvCard.getLayoutParams().height = (int) ((displayMetrics.widthPixels - ((AppAthan) activity.getApplication()).getUtils().dipToPixels(16)) / 344D * 264);
		}
	}

	public class ViewHolderPictureDay extends ViewHolder {

		public TextView tvTitle, tvCredit;
		public ImageView ivPreview;
		public TextView btnDownload;
		public ImageView ivIcon;

		public ViewHolderPictureDay(View itemView) {
			super(itemView);

			tvTitle = itemView.findViewById(R.id.PICTURE_TITLE);
			tvCredit = itemView.findViewById(R.id.PICTURE_CREDIT);
			ivPreview = itemView.findViewById(R.id.PICTURE_PREVIEW);
			btnDownload = itemView.findViewById(R.id.PICTURE_DOWNLOAD);
			ivIcon = itemView.findViewById(R.id.PICTURE_ICON);
		}
	}

	/**
	 * Views of an audio card; the ones the player updates are copied into the adapter's shared
	 * fields when this card is playing.
	 */
	public class ViewHolderPrayerDay extends ViewHolder {

		TextView tvShare;
		ImageView ivPlay;
		TextView tvTitle;
		ImageView ivPreview;
		ProgressBar pbProgress;
		TextView tvTimeLeft, tvTimeMax;
		ImageView ivWave;

		public ViewHolderPrayerDay(View itemView) {
			super(itemView);
			tvShare = itemView.findViewById(R.id.PRAYER_SHARE);
			ivPlay = itemView.findViewById(R.id.PRAYER_PLAY);
			tvTitle = itemView.findViewById(R.id.PRAYER_TITLE);
			ivPreview = itemView.findViewById(R.id.PRAYER_PREVIEW);
			pbProgress = itemView.findViewById(R.id.PRAYER_PROGRESS);
			tvTimeLeft = itemView.findViewById(R.id.PRAYER_TIME_LEFT);
			tvTimeMax = itemView.findViewById(R.id.PRAYER_TIME_MAX);
			ivWave = itemView.findViewById(R.id.PRAYER_WAVE);
		}
	}

	public class ViewHolderPostDay extends ViewHolder {

		TextView tvTitle, tvCredit, btnRead;
		ImageView ivPreview;

		public ViewHolderPostDay(View itemView) {
			super(itemView);
			tvTitle = itemView.findViewById(R.id.POST_TITLE);
			ivPreview = itemView.findViewById(R.id.POST_PREVIEW);
			tvCredit = itemView.findViewById(R.id.POST_CREDIT);
			btnRead = itemView.findViewById(R.id.POST_DOWNLOAD);
		}
	}

	/**
	 * The apps list is built from the appJson passed to the constructor. Its adapter is set when
	 * the AsyncGetApps callback delivers the apps, unless the activity is gone or finishing, and
	 * opening an app is forwarded to onOpenApps.
	 */
	public class ViewHolderOurApps extends ViewHolder {

		RecyclerView rvList;

		public ViewHolderOurApps(View itemView, String appJson) {
			super(itemView);

			rvList = (RecyclerView) itemView.findViewById(R.id.OUR_APP_RECYCLER);
			rvList.setLayoutManager(new LinearLayoutManager(activity));
			new AsyncGetApps(activity, appJson) {
				@Override
				public void onPostExecute(List<str_app_promo> apps) {
					if (activity == null || activity.isFinishing()) return;
					AdapterCardApps adapterCard = new AdapterCardApps(activity, apps) {
						@Override
						public void onAppOpen(str_app_promo app) {
							onOpenApps(app);
						}
					};
					rvList.setAdapter(adapterCard);
				}
			};

		}
	}

	/**
	 * Seven prayer rows, each with an adhan time and an iqama time, plus the iqama column heading.
	 */
	public class ViewHolderPrayers extends ViewHolder {

		TextView tvTitle, tvIqama;
		LinearLayout llImsak, llFajr, llSunrise, llDhuhr, llAsr, llMaghib, llIsha;
		TextView tvImsakAdhan, tvImsakIqama,
				tvFajrAdhan, tvFajrIqama,
				tvSunriseAdhan, tvSunriseIqama,
				tvDhuhrAdhan, tvDhuhrIqama,
				tvAsrAdhan, tvAsrIqama,
				tvMaghibAdhan, tvMaghibIqama,
				tvIshaAdhan, tvIshaIqama;

		public ViewHolderPrayers(View itemView) {
			super(itemView);
			tvTitle = itemView.findViewById(R.id.PRAYER_TITLE);
			tvIqama = itemView.findViewById(R.id.PRAYER_IQAMA);

			llImsak = itemView.findViewById(R.id.IMSAK_LAYOUT);
			llFajr = itemView.findViewById(R.id.FAJR_LAYOUT);
			llSunrise = itemView.findViewById(R.id.SUNRISE_LAYOUT);
			llDhuhr = itemView.findViewById(R.id.DHUHR_LAYOUT);
			llAsr = itemView.findViewById(R.id.ASR_LAYOUT);
			llMaghib = itemView.findViewById(R.id.MAGHIB_LAYOUT);
			llIsha = itemView.findViewById(R.id.ISHA_LAYOUT);

			tvImsakAdhan = itemView.findViewById(R.id.IMSAK_ADHAN);
			tvImsakIqama = itemView.findViewById(R.id.IMSAK_IQAMA);
			tvFajrAdhan = itemView.findViewById(R.id.FAJR_ADHAN);
			tvFajrIqama = itemView.findViewById(R.id.FAJR_IQAMA);
			tvSunriseAdhan = itemView.findViewById(R.id.SUNRISE_ADHAN);
			tvSunriseIqama = itemView.findViewById(R.id.SUNRISE_IQAMA);
			tvDhuhrAdhan = itemView.findViewById(R.id.DHUHR_ADHAN);
			tvDhuhrIqama = itemView.findViewById(R.id.DHUHR_IQAMA);
			tvAsrAdhan = itemView.findViewById(R.id.ASR_ADHAN);
			tvAsrIqama = itemView.findViewById(R.id.ASR_IQAMA);
			tvMaghibAdhan = itemView.findViewById(R.id.MAGHIB_ADHAN);
			tvMaghibIqama = itemView.findViewById(R.id.MAGHIB_IQAMA);
			tvIshaAdhan = itemView.findViewById(R.id.ISHA_ADHAN);
			tvIshaIqama = itemView.findViewById(R.id.ISHA_IQAMA);


		}
	}

	/**
	 * cvLayout is the whole card passed to onCountDownShare.
	 */
	public class ViewHolderCountDown extends ViewHolder {

		CardView cvLayout;
		TextView tvShare;
		TextView tvTitle;
		ImageView ivIcon, ivPreview;
		TextView tvDays, tvHours, tvMin;

		public ViewHolderCountDown(View itemView) {
			super(itemView);
			cvLayout = itemView.findViewById(R.id.COUNTDOWN_LAYOUT);
			ivPreview = itemView.findViewById(R.id.COUNTDOWN_PREVIEW);
			ivIcon = itemView.findViewById(R.id.COUNTDOWN_ICON);
			tvDays = itemView.findViewById(R.id.COUNTDOWN_DAYS);
			tvHours = itemView.findViewById(R.id.COUNTDOWN_HOURS);
			tvMin = itemView.findViewById(R.id.COUNTDOWN_MIN);
			tvTitle = itemView.findViewById(R.id.COUNTDOWN_TITLE);
			tvShare = itemView.findViewById(R.id.COUNTDOWN_SHARE);
		}
	}

	public class ViewHolderAppDay extends ViewHolder {

		TextView tvTitle, tvDownload;
		ImageView ivPreview, ivIcon;

		public ViewHolderAppDay(View itemView) {
			super(itemView);
			ivPreview = itemView.findViewById(R.id.APP_PREVIEW);
			ivIcon = itemView.findViewById(R.id.APP_ICON);
			tvTitle = itemView.findViewById(R.id.APP_TITLE);
			tvDownload = itemView.findViewById(R.id.APP_DOWNLOAD);
		}
	}

	public class ViewHolderEvent extends ViewHolder {

		CardView cvLayout;
		TextView tvTitle, tvShare, tvText;
		ImageView ivPreview;

		public ViewHolderEvent(View itemView) {
			super(itemView);
			cvLayout = itemView.findViewById(R.id.EVENT_CARD);
			ivPreview = itemView.findViewById(R.id.EVENT_PREVIEW);
			tvTitle = itemView.findViewById(R.id.EVENT_TITLE);
			tvShare = itemView.findViewById(R.id.EVENT_SHARE);
			tvText = itemView.findViewById(R.id.EVENT_TEXT);
		}
	}

	public class ViewHolderHeader extends ViewHolder {

		TextView tvTitle, tvSubtitle;

		public ViewHolderHeader(View itemView) {
			super(itemView);
			tvTitle = itemView.findViewById(R.id.HEADER_TITLE);
			tvSubtitle = itemView.findViewById(R.id.HEADER_SUBTITLE);
		}
	}

	/**
	 * Each ad slot has its own loader, built once per holder and reused by bindAds on every
	 * rebind.
	 */
	public class ViewHolderAds extends ViewHolder {

		CardView card;
		AdLoader adLoader;

		public ViewHolderAds(View itemView) {
			super(itemView);

			card = itemView.findViewById(R.id.CARD_CONTENT);

			AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000");
			// A loaded ad is inflated into a new ad view. The card's old children are removed
			// first, so a reload replaces the ad instead of stacking a second one.
			builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
				@Override
				public void onContentAdLoaded(NativeContentAd nativeContentAd) {
					if (activity == null || activity.isFinishing()) return;
					NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.ad_content_channels, null);
					populateContentAdView(nativeContentAd, adView);
					card.removeAllViews();
					card.addView(adView);
				}
			});
			VideoOptions videoOptions = new VideoOptions.Builder().build();
			NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
			builder.withNativeAdOptions(adOptions);
			// A failed load changes nothing, so the card keeps whatever it showed before.
			adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			}).build();
		}
	}
}
