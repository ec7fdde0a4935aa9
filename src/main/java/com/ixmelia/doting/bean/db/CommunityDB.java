/*
 * Stores a community post locally as a LitePal model: the post id, author id, text and creation
 * date, plus up to nine image addresses in fixed columns. Each field has a plain getter and
 * setter, so a copy from a Community is made field by field.
 */
package com.ixmelia.doting.bean.db;

import org.litepal.crud.DataSupport;

/**
 * 本地缓存的社区动态（与 bean.json.Community 一一对应，id 存为 communityId）
 */
public class CommunityDB extends DataSupport {
    /**
     * Holds the server's post id. It is kept apart from the id column that LitePal uses as the
     * table's primary key, so the two never clash.
     */
    private int communityId;
    private int userId;
    private String shareContent;
    /**
     * Stored as the raw text given, so ordering by date depends on that text's format.
     */
    private String createDate;
    /**
     * Nine separate columns stand in for a list, each holding one address. A post with fewer
     * pictures leaves the later slots null, so readers must check each slot rather than assume a
     * fill order.
     */
    private String imgUrl1;
    private String imgUrl2;
    private String imgUrl3;
    private String imgUrl4;
    private String imgUrl5;
    private String imgUrl6;
    private String imgUrl7;
    private String imgUrl8;
    private String imgUrl9;

    public int getCommunityId() {
        return communityId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getImgUrl1() {
        return imgUrl1;
    }

    public void setImgUrl1(String imgUrl1) {
        this.imgUrl1 = imgUrl1;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    public void setImgUrl2(String imgUrl2) {
        this.imgUrl2 = imgUrl2;
    }

    public String getImgUrl3() {
        return imgUrl3;
    }

    public void setImgUrl3(String imgUrl3) {
        this.imgUrl3 = imgUrl3;
    }

    public String getImgUrl4() {
        return imgUrl4;
    }

    public void setImgUrl4(String imgUrl4) {
        this.imgUrl4 = imgUrl4;
    }

    public String getImgUrl5() {
        return imgUrl5;
    }

    public void setImgUrl5(String imgUrl5) {
        this.imgUrl5 = imgUrl5;
    }

    public String getImgUrl6() {
        return imgUrl6;
    }

    public void setImgUrl6(String imgUrl6) {
        this.imgUrl6 = imgUrl6;
    }

    public String getImgUrl7() {
        return imgUrl7;
    }

    public void setImgUrl7(String imgUrl7) {
        this.imgUrl7 = imgUrl7;
    }

    public String getImgUrl8() {
        return imgUrl8;
    }

    public void setImgUrl8(String imgUrl8) {
        this.imgUrl8 = imgUrl8;
    }

    public String getImgUrl9() {
        return imgUrl9;
    }

    public void setImgUrl9(String imgUrl9) {
        this.imgUrl9 = imgUrl9;
    }
}
