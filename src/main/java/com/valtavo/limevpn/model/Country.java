/*
 * Lists the selectable server countries, each bound to a title string, a normal and a pro flag
 * image, the ServerLocation whose profile it uses, and an in-app flag. FASTEST reuses the USA
 * location, so both map to the same profile type. The first four entries use one image for both
 * flag variants, while the five flagged entries have separate pro images.
 */
package com.valtavo.limevpn.model;

import com.valtavo.limevpn.ProfileDownloadTask;
import com.valtavo.limevpn.R;

public enum Country
{
    FASTEST(R.string.country_fastest, R.drawable.fastest, R.drawable.fastest, ProfileDownloadTask.ServerLocation.USA, false),
    USA(R.string.country_usa, R.drawable.united_states, R.drawable.united_states, ProfileDownloadTask.ServerLocation.USA, false),
    GERMANY(R.string.country_germany, R.drawable.germany, R.drawable.germany, ProfileDownloadTask.ServerLocation.GERMANY, false),
    JAPAN(R.string.country_japan, R.drawable.japan, R.drawable.japan, ProfileDownloadTask.ServerLocation.JAPAN, false),

    INDIA(R.string.country_mumbai, R.drawable.india, R.drawable.india_pro, ProfileDownloadTask.ServerLocation.MUMBAI, true),
    UK(R.string.country_london, R.drawable.united_kingdom, R.drawable.united_kingdom_pro, ProfileDownloadTask.ServerLocation.LONDON, true),
    FRANCE(R.string.country_paris, R.drawable.france, R.drawable.france_pro, ProfileDownloadTask.ServerLocation.PARIS, true),
    SINGAPORE(R.string.country_singapore, R.drawable.singapore, R.drawable.singapore_pro, ProfileDownloadTask.ServerLocation.SINGAPORE, true),
    CANADA(R.string.country_canada, R.drawable.canada, R.drawable.canada_pro, ProfileDownloadTask.ServerLocation.CANADA, true);

    private int mCountryTitle;
    private int mCountryImage;
    private int mCountryProImage;
    private ProfileDownloadTask.ServerLocation profileType;
    /**
     * True only for INDIA, UK, FRANCE, SINGAPORE and CANADA; no getter in this enum reads it.
     */
    private boolean isInAppCountry;

    Country(int countryTitle, int countryImage, int countryProImage, ProfileDownloadTask.ServerLocation profileType, boolean isInAppCountry)
    {
        this.mCountryTitle = countryTitle;
        this.mCountryImage = countryImage;
        this.mCountryProImage = countryProImage;
        this.profileType = profileType;
        this.isInAppCountry = isInAppCountry;
    }

    public int getImageRes()
    {
        return mCountryImage;
    }

    public int getTitleRes()
    {
        return mCountryTitle;
    }

    public ProfileDownloadTask.ServerLocation getProfileType() {
        return profileType;
    }

    /**
     * Returns the same resource as getImageRes for the four entries that are not in-app countries.
     */
    public int getProImageRes() {
        return mCountryProImage;
    }
}
