/*
 * Binds the five views of one new-reply row into the fields of NewReplyFragment's ViewHolder and
 * clears them again. bind finds each view by id inside source and then casts it to the field's
 * type. Each lookup is required, so a missing id fails with a message naming the field. unbind
 * nulls the same five fields, undoing bind.
 */
package com.pelrador.ui.fragment.group;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import muguo.mygrowth.R;

public class NewReplyFragment$NewReplyAdapter$ViewHolder$$ViewBinder<T extends NewReplyFragment.NewReplyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view by id, and castView converts it
   * to the declared field type, with the string used only in error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerImageView, "field 'headerImageView'");
    target.headerImageView = finder.castView(view, R.id.headerImageView, "field 'headerImageView'");
    view = finder.findRequiredView(source, R.id.userNameTextView, "field 'userNameTextView'");
    target.userNameTextView = finder.castView(view, R.id.userNameTextView, "field 'userNameTextView'");
    view = finder.findRequiredView(source, R.id.typeTextView, "field 'typeTextView'");
    target.typeTextView = finder.castView(view, R.id.typeTextView, "field 'typeTextView'");
    view = finder.findRequiredView(source, R.id.countTextView, "field 'countTextView'");
    target.countTextView = finder.castView(view, R.id.countTextView, "field 'countTextView'");
    view = finder.findRequiredView(source, R.id.contentTextView, "field 'contentTextView'");
    target.contentTextView = finder.castView(view, R.id.contentTextView, "field 'contentTextView'");
  }

  /**
   * Releases the holder's references to the row's views so the holder does not keep them alive.
   */
  @Override public void unbind(T target) {
    target.headerImageView = null;
    target.userNameTextView = null;
    target.typeTextView = null;
    target.countTextView = null;
    target.contentTextView = null;
  }
}
