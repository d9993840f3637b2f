/*
 * Groups a list of GroupUserInfo entries under two name strings, which Gson reads from the sname,
 * gname and userInfo keys; toString prints the names and then the nested list.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One class in the contacts: school name, class name and its members.
 */
@ApiModel(description = "")
public class GroupBook {
  
  @SerializedName("sname")
  private String sname = null;
  @SerializedName("gname")
  private String gname = null;
  /**
   * Starts as an empty ArrayList, so when Gson builds the object through the implicit no-arg
   * constructor and the reply lacks userInfo, iteration still works. An explicit null in the JSON
   * replaces it with null.
   */
  @SerializedName("userInfo")
  private List<GroupUserInfo> userInfo = new ArrayList<GroupUserInfo>();
 /**
   * Get sname
   * @return sname
  **/
  @ApiModelProperty("")
  public String getSname() {
    return sname;
  }

  public void setSname(String sname) {
    this.sname = sname;
  }

 /**
   * Get gname
   * @return gname
  **/
  @ApiModelProperty("")
  public String getGname() {
    return gname;
  }

  public void setGname(String gname) {
    this.gname = gname;
  }

 /**
   * Get userInfo
   * @return userInfo
  **/
  @ApiModelProperty("")
  public List<GroupUserInfo> getUserInfo() {
    // Returns the stored list itself, not a copy, so adding or removing through it changes this
    // object.
    return userInfo;
  }

  public void setUserInfo(List<GroupUserInfo> userInfo) {
    this.userInfo = userInfo;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupBook {\n");
    
    sb.append("    sname: ").append(StringUtil.toIndentedString(sname)).append("\n");
    sb.append("    gname: ").append(StringUtil.toIndentedString(gname)).append("\n");
    sb.append("    userInfo: ").append(StringUtil.toIndentedString(userInfo)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
