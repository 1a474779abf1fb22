/*
 * Stored coloring state for one artwork: name, category, uuid, saved image path, painted progress
 * and a total count. Progress sits in either an Integer list or a String list. getProgressSize and
 * isCurrentComplete read the Integer list first and fall back to the String list. Getters return
 * the stored lists themselves, so callers share and can change them.
 */
package com.bralazo.color.greendao.model;

import java.util.ArrayList;

public class Record {

    private Long id;
    private String name;
    private String category;
    private int totalCount;
    private String uuid;
    private Long modifiedTime;
    private String imgPath;
    private String gameMode;
    private ArrayList<Integer> progress;
    private ArrayList<String> svgProgress;
    private String config;
    private String tag;
    /**
     * Defaults to 0; BaseRecordAdapter shows the saved image for a complete twin artwork only
     * while this stays 0.
     */
    private int magic = 0;

    public String getCategory() {
        return category;
    }

    public String getConfig() {
        return config;
    }

    public String getGameMode() {
        return gameMode;
    }

    public Long getId() {
        return id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getMagic() {
        return magic;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getProgress() {
        return progress;
    }

    /**
     * A non-null progress list wins even when empty: progress [] with five svgProgress entries
     * gives 0. Both lists null also gives 0.
     */
    public int getProgressSize() {
        if (progress != null) {
            return progress.size();
        }
        if (svgProgress != null) {
            return svgProgress.size();
        }
        return 0;
    }

    public ArrayList<String> getSvgProgress() {
        return svgProgress;
    }

    public String getTag() {
        return tag;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Needs totalCount above 0, and only the first non-null list is compared. E.g. totalCount 120
     * with 120 progress entries is complete, while totalCount 0 never is.
     */
    public boolean isCurrentComplete() {
        if (progress != null && totalCount > 0) {
            return progress.size() == totalCount;
        }
        if (svgProgress != null && totalCount > 0) {
            return svgProgress.size() == totalCount;
        }
        return false;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(ArrayList<Integer> progress) {
        this.progress = progress;
    }

    public void setSvgProgress(ArrayList<String> svgProgress) {
        this.svgProgress = svgProgress;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Leaves both lists null, so getProgressSize gives 0 and isCurrentComplete false until setters
     * run.
     */
    public Record() {
    }

    /**
     * Arguments follow the field order, and the lists are stored as given.
     */
    public Record(Long id, String name, String category, int totalCount, String uuid, Long modifiedTime, String imgPath, String gameMode, ArrayList<Integer> progress, ArrayList<String> svgProgress, String config, String tag, int magic) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.totalCount = totalCount;
        this.uuid = uuid;
        this.modifiedTime = modifiedTime;
        this.imgPath = imgPath;
        this.gameMode = gameMode;
        this.progress = progress;
        this.svgProgress = svgProgress;
        this.config = config;
        this.tag = tag;
        this.magic = magic;
    }
}
