package com.ixmelia.doting.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while logging in; its title is the text beside the spinner.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        setMessage(title);
    }
}
