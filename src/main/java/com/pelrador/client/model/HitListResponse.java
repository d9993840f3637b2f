/*
 * Wraps a reply holding a code and a list of SimpleUser entries, which Gson reads from the data
 * key.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of Message/getUserListByHit: the users who liked a message.
 */
@ApiModel(description = "")
public class HitListResponse {
  
  /**
   * This class has no msg field, so Gson drops a msg key in the JSON when it reads the reply.
   */
  @SerializedName("code")
  private Integer code = null;
  /**
   * Initialized to an empty list, so the list is not null unless the JSON sends data as null or
   * setData(null) is called.
   */
  @SerializedName("data")
  private List<SimpleUser> data = new ArrayList<SimpleUser>();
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
  public List<SimpleUser> getData() {
    return data;
  }

  public void setData(List<SimpleUser> data) {
    this.data = data;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class HitListResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(data)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
