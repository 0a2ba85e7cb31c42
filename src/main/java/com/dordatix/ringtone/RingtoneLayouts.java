/*
 * Holds one non-final static int field, activity_rt_settings, with a fixed integer value.
 */
package com.dordatix.ringtone;

public abstract class RingtoneLayouts {
 public static int activity_rt_settings = 2131427357;
}
