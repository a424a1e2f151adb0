package com.ixvivel.voicerecoder.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvivel.voicerecoder.R;

/**
 * The two tabs: Record, then Play.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;

    public PagerAdapter(FragmentManager fragmentManager, Context context) {
        // getItem and getPageTitle must stay in the same order as getCount's two pages.
        super(fragmentManager);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives PlayFragment.
        return position == 0 ? new RecordFragment() : new PlayFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.tab_record : R.string.tab_play);
    }
}
