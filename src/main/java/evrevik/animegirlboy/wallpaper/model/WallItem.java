/*
 * Filled once through a ten-argument constructor whose order matches FavoritesDatabase's item
 * columns and the fields CategoryWallpapersTask reads, then read through getters. Only the four
 * figures (views, downloads, rating and rating count) have setters, so they can be refreshed while
 * the id, category, addresses and tags stay fixed.
 */
package evrevik.animegirlboy.wallpaper.model;

/**
 * One wallpaper or GIF as the API sends it and the database stores it. Counts and the rating are
 * kept as the strings they arrive as.
 */
public class WallItem {
    private String id, categoryId, categoryName, imageUrl, thumbUrl, tags, views, totalDownloads,
            rating, ratingCount;

    /**
     * Stores each argument as given, null included; any checking happens in the code that builds
     * items.
     */
    public WallItem(String id, String categoryId, String categoryName, String imageUrl, String thumbUrl,
                    String tags, String views, String totalDownloads, String rating, String ratingCount) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.tags = tags;
        this.views = views;
        this.totalDownloads = totalDownloads;
        this.rating = rating;
        this.ratingCount = ratingCount;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTags() {
        return tags;
    }

    public String getViews() {
        return views;
    }

    /**
     * FavoritesDatabase casts views to an integer when sorting, so this should stay a number in
     * text form for that order to mean anything.
     */
    public void setViews(String views) {
        this.views = views;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }
}
