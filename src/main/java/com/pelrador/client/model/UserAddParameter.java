/*
 * Holds seven optional values that Gson maps to the JSON keys named in the @SerializedName
 * annotations, with every field starting null. A caller sets only the values a request needs
 * through the setters, and with default Gson settings the null ones are left out of the body.
 * toString lists all seven on indented lines in declaration order.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserAddParameter {
  
  @SerializedName("type")
  private String type = null;
  @SerializedName("sid")
  private String sid = null;
  @SerializedName("gid")
  private String gid = null;
  /**
   * uid is a String here, unlike the Integer uid in CommonParameter and UpdateRemindParameter, so
   * the same key carries text in this model and a number in those.
   */
  @SerializedName("uid")
  private String uid = null;
  @SerializedName("duty")
  private String duty = null;
  @SerializedName("cid")
  private String cid = null;
  /**
   * isbar is the only Integer field; being boxed, it can stay null instead of being sent as 0.
   */
  @SerializedName("isbar")
  private Integer isbar = null;
 /**
   * Get type
   * @return type
  **/
  @ApiModelProperty("")
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

 /**
   * Get sid
   * @return sid
  **/
  @ApiModelProperty("")
  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

 /**
   * Get gid
   * @return gid
  **/
  @ApiModelProperty("")
  public String getGid() {
    return gid;
  }

  public void setGid(String gid) {
    this.gid = gid;
  }

 /**
   * Get uid
   * @return uid
  **/
  @ApiModelProperty("")
  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

 /**
   * Get duty
   * @return duty
  **/
  @ApiModelProperty("")
  public String getDuty() {
    return duty;
  }

  public void setDuty(String duty) {
    this.duty = duty;
  }

 /**
   * Get cid
   * @return cid
  **/
  @ApiModelProperty("")
  public String getCid() {
    return cid;
  }

  public void setCid(String cid) {
    this.cid = cid;
  }

 /**
   * Get isbar
   * @return isbar
  **/
  @ApiModelProperty("")
  public Integer getIsbar() {
    return isbar;
  }

  public void setIsbar(Integer isbar) {
    this.isbar = isbar;
  }


  /**
   * Every field, including null ones, goes through StringUtil.toIndentedString, so how nulls
   * appear is decided by that helper.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserAddParameter {\n");
    
    sb.append("    type: ").append(StringUtil.toIndentedString(type)).append("\n");
    sb.append("    sid: ").append(StringUtil.toIndentedString(sid)).append("\n");
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    duty: ").append(StringUtil.toIndentedString(duty)).append("\n");
    sb.append("    cid: ").append(StringUtil.toIndentedString(cid)).append("\n");
    sb.append("    isbar: ").append(StringUtil.toIndentedString(isbar)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
