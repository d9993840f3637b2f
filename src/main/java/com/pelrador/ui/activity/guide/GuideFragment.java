/*
 * Shows one guide image whose drawable id comes from the fragment's arguments, using
 * AndroidAnnotations for the layout and the view binding.
 */
package com.pelrador.ui.activity.guide;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_guide)
public class GuideFragment extends Fragment {
    public GuideFragment() {
        // Required empty public constructor
    }

    @ViewById
    ImageView imageView;

    @AfterViews
    void initViews() {
        // Expects the arguments to hold a drawable resource id under "imageDrawable".
        int imageDrawable = getArguments().getInt("imageDrawable");
        imageView.setImageResource(imageDrawable);
    }
}
