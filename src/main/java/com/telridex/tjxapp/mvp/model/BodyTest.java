/*
 * Holds one test record as plain fields and lets Android copy it through a Parcel. Most measured
 * values are kept as Strings exactly as set, the percentage values as floats, and two nested
 * objects, a Student and an ExtraBean, travel inside the same Parcel. writeToParcel flattens the
 * fields in one fixed order, and the protected Parcel constructor reads them back in that same
 * order. CREATOR is how the platform reaches that constructor, and ExtraBean repeats the same
 * write, read and CREATOR pattern for its own fields. Nothing is computed or validated here;
 * getters return exactly what was stored.
 */
package com.telridex.tjxapp.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyTest implements Parcelable {

    /**
     * Linked Student record. It is flattened with writeParcelable, so it may be null and then
     * comes back as null after a round trip.
     */
    private Student student;

    /**
     * Backed by two getter/setter pairs, getyBLevel/setyBLevel and getYBLevel/setYBLevel, which
     * read and write this same field.
     */
    private String yBLevel;
    private String dataId;
    private String studentId;
    private String testDate;
    /**
     * The measured values from weight through bonemass are stored as Strings with no parsing.
     * Callers that need numbers must parse them and must handle null, which is each field's value
     * until a setter or the Parcel constructor assigns one.
     */
    private String weight;
    private String bodyfat;
    private String fatfreeBodyfat;
    private String protein;
    private String saltfree;
    private String waterContent;
    private String bodyLevel;
    private String bodyFatLevel;
    private String musculiSkeleti;
    /**
     * Reached by both getBMI/setBMI and getbMI/setbMI.
     */
    private String bMI;
    private String personHeight;
    private String visceralfat;
    private String musclemass;
    private String calorie;
    private String bonemass;
    private String operater;

    /**
     * Nested group of further values. It may be null and is written into the same Parcel as a
     * nested Parcelable.
     */
    private ExtraBean extra;
    private String remark;
    private String createDate;
    private String bodyfatRate;
    private String fatFreeBodyWeight;
    /**
     * The percentage values are primitive floats, so they default to 0 rather than null, and a
     * stored 0 cannot be told apart from one that was never set.
     */
    private float waterContentPercent;
    private float proteinPercent;
    private float bodyfatPercent;
    private float saltfreePercent;
    private float BMIPercent;
    private float musculiSkeletiPercent;
    private float caloriePercent;
    private float bodyfatRatePercent;
    /**
     * These last two Strings are also the last two values in the Parcel layout.
     */
    private String visceralfatLevel;
    private String bodyFit;

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    /**
     * Same field as getYBLevel below, so either accessor sees a change made through the other.
     */
    public String getyBLevel() {
        return yBLevel;
    }

    public void setyBLevel(String yBLevel) {
        this.yBLevel = yBLevel;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(String bodyfat) {
        this.bodyfat = bodyfat;
    }

    public String getFatfreeBodyfat() {
        return fatfreeBodyfat;
    }

    public void setFatfreeBodyfat(String fatfreeBodyfat) {
        this.fatfreeBodyfat = fatfreeBodyfat;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getSaltfree() {
        return saltfree;
    }

    public void setSaltfree(String saltfree) {
        this.saltfree = saltfree;
    }

    public String getWaterContent() {
        return waterContent;
    }

    public void setWaterContent(String waterContent) {
        this.waterContent = waterContent;
    }

    public String getBodyLevel() {
        return bodyLevel;
    }

    public void setBodyLevel(String bodyLevel) {
        this.bodyLevel = bodyLevel;
    }

    public String getBodyFatLevel() {
        return bodyFatLevel;
    }

    public void setBodyFatLevel(String bodyFatLevel) {
        this.bodyFatLevel = bodyFatLevel;
    }

    /**
     * Second spelling of getyBLevel, backed by the same field.
     */
    public String getYBLevel() {
        return yBLevel;
    }

    public void setYBLevel(String yBLevel) {
        this.yBLevel = yBLevel;
    }

    public String getMusculiSkeleti() {
        return musculiSkeleti;
    }

    public void setMusculiSkeleti(String musculiSkeleti) {
        this.musculiSkeleti = musculiSkeleti;
    }

    /**
     * Same field as getbMI further down.
     */
    public String getBMI() {
        return bMI;
    }

    public void setBMI(String bMI) {
        this.bMI = bMI;
    }

    public String getPersonHeight() {
        return personHeight;
    }

    public void setPersonHeight(String personHeight) {
        this.personHeight = personHeight;
    }

    public String getVisceralfat() {
        return visceralfat;
    }

    public void setVisceralfat(String visceralfat) {
        this.visceralfat = visceralfat;
    }

    public String getMusclemass() {
        return musclemass;
    }

    public void setMusclemass(String musclemass) {
        this.musclemass = musclemass;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getBonemass() {
        return bonemass;
    }

    public void setBonemass(String bonemass) {
        this.bonemass = bonemass;
    }

    public String getOperater() {
        return operater;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getBodyfatRate() {
        return bodyfatRate;
    }

    public void setBodyfatRate(String bodyfatRate) {
        this.bodyfatRate = bodyfatRate;
    }

    public String getFatFreeBodyWeight() {
        return fatFreeBodyWeight;
    }

    public void setFatFreeBodyWeight(String fatFreeBodyWeight) {
        this.fatFreeBodyWeight = fatFreeBodyWeight;
    }

    /**
     * Returns double although the field and its setter are float. The float is widened, so a
     * stored 0.1f comes back as 0.10000000149011612 rather than 0.1.
     */
    public double getWaterContentPercent() {
        return waterContentPercent;
    }

    /**
     * Same field as getBMI, and setbMI and setBMI are interchangeable.
     */
    public String getbMI() {
        return bMI;
    }

    public void setbMI(String bMI) {
        this.bMI = bMI;
    }

    public void setWaterContentPercent(float waterContentPercent) {
        this.waterContentPercent = waterContentPercent;
    }

    public float getProteinPercent() {
        return proteinPercent;
    }

    public void setProteinPercent(float proteinPercent) {
        this.proteinPercent = proteinPercent;
    }

    public float getBodyfatPercent() {
        return bodyfatPercent;
    }

    public void setBodyfatPercent(float bodyfatPercent) {
        this.bodyfatPercent = bodyfatPercent;
    }

    public float getSaltfreePercent() {
        return saltfreePercent;
    }

    public void setSaltfreePercent(float saltfreePercent) {
        this.saltfreePercent = saltfreePercent;
    }

    public float getBMIPercent() {
        return BMIPercent;
    }

    public void setBMIPercent(float BMIPercent) {
        this.BMIPercent = BMIPercent;
    }

    public float getMusculiSkeletiPercent() {
        return musculiSkeletiPercent;
    }

    public void setMusculiSkeletiPercent(float musculiSkeletiPercent) {
        this.musculiSkeletiPercent = musculiSkeletiPercent;
    }

    public float getCaloriePercent() {
        return caloriePercent;
    }

    public void setCaloriePercent(float caloriePercent) {
        this.caloriePercent = caloriePercent;
    }

    public float getBodyfatRatePercent() {
        return bodyfatRatePercent;
    }

    public void setBodyfatRatePercent(float bodyfatRatePercent) {
        this.bodyfatRatePercent = bodyfatRatePercent;
    }

    public String getVisceralfatLevel() {
        return visceralfatLevel;
    }

    public void setVisceralfatLevel(String visceralfatLevel) {
        this.visceralfatLevel = visceralfatLevel;
    }

    public String getBodyFit() {
        return bodyFit;
    }

    public void setBodyFit(String bodyFit) {
        this.bodyFit = bodyFit;
    }

    /**
     * Explicit no-argument constructor, needed because declaring the Parcel constructor removes
     * the implicit one. It leaves every String and object null and every float 0.
     */
    public BodyTest() {
    }

  /**
   * Carries additional values for a BodyTest. It is Parcelable itself so that
   * BodyTest.writeToParcel can embed it with writeParcelable.
   */
  public static class ExtraBean  implements Parcelable {


    /**
     * The three control values are floats and come first in this class's Parcel layout; all
     * remaining fields are Strings.
     */
    private float weightControl;
    private float fatControl;
    private float FFMControl;
    private String neckCir;
    private String WHR;
    private String FFMofLeftArm;
    private String FFMofLeftThigh;
    private String fatRateEvaluation;
    private String edemaEvaluation;
    private String fatEvaluationofRightThigh;
    private String FFMofRightThigh;
    private String lowerLimbBalanced;
    private String leftThighCir;
    private String fatEvaluationofTrunk;
    private String rightThighCir;
    private String chestCir;
    private String wholeBalanced;
    private String rightArmCir;
    private String fatEvaluationofRightArm;
    private String waistCir;
    private String leftArmCir;
    private String FFMofRightArm;
    private String FFMofTrunk;
    private String upperLimbBalanced;
    private String BMIEvaluation;
    private String fitnessEvaluation;
    private String fatEvaluationofLeftThigh;
    private String fatEvaluationofLeftArm;
    private String hipCir;

    public float getWeightControl() {
      return weightControl;
    }

    public void setWeightControl(float weightControl) {
      this.weightControl = weightControl;
    }

    public float getFatControl() {
      return fatControl;
    }

    public void setFatControl(float fatControl) {
      this.fatControl = fatControl;
    }

    public float getFFMControl() {
      return FFMControl;
    }

    public void setFFMControl(float FFMControl) {
      this.FFMControl = FFMControl;
    }

    public String getNeckCir() {
      return neckCir;
    }

    public void setNeckCir(String neckCir) {
      this.neckCir = neckCir;
    }

    public String getWHR() {
      return WHR;
    }

    public void setWHR(String WHR) {
      this.WHR = WHR;
    }

    public String getFFMofLeftArm() {
      return FFMofLeftArm;
    }

    public void setFFMofLeftArm(String FFMofLeftArm) {
      this.FFMofLeftArm = FFMofLeftArm;
    }

    public String getFFMofLeftThigh() {
      return FFMofLeftThigh;
    }

    public void setFFMofLeftThigh(String FFMofLeftThigh) {
      this.FFMofLeftThigh = FFMofLeftThigh;
    }

    public String getFatRateEvaluation() {
      return fatRateEvaluation;
    }

    public void setFatRateEvaluation(String fatRateEvaluation) {
      this.fatRateEvaluation = fatRateEvaluation;
    }

    public String getEdemaEvaluation() {
      return edemaEvaluation;
    }

    public void setEdemaEvaluation(String edemaEvaluation) {
      this.edemaEvaluation = edemaEvaluation;
    }

    public String getFatEvaluationofRightThigh() {
      return fatEvaluationofRightThigh;
    }

    public void setFatEvaluationofRightThigh(String fatEvaluationofRightThigh) {
      this.fatEvaluationofRightThigh = fatEvaluationofRightThigh;
    }

    public String getFFMofRightThigh() {
      return FFMofRightThigh;
    }

    public void setFFMofRightThigh(String FFMofRightThigh) {
      this.FFMofRightThigh = FFMofRightThigh;
    }

    public String getLowerLimbBalanced() {
      return lowerLimbBalanced;
    }

    public void setLowerLimbBalanced(String lowerLimbBalanced) {
      this.lowerLimbBalanced = lowerLimbBalanced;
    }

    public String getLeftThighCir() {
      return leftThighCir;
    }

    public void setLeftThighCir(String leftThighCir) {
      this.leftThighCir = leftThighCir;
    }

    public String getFatEvaluationofTrunk() {
      return fatEvaluationofTrunk;
    }

    public void setFatEvaluationofTrunk(String fatEvaluationofTrunk) {
      this.fatEvaluationofTrunk = fatEvaluationofTrunk;
    }

    public String getRightThighCir() {
      return rightThighCir;
    }

    public void setRightThighCir(String rightThighCir) {
      this.rightThighCir = rightThighCir;
    }

    public String getChestCir() {
      return chestCir;
    }

    public void setChestCir(String chestCir) {
      this.chestCir = chestCir;
    }

    public String getWholeBalanced() {
      return wholeBalanced;
    }

    public void setWholeBalanced(String wholeBalanced) {
      this.wholeBalanced = wholeBalanced;
    }

    public String getRightArmCir() {
      return rightArmCir;
    }

    public void setRightArmCir(String rightArmCir) {
      this.rightArmCir = rightArmCir;
    }

    public String getFatEvaluationofRightArm() {
      return fatEvaluationofRightArm;
    }

    public void setFatEvaluationofRightArm(String fatEvaluationofRightArm) {
      this.fatEvaluationofRightArm = fatEvaluationofRightArm;
    }

    public String getWaistCir() {
      return waistCir;
    }

    public void setWaistCir(String waistCir) {
      this.waistCir = waistCir;
    }

    public String getLeftArmCir() {
      return leftArmCir;
    }

    public void setLeftArmCir(String leftArmCir) {
      this.leftArmCir = leftArmCir;
    }

    public String getFFMofRightArm() {
      return FFMofRightArm;
    }

    public void setFFMofRightArm(String FFMofRightArm) {
      this.FFMofRightArm = FFMofRightArm;
    }

    public String getFFMofTrunk() {
      return FFMofTrunk;
    }

    public void setFFMofTrunk(String FFMofTrunk) {
      this.FFMofTrunk = FFMofTrunk;
    }

    public String getUpperLimbBalanced() {
      return upperLimbBalanced;
    }

    public void setUpperLimbBalanced(String upperLimbBalanced) {
      this.upperLimbBalanced = upperLimbBalanced;
    }

    public String getBMIEvaluation() {
      return BMIEvaluation;
    }

    public void setBMIEvaluation(String BMIEvaluation) {
      this.BMIEvaluation = BMIEvaluation;
    }

    public String getFitnessEvaluation() {
      return fitnessEvaluation;
    }

    public void setFitnessEvaluation(String fitnessEvaluation) {
      this.fitnessEvaluation = fitnessEvaluation;
    }

    public String getFatEvaluationofLeftThigh() {
      return fatEvaluationofLeftThigh;
    }

    public void setFatEvaluationofLeftThigh(String fatEvaluationofLeftThigh) {
      this.fatEvaluationofLeftThigh = fatEvaluationofLeftThigh;
    }

    public String getFatEvaluationofLeftArm() {
      return fatEvaluationofLeftArm;
    }

    public void setFatEvaluationofLeftArm(String fatEvaluationofLeftArm) {
      this.fatEvaluationofLeftArm = fatEvaluationofLeftArm;
    }

    public String getHipCir() {
      return hipCir;
    }

    public void setHipCir(String hipCir) {
      this.hipCir = hipCir;
    }

    /**
     * Empty constructor for building an ExtraBean field by field; all Strings start null and the
     * three floats start at 0.
     */
    public ExtraBean() {

    }

    /**
     * The platform looks this field up by name when readParcelable meets an ExtraBean, so it must
     * stay public static final and be named CREATOR.
     */
    public static final Creator<ExtraBean> CREATOR = new Creator<ExtraBean>() {
      @Override
      public ExtraBean createFromParcel(Parcel in) {
        return new ExtraBean(in);
      }

      @Override
      public ExtraBean[] newArray(int size) {
        return new ExtraBean[size];
      }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeFloat(this.weightControl);
      dest.writeFloat(this.fatControl);
      dest.writeFloat(this.FFMControl);
      dest.writeString(this.neckCir);
      dest.writeString(this.WHR);
      dest.writeString(this.FFMofLeftArm);
      dest.writeString(this.FFMofLeftThigh);
      dest.writeString(this.fatRateEvaluation);
      dest.writeString(this.edemaEvaluation);
      dest.writeString(this.fatEvaluationofRightThigh);
      dest.writeString(this.FFMofRightThigh);
      dest.writeString(this.lowerLimbBalanced);
      dest.writeString(this.leftThighCir);
      dest.writeString(this.fatEvaluationofTrunk);
      dest.writeString(this.rightThighCir);
      dest.writeString(this.chestCir);
      dest.writeString(this.wholeBalanced);
      dest.writeString(this.rightArmCir);
      dest.writeString(this.fatEvaluationofRightArm);
      dest.writeString(this.waistCir);
      dest.writeString(this.leftArmCir);
      dest.writeString(this.FFMofRightArm);
      dest.writeString(this.FFMofTrunk);
      dest.writeString(this.upperLimbBalanced);
      dest.writeString(this.BMIEvaluation);
      dest.writeString(this.fitnessEvaluation);
      dest.writeString(this.fatEvaluationofLeftThigh);
      dest.writeString(this.fatEvaluationofLeftArm);
      dest.writeString(this.hipCir);
    }

    /**
     * Reads in the order writeToParcel wrote: three floats, then the Strings from neckCir to
     * hipCir. readString returns null wherever null was written.
     */
    protected ExtraBean(Parcel in) {
      this.weightControl = in.readFloat();
      this.fatControl = in.readFloat();
      this.FFMControl = in.readFloat();
      this.neckCir = in.readString();
      this.WHR = in.readString();
      this.FFMofLeftArm = in.readString();
      this.FFMofLeftThigh = in.readString();
      this.fatRateEvaluation = in.readString();
      this.edemaEvaluation = in.readString();
      this.fatEvaluationofRightThigh = in.readString();
      this.FFMofRightThigh = in.readString();
      this.lowerLimbBalanced = in.readString();
      this.leftThighCir = in.readString();
      this.fatEvaluationofTrunk = in.readString();
      this.rightThighCir = in.readString();
      this.chestCir = in.readString();
      this.wholeBalanced = in.readString();
      this.rightArmCir = in.readString();
      this.fatEvaluationofRightArm = in.readString();
      this.waistCir = in.readString();
      this.leftArmCir = in.readString();
      this.FFMofRightArm = in.readString();
      this.FFMofTrunk = in.readString();
      this.upperLimbBalanced = in.readString();
      this.BMIEvaluation = in.readString();
      this.fitnessEvaluation = in.readString();
      this.fatEvaluationofLeftThigh = in.readString();
      this.fatEvaluationofLeftArm = in.readString();
      this.hipCir = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }
  }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the contents. A null student is written as
        // a null marker, which the reader turns back into null.
        dest.writeParcelable(this.student, flags);
        dest.writeString(this.dataId);
        dest.writeString(this.studentId);
        dest.writeString(this.testDate);
        dest.writeString(this.weight);
        dest.writeString(this.bodyfat);
        dest.writeString(this.fatfreeBodyfat);
        dest.writeString(this.protein);
        dest.writeString(this.saltfree);
        dest.writeString(this.waterContent);
        dest.writeString(this.bodyLevel);
        dest.writeString(this.bodyFatLevel);
        dest.writeString(this.yBLevel);
        dest.writeString(this.musculiSkeleti);
        dest.writeString(this.bMI);
        dest.writeString(this.personHeight);
        dest.writeString(this.visceralfat);
        dest.writeString(this.musclemass);
        dest.writeString(this.calorie);
        dest.writeString(this.bonemass);
        dest.writeString(this.operater);
        // Embedded the same way as student. ExtraBean.writeToParcel fills its part in place before
        // remark is written, so its whole block sits between operater and remark.
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.remark);
        dest.writeString(this.createDate);
        dest.writeString(this.bodyfatRate);
        dest.writeString(this.fatFreeBodyWeight);
        dest.writeFloat(this.waterContentPercent);
        dest.writeFloat(this.proteinPercent);
        dest.writeFloat(this.bodyfatPercent);
        dest.writeFloat(this.saltfreePercent);
        dest.writeFloat(this.BMIPercent);
        dest.writeFloat(this.musculiSkeletiPercent);
        dest.writeFloat(this.caloriePercent);
        dest.writeFloat(this.bodyfatRatePercent);
        dest.writeString(this.visceralfatLevel);
        dest.writeString(this.bodyFit);
    }

    protected BodyTest(Parcel in) {
        // Passing Student's class loader lets readParcelable resolve the class name written by
        // writeParcelable and find that class's CREATOR.
        this.student = in.readParcelable(Student.class.getClassLoader());
        this.dataId = in.readString();
        this.studentId = in.readString();
        this.testDate = in.readString();
        this.weight = in.readString();
        this.bodyfat = in.readString();
        this.fatfreeBodyfat = in.readString();
        this.protein = in.readString();
        this.saltfree = in.readString();
        this.waterContent = in.readString();
        this.bodyLevel = in.readString();
        this.bodyFatLevel = in.readString();
        this.yBLevel = in.readString();
        this.musculiSkeleti = in.readString();
        this.bMI = in.readString();
        this.personHeight = in.readString();
        this.visceralfat = in.readString();
        this.musclemass = in.readString();
        this.calorie = in.readString();
        this.bonemass = in.readString();
        this.operater = in.readString();
        // Resolved through ExtraBean's loader, so its CREATOR consumes exactly the block
        // ExtraBean.writeToParcel wrote before remark is read.
        this.extra = in.readParcelable(ExtraBean.class.getClassLoader());
        this.remark = in.readString();
        this.createDate = in.readString();
        this.bodyfatRate = in.readString();
        this.fatFreeBodyWeight = in.readString();
        // The eight floats follow the four Strings, exactly where writeToParcel put them.
        this.waterContentPercent = in.readFloat();
        this.proteinPercent = in.readFloat();
        this.bodyfatPercent = in.readFloat();
        this.saltfreePercent = in.readFloat();
        this.BMIPercent = in.readFloat();
        this.musculiSkeletiPercent = in.readFloat();
        this.caloriePercent = in.readFloat();
        this.bodyfatRatePercent = in.readFloat();
        this.visceralfatLevel = in.readString();
        this.bodyFit = in.readString();
    }

    /**
     * Entry point the platform uses to rebuild a BodyTest from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<BodyTest> CREATOR = new Creator<BodyTest>() {
        @Override
        public BodyTest createFromParcel(Parcel in) {
            return new BodyTest(in);
        }

        @Override
        public BodyTest[] newArray(int size) {
            return new BodyTest[size];
        }
    };
}
