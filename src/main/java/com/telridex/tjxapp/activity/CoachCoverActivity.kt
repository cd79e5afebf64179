/*
 * Shows a coach's cover, a swipeable strip of pictures with a brief text, and lets the coach edit
 * up to six pictures plus the text. initViews sets up the image picker and the picture grid, then
 * calls getCover, which asks the presenter for data; the presenter answers through the
 * CoachCoverView callbacks, and initData switches between the view section (ll_data) and the edit
 * section (ll_no_data). The mutable `list` of picture paths is shared state: the grid adapter
 * draws it, delete and upload change it, the edit button refills it, and save sends it to the
 * presenter.
 */
package com.telridex.tjxapp.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.telridex.tjxapp.R
import com.telridex.tjxapp.base.BaseMVPActivity
import com.telridex.tjxapp.dialog.ActionSheetDialog
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider
import com.telridex.tjxapp.mvp.model.TeacherCover
import com.telridex.tjxapp.mvp.view.CoachCoverView
import com.telridex.tjxapp.mvp.presenter.CoachCoverPresenter
import com.telridex.tjxapp.utils.DensityUtils
import com.telridex.tjxapp.utils.ImageUtils
import com.telridex.tjxapp.utils.RetrofitUtils
import com.telridex.tjxapp.utils.loadding.LoadingAndRetryManager
import com.telridex.tjxapp.utils.loadding.OnLoadingAndRetryListener
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator

/**
 * Description: 私人教练封面页
 */

class CoachCoverActivity : BaseMVPActivity<CoachCoverView, CoachCoverPresenter>(), CoachCoverView {

    // The SDK marks Activity.findViewById nullable; this keeps the calls below in their platform-type form.
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /**
     * Created lazily around fl_content, first touched when getCover calls showLoading. The retry
     * view re-requests the cover, and the empty view's button swaps the empty state for the normal
     * content so the coach can start editing.
     */
    private val loadingAndRetryManager by lazy {
        LoadingAndRetryManager.generate(findViewById<FrameLayout>(R.id.fl_content),
                object : OnLoadingAndRetryListener() {
                    override fun setRetryEvent(retryView: View?) {
                        retryView?.apply {
                            setOnClickListener {
                                // 重新请求
                                getCover()
                            }
                        }
                    }

                    override fun setEmptyEvent(emptyView: View?) {
                        // The super call runs first, and only then is the click attached to the
                        // button inside the empty layout.
                        super.setEmptyEvent(emptyView)
                        emptyView?.findViewById<Button>(R.id.button)?.apply {
                            setOnClickListener {
                                // 显示编辑数据
                                showContent()
                            }
                        }
                    }


                    // Supplies this screen's own empty layout, which must contain the R.id.button
                    // used above.
                    override fun generateEmptyLayoutId(): Int = R.layout.layout_empty_coach_cover
                }
        )
    }


    companion object {
        /**
         * Both request codes open ImageGridActivity, and onActivityResult handles them the same
         * way.
         */
        private val IMAGE_PICKER = 101
        private val REQUEST_CODE_SELECT = 100
    }

    /**
     * Picture paths shown in the edit grid and sent on save; the add tile is offered only while
     * its size is not 6.
     */
    private val list = arrayListOf<String>()


    private val adapter by lazy {
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_coach_cover, list) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                // The position is captured at bind time and reused by the delete click below, so
                // rows whose index shifts must be rebound.
                val position = helper.adapterPosition

                val iv_pic: ImageView = helper.getView(R.id.iv_pic)
                val iv_del: ImageView = helper.getView(R.id.iv_del)
                val visibility = when {
                    // An index equal to list.size is the trailing add tile, which exists whenever
                    // the list holds fewer than six paths.
                    position == list.size -> {
                        // 添加
                        ImageUtils.loadImage(mContext, R.drawable.cover_add, iv_pic, ImageView.ScaleType.CENTER)
                        // 隐藏删除图标
                        View.GONE
                    }
                    else -> {
                        item?.apply { ImageUtils.loadImage(mContext, item, iv_pic) }
                        View.VISIBLE
                    }
                }

