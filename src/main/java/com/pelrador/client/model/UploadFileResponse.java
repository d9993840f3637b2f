/*
 * Holds the JSON reply of a file upload, {code, msg, filepath, filename}. Gson fills each field
 * from its @SerializedName key. The same class also serves as one file entry inside a message,
 * where only filepath and filename matter. toString prints all four fields for logging.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of Public/uploadFile, and one entry of Message.filenames; filepath is a server-relative path.
 */
@ApiModel(description = "")
public class UploadFileResponse {
  
  /**
   * code and msg use boxed and reference types, so both are null when the JSON omits them, as in a
   * file entry that is not a reply.
   */
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * Relative to the server, so it must be joined to a host before loading. The image adapters pass
   * it as it is to ImageUtils.
   */
  @SerializedName("filepath")
  private String filepath = null;
  @SerializedName("filename")
  private String filename = null;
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
   * Get filepath
   * @return filepath
  **/
  @ApiModelProperty("")
  public String getFilepath() {
    return filepath;
  }

  public void setFilepath(String filepath) {
    this.filepath = filepath;
  }

 /**
   * Get filename
   * @return filename
  **/
  @ApiModelProperty("")
  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }


  /**
   * Lists code, msg, filepath and filename in that order, each on its own "    key: value" line.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UploadFileResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    filepath: ").append(StringUtil.toIndentedString(filepath)).append("\n");
    sb.append("    filename: ").append(StringUtil.toIndentedString(filename)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
