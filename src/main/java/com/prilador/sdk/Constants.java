package com.prilador.sdk;

import java.util.ArrayList;

/**
 * Shared static settings and lists; imp_send and click_send start empty and are shared by all
 * users of the class.
 */
public class Constants {
    /** AdActivity 关闭按钮的边长 (dp) */
    public static int CLOSE_BUTTON = 28;
    public static ArrayList<String> imp_send = new ArrayList<String>();
    public static ArrayList<String> click_send = new ArrayList<String>();
}
