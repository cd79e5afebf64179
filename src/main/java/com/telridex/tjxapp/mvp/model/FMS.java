/*
 * A plain data bean for one student's scored assessment record, keyed by fmsId and tied to a
 * teacher by teacherId. Each of seven tested items has raw scores plus a Final score: deepKnee,
 * trunkStab and rotaStab keep one raw score, while upStep, straightBow, shoulderFlex and
 * straightLeg keep a left and a right score. sumPoint is stored on its own, and nothing in the
 * class computes it from the item scores. The class has no validation, no Parcelable support and
 * no logic beyond getters and setters.
 */
package com.telridex.tjxapp.mvp.model;

public class FMS {
    /**
     * Ids, remark and createDate are strings that stay null until set; scores, sumPoint and status
     * are ints that default to 0, so an unset score cannot be told apart from a score of 0.
     */
    private String fmsId;//(fms_id)
    private String studentId;//(student_id)
    private int deepKnee;//(deep_knee)
    private int deepKneeFinal;//(deep_knee_final)
    /**
     * Left, Right and Final form a group here and in the three groups below; Final is its own
     * field and is not derived from Left and Right in this class.
     */
    private int upStepLeft;//(up_step_left)
    private int upStepRight;//(up_step_right)
    private int upStepFinal;//(up_step_final)
    private int straightBowLeft;//(straight_bow_left)
    private int straightBowRight;//(straight_bow_right)
    private int straightBowFinal;//(straight_bow_final)
    private int shoulderFlexLeft;//(shoulder_flex_left)
    private int shoulderFlexRight;//(shoulder_flex_right)
    private int shoulderFlexFinal;//(shoulder_flex_final)
    private int straightLegLeft;//(straight_leg_left)
    private int straightLegRight;//(straight_leg_right)
    private int straightLegFinal;//(straight_leg_final)
    /**
     * trunkStab and rotaStab, like deepKnee, have a single raw score with a Final value rather
     * than a left and right pair.
     */
    private int trunkStab;//(trunk_stab)
    private int trunkStabFinal;//(trunk_stab_final)
    private int rotaStab;//(rota_stab)
    private int rotaStabFinal;//(rota_stab_final)
    /**
     * Holds only what setSumPoint last stored; changing any item score leaves it unchanged.
     */
    private int sumPoint;//(sum_point)
    private String remark;//(remark)

    /**
     * No named constants for status exist in this class, so its meaning rests with the code that
     * sets it.
     */
    private int status;//(status)
    private String teacherId;//(teacher_id)
    private String createDate;//(create_date)

    /**
     * Each getter and setter passes its value straight through, with no range or null check.
     */
    public String getFmsId() {
        return fmsId;
    }

    public void setFmsId(String fmsId) {
        this.fmsId = fmsId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getDeepKnee() {
        return deepKnee;
    }

    public void setDeepKnee(int deepKnee) {
        this.deepKnee = deepKnee;
    }

    public int getDeepKneeFinal() {
        return deepKneeFinal;
    }

    public void setDeepKneeFinal(int deepKneeFinal) {
        this.deepKneeFinal = deepKneeFinal;
    }

    public int getUpStepLeft() {
        return upStepLeft;
    }

    public void setUpStepLeft(int upStepLeft) {
        this.upStepLeft = upStepLeft;
    }

    public int getUpStepRight() {
        return upStepRight;
    }

    public void setUpStepRight(int upStepRight) {
        this.upStepRight = upStepRight;
    }

    public int getUpStepFinal() {
        return upStepFinal;
    }

    public void setUpStepFinal(int upStepFinal) {
        this.upStepFinal = upStepFinal;
    }

    public int getStraightBowLeft() {
        return straightBowLeft;
    }

    public void setStraightBowLeft(int straightBowLeft) {
        this.straightBowLeft = straightBowLeft;
    }

    public int getStraightBowRight() {
        return straightBowRight;
    }

    public void setStraightBowRight(int straightBowRight) {
        this.straightBowRight = straightBowRight;
    }

    public int getStraightBowFinal() {
        return straightBowFinal;
    }

    public void setStraightBowFinal(int straightBowFinal) {
        this.straightBowFinal = straightBowFinal;
    }

    public int getShoulderFlexLeft() {
        return shoulderFlexLeft;
    }

    public void setShoulderFlexLeft(int shoulderFlexLeft) {
        this.shoulderFlexLeft = shoulderFlexLeft;
    }

    public int getShoulderFlexRight() {
        return shoulderFlexRight;
    }

    public void setShoulderFlexRight(int shoulderFlexRight) {
        this.shoulderFlexRight = shoulderFlexRight;
    }

    public int getShoulderFlexFinal() {
        return shoulderFlexFinal;
    }

    public void setShoulderFlexFinal(int shoulderFlexFinal) {
        this.shoulderFlexFinal = shoulderFlexFinal;
    }

    public int getStraightLegLeft() {
        return straightLegLeft;
    }

    public void setStraightLegLeft(int straightLegLeft) {
        this.straightLegLeft = straightLegLeft;
    }

    public int getStraightLegRight() {
        return straightLegRight;
    }

    public void setStraightLegRight(int straightLegRight) {
        this.straightLegRight = straightLegRight;
    }

    public int getStraightLegFinal() {
        return straightLegFinal;
    }

    public void setStraightLegFinal(int straightLegFinal) {
        this.straightLegFinal = straightLegFinal;
    }

    public int getTrunkStab() {
        return trunkStab;
    }

    public void setTrunkStab(int trunkStab) {
        this.trunkStab = trunkStab;
    }

    public int getTrunkStabFinal() {
        return trunkStabFinal;
    }

    public void setTrunkStabFinal(int trunkStabFinal) {
        this.trunkStabFinal = trunkStabFinal;
    }

    public int getRotaStab() {
        return rotaStab;
    }

    public void setRotaStab(int rotaStab) {
        this.rotaStab = rotaStab;
    }

    public int getRotaStabFinal() {
        return rotaStabFinal;
    }

    public void setRotaStabFinal(int rotaStabFinal) {
        this.rotaStabFinal = rotaStabFinal;
    }

    public int getSumPoint() {
        return sumPoint;
    }

    public void setSumPoint(int sumPoint) {
        this.sumPoint = sumPoint;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
