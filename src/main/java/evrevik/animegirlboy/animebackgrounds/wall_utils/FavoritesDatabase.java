/*
 * Keeps favourites, cached wallpapers and the cached category list in one SQLite file, which
 * copyDatabase must place before any query because openDatabase opens it without the create flag.
 * Every public read and write goes through openDatabase, which gives all instances one static
 * connection and reopens it only when it is closed or points at another path. Item rows are
 * written and read by position through ITEM_COLUMNS and the values helper, so that array,
 * WallItem's constructor and the getter list in addWallpaper must stay in the same order;
 * categories follow the same scheme with CATEGORY_COLUMNS.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import evrevik.animegirlboy.wallpaper.model.CategoryInfo;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's SQLite database, shipped in assets and copied into place on first start. The
 * "wallpapers" table holds wallpapers and GIFs by tag: favourite wallpapers under "fav", favourite
 * GIFs under "gif", and the offline cache under the tags the screens use ("latest", "catlist");
 * a tag holds each id once. The "categories" table caches the category list.
 */
public class FavoritesDatabase {
    /**
     * Serves as both the asset name and the file name in the app's database folder.
     */
    private static final String DB_NAME = "wallpapers.db";
    private static final String FAVORITE_TAG = "fav", GIF_TAG = "gif", LATEST_TAG = "latest";
    /** In the order of WallItem's constructor. */
    private static final String[] ITEM_COLUMNS = {"id", "cat_id", "category_name", "image", "thumb",
            "tags", "views", "downloads", "rate_avg", "total_rate"};
    /**
     * loadCategories reads these by index into CategoryInfo's constructor, so the order here must
     * match it.
     */
    private static final String[] CATEGORY_COLUMNS = {"cid", "category_name", "thumb", "image", "total_wall"};

    /** One connection, shared by every instance, to the database file in use. */
    private static SQLiteDatabase database;
    private Context context;

    public FavoritesDatabase(Context context) {
        this.context = context;
    }

    /** Copies the shipped database into the app's database folder, unless one is there already. */
    public void copyDatabase() throws IOException {
        // An existing file is kept as it is, so stored favourites and caches survive later starts.
        File file = context.getDatabasePath(DB_NAME);
        if (file.exists()) {
            return;
        }
        // On first start the database folder may not exist yet, and FileOutputStream cannot create
        // a file in a missing folder.
        file.getParentFile().mkdirs();
        // Try-with-resources closes both streams even when a read or write throws.
        try (InputStream input = context.getAssets().open(DB_NAME);
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        }
    }

