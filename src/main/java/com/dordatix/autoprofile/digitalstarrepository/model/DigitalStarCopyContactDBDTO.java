/*
 * Row-shaped record of a contact number, a boolean flag and a time string.
 */
package com.dordatix.autoprofile.digitalstarrepository.model;

public class DigitalStarCopyContactDBDTO {
    /**
     * Not set by the constructor, so it reads 0 until setId is called.
     */
    private long id;
    private String contact_number;
    private boolean updated;
    private String currentTime;

    public DigitalStarCopyContactDBDTO(String contact_number, boolean updated, String currentTime) {
        this.contact_number = contact_number;
        this.updated = updated;
        this.currentTime = currentTime;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public long getId() {
        return id;
    }

    /**
     * Reports the updated field; isShown and setShown are the only accessors for that flag, so
     * both names refer to the same value.
     */
    public boolean isShown() {
        return updated;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setShown(boolean updated) {
        this.updated = updated;
    }
}
