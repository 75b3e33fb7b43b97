/*
 * Shows a two-page swipeable pager and keeps a sliding indicator in step with it. initViews builds
 * the fragment list, hands it to the pager through ContentPagerAdapter, then sizes the indicator
 * from that list, so the list must be filled before initSlidingView runs. A tap on either title
 * text sets the pager's current item. The pager's page-selected callback then passes the position
 * through tabChangeListener to scrollToTab, which slides the indicator. Tapping the action title
 * closes the screen, and each resume logs a "DetailsPage" analytics event.
 */
package com.privira.battery.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.privira.battery.R;
import com.privira.battery.adapter.ContentPagerAdapter;
import com.privira.battery.activity.center.CenterFragment;
import com.privira.battery.activity.center.InfoCenterFragment;
import com.privira.battery.util.BatteryUtils;
import com.privira.battery.view.SlidingView;

import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends ThemedCompatActivity implements View.OnClickListener{

    public double lastOffset = 0;
    public double initialOffset = 0;
    //tab
    private ViewPager contentPager = null;
    private View titleView;
    private List<Fragment> fragments = null;
    private ImageView returnButton;
    /**
     * Routes page changes to scrollToTab; onPageSelected calls through this field rather than
     * calling scrollToTab directly.
     */
    private TabChangeListener tabChangeListener = new TabChangeListener() {
        @Override
        public void onTabChange(int selectedPosition) {
            scrollToTab(selectedPosition);
        }
    };
    private SlidingView slidingView;
    private InfoCenterFragment infoFragment = null;
    private CenterFragment timeFragment = null;
    /**
     * Width in pixels of one tab slot: screen width divided by page count, e.g. 1080 px over 2
     * pages gives 540.
     */
    private int tabWidth;

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Only positions 0, 1 and 2 are forwarded; any other position leaves the indicator
            // where it is.
            switch (position){
                case 0:
                    if(tabChangeListener != null)
                        tabChangeListener.onTabChange(0);
                    break;
                case 1:
                    if(tabChangeListener != null)
                        tabChangeListener.onTabChange(1);
                    break;
                case 2:
                    if(tabChangeListener != null)
                        tabChangeListener.onTabChange(2);
                    break;
                default:
                    break;
            }
        }
    };

    private void initSlidingView(){
        // Integer division drops any remainder pixel, e.g. a 1081 px screen with 2 pages still
        // gives 540. This needs fragments to be filled already, which is why initViews calls this
        // after building the list.
        tabWidth = getScreenWidth() / fragments.size();
        slidingView = findViewById(R.id.slidingView);
        slidingView.setTitleCount(fragments.size());
    }

    private void scrollToTab(int selectedPosition){
        // Scrolls to a negative x of one tab width per position, e.g. position 1 with 540 px tabs
        // goes to -540 and position 0 returns to 0.
        slidingView.smoothScrollTo((-selectedPosition) * tabWidth,0);
    }

    private void initViews(){
        contentPager = findViewById(R.id.center_pager);
        fragments = new ArrayList<>();
        titleView = findViewById(R.id.action_title);
        infoFragment = InfoCenterFragment.newInstance(0);
        timeFragment = CenterFragment.newInstance(1);
        fragments.add(infoFragment);
        fragments.add(timeFragment);
        // Keeps up to two pages on each side alive, so both fragments stay created while swiping
        // between them.
        contentPager.setOffscreenPageLimit(2);
        ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        contentPagerAdapter.setContents(fragments);
        contentPager.setAdapter(contentPagerAdapter);
        contentPager.addOnPageChangeListener(pageChangeListener);
        contentPager.setCurrentItem(0);
        findViewById(R.id.info_text).setOnClickListener(this);
        findViewById(R.id.time_text).setOnClickListener(this);
        // Must follow the fragments being added, because the tab width and title count come from
        // the list size.
        initSlidingView();
        returnButton = findViewById(R.id.imgReturn);
        BatteryUtils.setbackSvg(returnButton,this,R.xml.back_icon,24);
    }
    public int getScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.time_text:
                // Returns early when the tapped page is already showing, so the pager is not asked
                // to select it again.
                if(contentPager.getCurrentItem() == 1) return;
                contentPager.setCurrentItem(1);
                break;
            case R.id.info_text:
                if(contentPager.getCurrentItem() == 0) return;
                contentPager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    public interface TabChangeListener {
        public void onTabChange(int selectedPosition);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initViews();
        // Set after initViews because titleView is only looked up there.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("DetailsPage");
    }
}
