// Stand-in for the Moxie SDK's page handle. The stand-in has no page of its own: views added here
// lie over the starting activity's content, and finish() (closing the page) removes them.
package com.moxie.client.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MoxieContext {
    private final Activity activity;
    private final List<View> added = new ArrayList<>();

    MoxieContext(Activity activity) {
        this.activity = activity;
    }

    public void addView(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        added.add(view);
    }

    public void finish() {
        for (View view : added) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        added.clear();
    }
}
