/*
 * Holds a flat set of optional request values that Gson maps to and from JSON by the keys in the
 * @SerializedName annotations. Every field starts null and has a plain getter and setter, so a
 * caller fills only what a request needs. The Swagger annotations describe the model for
 * documentation and play no part in the JSON mapping. toString prints each field on its own line.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The description is empty, so generated API docs show the model without text.
 */
@ApiModel(description = "")
public class CommonParameter {
  
  /**
   * The annotation value, not the field name, is the JSON key, so a Java field can be renamed
   * without changing the wire format, while altering the string changes which key is read and
   * written.
   */
  @SerializedName("id")
  private String id = null;
  @SerializedName("gid")
  private String gid = null;
  @SerializedName("sid")
  private String sid = null;
  /**
   * uid, p and num are boxed Integer, so an unset value stays null rather than 0, and a Gson
   * instance with default settings leaves null fields out of the JSON it writes.
   */
  @SerializedName("uid")
  private Integer uid = null;
  @SerializedName("p")
  private Integer p = null;
  @SerializedName("num")
  private Integer num = null;
  @SerializedName("ruid")
  private String ruid = null;
  @SerializedName("catid")
  private String catid = null;
  @SerializedName("mid")
  private String mid = null;
 /**
   * Get id
   * @return id
  **/
  @ApiModelProperty("")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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
   * Get uid
   * @return uid
  **/
  @ApiModelProperty("")
  public Integer getUid() {
    return uid;
  }

  public void setUid(Integer uid) {
    this.uid = uid;
  }

 /**
   * Get p
   * @return p
  **/
  @ApiModelProperty("")
  public Integer getP() {
    return p;
  }

  public void setP(Integer p) {
    this.p = p;
  }

 /**
   * Get num
   * @return num
  **/
  @ApiModelProperty("")
  public Integer getNum() {
    return num;
  }

  public void setNum(Integer num) {
    this.num = num;
  }

 /**
   * Get ruid
   * @return ruid
  **/
  @ApiModelProperty("")
  public String getRuid() {
    return ruid;
  }

  public void setRuid(String ruid) {
    this.ruid = ruid;
  }

 /**
   * Get catid
   * @return catid
  **/
  @ApiModelProperty("")
  public String getCatid() {
    return catid;
  }

  public void setCatid(String catid) {
    this.catid = catid;
  }

 /**
   * Get mid
   * @return mid
  **/
  @ApiModelProperty("")
  public String getMid() {
    return mid;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }


  /**
   * Fields are listed by hand in declaration order; a new field appears here only if a matching
   * append is added.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CommonParameter {\n");
    
    sb.append("    id: ").append(StringUtil.toIndentedString(id)).append("\n");
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    sid: ").append(StringUtil.toIndentedString(sid)).append("\n");
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    p: ").append(StringUtil.toIndentedString(p)).append("\n");
    sb.append("    num: ").append(StringUtil.toIndentedString(num)).append("\n");
    sb.append("    ruid: ").append(StringUtil.toIndentedString(ruid)).append("\n");
    sb.append("    catid: ").append(StringUtil.toIndentedString(catid)).append("\n");
    sb.append("    mid: ").append(StringUtil.toIndentedString(mid)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
