/*
 * Screen for booking an appointment for one student, who is passed in the launching Intent. The
 * user picks a time, a course plan and projects on sub-screens started for results under request
 * codes 2, 1 and 0. Each result updates the fields that are later sent to the presenter. The
 * screen also loads the student's recent class records into a list on open. Submitting goes
 * through the presenter; it may call confirm with a message, and accepting that resends the
 * request with the confirm flag set. A successful add returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.ActionAdapter;
import com.telridex.tjxapp.adapter.CoursePlanItemAdapter;
import com.telridex.tjxapp.adapter.RecentlyClassRecordAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.AddAppointmentDetailsPresenter;
import com.telridex.tjxapp.mvp.view.AddAppointmentDetailsView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAppointmentDetailsActivity
        extends BaseMVPActivity<AddAppointmentDetailsView, AddAppointmentDetailsPresenter>
        implements AddAppointmentDetailsView {

    private RecyclerView add_appointment_details_recyclerview_action;
    private EditText add_appointment_details_et_remark;
    private RecyclerView add_appointment_details_recyclerview_classrecord;

    private TextView add_appointment_details_tv_name;
    private TextView add_appointment_details_tv_mobile;

    private TextView add_appointment_details_tv_time;
    private TextView add_appointment_details_tv_date;

    private TextView add_appointment_details_tv_course_plan_name;
    private RecyclerView appointment_details_recyclerview_course_plan;

    /**
     * Read from the "student" Intent extra in initViews; most of the screen dereferences it, so it
     * must be present.
     */
    private Student mStudent;
    /**
     * Projects picked on AddProjectListActivity, in pick order; the same list is handed to
     * mActionAdapter and sent with the appointment.
     */
    private List<Action> mActions = new ArrayList<>();
    /**
     * Starts empty and only grows as getRecentlyClassRecordListSuccess appends results.
     */
    private List<ClassRecord> mClassRecords = new ArrayList<>();

    private ActionAdapter mActionAdapter;
    private RecentlyClassRecordAdapter mRecentlyClassRecordAdapter;

    /**
     * Start and end of the chosen time slot, taken from the Intent or from SelectedTimeActivity;
     * both stay null until one of those sets them.
     */
    private String mBeginOrderDate;
    private String mEndOrderDate;

    /**
     * Null until a plan is chosen on SelectedCoursePlanActivity; passed to the presenter as it
     * stands.
     */
    private String mPlanId;

    private CoursePlanItemAdapter mCoursePlanItemAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_appointment_details;
    }

    @Override
    protected void initListeners() {
        // Each of these rows opens a picker in onClick; the activity itself is the listener.
        findViewById(R.id.add_appointment_details_ll_time).setOnClickListener(this);
        findViewById(R.id.add_appointment_details_fl_content).setOnClickListener(this);
        findViewById(R.id.add_appointment_details_ll_plan).setOnClickListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mStudent = getIntent().getParcelableExtra("student");

        add_appointment_details_tv_time = findViewById(R.id.add_appointment_details_tv_time);
        add_appointment_details_tv_date = findViewById(R.id.add_appointment_details_tv_date);

        add_appointment_details_tv_mobile = findViewById(R.id.add_appointment_details_tv_mobile);
        add_appointment_details_tv_name = findViewById(R.id.add_appointment_details_tv_name);
        add_appointment_details_tv_course_plan_name = findViewById(R.id.add_appointment_details_tv_course_plan_name);

        add_appointment_details_tv_name.setText(mStudent.getRealName());
        // Left drawable is the person icon and the right one is chosen by the student's sex code
        // (true shows the man word, otherwise the woman word).
        add_appointment_details_tv_name.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.person
                , 0
                , AppUtils.getSexFromCode_b(mStudent.getSex()) ? R.drawable.word_man : R.drawable.word_woman
                , 0);
        add_appointment_details_tv_mobile.setText(mStudent.getMobile());

        add_appointment_details_et_remark = findViewById(R.id.add_appointment_details_et_remark);

        appointment_details_recyclerview_course_plan = findViewById(R.id.appointment_details_recyclerview_course_plan);
        // The three lists must be set up before the presenter call below, because its callback and
        // the empty-layout call use the adapters created here.
        initCoursePlanRecyclerView();

        add_appointment_details_recyclerview_action = findViewById(R.id.add_appointment_details_recyclerview_action);
        initActionRecyclerView();

        add_appointment_details_recyclerview_classrecord = findViewById(R.id.add_appointment_details_recyclerview_classrecord);
        initClassrecordRecyclerView();

        AppUtils.setStudentIconFromActivity(mContext, mStudent);

        // Starts loading recent class records; results arrive in
        // getRecentlyClassRecordListSuccess.
        mPresenter.getRecentlyClassRecords(mStudent.getStudentId(), 1);

        mActionAdapter.setEmptyLayout(R.layout.layout_appointment_empty);


        mBeginOrderDate = getIntent().getStringExtra("startDateTime");
        mEndOrderDate = getIntent().getStringExtra("endDateTime");

        // With a start time from the launcher, both date and time labels are filled from it.
        // Without one, the time label shows a prompt and the date shows today.
        if (mBeginOrderDate != null) {
            add_appointment_details_tv_date.setText(AppUtils.getAppointmentDate(mBeginOrderDate));
            add_appointment_details_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mBeginOrderDate, mEndOrderDate));
        } else {
            add_appointment_details_tv_time.setText("请选择");
            add_appointment_details_tv_date.setText(AppUtils.getAppointmentDate(DateUtils.getNow()));
        }
    }

    private void initClassrecordRecyclerView() {
        add_appointment_details_recyclerview_classrecord.setLayoutManager(new LinearLayoutManager(mContext));

        // Vertical divider one dp thick, converted to pixels for the current density.
        add_appointment_details_recyclerview_classrecord.addItemDecoration(
                new RecycleViewDivider(mContext
                        , LinearLayoutManager.VERTICAL
                        , DensityUtils.dp2px(mContext, 1)
                        , ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        mRecentlyClassRecordAdapter = new RecentlyClassRecordAdapter(mContext, mClassRecords);

        add_appointment_details_recyclerview_classrecord.setAdapter(mRecentlyClassRecordAdapter);
    }

    private void initActionRecyclerView() {
        add_appointment_details_recyclerview_action.setLayoutManager(new LinearLayoutManager(mContext));

        // Separators use the small_margin dimension in pixels and the gray background color.
        add_appointment_details_recyclerview_action.addItemDecoration(
                new RecycleViewDivider(mContext
                        , LinearLayoutManager.HORIZONTAL
                        , getResources().getDimensionPixelSize(R.dimen.small_margin)
                        , ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        mActionAdapter = new ActionAdapter(mContext, mActions);
        mActionAdapter.setEmptyLayout(R.layout.layout_appointment_empty);
        add_appointment_details_recyclerview_action.setAdapter(mActionAdapter);
    }

    private void initCoursePlanRecyclerView() {
        appointment_details_recyclerview_course_plan.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Starts with zeros; a chosen plan later fills in its counts and id in onActivityResult.
        mCoursePlanItemAdapter = new CoursePlanItemAdapter(mContext, 0, 0);
        appointment_details_recyclerview_course_plan.setAdapter(mCoursePlanItemAdapter);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_appointment_details_ll_time:
                // Passes the current start time, which may be null, to the time picker. The
                // request codes 2, 0 and 1 used here must match the branches in onActivityResult.
                startActivityForResult(new Intent(mContext, SelectedTimeActivity.class)
                        .putExtra("startDateTime", mBeginOrderDate), 2);
                break;

            case R.id.add_appointment_details_fl_content:
                startActivityForResult(new Intent(mContext, AddProjectListActivity.class), 0);
                break;

            case R.id.add_appointment_details_ll_plan:
                startActivityForResult(new Intent(mContext, SelectedCoursePlanActivity.class)
                        .putExtra("student", mStudent), 1);
                break;

            // Any other clicked view that reaches this listener submits the appointment without
            // the confirm flag.
            default:
                addAppointment(false);
        }

    }

    /**
     * Collects the remark text and the current plan, time and projects at the moment of submit.
     * checkConfirm is true only when resent from the confirm dialog.
     */
    private void addAppointment(boolean checkConfirm) {
        String remark = add_appointment_details_et_remark.getText().toString();
        mPresenter.appointment(mStudent.getStudentId(), mPlanId, mBeginOrderDate, mEndOrderDate, remark, mActions, checkConfirm);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only when the sub-screen returns RESULT_OK; a cancelled picker leaves
        // the current values as they are.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 添加项目
            if (data != null) {
                // Each returned project is appended, so picking the same project twice adds it
                // twice.
                Action action = data.getParcelableExtra("action");
                mActions.add(action);
                mActionAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                CoursePlan coursePlan = data.getParcelableExtra("coursePlan");

                mPlanId = coursePlan.getPlanId();

                mCoursePlanItemAdapter.setNums(coursePlan.getNums());
                // Current position is the used sessions: with nums 10 and remainderNum 3 it
                // becomes 7, and the list scrolls to item 7.
                mCoursePlanItemAdapter.setCurrentNum(coursePlan.getNums() - coursePlan.getRemainderNum());
                mCoursePlanItemAdapter.setPlanId(coursePlan.getPlanId());

                mCoursePlanItemAdapter.notifyDataSetChanged();
                appointment_details_recyclerview_course_plan.smoothScrollToPosition(coursePlan.getNums() - coursePlan.getRemainderNum());
                // The course category may be absent; the plan name label then keeps its earlier
                // text.
                if (coursePlan.getCourseCategory() != null) {
                    add_appointment_details_tv_course_plan_name.setText(coursePlan.getCourseCategory().getName());
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The picker returns both ends of the slot, and they replace any earlier choice.
            mBeginOrderDate = data.getStringExtra("startDateTime");
            mEndOrderDate = data.getStringExtra("endDateTime");
            add_appointment_details_tv_date.setText(AppUtils.getAppointmentDate(mBeginOrderDate));
            add_appointment_details_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mBeginOrderDate, mEndOrderDate));

        }
    }

    @Override
    public void addSuccess() {
        // Tells the launching screen that an appointment was added before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void getRecentlyClassRecordListSuccess(final List<ClassRecord> classRecords) {
        // Appends to the existing records, so repeated callbacks add to the list rather than
        // replace it.
        mClassRecords.addAll(classRecords);
        mRecentlyClassRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void confirm(final String msg) {
        // The dialog shows the given message; OK resends the same fields with checkConfirm set to
        // true, and Cancel closes it without submitting.
        new AlertDialogCompat(mContext)
                .setmsg(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        addAppointment(true);
                    }
                }).setNegativeButton("取消", null).show();
    }


}
