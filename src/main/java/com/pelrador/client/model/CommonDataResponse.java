package com.pelrador.client.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Reply of Message/messagetype, {code, msg, data}. The caller parses data itself, so getData() gives
 * it as JSON text: data may arrive as a string holding the JSON or as the JSON array/object itself.
 */
@ApiModel(description = "")
public class CommonDataResponse {
  
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * Kept as the parsed element so that both a JSON string and a JSON array are accepted.
   */
  @SerializedName("data")
  private JsonElement data = null;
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
   * Get data as JSON text: a string value as it is, an array or object as its JSON, null when absent.
   * @return data
  **/
  @ApiModelProperty("")
  public String getData() {
    // Gson stores an explicit JSON null as JsonNull, so both null forms are checked.
    if (data == null || data.isJsonNull()) {
      return null;
    }
    if (data.isJsonPrimitive()) {
      // A string comes back unquoted and a number as its text; for example, 5 gives "5".
      return data.getAsString();
    }
    // An array or object is re-serialized; for example, [{"id":1}] gives the text [{"id":1}].
    return data.toString();
  }

  public void setData(String data) {
    // Wrapped as a string primitive, so getData() returns the same text that was set.
    this.data = data == null ? null : new JsonPrimitive(data);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CommonDataResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(getData())).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
