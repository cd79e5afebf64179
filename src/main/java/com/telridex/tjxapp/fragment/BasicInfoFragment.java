/*
 * Shows one student's details in read-only text views, taken from the "student" Parcelable
 * argument. An edit icon opens AddStudentActivity for that student.
 */
package com.telridex.tjxapp.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddStudentActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;

public class BasicInfoFragment extends BaseFragment {
    private TextView basic_info_tv_name;
    private TextView basic_info_tv_address;
    private TextView basic_info_tv_sex;
    private TextView basic_info_tv_mobile;
    private TextView basicInfoTvBirthday;
    private TextView basic_info_tv_age;
    private TextView basic_info_tv_height;

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_basic_info;
    }

    @Override
    protected void initViews() {
        basic_info_tv_name = findViewById(R.id.basic_info_tv_name);
        basic_info_tv_address = findViewById(R.id.basic_info_tv_address);
        basic_info_tv_sex = findViewById(R.id.basic_info_tv_sex);
        basic_info_tv_mobile = findViewById(R.id.basic_info_tv_mobile);
        basicInfoTvBirthday = findViewById(R.id.basic_info_tv_birthday);
        basic_info_tv_age = findViewById(R.id.basic_info_tv_age);
        basic_info_tv_height = findViewById(R.id.basic_info_tv_height);
        // The arguments must hold a "student" entry, because setStudent reads its fields without
        // null checks. The variable is final so the click listener can capture it. The edit screen
        // therefore always receives this first student, even after setStudent is later called with
        // another.
        final Student student = getArguments().getParcelable("student");
        setStudent(student);
        findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddStudentActivity.class);
                intent.putExtra("student", student);
                startActivity(intent);
            }
        });

    }

    /**
     * Can be called again after initViews to show another student; it needs the text views bound
     * first.
     */
    public void  setStudent(Student student){
        basic_info_tv_name.setText(student.getRealName());
        basic_info_tv_address.setText(student.getAddress());
        basic_info_tv_sex.setText(AppUtils.getSexFromCode(student.getSex()));
        basic_info_tv_mobile.setText(student.getMobile());
        // Appending "" turns the value into a String, so setText shows it as text; a bare int
        // would be read as a string resource id.
        basic_info_tv_age.setText(student.getAge() + "");
        basic_info_tv_height.setText(student.getLastHeight() + "");
        basicInfoTvBirthday.setText(getBirthday(student.getBirthDate()));

    }


   /**
    * A null birth date shows as an empty field.
    */
   String getBirthday(String birthDate){
       return  birthDate!=null? birthDate:"";
    }


}
