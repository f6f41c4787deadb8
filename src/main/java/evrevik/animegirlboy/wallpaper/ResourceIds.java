/*
 * Exposes one public one-element int array; final fixes the reference, not its element.
 */
package evrevik.animegirlboy.wallpaper;

public final class ResourceIds {
    public static final int[] attrs = { 2130903448 };
}
