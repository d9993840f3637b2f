/*
 * Holds a teacher's record as Gson reads it from JSON: an id, a real name, a category name and an
 * avatar value. Each @SerializedName key fills the field of the same name. The getters and setters
 * read and replace the fields with no checks, and toString prints them for logging.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The teacher of a group (key "techer" in Group).
 */
@ApiModel(description = "")
public class TecherInfo {
  
  /**
   * The id is kept as text, so it is compared and passed on as a String, not a number.
   */
  @SerializedName("id")
  private String id = null;
  @SerializedName("realname")
  private String realname = null;
  /**
   * The Java field and its JSON key share the same spelling; renaming one without the other leaves
   * the field null after parsing.
   */
  @SerializedName("teachercatname")
  private String teachercatname = null;
  @SerializedName("head")
  private String head = null;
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
   * Get realname
   * @return realname
  **/
  @ApiModelProperty("")
  public String getRealname() {
    return realname;
  }

  public void setRealname(String realname) {
    this.realname = realname;
  }

 /**
   * Get teachercatname
   * @return teachercatname
  **/
  @ApiModelProperty("")
  public String getTeachercatname() {
    return teachercatname;
  }

  public void setTeachercatname(String teachercatname) {
    this.teachercatname = teachercatname;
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
   * Emits one "    key: value" line per field in declaration order, wrapped in "class TecherInfo
   * {" and "}".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TecherInfo {\n");
    
    sb.append("    id: ").append(StringUtil.toIndentedString(id)).append("\n");
    sb.append("    realname: ").append(StringUtil.toIndentedString(realname)).append("\n");
    sb.append("    teachercatname: ").append(StringUtil.toIndentedString(teachercatname)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
