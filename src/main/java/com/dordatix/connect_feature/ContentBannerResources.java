/*
 * Holds one non-final static int field, table_content_banner, set to a fixed integer value.
 */
package com.dordatix.connect_feature;

public abstract class ContentBannerResources {
 public static int table_content_banner = 2131624031;
}
