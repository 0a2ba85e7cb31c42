/*
 * Gson-bound configuration object carrying a minimum gap, purchase and feature-switch strings, a
 * loosely typed timeslots value and a nested ContentDTO read from the "content" key.
 */
package com.dordatix.autoprofile.digitalstarrepository.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DigitalStarCopyConfigDTO implements Serializable {

    /**
     * The class has an implicit no-argument constructor, so Gson runs this initializer and 60
     * stays in place when the JSON omits the key, while an explicit value such as 30 overwrites
     * it.
     */
    @SerializedName("minimum_gap_in_mins")
    private int minimumGapInMins = 60;

    @SerializedName("purchase_mode")
    String purchaseMode;

    @SerializedName("new_purchase_mode")
    String newPurchaseMode;

    @SerializedName("disablefeature")
    String disableFeature;

    /**
     * Typed as Object, so Gson fills it with whatever generic structure matches the JSON value,
     * and callers must check its runtime type before using it.
     */
    @SerializedName("timeslots")
    Object timeSlots;

    @SerializedName("content")
    public ContentDTO content;

    public ContentDTO getContent() {
        return content;
    }

    public String getDisableFeature() {
        return disableFeature;
    }

    public int getMinimumGapInMins() {
        return minimumGapInMins;
    }

    public String getNewPurchaseMode() {
        return newPurchaseMode;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public Object getTimeSlots() {
        return timeSlots;
    }

    public void setContent(ContentDTO content) {
        this.content = content;
    }

    public void setDisableFeature(String disableFeature) {
        this.disableFeature = disableFeature;
    }

    public void setMinimumGapInMins(int minimumGapInMins) {
        this.minimumGapInMins = minimumGapInMins;
    }

    public void setNewPurchaseMode(String newPurchaseMode) {
        this.newPurchaseMode = newPurchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }
}
