/*
 * Builds a screen of seven swipeable pages, each a separate audio-list fragment, under a toolbar
 * whose up arrow closes the screen. onCreate optionally attaches a banner ad, sets up the toolbar
 * and then calls createTab. createTab adds the tab labels and sizes the pager adapter from that
 * tab count. It keeps the tab strip and the pager in step with one listener in each direction. The
 * static context field holds the most recently created instance of this activity.
 */
package com.rensaro.swipetab;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.rensaro.mymusic.AudioEdit_Const;
import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AudioEdit_SwapMainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private Toolbar toolbar;
    TabLayout tabLayout;

    @Nullable
    private boolean isRecording_flag = false;
    /**
     * Assigned in onCreate, so it points at the last instance of this activity that was created
     * and is reachable from other classes without a reference to the activity.
     */
    public static Context context;
    private AdView mAdView;

    @NonNull
    private List<String> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swap_activity);
        // Ad setup runs only when both ad flags are set. Any exception is swallowed so that an ad
        // failure never stops the toolbar and tabs below from being built.
        if (AudioEdit_Const.isActive_adMob) {
            try {
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {
                    // A new AdView is created here, given the banner unit id and size, loaded and
                    // then added to the layout container with id adView.
                    AdView mAdView = new AdView(getApplicationContext());
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.loadAd(adRequest);
                    mAdView.setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.adView)).addView(mAdView);
                }
            } catch (Exception e) {
            }
        }


        // Installs a VM policy built with no checks enabled, which replaces any earlier VM policy
        // for the whole process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        context = this;
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        getSupportActionBar().setTitle("My Studio");
        // The toolbar's up arrow simply finishes this activity and does not go through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new FinishOnClickListener());
        createTab();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    /**
     * The order in which tabs are added must match the case numbers in PagerAdapter.getItem,
     * because tab index N shows the fragment for case N.
     */
    private void createTab() {
        //names of the tabs in correct order
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.trimed_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mixed_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.merged_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tag_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.convert_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Omited_tab_text)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.spited_tab_text)));
        // adapter for the view pager, one page per tab
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab; TabSelectionListener handles the reverse
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With seven pages, a limit of 8 keeps every page alive, so each fragment is created once
        // and is not rebuilt when the user swipes away and back.
        viewPager.setOffscreenPageLimit(8);
        // Opens on the page index stored in StaticVariableClass.STUDIO_TAB_POSION; the tab
        // highlight follows through the listener added above.
        viewPager.setCurrentItem(StaticVariableClass.STUDIO_TAB_POSION);
        viewPager.addOnPageChangeListener(new EmptyPageChangeListener());
        tabLayout.setOnTabSelectedListener(new TabSelectionListener());
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new Trim();
                case 1:
                    return new Mixing();

                case 2:
                    return new Merged();
                case 3:
                    return new TagEditor();
                case 4:
                    return new ConvertFormateFragment();
                case 5:
                    return new Omit();
                case 6:
                    return new Split();

            }
            return null;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Implements every callback as a no-op, so adding it to the pager changes nothing.
     */
    class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class FinishOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AudioEdit_SwapMainActivity.this.finish();
        }
    }
}
