/*
 * Represents one record Gson reads from JSON, with String, Integer and list fields bound to the
 * @SerializedName keys. option is the only collection: it starts as an empty ArrayList, so a
 * response without that key still gives callers a list to iterate, while every other field starts
 * null. The getter and setter for option hand over the live list rather than a copy, and toString
 * prints every field, the list included, on indented lines.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "")
public class Vote {
  
  @SerializedName("uid")
  private String uid = null;
  /**
   * The JSON key is vote_time while the Java field and its getter use voteTime; Gson links them
   * only through this annotation, and toString labels the line voteTime, not the JSON key.
   */
  @SerializedName("vote_time")
  private String voteTime = null;
  /**
   * isvote and isexpire are the two Integer fields; boxed, they stay null when the key is absent,
   * so unboxing them into int without a check throws NullPointerException.
   */
  @SerializedName("isvote")
  private Integer isvote = null;
  @SerializedName("filenames")
  private String filenames = null;
  @SerializedName("votetype")
  private String votetype = null;
  /**
   * inputtime and voteTime are kept as raw strings; nothing in this class parses or compares them.
   */
  @SerializedName("inputtime")
  private String inputtime = null;
  @SerializedName("catname")
  private String catname = null;
  @SerializedName("id")
  private String id = null;
  @SerializedName("content")
  private String content = null;
  @SerializedName("username")
  private String username = null;
  @SerializedName("isexpire")
  private Integer isexpire = null;
  @SerializedName("head")
  private String head = null;
  /**
   * The empty-list initializer only covers a missing key: if the JSON sets option to null, Gson
   * stores null here, and setOption(null) does the same.
   */
  @SerializedName("option")
  private List<String> option = new ArrayList<String>();
  @SerializedName("optiontype")
  private String optiontype = null;
 /**
   * Get uid
   * @return uid
  **/
  @ApiModelProperty("")
  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

 /**
   * Get voteTime
   * @return voteTime
  **/
  @ApiModelProperty("")
  public String getVoteTime() {
    return voteTime;
  }

  public void setVoteTime(String voteTime) {
    this.voteTime = voteTime;
  }

 /**
   * Get isvote
   * @return isvote
  **/
  @ApiModelProperty("")
  public Integer getIsvote() {
    return isvote;
  }

  public void setIsvote(Integer isvote) {
    this.isvote = isvote;
  }

 /**
   * Get filenames
   * @return filenames
  **/
  @ApiModelProperty("")
  public String getFilenames() {
    return filenames;
  }

  public void setFilenames(String filenames) {
    this.filenames = filenames;
  }

 /**
   * Get votetype
   * @return votetype
  **/
  @ApiModelProperty("")
  public String getVotetype() {
    return votetype;
  }

  public void setVotetype(String votetype) {
    this.votetype = votetype;
  }

 /**
   * Get inputtime
   * @return inputtime
  **/
  @ApiModelProperty("")
  public String getInputtime() {
    return inputtime;
  }

  public void setInputtime(String inputtime) {
    this.inputtime = inputtime;
  }

 /**
   * Get catname
   * @return catname
  **/
  @ApiModelProperty("")
  public String getCatname() {
    return catname;
  }

  public void setCatname(String catname) {
    this.catname = catname;
  }

 /**
   * Get id
   * @return id
  **/
  @ApiModelProperty("")
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

 /**
   * Get content
   * @return content
  **/
  @ApiModelProperty("")
  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

 /**
   * Get username
   * @return username
  **/
  @ApiModelProperty("")
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

 /**
   * Get isexpire
   * @return isexpire
  **/
  @ApiModelProperty("")
  public Integer getIsexpire() {
    return isexpire;
  }

  public void setIsexpire(Integer isexpire) {
    this.isexpire = isexpire;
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
   * Get option
   * @return option
  **/
  @ApiModelProperty("")
  public List<String> getOption() {
    // Returns the stored list itself, so adding or removing entries through the result changes
    // this Vote.
    return option;
  }

  /**
   * Keeps the caller's list by reference, with no copy or null check, so later edits to that list
   * show up in this object.
   */
  public void setOption(List<String> option) {
    this.option = option;
  }

 /**
   * Get optiontype
   * @return optiontype
  **/
  @ApiModelProperty("")
  public String getOptiontype() {
    return optiontype;
  }

  public void setOptiontype(String optiontype) {
    this.optiontype = optiontype;
  }


  /**
   * Fields are appended in declaration order; for option the whole list object goes through
   * StringUtil.toIndentedString, so how its entries appear is decided by that helper.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Vote {\n");
    
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    voteTime: ").append(StringUtil.toIndentedString(voteTime)).append("\n");
    sb.append("    isvote: ").append(StringUtil.toIndentedString(isvote)).append("\n");
    sb.append("    filenames: ").append(StringUtil.toIndentedString(filenames)).append("\n");
    sb.append("    votetype: ").append(StringUtil.toIndentedString(votetype)).append("\n");
    sb.append("    inputtime: ").append(StringUtil.toIndentedString(inputtime)).append("\n");
    sb.append("    catname: ").append(StringUtil.toIndentedString(catname)).append("\n");
    sb.append("    id: ").append(StringUtil.toIndentedString(id)).append("\n");
    sb.append("    content: ").append(StringUtil.toIndentedString(content)).append("\n");
    sb.append("    username: ").append(StringUtil.toIndentedString(username)).append("\n");
    sb.append("    isexpire: ").append(StringUtil.toIndentedString(isexpire)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    option: ").append(StringUtil.toIndentedString(option)).append("\n");
    sb.append("    optiontype: ").append(StringUtil.toIndentedString(optiontype)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
