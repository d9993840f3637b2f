// Stand-in for AndroidAnnotations 3.3.2's HasViews (androidannotations-api), the same member in the
// generic form: the served interface declares View findViewById(int), which the framework's View
// (API 26+) declares final and generic, so the generated @EViewGroup classes could not implement it.
// In this form View's own findViewById serves it, and the generated fragments' one still does.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
