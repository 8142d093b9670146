package com.fendadex.obberen.pad.bean;

/**
 * A rating given in the score dialog: dimension id, stars, level text and title.
 */
public class ScoreDataBean {
    private int id;
    private int star;
    private String levelText;
    private String title;

    public ScoreDataBean(int id, int star, String levelText, String title) {
        this.id = id;
        this.star = star;
        this.levelText = levelText;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getStar() {
        return star;
    }

    public String getLevelText() {
        return levelText;
    }

    public String getTitle() {
        return title;
    }
}
