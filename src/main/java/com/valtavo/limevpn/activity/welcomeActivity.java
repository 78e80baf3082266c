/*
 * Runs an onboarding screen: a ViewPager swipes through five intro pages, a row of five dots marks
 * the current page, and two text buttons lead to registration or sign-in. The inner adapter builds
 * each page from parallel resource and text arrays, using the page position as the index into
 * every array. The page-change listener passes the selected position to selectPointer, which
 * redraws the dots. Each exit stores false under PreferenceStore.welcomeScreenShownKey, starts the
 * next activity and finishes this one.
 */
package com.valtavo.limevpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtavo.limevpn.R;
import com.valtavo.limevpn.tracking.PreferenceStore;

public class welcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView createAccountText, signInText;

    /**
     * One indicator dot per intro page, in page order; selectPointer maps index 0 to pointerFirst
     * through index 4 to pointerFifth.
     */
    private ImageView pointerFirst, pointerSecond, pointerThird, pointerFourth, pointerFifth;

    private IntroPagerAdapter pagerAdapter;

    // Resets all page indicator dots and highlights the one for the selected page
    private void selectPointer(final int selected) {
        // Every dot is reset first so the previously highlighted one is cleared; without this,
        // dots from earlier pages would stay selected as the user swipes.
        pointerFirst.setImageResource(R.drawable.dot);
        pointerSecond.setImageResource(R.drawable.dot);
        pointerThird.setImageResource(R.drawable.dot);
        pointerFourth.setImageResource(R.drawable.dot);
        pointerFifth.setImageResource(R.drawable.dot);

        // Only indices 0 to 4 highlight a dot; any other value leaves all five plain. For example,
        // selected 2 resets all dots and then marks only pointerThird.
        if (selected == 0) {
            pointerFirst.setImageResource(R.drawable.dot_sel);
        } else if (selected == 1) {
            pointerSecond.setImageResource(R.drawable.dot_sel);
        } else if (selected == 2) {
            pointerThird.setImageResource(R.drawable.dot_sel);
        } else if (selected == 3) {
            pointerFourth.setImageResource(R.drawable.dot_sel);
        } else if (selected == 4) {
            pointerFifth.setImageResource(R.drawable.dot_sel);
        }
    }

    /**
     * These five arrays are parallel: entry n of each describes page n. getCount takes its page
     * count from titleImages.length, so all five must keep the same length, or instantiateItem
     * reads past the end of a shorter array.
     */
    private int[] titleImages = {
            R.drawable.intro_title_first,
            R.drawable.intro_title_second,
            R.drawable.intro_title_third,
            R.drawable.intro_title_four,
            R.drawable.intro_title_five
    };

    private String[] subtitles = {
            "Feel the freedom with uncapped and\nunmatched bandwidth",
            "Your connection is always secured with\nmilitry grade encryption",
            "We are here to help and answer any questions\nyou might have. Day or Night.",
            "Feel free to choose or switch to any\nserver without restrictions",
            "Choose from protocol that suit\nyour needs"
    };

    private String[] titles = {
            "Unlimited\nBandwidth",
            "256 BIT\nEncryption",
            "24x7 365 Support",
            "Unlimited\nServer Switching",
            "Connect using SoftEther/\nOpenVPN/PPTP/L2TP"
    };

    private int[] logoImages = {
            R.drawable.intro_logo_first,
            R.drawable.intro_logo_second,
            R.drawable.intro_logo_third,
            R.drawable.intro_logo_fourth,
            R.drawable.intro_logo_fifth
    };

    private int[] backgroundImages = {
            R.drawable.intro_bg_first,
            R.drawable.intro_bg_second,
            R.drawable.intro_bg_third,
            R.drawable.intro_bg_fourth,
            R.drawable.intro_bg_fifth
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The lookups only work after setContentView has inflated activity_welcome; before it,
        // findViewById returns null.
        createAccountText = findViewById(R.id.txt_create_account);
        signInText = findViewById(R.id.txt_sign_in);
        pointerFirst = findViewById(R.id.img_pointer_first);
        pointerSecond = findViewById(R.id.img_pointer_second);
        pointerThird = findViewById(R.id.img_pointer_third);
        pointerFourth = findViewById(R.id.img_pointer_fourth);
        pointerFifth = findViewById(R.id.img_pointer_fifth);

        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before leaving, so the stored value is already set when registerActivity
                // starts; finish() then removes this screen from the back stack.
                PreferenceStore.putBoolean(
                        PreferenceStore.welcomeScreenShownKey,
                        false);
                startActivity(new Intent(welcomeActivity.this, registerActivity.class));
                finish();
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the create-account path, but the target is loginActivity.
                PreferenceStore.putBoolean(
                        PreferenceStore.welcomeScreenShownKey,
                        false);
                startActivity(new Intent(welcomeActivity.this, loginActivity.class));
                finish();
            }
        });

        viewPager = findViewById(R.id.view_pager);
        // The adapter is an inner class, so it reads this activity's arrays directly and needs no
        // data passed in.
        pagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Only onPageSelected acts: it passes the newly selected page index to selectPointer. No call is made
        // here for the first page, so the dots start as the layout draws them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPointer(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class IntroPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {

            // Five pages, from the five-entry titleImages array.
            return titleImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) welcomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the view is added explicitly with addView below; the
            // container still supplies layout parameters.
            View layout = inflater.inflate(R.layout.intro_slider_1, container, false);

            RelativeLayout mainLayout = layout.findViewById(R.id.ly_main_slide);

            ImageView logoImage = layout.findViewById(R.id.img_mid_logo);
            TextView subText = layout.findViewById(R.id.txt_sub_title);
            TextView titleText = layout.findViewById(R.id.txt_title);

            // position ranges from 0 to getCount() - 1, so position 0 takes the first entry of
            // backgroundImages, logoImages, titles and subtitles.
            mainLayout.setBackgroundResource(backgroundImages[position]);

            logoImage.setImageResource(logoImages[position]);
            titleText.setText(titles[position]);
            subText.setText(subtitles[position]);

            container.addView(layout);
            // The returned view is the key that ViewPager later hands back to isViewFromObject and
            // destroyItem.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Called when a page leaves the pager's retained range; the key object is the view
            // added in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
