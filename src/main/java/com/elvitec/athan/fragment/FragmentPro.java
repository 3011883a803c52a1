/*
 * Purchase screen hosted in ActivityMain. When its view is created it restyles the activity's
 * toolbar, menu icon and status bar, labels the buy button with a price string taken from the
 * activity, and passes buy and restore taps to the activity. A receiver registered for "ads_act"
 * broadcasts shows or hides the buy button according to the stored ads-removed flag. onDestroyView
 * unregisters that receiver.
 */
package com.elvitec.athan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;

public class FragmentPro extends Fragment {

    /**
     * Kept as a field so the receiver can change its visibility after onCreateView returns.
     */
    private AppCompatButton btnBuy;
    private CommandReceiver commandReceiver;

    public static FragmentPro newInstance() {
        final Bundle bundle = new Bundle();
        // The arguments Bundle is empty; it is set only so getArguments is non-null.
        final FragmentPro fragmentMainPrayer = new FragmentPro();
        fragmentMainPrayer.setArguments(bundle);
        return fragmentMainPrayer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pro, null);

        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the flag is set only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Clears the title and makes the toolbar transparent so this screen's own layout shows
        // behind it. The menu icon then animates to its arrow state, which here acts as a back
        // affordance.
        getActivity().setTitle("");
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(Color.TRANSPARENT);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(0xFFFFFFFF);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.parseColor("#3D3D3D"));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(Color.parseColor("#0B0B0B"));

        this.btnBuy = (AppCompatButton) view.findViewById(R.id.PRO_BUY);
        final TextView tvRestore = (TextView) view.findViewById(R.id.PRO_RESTORE);

        // The value from getCoast fills the placeholder in the pro_purchase format string.
        this.btnBuy.setText(getString(R.string.pro_purchase, ((ActivityMain) getActivity()).getCoast()));

        this.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).buy();
            }
        });


        tvRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).restore();
            }
        });

        this.commandReceiver = new CommandReceiver();
        // Paired with the unregister in onDestroyView, so the receiver lives only as long as this
        // view.
        getActivity().registerReceiver(this.commandReceiver, new IntentFilter("ads_act"));

        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            getActivity().unregisterReceiver(this.commandReceiver);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing "ads_cmd" extra makes this switch throw NullPointerException, which
                // the catch absorbs. Commands other than "ads_url" are ignored.
                switch (intent.getStringExtra("ads_cmd")) {
                    case "ads_url":
                        // Hides the buy button once ads are marked removed and shows it otherwise.
                        // A broadcast arriving after detach makes getActivity return null, and the
                        // catch absorbs the resulting exception.
                        if (((AppAthan) getActivity().getApplication()).getPreference().getAdsRemove())
                            btnBuy.setVisibility(View.GONE);
                        else
                            btnBuy.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
