/*
 * Holds one entry of a suggestion list: its id, the submitting user's id and the suggestion title.
 */
package com.ixmelia.doting.bean;

public class FeekBackListBean {
    private int userId;
    private String suggestTitle;
    private int id ;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSuggestTitle() {
        return suggestTitle;
    }

    public void setSuggestTitle(String suggestTitle) {
        this.suggestTitle = suggestTitle;
    }

    /**
     * Takes id before userId, unlike the field order, so the two int arguments can be swapped
     * unnoticed.
     */
    public FeekBackListBean(int id, int userId, String suggestTitle) {
        this.id = id;
        this.userId = userId;
        this.suggestTitle = suggestTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FeekBackListBean() {
    }
}
