/*
 * Plain data holder for account fields, which UserManger serializes to JSON.
 */
package com.pelrador.model;

public class User {
    public String username;
    public String password;
    public String uid;
    public String realname;
    public String head;
}
