/*
 * Carries the two string values of a delete-audit request: the caller sets applyid and type, then
 * Gson writes them out under the keys named in @SerializedName.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request of Group/delAuditInfoById: the applyid and type of the request.
 */
@ApiModel(description = "")
public class DelAuditInfoParameter {
  
  /**
   * The quoted key, not the field name, is what goes on the wire, so renaming the field is
   * harmless but editing the annotation changes the request.
   */
  @SerializedName("applyid")
  private String applyid = null;
  @SerializedName("type")
  private String type = null;
 /**
   * Get applyid
   * @return applyid
  **/
  @ApiModelProperty("")
  public String getApplyid() {
    return applyid;
  }

  public void setApplyid(String applyid) {
    this.applyid = applyid;
  }

 /**
   * Get type
   * @return type
  **/
  @ApiModelProperty("")
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DelAuditInfoParameter {\n");
    
    sb.append("    applyid: ").append(StringUtil.toIndentedString(applyid)).append("\n");
    sb.append("    type: ").append(StringUtil.toIndentedString(type)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
