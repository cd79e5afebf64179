/*
 * Lets the logged-in user view and edit their profile: avatar, real name, birthday, sex, address,
 * bound mobile and default gym. Each edit goes through a dialog, picker or child activity. setMap
 * then puts one key and value into the shared map, and mPresenter.update sends it. updateSucceeded
 * later writes the confirmed value into both the text view and the cached User. The address picker
 * needs three-level region lists, taken from Constants when cached or fetched through getRegions
 * and built by initCities, while cur1 to cur3 keep the wheel positions between openings.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.presenter.PersonalDataPresenter;
import com.telridex.tjxapp.mvp.view.PersonalDataView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.UserUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonalDataActivity extends BaseMVPActivity<PersonalDataView, PersonalDataPresenter>
        implements PersonalDataView, ActionSheetDialog.OnSheetItemClickListener {

    /**
     * Request codes matched in onActivityResult; the name editor uses the literal 102, and the gym
     * list result has no branch there, its label refreshing through onResume instead.
     */
    private final int REQUEST_CODE_SELECT = 100;
    private final int IMAGE_PICKER = 101;
    private final int REQUEST_CODE_GYM = 200;

    private TextView personal_data_tv_name;
    private TextView personal_data_tv_mobile;
    private TextView personal_data_tv_address;
    private TextView personal_data_tv_birthday;
    private TextView personal_data_tv_sex;
    private TextView personal_data_tv_gym;

    private String imagePath;
    /**
     * Parallel picker data: options1Items holds provinces, options2Items.get(i) the city names of
     * province i, and options3Items.get(i).get(c) the area names of city c in province i, so all
     * three must stay index-aligned.
     */
    private ArrayList<City> options1Items;
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Wheel positions for province, city and area; -1 means not yet resolved, and showPickerView
     * turns any remaining -1 into 0 before opening.
     */
    private int cur1 = -1;
    private int cur2 = -1;
    private int cur3 = -1;
    /**
     * Carries exactly one field per update request because setMap clears it before each put.
     */
    private Map<String, String> map = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Draws the avatar from the cached user's head image, head name and head color as stored.
        AppUtils.setStudentIconFromActivity(this, UserUtils.getInstance().getUser().getHeadImg(), UserUtils.getInstance().getUser().getHeadName(), UserUtils.getInstance().getUser().getHeadColor());

        personal_data_tv_name = findViewById(R.id.personal_data_tv_name);
        personal_data_tv_mobile = findViewById(R.id.personal_data_tv_mobile);
        personal_data_tv_address = findViewById(R.id.personal_data_tv_address);
        personal_data_tv_birthday = findViewById(R.id.personal_data_tv_birthday);
        personal_data_tv_sex = findViewById(R.id.personal_data_tv_sex);
        personal_data_tv_gym = findViewById(R.id.personal_data_tv_gym);
        initContent(UserUtils.getInstance().getUser());

        // The picker is a shared singleton, so these settings apply to both the camera and gallery
        // paths opened from the head row: one image at a time, cropped to an 800 by 800 square.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(800);
        imagePicker.setOutPutY(800);
        imagePicker.setMultiMode(false);
    }

    /**
     * Derives cur1 to cur3 from the saved address, which the picker writes as province, city and
     * area joined by single spaces. For "A B C" it finds the province index i named "A", then the
     * city index m named "B" among its children, then the area index n named "C" within that city,
     * and returns at once. An empty address leaves all three at -1.
     */
    private void initAddressIndex() {
        try {
            ArrayList<City> cities = Constants.PROVINCE;
            String userAddress = UserUtils.getInstance().getUser().getAddress();
            if (TextUtils.isEmpty(userAddress)) {
                return;
            }
            String[] userAddressInfos = userAddress.split(" ");
            LogUtils.i(Arrays.toString(userAddressInfos) + userAddressInfos.length);
            if (userAddressInfos.length > 0) {
                for (int i = 0; i < cities.size(); i++) {
                    String itemName = cities.get(i).getName();
                    LogUtils.i(userAddressInfos[0] + "---" + itemName + "---" + userAddressInfos[0].equals(itemName));
                    if (userAddressInfos[0].equals(itemName)) {
                        cur1 = i;
                    }
                    if (cur1 != -1) {
                        if (cities.get(i).getChildren() != null && userAddressInfos.length > 0) {
                            for (int m = 0; m < cities.get(i).getChildren().size(); m++) {
                                itemName = cities.get(i).getChildren().get(m).getName();
                                if (userAddressInfos[1].equals(itemName)) {
                                    cur2 = m;
                                }
                                if (cities.get(i).getChildren().get(m).getChildren() != null && cities.get(i).getChildren().get(m).getChildren().size() != 0 && userAddressInfos.length > 1 && cur2 != -1) {
                                    for (int n = 0; n < cities.get(i).getChildren().get(m).getChildren().size(); n++) {
                                        itemName = cities.get(i).getChildren().get(m).getChildren().get(n).getName();
                                        LogUtils.i(userAddressInfos[2] + "---" + itemName + "---" + userAddressInfos[2].equals(itemName));
                                        if (userAddressInfos[2].equals(itemName)) {
                                            cur3 = n;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Stops at the first matching province even when no city or area matched,
                        // leaving those indices at -1.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only printed; indices set before it remain as they were.
            e.printStackTrace();
        }
    }

    /**
     * Fills the profile labels from the given user, converting the sex code to display text; the
     * gym label is filled separately by getVenueSuccess.
     */
    private void initContent(User user) {
        personal_data_tv_name.setText(user.getRealName());
        personal_data_tv_mobile.setText(user.getMobile());
        personal_data_tv_address.setText(user.getAddress());
        personal_data_tv_birthday.setText(user.getBirthDate());
        personal_data_tv_sex.setText(AppUtils.getSexFromCode(user.getSex()));
    }

    @Override
    protected void initListeners() {
        // Every row routes to onClick below; the address is clicked on its text view rather than
        // on a row container.
        findViewById(R.id.personal_data_ll_head).setOnClickListener(this);
        personal_data_tv_address.setOnClickListener(this);
        findViewById(R.id.personal_data_ll_name).setOnClickListener(this);
        findViewById(R.id.personal_data_ll_bithday).setOnClickListener(this);
        findViewById(R.id.personal_data_ll_sex).setOnClickListener(this);
        findViewById(R.id.personal_data_ll_mobile).setOnClickListener(this);
        findViewById(R.id.personal_data_ll_gym).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.personal_data_ll_head:
                (new ActionSheetDialog(mContext))
                        .addSheetItem("拍摄新照片", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(mContext, ImageGridActivity.class);
                                        // This extra makes the grid open the camera directly; both
                                        // sheet choices return to onActivityResult under their own
                                        // request code.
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
                                }).builder().show();
                break;
            case R.id.personal_data_ll_name: {
                // EditActivity is preloaded with the current real name, and its "returnValue"
                // comes back under request code 102.
                startActivityForResult(new Intent(mContext, EditActivity.class)
                        .putExtra("defaultValue", UserUtils.getInstance().getUser().getRealName())
                        .putExtra("titleName", "姓名"), 102);
                break;
            }
            case R.id.personal_data_ll_bithday:
                hideKeyBoard();
                TimePickerView bithdayPickView;
                Calendar selectedDate = Calendar.getInstance();
                // The wheel starts on the shown birthday, parsed as yyyy-MM-dd, or on today when
                // the field is empty.
                if (!personal_data_tv_birthday.getText().toString().isEmpty()) {
                    selectedDate.setTime(DateUtils.strToDate(personal_data_tv_birthday.getText().toString(), "yyyy-MM-dd"));
                }

                // The range runs from 1 January of the year 120 years back up to now; in a year Y
                // the earliest choice is 1 January of Y−120.
                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.MONTH, Calendar.JANUARY);
                startDate.set(Calendar.DATE, 1);
                startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 120);
                Calendar endDate = Calendar.getInstance();
                bithdayPickView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The date is formatted back to yyyy-MM-dd and sent; the label only
                        // changes once updateSucceeded confirms it.
                        String birthday = DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd", date.getTime());
                        setMap("birthDate", birthday);
                        mPresenter.update(map);
                    }
                }).setRangDate(startDate, endDate).
                        setType(TimePickerView.Type.YEAR_MONTH_DAY).isCenterLabel(false).build();
                bithdayPickView.setDate(selectedDate);
                bithdayPickView.show();
                break;
            // Both sheet items use this activity as listener, so the choice arrives in
            // onClick(int) below.
            case R.id.personal_data_ll_sex:
                (new ActionSheetDialog(mContext))
                        .addSheetItem(getString(R.string.man),
                                ActionSheetDialog.SheetItemColor.Blue, this)
                        .addSheetItem(getString(R.string.woman),
                                ActionSheetDialog.SheetItemColor.Blue, this)
                        .builder().show();
                break;

            case R.id.personal_data_tv_address:
                // Regions are cached process-wide in Constants. When they are absent, the
                // presenter fetches them and getCities opens the picker afterwards.
                if (Constants.PROVINCE == null) {
                    mPresenter.getRegions();
                } else {
                    // Copies the cached lists into the fields only on the first opening in this
                    // activity.
                    if (options1Items == null) {
                        options1Items = Constants.PROVINCE;
                        options2Items = Constants.CITIES;
                        options3Items = Constants.AREAS;
                    }
                    showPickerView();
                }
                break;
            case R.id.personal_data_ll_mobile:
                startActivity(ChangeBindMobileActivity.class);
                break;
            case R.id.personal_data_ll_gym:
                startActivityForResult(new Intent(mContext, GymListActivity.class), REQUEST_CODE_GYM);
                break;
            // Any other clicked view id asks for confirmation before mPresenter.logout runs.
            default:
                new AlertDialogCompat(mContext)
                        .setmsg("您是否要注销?")
                        .setPositiveButton("确定", (dialog, which) -> {
                            mPresenter.logout();
                        }).setNegativeButton("取消", null)
                        .show();
        }
    }

    /**
     * Resolves positions from the saved address only while none is set, so later openings start on
     * the user's last pick.
     */
    private void showPickerView() {
        if (cur1 == -1 && cur2 == -1 && cur3 == -1) {
            initAddressIndex();
        }
        if (cur1 == -1) {
            cur1 = 0;
        }
        if (cur2 == -1) {
            cur2 = 0;
        }
        if (cur3 == -1) {
            cur3 = 0;
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Builds "province city area" with single spaces, the format initAddressIndex
                // splits. For example, a province with no cities yields its name followed by two
                // spaces, from its empty city and area.
                String tx = options1Items.get(options1).getName() +
                        " " + options2Items.get(options1).get(option2) +
                        " " + options3Items.get(options1).get(option2).get(options3);
                // Remembered so the next opening starts here, even before the update is confirmed.
                cur1 = options1;
                cur2 = option2;
                cur3 = options3;
                setMap("address", tx);
                mPresenter.update(map);
            }
        }).isDialog(true).
                setTitleText("城市选择").setDividerColor(ActivityCompat.getColor(mContext, R.color.app_bg_gray)).
                setTextColorCenter(Color.BLACK). //设置选中项文字颜色
                        setContentTextSize(16).
                        setOutSideCancelable(true).
                        build();
        pvOptions.setSelectOptions(cur1, cur2, cur3);
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();

    }

    /**
     * Clearing first keeps each request to the single field just edited, so a previous key such as
     * "address" is not resent alongside "sex".
     */
    private void setMap(String key, String value) {
        map.clear();
        map.put(key, value);
    }

    @Override
    public void getCities(ArrayList<City> cities) {
        initCities(cities);
        showPickerView();
    }

    @Override
    public void uploadPicSuccess(String data) {
        // Only the cached user gets the new head image value; the avatar view already shows the
        // local file set in onActivityResult.
        UserUtils.getInstance().getUser().setHeadImg(data);
    }

    @Override
    public void updateSucceeded(String key, String updatedValue) {
        switch (key) {
            case "realName":
                personal_data_tv_name.setText(updatedValue);
                UserUtils.getInstance().getUser().setRealName(updatedValue);
                break;
            case "birthDate":
                personal_data_tv_birthday.setText(updatedValue);
                UserUtils.getInstance().getUser().setBirthDate(updatedValue);
                break;
            case "address":
                personal_data_tv_address.setText(updatedValue);
                UserUtils.getInstance().getUser().setAddress(updatedValue);
                break;
            case "sex":
                personal_data_tv_sex.setText(AppUtils.getSexFromCode(updatedValue));
                UserUtils.getInstance().getUser().setSex(updatedValue);
                break;
        }
    }

    /**
     * Flattens the province tree into the three picker lists and caches them in Constants. A
     * province with no cities gets one "" city holding one "" area, so every selectable index
     * exists. The lists are appended to, not replaced.
     */
    private void initCities(ArrayList<City> cs) {

        options1Items = cs;
        for (int i = 0; i < cs.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();

            if (cs.get(i).getChildren() != null) {

                for (int c = 0; c < cs.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                    String cityName = cs.get(i).getChildren().get(c).getName();
                    cityList.add(cityName);//添加城市

                    ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                    //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃

                    if (cs.get(i).getChildren().get(c).getChildren() == null || cs.get(i).getChildren().get(c).getChildren().size() == 0) {
                        city_AreaList.add("");
                    } else {

                        for (int d = 0; d < cs.get(i).getChildren().get(c).getChildren().size(); d++) {//该城市对应地区所有数据
                            String areaName = cs.get(i).getChildren().get(c).getChildren().get(d).getName();

                            city_AreaList.add(areaName);//添加该城市所有地区数据
                        }
                    }

                    province_AreaList.add(city_AreaList);//添加该省所有地区数据
                }
            } else {
                cityList.add("");
                ArrayList<String> areaList = new ArrayList<>();
                areaList.add("");
                province_AreaList.add(areaList);
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }

        // Cached globally so later openings, here or in a new instance, skip the fetch.
        Constants.PROVINCE = options1Items;
        Constants.CITIES = options2Items;
        Constants.AREAS = options3Items;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image results are recognized by ImagePicker's own result code rather than by RESULT_OK.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT || requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The first image is shown at once as the avatar and uploaded; uploadPicSuccess
                // records the returned value.
                if (!images.isEmpty()) {
                    imagePath = images.get(0).path;
                    AppUtils.setStudentIconFromActivity(this, imagePath, UserUtils.getInstance().getUser().getHeadName(), UserUtils.getInstance().getUser().getHeadColor());
                    mPresenter.uploadPic(new File(imagePath));
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // The edited name arrives as "returnValue" and is sent under the key "realName".
            setMap("realName", data.getStringExtra("returnValue"));
            mPresenter.update(map);
        }
    }

    @Override
    public void onClick(int which) {
        String value = "";
        switch (which) {
            case 1:
                value = "M";
                break;
            case 2:
                value = "F";
                break;
        }
        setMap("sex", value);
        mPresenter.update(map);
    }

    @Override
    public void getVenueSuccess(Venue venue) {
        // When the venue is null or the screen is finishing, the label shows the fixed prompt text
        // instead of a name.
        if (!isFinishing() && venue != null) {
            personal_data_tv_gym.setText(venue.getName());
        } else {
            personal_data_tv_gym.setText("请先设置常驻健身房");
        }
    }

    @Override
    protected void onResume() {
        // Refetched on every resume, which also covers returning from GymListActivity after
        // choosing a gym.
        super.onResume();
        mPresenter.getDefaultVenue();
    }

}
