/*
 * Carries one record as Gson reads it from JSON, each field bound to the key in its
 * @SerializedName annotation and read back through getters. All fields but unshownum and techer
 * are strings, so values such as minputtime, messgetime and isremind stay as the server's text and
 * nothing here parses or checks them. techer holds a nested TecherInfo that Gson builds from a
 * JSON object under that key. toString renders every field, the nested object included, as an
 * indented multi-line block.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class Group {
  
  /**
   * gid and sid are strings here, while UpdateRemindParameter declares gid as Integer, so moving a
   * value between the two needs an explicit conversion.
   */
  @SerializedName("gid")
  private String gid = null;
  @SerializedName("sid")
  private String sid = null;
  /**
   * isremind is a String here but an Integer in UpdateRemindParameter, so the same key has
   * different Java types across these models.
   */
  @SerializedName("isremind")
  private String isremind = null;
  @SerializedName("minputtime")
  private String minputtime = null;
  @SerializedName("ghead")
  private String ghead = null;
  @SerializedName("gname")
  private String gname = null;
  @SerializedName("gtype")
  private String gtype = null;
  @SerializedName("schoolname")
  private String schoolname = null;
  @SerializedName("area")
  private String area = null;
  /**
   * unshownum is the only numeric field; as an Integer it stays null when the key is absent
   * instead of defaulting to 0.
   */
  @SerializedName("unshownum")
  private Integer unshownum = null;
  /**
   * The key strings must match the JSON exactly as spelled, messge and messgetime included;
   * changing either string without the server using the same key would leave the field null after
   * parsing.
   */
  @SerializedName("messge")
  private String messge = null;
  @SerializedName("messgetime")
  private String messgetime = null;
  @SerializedName("bg")
  private String bg = null;
  /**
   * Gson fills this from a nested JSON object; when the key is missing the field keeps its null
   * initializer, so callers must check it before reading TecherInfo members.
   */
  @SerializedName("techer")
  private TecherInfo techer = null;
 /**
   * Get gid
   * @return gid
  **/
  @ApiModelProperty("")
  public String getGid() {
    return gid;
  }

  public void setGid(String gid) {
    this.gid = gid;
  }

 /**
   * Get sid
   * @return sid
  **/
  @ApiModelProperty("")
  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

 /**
   * Get isremind
   * @return isremind
  **/
  @ApiModelProperty("")
  public String getIsremind() {
    return isremind;
  }

  public void setIsremind(String isremind) {
    this.isremind = isremind;
  }

 /**
   * Get minputtime
   * @return minputtime
  **/
  @ApiModelProperty("")
  public String getMinputtime() {
    return minputtime;
  }

  public void setMinputtime(String minputtime) {
    this.minputtime = minputtime;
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
   * Get area
   * @return area
  **/
  @ApiModelProperty("")
  public String getArea() {
    return area;
  }

  public void setArea(String area) {
    this.area = area;
  }

 /**
   * Get unshownum
   * @return unshownum
  **/
  @ApiModelProperty("")
  public Integer getUnshownum() {
    return unshownum;
  }

  public void setUnshownum(Integer unshownum) {
    this.unshownum = unshownum;
  }

 /**
   * Get messge
   * @return messge
  **/
  @ApiModelProperty("")
  public String getMessge() {
    return messge;
  }

  public void setMessge(String messge) {
    this.messge = messge;
  }

 /**
   * Get messgetime
   * @return messgetime
  **/
  @ApiModelProperty("")
  public String getMessgetime() {
    return messgetime;
  }

  public void setMessgetime(String messgetime) {
    this.messgetime = messgetime;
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
   * Get techer
   * @return techer
  **/
  @ApiModelProperty("")
  public TecherInfo getTecher() {
    return techer;
  }

  /**
   * Stores the given reference itself, so later changes to that TecherInfo object are visible
   * through this Group.
   */
  public void setTecher(TecherInfo techer) {
    this.techer = techer;
  }


  /**
   * The nested techer object is handed to StringUtil.toIndentedString like any scalar, so its
   * rendering depends on that helper.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Group {\n");
    
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    sid: ").append(StringUtil.toIndentedString(sid)).append("\n");
    sb.append("    isremind: ").append(StringUtil.toIndentedString(isremind)).append("\n");
    sb.append("    minputtime: ").append(StringUtil.toIndentedString(minputtime)).append("\n");
    sb.append("    ghead: ").append(StringUtil.toIndentedString(ghead)).append("\n");
    sb.append("    gname: ").append(StringUtil.toIndentedString(gname)).append("\n");
    sb.append("    gtype: ").append(StringUtil.toIndentedString(gtype)).append("\n");
    sb.append("    schoolname: ").append(StringUtil.toIndentedString(schoolname)).append("\n");
    sb.append("    area: ").append(StringUtil.toIndentedString(area)).append("\n");
    sb.append("    unshownum: ").append(StringUtil.toIndentedString(unshownum)).append("\n");
    sb.append("    messge: ").append(StringUtil.toIndentedString(messge)).append("\n");
    sb.append("    messgetime: ").append(StringUtil.toIndentedString(messgetime)).append("\n");
    sb.append("    bg: ").append(StringUtil.toIndentedString(bg)).append("\n");
    sb.append("    techer: ").append(StringUtil.toIndentedString(techer)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
