/*
 * A smaller record of five string values read from JSON by Gson, sharing the keys gtype, bg, ghead
 * and schoolname with Group but using name where Group uses gname. Every field starts null and is
 * exposed through a getter and setter pair, and toString prints all five on indented lines.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class GroupInfo {
  
  @SerializedName("gtype")
  private String gtype = null;
  @SerializedName("bg")
  private String bg = null;
  /**
   * The key is name, not gname, so JSON shaped for Group would leave this field null when parsed
   * into GroupInfo.
   */
  @SerializedName("name")
  private String name = null;
  @SerializedName("ghead")
  private String ghead = null;
  @SerializedName("schoolname")
  private String schoolname = null;
 /**
   * Get gtype
   * @return gtype
  **/
  @ApiModelProperty("")
  public String getGtype() {
    return gtype;
  }

  public void setGtype(String gtype) {
    this.gtype = gtype;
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
   * Get name
   * @return name
  **/
  @ApiModelProperty("")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

 /**
   * Get ghead
   * @return ghead
  **/
  @ApiModelProperty("")
  public String getGhead() {
    return ghead;
  }

  public void setGhead(String ghead) {
    this.ghead = ghead;
  }

 /**
   * Get schoolname
   * @return schoolname
  **/
  @ApiModelProperty("")
  public String getSchoolname() {
    return schoolname;
  }

  public void setSchoolname(String schoolname) {
    this.schoolname = schoolname;
  }


  /**
   * Prints fields in declaration order, each through StringUtil.toIndentedString; a field added
   * later needs its own append here to appear.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GroupInfo {\n");
    
    sb.append("    gtype: ").append(StringUtil.toIndentedString(gtype)).append("\n");
    sb.append("    bg: ").append(StringUtil.toIndentedString(bg)).append("\n");
    sb.append("    name: ").append(StringUtil.toIndentedString(name)).append("\n");
    sb.append("    ghead: ").append(StringUtil.toIndentedString(ghead)).append("\n");
    sb.append("    schoolname: ").append(StringUtil.toIndentedString(schoolname)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
