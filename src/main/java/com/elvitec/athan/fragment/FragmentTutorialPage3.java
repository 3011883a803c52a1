/*
 * Tutorial page with six prayer switches bound to stored per-prayer preferences and a button that
 * opens the notification policy access settings. Each switch starts from the stored value; tapping
 * its row writes the inverted value and then flips the switch, keeping both equal. The button only
 * opens settings and does not advance the tutorial.
 */
package com.elvitec.athan.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.util.Preference.prayer_type;

public class FragmentTutorialPage3 extends Fragment {

	/**
	 * Arguments bundle is empty; the page needs no input.
	 */
	public static FragmentTutorialPage3 newInstance() {
		Bundle args = new Bundle();
		FragmentTutorialPage3 fragment = new FragmentTutorialPage3();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View vTutorial = inflater.inflate(R.layout.fragment_tutorial_page_3, null);
		AppCompatButton mAllow = (AppCompatButton) vTutorial.findViewById(R.id.TUTORIAL_ALLOW);

		final SwitchCompat sFajr = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_FAJR_SWITCH);
		final SwitchCompat sSunrise = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_SUNRISE_SWITCH);
		final SwitchCompat sDhuhr = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_DHUHR_SWITCH);
		final SwitchCompat sAsr = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_ASR_SWITCH);
		final SwitchCompat sMagrib = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_MAGRIB_SWITCH);
		final SwitchCompat sIsha = (SwitchCompat) vTutorial.findViewById(R.id.TUTORIAL_ISHA_SWITCH);
		LinearLayout lFajr = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_FAJR_LAYOUT);
		LinearLayout lSunrise = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_SUNRISE_LAYOUT);
		LinearLayout lDhuhr = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_DHUHR_LAYOUT);
		LinearLayout lAsr = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_ASR_LAYOUT);
		LinearLayout lMagrib = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_MAGRIB_LAYOUT);
		LinearLayout lIsha = (LinearLayout) vTutorial.findViewById(R.id.TUTORIAL_ISHA_LAYOUT);

		// Read on every view creation, so after recreation the switches show stored values.
		sFajr.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_FAJR));
		sSunrise.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_SUNRISE));
		// ID_DHUDHR is used as named for the Dhuhr switch.
		sDhuhr.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_DHUDHR));
		sAsr.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_ASR));
		sMagrib.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_MAGHRIB));
		sIsha.setChecked(((AppAthan) getActivity().getApplication()).getPreference().isPrayer(prayer_type.ID_ISHA));

		// Example: switch on, so false is stored and then the switch turns off. The new value is
		// written before flipping, so both end up matching.
		lFajr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_FAJR, !sFajr.isChecked());
				sFajr.setChecked(!sFajr.isChecked());
			}
		});
		// Same write-then-flip toggle for sunrise, as for each later row.
		lSunrise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_SUNRISE, !sSunrise.isChecked());
				sSunrise.setChecked(!sSunrise.isChecked());
			}
		});
		lDhuhr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_DHUDHR, !sDhuhr.isChecked());
				sDhuhr.setChecked(!sDhuhr.isChecked());
			}
		});
		lAsr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_ASR, !sAsr.isChecked());
				sAsr.setChecked(!sAsr.isChecked());
			}
		});
		lMagrib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_MAGHRIB, !sMagrib.isChecked());
				sMagrib.setChecked(!sMagrib.isChecked());
			}
		});
		lIsha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppAthan) getActivity().getApplication()).getPreference().setPrayer(prayer_type.ID_ISHA, !sIsha.isChecked());
				sIsha.setChecked(!sIsha.isChecked());
			}
		});

		mAllow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notification policy access exists only from Android M; on older versions the
				// button does nothing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					NotificationManager n = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					// Settings open only when access is not yet granted; when it is granted, the
					// click does nothing.
					if (!n.isNotificationPolicyAccessGranted()) {
						Intent intent;
						// If no activity can handle the intent, the exception is caught and
						// printed, and the button has no visible effect.
						try {
							intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		return vTutorial;
	}
}
