/*
 * Builds a survey record from a JSON object, copying each field into a nested Result. The Result
 * object is created before the constructor body runs, so a null input leaves an object whose
 * fields keep their defaults. Missing keys become empty strings or zero through the opt methods.
 */
package com.baidu.bshop.bean;

import android.support.annotation.Keep;

import org.json.JSONObject;

@Keep
public class SurveyInfo {

    /**
     * Created with the object, so result is never null even when the constructor returns early.
     */
    public Result result = new Result();

    @Keep
    public class Result {

        public String shop_id;

        public String shop_name;

        public String time;

        public int status;

        /**
         * The -1 default survives only for null input; with any JSON object, optInt gives 0 for a
         * missing "survey_id" and overwrites it.
         */
        public int survey_id = -1;

        public String address;

        public String latitude;

        public String longitude;

        public int photo_progress;

        public int question_progress;

        public int industry_type;

    }

    public SurveyInfo(JSONObject data) {
        // Leaves every Result field at its default instead of throwing on null input.
        if (data == null) {
            return;
        }
        this.result.time = data.optString("time");
        this.result.shop_id = data.optString("shop_id");
        this.result.shop_name = data.optString("shop_name");
        this.result.status = data.optInt("status");
        this.result.survey_id = data.optInt("survey_id");
        this.result.longitude = data.optString("longitude");
        this.result.latitude = data.optString("latitude");
        this.result.photo_progress = data.optInt("photo_progress");
        this.result.question_progress = data.optInt("question_progress");
        this.result.industry_type = data.optInt("industry_type");
        this.result.address = data.optString("address");
    }
}
