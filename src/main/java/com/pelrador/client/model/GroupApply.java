/*
 * Holds one entry from a list reply as a flat record of twelve string fields that Gson fills from
 * the matching JSON keys; GroupListResponse holds a list of these. Every field, including status
 * and type, is a String, so codes must be compared as text with equals rather than as numbers.
 * Fields start null and stay null for any key the JSON omits, and toString prints all twelve in
 * declaration order.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One join request; status "1" pending, "2" approved, "3" ignored; type "0" student, "1" head teacher, "2" course teacher, "3" school admin.
 */
@ApiModel(description = "")
public class GroupApply {
  
  /**
   * DelAuditInfoParameter sends the same applyid key, so a value read here can be passed there
   * unchanged through setApplyid.
   */
  @SerializedName("applyid")
  private String applyid = null;
  @SerializedName("gid")
  private String gid = null;
  @SerializedName("uid")
  private String uid = null;
  /**
   * Kept as text, so comparing with == against a literal tests identity, not content; use equals
   * instead, for example "1".equals(getStatus()), which is also null-safe.
   */
  @SerializedName("status")
  private String status = null;
  /**
   * Also a string, sharing its key name with the type field of DelAuditInfoParameter; both are
   * plain text with no checks on their value here.
   */
  @SerializedName("type")
  private String type = null;
  @SerializedName("head")
  private String head = null;
  @SerializedName("username")
  private String username = null;
  @SerializedName("schoolname")
  private String schoolname = null;
  @SerializedName("area")
  private String area = null;
  /**
   * classname and coursename are separate keys, and either may be null on a given entry.
   */
  @SerializedName("classname")
  private String classname = null;
  @SerializedName("coursename")
  private String coursename = null;
  @SerializedName("duty")
  private String duty = null;
 /**
   * Get applyid
   * @return applyid
  **/
  @ApiModelProperty("")
  public String getApplyid() {
    return applyid;
  }

  public void setApplyid(String applyid) {
    this.applyid = applyid;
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
   * Get status
   * @return status
  **/
  @ApiModelProperty("")
  public String getStatus() {
    return status;
  }

  /**
   * Stores whatever string is given, including null or an unknown code; no setter of this class
   * validates its value.
   */
  public void setStatus(String status) {
    this.status = status;
  }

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
   * Get username
   * @return username
  **/
  @ApiModelProperty("")
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

 /**
   * Get schoolname
   * @return schoolname
  **/
  @ApiModelProperty("")
  public String getSchoolname() {
    return schoolname;
  }

  public void setSchoolname(String schoolname) {
    this.schoolname = schoolname;
  }

 /**
   * Get area
   * @return area
  **/
  @ApiModelProperty("")
  public String getArea() {
    return area;
  }

  public void setArea(String area) {
    this.area = area;
  }

 /**
   * Get classname
   * @return classname
  **/
  @ApiModelProperty("")
  public String getClassname() {
    return classname;
  }

  public void setClassname(String classname) {
    this.classname = classname;
  }

 /**
   * Get coursename
   * @return coursename
  **/
  @ApiModelProperty("")
  public String getCoursename() {
    return coursename;
  }

  public void setCoursename(String coursename) {
    this.coursename = coursename;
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
   * Emits a header line, one line per field in declaration order from applyid to duty, and a
   * closing brace. A field added to the class must be added here by hand to show up.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupApply {\n");
    
    sb.append("    applyid: ").append(StringUtil.toIndentedString(applyid)).append("\n");
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    status: ").append(StringUtil.toIndentedString(status)).append("\n");
    sb.append("    type: ").append(StringUtil.toIndentedString(type)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    username: ").append(StringUtil.toIndentedString(username)).append("\n");
    sb.append("    schoolname: ").append(StringUtil.toIndentedString(schoolname)).append("\n");
    sb.append("    area: ").append(StringUtil.toIndentedString(area)).append("\n");
    sb.append("    classname: ").append(StringUtil.toIndentedString(classname)).append("\n");
    sb.append("    coursename: ").append(StringUtil.toIndentedString(coursename)).append("\n");
    sb.append("    duty: ").append(StringUtil.toIndentedString(duty)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
