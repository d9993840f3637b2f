/*
 * Holds one user entry as Gson reads it from JSON, with a name, an avatar value and a time. Each
 * @SerializedName key fills the matching field, and the getters and setters read and replace it
 * with no checks. toString prints all three for logging.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * A user who liked a message; inputtime is epoch seconds as text.
 */
@ApiModel(description = "")
public class SimpleUser {
  
  /**
   * All fields start null, and a key absent from the JSON leaves its field null.
   */
  @SerializedName("username")
  private String username = null;
  @SerializedName("head")
  private String head = null;
  /**
   * Stored as text, so any conversion to a date is the caller's work and must allow for a value
   * that is not a number.
   */
  @SerializedName("inputtime")
  private String inputtime = null;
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
   * Get inputtime
   * @return inputtime
  **/
  @ApiModelProperty("")
  public String getInputtime() {
    return inputtime;
  }

  public void setInputtime(String inputtime) {
    this.inputtime = inputtime;
  }


  /**
   * Prints "class SimpleUser {", one "    key: value" line per field through
   * StringUtil.toIndentedString, then "}".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SimpleUser {\n");
    
    sb.append("    username: ").append(StringUtil.toIndentedString(username)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    inputtime: ").append(StringUtil.toIndentedString(inputtime)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
