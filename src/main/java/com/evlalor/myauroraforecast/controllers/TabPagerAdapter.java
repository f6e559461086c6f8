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

/**
 * Supplies the main tabs. The count comes from pageCount, which must stay within 0..5 because only
 * positions 0–4 produce a fragment.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;
    NowFragment firstFragment;
    ForecastsFragment secondFragment;
    SunFragment thirdFragment;
    TourFragment fourthFragment;
    AlternateForecastFragment fifthFragment;
    ForecastFragment sixthFragment;
    boolean alternateLayout;

    public TabPagerAdapter(FragmentManager fragmentManager, int pCount) {
        super(fragmentManager);

        pageCount = pCount;
    }

    /**
     * Builds a new fragment on every call and keeps only the latest one in its field. Position 2
     * is AlternateForecastFragment when alternateLayout is set, otherwise ForecastFragment. Any
     * other position yields null.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:

                firstFragment = new NowFragment();
                return firstFragment;
            case 1:

                secondFragment = new ForecastsFragment();
                return secondFragment;
            case 2:

                if (alternateLayout) {

                    fifthFragment = new AlternateForecastFragment();
                    return fifthFragment;
                }
                else {

                    sixthFragment = new ForecastFragment();
                    return sixthFragment;
                }

            case 3:

                thirdFragment = new SunFragment();
                return thirdFragment;
            case 4:

                fourthFragment = new TourFragment();
                return fourthFragment;
        }

        return null;
    }

    public void setPageCount(int value)
    {
        pageCount = value;
        // The pager must be notified whenever getCount changes.
        notifyDataSetChanged();
    }

    /** The slot page is rebuilt when the location moved it between clouds and gallery. */
    @Override
    public int getItemPosition(Object object) {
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
