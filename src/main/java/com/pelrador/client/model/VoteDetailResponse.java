/*
 * Wraps a vote detail reply: code and msg give the outcome, data holds the vote, and voteinfo
 * holds one VoteItem per option. Gson fills each field from its @SerializedName key. Readers pair
 * voteinfo.get(i) with option i of the vote, so both lists must keep the server's order. toString
 * nests the vote and the tallies.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of Vote/showInfo: the vote and the tally of each option, index-aligned with the options.
 */
@ApiModel(description = "")
public class VoteDetailResponse {
  
  @SerializedName("code")
  private Integer code = null;
  @SerializedName("msg")
  private String msg = null;
  /**
   * Null until the JSON carries a "data" object or setData is called.
   */
  @SerializedName("data")
  private Vote data = null;
  /**
   * Starts empty, so a reply without "voteinfo" gives zero tallies rather than null;
   * setVoteinfo(null) replaces it with null.
   */
  @SerializedName("voteinfo")
  private List<VoteItem> voteinfo = new ArrayList<VoteItem>();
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
   * Get data
   * @return data
  **/
  @ApiModelProperty("")
  public Vote getData() {
    return data;
  }

  public void setData(Vote data) {
    this.data = data;
  }

 /**
   * Get voteinfo
   * @return voteinfo
  **/
  @ApiModelProperty("")
  public List<VoteItem> getVoteinfo() {
    return voteinfo;
  }

  public void setVoteinfo(List<VoteItem> voteinfo) {
    this.voteinfo = voteinfo;
  }


  /**
   * Nested objects print through their own toString, passed through StringUtil.toIndentedString.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VoteDetailResponse {\n");
    
    sb.append("    code: ").append(StringUtil.toIndentedString(code)).append("\n");
    sb.append("    msg: ").append(StringUtil.toIndentedString(msg)).append("\n");
    sb.append("    data: ").append(StringUtil.toIndentedString(data)).append("\n");
    sb.append("    voteinfo: ").append(StringUtil.toIndentedString(voteinfo)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
