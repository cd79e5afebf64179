/*
 * Shows a two-column grid of up to MAX_COUNT photo slots. The user fills an empty slot by taking
 * or picking one cropped image, and clears a filled slot with its delete button. initViews
 * configures the picker and adapter, then asks the presenter for teacher info. getTeacherSuccess
 * loads the saved pictures, pads the list with nulls and only then attaches the adapter.
 * mCurrentPosition is the shared slot index: the item click or the delete button writes it, and
 * onActivityResult, uploadSuccess and delSuccess read it, so each result is written to whichever
 * slot was last tapped.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.mvp.model.Image;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.DisplayWallPresenter;
import com.telridex.tjxapp.mvp.view.DisplayWallView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.ImageUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DisplayWallActivity extends BaseMVPActivity<DisplayWallView, DisplayWallPresenter>
        implements DisplayWallView {

    /**
     * Number of grid slots that getTeacherSuccess pads mImages up to; only that padding loop reads
     * it, so saved pictures beyond six are still added.
     */
    public static final int MAX_COUNT = 6;

    /**
     * Request code for the camera option; onActivityResult handles it the same way as
     * IMAGE_PICKER.
     */
    private static final int REQUEST_CODE_SELECT = 100;
    private static final int IMAGE_PICKER = 101;

    private BaseAdapter mAdapter;
    private GridView mGridView;
    private TitleBar mTitleBar;

    /**
     * Slot list backing the adapter; a null entry is an empty slot, drawn with the upload
     * placeholder and no shadow.
     */
    private List<Image> mImages = new ArrayList<>();

    /**
     * Index of the slot that the next upload or delete result is written into.
     */
    private int mCurrentPosition;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initImagePicker();
        mTitleBar = findViewById(R.id.titlebar);
        mGridView = findViewById(R.id.gridView);

        // Side of each square cell: screen width minus 30dp, halved for two columns; if 30dp is
        // 90px on a 1080px-wide screen, each cell is (1080 - 90) / 2 = 495px.
        final int width =
                (getResources().getDisplayMetrics().widthPixels -
                        DensityUtils.dp2px(mContext, 30)) / 2;

        mAdapter = new CommonAdapter<Image>(mContext.getApplicationContext(),
                R.layout.adapter_display_wall, mImages) {
            @Override
            protected void convert(ViewHolder holder, Image item, final int position) {
                ViewGroup.LayoutParams layoutParams =
                        holder.getConvertView().getLayoutParams();
                // Setting both dimensions to the same width keeps every cell square.
                layoutParams.height = layoutParams.width = width;
                holder.getConvertView().setLayoutParams(layoutParams);

                ImageView imageView = holder.getView(R.id.image);

                // The shadow depends only on null, so a non-null Image with an empty URL shows the
                // placeholder with the shadow.
                holder.setVisible(R.id.shadow, item != null);

                if (item == null || TextUtils.isEmpty(item.getUrl())) {
                    ImageUtils.loadImage(mContext, R.drawable.upload_picture, imageView);
                } else {
                    ImageUtils.loadRoundImage(mContext, item.getUrl(), imageView, 5);
                }

                // The delete button is wired on every cell; the grid only changes later, in
                // delSuccess.
                holder.setOnClickListener(R.id.delete,
                        v -> delete(position));
            }
        };

        mPresenter.getTeacherInfo();
    }

    /**
     * Records the slot before the request so that delSuccess clears the same slot.
     */
    private void delete(int position) {
        mCurrentPosition = position;
        mPresenter.delete(mImages.get(position).getFileId());
    }

    /**
     * Single-image mode with a square crop: the focus box and the output are both 1000 by 1000,
     * and the camera entry is shown in the picker grid.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setFocusWidth(1000);
        imagePicker.setFocusHeight(1000);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
        imagePicker.setMultiMode(false);
    }

    @Override
    protected void initListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Image image = mImages.get(position);
                // Slots with a non-empty URL ignore taps; only null or URL-less slots open the
                // action sheet.
                if (image != null && !TextUtils.isEmpty(image.getUrl())) return;
                // The position is stored after the check, so onActivityResult finds the slot the
                // picker was opened for (a tap on a filled slot leaves a pending upload's slot).
                mCurrentPosition = position;

                new ActionSheetDialog(mContext)
                        .addSheetItem("拍摄新照片", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intent =
                                                new Intent(mContext, ImageGridActivity.class);
                                        // Both sheet options open ImageGridActivity; this extra
                                        // starts it on the camera, and the request code tells the
                                        // two apart.
                                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                                    }
                                })
                        .addSheetItem("从相册里获取", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(mContext, ImageGridActivity.class);
                                        startActivityForResult(intent, IMAGE_PICKER);
                                    }
                                })
                        .builder()
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && (data != null &&
                requestCode == REQUEST_CODE_SELECT || requestCode == IMAGE_PICKER)) {
            ArrayList<ImageItem> images =
                    (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // An empty or missing selection leaves the slot unchanged and uploads nothing.
            if (images == null || images.isEmpty()) return;

            // A null slot gets a fresh Image. Setting the local path marks the slot as filled for
            // the item-click check before the upload finishes, but the grid is redrawn only when
            // uploadSuccess replaces the entry.
            Image image = mImages.get(mCurrentPosition);
            if (image == null) {
                image = new Image();
                mImages.set(mCurrentPosition, image);
            }
            image.setUrl(images.get(0).path);
            LogUtils.i(images.get(0).path);
            // Only the first item is uploaded, which matches single-image mode.
            mPresenter.upload(new File(images.get(0).path));
        }
    }

    @Override
    public void delSuccess() {
        // Nulling the entry instead of removing it keeps the list size, so the slot redraws as an
        // empty placeholder.
        mImages.set(mCurrentPosition, null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void uploadSuccess(Image image) {
        // Replaces the locally edited entry with the Image returned by the upload.
        mImages.set(mCurrentPosition, image);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void getTeacherSuccess(Teacher teacher) {
        List<Image> images = teacher.getShowPic();
        if (images != null) {
            mImages.addAll(images);
        }

        // Pads with nulls: 2 saved pictures get 4 nulls for a total of 6; 6 or more saved pictures
        // get none.
        for (int i = mImages.size(); i < MAX_COUNT; i++) {
            mImages.add(null);
        }

        LogUtils.i(mImages.toString() + "-----" + mImages.size());

        // The adapter is attached only after loading and padding, so the grid first appears
        // already filled.
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_wall;
    }
}
