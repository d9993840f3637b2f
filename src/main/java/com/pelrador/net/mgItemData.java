/*
 * Plain holder with public fields and no logic; all fields start null or zero.
 */
package com.pelrador.net;

/**
 * 角色条目
 */
public class mgItemData {
    public String mId;
    public String mName;
    public int mTypeCode;
    public String unshownum;
    public String relationdesc;

    public mgItemData() {
    }
}
