/*
 * Holds the two-key JSON reply {code, msg}. Gson fills each field by matching its @SerializedName
 * key, callers read the result through the getters, and toString renders both values for logs.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Plain reply {code, msg}; code is 200 on success.
 */
@ApiModel(description = "")
public class CommonResponse {
  
  /**
   * This is a boxed Integer, so it stays null when the key is absent, and unboxing getCode() into
   * an int without a null check throws NullPointerException.
   */
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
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


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CommonResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
