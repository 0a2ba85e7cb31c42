/*
 * Holds two non-final static int fields, each set to a fixed integer value.
 */
package com.dordatix.connect_feature;

public abstract class LayoutResources {
 public static int activity_connect_overlay_permission = 2131427356;
 public static int new_dailor_widget_layout = 2131427376;
}
