/*
 * Shows a swipeable guide of full-page images with circle indicators kept in step with the pager,
 * plus a contact link that opens a dialog offering to dial a number. The circle count is read from
 * the pager's adapter, so the adapter must be set before the navigator is built.
 */
package com.telridex.tjxapp.activity.gaittest

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.telridex.tjxapp.R
import com.telridex.tjxapp.base.BaseActivity
import com.telridex.tjxapp.utils.AlertDialogCompat

import kotlinx.android.synthetic.main.activity_non_cooperative_business.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

/**
 * 非配合性业务引导页
 */
class NonCooperativeBusinessActivity : BaseActivity() {

    /**
     * Array order is page order, and its size gives both the page count and the circle count.
     */
    private val imageIds = intArrayOf(R.drawable.guide_non_cooperative_business_1, R.drawable.guide_non_cooperative_business_2, R.drawable.guide_non_cooperative_business_3)

    override fun getLayoutId(): Int {
        return R.layout.activity_non_cooperative_business
    }

    override fun initViews(savedInstanceState: Bundle?) {
        viewpager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Each page is keyed by its own view, which instantiateItem returns.
                return view === `object`
            }

            override fun getCount(): Int {
                return imageIds.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // The view is not attached on inflation but added by hand below, so it joins the
                // container only once.
                val view = layoutInflater.inflate(R.layout.layout_guide, container, false)
                (view.findViewById<ImageView>(R.id.guide_iv) as ImageView).setImageResource(imageIds[position])
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                if (`object` is View) {
                    container.removeView(`object`)
                }
            }
        }

        val circleNavigator = CircleNavigator(mContext)
        circleNavigator.isFollowTouch = true
        // Three images give three circles; with no adapter the count falls back to zero.
        circleNavigator.circleCount = viewpager.adapter?.count ?: 0
        circleNavigator.setCircleColor(Color.WHITE)
        // Tapping a circle jumps the pager to that page, and bind makes the indicator follow
        // scrolling.
        circleNavigator.setCircleClickListener { index -> viewpager.currentItem = index }
        magicindicator.navigator = circleNavigator
        ViewPagerHelper.bind(magicindicator, viewpager)
    }

    override fun initListeners() {
        // Shown as the dialog message and reused in the tel: URI for the dialer.
        val number = "000111"
        tv_contact_us.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            AlertDialogCompat.newInstance(mContext).setmsg(number).setPositiveButton("拨打") { _, _ ->
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                startActivity(intent)
            }
        }
    }
}
