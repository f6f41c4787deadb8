package evrevik.animegirlboy.wallpaper.model;

/**
 * One category as the API sends it: id, name, thumbnail and image addresses, and its number of
 * wallpapers.
 */
public class CategoryInfo {
    private String id, name, thumbUrl, imageUrl, count;

    public CategoryInfo(String id, String name, String thumbUrl, String imageUrl, String count) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /** The full-size image, loaded when the thumbnail fails. */
    public String getFallbackUrl() {
        return imageUrl;
    }

    public String getCount() {
        return count;
    }
}
