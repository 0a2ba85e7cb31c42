/*
 * Holds the "content" block of a JSON configuration, with Gson mapping each snake_case key onto a
 * public String field that also has a getter and setter.
 */
package com.dordatix.autoprofile.digitalstarrepository.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentDTO implements Serializable {

    @SerializedName("chartid")
    public String chartid;

    /**
     * Kept as a String like every field here, so a value such as "15" must be parsed by the caller
     * before it can be used as a number of minutes.
     */
    @SerializedName("refreshinterval_minutes")
    public String refreshintervalMinutes;

    @SerializedName("onchange_resetorder")
    public String onchangeResetorder;

    public String getChartid() {
        return chartid;
    }

    public String getOnchangeResetorder() {
        return onchangeResetorder;
    }

    public String getRefreshintervalMinutes() {
        return refreshintervalMinutes;
    }

    public void setChartid(String chartid) {
        this.chartid = chartid;
    }

    public void setOnchangeResetorder(String onchangeResetorder) {
        this.onchangeResetorder = onchangeResetorder;
    }

    public void setRefreshintervalMinutes(String refreshintervalMinutes) {
        this.refreshintervalMinutes = refreshintervalMinutes;
    }


}
