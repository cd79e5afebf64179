/*
 * Holds a coach's profile: an intro, labels and skills as single strings, and lists of cases,
 * certifications, gyms and show pictures. The outer class has getters only. Edits go through the
 * setters of the nested beans, or of Location and Image.
 */
package com.telridex.tjxapp.mvp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 教练的展示资料. labels and skills are comma-joined; the lists go back to the server as JSON
 * text through TeacherService.edit.
 */
public class Teacher {

    private String intro;
    private String labels;
    private String skills;
    /**
     * case is a Java keyword, so the field is named caseX and this annotation maps it to the JSON
     * key case.
     */
    @SerializedName("case")
    private List<CaseBean> caseX;
    private List<AuthenticationBean> authentication;
    private List<Location> gyms;
    private List<Image> showPic;

    public String getIntro() {
        return intro;
    }

    public String getLabels() {
        return labels;
    }

    public String getSkills() {
        return skills;
    }

    public List<CaseBean> getCaseX() {
        return caseX;
    }

    public List<AuthenticationBean> getAuthentication() {
        return authentication;
    }

    public List<Location> getGyms() {
        return gyms;
    }

    public List<Image> getShowPic() {
        return showPic;
    }

    // 案例: 介绍, 之前和之后的图片
    public static class CaseBean {
        private String intro;
        private String before;
        private String after;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getBefore() {
            return before;
        }

        public void setBefore(String before) {
            this.before = before;
        }

        public String getAfter() {
            return after;
        }

        public void setAfter(String after) {
            this.after = after;
        }
    }

    // 认证: 名称和证书图片
    public static class AuthenticationBean {
        private String name;
        /**
         * Starts as an empty list, so a bean built with new can take pictures through getPic().add
         * without a null check.
         */
        private List<String> pic = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getPic() {
            return pic;
        }
    }
}
