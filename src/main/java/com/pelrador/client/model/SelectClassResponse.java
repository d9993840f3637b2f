/*
 * Wraps a reply of the form {code, msg, data}, where data is a JSON array that Gson turns into
 * SelectClass objects. Callers read code and msg for the outcome and data for the groups. toString
 * nests each group's own toString.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of Message/selectClass: the groups a notice can go to.
 */
@ApiModel(description = "")
public class SelectClassResponse {
  
  /**
   * Integer rather than int, so it is null when the JSON has no "code" key.
   */
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * A reply without a "data" key keeps this empty list, so a loop over getData sees no groups;
   * after setData(null) it is null.
   */
  @SerializedName("data")
  private List<SelectClass> data = new ArrayList<SelectClass>();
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
  public List<SelectClass> getData() {
    return data;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through getData.
   */
  public void setData(List<SelectClass> data) {
    this.data = data;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelectClassResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(data)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
