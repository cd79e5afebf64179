/*
 * Lets a teacher keep a list of up to five certifications, each with a typed title and uploaded
 * picture URLs, and sends the whole list to the presenter after every add or remove. The list
 * arrives with the teacher info, and getTeacherSuccess builds the adapter around it; until then
 * the add button does nothing. Tapping an image slot remembers it as mCurrentImage and opens a
 * camera or gallery sheet through ImagePicker. The presenter uploads the picked file, and
 * uploadSuccess appends its URL to the pending bean and draws it into that slot. Add names the
 * pending bean and appends it; addSuccess then resets the slots, the title and the pending bean
 * for the next entry.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CertificationAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.RelatedCertificationPresenter;
import com.telridex.tjxapp.mvp.view.RelatedCertificationView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.ImageUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RelatedCertificationActivity extends BaseMVPActivity<RelatedCertificationView, RelatedCertificationPresenter>
        implements RelatedCertificationView {

    /**
     * Caps the list and is the denominator shown by setNums.
     */
    private static final int MAX_COUNT = 5;
    /**
     * Camera and gallery requests get separate codes, but onActivityResult handles both the same
     * way.
     */
    private static final int REQUEST_CODE_SELECT = 100;
    private static final int IMAGE_PICKER = 101;

    private EditText content;
    private TextView nums;
    private List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Slot tapped most recently; uploadSuccess draws into whichever slot this holds when the
     * upload returns.
     */
    private ImageView mCurrentImage;
    /**
     * Pending entry that collects uploaded URLs until add; created lazily by getAuthenticationBean
     * and set back to null in addSuccess.
     */
    private Teacher.AuthenticationBean mAuthenticationBean;
    /**
     * Replaced by the teacher's own list in getTeacherSuccess; the adapter holds that same list,
     * so changes here show after a notify call.
     */
    private List<Teacher.AuthenticationBean> mAuthenticationBeans = new ArrayList<>();
    private CertificationAdapter mCertificationAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_related_certification;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        content = findViewById(R.id.content);
        nums = findViewById(R.id.nums);
        ViewGroup llImages = findViewById(R.id.ll_images);
        // Every child of ll_images is cast to ImageView and becomes a picker slot.
        for (int i = 0; i < llImages.getChildCount(); i++) {
            ImageView imageView = (ImageView) llImages.getChildAt(i);
            setImage(imageView);
            mImageViews.add(imageView);
        }
        // Asynchronous; the list and adapter are set up when getTeacherSuccess runs.
        mPresenter.getTeacherInfo();
        // Single-image mode, matching onActivityResult, which uploads only the first item.
        ImagePicker.getInstance().setMultiMode(false);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add) {
            // The list comes with the teacher info; until then there is nothing to add to.
            if (mCertificationAdapter == null) {
                return;
            }
            // With five saved entries the toast reports that there are already five.
            if (mAuthenticationBeans.size() >= MAX_COUNT) {
                toast("已经有5个了");
            } else {
                String name = content.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("标题不能为空");
                } else {
                    // getAuthenticationBean creates the bean if nothing was uploaded, so an entry
                    // can be added with a title and no pictures.
                    getAuthenticationBean().setName(name);
                    mAuthenticationBeans.add(mAuthenticationBean);
                    setNums();
                    mCertificationAdapter.notifyDataSetChanged();
                    // The whole list is sent each time, not just the new entry.
                    mPresenter.setAuthenticationBeans(mAuthenticationBeans);
                }
            }
        }
    }

    public void setImage(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.getInstance().setMultiMode(false);
                new ActionSheetDialog(mContext)
                    .addSheetItem("拍摄新照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(mContext, ImageGridActivity.class);
                            // Marks this request as the take-photo choice, kept apart from the
                            // gallery choice by its request code.
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                        }
                    })
                    .addSheetItem("从相册里获取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(mContext, ImageGridActivity.class);
                            startActivityForResult(intent, IMAGE_PICKER);
                        }
                    })
                    .builder()
                    .show();
                // Set when the sheet opens, before any choice, so even a cancelled pick moves the
                // target slot.
                mCurrentImage = imageView;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ImagePicker's own result code is handled; other result codes are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT || requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && !images.isEmpty()) {
                    // Only the first picked image is uploaded; the URL comes back through
                    // uploadSuccess.
                    mPresenter.upload(new File(images.get(0).path));
                }
            }
        }
    }

    public Teacher.AuthenticationBean getAuthenticationBean() {
        if (mAuthenticationBean == null) {
            mAuthenticationBean = new Teacher.AuthenticationBean();
        }
        return mAuthenticationBean;
    }

    @Override
    public void uploadSuccess(Image image) {
        String imageUrl = image.getUrl();
        // Each upload adds one URL, so picking twice for the same slot leaves both URLs in the
        // bean.
        getAuthenticationBean().getPic().add(imageUrl);
        // Loads the uploaded URL into the remembered slot with a corner radius of 5.
        ImageUtils.loadRoundImage(mContext, imageUrl, mCurrentImage, 5);
    }

    @Override
    public void addSuccess() {
        // Puts the placeholder back in every slot for the next entry.
        for (ImageView imageView : mImageViews) {
            ImageUtils.loadImage(mContext, R.drawable.certification_image, imageView);
        }
        content.setText("");
        // The entry already added stays in the list; only the pending reference is dropped, so the
        // next upload starts a new bean.
        mAuthenticationBean = null;
    }

    @Override
    public void getTeacherSuccess(Teacher teacher) {
        mAuthenticationBeans = teacher.getAuthentication();
        // A missing list becomes empty so size, add and the adapter all work.
        if (mAuthenticationBeans == null) {
            mAuthenticationBeans = new ArrayList<>();
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mCertificationAdapter = new CertificationAdapter(mContext, mAuthenticationBeans);
        mCertificationAdapter.setOnRemoveCallBack(new CertificationAdapter.OnRemoveCallBack() {
            @Override
            public void onCallBack(int position) {
                // Removes by adapter position, then refreshes the view and counter and resends the
                // full list.
                mAuthenticationBeans.remove(position);
                mCertificationAdapter.notifyDataSetChanged();
                setNums();
                mPresenter.setAuthenticationBeans(mAuthenticationBeans);
            }
        });
        recyclerView.setAdapter(mCertificationAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // 1dp divider in the app line colour between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 1),
                ContextCompat.getColor(mContext, R.color.app_line_color)));
        setNums();
    }

    public void setNums() {
        // For example, three entries show "3/5".
        nums.setText(mAuthenticationBeans.size() + "/" + MAX_COUNT);
    }

}
