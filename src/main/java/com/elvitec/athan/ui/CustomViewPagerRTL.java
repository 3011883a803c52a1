/*
 * Pager that lays its pages out in reverse by wrapping the caller's adapter in ReverseAdapter,
 * which maps each position p to count - 1 - p. The current-item, adapter and page-listener methods
 * map positions back, so outside code only ever sees the adapter's own numbering. reverse reads
 * the count from the unwrapped adapter at each call, so both sides stay in step when the count
 * changes. setAdapter must run before positions mean anything; until then reverse returns them
 * unchanged.
 */
package com.elvitec.athan.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * CustomViewPager for right-to-left layouts: page 0 is the rightmost page, so swiping follows the
 * reading direction. Positions seen by callers (setCurrentItem, listeners) stay the adapter's own.
 */
public class CustomViewPagerRTL extends ViewPager {

    public CustomViewPagerRTL(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ReverseAdapter(adapter));
        // Uses super so the position is not reversed twice: internal page count - 1 is the
        // rightmost one and is the caller's page 0, e.g. internal 2 of 3 pages.
        if (adapter != null) super.setCurrentItem(adapter.getCount() - 1, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Unwraps, so callers and reverse work with the caller's own adapter and its count.
        return adapter instanceof ReverseAdapter ? ((ReverseAdapter) adapter).adapter : adapter;
    }

    @Override
    public int getCurrentItem() {
        // With 4 pages, internal page 3 is reported as 0.
        return reverse(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        // Only positions are mapped before reaching the caller's listener; offset, pixels and
        // state pass through as given.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(reverse(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(reverse(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private int reverse(int position) {
        PagerAdapter adapter = getAdapter();
        // The mapping is its own inverse: with 5 pages, 1 becomes 3 and 3 becomes 1, so this one
        // helper serves both directions.
        return adapter == null ? position : adapter.getCount() - 1 - position;
    }

    private static class ReverseAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        ReverseAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Changes the caller announces on its own adapter reach the pager through this one.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            // Negative results are the PagerAdapter flags POSITION_UNCHANGED and POSITION_NONE and
            // pass through; only real positions are flipped.
            return position < 0 ? position : getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount equals the wrapped adapter's count, so internal position 0 creates the
            // caller's last page.
            return adapter.instantiateItem(container, getCount() - 1 - position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, getCount() - 1 - position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, getCount() - 1 - position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same flip, so each title stays with its own page.
            return adapter.getPageTitle(getCount() - 1 - position);
        }
    }
}
