package com.brinedor.secretalbum;

/**
 * One hidden file: its row id in SecretFileManager's store (-1 for a file found in the secret
 * folder without a row), the encrypted file's path and the path it came from.
 */
public class SecretMediaItem {
    private int id = -1;
    private String newpath;
    private String origPath;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNewpath() {
        return newpath;
    }

    public void setNewpath(String newpath) {
        this.newpath = newpath;
    }

    public String getOrigPath() {
        return origPath;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
