/*
 * Wraps a reply of code, a list of Message entries and a serverTime string, read by Gson. It has
 * no msg field, so Gson ignores a msg key in the JSON.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of Message/getMessageListByNew: messages with new replies, and the server time.
 */
@ApiModel(description = "")
public class NewMessageListResponse {
  
  @SerializedName("code")
  private Integer code = null;
  /**
   * Starts as an empty list by default, so an absent data key gives zero entries instead of null.
   */
  @SerializedName("data")
  private List<Message> data = new ArrayList<Message>();
  /**
   * Kept as the raw string from the reply, the same type as NewMessageParameter's timestamp, so it
   * can be passed back through setTimestamp without conversion.
   */
  @SerializedName("serverTime")
  private String serverTime = null;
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
   * Get data
   * @return data
  **/
  @ApiModelProperty("")
  public List<Message> getData() {
    return data;
  }

  public void setData(List<Message> data) {
    this.data = data;
  }

 /**
   * Get serverTime
   * @return serverTime
  **/
  @ApiModelProperty("")
  public String getServerTime() {
    return serverTime;
  }

  public void setServerTime(String serverTime) {
    this.serverTime = serverTime;
  }


  /**
   * Prints code, data and serverTime in declaration order.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class NewMessageListResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(data)).append("\n");
    sb.append("    serverTime: ").append(StringUtil.toIndentedString(serverTime)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
