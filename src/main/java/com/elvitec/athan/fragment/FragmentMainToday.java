/*
 * Shows the "today" card list in a RecyclerView, runs a minute countdown and listens for a
 * broadcast that refreshes prayer times. onCreateView builds an AdapterToday subclass whose
 * callbacks open links, start shares and swap in detail fragments, then loads today's cards,
 * starts the countdown and registers CommandReceiver on the host activity. The today list comes
 * from the app preference cache, or from AsyncGetToday whose non-empty result is written back to
 * that cache. Prayer data is always read from the parent fragment, which must be a FragmentMain.
 * onDestroyView undoes the setup by cancelling the pending countdown tick, releasing the adapter
 * and unregistering the receiver.
 */
package com.elvitec.athan.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterToday;
import com.elvitec.athan.async.AsyncGetToday;
import com.elvitec.athan.struct.str_app_promo;
import com.elvitec.athan.struct.str_today;
import com.elvitec.athan.struct.str_today_card;
import com.elvitec.athan.util.ShareUtils;
import com.elvitec.athan.util.Utils;

import java.io.File;
import java.util.List;

public class FragmentMainToday extends Fragment {
    /**
     * Broadcast action that CommandReceiver is registered for; senders put a command string under
     * CMD, and only CMD_PRAYER_UPD is acted on.
     */
    public static final String ACTION = "FRAGMENT_MAIN_TODAY";
    public static final String CMD = "CMD";
    public static final String CMD_PRAYER_UPD = "PRAYER_TIME_UPD";
    private RecyclerView llToday;
    private AdapterToday adapterToday;
    /**
     * Created on the thread that constructs the fragment, so countdown ticks run on that thread's
     * looper and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted tick, which is the one onDestroyView removes to stop the
     * chain.
     */
    private Runnable runnableCountDown;
    private CommandReceiver commandReceiver;

    public FragmentMainToday() {
    }

