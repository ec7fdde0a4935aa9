/*
 * Carries one posted entry for display: its id, author nickname and icon path, photo paths,
 * publish date and time, share, like and comment counts, and text. Plain getters and setters read
 * and write each field with no checks. Two constructors fill either all fields, or all but the
 * nickname and photos.
 */
package com.ixmelia.doting.bean;

public class Album {
    private int id;//照片的id
    private String puserIconPath;//用户头像地址
    /**
     * The setter and getter pass the same array reference, so changes made to the caller's array
     * after setContentPhotos show through here.
     */
    private String[] contentPhotos;//照片数组
    private String publicDate;//发布的日期
    private String publicTime;//发布的时间
    /**
     * Counts are kept as text, so callers must parse them before any arithmetic; a non-numeric
     * value would make Integer.parseInt throw.
     */
    private String sharedCount;//分享的次数
    private String likedCount;//喜欢的次数
    private String commentCount;//评论的次数
    private String msgContent;//发布的文字
    private String nickName;//用户昵称



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPuserIconPath() {
        return puserIconPath;
    }

    public void setPuserIconPath(String puserIconPath) {
        this.puserIconPath = puserIconPath;
    }

    public String[] getContentPhotos() {
        return contentPhotos;
    }

    public void setContentPhotos(String[] contentPhotos) {
        this.contentPhotos = contentPhotos;
    }

    public String getPublicDate() {
        return publicDate;
    }

    public void setPublicDate(String publicDate) {
        this.publicDate = publicDate;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public String getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(String sharedCount) {
        this.sharedCount = sharedCount;
    }

    public String getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(String likedCount) {
        this.likedCount = likedCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }



    /**
     * The no-argument form leaves every reference field null and id at zero, for callers that fill
     * the object through setters.
     */
    public Album() {
    }
    public Album(int id,String nickName,String puserIconPath, String[] contentPhotos, String publicDate, String publicTime, String sharedCount, String likedCount, String commentCount, String msgContent) {
        this.id = id;
        this.nickName = nickName;
        this.puserIconPath = puserIconPath;
        this.contentPhotos = contentPhotos;
        this.publicDate = publicDate;
        this.publicTime = publicTime;
        this.sharedCount = sharedCount;
        this.likedCount = likedCount;
        this.commentCount = commentCount;
        this.msgContent = msgContent;
    }

    /**
     * This shorter form skips nickName and contentPhotos, so both stay null; code showing these
     * entries must handle a missing nickname and photo list.
     */
    public Album(int id,String puserIconPath, String publicDate, String publicTime, String sharedCount, String likedCount, String commentCount, String msgContent) {
        this.id = id;
        this.puserIconPath = puserIconPath;
        this.publicDate = publicDate;
        this.publicTime = publicTime;
        this.sharedCount = sharedCount;
        this.likedCount = likedCount;
        this.commentCount = commentCount;
        this.msgContent = msgContent;
    }
}
