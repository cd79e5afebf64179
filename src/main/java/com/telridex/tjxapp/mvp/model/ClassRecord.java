/*
 * Holds the data for one class session of a student with a teacher: ids and dates as strings, the
 * linked plan, course type, student and teacher objects, and live values such as current heart
 * rate, battery level and connection state. Incoming samples go into tempData through addTempData
 * and come out one at a time through getTempDataItem, which waits until a sample is there, while
 * data keeps recent samples that getLastData reads from its end. isUpdate lets callers act at most
 * once per wall-clock second. Only some fields cross a Parcel, and writeToParcel and the Parcel
 * constructor must keep the same order.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telridex.tjxapp.utils.AppUtils;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上课记录类
 */

public class ClassRecord implements Parcelable {
    // 上课的状态
    public static final int START = 1;
    /**
     * Together with START these are the values kept in state; setState accepts any int without
     * checking it against them.
     */
    public static final int PAUSE = 2;
    public static final int STOP = 3;

    // 判断当前设备的连接状态
    public enum ConnectState{
        /**
         * CONNECTING is the starting value of currentConnectState; only setCurrentConnectState
         * changes it.
         */
        CONNECTING, CONNECTED, CONNECT_FAILED
    }

    // 记录上次更新的时间（秒）
    private long lastUpdateTime;

    /**
     * bodyTestContrast and coursePlan are not written to a Parcel, so a copy rebuilt through
     * CREATOR has both null.
     */
    private BodyTestContrast bodyTestContrast;//身体测试对比
    private String recordId;    //上课ID
    private CoursePlan coursePlan;//课程信息
    private HeartData heartData;
    private String tainingTime;   //上课时间
    private String startDate;   //上课的年月日信息
    private String teacherId;    //教练id
    private String studentId;    //学生id
    private String beginDate;    //开始上课时间
    private String serialNumber;    //课程的排课序号
    private String courseCid;    //课程类别编号
    private String planId;    //课程计划ID
    private String createDate;    //创建时间
    private String appointmentId;    //预约ID
    private String batchId;    //批次号
    private String isDelete;    //是否删除
    private String lineColor;    //折线颜色
    private CourseType courseCategory;    //课程分类
    private Student student;    //学生信息
    /**
     * status is a separate int from state below; it is parceled, but no constants for it exist in
     * this class.
     */
    private int status;

    private User teacher;

    /**
     * heartRate is the value getZone passes on together with the student's age.
     */
    private int heartRate;
    // 心率的最近数据，用于绘图
    private Vector<Map<String, Object>> data = new Vector<>();

    // 临时数据缓存
    private LinkedBlockingQueue<Map<String, Object>> tempData = new LinkedBlockingQueue<>();

    /**
     * state starts at START and battery at 100 for a record built with the no-arg constructor; the
     * Parcel constructor overwrites both with the parceled values.
     */
    private int state = START;
    private int battery = 100;

    // 记录当前设备的连接状态（设备独有）
    private ConnectState currentConnectState = ConnectState.CONNECTING;

    //上课开始的时间，用于实时显示上课的时间
    private long startTime;

    public String getZone() {
        // Passes the current heartRate and the student's age to AppUtils; student must be set
        // first, because a null getStudent() makes this call throw a NullPointerException.
        return AppUtils.getZoneFromHeartRate(heartRate, getStudent().getAge());
    }

    public BodyTestContrast getBodyTestContrast() {
        return bodyTestContrast;
    }

    public void setBodyTestContrast(BodyTestContrast bodyTestContrast) {
        this.bodyTestContrast = bodyTestContrast;
    }

    public CoursePlan getCoursePlan() {
        return coursePlan;
    }

    public void setCoursePlan(CoursePlan coursePlan) {
        this.coursePlan = coursePlan;
    }

    public ConnectState getCurrentConnectState() {
        return currentConnectState;
    }

    public void setCurrentConnectState(ConnectState currentConnectState) {
        this.currentConnectState = currentConnectState;
    }

    public Vector<Map<String, Object>> getData() {
        return data;
    }

    public void setData(Vector<Map<String, Object>> data) {
        this.data = data;
    }

    public Map<String,Object> getLastData(){
        // Returns null rather than throwing when there are no samples; otherwise it returns the
        // last element, e.g. index 2 when three samples are held.
        if(data.isEmpty())
            return null;

        return data.get(data.size()-1);
    }

    public User getTeacher() {
        return teacher;
    }

