/*
 * Payload of an avatar upload reply, exposing only the new avatar address.
 */
package com.ixmelia.doting.bean.json;

/**
 * 上传头像的返回
 */
public class SaveUserImg {
    private String icon;//新的头像地址

    public String getIcon() {
        return icon;
    }
}
