/*
 * AdParser fills these public fields by reflection, so an added int, String or ArrayList<String>
 * field is read from a matching JSON key with no other change.
 */
package com.prilador.sdk;

import java.util.ArrayList;

/**
 * 广告请求的返回, 字段名即返回 JSON 的键 (见 AdParser)
 */
public class AdEntity {
    /**
     * -1 until a response sets it, so an unfilled entity can be told apart from a response that
     * sends 0.
     */
    public int res = -1;
    public String msg = "";
    public int adt;
    public String title = "";
    public String txt = "";
    public String img = "";
    public String img2 = "";
    public String img3 = "";
    public String icon = "";
    public String adlogo = "";
    public String lpg = "";
    public String dplink = "";
    public String html = "";
    public int act;
    public int clktype;
    public int noxy;
    public int dtimes;
    public int st;
    /**
     * Lists start empty, not null, so AdParser can append to them and readers need no null check.
     */
    public ArrayList<String> imp = new ArrayList<String>();
    public ArrayList<String> click = new ArrayList<String>();
    public ArrayList<String> downsucc = new ArrayList<String>();
    public ArrayList<String> installsucc = new ArrayList<String>();
    public ArrayList<String> appactive = new ArrayList<String>();
    public ArrayList<String> kt = new ArrayList<String>();
    public ArrayList<String> denypkg = new ArrayList<String>();
    public ArrayList<String> havepkg = new ArrayList<String>();
    public String ruleurl = "";
    public int noadnum;
    public int noadwait;
}
