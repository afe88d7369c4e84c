// Stand-in for steamcrafted MaterialIconView (net.steamcrafted.materialiconlib): an ImageView
// that shows a Material Design icon. The icon font is not bundled here, so it shows the image its
// layout gives it (android:src), like a plain ImageView.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
