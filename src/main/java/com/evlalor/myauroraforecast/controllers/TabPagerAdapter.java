/*
 * Pager adapter that supplies up to five tab fragments by position and lets the page count be
 * changed at runtime. Position 2 holds one of two fragment classes chosen by alternateLayout, and
 * getItemPosition makes the pager rebuild that page whenever the class it holds no longer matches
 * the flag. refresh and setPageCount both trigger that re-check.
 */
package com.evlalor.myauroraforecast.controllers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import fragments.AlternateForecastFragment;
import fragments.ForecastFragment;
import app.fragments.ForecastsFragment;
import app.fragments.NowFragment;
import app.fragments.SunFragment;
import app.fragments.TourFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;
    NowFragment nowFragment;
    ForecastsFragment forecastsFragment;
    SunFragment sunFragment;
    TourFragment tourFragment;
    AlternateForecastFragment cloudsFragment;
    ForecastFragment galleryFragment;
    /**
     * Read by getItem and getItemPosition to pick the class for position 2.
     */
    boolean alternateLayout;

    public TabPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);

        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions above 4 return null, so the count must stay at 5 or less.
        switch (position) {

            case 0:

                nowFragment = new NowFragment();
                return nowFragment;
            case 1:

                forecastsFragment = new ForecastsFragment();
                return forecastsFragment;
            case 2:

                if (alternateLayout) {

                    cloudsFragment = new AlternateForecastFragment();
                    return cloudsFragment;
                }
                else {

                    galleryFragment = new ForecastFragment();
                    return galleryFragment;
                }

            case 3:

                sunFragment = new SunFragment();
                return sunFragment;
            case 4:

                tourFragment = new TourFragment();
                return tourFragment;
        }

        return null;
    }

    public void setPageCount(int value)
    {
        pageCount = value;
        // The pager re-queries getCount and getItemPosition, adding or dropping pages at the end.
        notifyDataSetChanged();
    }

    /** The slot page is rebuilt when the location moved it between clouds and gallery. */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy the old fragment and call getItem(2) again.
        if ((object instanceof AlternateForecastFragment && !alternateLayout) || (object instanceof ForecastFragment && alternateLayout))
            return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    public void refresh() {

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
