// Stand-in for Fresco DraweeController: loads an image into the view it is attached to.
package com.facebook.drawee.interfaces;

import android.widget.ImageView;

public interface DraweeController {
    void onAttach(ImageView view);

    void onDetach();
}
