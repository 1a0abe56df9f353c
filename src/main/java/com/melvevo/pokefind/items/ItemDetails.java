package com.melvevo.pokefind.items;

/**
 * Mutable bean. Link and owner have setters but no getters, so only title, subtitle and image URL
 * can be read back.
 */
public class ItemDetails {
    private String imageUrl;
    private String link;
    private String owner;
    private String subtitle;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
