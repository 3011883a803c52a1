package com.elvitec.athan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.async.AsyncGetHadith;
import com.elvitec.athan.fragment.FragmentHadithDay;
import com.elvitec.athan.struct.str_hadith;
import com.elvitec.athan.struct.str_today_card;

/**
 * The hadith of the day from the menu: the day's hadith of the bundled list (AsyncGetHadith) shown
 * and shared through FragmentHadithDay in MAIN_FRAME. The arrow and the fragment's close button
 * leave the screen.
 */
public class ActivityHadithOfTheDay extends ActivityMain {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMaterialMenu().setIconState(MaterialMenuDrawable.IconState.ARROW);

        new AsyncGetHadith(this) {
            @Override
            public void onPostExecute(str_hadith hadith) {
                if (isFinishing()) return;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.MAIN_FRAME, FragmentHadithDay.newInstance(new str_today_card(hadith)), "f_hadith")
                        .commitAllowingStateLoss();
            }
        };
    }

    /**
     * An empty page until the day's hadith is picked.
     */
    @Override
    protected Fragment getFirstFragment() {
        return new Fragment();
    }

    @Override
    protected String getFirstTag() {
        return "f_hadith";
    }

    /**
     * The hadith is the screen's only page, so closing it closes the screen.
     */
    @Override
    public void fragmentPopBackStack() {
        finish();
    }
}