    public SQLiteDatabase openDatabase() {
        String path = context.getDatabasePath(DB_NAME).getPath();
        // Reopening is needed after the shared connection was closed or when this context resolves
        // to a different file; otherwise the open connection is reused.
        if (database == null || !database.isOpen() || !database.getPath().equals(path)) {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    public void addWallpaper(WallItem item, String tag) {
        // Each value sits at the same index as its column name in ITEM_COLUMNS.
        String[] fields = {item.getId(), item.getCategoryId(), item.getCategoryName(), item.getImageUrl(),
                item.getThumbUrl(), item.getTags(), item.getViews(), item.getTotalDownloads(),
                item.getRating(), item.getRatingCount()};
        ContentValues values = values(ITEM_COLUMNS, fields);
        // The tag column is not in ITEM_COLUMNS, so reads filter on it but never return it.
        values.put("tag", tag);
        openDatabase().insert("wallpapers", null, values);
    }

    public void clearWallpapers(String tag) {
        // Only rows under this tag go, so clearing a cache leaves the favourites untouched.
        openDatabase().delete("wallpapers", "tag = ?", new String[]{tag});
    }

    /** A tag's rows as stored, or by views or rating (order "views" or "rate"), highest first. */
    public ArrayList<WallItem> getWallpapers(String tag, String order) {
        // Counts are stored as text, so the casts make the sort numeric: "10" then "9" rather than
        // "9" then "10". Any other order, such as "", keeps insertion order by rowid. A null order
        // throws when equals is called on it.
        String orderBy = order.equals("views") ? "CAST(views AS INTEGER) DESC"
                : order.equals("rate") ? "CAST(rate_avg AS REAL) DESC" : "rowid";
        return readItems(openDatabase().query("wallpapers", ITEM_COLUMNS, "tag = ?", new String[]{tag},
                null, null, orderBy));
    }

    public void deleteCategoryWallpapers(String tag, String categoryId) {
        // Clears one category's rows within a tag, leaving that tag's other categories in place.
        openDatabase().delete("wallpapers", "tag = ? AND cat_id = ?", new String[]{tag, categoryId});
    }

    public ArrayList<WallItem> getCategoryWallpapers(String tag, String categoryId) {
        return readItems(openDatabase().query("wallpapers", ITEM_COLUMNS, "tag = ? AND cat_id = ?",
                new String[]{tag, categoryId}, null, null, "rowid"));
    }

    public void addFavoriteItem(WallItem item) {
        addWallpaper(item, FAVORITE_TAG);
    }

    public boolean isFavoriteItem(String id) {
        return isStored(FAVORITE_TAG, id);
    }

    public void removeFavoriteItem(String id) {
        remove(FAVORITE_TAG, id);
    }

    public void addFavoriteGif(WallItem item) {
        addWallpaper(item, GIF_TAG);
    }

    public boolean isFavoriteGif(String id) {
        return isStored(GIF_TAG, id);
    }

    public void removeFavoriteGif(String id) {
        remove(GIF_TAG, id);
    }

    public ArrayList<WallItem> loadFavoriteGifs() {
        // The empty order gives rowid order, so GIFs come back in the order they were added.
        return getWallpapers(GIF_TAG, "");
    }

    /** Writes an item's views and downloads into every row that holds it. */
    public void updateStats(String id, String views, String downloads) {
        ContentValues values = new ContentValues();
        values.put("views", views);
        values.put("downloads", downloads);
        // Matches on id alone, so the same item's rows under every tag get the new counts.
        openDatabase().update("wallpapers", values, "id = ?", new String[]{id});
    }

    /** Gives each favourite wallpaper the views, downloads and rating of its cached latest row. */
    public void syncFavorites() {
        // Each subquery reads one column from the row with the same id under the tag in its bound
        // parameter.
        String cached = "(SELECT c.%1$s FROM wallpapers c WHERE c.tag = ? AND c.id = wallpapers.id)";
        // The six arguments bind in order: four for the subqueries (all "latest"), then "fav" for
        // the rows to change, then "latest" for the IN filter. Because of that filter, a favourite
        // with no cached latest row is skipped and keeps its values instead of getting nulls.
        openDatabase().execSQL("UPDATE wallpapers SET views = " + String.format(cached, "views")
                        + ", downloads = " + String.format(cached, "downloads")
                        + ", rate_avg = " + String.format(cached, "rate_avg")
                        + ", total_rate = " + String.format(cached, "total_rate")
                        + " WHERE tag = ? AND id IN (SELECT id FROM wallpapers WHERE tag = ?)",
                new Object[]{LATEST_TAG, LATEST_TAG, LATEST_TAG, LATEST_TAG, FAVORITE_TAG, LATEST_TAG});
    }

    public boolean hasFavorites() {
        // Counts rows under either favourite tag; one favourite GIF alone is enough for true.
        return DatabaseUtils.queryNumEntries(openDatabase(), "wallpapers", "tag IN (?, ?)",
                new String[]{FAVORITE_TAG, GIF_TAG}) > 0;
    }

    /** Replaces the cached categories with these. */
    public void saveCategories(ArrayList<CategoryInfo> categories) {
        SQLiteDatabase db = openDatabase();
        // If an insert throws, endTransaction runs without success and the delete is rolled back,
        // so the old categories stay. An empty list clears the table.
        db.beginTransaction();
        try {
            db.delete("categories", null, null);
            for (CategoryInfo category : categories) {
                String[] fields = {category.getId(), category.getName(), category.getThumbUrl(),
                        category.getFallbackUrl(), category.getCount()};
                db.insert("categories", null, values(CATEGORY_COLUMNS, fields));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<CategoryInfo> loadCategories() {
        Cursor cursor = openDatabase().query("categories", CATEGORY_COLUMNS, null, null, null, null, "rowid");
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        while (cursor.moveToNext()) {
            categories.add(new CategoryInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return categories;
    }

    private static ContentValues values(String[] columns, String[] fields) {
        ContentValues values = new ContentValues();
        // Pairs columns and fields by index; fields needs at least as many entries as columns.
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], fields[i]);
        }
        return values;
    }

    private boolean isStored(String tag, String id) {
        return DatabaseUtils.queryNumEntries(openDatabase(), "wallpapers", "tag = ? AND id = ?",
                new String[]{tag, id}) > 0;
    }

    private void remove(String tag, String id) {
        openDatabase().delete("wallpapers", "tag = ? AND id = ?", new String[]{tag, id});
    }

    private ArrayList<WallItem> readItems(Cursor cursor) {
        ArrayList<WallItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The ten cursor indexes follow ITEM_COLUMNS, which is also the order of WallItem's
            // constructor.
            items.add(new WallItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9)));
        }
        cursor.close();
        return items;
    }
}
