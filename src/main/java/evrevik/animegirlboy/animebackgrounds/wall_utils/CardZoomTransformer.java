/*
 * Pager transform that shrinks pages as they move off centre, down to 85% size, and fades them in
 * step with the shrink. It shifts pages on either side toward the centre.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.view.View;

public class CardZoomTransformer extends BaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        if (position >= -1 || position <= 1) {
            int pageHeight = view.getHeight();
            // Position 0.1 gives scale 0.9 and alpha 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67. From
            // |position| 0.15 on, the scale stays at 0.85 and alpha at 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float heightOffset = pageHeight * (1 - scaleFactor) / 2.f;
            float widthOffset = (view.getWidth() * (1 - scaleFactor)) / 2;
            view.setPivotY(0.5f * pageHeight);

            if (position < 0) {

                view.setTranslationX(widthOffset - (heightOffset / 2));
            } else {

                view.setTranslationX(-widthOffset + (heightOffset / 2));
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        }
    }
}
