/*
 * Records profile-screen actions. The subscription tier is captured from UserInfo at construction,
 * and the three boolean flags are kept as "true"/"false" text so they can be sent as string
 * parameters.
 */
package br.com.fenrofen.rbt.data.analytics.event;

public class ProfileEvent {

    private String subscription;
    private String name;
    private String title;
    private String exit;
    private String photo_upload;

    public ProfileEvent(boolean name, String title, boolean exit, boolean photo_upload){
        this.subscription = UserInfo.getSubscription();

        this.name = name ? "true" : "false";
        // Title is the only free-text field and the only one whose getter replaces null with
        // "null".
        this.title = title;
        this.exit = exit ? "true" : "false";
        this.photo_upload = photo_upload ? "true" : "false";
    }

    public String getSubscription(){
        return subscription;
    }

    public String getName(){
        return name;
    }

    public String getTitle(){
        return title == null ? "null" : title;
    }

    public String getExit(){
        return exit;
    }

    public String getPhoto_upload(){
        return photo_upload;
    }

}
