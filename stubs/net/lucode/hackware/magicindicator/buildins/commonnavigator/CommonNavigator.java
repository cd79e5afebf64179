// Stand-in for MagicIndicator 1.5's CommonNavigator (net.lucode.hackware.magicindicator, not served here):
// the adapter's titles in a row (equal widths in adjust mode, else scrolling), told as the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements only the three pager callbacks here, while MagicIndicator's CommonNavigator also
 * answers the attach, detach and data-change calls of IPagerNavigator.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private HorizontalScrollView scroller;
    private boolean adjustMode;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * Builds the whole row at once, so adjust mode must be set before this call, whereas
     * MagicIndicator's CommonNavigator only keeps the adapter here and builds its views when it is
     * attached to a MagicIndicator.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        removeAllViews();
        titles.clear();
        scroller = null;
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            row.addView((View) title, adjustMode ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (adjustMode) {
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        IPagerIndicator indicator = adapter.getIndicator(getContext());
        // The indicator is only laid out here and never told of pager moves, unlike
        // MagicIndicator, whose CommonNavigator passes scrolls and selections on to it.
        if (indicator instanceof View) addView((View) indicator);
        selected = Math.min(selected, Math.max(0, titles.size() - 1));
        for (int i = 0; i < titles.size(); i++) {
            if (i == selected) titles.get(i).onSelected(i, titles.size());
            else titles.get(i).onDeselected(i, titles.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int n = titles.size();
        if (positionOffset <= 0 || position + 1 >= n) return;
        boolean leftToRight = position >= selected;
        int from = leftToRight ? position : position + 1, to = leftToRight ? position + 1 : position;
        float percent = leftToRight ? positionOffset : 1 - positionOffset;
        titles.get(from).onLeave(from, n, percent, leftToRight);
        titles.get(to).onEnter(to, n, percent, leftToRight);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == selected || position >= titles.size()) return;
        if (selected < titles.size()) titles.get(selected).onDeselected(selected, titles.size());
        selected = position;
        titles.get(position).onSelected(position, titles.size());
        if (scroller != null) {
            View v = (View) titles.get(position);
            scroller.smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
        }
    }

    /**
     * An empty body in this stub, while MagicIndicator's CommonNavigator passes the scroll state
     * on to its indicator.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
