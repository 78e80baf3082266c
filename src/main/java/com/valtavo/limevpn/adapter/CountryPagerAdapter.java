/*
 * Supplies one pager page per Country enum constant, in the enum's declaration order, so the
 * position doubles as an index into Country.values(). Each page inflates country_selection, shows
 * the country's title and an image, and the constructor flag picks which image variant is used.
 */
package com.valtavo.limevpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.model.Country;

public class CountryPagerAdapter extends PagerAdapter {
    private Context context;
    private boolean extendedLocations;

    public CountryPagerAdapter(final Context c, boolean extendedLocations) {
        this.context = c;
        this.extendedLocations = extendedLocations;
    }

    @Override
    public int getCount() {
        // Adding or removing a Country constant changes the page count directly.
        return Country.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout as the key, so identity comparison matches
        // it.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Same position-to-constant mapping as instantiateItem, so titles and pages line up.
        Country c = Country.values()[position];
        return context.getString(c.getTitleRes());
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        Country c = Country.values()[position];
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.country_selection, container, false);

        TextView txtTitle = layout.findViewById(R.id.countryTitle);
        ImageView icon = layout.findViewById(R.id.countryImage);
        // With extended locations, getImageRes is used. Without them, getProImageRes is used.
        int imageRes = extendedLocations ? c.getImageRes() : c.getProImageRes();

        icon.setImageResource(imageRes);
        txtTitle.setText(c.getTitleRes());
        container.addView(layout);
        // The layout is both added to the container and returned as the page key.
        return layout;
    }
}
