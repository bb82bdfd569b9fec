package com.calmedex.model.res;

import com.calmedex.ResourceOnlineLibrary.EOnlineResType;

/** Share button shown with a resource: its ad link and image, and the folder of the resource. */
public class ShareButtonInfo {
    public String adUrl;
    public String imgUrl;
    public int expiredTime;
    public String folderName;
    public EOnlineResType eOnlineResType;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setEOnlineResType(EOnlineResType type) {
        this.eOnlineResType = type;
    }
}
