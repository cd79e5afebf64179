/*
 * Form for adding a new student or, when the launching intent carries a student extra, editing
 * that student, in which case the fields are prefilled and the title changes. Birthday and sex are
 * chosen through a date picker and an action sheet, and the address through a three-level
 * province, city and area picker whose lists are loaded through the presenter once and then cached
 * in Constants. Submitting hands the form texts to the presenter, and its success callback posts a
 * student-change event over EventBus and returns the saved student to the caller as the result.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.listener.EditTextWatcher;
import com.telridex.tjxapp.mvp.model.City;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.AddStudentPresenter;
import com.telridex.tjxapp.mvp.view.AddStudentView;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加学员
 */

public class AddStudentActivity extends BaseMVPActivity<AddStudentView, AddStudentPresenter>
        implements AddStudentView, ActionSheetDialog.OnSheetItemClickListener {
    private TextView add_student_et_name, add_student_et_address, add_student_et_mobile;
    private TextView add_student_tv_date, add_student_tv_sex;
    private EditText add_student_et_height;
    private Student mStudent;

    /**
     * Sent to the presenter on submit; it changes only through the sex action sheet or from the
     * edited student.
     */
    private String sex = "M"; // M = 男, F = 女
    private String birthday;
    /**
     * Parallel picker lists: options2Items.get(i) holds the city names of province i, and
     * options3Items.get(i).get(j) holds the area names of city j in that province.
     */
    private ArrayList<City> options1Items;
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Picker indexes of the chosen province, city and area; -1 means not chosen yet.
     */
    private int cur1 = -1, cur2 = -1, cur3 = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_student;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        add_student_et_name = findViewById(R.id.add_student_et_name);
        add_student_et_address = findViewById(R.id.add_student_et_address);
        add_student_et_mobile = findViewById(R.id.add_student_et_mobile);
        add_student_tv_date = findViewById(R.id.add_student_tv_date);
        add_student_tv_sex = findViewById(R.id.add_student_tv_sex);
        add_student_et_height = findViewById(R.id.add_student_et_height);

        // A non-null student puts the screen in edit mode: its id is sent on submit so the
        // presenter can update rather than add.
        mStudent = getIntent().getParcelableExtra("student");
        if (mStudent != null) {
            TitleBar titleBar = findViewById(R.id.titlebar);
            titleBar.setTitleText("修改学员");
            add_student_et_name.setText(mStudent.getRealName());
            add_student_et_mobile.setText(mStudent.getMobile());
            add_student_tv_sex.setText(AppUtils.getSexFromCode(mStudent.getSex()));
            add_student_tv_date.setText(mStudent.getBirthDate());
            add_student_et_address.setText(mStudent.getAddress());
            add_student_et_height.setText(mStudent.getLastHeight() + "");
            sex = mStudent.getSex();
        }
    }

    @Override
    protected void initListeners() {
        add_student_tv_date.setOnClickListener(this);
        add_student_tv_sex.setOnClickListener(this);
        findViewById(R.id.add_student_ll_address).setOnClickListener(this);
        add_student_et_height.addTextChangedListener(new EditTextWatcher(add_student_et_height, 1));
    }

    @Override
    public void success(Student student) {
        // Posted before finishing so screens subscribed to student events can refresh.
        EventBus.getDefault().post(new EventBusBean(EventBusBean.Type.Student));

        // In edit mode the local copy is updated from the form, but the result carries the student
        // returned by the presenter.
        if (mStudent != null) {
            mStudent.setRealName(add_student_et_name.getText().toString());
            mStudent.setMobile(add_student_et_mobile.getText().toString());
            mStudent.setSex(sex);
        }
        setResult(Activity.RESULT_OK, getIntent().putExtra("student", student));
        finish();
    }

    @Override
    public void getCities(ArrayList<City> cities) {
        initCities(cities);
        showPickerView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_student_ll_address:
                // No cached region data yet: request it and let getCities open the picker once the
                // data arrives.
                if (Constants.PROVINCE == null) {
                    mPresenter.getRegions();
                    return;
                }
                // Region lists cached by an earlier load are reused instead of being requested
                // again.
                if (options1Items == null) {
                    options1Items = Constants.PROVINCE;
                    options2Items = Constants.CITIES;
                    options3Items = Constants.AREAS;
                }
                showPickerView();
                break;
            // 选生日
            case R.id.add_student_tv_date:
                hideKeyBoard();
                Calendar selectedDate = Calendar.getInstance();
                // Existing birthday text, in the same yyyy-MM-dd format that formatDate writes,
                // preselects that date; otherwise today is preselected.
                if (!add_student_tv_date.getText().toString().isEmpty())
                    selectedDate.setTime(DateUtils.strToDate(add_student_tv_date.getText().toString(), "yyyy-MM-dd"));
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                // The selectable range runs from January 1 of the year 120 years before the
                // current one up to now, so a future birthday can't be picked.
                startDate.set(Calendar.MONTH, 0);
                startDate.set(Calendar.DAY_OF_MONTH, 1);
                startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 120); // 120年前
                TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        birthday = formatDate(date);
                        add_student_tv_date.setText(birthday);
                    }
                }).setRangDate(startDate, endDate)
                        .setType(TimePickerView.Type.YEAR_MONTH_DAY).isCenterLabel(false)
                        .build();
                timePickerView.setDate(selectedDate);
                timePickerView.show();
                break;
            case R.id.add_student_tv_sex:
                new ActionSheetDialog(mContext)
                        .addSheetItem(getString(R.string.man), ActionSheetDialog.SheetItemColor.Blue,
                                this)
                        .addSheetItem(getString(R.string.woman), ActionSheetDialog.SheetItemColor.Blue,
                                this)
                        .builder().show();
                break;
            // 提交
            default:
                // Every other click is the submit action and sends the raw texts; the date text is
                // used rather than birthday, so a date prefilled in edit mode is kept. A null id
                // means a new student.
                mPresenter.addOrUpdateStudent(mStudent == null ? null : mStudent.getStudentId(),
                        add_student_et_mobile.getText().toString(), add_student_et_name.getText().toString(),
                        add_student_et_height.getText().toString(), add_student_et_address.getText().toString(),
                        add_student_tv_date.getText().toString(), sex);
                break;
        }
    }

    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    @Override
    public void onClick(int which) {
        // The sheet items were added man first and woman second, and which values 1 and 2 map to
        // them in that order; any other value leaves sex unchanged.
        switch (which) {
            case 1:
                sex = "M";
                add_student_tv_sex.setText(R.string.man);
                break;
            case 2:
                sex = "F";
                add_student_tv_sex.setText(R.string.woman);
                break;
        }
    }

    // 选择城市
    private void showPickerView() {
        // Before the first selection, indexes are recovered from the edited student's stored
        // address if possible; any level still unknown falls back to the first entry.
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
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Joins the names with single spaces, the same format initAddressIndex splits on
                // when it restores the selection.
                String tx = options1Items.get(options1).getName()
                        + " " + options2Items.get(options1).get(options2)
                        + " " + options3Items.get(options1).get(options2).get(options3);
                // Remembered so that reopening the picker starts at the last choice.
                cur1 = options1;
                cur2 = options2;
                cur3 = options3;
                add_student_et_address.setText(tx);
            }
        }).isDialog(true)
                .setTitleText("城市选择")
                .setDividerColor(ActivityCompat.getColor(mContext, R.color.app_bg_gray)).setTextColorCenter(0xff000000)
                .setContentTextSize(16).setOutSideCancelable(true)
                .build();
        pvOptions.setSelectOptions(cur1, cur2, cur3);
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Flattens the region tree into the parallel picker lists, appending to options2Items and
     * options3Items. A province without children gets one empty city with one empty area, and a
     * city without areas gets one empty area, so every index the picker can reach exists at all
     * three levels.
     */
    private void initCities(ArrayList<City> cities) {
        options1Items = cities;
        for (int i = 0; i < options1Items.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();

            ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();

            if (options1Items.get(i).getChildren() != null) {
                for (int j = 0; j < options1Items.get(i).getChildren().size(); j++) {
                    cityList.add(options1Items.get(i).getChildren().get(j).getName());
                    ArrayList<String> areaList = new ArrayList<>();
                    if (options1Items.get(i).getChildren().get(j).getChildren() != null
                            && options1Items.get(i).getChildren().get(j).getChildren().size() != 0) {
                        for (int k = 0; k < options1Items.get(i).getChildren().get(j).getChildren().size(); k++) {
                            areaList.add(options1Items.get(i).getChildren().get(j).getChildren().get(k).getName());
                        }
                    } else {
                        areaList.add("");
                    }
                    provinceAreaList.add(areaList);
                }
            } else {
                cityList.add("");
                ArrayList<String> cityArea = new ArrayList<>();
                cityArea.add("");
                provinceAreaList.add(cityArea);
            }

            options2Items.add(cityList);

            options3Items.add(provinceAreaList);
        }

        // Cached statically so later address taps skip the region request.
        Constants.PROVINCE = options1Items;
        Constants.CITIES = options2Items;
        Constants.AREAS = options3Items;
    }

    /**
     * Matches the edited student's address, split on spaces, against the region names level by
     * level and sets cur1, cur2 and cur3 for the parts that match, leaving unmatched levels at -1.
     * A city saved without areas was written as "P C " with a trailing space, which split turns
     * into two parts, so cur3 stays -1 and showPickerView later uses 0.
     */
    private void initAddressIndex() {
        if (mStudent == null) {
            return;
        }

        ArrayList<City> cities = Constants.PROVINCE;

        String address = mStudent.getAddress();
        if (!TextUtils.isEmpty(address)) {
            String[] split = address.split(" ");
            if (split.length > 0) {
                for (int i = 0; i < cities.size(); i++) {
                    String provinceName = cities.get(i).getName();
                    if (split[0].equals(provinceName)) {
                        cur1 = i;
                    }
                    // Cities are searched only in the province whose name matched.
                    if (cur1 == i && cities.get(i).getChildren() != null && split.length > 1) {
                        for (int j = 0; j < cities.get(i).getChildren().size(); j++) {
                            String cityName = cities.get(i).getChildren().get(j).getName();
                            if (split[1].equals(cityName)) {
                                cur2 = j;
                            }
                            // Areas are searched only in the city at j that just matched, and a
                            // matching area ends the whole search.
                            if (cur2 == j && cities.get(i).getChildren().get(j).getChildren() != null
                                    && cities.get(i).getChildren().get(j).getChildren().size() != 0 && split.length > 2) {
                                for (int k = 0; k < cities.get(i).getChildren().get(j).getChildren().size(); k++) {
                                    String areaName = cities.get(i).getChildren().get(j).getChildren().get(k).getName();
                                    if (split[2].equals(areaName)) {
                                        cur3 = k;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // 如果匹配到省, 就不再匹配其他省
                    if (cur1 != -1) {
                        break;
                    }
                }
            }
        }
    }
}
