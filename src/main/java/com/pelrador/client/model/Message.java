/*
 * Holds one message as a flat record read by Gson; it is the element of MessageListResponse and
 * NewMessageListResponse and the single data object of MessageDetailResponse. Most fields are
 * Strings even where they hold counts, such as reads, hit and replynum, so callers must parse them
 * and handle null or non-numeric text. ishit alone is a boxed Integer. The nested reply list
 * starts empty and stays empty for replies whose JSON omits it.
 */
package com.pelrador.client.model;

import com.google.gson.annotations.SerializedName;
import com.pelrador.client.StringUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of a group or school stream. filenames is the JSON text of the attachment list [{filepath, filename}]; reply is filled by the detail only; count (new replies) by getMessageListByNew only.
 */
@ApiModel(description = "")
public class Message {
  
  @SerializedName("id")
  private String id = null;
  @SerializedName("uid")
  private String uid = null;
  @SerializedName("catid")
  private String catid = null;
  /**
   * catid and catname arrive as separate strings, and nothing here ties one to the other.
   */
  @SerializedName("catname")
  private String catname = null;
  @SerializedName("title")
  private String title = null;
  @SerializedName("content")
  private String content = null;
  @SerializedName("username")
  private String username = null;
  @SerializedName("head")
  private String head = null;
  /**
   * inputtime is a plain string, so any date handling must parse it; this class does no
   * conversion.
   */
  @SerializedName("inputtime")
  private String inputtime = null;
  /**
   * reads, hit and replynum are text, and Integer.parseInt(getHit()) throws NumberFormatException
   * on null or non-digit text, so guard before converting.
   */
  @SerializedName("reads")
  private String reads = null;
  @SerializedName("hit")
  private String hit = null;
  @SerializedName("replynum")
  private String replynum = null;
  /**
   * This is a boxed Integer, unlike the string counters beside it, so compare with equals or unbox
   * only after a null check; a missing ishit key leaves it null.
   */
  @SerializedName("ishit")
  private Integer ishit = null;
  /**
   * This is a single string, not a list: the attachment entries stay as unparsed text here, and a
   * caller that needs them must decode the string with Gson itself.
   */
  @SerializedName("filenames")
  private String filenames = null;
  /**
   * Starts as an empty ArrayList by default, so a message read from a reply without a reply key
   * gives an empty list rather than null.
   */
  @SerializedName("reply")
  private List<Reply> reply = new ArrayList<Reply>();
  /**
   * count is text like the other counters and stays null when the key is absent.
   */
  @SerializedName("count")
  private String count = null;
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
   * Get reads
   * @return reads
  **/
  @ApiModelProperty("")
  public String getReads() {
    return reads;
  }

  public void setReads(String reads) {
    this.reads = reads;
  }

 /**
   * Get hit
   * @return hit
  **/
  @ApiModelProperty("")
  public String getHit() {
    return hit;
  }

  public void setHit(String hit) {
    this.hit = hit;
  }

 /**
   * Get replynum
   * @return replynum
  **/
  @ApiModelProperty("")
  public String getReplynum() {
    return replynum;
  }

  public void setReplynum(String replynum) {
    this.replynum = replynum;
  }

 /**
   * Get ishit
   * @return ishit
  **/
  @ApiModelProperty("")
  public Integer getIshit() {
    return ishit;
  }

  public void setIshit(Integer ishit) {
    this.ishit = ishit;
  }

 /**
   * Get filenames
   * @return filenames
  **/
  @ApiModelProperty("")
  public String getFilenames() {
    return filenames;
  }

  /**
   * Takes the string as is; nothing checks that it is well-formed JSON.
   */
  public void setFilenames(String filenames) {
    this.filenames = filenames;
  }

 /**
   * Get reply
   * @return reply
  **/
  @ApiModelProperty("")
  public List<Reply> getReply() {
    // Returns the live list, so changes made through it show in this message and in any response
    // object that holds it.
    return reply;
  }

  public void setReply(List<Reply> reply) {
    this.reply = reply;
  }

 /**
   * Get count
   * @return count
  **/
  @ApiModelProperty("")
  public String getCount() {
    return count;
  }

  public void setCount(String count) {
    this.count = count;
  }


  /**
   * Prints all sixteen fields in declaration order, with reply passed through
   * StringUtil.toIndentedString like the scalar fields; long content or filenames values make the
   * output long.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Message {\n");
    
    sb.append("    id: ").append(StringUtil.toIndentedString(id)).append("\n");
    sb.append("    uid: ").append(StringUtil.toIndentedString(uid)).append("\n");
    sb.append("    catid: ").append(StringUtil.toIndentedString(catid)).append("\n");
    sb.append("    catname: ").append(StringUtil.toIndentedString(catname)).append("\n");
    sb.append("    title: ").append(StringUtil.toIndentedString(title)).append("\n");
    sb.append("    content: ").append(StringUtil.toIndentedString(content)).append("\n");
    sb.append("    username: ").append(StringUtil.toIndentedString(username)).append("\n");
    sb.append("    head: ").append(StringUtil.toIndentedString(head)).append("\n");
    sb.append("    inputtime: ").append(StringUtil.toIndentedString(inputtime)).append("\n");
    sb.append("    reads: ").append(StringUtil.toIndentedString(reads)).append("\n");
    sb.append("    hit: ").append(StringUtil.toIndentedString(hit)).append("\n");
    sb.append("    replynum: ").append(StringUtil.toIndentedString(replynum)).append("\n");
    sb.append("    ishit: ").append(StringUtil.toIndentedString(ishit)).append("\n");
    sb.append("    filenames: ").append(StringUtil.toIndentedString(filenames)).append("\n");
    sb.append("    reply: ").append(StringUtil.toIndentedString(reply)).append("\n");
    sb.append("    count: ").append(StringUtil.toIndentedString(count)).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
