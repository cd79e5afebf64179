/*
 * Shows a shared course-result card with native views: the student's icon, the course label,
 * score, rank and duration in minutes. The constructor stores the student as a Parcelable, the
 * result map as Serializable, the label, and the time already converted to minutes. initViews
 * reads them back and fills the text views, using get() for map entries so missing values show
 * "-". A checkbox toggles a mask view.
 */
package com.telridex.tjxapp.fragment.share;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;

import java.io.Serializable;
import java.util.Map;

public class HomeFragment extends BaseFragment {

    private Student mStudent;
    private Map<String, Object> mMap;
    private String mLabel;
    private Long mTime;

    /**
     * The system re-creates the fragment through this constructor; the data comes back from the
     * arguments.
     */
    public HomeFragment() {
    }

    /**
     * The map must be Serializable, or the cast throws ClassCastException; a null map is allowed
     * and makes get() return "-".
     */
    public HomeFragment(Student student, Map<String, Object> map, String label, Double time) {
        Bundle args = new Bundle();
        args.putParcelable("student", student);
        args.putSerializable("map", (Serializable) map);
        args.putString("label", label);
        // Null becomes 0. Otherwise the ms are whole minutes, truncated, e.g. 125999.7 -> 2.
        args.putLong("time", time == null ? 0L : (time.longValue() / 60000L));
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        mStudent = getArguments().getParcelable("student");
        mMap = (Map<String, Object>) getArguments().getSerializable("map");
        mLabel = getArguments().getString("label");
        // getLong returns a primitive, which is boxed into mTime. It is 0 when the key is absent.
        mTime = getArguments().getLong("time");
        AppUtils.setStudentIconFromView(getActivity(), getView(), mStudent);

        TextView courseName = findViewById(R.id.tv_course_name);
        TextView score = findViewById(R.id.tv_score);
        TextView rank = findViewById(R.id.tv_rank);
        TextView time = findViewById(R.id.tv_time);

        // A null label shows empty brackets "【】", and "Math" shows "【Math】".
        courseName.setText(String.format("【%s】", mLabel == null ? "" : mLabel));
        score.setText(get("totalScore"));
        rank.setText(get("rank"));
        // The minutes are shown with a unit suffix, e.g. 2 becomes "2分".
        time.setText(mTime + "分");
    }

    /**
     * Returns the entry's toString(), or "-" when the map is null, the key is absent or the value
     * is null. For example, {"rank": 3} gives "3" for "rank" and "-" for "totalScore".
     */
    public String get(String key) {
        if (mMap != null) {
            Object obj = mMap.get(key);
            return obj != null ? obj.toString() : "-";
        } else
            return "-";
    }

    @Override
    protected void initListeners() {
        CheckBox cb = findViewById(R.id.checkBox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View mask;
                // The mask is looked up on the first change and stored in the checkbox tag for
                // reuse. Checked shows it and unchecked sets it to GONE.
                if (buttonView.getTag() == null) {
                    mask = findViewById(R.id.mask);
                    buttonView.setTag(mask);
                } else {
                    mask = (View) buttonView.getTag();
                }
                mask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

}
