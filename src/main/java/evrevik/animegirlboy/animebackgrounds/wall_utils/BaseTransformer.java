package evrevik.animegirlboy.animebackgrounds.wall_utils;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the app's page transformers.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {
}
