/*
 * Maps a reply with code, msg and bg onto three fields through Gson's @SerializedName keys. It
 * repeats the code/msg pair of CommonResponse without extending it, so code that accepts a
 * CommonResponse cannot take this type.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of Message/editGroupBgPic; bg is the new background path.
 */
@ApiModel(description = "")
public class EditGroupBgPicResponse {
  
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * Stays null unless the reply carries a bg key, so readers should check code and null before
   * using the value.
   */
  @SerializedName("bg")
  private String bg = null;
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
   * Get bg
   * @return bg
  **/
  @ApiModelProperty("")
  public String getBg() {
    return bg;
  }

  public void setBg(String bg) {
    this.bg = bg;
  }


  /**
   * Lists the fields in declaration order, one per line, inside a class header block.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EditGroupBgPicResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    bg: ").append(StringUtil.toIndentedString(bg)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
