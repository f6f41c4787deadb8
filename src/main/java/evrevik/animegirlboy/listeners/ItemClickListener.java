/*
 * Gets a clicked item's position and a string; WallCatFragment opens the details screen.
 */
package evrevik.animegirlboy.listeners;

public interface ItemClickListener {


    void onItemClick(int position, String item);
}
