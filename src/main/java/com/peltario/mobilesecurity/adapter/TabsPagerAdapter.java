/*
 * Holds the pages of a tabbed pager as two parallel lists, one of fragments and one of tab titles,
 * which the pager reads by the same position. Only addFragment changes them, and it appends to
 * both together, so index i of each list always belongs to the same page.
 */
package com.peltario.mobilesecurity.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed screen: the fragments in the order added, each with its tab title.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabsPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Pages are shown in the order added; a title added here is what getPageTitle returns for that
     * same position.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
