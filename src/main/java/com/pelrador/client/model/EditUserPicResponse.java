/*
 * Holds a reply of code, msg and head read by Gson. Like the other code/msg replies it is a
 * standalone class, so shared handling has to read each type's getters separately.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of Member/editUserPic and Group/editPicByClass; head is the new image path.
 */
@ApiModel(description = "")
public class EditUserPicResponse {
  
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * Uses the key head, the same name GroupApply, GroupUserInfo and Message use for their own
   * string field, so the same string handling can be applied to each.
   */
  @SerializedName("head")
  private String head = null;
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
   * Appends code, msg and head in that fixed order after a class header line.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EditUserPicResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
