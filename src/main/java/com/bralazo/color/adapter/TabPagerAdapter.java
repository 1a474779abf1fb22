package com.bralazo.color.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bralazo.color.view.MainTabView;

import java.util.List;

/**
 * Pages a fixed list of pre-built MainTabView instances. Each view is added to the container when
 * its page is created, returned as its own key and removed on destroy, so isViewFromObject is an
 * identity check. Titles are read by the same index, so the titles list needs at least as many
 * entries as there are views.
 */
public class TabPagerAdapter extends PagerAdapter {
    private List<MainTabView> tabViews;
    private List<String> titles;

    public TabPagerAdapter(List<MainTabView> tabViews , List<String> titles) {
        this.tabViews = tabViews;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return tabViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = tabViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
