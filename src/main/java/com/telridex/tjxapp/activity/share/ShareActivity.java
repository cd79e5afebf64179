/*
 * Shows a student's shared exercise record as a set of swipeable fragment pages under an
 * icon-and-text tab bar, and turns those pages into images for sharing. initViews reads the record
 * id, the Student and a label from the Intent and asks the presenter for data. The reply comes
 * back through getDataSuccess, which hands the map to initDatas to build the pages and the tabs,
 * so mFragments stays null until then. The title bar's action stitches the captured pages into one
 * tall rounded bitmap, stores it in BitmapCacheUtils and opens SharePreviewActivity. share(View)
 * instead captures only the current page and opens the Umeng share panel directly.
 */
package com.telridex.tjxapp.activity.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.SharePagerAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.fragment.share.BodyTestFragment;
import com.telridex.tjxapp.fragment.share.EnergyFragment;
import com.telridex.tjxapp.fragment.share.HeartRateFragment;
import com.telridex.tjxapp.fragment.share.HomeFragment;
import com.telridex.tjxapp.fragment.share.PersonalFragment;
import com.telridex.tjxapp.fragment.share.RangeFragment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.SharePresenter;
import com.telridex.tjxapp.mvp.view.ShareView;
import com.telridex.tjxapp.utils.BitmapCacheUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ShareActivity extends BaseMVPActivity<ShareView, SharePresenter> implements ShareView {
    private ViewPager mViewPager;
    private TitleBar mTitleBar;
    private MagicIndicator mMagicIndicator;
    private List<Fragment> mFragments;
    /**
     * Tab icons for the six-page layout, matched by index to mTitles and mImageSelecteds. When
     * there is no body-test page, initDatas swaps all three arrays for the five-entry "1" arrays,
     * so the tab count always equals the page count: six with a body test, five without.
     */
    private int[] mImages = new int[]{R.drawable.shared_home, R.drawable.shared_hot, R.drawable.shared_physical_tests,
            R.drawable.shared_heart_rate, R.drawable.shared_range, R.drawable.shared_profile};
    private int[] mImageSelecteds = new int[]{R.drawable.shared_home_selected, R.drawable.shared_hot_selected, R.drawable.shared_physical_tests_selected,
            R.drawable.shared_heart_rate_selected, R.drawable.shared_range_selected, R.drawable.shared_profile_selected};
    /**
     * Same icons with the body-test entry left out, so the indexes still line up with the pages
     * when that page is absent.
     */
    private int[] mImages1 = new int[]{R.drawable.shared_home, R.drawable.shared_hot,
            R.drawable.shared_heart_rate, R.drawable.shared_range, R.drawable.shared_profile};
    private int[] mImageSelecteds1 = new int[]{R.drawable.shared_home_selected, R.drawable.shared_hot_selected,
            R.drawable.shared_heart_rate_selected, R.drawable.shared_range_selected, R.drawable.shared_profile_selected};
    private String[] mTitles = new String[]{"首页", "能量", "体测", "心率", "区间", "个人"};
    private String[] mTitles1 = new String[]{"首页", "能量", "心率", "区间", "个人"};
    /**
     * Filled in initViews and read by each tab's select and deselect callbacks.
     */
    @ColorInt
    private int mNormalColor;
    @ColorInt
    private int mSelectedColor;

    private Student mStudent;
    private String mLabel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.titlebar);
        String recordId = getIntent().getStringExtra("recordId");
        mStudent = getIntent().getParcelableExtra("student");
        // Without a student the method stops before the data request, so no pages are built and
        // mFragments stays null.
        if (mStudent == null) {
            toast("发生一个错误");
            return;
        }
        mLabel = getIntent().getStringExtra("label");

        // The reply arrives later through getDataSuccess, which calls initDatas with the returned
        // map.
        mPresenter.getShareData(recordId, mStudent.getStudentId());

        mNormalColor = ContextCompat.getColor(mContext, R.color.white);
        mSelectedColor = ContextCompat.getColor(mContext, R.color.text_color_green);

        mViewPager = findViewById(R.id.viewPager);
        mMagicIndicator = findViewById(R.id.magicIndicator);
    }

    /**
     * Reads the keys heart, time, calorie, beginDate, endDate, calorieValue, bodyTest and
     * labelList from the map. The casts to Map, Double and List throw ClassCastException if the
     * presenter supplies another type. Pages are added in a fixed order that must match the tab
     * arrays index by index.
     */
    private void initDatas(@NonNull Map<String, Object> map) {
        mFragments = new ArrayList<>();
        mFragments.add(new HomeFragment(mStudent, (Map) map.get("heart"), mLabel, (Double) map.get("time")));
        mFragments.add(new EnergyFragment(map.get("calorie"), map.get("beginDate"), map.get("endDate"), map.get("calorieValue")));
        // Only the presence of "bodyTest" decides the layout. For example, if it is absent there
        // are five pages (Home, Energy, HeartRate, Range, Personal), and the tabs switch to the
        // five-entry arrays.
        if (map.get("bodyTest") != null) {
            mFragments.add(new BodyTestFragment(map.get("bodyTest")));
        } else {
            mImages = mImages1;
            mImageSelecteds = mImageSelecteds1;
            mTitles = mTitles1;
        }
        mFragments.add(new HeartRateFragment(map.get("calorie"), mStudent.getAge(), map.get("beginDate"), map.get("endDate")));
        mFragments.add(new RangeFragment(map.get("heart")));
        mFragments.add(new PersonalFragment((List) map.get("labelList")));

        // A limit equal to the page count keeps every fragment's view alive. The capture loop in
        // initListeners calls getView() on every fragment and so relies on this.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new SharePagerAdapter(getSupportFragmentManager(), mFragments));

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // Adjust mode spreads the tabs evenly across the indicator's width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // mImages has already been swapped above, so this count matches mFragments.
                return mImages.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View inflate = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final ImageView titleImg = inflate.findViewById(R.id.title_img);
                final TextView titleText = inflate.findViewById(R.id.title_text);
                titleText.setText(mTitles[index]);
                commonPagerTitleView.setContentView(inflate);
                // The index given to these callbacks is the tab's own position, so each tab swaps
                // its text color and icon between the normal and selected arrays.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(mSelectedColor);
                        titleImg.setImageResource(mImageSelecteds[index]);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(mNormalColor);
                        titleImg.setImageResource(mImages[index]);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });

                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn, so the selected tab is shown only by its color and icon.
                return null;
            }
        });

        mMagicIndicator.setNavigator(commonNavigator);
        // The binding forwards page swipes to the tabs. Tab clicks move the pager the other way
        // through setCurrentItem.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    protected void initListeners() {
        mTitleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showProgressDialog();
                // just(null) only triggers the chain. The first map captures and stacks the pages,
                // the second rounds the corners, and the subscriber hands the result to the
                // preview.
                Observable.just(null)
                        .map(new Func1<Object, Bitmap>() {
                            @Override
                            public Bitmap call(Object o) {
                                Bitmap result = null;
                                // The pages are visited in tab order, so the stitched image stacks
                                // them from top to bottom in that order. HomeFragment is captured
                                // from R.id.content, PersonalFragment is always left out, and
                                // every other page is captured from R.id.webView.
                                for (Fragment fragment : mFragments) {
                                    // WebViews draw the whole document (see BaseApplication),
                                    // so long pages are captured in full.
                                    View view;
                                    if (fragment instanceof HomeFragment) {
                                        view = fragment.getView().findViewById(R.id.content);
                                    } else if (fragment instanceof PersonalFragment) {
                                        view = null;
                                    } else {
                                        view = fragment.getView().findViewById(R.id.webView);
                                    }

                                    if (view == null) {
                                        continue;
                                    }

                                    // A page whose mask is showing is left out of the image rather
                                    // than stopping the whole capture.
                                    boolean visibility = fragment.getView().findViewById(R.id.mask).getVisibility() == View.VISIBLE;
                                    if (visibility) {
                                        continue;
                                    }
                                    view.setDrawingCacheEnabled(true);
                                    // The cache is copied before it is disabled, because
                                    // setDrawingCacheEnabled(false) destroys the cached bitmap.
                                    Bitmap cache = view.getDrawingCache(false);
                                    Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
                                    view.setDrawingCacheEnabled(false);
                                    // A single page that yields no bitmap makes the whole capture
                                    // return null, which the subscriber reports with a wait
                                    // message.
                                    if (bitmap == null) {
                                        return null;
                                    }
                                    if (result == null) {
                                        result = bitmap;
                                    } else {
                                        // addBitmap recycles both of its inputs, so only the
                                        // newest stitched bitmap stays alive after each step.
                                        result = addBitmap(result, bitmap);
                                    }
                                }
                                return result;
                            }
                        })
                        .map(new Func1<Bitmap, Bitmap>() {
                            @Override
                            public Bitmap call(Bitmap bitmap) {
                                if (bitmap != null) {
                                    // The original bitmap is recycled once its rounded copy
                                    // exists. A null result passes through unchanged.
                                    Bitmap rounded = getRoundedCornerBitmap(bitmap);
                                    bitmap.recycle();
                                    bitmap = rounded;
                                }
                                return bitmap;
                            }
                        })
                        .compose((Observable.Transformer) RetrofitUtils.<Bitmap>thread2Main()) // a Bitmap, not a BaseResponse
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                // A null arrives here when a capture failed or when every page was
                                // skipped.
                                if (bitmap == null) {
                                    toast("请等待数据加载完成");
                                    return;
                                }
                                LogUtils.i(bitmap.getByteCount() + "-----");
                                // The bitmap is handed over through the singleton rather than the
                                // Intent. SharePreviewActivity reads it back and clears it when it
                                // finishes.
                                BitmapCacheUtils.getInstance().setBitmap(bitmap);
                                Intent intent = new Intent(mContext, SharePreviewActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCompleted() {
                                dismissDialog();
                                // The button is re-enabled on both completion and error, undoing
                                // the disable in onStart.
                                v.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissDialog();
                                toast("创建失败");
                                e.printStackTrace();
                                v.setEnabled(true);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // Disabling the clicked view blocks a second capture while this
                                // one is still running.
                                v.setEnabled(false);
                                showProgressDialog();
                            }
                        });
            }
        });
    }

    @Override
    public void getDataSuccess(@NonNull Map<String, Object> map) {
        initDatas(map);
    }

    /**
     * Shares only the current page's R.id.content view. Before the pages are loaded it asks to wait;
     * it returns silently if that view is absent or its mask is showing.
     */
    public void share(View view) {
        if (mFragments == null) {
            toast("正在加载,请稍等");
            return;
        }
        // The pager's current index maps straight into mFragments, because the adapter was built
        // from the same list.
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        final View contentView = fragment.getView().findViewById(R.id.content);
        if (contentView == null) {
            return;
        }

        boolean visibility = fragment.getView().findViewById(R.id.mask).getVisibility() == View.VISIBLE;
        if (visibility) {
            return;
        }

        Observable.just(contentView)
                .map(new Func1<View, Bitmap>() {
                    @Override
                    public Bitmap call(View view) {
                        // The cache is built explicitly, copied, then destroyed. Only the copy
                        // outlives these calls, and it is what gets shared.
                        view.setDrawingCacheEnabled(true);
                        view.buildDrawingCache(false);
                        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(false));
                        view.destroyDrawingCache();
                        view.setDrawingCacheEnabled(false);
                        return bitmap;
                    }
                })
                .compose((Observable.Transformer) RetrofitUtils.<Bitmap>thread2Main()) // a Bitmap, not a BaseResponse
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onNext(final Bitmap bitmap) {
                        if (bitmap == null) {
                            toast("正在加载,请稍等");
                        }
                        // The QUALITY compress style tells Umeng to shrink the image by quality
                        // rather than by size.
                        UMImage image = new UMImage(mContext, bitmap);
                        image.compressStyle = UMImage.CompressStyle.QUALITY;
                        new ShareAction(mContext)
                                .withMedia(image)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // The captured copy is recycled on every outcome of the
                                        // share panel: result, error or cancel.
                                        bitmap.recycle();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        throwable.printStackTrace();
                                        bitmap.recycle();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        bitmap.recycle();
                                    }
                                })
                                .open();
                    }

                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        toast("发现错误,请重试");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public Bitmap compress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return result;
    }

    /**
     * Stacks second under first. Width is the larger of the two and height is their sum; for
     * example, 1080x800 and 1080x1200 give 1080x2000. A narrower input leaves a transparent strip
     * on its right, since a new ARGB_8888 bitmap starts fully transparent. Both inputs are
     * recycled, so the caller must not use them afterwards.
     */
    private Bitmap addBitmap(Bitmap first, Bitmap second) {
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = first.getHeight() + second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, 0, first.getHeight(), null);
        first.recycle();
        second.recycle();
        return result;
    }

    /**
     * Clips the bitmap to a rectangle with a 12 px corner radius, returning a new bitmap and
     * leaving the input for the caller to recycle.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;
        paint.setAntiAlias(true);
        // Clears the output to fully transparent so that the corners outside the rounded shape
        // stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Only the alpha of this opaque color matters. It marks the rounded area that the SRC_IN
        // draw below keeps.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
        // become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }
}
