/*
 * Carries a request body of four values that Gson serializes under the uid, gid, p and timestamp
 * keys; the caller sets the fields before serializing.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request of Message/getMessageListByNew.
 */
@ApiModel(description = "")
public class NewMessageParameter {
  
  @SerializedName("uid")
  private String uid = null;
  @SerializedName("gid")
  private String gid = null;
  /**
   * This is a boxed Integer, so an unset value stays null, and with Gson's default settings a null
   * field is omitted from the JSON rather than sent as null.
   */
  @SerializedName("p")
  private Integer p = null;
  /**
   * This is a string, not a number, so the value is sent exactly as set, for example a serverTime
   * string taken unchanged from NewMessageListResponse.
   */
  @SerializedName("timestamp")
  private String timestamp = null;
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
   * Get timestamp
   * @return timestamp
  **/
  @ApiModelProperty("")
  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }


  /**
   * Prints uid, gid, p and timestamp in that order under a class header line.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class NewMessageParameter {\n");
    
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    p: ").append(StringUtil.toIndentedString(p)).append("\n");
    sb.append("    timestamp: ").append(StringUtil.toIndentedString(timestamp)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
