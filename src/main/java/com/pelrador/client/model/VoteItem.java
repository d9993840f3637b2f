/*
 * Holds three values Gson reads from the JSON keys option, num and proportion; all start null and
 * are exposed through getters and setters, and toString prints them on indented lines.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class VoteItem {
  
  @SerializedName("option")
  private String option = null;
  /**
   * num is a String here while proportion is an Integer, so num arrives as text and any arithmetic
   * with it needs parsing first; CommonParameter keeps its num as Integer.
   */
  @SerializedName("num")
  private String num = null;
  /**
   * Boxed, so a missing proportion stays null, and unboxing it without a check throws
   * NullPointerException.
   */
  @SerializedName("proportion")
  private Integer proportion = null;
 /**
   * Get option
   * @return option
  **/
  @ApiModelProperty("")
  public String getOption() {
    return option;
  }

  public void setOption(String option) {
    this.option = option;
  }

 /**
   * Get num
   * @return num
  **/
  @ApiModelProperty("")
  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

 /**
   * Get proportion
   * @return proportion
  **/
  @ApiModelProperty("")
  public Integer getProportion() {
    return proportion;
  }

  public void setProportion(Integer proportion) {
    this.proportion = proportion;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class VoteItem {\n");
    
    sb.append("    option: ").append(StringUtil.toIndentedString(option)).append("\n");
    sb.append("    num: ").append(StringUtil.toIndentedString(num)).append("\n");
    sb.append("    proportion: ").append(StringUtil.toIndentedString(proportion)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
