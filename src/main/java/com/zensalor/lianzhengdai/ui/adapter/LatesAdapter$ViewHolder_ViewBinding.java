/*
 * Fills the four text views of a LatesAdapter row holder from the row's view, and clears them
 * again on unbind.
 */
package com.zensalor.lianzhengdai.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zensalor.lianzhengdai.R;

public class LatesAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LatesAdapter.ViewHolder target;

    @UiThread
    public LatesAdapter$ViewHolder_ViewBinding(LatesAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row or the view is not a TextView. The
        // message names the field.
        target.latesTime = Utils.findRequiredViewAsType(source, R.id.lates_time, "field 'latesTime'", TextView.class);
        target.latesDesc = Utils.findRequiredViewAsType(source, R.id.lates_desc, "field 'latesDesc'", TextView.class);
        target.latesFeeRed = Utils.findRequiredViewAsType(source, R.id.lates_fee_red, "field 'latesFeeRed'", TextView.class);
        target.latesFeeYellow = Utils.findRequiredViewAsType(source, R.id.lates_fee_yellow, "field 'latesFeeYellow'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LatesAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one clears the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.latesTime = null;
        target.latesDesc = null;
        target.latesFeeRed = null;
        target.latesFeeYellow = null;
    }
}
