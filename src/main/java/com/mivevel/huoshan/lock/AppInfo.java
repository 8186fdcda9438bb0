/*
 * Plain data holder for one listed app, carrying display text, download address, version, tags and
 * list flags, with no logic beyond getters and setters. AppStateStore keeps instances under string
 * keys and reads the title and tags from them to match against collected values.
 */
package com.mivevel.huoshan.lock;

import java.util.List;

public class AppInfo {
    /**
     * Boxed, so it stays null until set, unlike the int fields, which default to 0.
     */
    private Integer sortOrder;// 排序值
    private String title;
    private String packageName;
    /**
     * Stored exactly as the caller sets it; this class applies no unit or range.
     */
    private int size;
    private String iconUrl;
    private String downloadUrl;
    private int versionCode;
    private String versionName;
    private String category;
    /**
     * Starts false, so a new instance is unticked until setSelected is called.
     */
    private boolean selected;// 是否勾选apk
    /**
     * containsAllValues trims each tag and compares it with the values AppStateStore collects
     * under this object's title; a null list makes that check return false.
     */
    private List<String> tags;
    private boolean installed; // 安装状态
    /**
     * Starts false like the other boolean flags, so new instances are visible, unselected and not
     * installed by default.
     */
    private boolean hidden;
    private int rank; // 排行

    /**
     * No-arg constructor, so fields are filled one by one through the setters.
     */
    public AppInfo() {

    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
