/*
 * Toolbar row whose layout and child views are bound by AndroidAnnotations from view_toolbar. The
 * @ViewById fields are filled in only after the layout has been inflated, so calling the setters
 * before that point dereferences null.
 */
package com.pelrador.widget.head;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import muguo.mygrowth.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_toolbar)
public class ViewToolbar extends LinearLayout {

	@ViewById
    protected TextView titleTextView;

	@ViewById
    protected TextView subTitleTextView;

    @ViewById
    ImageView menuImageView;

    @ViewById
    ImageView addImageView;


    public ViewToolbar(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public void setTitle(String title){
        titleTextView.setText(title);
    }

    public void setSubTitle(String subTitle){
        subTitleTextView.setText(subTitle);
    }

    public void setTitle(int titleRes){
        titleTextView.setText(titleRes);
    }

    public void setSubTitle(int subTitleRes){
        subTitleTextView.setText(subTitleRes);
    }

    /**
     * Only makes the menu icon visible. No method here hides it again, and no method touches
     * addImageView.
     */
    public void showMenu(){
        menuImageView.setVisibility(VISIBLE);
    }
}
