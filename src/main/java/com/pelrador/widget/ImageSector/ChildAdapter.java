package com.pelrador.widget.ImageSector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Grid of image thumbnails, each with a check box; the checked positions make the selection.
 * Thumbnails are decoded small off the UI thread and set on the cell still showing that path.
 */
public class ChildAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 200;

    private final Context mContext;
    private final List<String> mPaths;
    private final GridView mGridView;
    private final TreeSet<Integer> mSelected = new TreeSet<Integer>();
    private final int mCellHeight;

    public ChildAdapter(Context context, List<String> paths, GridView gridView) {
        mContext = context;
        mPaths = paths;
        mGridView = gridView;
        mCellHeight = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    /** Checked positions, in order. */
    public List<Integer> getSelectItems() {
        return new ArrayList<Integer>(mSelected);
    }

    /** Paths of the checked images, in grid order. */
    public ArrayList<String> getSelList() {
        ArrayList<String> list = new ArrayList<String>();
        for (Integer position : mSelected) {
            list.add(mPaths.get(position));
        }
        return list;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mContext);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
            holder = new Holder();
            holder.imageView = new ImageView(mContext);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setBackgroundColor(0xffdddddd);
            cell.addView(holder.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            holder.checkBox = new CheckBox(mContext);
            cell.addView(holder.checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The listener is cleared first, so restoring a recycled box's state changes no selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mSelected.contains(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSelected.add(position);
                } else {
                    mSelected.remove(position);
                }
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.toggle();
            }
        });

        String path = mPaths.get(position);
        holder.imageView.setTag(path);
        holder.imageView.setImageBitmap(null);
        loadThumbnail(path);
        return convertView;
    }

    private void loadThumbnail(final String path) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(path);
                mGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = mGridView.findViewWithTag(path);
                        if (view instanceof ImageView && bitmap != null) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static class Holder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
