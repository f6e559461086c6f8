/*
 * Supplies the main pager's pages, creating a new fragment each time a position is requested and
 * reporting tabCount as the page count. cloudEnabled decides what positions 2 and 3 hold: with it,
 * the order is Now, Forecast, Cloud, Sun, Tour, and without it, Now, Forecast, Sun, Tour. update
 * changes the count and tells the pager to query again.
 */
package com.evlalor.myauroraforecast.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int tabCount;
    /**
     * Each of these fields holds the fragment most recently created for its kind.
     */
    NowFragment nowFragment;
    ForecastFragment forecastFragment;
    SunFragment sunFragment;
    CloudFragment cloudFragment;
    TourFragment tourFragment;
    boolean cloudEnabled;

    public PagerAdapter(FragmentManager fm, int tabSize) {

        super(fm);
        this.tabCount = tabSize;
    }

    public void update(int tabSize) {

        this.tabCount = tabSize;
        // Makes the pager call getCount again and rebuild its pages for the new tab count.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                nowFragment = new NowFragment();
                return nowFragment;

            case 1:
                forecastFragment = new ForecastFragment();
                return forecastFragment;

            case 2:
                // The cloud page takes position 2 only when cloudEnabled is true, which pushes Sun
                // to position 3.
                if (cloudEnabled) {
                    cloudFragment = new CloudFragment();

                    return cloudFragment;
                } else {
                    sunFragment = new SunFragment();

                    return sunFragment;
                }
            case 3:
                if (cloudEnabled) {
                    sunFragment = new SunFragment();

                    return sunFragment;
                } else {
                    tourFragment = new TourFragment();

                    return tourFragment;
                }
            case 4:
                tourFragment = new TourFragment();

                return tourFragment;
            // A tabCount above 5 would make the pager ask for a position that returns null here.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
