/*
 * Holds one application record parsed from a JSON object, with empty-string defaults so that most
 * getters return "" rather than null when a field was never read. The constructor reads the common
 * fields first. It then reads the course fields when source is 0, or the project fields when
 * source is 1. Parsing stops at the first missing or wrongly typed key: fields read before it keep
 * their values, and the rest keep their defaults.
 */
package com.baidu.bshop.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于保存报名信息的相关数据
 */
public class ConfirmInfo implements Serializable {

    // 审核状态，审核通过
    public static final int APPLY_STATE_PASS = 1;

    // 审核状态，审核未通过
    public static final int APPLY_STATE_UNPASS = 0;

    /**
     * These "" defaults remain for a null or empty input object, and for any field after a parse
     * failure.
     */
    private String name = "";
    private String phone = "";
    private String idCard = "";
    private String applyQuotas = "";
    private String optPeriods = "";
    private String institutionName = "";
    private String adviser = "";
    private String courseName = "";
    private String campus = "";
    private String inviteCode = "";
    private String product = "";
    /**
     * Defaults to 0, the same value as APPLY_STATE_UNPASS, when it is not parsed.
     */
    private int applyStatus;
    /**
     * Unlike the other strings it has no default, so getStudentId returns null if parsing stops
     * before it.
     */
    private String studentId;
    private String projectName = "";
    private String pid = "";


    /**
     * Chooses which extra keys the constructor reads: 0 reads the course fields, 1 reads the
     * project fields, and any other value reads neither.
     */
    private int source = 0;

    public ConfirmInfo(JSONObject info) {
        // A null or empty input leaves every field at its default.
        if (info == null || info.length() == 0) {
            return;
        }

        try {
            name = info.getString("name");
            phone = info.getString("phoneNumber");
            idCard = info.getString("identification");
            applyQuotas = info.getString("applyQuotas");
            optPeriods = info.getString("periods");
            institutionName = info.getString("institution");
            adviser = info.getString("adviser");
            applyStatus = info.getInt("applyState");
            studentId = info.getString("studentId");
            source = info.getInt("source");
            // Example: source 1 fills projectName and pid, while courseName, campus, inviteCode
            // and product stay "".
            switch (source) {
                case 0:
                    courseName = info.getString("courseName");
                    campus = info.getString("campus");
                    inviteCode = info.getString("inviteCode");
                    product = info.getString("product");
                    break;
                case 1:
                    projectName = info.getString("projectName");
                    pid = info.getString("pid");
                    break;
            }

        } catch (JSONException e) {
            // The exception is only logged; the object is still built, partly filled.
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getApplyQuotas() {
        return applyQuotas;
    }

    public String getOptPeriods() {
        return optPeriods;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public String getAdviser() {
        return adviser;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCampus() {
        return campus;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getStudentId() {
        return studentId;
    }

    public int getSource() {
        return source;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getProduct() {
        return product;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getPid() {
        return pid;
    }
}
