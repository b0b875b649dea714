/*
 * Data holder for one comment: its text, time, author name, the name it replies to, and an ismine
 * flag, all strings set through setters.
 */
package com.prinerix.studycar.bean;

/**
 * 一条评论
 */
public class CommentInfoBean {
    private String content;
    /**
     * Kept as a string rather than a boolean, so any check has to compare its text.
     */
    private String ismine;
    private String time;
    private String name;
    private String toname;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsmine() {
        return ismine;
    }

    public void setIsmine(String ismine) {
        this.ismine = ismine;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }
}
