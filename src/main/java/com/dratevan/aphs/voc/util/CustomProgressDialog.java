/*
 * A ProgressDialog whose whole content is a single image, centred horizontally on screen. The
 * image resource id is passed to the constructor, and the dialog cannot be cancelled by the user,
 * so its owner must dismiss it.
 */
package com.dratevan.aphs.voc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomProgressDialog extends ProgressDialog {

    private ImageView imageview;

    public CustomProgressDialog(Context context, int resourceIdOfImage){
        super(context);

        WindowManager.LayoutParams windowParams =  getWindow().getAttributes();
        windowParams.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(windowParams);

        setTitle(null);
        // With cancelling off, the back button does nothing, so the dialog stays until dismiss()
        // is called.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 80 by 80 size is in pixels. The same params object sizes both the image inside the
        // layout and the layout in the window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
        imageview = new ImageView(context);
        imageview.setImageResource(resourceIdOfImage);

        layout.addView(imageview, params);
        addContentView(layout, params);

    }


}
