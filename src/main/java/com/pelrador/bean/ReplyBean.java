/*
 * Four string fields with getters and setters; nothing is validated or converted.
 */
package com.pelrador.bean;

/**
 * 消息详情里的一条评论（或点赞人）
 */
public class ReplyBean {
    private String content;
    private String name;
    private String head;
    private String time;

    /**
     * Leaves every field null until a setter fills it.
     */
    public ReplyBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
