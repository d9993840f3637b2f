/*
 * Binds search results, each a JSONObject, to item_search rows through the BaseAdpater base class,
 * whose inItView hook binds each row. A row shows a category-and-title line, author, content,
 * avatar and a thumbnail grid. Tapping a thumbnail opens Pb2Activity on the row's full-size image
 * URLs, and tapping the row opens the detail or vote screen. The image list travels partly through
 * static fields on CrashApplication alongside the intent extras.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.fragment.DetailsFragment;
import com.pelrador.widget.listview.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdpater<JSONObject> {

    private IClick mClick;

    /**
     * The avatar and file fields are read from this list by position rather than through getItem.
     */
    private ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
    Context ctx;
    /**
     * Full-size image URLs of the most recently bound row, rebuilt or set to null on each bind.
     */
    List<String> photo;

    public SearchAdapter(Context context, ArrayList<JSONObject> arrayList, IClick iClick) {
        super(context, R.layout.item_search);
        mClick = iClick;
        ctx = context;
        mArrayList = arrayList;
    }

    @Override
    public View getView(int position) {
        return null;
    }

    @Override
    public void inItView(View view, final int position) {
        RelativeLayout searchlayout = ViewHolder.get(view, R.id.searchlayout);
        ImageView mImageView = ViewHolder.get(view, R.id.item_search_img);
        TextView mTextView1 = ViewHolder.get(view, R.id.item_search_text1);
        TextView mTextView2 = ViewHolder.get(view, R.id.item_search_text2);
        TextView mTextView3 = ViewHolder.get(view, R.id.item_search_text3);
        NoScrollGridView search_gridview = ViewHolder.get(view, R.id.search_gridview);
        try {
            String username = getItem(position).getString("username");
            String title = getItem(position).getString("title");
            getItem(position).getString("catname");
            // A present, non-empty catid goes through gettype, so "3" gives its category label;
            // JSON null or an empty catid falls back to the questionnaire label.
            if (!getItem(position).isNull("catid") && !getItem(position).getString("catid").equals(""))
                {
                String catid = getItem(position).getString("catid");
                mTextView1.setText( "["+gettype(catid)+"]" + title );
            } else {
                mTextView1.setText("[问卷调查]" + title);
            }
            mTextView3.setText(getItem(position).getString("content"));
            // The avatar URL is the files host plus head with backslashes stripped. Any head
            // containing "null" gets the default avatar.
            if (!mArrayList.get(position).getString("head").contains("null"))
                CrashApplication.getBitmapUtils().display(
                        mImageView,
                        "http://files.example" + mArrayList.get(position).getString("head").replace("\\", ""));
            else
                mImageView.setImageResource(R.drawable.people);
            mTextView2.setText(username);
            // file holds paths joined by "|"; "a.jpg|b.doc" gives two entries, and only a.jpg
            // becomes a photo URL, with backslashes removed.
            if (!mArrayList.get(position).getString("file").contains("null")) {
                String[] files = mArrayList.get(position).getString("file").split("\\|");
                String[] thumbs ;
                // Thumbnails are shown when present, otherwise the full files
                if(!mArrayList.get(position).isNull("thumb") &&!mArrayList.get(position).getString("thumb").equals(""))
                {
                    thumbs = mArrayList.get(position).getString("thumb").split("\\|");
                }else
                {
                    thumbs = mArrayList.get(position).getString("file").split("\\|");
                }
                photo = new ArrayList<String>();
                ArrayList<UploadFileResponse> thumbFiles = new ArrayList<UploadFileResponse>();
                // Only names ending in jpg, jpeg or png in all-lower or all-upper case count; a
                // mixed-case ending such as .Jpg is skipped.
                for (int j = 0; j < files.length; j++) {
                    if (!files[j].equals("") && files[j] != null && (files[j].endsWith(".jpg") || files[j].endsWith(".jpeg") || files[j].endsWith(".JPG") ||
                            files[j].endsWith(".JPEG") || files[j].endsWith(".PNG") || files[j].endsWith(".png"))) {
                        photo.add("http://files.example" + files[j].replace("\\", ""));

                    }
                }

                // Thumbnails use the same extension filter but keep their raw path, with no host
                // prefix and no backslash removal.
                for(int j = 0; j < thumbs.length; j++){
                    if(!thumbs[j].equals("") && thumbs[j] != null && (thumbs[j].endsWith(".jpg") || thumbs[j].endsWith(".jpeg") || thumbs[j].endsWith(".JPG")||
                            thumbs[j].endsWith(".JPEG") || thumbs[j].endsWith(".PNG") || thumbs[j].endsWith(".png"))){
                           UploadFileResponse uploadFileResponse = new UploadFileResponse();
                           uploadFileResponse.setFilepath(thumbs[j]);
                           thumbFiles.add(uploadFileResponse);
                    }
                }

                SchoolNewsImgAdapter schoolNewsImgAdapter = new SchoolNewsImgAdapter(ctx, thumbFiles, false);
                search_gridview.setAdapter(schoolNewsImgAdapter);
            } else {
                // No files: no photos, and the grid drops what a recycled row showed
                photo = null;
                search_gridview.setAdapter(null);
            }

            // Keep this row's photos; the field is overwritten as other rows are bound
            final List<String> itemPhoto = photo;
            // itemPhoto is captured so each row's listener keeps its own URLs.
            search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    // currentIMGPosition is first set to the row and, when photos exist,
                    // overwritten with the tapped thumbnail index; array is sized to the photo
                    // count for toArray, and nothing starts when the row has no photos.
                    Intent intent = new Intent(ctx, Pb2Activity.class);
                    CrashApplication.currentIMGPosition = position;
                    Bundle bundle = new Bundle();
                    ctx.getSharedPreferences(
                            "muguo", Context.MODE_PRIVATE);
                    String username=UserManger.getInstance().getCurrentProfile().name;
                    bundle.putInt("type", 4);
                    bundle.putString("title1", username);
                    bundle.putString("title2", "信息详情");
                    if(itemPhoto!=null) {
                        CrashApplication.array = new String[itemPhoto.size()];
                        CrashApplication.arrayCount = itemPhoto.size();
                        CrashApplication.currentIMGPosition = itemPosition;
                        bundle.putStringArray("imgarr", itemPhoto.toArray(CrashApplication.array));
                        bundle.putInt("message", 0);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failed id or catid parse leaves 0 and opens the vote screen; other categories pass
        // only the message id, as an int and also as a string under
        // DetailsFragment.MESSAGE_DETAIL_ID.
        searchlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Pb2Activity.class);
                Bundle bundle = new Bundle();
                int smgtype = 0;
                int msgid = 0;
                try {
                    msgid = Integer.parseInt(getItem(position).getString("id"));
                    smgtype = Integer.parseInt(getItem(position).getString("catid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ctx.getSharedPreferences(
                        "muguo", Context.MODE_PRIVATE);
                String username=UserManger.getInstance().getCurrentProfile().name;
                if (smgtype == 0) {
                    bundle.putInt("type", 9);
                    bundle.putString("title1", username);
                    bundle.putString("title2", "投票信息");
                    bundle.putInt("msgid", msgid);
                } else {
                    bundle.putInt("type", 2);
                    bundle.putString("title1", username);
                    bundle.putString("title2", "信息详情");
                    bundle.putInt("msgid", msgid);
                    bundle.putString(DetailsFragment.MESSAGE_DETAIL_ID, msgid + "");
                }
                intent.putExtras(bundle);
                ctx.startActivity(intent);
            }
        });
    }

    /**
     * Unlike the list adapter's mapping, "0" also gets a label here (the questionnaire one); other
     * unknown values give an empty string.
     */
    public String gettype(String tzname) {
        String type = "";
        if (tzname.equals("0")) {
            type = "问卷调查";
        }
        if (tzname.equals("1")) {
            type = "重要通知";
        }
        if (tzname.equals("2")) {
            type = "教学安排";
        }
        if (tzname.equals("3")) {
            type = "学校生活";
        }
        if (tzname.equals("4")) {
            type = "活动通知";
        }
        return type;
    }

    /**
     * Callback type taken by the constructor and held in mClick.
     */
    public interface IClick {
        public void onAction(View view, int position);
    }


}
