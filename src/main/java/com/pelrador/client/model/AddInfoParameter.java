/*
 * Request body for posting a message: six String fields mapped to JSON keys by @SerializedName,
 * with getters, setters and a multi-line toString. Fields start as null, and the Gson setup in
 * JSON leaves null fields out, so only the fields that were set are sent.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request of Message/addInfo; scale holds the gids, file the JSON text of the attachment list.
 */
@ApiModel(description = "")
public class AddInfoParameter {
  
  @SerializedName("uid")
  private String uid = null;
  @SerializedName("catid")
  private String catid = null;
  /**
   * scale is a single string, so the caller decides how several gids are joined inside it.
   */
  @SerializedName("scale")
  private String scale = null;
  @SerializedName("title")
  private String title = null;
  @SerializedName("content")
  private String content = null;
  /**
   * file is a String, so Gson sends the attachment list as one quoted, escaped JSON string rather
   * than as a nested array.
   */
  @SerializedName("file")
  private String file = null;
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
   * Get catid
   * @return catid
  **/
  @ApiModelProperty("")
  public String getCatid() {
    return catid;
  }

  public void setCatid(String catid) {
    this.catid = catid;
  }

 /**
   * Get scale
   * @return scale
  **/
  @ApiModelProperty("")
  public String getScale() {
    return scale;
  }

  public void setScale(String scale) {
    this.scale = scale;
  }

 /**
   * Get title
   * @return title
  **/
  @ApiModelProperty("")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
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
   * Get file
   * @return file
  **/
  @ApiModelProperty("")
  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }


  /**
   * Unset fields print as null, and toIndentedString indents any line breaks in a value by four
   * spaces so the nested output stays aligned.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AddInfoParameter {\n");
    
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    catid: ").append(StringUtil.toIndentedString(catid)).append("\n");
    sb.append("    scale: ").append(StringUtil.toIndentedString(scale)).append("\n");
    sb.append("    title: ").append(StringUtil.toIndentedString(title)).append("\n");
    sb.append("    content: ").append(StringUtil.toIndentedString(content)).append("\n");
    sb.append("    file: ").append(StringUtil.toIndentedString(file)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
