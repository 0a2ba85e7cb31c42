/*
 * Holds only static fields: a log tag, a File and a Uri slot, and name, artist and type strings;
 * it declares no methods.
 */
package br.com.fenrofen.rbt.utils;

import android.net.Uri;

import java.io.File;

public class ValidateMobilePermissionWrite {

    private static String LOG_TAG = "ValidateMobilePermissionWrite";

    private static File fileToTest;
    private static Uri uriToTest;
    private static String FILENAME = "ContestoneMas fileTest";
    private static String FILEARTISTNAME = "Contestone Mas";
    private static String FILETYPE = "ogg";
}
