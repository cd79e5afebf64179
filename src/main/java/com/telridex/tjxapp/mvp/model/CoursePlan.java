/*
 * Describes a student's course plan: ids and dates as strings, a total lesson count, counters of
 * remaining lessons, averages of duration and score, and nested CoursePlanContent, User and
 * CourseType objects. It is Parcelable so it can travel between Android components; writeToParcel
 * and the Parcel constructor handle all fifteen fields in one shared order. getCurrentNum is the
 * only derived value and is worked out on each call from nums and leftNum rather than stored.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoursePlan implements Parcelable {

    private String planId;    //课程计划ID
    private String studentId;    //学员Id
    private String courseCid;    //课程目录ID
    private int nums;    //课程的节数
    private CoursePlanContent planContent;    //课程的详细计划信息
    private String teacherId;    //教练id
    private String createDate;    //创建时间
    private String lastTraining;    //上次上课
    private String nextTraining;    //下节课
    private User teacher;    //教练
    private CourseType courseCategory;    //课程分类

    /**
     * remainderNum and leftNum carry the same comment but are separate fields set independently;
     * only leftNum is used by getCurrentNum.
     */
    private int remainderNum;   // 剩余课时
    private int leftNum;    // 剩余课时
    private float durationAvg;  // 平均时长
    private float scoreAvg; // 平均分数

    // 总课数减去剩余课时，即当前是第几课
    public int getCurrentNum() {
        // Example: nums 12 and leftNum 4 gives 8. No bound is applied, so a leftNum above nums
        // gives a negative number.
        return nums - leftNum;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getCourseCid() {
        return courseCid;
    }

    public void setCourseCid(String courseCid) {
        this.courseCid = courseCid;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public CoursePlanContent getPlanContent() {
        return planContent;
    }

    public void setPlanContent(CoursePlanContent planContent) {
        this.planContent = planContent;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLastTraining() {
        return lastTraining;
    }

    public void setLastTraining(String lastTraining) {
        this.lastTraining = lastTraining;
    }

    public String getNextTraining() {
        return nextTraining;
    }

    public void setNextTraining(String nextTraining) {
        this.nextTraining = nextTraining;
    }

    public User getTeacher() {
        return teacher;
    }

    public void setTeacher(User teacher) {
        this.teacher = teacher;
    }

    public CourseType getCourseCategory() {
        return courseCategory;
    }

    public void setCourseCategory(CourseType courseCategory) {
        this.courseCategory = courseCategory;
    }

    public int getRemainderNum() {
        return remainderNum;
    }

    public void setRemainderNum(int remainderNum) {
        this.remainderNum = remainderNum;
    }

    public int getLeftNum() {
        return leftNum;
    }

    public void setLeftNum(int leftNum) {
        this.leftNum = leftNum;
    }

    public float getDurationAvg() {
        return durationAvg;
    }

    public void setDurationAvg(float durationAvg) {
        this.durationAvg = durationAvg;
    }

    public float getScoreAvg() {
        return scoreAvg;
    }

    public void setScoreAvg(float scoreAvg) {
        this.scoreAvg = scoreAvg;
    }

    public CoursePlan() {
    }

    /**
     * Nested objects are written with the same flags; a null planContent, teacher or
     * courseCategory is written by writeParcelable as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(planId);
        dest.writeString(studentId);
        dest.writeString(courseCid);
        dest.writeInt(nums);
        dest.writeParcelable(planContent, flags);
        dest.writeString(teacherId);
        dest.writeString(createDate);
        dest.writeString(lastTraining);
        dest.writeString(nextTraining);
        dest.writeParcelable(teacher, flags);
        dest.writeParcelable(courseCategory, flags);
        dest.writeInt(remainderNum);
        dest.writeInt(leftNum);
        dest.writeFloat(durationAvg);
        dest.writeFloat(scoreAvg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror writeToParcel field for field; each class loader lets readParcelable find the
     * nested type's CREATOR.
     */
    protected CoursePlan(Parcel in) {
        planId = in.readString();
        studentId = in.readString();
        courseCid = in.readString();
        nums = in.readInt();
        planContent = in.readParcelable(CoursePlanContent.class.getClassLoader());
        teacherId = in.readString();
        createDate = in.readString();
        lastTraining = in.readString();
        nextTraining = in.readString();
        teacher = in.readParcelable(User.class.getClassLoader());
        courseCategory = in.readParcelable(CourseType.class.getClassLoader());
        remainderNum = in.readInt();
        leftNum = in.readInt();
        durationAvg = in.readFloat();
        scoreAvg = in.readFloat();
    }

    public static final Creator<CoursePlan> CREATOR = new Creator<CoursePlan>() {
        @Override
        public CoursePlan createFromParcel(Parcel in) {
            return new CoursePlan(in);
        }

        @Override
        public CoursePlan[] newArray(int size) {
            return new CoursePlan[size];
        }
    };
}
