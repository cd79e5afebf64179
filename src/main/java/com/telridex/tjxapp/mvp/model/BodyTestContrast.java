/*
 * Groups three values, their differences and three control values as Strings, each starting as
 * "-", which the getReal methods treat as no value. getRealWeight, getRealFms and getRealbmi add a
 * value and its difference by parsing both as floats. When one side is missing they fall back to
 * "-" or to the plain value.
 */
package com.telridex.tjxapp.mvp.model;

public class BodyTestContrast {
    /**
     * "-" marks an unset value. Any other text that is not a number makes the matching getReal
     * method throw NumberFormatException once both sides are set.
     */
    private String weight = "-";
    private String bmi = "-";
    private String fms = "-";
    private String weightContast = "-";
    private String bmiContast = "-";
    private String fmsContast = "-";
    private String weightControl = "-";
    private String fatControl = "-";
    private String FFMControl = "-";

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getFms() {
        return fms;
    }

    public void setFms(String fms) {
        this.fms = fms;
    }

    public String getWeightContast() {
        return weightContast;
    }

    public void setWeightContast(String weightContast) {
        this.weightContast = weightContast;
    }

    public String getBmiContast() {
        return bmiContast;
    }

    public void setBmiContast(String bmiContast) {
        this.bmiContast = bmiContast;
    }

    public String getFmsContast() {
        return fmsContast;
    }

    public void setFmsContast(String fmsContast) {
        this.fmsContast = fmsContast;
    }

    public String getWeightControl() {
        return weightControl;
    }

    public void setWeightControl(String weightControl) {
        this.weightControl = weightControl;
    }

    public String getFatControl() {
        return fatControl;
    }

    public void setFatControl(String fatControl) {
        this.fatControl = fatControl;
    }

    public String getFFMControl() {
        return FFMControl;
    }

    public void setFFMControl(String FFMControl) {
        this.FFMControl = FFMControl;
    }

    public String getRealWeight() {
        // A missing base gives "-", and a missing difference gives the base unchanged. Otherwise
        // weight "60.5" and weightContast "-1.5" yield "59.0". Null slips past the "-" checks: a
        // null weight with a "-" difference is returned as null, and otherwise Float.parseFloat
        // throws NullPointerException.
        if ("-".equals(weight)) {
            return "-";
        } else if ("-".equals(weightContast)) {
            return weight;
        }
        return String.valueOf(Float.parseFloat(weight) + Float.parseFloat(weightContast));
    }

    public String getRealFms() {
        // Same rule, applied to fms and fmsContast.
        if ("-".equals(fms)) {
            return "-";
        } else if ("-".equals(fmsContast)) {
            return fms;
        }
        return String.valueOf(Float.parseFloat(fms) + Float.parseFloat(fmsContast));
    }

    public String getRealbmi() {
        // Same rule, applied to bmi and bmiContast. String.valueOf on the float sum turns a whole
        // result such as 22 into "22.0".
        if ("-".equals(bmi)) {
            return "-";
        } else if ("-".equals(bmiContast)) {
            return bmi;
        }
        return String.valueOf(Float.parseFloat(bmi) + Float.parseFloat(bmiContast));
    }
}
