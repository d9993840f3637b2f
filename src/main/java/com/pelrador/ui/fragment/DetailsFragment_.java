package com.pelrador.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.Message;
import com.pelrador.widget.listview.NoScrollGridView;
import com.pelrador.widget.listview.NoScrollListView;

import muguo.mygrowth.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DetailsFragment that binds views, wires click handlers and moves selected calls onto
 * the main thread or a background executor; create it through builder() so these overrides apply.
 */
public final class DetailsFragment_
    extends DetailsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of init_ and super.onCreate, so
        // listeners registered there attach to this fragment's notifier; the previous one is
        // restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so every view lookup in
     * onViewChanged may yield null and each listener assignment below is guarded.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; fragment_details is inflated only
        // when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass call so findViewById stops returning views that belong to
        // a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the superclass has seen the view, so fields are bound before
        // initViews runs.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static DetailsFragment_.FragmentBuilder_ builder() {
        return new DetailsFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        opsImageView = ((ImageView) hasViews.findViewById(R.id.opsImageView));
        item_msgmanager_text2 = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text2c));
        dateTextView = ((TextView) hasViews.findViewById(R.id.dateTextView));
        likeTextView = ((TextView) hasViews.findViewById(R.id.likeTextView));
        item_msgmanager_text3 = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text3c));
        mdetails_btn = ((Button) hasViews.findViewById(R.id.details_btn));
        mdetails_xlist = ((NoScrollListView) hasViews.findViewById(R.id.details_xlist));
        mdetails_edit = ((EditText) hasViews.findViewById(R.id.details_edit));
        item_msgmanager_text6 = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text6c));
        replyTextView = ((TextView) hasViews.findViewById(R.id.replyTextView));
        item_msgmanager_text7c = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text7c));
        gl_gridview = ((NoScrollGridView) hasViews.findViewById(R.id.gl_gridview));
        item_msgmanager_img = ((ImageView) hasViews.findViewById(R.id.item_msgmanager_imgc));
        item_msgmanager_text5 = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text5c));
        item_msgmanager_text4 = ((TextView) hasViews.findViewById(R.id.item_msgmanager_text4c));
        attachmentListView = ((ListView) hasViews.findViewById(R.id.attachmentListView));
        mdetails_layout = ((LinearLayout) hasViews.findViewById(R.id.details_layout));
        if (replyTextView != null) {
            replyTextView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailsFragment_.this.onReplyClick(view);
                }

            }
            );
        }
        if (likeTextView != null) {
            likeTextView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailsFragment_.this.onLikeClick(view);
                }

            }
            );
        }
        if (opsImageView != null) {
            opsImageView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailsFragment_.this.onOpsClick(view);
                }

            }
            );
        }
        if (mdetails_btn != null) {
            mdetails_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailsFragment_.this.onAction(view);
                }

            }
            );
        }
        // Runs last, after every field above is assigned and the click listeners are attached.
        initViews();
    }

    @Override
    public void showToast(final String msg) {
        // Posted to the main looper, so the toast is shown asynchronously even when called from a
        // background task; the caller does not wait for it.
        handler_.post(new Runnable() {


            public void run() {
                DetailsFragment_.super.showToast(msg);
            }

        }
        );
    }

    @Override
    public void deleteResult(final Message bean, final CommonResponse commonResponse) {
        // Result delivery is marshalled to the main thread because deleteMessage runs on the
        // background executor.
        handler_.post(new Runnable() {


            public void run() {
                DetailsFragment_.super.deleteResult(bean, commonResponse);
            }

        }
        );
    }

    @Override
    public void refreshUi() {
        handler_.post(new Runnable() {


            public void run() {
                DetailsFragment_.super.refreshUi();
            }

        }
        );
    }

    @Override
    public void refreshList() {
        handler_.post(new Runnable() {


            public void run() {
                DetailsFragment_.super.refreshList();
            }

        }
        );
    }

    @Override
    public void loadHitUsers() {
        // Runs on the BackgroundExecutor with an empty id, no delay and an empty serial, so calls
        // are not serialized against each other. Exceptions are routed to the default uncaught
        // handler instead of vanishing in the pool.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailsFragment_.super.loadHitUsers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteMessage(final Message bean) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailsFragment_.super.deleteMessage(bean);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailsFragment_.super.loadMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DetailsFragment_.FragmentBuilder_, DetailsFragment>
    {


        @Override
        public DetailsFragment build() {
            DetailsFragment_ fragment_ = new DetailsFragment_();
            // Arguments collected by the builder are attached before the fragment is returned, so
            // they are available from onCreate onward.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
