/*
 * Holds four non-final static int fields. DatabaseManager passes database_table to
 * Context.getString to name its database.
 */
package com.dordatix.ringtone;

public abstract class RingtoneStrings {
 public static int database_table = 2131623998;
 public static int rt_setting_btn_cancel = 2131624024;
 public static int rt_setting_btn_ok = 2131624025;
 public static int rt_setting_message = 2131624026;
}
