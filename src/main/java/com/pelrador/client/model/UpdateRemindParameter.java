/*
 * Holds three Integer values, uid, gid and isremind, that Gson writes to JSON under the same key
 * names. Unset fields stay null rather than 0, and a Gson instance with default settings omits
 * them from the output.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UpdateRemindParameter {
  
  @SerializedName("uid")
  private Integer uid = null;
  /**
   * gid and isremind are Integer here though Group keeps them as String, so copying a value from
   * it needs a conversion such as Integer.valueOf, which throws NumberFormatException for
   * non-numeric text.
   */
  @SerializedName("gid")
  private Integer gid = null;
  @SerializedName("isremind")
  private Integer isremind = null;
 /**
   * Get uid
   * @return uid
  **/
  @ApiModelProperty("")
  public Integer getUid() {
    return uid;
  }

  public void setUid(Integer uid) {
    this.uid = uid;
  }

 /**
   * Get gid
   * @return gid
  **/
  @ApiModelProperty("")
  public Integer getGid() {
    return gid;
  }

  public void setGid(Integer gid) {
    this.gid = gid;
  }

 /**
   * Get isremind
   * @return isremind
  **/
  @ApiModelProperty("")
  public Integer getIsremind() {
    return isremind;
  }

  public void setIsremind(Integer isremind) {
    this.isremind = isremind;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateRemindParameter {\n");
    
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    isremind: ").append(StringUtil.toIndentedString(isremind)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
