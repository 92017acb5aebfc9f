// Stand-in for Sharp (com.pixplicity.sharp, an SVG renderer, not served). There is NO SVG
// renderer here: into(View) only puts a plain grey placeholder where the picture would go (as the
// image of an ImageView, else as the background).
package com.pixplicity.sharp;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class Sharp {
    private Sharp() {
    }

    public static Sharp loadAsset(AssetManager assets, String path) {
        return new Sharp();
    }

    public void into(View view) {
        ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(placeholder);
        } else {
            view.setBackground(placeholder);
        }
    }
}
