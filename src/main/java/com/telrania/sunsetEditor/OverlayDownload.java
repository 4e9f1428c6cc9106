/*
 * Progress dialog with a fixed message and an indeterminate spinner instead of a percentage.
 */
package com.telrania.sunsetEditor;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialog shown while an overlay or sticker pack downloads.
 */
public class OverlayDownload extends ProgressDialog {

    public OverlayDownload(Context context) {
        super(context);
        setMessage("Downloading...");
        setIndeterminate(true);
    }
}
