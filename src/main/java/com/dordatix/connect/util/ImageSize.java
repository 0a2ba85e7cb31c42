/*
 * Shared mutable static image dimensions that any code can read or overwrite.
 */
package com.dordatix.connect.util;

public abstract class ImageSize {
    public static int height = 64;
    public static int width = 144;
}
