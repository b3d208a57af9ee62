// Stand-in for the ShowcaseView library's ViewTarget (com.showcase), which no registry serves: the
// view a hint points at.
package com.showcase.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {
    private final View view;

    public ViewTarget(int viewId, Activity activity) {
        view = activity.findViewById(viewId);
    }

    public View getView() {
        return view;
    }
}