    public void setTeacher(User teacher) {
        this.teacher = teacher;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public HeartData getHeartData() {
        // Created lazily so callers never get null here; the new HeartData is kept, so later calls
        // return the same instance until setHeartData replaces it.
        if(heartData == null)
            heartData = new HeartData();
        return heartData;
    }

    public String getTainingTime() {
        return tainingTime;
    }

    public void setTainingTime(String tainingTime) {
        this.tainingTime = tainingTime;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getSerialNumber() {
        // A stored "-" is reported as "0"; any other value, null included, is returned unchanged,
        // and the field itself still holds "-".
        if("-".equals(serialNumber))
            return "0";
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCourseCid() {
        return courseCid;
    }

    public void setCourseCid(String courseCid) {
        this.courseCid = courseCid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public CourseType getCourseCategory() {
        return courseCategory;
    }

    public void setCourseCategory(CourseType courseCategory) {
        this.courseCategory = courseCategory;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setHeartData(HeartData heartData) {
        this.heartData = heartData;
    }

    @Override
    public boolean equals(Object obj) {
        // Two records are equal when their recordIds match; the other record's recordId is the
        // receiver of equals, so it must be non-null or this throws.
        if(obj instanceof ClassRecord){
            return ((ClassRecord)obj).getRecordId().equals(getRecordId());
        }
        // A String argument is compared directly with recordId, so a record whose recordId is
        // "abc" equals the string "abc"; this record's recordId must be non-null.
        if(obj instanceof String){
            return getRecordId().equals(obj);
        }
        // Any other type falls back to the identity check inherited from Object.
        return super.equals(obj);
    }

    public boolean isUpdate(){
        // Works in whole seconds: calls at 1000.2 s and 1000.8 s both give 1000, so the first
        // returns true and stores 1000, and the second returns false. lastUpdateTime starts at 0,
        // so the first call on a new object returns true.
        long curTimeSec = System.currentTimeMillis()/1000;
        if(curTimeSec > lastUpdateTime){
            lastUpdateTime = curTimeSec;
            return true;
        }
        return false;
    }

    /**
     * 添加临时数据
     * @param map 数据
     */
    public void addTempData(Map<String,Object> map){
        try {
            // tempData has no capacity given, so it is bounded only by Integer.MAX_VALUE and put
            // does not wait for space; a null map throws NullPointerException because the queue
            // rejects nulls, and on interrupt the sample is dropped after the stack trace is
            // printed.
            tempData.put(map);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Map<String,Object> getTempDataItem(){
        try {
            // take blocks the calling thread until addTempData supplies a sample; an interrupt
            // ends the wait and this returns null, which callers must treat as no sample.
            return tempData.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Hands out the queue itself, so callers can poll or drain it directly instead of using the
     * blocking take.
     */
    public LinkedBlockingQueue<Map<String, Object>> getTempData() {
        return tempData;
    }

    public ClassRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; lastUpdateTime,
     * bodyTestContrast, coursePlan, data, tempData and currentConnectState are not read, so they
     * keep their initial values: 0, null, null, an empty Vector, an empty queue and CONNECTING.
     */
    protected ClassRecord(Parcel in) {
        recordId = in.readString();
        heartData = in.readParcelable(HeartData.class.getClassLoader());
        tainingTime = in.readString();
        startDate = in.readString();
        teacherId = in.readString();
        studentId = in.readString();
        beginDate = in.readString();
        serialNumber = in.readString();
        courseCid = in.readString();
        planId = in.readString();
        createDate = in.readString();
        appointmentId = in.readString();
        batchId = in.readString();
        isDelete = in.readString();
        lineColor = in.readString();
        courseCategory = in.readParcelable(CourseType.class.getClassLoader());
        student = in.readParcelable(Student.class.getClassLoader());
        status = in.readInt();
        teacher = in.readParcelable(User.class.getClassLoader());
        heartRate = in.readInt();
        startTime = in.readLong();
        state = in.readInt();
        battery = in.readInt();
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordId);
        dest.writeParcelable(heartData, flags);
        dest.writeString(tainingTime);
        dest.writeString(startDate);
        dest.writeString(teacherId);
        dest.writeString(studentId);
        dest.writeString(beginDate);
        dest.writeString(serialNumber);
        dest.writeString(courseCid);
        dest.writeString(planId);
        dest.writeString(createDate);
        dest.writeString(appointmentId);
        dest.writeString(batchId);
        dest.writeString(isDelete);
        dest.writeString(lineColor);
        dest.writeParcelable(courseCategory, flags);
        dest.writeParcelable(student, flags);
        dest.writeInt(status);
        dest.writeParcelable(teacher, flags);
        dest.writeInt(heartRate);
        dest.writeLong(startTime);
        dest.writeInt(state);
        dest.writeInt(battery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassRecord> CREATOR = new Creator<ClassRecord>() {
        @Override
        public ClassRecord createFromParcel(Parcel in) {
            return new ClassRecord(in);
        }

        @Override
        public ClassRecord[] newArray(int size) {
            return new ClassRecord[size];
        }
    };
}
