/*
 * Edits two cases, each holding an intro text plus a before image and an after image, for the
 * teacher loaded by the presenter. Existing data fills the text fields and images once
 * getTeacherSuccess runs. Tapping an image offers camera or gallery, uploads the first picked file
 * and stores the returned URL in the slot matching the tapped view. Text edits update the matching
 * intro and a character counter, and either save button sends the whole list. mCaseBeans holds at
 * least two entries, shared by the text watchers, the upload callback and the save.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.CasePresenter;
import com.telridex.tjxapp.mvp.view.CaseView;
import com.telridex.tjxapp.utils.ImageUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaseActivity extends BaseMVPActivity<CaseView, CasePresenter> implements CaseView {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_case;
    }

    private static final int REQUEST_CODE_SELECT = 100;
    private static final int IMAGE_PICKER = 101;
    /**
     * Used only as the counter's denominator: 12 typed characters show "12/90".
     */
    private static final int MAX_COUNT = 90;

    private EditText et_input_1, et_input_2;

    private ImageView image_left_1, image_right_1, image_left_2, image_right_2;
    /**
     * Last image view tapped; uploadSuccess reads it to choose which slot and field receive the
     * URL.
     */
    public ImageView mCurrentImage;

    /**
     * Index 0 is the first case (et_input_1, image_left_1, image_right_1) and index 1 the second.
     */
    private List<Teacher.CaseBean> mCaseBeans = new ArrayList<>(2);

    @Override
    protected void initViews(Bundle savedInstanceState) {
        et_input_1 = findViewById(R.id.et_input_1);
        et_input_2 = findViewById(R.id.et_input_2);

        image_left_1 = findViewById(R.id.image_left_1);
        image_right_1 = findViewById(R.id.image_right_1);
        image_left_2 = findViewById(R.id.image_left_2);
        image_right_2 = findViewById(R.id.image_right_2);

        mPresenter.getTeacherInfo();

        // Placeholders let the text watchers and uploadSuccess write to indexes 0 and 1 before
        // teacher data arrives; getTeacherSuccess replaces this list.
        mCaseBeans.add(new Teacher.CaseBean());
        mCaseBeans.add(new Teacher.CaseBean());
    }

    @Override
    protected void initListeners() {
        setImage(image_left_1);
        setImage(image_right_1);
        setImage(image_left_2);
        setImage(image_right_2);

        setWordListener(et_input_1);
        setWordListener(et_input_2);

        findViewById(R.id.tv_save_1).setOnClickListener(this);
        findViewById(R.id.tv_save_2).setOnClickListener(this);
    }

    public void setWordListener(final EditText et) {
        ViewGroup vg = (ViewGroup) et.getParent();
        // The counter TextView must be the sibling immediately after the EditText in the same
        // parent.
        final TextView tv = (TextView) vg.getChildAt(vg.indexOfChild(et) + 1);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv.setText(s.length() + "/" + MAX_COUNT);
                // Reference comparison decides which case's intro receives the text.
                if (et == et_input_1) {
                    mCaseBeans.get(0).setIntro(s.toString());
                } else if (et == et_input_2) {
                    mCaseBeans.get(1).setIntro(s.toString());
                }
            }
        });

    }

    public void setImage(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.getInstance().setMultiMode(false);
                new ActionSheetDialog(mContext)
                        .addSheetItem("拍摄新照片",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(mContext, ImageGridActivity.class);
                                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    }
                                })
                        .addSheetItem("从相册里获取",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intentPhoto = new Intent(mContext, ImageGridActivity.class);
                                        startActivityForResult(intentPhoto, IMAGE_PICKER);
                                    }
                                }).builder().show();

                // Recorded on every tap, before the user picks a source, so a later upload goes to
                // the most recently tapped view.
                mCurrentImage = imageView;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ImagePicker's items result code is handled; other results, such as a cancel, are
        // ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Java reads this as (data != null && camera request) || gallery request.
            if (data != null && requestCode == REQUEST_CODE_SELECT || requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && !images.isEmpty()) {
                    // Only the first selected image is uploaded.
                    mPresenter.upload(new File(images.get(0).path));
                }
            }
        }
    }

    @Override
    public void uploadSuccess(Image image) {
        String url = image.getUrl();
        if (mCurrentImage == image_left_1) {
            mCaseBeans.get(0).setBefore(url);
        } else if (mCurrentImage == image_right_1) {
            mCaseBeans.get(0).setAfter(url);
        } else if (mCurrentImage == image_left_2) {
            mCaseBeans.get(1).setBefore(url);
        } else if (mCurrentImage == image_right_2) {
            mCaseBeans.get(1).setAfter(url);
        }
        // Shows the uploaded URL in the tapped view with corner value 5.
        ImageUtils.loadRoundImage(mContext, image.getUrl(), mCurrentImage, 5);
    }

    @Override
    public void saveSuccess() {
        toast("保存成功");
    }

    @Override
    public void getTeacherSuccess(Teacher data) {
        // From here on, edits and saves use the server's list instead of the placeholders.
        mCaseBeans = data.getCaseX();
        if (mCaseBeans == null || mCaseBeans.isEmpty()) {
            // No saved cases: two fresh placeholders, leaving the fields untouched.
            mCaseBeans = new ArrayList<>();
            mCaseBeans.add(new Teacher.CaseBean());
            mCaseBeans.add(new Teacher.CaseBean());
            return;
        }

        Teacher.CaseBean cb = mCaseBeans.get(0);
        et_input_1.setText(cb.getIntro());
        if (!TextUtils.isEmpty(cb.getBefore())) {
            ImageUtils.loadRoundCornerImage(mContext, cb.getBefore(), image_left_1, 5);
        }
        if (!TextUtils.isEmpty(cb.getAfter())) {
            ImageUtils.loadRoundCornerImage(mContext, cb.getAfter(), image_right_1, 5);
        }

        if (mCaseBeans.size() > 1) {
            cb = mCaseBeans.get(1);
            et_input_2.setText(cb.getIntro());
            if (!TextUtils.isEmpty(cb.getBefore())) {
                ImageUtils.loadRoundCornerImage(mContext, cb.getBefore(), image_left_2, 5);
            }
            if (!TextUtils.isEmpty(cb.getAfter())) {
                ImageUtils.loadRoundCornerImage(mContext, cb.getAfter(), image_right_2, 5);
            }
        } else {
            // A single saved case gets a second placeholder so index 1 stays valid.
            mCaseBeans.add(new Teacher.CaseBean());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_save_1:
            case R.id.tv_save_2:
                // Both buttons save the whole list, both cases together.
                mPresenter.setCases(mCaseBeans);
                break;
        }
    }
}
