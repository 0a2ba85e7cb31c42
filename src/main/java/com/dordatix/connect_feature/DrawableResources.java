/*
 * Groups eight non-final static int fields, each holding a fixed integer value under its own name;
 * any code can read them and, since they are not final, reassign them.
 */
package com.dordatix.connect_feature;

public abstract class DrawableResources {
 public static int default_album_art = 2131165294;
 public static int ic_close_24px = 2131165305;
 public static int ic_connect_widget_background2 = 2131165306;
 public static int ic_connect_widget_close = 2131165307;
 public static int ic_connect_widget_close_backround = 2131165308;
 public static int ic_connect_widget_replay = 2131165309;
 public static int ic_launcher = 2131165312;
 public static int ic_overlay_permission_bg = 2131165316;
}
