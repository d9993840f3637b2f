/*
 * Holds one selectable group as Gson reads it from JSON. Each @SerializedName key fills the
 * matching field, and the plain getters and setters expose it. toString lists the three fields for
 * logging.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * One group that a notice can go to.
 */
@ApiModel(description = "")
public class SelectClass {
  
  /**
   * Every field starts null, and stays null when the JSON omits its key.
   */
  @SerializedName("gid")
  private String gid = null;
  @SerializedName("name")
  private String name = null;
  @SerializedName("head")
  private String head = null;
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
   * One "    key: value" line per field in declaration order, each value passed through
   * StringUtil.toIndentedString, between "class SelectClass {" and "}".
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SelectClass {\n");
    
    sb.append("    gid: ").append(StringUtil.toIndentedString(gid)).append("\n");
    sb.append("    name: ").append(StringUtil.toIndentedString(name)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
