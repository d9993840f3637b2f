/*
 * Carries a request body with uid and deviceToken: the caller fills both through the setters, and
 * Gson serializes them under the keys named in @SerializedName.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Request of Member/editUserInfo: the account uid and the push device token.
 */
@ApiModel(description = "")
public class EditUserInfoParameter {
  
  @SerializedName("uid")
  private String uid = null;
  /**
   * This JSON key keeps its camel case, unlike the lower-case keys of the other models, so it has
   * to be copied exactly when edited.
   */
  @SerializedName("deviceToken")
  private String deviceToken = null;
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
   * Get deviceToken
   * @return deviceToken
  **/
  @ApiModelProperty("")
  public String getDeviceToken() {
    return deviceToken;
  }

  /**
   * Accepts null, and with Gson's default settings a null field is left out of the serialized JSON
   * rather than written as null.
   */
  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EditUserInfoParameter {\n");
    
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    deviceToken: ").append(StringUtil.toIndentedString(deviceToken)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
