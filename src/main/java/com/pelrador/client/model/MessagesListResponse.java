/*
 * Wraps a reply whose data list holds Group elements, not Message, although the class name is one
 * letter away from MessageListResponse; Gson fills it from the code, msg and data keys.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of Message/getMessagesAndAttentionsList: the groups and followed schools of the home tab.
 */
@ApiModel(description = "")
public class MessagesListResponse {
  
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * The element type decides how Gson decodes each data entry, so swapping this class for
   * MessageListResponse when parsing would read the same array as Message objects instead.
   */
  @SerializedName("data")
  private List<Group> data = new ArrayList<Group>();
 /**
   * Get code
   * @return code
  **/
  @ApiModelProperty("")
  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

 /**
   * Get msg
   * @return msg
  **/
  @ApiModelProperty("")
  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

 /**
   * Get data
   * @return data
  **/
  @ApiModelProperty("")
  public List<Group> getData() {
    return data;
  }

  /**
   * Keeps the caller's list; null is stored as is.
   */
  public void setData(List<Group> data) {
    this.data = data;
  }


  /**
   * Prints code, msg and data in that order.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MessagesListResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(data)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
