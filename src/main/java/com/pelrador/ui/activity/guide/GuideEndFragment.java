/*
 * An empty support-library fragment with only a public no-argument constructor.
 */
package com.pelrador.ui.activity.guide;

import android.support.v4.app.Fragment;

public class GuideEndFragment extends Fragment {

    public GuideEndFragment(){}

}