                // 设置删除图标是否显示
                iv_del.visibility = visibility
                // 设置删除点击事件
                iv_del.setOnClickListener {
                    // Guards the add tile and any stale row whose captured position no longer
                    // exists.
                    if (position < list.size) {
                        list.removeAt(position)
                        // A size of 5 after removal means the list was full, so there was no add
                        // tile; the row count stays 6 (5 pictures + tile), and a plain remove
                        // notification would not match it.
                        if (list.size == 5) {
                            // 如果是从满到不满，需要刷新整个列表，以刷新最后一条数据
                            notifyDataSetChanged()
                        } else {
                            notifyItemRemoved(position)
                            // Rows after the removed one move up an index; rebinding them
                            // refreshes their captured positions. Example: 4 pictures, delete 1 →
                            // size 3, range (1, 2) is rebound.
                            if (position != list.size) {
                                // 删除的位置不是末尾，需要刷新后面的以更新position
                                notifyItemRangeChanged(position, list.size - position)
                            }
                        }
                    }
                }
            }

            /**
             * Adds one row for the add tile unless six pictures fill the grid. Example: 3 pictures
             * → 4 rows; 6 pictures → 6 rows.
             */
            override fun getItemCount(): Int {
                var count = super.getItemCount()
                if (count != 6) {
                    count++
                }
                return count
            }

            /**
             * Every row, the add tile included, uses the single adapter_coach_cover layout and
             * goes through convert.
             */
            override fun getItemViewType(position: Int): Int = 0

        }
    }

    // 显示正常页面
    fun showContent() {
        loadingAndRetryManager.showContent()
    }

    override fun getLayoutId(): Int = R.layout.activity_coach_cover

    /**
     * RetrofitUtils.getInstance is called only for its side effect; the returned instance is not
     * kept.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // 初始化RetrofitUtils
        RetrofitUtils.getInstance()
        // 初始化ImagePicker
        ImagePicker.getInstance().apply {
            setShowCamera(true) // 是否显示相机
            setCrop(true) // 是否裁剪
            setSaveRectangle(true) // 是否按矩形区域保存
            // The 750×558 crop matches the 558/750 height ratio that initData gives the pager's
            // parent.
            setFocusWidth(750) // 裁剪宽度
            setFocusHeight(558) // 裁剪高度
            setOutPutX(750)// 保存文件的宽度
            setOutPutY(558)// 保存文件的高度
            isMultiMode = false // 是否是多选模式
        }

        // RecyclerView初始化
        findViewById<RecyclerView>(R.id.rv_pics)
                .apply {
                    // Three columns, so six pictures fill exactly two rows.
                    layoutManager = GridLayoutManager(mContext, 3)
                    addItemDecoration(RecycleViewDivider(
                            mContext, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(mContext, 5f),
                            ContextCompat.getColor(mContext, R.color.app_bg_gray)
                    ))
                    adapter = this@CoachCoverActivity.adapter
                }

        // Only the add tile reacts: its position equals list.size, and it is ignored once six
        // pictures exist.
        adapter.setOnItemClickListener { _, _, position ->
            if (list.size != 6 && position == list.size) {
                // 如果是图片未满六张并且点击的是添加图片按钮，弹出dialog
                ActionSheetDialog(mContext)
                        .addSheetItem("拍摄新照片", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                // The camera option differs from the album option only by this
                                // extra and its request code; both results return to
                                // onActivityResult.
                                startActivityForResult(Intent(mContext, ImageGridActivity::class.java).apply {
                                    putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true)
                                }, REQUEST_CODE_SELECT)
                            }
                        })
                        .addSheetItem("从相册里获取", ActionSheetDialog.SheetItemColor.Blue, object : ActionSheetDialog.OnSheetItemClickListener {
                            override fun onClick(which: Int) {
                                startActivityForResult(
                                        Intent(mContext, ImageGridActivity::class.java),
                                        IMAGE_PICKER)
                            }
                        }).builder().show()
            }
        }

        // 获取和设置
        getCover()

        // 设置保存按钮点击事件
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // 保存内容
            if (list.isEmpty()) {
                // Pictures are checked before text, so with both missing only the picture message
                // shows.
                toast("缺少背景图")
                return@setOnClickListener
            }
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            if (content.isEmpty()) {
                toast("内容不能为空")
                return@setOnClickListener
            }

            // The result arrives in setTeacherCoverSuccess or setTeacherCoverFail.
            mPresenter.setCover(list, content)

        }

    }

    override fun initListeners() {
        // EditText内容监听
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 设置计数
                val length = s?.length ?: 0
                // Displays the length against 300; nothing here stops input past that count.
                findViewById<TextView>(R.id.tv_content_count).text = "$length/300"
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancel, is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && (requestCode == REQUEST_CODE_SELECT || requestCode == IMAGE_PICKER)) {
            // A missing extra or an empty list ends here, and nothing is uploaded.
            val imgList = data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as? ArrayList<*>
            if (imgList == null || imgList.isEmpty()) {
                return
            }
            // Multi-select is off, so only the first item is used.
            val img: ImageItem = imgList[0] as ImageItem
            // 获取路径，调用上传方法
            mPresenter.uploadImg(img.path)
        }
    }

    // region Interfaces

    fun getCover() {
        // The request goes out before showLoading; that call is also where the lazy manager is
        // first created.
        mPresenter.getCover()
        loadingAndRetryManager.showLoading()
    }

    /**
     * A null cover leads initData to the empty state.
     */
    override fun getTeacherCoverSuccess(t: TeacherCover?) {
        initData(t)
    }

    override fun uploadImgSuccess(path: String) {
        // 加到列表中
        list.add(path)

        // Reaching six pictures removes the add tile: rows go from 6 (5 + tile) to 6 (6 pictures),
        // so the last row must be rebound as a picture.
        if (list.size == 6) {
            adapter.notifyDataSetChanged()
        } else {
            // The new picture takes the add tile's old index and the tile moves down one. Example:
            // 2 pictures + tile at 2 → picture at 2, tile at 3.
            adapter.notifyItemInserted(list.size - 1)
        }

    }

    override fun getTeacherCoverFail(e: Throwable) {
        loadingAndRetryManager.showRetry()
    }

    override fun setTeacherCoverSuccess(t: TeacherCover?) {
        // 关闭键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view the token is null.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // A null cover after saving counts as an error: the user gets a toast and the screen
        // closes.
        t?.also {
            // 刷新显示
            initData(it)
        } ?: run {
            toast("出现错误")
            finish()
        }

    }

    override fun setTeacherCoverFail(e: Throwable) {
        // Unlike a failed load, a failed save keeps the edit form so the user can retry.
        toast("出现错误\n${e.message}")
    }

    // endregion

    // region Methods
    private fun initData(teacherCover: TeacherCover?, isFirst: Boolean = true) {
        // With data, the method shows the view section and returns early. Otherwise it falls
        // through to the empty or edit state below.
        teacherCover?.also {
            loadingAndRetryManager.showContent()
            // 显示有数据的隐藏无数据的
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_data).visibility = View.VISIBLE
            // 设置正文
            findViewById<TextView>(R.id.tv_content).text = teacherCover.brief

            // ViewPager初始化
            val viewpager = findViewById<ViewPager>(R.id.viewpager)
            // 修改高度
            (viewpager.parent as View).apply {
                layoutParams.apply {
                    // Scales the value from getScreenSize by the 558/750 crop ratio, rounding to
                    // nearest. Example: 1080 × 0.744 = 803.52, + 0.5 → 804.
                    height = (DensityUtils.getScreenSize(mContext, 1) * (558f / 750f) + 0.5f).toInt()
                }.also { layoutParams = it }
            }

            // A new pager adapter is built on every call with data, reading the pictures of the
            // cover passed in.
            viewpager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return teacherCover.pictures.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val imageView = ImageView(mContext)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Each page is a full-size ImageView added to the container and returned as
                    // the page key.
                    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    ImageUtils.loadImage(mContext, teacherCover.pictures[position], imageView)
                    return imageView
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    (obj as? View)?.let { container.removeView(it) }
                }

                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    // The page key is the ImageView itself, so identity identifies it.
                    return view === obj
                }
            }

            // 显示指示器
            findViewById<MagicIndicator>(R.id.magicindicator).apply {
                val circleNavigator = CircleNavigator(mContext)
                circleNavigator.isFollowTouch = false
                // This reads the adapter assigned just above, so it must run after the pager
                // adapter is set. The pager is the activity's (inside apply, a bare findViewById
                // would search the indicator's own children).
                circleNavigator.setCircleCount(this@CoachCoverActivity.findViewById<ViewPager>(R.id.viewpager).adapter?.count ?: 0)
                // One white circle per picture; isFollowTouch off keeps the circles still during a
                // swipe and moves them only on page selection.
                circleNavigator.setCircleColor(Color.WHITE)
                navigator = circleNavigator
            }.also {
                // Binding after the navigator is set lets swipes update the indicator.
                ViewPagerHelper.bind(it, findViewById<ViewPager>(R.id.viewpager))
            }

            // 设置编辑按钮事件
            findViewById<Button>(R.id.btn_edit).setOnClickListener {
                // 获取图片
                list.clear()
                // Editing starts from the server's pictures and brief, replacing whatever the grid
                // held.
                list.addAll(teacherCover.pictures)
                adapter.notifyDataSetChanged()
                findViewById<EditText>(R.id.et_content).setText(teacherCover.brief)
                // 显示无数据的隐藏有数据的
                initData(null, false)
            }


            // Skips the empty-state code below.
            return
        }

        // Only the initial load shows the manager's empty view; the edit button passes false, so
        // only the two sections are swapped.
        if (isFirst) {
            loadingAndRetryManager.showEmpty()
        }
        findViewById<LinearLayout>(R.id.ll_data).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE

    }

    // endregion
}
