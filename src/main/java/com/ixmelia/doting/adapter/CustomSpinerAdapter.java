/*
 * Spinner adapter for NormalData items that gets all of its behaviour from AbstractSpinerAdapter.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;

import com.ixmelia.doting.bean.NormalData;

public class CustomSpinerAdapter extends AbstractSpinerAdapter<NormalData> {
    public CustomSpinerAdapter(Context context) {
        super(context);
    }
}
