/*
 * Holds four string fields of one member entry, filled by Gson from the realname, head, phone and
 * email keys and held in GroupBook's userInfo list.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One member in the contacts.
 */
@ApiModel(description = "")
public class GroupUserInfo {
  
  /**
   * All four fields are independent strings with no format checks, so phone and email arrive
   * exactly as the JSON gives them, possibly null.
   */
  @SerializedName("realname")
  private String realname = null;
  @SerializedName("head")
  private String head = null;
  @SerializedName("phone")
  private String phone = null;
  @SerializedName("email")
  private String email = null;
 /**
   * Get realname
   * @return realname
  **/
  @ApiModelProperty("")
  public String getRealname() {
    return realname;
  }

  public void setRealname(String realname) {
    this.realname = realname;
  }

 /**
   * Get head
   * @return head
  **/
  @ApiModelProperty("")
  public String getHead() {
    return head;
  }

  public void setHead(String head) {
    this.head = head;
  }

 /**
   * Get phone
   * @return phone
  **/
  @ApiModelProperty("")
  public String getPhone() {
    return phone;
  }

  /**
   * Stores the value as given; no setter here trims or validates its input.
   */
  public void setPhone(String phone) {
    this.phone = phone;
  }

 /**
   * Get email
   * @return email
  **/
  @ApiModelProperty("")
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }


  /**
   * Prints realname, head, phone and email in that order, so the output includes the phone and
   * email values as well as the name.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupUserInfo {\n");
    
    sb.append("    realname: ").append(StringUtil.toIndentedString(realname)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    phone: ").append(StringUtil.toIndentedString(phone)).append("\n");
    sb.append("    email: ").append(StringUtil.toIndentedString(email)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
