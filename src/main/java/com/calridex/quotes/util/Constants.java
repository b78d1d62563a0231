/*
 * Shared fixed values: the key and action prefix, picture folder name and favourites file name.
 */
package com.calridex.quotes.util;

public class Constants {
    public static final String APPLICATION_ID = "com.calridex.picturequotes";
    public static final String APP_DIR = "Picture Quotes";
    public static final int APP_ID = 1;

    public static final boolean IS_PRO = false;

    public static final String FILE_NAME = "pic-quotes.dat";
}
