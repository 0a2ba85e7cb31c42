/*
 * Groups seventeen non-final static int fields, each a fixed integer value under its own name.
 * Nothing here computes or checks them. Code elsewhere reads them by name, and because the fields
 * are not final, a write anywhere changes the value every later reader sees.
 */
package com.dordatix.connect_feature;

public abstract class IdResources {
 public static int app_icon = 2131230808;
 public static int caller_info = 2131230842;
 public static int cancel_button = 2131230844;
 public static int cancel_button_imageview = 2131230845;
 public static int close_btn = 2131230861;
 public static int imageView_layout = 2131230935;
 public static int image_view = 2131230938;
 public static int img_connect_overlay_permission = 2131230939;
 public static int media_layout = 2131230963;
 public static int play_pause_btn = 2131230995;
 public static int relative_connect_overlay_permission_close = 2131231010;
 public static int replay_button = 2131231011;
 public static int sound_btn = 2131231047;
 public static int transparent_layout = 2131231108;
 public static int txt_connect_enable_permission_button = 2131231110;
 public static int video_layout = 2131231116;
 public static int video_view = 2131231117;
}
