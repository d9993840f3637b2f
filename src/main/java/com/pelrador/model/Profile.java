/*
 * Plain data holder for a profile, which UserManger stores as Gson JSON.
 */
package com.pelrador.model;

public class Profile {
    public String uid;
    public String head;
    public String name;
    public int unshownum;
    public String relationdesc;
    public String relation;
}
