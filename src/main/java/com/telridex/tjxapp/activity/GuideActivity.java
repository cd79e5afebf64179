/*
 * Shows a swipeable three-image guide with a circle indicator. It then opens the Activity class
 * passed in the "targetClass" extra and finishes. The switch happens when the skip view is tapped
 * or when the user drags past the last page.
 */
package com.telridex.tjxapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewpager;
    /**
     * The page count, the indicator's circle count and the last-page index all come from this
     * array's length.
     */
    private int[] imageIds = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};//图片资源组
    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageIds.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching and added by hand, with the same view returned as the
                // page key, which isViewFromObject compares by identity.
                View view = getLayoutInflater().inflate(R.layout.layout_guide, container, false);
                ImageView imageView = view.findViewById(R.id.guide_iv);
                imageView.setImageResource(imageIds[position]);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View){
                    container.removeView((View)object);
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Passes the last page index, here 2 for three images.
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener(imageIds.length-1));//添加滑动到最后需要自动跳转到目标页面的监听
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setFollowTouch(true);
        // Matches the adapter's count so every page has a circle.
        circleNavigator.setCircleCount(viewpager.getAdapter().getCount());
        circleNavigator.setCircleColor(Color.WHITE);
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewpager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(magicIndicator, viewpager);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.guide_jump).setOnClickListener(this);
    }

    public void jump(){
        // The extra must hold a Class; finish removes the guide from the back stack.
        startActivity((Class)getIntent().getSerializableExtra("targetClass"));
        finish();
    }

    /**
     * Detects a drag that continues past the last page, using scroll callbacks rather than page
     * selection.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        private int mMaxPosition;
        private boolean mIsFirst=true;
        private boolean mIsJump=false;
        public MyOnPageChangeListener(int maxPosition){
            mMaxPosition=maxPosition;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Any position other than the last resets the flag, so arriving at the last page
            // counts as the first scroll event there.
            if (position!=mMaxPosition){
                mIsFirst=true;
            }else {
                // The first callback at the last page only clears mIsFirst; a later one, from
                // dragging further, jumps once, and mIsJump blocks any repeat.
                if (!mIsFirst&&!mIsJump){
                    mIsJump=true;
                    jump();
                }else {
                    mIsFirst=false;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the skip view, the only view given this listener, jumps right away.
        jump();
    }
}
