/*
 * Shows one appointment, loaded by the id in the launching intent's "appointmentId" extra, and
 * lets the user change its actions, course plan and time, then save, confirm or cancel it. Loading
 * runs in steps. initViews builds the lists and asks the presenter for the appointment.
 * getAppointment fills the screen through initDatas, which also creates the course-plan adapter,
 * and only then requests the course plan and the recent class records. Picker screens started with
 * request codes 0, 1 and 100 report back through onActivityResult, which edits mActions, mPlanId
 * and the order dates that setAppointment and transfer send. A successful save, cancel or time
 * change posts an EventBus event carrying the appointment id.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.ActionAdapter;
import com.telridex.tjxapp.adapter.CoursePlanItemAdapter;
import com.telridex.tjxapp.adapter.RecentlyClassRecordAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.AppointmentDetailsPresenter;
import com.telridex.tjxapp.mvp.view.AppointmentDetailsView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.loadding.LoadingAndRetryManager;
import com.telridex.tjxapp.utils.loadding.OnLoadingAndRetryListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppointmentDetailsActivity extends BaseMVPActivity<AppointmentDetailsView, AppointmentDetailsPresenter> implements AppointmentDetailsView {
    /**
     * Set in initDatas from the loaded appointment; click handlers and success callbacks read its
     * id and student, so they rely on a load having finished.
     */
    private Appointment mAppointment;
    /**
     * The same list instance is handed to ActionAdapter, so it is only cleared, filled or appended
     * in place and then followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<Action> mActions = new ArrayList<>();
    /**
     * The plan sent with the next save. It starts as the appointment's plan and is replaced when a
     * plan is picked under request code 1; getCoursePlanSuccess compares replies against it.
     */
    private String mPlanId;
    /**
     * Created anew in initDatas rather than in initViews, so it stays null until the first
     * appointment arrives.
     */
    private CoursePlanItemAdapter mCoursePlanItemAdapter;
    private ActionAdapter mActionAdapter;
    private LoadingAndRetryManager mLoadingAndRetryManager;

    private TextView appointment_details_tv_mobile;
    private TextView appointment_details_tv_name;
    private TextView appointment_details_tv_remark;
    private TextView appointment_details_tv_date;
    private TextView appointment_details_tv_time;

    private RecyclerView appointment_details_recyclerview_course_plan;
    private RecyclerView appointment_details_recyclerview_action;
    private TextView appointment_details_tv_course_plan_name;


    private RecyclerView appointment_details_recyclerview_classrecord;
    /**
     * Shared with RecentlyClassRecordAdapter and refreshed in place, the same way as mActions.
     */
    private List<ClassRecord> mClassRecords = new ArrayList<>();
    private RecentlyClassRecordAdapter mRecentlyClassRecordAdapter;

    /**
     * Supplies the layout shown while loading; the retry hook does nothing here.
     */
    private OnLoadingAndRetryListener mOnLoadingAndRetryListener = new OnLoadingAndRetryListener() {
        @Override
        public int generateLoadingLayoutId() {
            return R.layout.layout_loading;
        }

        @Override
        public void setRetryEvent(View retryView) {

        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLoadingAndRetryManager = LoadingAndRetryManager.generate(this, mOnLoadingAndRetryListener);
        // The loading layout covers the content until getAppointment calls showContent.
        mLoadingAndRetryManager.showLoading();

        appointment_details_tv_mobile = findViewById(R.id.appointment_details_tv_mobile);
        appointment_details_tv_name = findViewById(R.id.appointment_details_tv_name);
        appointment_details_tv_date = findViewById(R.id.appointment_details_tv_date);
        appointment_details_tv_time = findViewById(R.id.appointment_details_tv_time);
        appointment_details_tv_course_plan_name = findViewById(R.id.appointment_details_tv_course_plan_name);
        appointment_details_tv_remark = findViewById(R.id.appointment_details_tv_remark);

        appointment_details_recyclerview_course_plan = findViewById(R.id.appointment_details_recyclerview_course_plan);
        appointment_details_recyclerview_action = findViewById(R.id.appointment_details_recyclerview_action);
        initCoursePlanRecyclerView();
        initActionRecyclerView();

        appointment_details_recyclerview_classrecord = findViewById(R.id.appointment_details_recyclerview_classrecord);
        initClassrecordRecyclerView();

        // Starts the load chain; the rest of this screen's data waits for getAppointment.
        mPresenter.getAppointment(getIntent().getStringExtra("appointmentId"));
    }

    private void initClassrecordRecyclerView() {
        appointment_details_recyclerview_classrecord.setLayoutManager(new LinearLayoutManager(mContext));
        appointment_details_recyclerview_classrecord.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(mContext, 1.0F), ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        mRecentlyClassRecordAdapter = new RecentlyClassRecordAdapter(mContext, mClassRecords);
        appointment_details_recyclerview_classrecord.setAdapter(mRecentlyClassRecordAdapter);
    }

    private void initActionRecyclerView() {
        appointment_details_recyclerview_action.setLayoutManager(new LinearLayoutManager(mContext));
        mActionAdapter = new ActionAdapter(mContext, mActions);
        // The empty layout shows when the appointment has no actions.
        mActionAdapter.setEmptyLayout(R.layout.layout_appointment_empty);
        appointment_details_recyclerview_action.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.small_margin), ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        appointment_details_recyclerview_action.setAdapter(mActionAdapter);
    }

    private void initCoursePlanRecyclerView() {
        // Only the layout manager is set here; initDatas attaches a fresh adapter on each load.
        appointment_details_recyclerview_course_plan.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.appointment_details_fl_content).setOnClickListener(this);

        findViewById(R.id.appointment_details_fl_plan).setOnClickListener(this);
        findViewById(R.id.appointment_details_btn_cancel).setOnClickListener(this);
        findViewById(R.id.appointment_details_btn_confirm).setOnClickListener(this);
        findViewById(R.id.appointment_details_ll_time).setOnClickListener(this);

        // 不可编辑时，隐藏操作按钮并禁止修改
        if (!getIntent().getBooleanExtra("isEdit", true)) {
            ((ViewGroup)findViewById(R.id.appointment_details_btn_confirm).getParent()).setVisibility(View.GONE);
            // These calls come after the listeners are set because setOnClickListener makes a view
            // clickable again. A missing "isEdit" extra counts as editable.
            findViewById(R.id.appointment_details_ll_time).setClickable(false);
            findViewById(R.id.appointment_details_fl_plan).setClickable(false);
            findViewById(R.id.appointment_details_fl_content).setClickable(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this screen for another appointment: the loading layout returns and
        // the whole load chain reruns for the new id.
        mLoadingAndRetryManager.showLoading();
        mPresenter.getAppointment(intent.getStringExtra("appointmentId"));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.appointment_details_fl_content:
                // Request code 0 returns one new action, which is appended to the list.
                startActivityForResult(new Intent(mContext, AddProjectListActivity.class), 0);
                break;
            case R.id.appointment_details_fl_plan:
                // Request code 1 returns a chosen plan; the appointment's student goes along under
                // "student".
                startActivityForResult(new Intent(mContext, SelectedCoursePlanActivity.class).putExtra("student", mAppointment.getStudent()), 1);
                break;
            case R.id.appointment_details_btn_cancel:
                new AlertDialogCompat(mContext).setmsg("您是否真的要取消预约?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel is sent only from the dialog's positive button; cancelSuccess
                        // then closes the screen.
                        mPresenter.cancelAppointment(mAppointment.getAppointmentId());
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.appointment_details_btn_confirm:
                // A plain save goes out with isConfirm false; confirm(String) sends the same edits
                // again with true once the user agrees.
                setAppointment(false);
                break;
            case R.id.appointment_details_ll_time:
                // The current start time goes along under "startDateTime"; the result under code
                // 100 applies the new time at once.
                startActivityForResult(new Intent(mContext, SelectedTimeActivity.class).putExtra("startDateTime", mOrderBeginDate), 100);
                break;
            case R.id.course_details_tv_transfer_course:
                startActivityForResult(new Intent(mContext, TransferCourseActivity.class).putExtra("appointment", mAppointment), 2);
                break;
        }
    }

    private void setAppointment(boolean isConfirm) {
        // Sends the current edits: the loaded appointment's id, mPlanId and the whole action list,
        // including actions added since loading.
        mPresenter.set(mAppointment.getAppointmentId(), mPlanId, mActions ,isConfirm);
    }

    /**
     * Asks the user to accept message s; its positive button sends the same edits again with
     * isConfirm true.
     */
    public void confirm(String s) {
        new AlertDialogCompat(mContext).setmsg(s).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setAppointment(true);
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public void getAppointment(Appointment appointment) {
        // mPlanId is set before getCoursePlan is requested, since the reply is matched against it.
        mPlanId = appointment.getPlanId();
        // initDatas runs before getCoursePlan so that mCoursePlanItemAdapter exists when the plan
        // reply arrives.
        initDatas(appointment);
        mLoadingAndRetryManager.showContent();
        mPresenter.getCoursePlan(appointment.getPlanId());
        mPresenter.getRecentlyClassRecords(appointment.getStudentId(), 1);
    }

    @Override
    public void getCoursePlanSuccess(CoursePlan coursePlan) {
        // Drops a null reply and one for a plan no longer chosen, for example the load-time plan
        // reply arriving after another plan was picked.
        if (coursePlan == null || !coursePlan.getPlanId().equals(mPlanId)) {
            return;
        }
        mCoursePlanItemAdapter.setNums(coursePlan.getNums());
        // Progress is the number of used lessons: nums 10 and remainderNum 4 give current 6, and
        // the list scrolls to position 6.
        mCoursePlanItemAdapter.setCurrentNum(coursePlan.getNums() - coursePlan.getRemainderNum());
        mCoursePlanItemAdapter.setPlanId(coursePlan.getPlanId());
        mCoursePlanItemAdapter.notifyDataSetChanged();
        appointment_details_recyclerview_course_plan.smoothScrollToPosition(coursePlan.getNums() - coursePlan.getRemainderNum());
        if (coursePlan.getCourseCategory() != null) {
            appointment_details_tv_course_plan_name.setText(coursePlan.getCourseCategory().getName());
        }
    }

    @Override
    public void getRecentlyClassRecordListSuccess(List<ClassRecord> classRecords) {
        // Replaced in place so the adapter, which holds this list, sees the new records.
        mClassRecords.clear();
        mClassRecords.addAll(classRecords);
        mRecentlyClassRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelSuccess() {
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.CancelAppointment, mAppointment.getAppointmentId()));
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void setSuccess() {
        // Both a save and a time change post SetAppointment, but only a save closes the screen.
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.SetAppointment, mAppointment.getAppointmentId()));
        // No data: only a cancel hands back the appointmentId that a course slot drops.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Raw date strings from the appointment or the time picker; AppUtils formats them for display,
     * and transfer sends them unformatted.
     */
    private String mOrderBeginDate;
    private String mOrderEndDate;

    private void initDatas(Appointment appointment) {
        mAppointment = appointment;
        // Cleared even when content is null, so a reload without actions leaves the list empty;
        // the notifyDataSetChanged further down refreshes that case.
        mActions.clear();
        if (appointment.getContent() != null) {
            mActions.addAll(appointment.getContent());
            mActionAdapter.notifyDataSetChanged();
        }

        Student student = appointment.getStudent();
        appointment_details_tv_name.setText(student.getRealName());
        // Puts a person icon at the left and, at the right, a man or woman badge chosen by
        // AppUtils.getSexFromCode_b.
        appointment_details_tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, AppUtils.getSexFromCode_b(student.getSex()) ? R.drawable.word_man : R.drawable.word_woman , 0);
        appointment_details_tv_mobile.setText(student.getMobile());
        AppUtils.setStudentIconFromActivity(this, appointment.getStudent());
        // A fresh adapter with zero counts on each load drops progress from a previous appointment
        // until getCoursePlanSuccess fills it in.
        mCoursePlanItemAdapter = new CoursePlanItemAdapter(mContext, 0, 0);
        appointment_details_recyclerview_course_plan.setAdapter(mCoursePlanItemAdapter);

        // TextUtils.isEmpty treats null and "" alike, and the remark's parent row is hidden in
        // both cases.
        if (TextUtils.isEmpty(appointment.getRemark())) {
            ((View)appointment_details_tv_remark.getParent()).setVisibility(View.GONE);
        } else {
            ((View)appointment_details_tv_remark.getParent()).setVisibility(View.VISIBLE);
            appointment_details_tv_remark.setText(appointment.getRemark());
        }
        mActionAdapter.notifyDataSetChanged();

        // Kept in fields because the time picker and transfer read them later.
        mOrderBeginDate = appointment.getOrderBeginDate();
        mOrderEndDate = appointment.getOrderEndDate();

        appointment_details_tv_date.setText(AppUtils.getAppointmentDate(mOrderBeginDate));
        appointment_details_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mOrderBeginDate, mOrderEndDate));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled picker changes nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                Action action = data.getParcelableExtra("action");
                // Appended to the shared list without a duplicate check.
                mActions.add(action);
                mActionAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                CoursePlan coursePlan = data.getParcelableExtra("coursePlan");
                // Same update as getCoursePlanSuccess but without the planId check, because this
                // plan becomes mPlanId right here.
                mPlanId = coursePlan.getPlanId();
                mCoursePlanItemAdapter.setNums(coursePlan.getNums());
                mCoursePlanItemAdapter.setCurrentNum(coursePlan.getNums() - coursePlan.getRemainderNum());
                mCoursePlanItemAdapter.setPlanId(coursePlan.getPlanId());
                mCoursePlanItemAdapter.notifyDataSetChanged();
                appointment_details_recyclerview_course_plan.smoothScrollToPosition(coursePlan.getNums() - coursePlan.getRemainderNum());
                if (coursePlan.getCourseCategory() != null) {
                    appointment_details_tv_course_plan_name.setText(coursePlan.getCourseCategory().getName());
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Sets result code -2 without finishing; a later cancelSuccess or setSuccess replaces
            // it with RESULT_OK.
            setResult(-2);
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            mOrderBeginDate = data.getStringExtra("startDateTime");
            mOrderEndDate = data.getStringExtra("endDateTime");
            appointment_details_tv_date.setText(AppUtils.getAppointmentDate(mOrderBeginDate));
            appointment_details_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mOrderBeginDate, mOrderEndDate));
            // The new time is shown and sent at once, without waiting for save; transferSuccess
            // then posts SetAppointment and keeps the screen open.
            mPresenter.transfer(mAppointment.getAppointmentId(), mOrderBeginDate, mOrderEndDate, null);
        }
    }

    @Override
    public void transferSuccess() {
        // Lets other screens refresh after a time change while this one stays open.
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.SetAppointment, mAppointment.getAppointmentId()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_details;
    }
}
