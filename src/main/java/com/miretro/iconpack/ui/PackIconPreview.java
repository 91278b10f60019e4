/*
 * Loads up to maxIcons named pack images through PackAssets and lays them out in a row with equal
 * widths. A name that cannot be opened, read or decoded is silently dropped. A row that ends up
 * with no images is set to GONE, so callers can place it without checking whether the artwork
 * exists.
 */
package com.miretro.iconpack.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import org.json.JSONArray;

// Row of pack artwork; names that fail to load are skipped and an empty row hides itself.
public final class PackIconPreview extends LinearLayout {
    public PackIconPreview(Context context, JSONArray names, int maxIcons) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Images are hidden from accessibility; the enclosing card supplies the spoken
        // description.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (names != null) {
            // Only the first maxIcons entries are tried; a failed entry is not replaced by a later
            // one, so with maxIcons 1 and a missing first name nothing is shown.
            for (int index = 0; index < Math.min(maxIcons, names.length()); index++) {
                try (InputStream input = PackAssets.open(context, names.getString(index))) {
                    Drawable drawable = Drawable.createFromStream(input, null);
                    // A stream that is not a decodable image gives null and is skipped.
                    if (drawable == null) continue;
                    ImageView icon = new ImageView(context);
                    icon.setImageDrawable(drawable);
                    // Tagged with the artwork name so each image can be located in the view tree.
                    icon.setTag(names.getString(index));
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    icon.setAdjustViewBounds(true);
                    addView(icon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                } catch (Exception ignored) {
                }
            }
        }
        if (getChildCount() == 0) setVisibility(GONE);
    }
}
