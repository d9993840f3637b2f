/*
 * Plain holder for one schedule reminder. Every field is a String set and read through its setter
 * and getter, with no parsing, defaults or checks, so times, frequency and the reminder flag keep
 * whatever text they are given and stay null until set.
 */
package com.pelrador.bean;

/**
 * 家校日程（提醒）
 */
public class ProgramBean {
    private String id;
    private String PID;
    private String title;
    /**
     * start_time and end_time are stored as given; no format, and no order between the two, is
     * enforced.
     */
    private String start_time;
    private String end_time;
    private String frequency;
    /**
     * isremind is held as text rather than a boolean, and the bean does not interpret its value.
     */
    private String isremind;
    /**
     * Nothing in this class ties remind_time to isremind; either can be set without the other.
     */
    private String remind_time;
    private String inputtime;
    private String LOCAL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getIsremind() {
        return isremind;
    }

    public void setIsremind(String isremind) {
        this.isremind = isremind;
    }

    public String getRemind_time() {
        return remind_time;
    }

    public void setRemind_time(String remind_time) {
        this.remind_time = remind_time;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getLOCAL() {
        return LOCAL;
    }

    public void setLOCAL(String LOCAL) {
        this.LOCAL = LOCAL;
    }
}
