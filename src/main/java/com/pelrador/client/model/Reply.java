/*
 * Holds one reply to a message as Gson reads it from JSON, where each @SerializedName key fills
 * the field of the same name. The getters and setters read and replace the fields with no checks.
 * toString prints every field for logging.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One reply to a message; rinputtime is epoch seconds as text.
 */
@ApiModel(description = "")
public class Reply {
  
  /**
   * All four fields start null, so a key missing from the JSON leaves its field null and callers
   * must check before use.
   */
  @SerializedName("username")
  private String username = null;
  @SerializedName("head")
  private String head = null;
  @SerializedName("rcontent")
  private String rcontent = null;
  /**
   * Kept as a String, so turning it into a time is left to the caller, which must handle text that
   * is not a number.
   */
  @SerializedName("rinputtime")
  private String rinputtime = null;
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
   * Get rcontent
   * @return rcontent
  **/
  @ApiModelProperty("")
  public String getRcontent() {
    return rcontent;
  }

  public void setRcontent(String rcontent) {
    this.rcontent = rcontent;
  }

 /**
   * Get rinputtime
   * @return rinputtime
  **/
  @ApiModelProperty("")
  public String getRinputtime() {
    return rinputtime;
  }

  public void setRinputtime(String rinputtime) {
    this.rinputtime = rinputtime;
  }


  /**
   * Builds a multi-line text: "class Reply {", then one "    key: value" line per field in
   * declaration order, then "}". Each value passes through StringUtil.toIndentedString first.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Reply {\n");
    
    sb.append("    username: ").append(StringUtil.toIndentedString(username)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    rcontent: ").append(StringUtil.toIndentedString(rcontent)).append("\n");
    sb.append("    rinputtime: ").append(StringUtil.toIndentedString(rinputtime)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
