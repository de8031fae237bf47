package com.app.videostatushindioldsong.Loader;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading indicator: a plain spinning progress dialog.
 */
public class SimpleArcDialog extends ProgressDialog {

    public SimpleArcDialog(Context context) {
        super(context);
        setMessage("Loading...");
    }
}