    private void getToday() {
        // A cached list is shown without a network or disk fetch; a null cache falls through to
        // AsyncGetToday.
        final List<str_today> today = ((AppAthan) getActivity().getApplication()).getPreference().getToday();
        if (today != null) {
            // Posting 200 ms later on the RecyclerView defers the first card update until after
            // onCreateView has returned and the list is attached.
            llToday.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, so getActivity() can
                    // be null by the time this runs.
                    if ((getActivity() == null) || (getActivity().isFinishing())) return;
                    updateUI(today);
                }
            }, 200);
        } else {
            new AsyncGetToday(getActivity()) {
                @Override
                public void onPostExecute(List<str_today> today) {
                    if ((getActivity() == null) || (getActivity().isFinishing())) return;
                    // An empty result is neither cached nor shown, so the next getToday call tries
                    // the fetch again.
                    if (today.size() > 0) {
                        ((AppAthan) getActivity().getApplication()).getPreference().setToday(today);
                        updateUI(today);
                    }
                }
            };
        }
    }

    public static FragmentMainToday newInstance() {
        // An empty Bundle is set so getArguments() is non-null for code that reads it later.
        Bundle bundle = new Bundle();
        FragmentMainToday fragment = new FragmentMainToday();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateCountDown() {
        if ((getActivity() == null) || (getActivity().isFinishing())) return;

        adapterToday.updateCountDown();
        // Waits until just past the next wall-clock minute. At 45 seconds past the minute, now %
        // 60 is 45, so sec is 15 and delay is 17 s, firing about 2 s into the next minute; exactly
        // on a minute boundary, sec is 60 and delay is 62 s.
        int sec = 60 - (int) ((System.currentTimeMillis() / 1000 % 60));
        int delay = sec + 2;
        // Each tick posts a new Runnable that calls this method again, so the chain only ends when
        // the activity is gone or onDestroyView removes the pending one.
        runnableCountDown = new Runnable() {
            @Override
            public void run() {
                updateCountDown();
            }
        };
        handler.postDelayed(runnableCountDown, (1000 * delay));
    }

    private void updateUI(List<str_today> today) {
        adapterToday.updateCard(today);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root of fragment_main_today are not
        // applied from a container.
        View view = inflater.inflate(R.layout.fragment_main_today, null);
        llToday = (RecyclerView) view.findViewById(R.id.TODAY_LAYOUT);
        llToday.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Seeded with the cached today list, which may be null, plus the parent FragmentMain's
        // prayer day and next prayer; the cast fails if this fragment is not nested in a
        // FragmentMain.
        adapterToday = new AdapterToday(getActivity(),
                ((AppAthan) getActivity().getApplication()).getPreference().getToday(),
                ((FragmentMain) getParentFragment()).getToday(),
                ((FragmentMain) getParentFragment()).getNextPrayer()
        ) {
            @Override
            public void onCredit(String credit_link) {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(credit_link));
                startActivity(web);
            }

            @Override
            public void onAppDay(str_today_card card) {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(card.getTarget_app_link()));
                startActivity(web);
            }

            @Override
            public void onPrayerDayShare(str_today_card card) {
                ShareCompat.IntentBuilder
                        .from(getActivity())
                        .setChooserTitle(getString(R.string.action_share))
                        .setType("text/plain")
                        .setText(card.getTitle_text() + "\n"
                                + card.getShare_link() + "\n"
                                + getString(R.string.support_share_text) + "\n"
                                + getString(R.string.play_store_link_web) + getActivity().getPackageName()
                        )
                        .startChooser();
            }

            @Override
            public void onOpenApps(str_app_promo appDay) {
                if ((getActivity() == null) || (getActivity().isFinishing())) return;
                // openApp returning false means the package could not be launched; the store's app
                // URI is tried first and the web store link only if no activity handles it.
                if (!((AppAthan) getActivity().getApplication()).getUtils().openApp(appDay.getPackage_name())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link_app) + appDay.getPackage_name())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link_web) + appDay.getPackage_name())));
                    }
                }
            }

            @Override
            public void onHadithDay(str_today_card card, ViewHolderHadithDay holderHadithDay) {
                // Adding a shared element can throw, for example for a view with no transition
                // name; the catch performs the same replace without the transition. Both paths put
                // the detail under the "f_hadith" back-stack entry.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addSharedElement(holderHadithDay.ivPreview, ViewCompat.getTransitionName(holderHadithDay.ivPreview))
                            .addSharedElement(holderHadithDay.tvTitle, ViewCompat.getTransitionName(holderHadithDay.tvTitle))
                            .addSharedElement(holderHadithDay.tvText, ViewCompat.getTransitionName(holderHadithDay.tvText))
                            .addSharedElement(holderHadithDay.ivIcon, ViewCompat.getTransitionName(holderHadithDay.ivIcon))
                            .replace(R.id.MAIN_FRAME, FragmentHadithDay.newInstance(card), "f_hadith")
                            .addToBackStack("f_hadith")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.MAIN_FRAME, FragmentHadithDay.newInstance(card), "f_hadith")
                            .addToBackStack("f_hadith")
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onPictureDay(str_today_card card, ViewHolderPictureDay holderPictureDay) {
                // Same pattern as onHadithDay: a shared-element transition first, and on any
                // exception a plain replace under the "f_picture" entry.
                try {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addSharedElement(holderPictureDay.ivPreview, ViewCompat.getTransitionName(holderPictureDay.ivPreview))
                            .addSharedElement(holderPictureDay.tvTitle, ViewCompat.getTransitionName(holderPictureDay.tvTitle))
                            .addSharedElement(holderPictureDay.tvCredit, ViewCompat.getTransitionName(holderPictureDay.tvCredit))
                            .addSharedElement(holderPictureDay.ivIcon, ViewCompat.getTransitionName(holderPictureDay.ivIcon))
                            .replace(R.id.MAIN_FRAME, FragmentPictureDay.newInstance(card), "f_picture")
                            .addToBackStack("f_picture")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.MAIN_FRAME, FragmentPictureDay.newInstance(card), "f_picture")
                            .addToBackStack("f_picture")
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onCountDownShare(str_today_card card, CardView cardView) {
                // The card is snapshotted through its drawing cache; the bitmap is that cache, so
                // it has to be saved to disk before destroyDrawingCache runs at the end.
                cardView.setDrawingCacheEnabled(true);
                cardView.buildDrawingCache();
                Bitmap bitmap = cardView.getDrawingCache();
                File cacheDir = getActivity().getFilesDir();
                cacheDir.mkdirs();
                // Every share writes the same "countdown.png" in the app files directory,
                // replacing the previous snapshot.
                Utils.saveBitmap(bitmap, cacheDir.getAbsolutePath(), "countdown.png");
                String shareFilePath = new File(cacheDir, "countdown.png").getAbsolutePath();

                File file = new File(shareFilePath);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The authority package + ".provider" must match a FileProvider declared with that
                // authority whose paths cover the files directory, or getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                // The grant flags let the receiving app open the content URI, since the file is
                // private to this app.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                ShareUtils.shareDialog(getActivity(), shareIntent, 0);

                cardView.setDrawingCacheEnabled(false);
                cardView.destroyDrawingCache();
            }

            @Override
            public void onEventShare(str_today_card card, CardView cardView) {
                // Same snapshot-and-share flow as onCountDownShare, written to "event.png"
                // instead.
                cardView.setDrawingCacheEnabled(true);
                cardView.buildDrawingCache();
                Bitmap bitmap = cardView.getDrawingCache();
                File cacheDir = getActivity().getFilesDir();
                cacheDir.mkdirs();
                Utils.saveBitmap(bitmap, cacheDir.getAbsolutePath(), "event.png");
                String shareFilePath = new File(cacheDir, "event.png").getAbsolutePath();

                File file = new File(shareFilePath);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                ShareUtils.shareDialog(getActivity(), shareIntent, 0);

                cardView.setDrawingCacheEnabled(false);
                cardView.destroyDrawingCache();
            }
        };
        llToday.setAdapter(adapterToday);
        // getToday runs after setAdapter because both of its paths call updateUI, which goes
        // through adapterToday.
        getToday();
        updateCountDown();

        // Register And Add Broadcast Receiver
        commandReceiver = new CommandReceiver();
        // Registered on the activity rather than the fragment, so it must be unregistered in
        // onDestroyView to avoid leaking this fragment through the activity.
        getActivity().registerReceiver(commandReceiver, new IntentFilter(ACTION));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the last posted tick stops the self-rescheduling countdown; without it
        // updateCountDown keeps running against a destroyed view.
        if (runnableCountDown != null) handler.removeCallbacks(runnableCountDown);
        adapterToday.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is
            // caught and logged instead of breaking teardown.
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    public void updateTimes() {
        // Invoked from the broadcast receiver, which can fire while the activity is finishing.
        if ((getActivity() == null) || (getActivity().isFinishing())) return;

        // Rereads today and next prayer from the parent FragmentMain each time, so the parent must
        // already hold the new times when CMD_PRAYER_UPD is sent.
        adapterToday.updatePrayers(
                ((FragmentMain) getParentFragment()).getToday(),
                ((FragmentMain) getParentFragment()).getNextPrayer()
        );
    }

    // Broadcast Command Receiver
    private class CommandReceiver extends BroadcastReceiver {

        /**
         * An intent without the CMD extra yields null, and switching on a null string throws; the
         * catch absorbs that along with any failure inside updateTimes. Unknown commands are
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String cmd = intent.getStringExtra(CMD);
                switch (cmd) {
                    case CMD_PRAYER_UPD:
                        updateTimes();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
