/*
 * Plain holder for one user in a profile's network list; every field keeps its 0, null or false
 * default until its setter is called.
 */
package ir.jalvetia.profile;

/**
 * One follower or followed user of a profile.
 */
public class MyNetworkListItem {

    private int id = 0;
    private String type = null;
    private String avatar = null;
    private int levelNumber = 0;
    private String rank = null;
    private String name = null;
    /**
     * False until set, so a row that was never given a value reads as not mutual.
     */
    private boolean mutual = false;
    private int recipesCount = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The accessors for levelNumber and recipesCount keep a lowercase letter after get and set,
     * and callers must use them as spelled.
     */
    public int getlevelNumber() {
        return levelNumber;
    }

    public void setlevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMutual() {
        return mutual;
    }

    public void setMutual(boolean mutual) {
        this.mutual = mutual;
    }

    public int getrecipesCount() {
        return recipesCount;
    }

    public void setrecipesCount(int recipesCount) {
        this.recipesCount = recipesCount;
    }
}
