package com.qd.api.json;

/** A party's name, status, score and photo, as rated by the other party. */
public class CommentUserInfo {
    public String customerName;
    public String status;
    public String assess;
    public String photo;
    public Integer scustomerID;
}
