/*
 * Shows a multiple-choice poll as a list: one row per option with a checkbox and an optional
 * image, then one footer row with the vote button and the total count. The ticked options are kept
 * as "label-position" keys in arrayCounts, which both drives each checkbox's state when a row is
 * bound and forms the request. Once the user has voted (isTP), rows hide the checkbox and show the
 * option text and its count instead. Pressing the button with at least one tick joins the keys
 * into "|"-separated option and index strings and sends them to Constant.votemore, and the reply
 * goes to the listener passed to the constructor.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.net.ECOnlineData.OnlineDataReadyListener;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;
import com.pelrador.util.UIUtil;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteAdaptermore extends BaseAdpater<String> {

    private IClick mClickBtn;
    Context mcontext;
    /**
     * When 1, the footer shows the vote button; any other value hides it.
     */
    public int mMessage;
    private boolean isTP = false;
    private int check = -1;
    private int zongp = 0;
    int mtid;
    int isvote;
    int misexpire = 0;
    /**
     * One entry per ticked row, in tick order, as label, "-" and position, for example "Red-0";
     * the position suffix keeps two rows with the same label apart.
     */
    private ArrayList<String> arrayCounts = new ArrayList<String>();
    private ArrayList<JSONObject> mArrayListObject = new ArrayList<JSONObject>();

    public VoteAdaptermore(Context context, int message, OnlineDataReadyListener voteFragment, int tid, int isvote, ArrayList<JSONObject> arrayListObject, int isexpire) {
        super(context, 0);
        ReadyListener = voteFragment;
        mcontext = context;
        mMessage = message;
        mtid = tid;
        misexpire = isexpire;
        mArrayListObject = arrayListObject;
        this.isvote = isvote;
        if (isvote == 1) {
            isTP = true;
        } else {
            isTP = false;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last option, for example position 2 with two options, is the
        // footer.
        return getmArrayList().size() == position ? 1 : 0;
    }

    @Override
    public int getCount() {
        return getmArrayList().size() + 1;
    }

    @Override
    public void inItView(View view, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            CheckBox mCheckButton = ViewHolder.get(view, R.id.item_vote1_rdmore1);
            TextView mTextView = ViewHolder.get(view, R.id.item_vote1_textmore1);
            TextView textmore = ViewHolder.get(view, R.id.textmore);
            ImageView voteImageView = ViewHolder.get(view, R.id.voteImageView);
            if (StringUtil.isEmpty(mArrayListObject.get(position).optString("filepath"))) {
                voteImageView.setVisibility(View.GONE);
            } else {
                voteImageView.setVisibility(View.VISIBLE);
                // Images in this list are loaded at 300 by 200, not the single-choice list's 640
                // square.
                ImageUtils.load(getmContext(), mArrayListObject.get(position).optString("filepath"), voteImageView, 300, 200);
            }
            mCheckButton.setText(getmArrayList().get(position).toString());

            // In the voted state the checkbox is hidden and textmore shows the server's option
            // text, with the count next to it, for example "7票   ".
            if (isvote == 1) {
                try {
                    mTextView.setText(mArrayListObject.get(position).getString("num") + "票   ");
                    textmore.setText(mArrayListObject.get(position).getString("option"));
                    textmore.setVisibility(View.VISIBLE);
                    mCheckButton.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                textmore.setVisibility(View.GONE);
                mCheckButton.setVisibility(View.VISIBLE);
            }

            mTextView.setVisibility(isTP ? View.VISIBLE : View.GONE);
            // The old listener is detached first so that setChecked on a recycled view doesn't add
            // or remove this row's key in arrayCounts.
            mCheckButton.setOnCheckedChangeListener(null);
            // The tick follows arrayCounts, so a recycled checkbox shows this row's own state.
            mCheckButton.setChecked(arrayCounts.contains(getmArrayList().get(position).toString() + "-" + position));
            mCheckButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // A tick before voting adds the key; an untick, or any change once voted,
                    // removes it, and removing an absent key has no effect.
                    if (isChecked && !isTP) {
                        arrayCounts.add(getmArrayList().get(position).toString() + "-" + position);
                    } else {
                        arrayCounts.remove(getmArrayList().get(position).toString() + "-" + position);
                    }
                }
            });
        } else {
            Button mButton = ViewHolder.get(view, R.id.item_vote2_btn1);
            if (mMessage == 1) {
                mButton.setVisibility(View.VISIBLE);
            } else {
                mButton.setVisibility(View.GONE);
            }
            // An expired poll shows the expired label whatever the vote state.
            if (misexpire == 1) {
                mButton.setText("已过期");
            } else {
                mButton.setText(isTP ? "已投票" : "投票");
            }
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isTP) {
                        if (arrayCounts.size() > 0) {
                            // isTP is set at once, so a second tap is ignored before the reply
                            // arrives.
                            isTP = true;
                            mcontext.getSharedPreferences("muguo", Context.MODE_PRIVATE);
                            String uid = UserManger.getInstance().getCurrentUser().uid;
                            String ruid = UserManger.getInstance().getCurrentProfile().uid;
                            String options = "";
                            String index = "";
                            for (int i = 0; i < arrayCounts.size(); i++) {
                                // Split on the last "-" only (the one before the index), so an
                                // option text may itself contain "-".
                                String[] dat = arrayCounts.get(i).split("-(?=\\d+$)");
                                // Each entry is put in front, so the order is reversed and each
                                // string ends in "|": ticks ["A-0", "B-2"] give options "B|A|" and
                                // index "2|0|".
                                options = dat[0] + "|" + options;
                                index = dat[1] + "|" + index;
                            }

                            JSONObject checkparaInfo = null;
                            try {
                                checkparaInfo = new JSONObject();
                                checkparaInfo.put("vid", mtid);
                                checkparaInfo.put("index", index);
                                // Both user ids must be numeric strings; Integer.parseInt throws
                                // NumberFormatException otherwise, and it isn't caught here.
                                checkparaInfo.put("uid", Integer.parseInt(uid));
                                checkparaInfo.put("ruid", Integer.parseInt(ruid));
                                checkparaInfo.put("option", options);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The request goes to the multiple-choice endpoint, and the reply goes
                            // to the listener from the constructor.
                            ECOnlineData checkdataTask = new ECOnlineData(Constant.votemore);
                            checkdataTask.setOnlineDataReadyListener(ReadyListener);
                            checkdataTask.execute(checkparaInfo.toString());
                            // The redraw shows every row in its voted form and the button
                            // disabled.
                            notifyDataSetChanged();
                            check = -1;
                        } else {
                            UIUtil.showToast(getmContext(), "你还没有选择方案！");
                        }
                    }
                }
            });
            mButton.setEnabled(!isTP);
            // The button's drawable switches to the grey one once voted and stays blue before.
            mButton.setBackgroundDrawable(getmContext().getResources().getDrawable(isTP ? R.drawable.bg_vote_grey_button_seleted : R.drawable.bg_vote_blue_button_normal));
            TextView mTextView = ViewHolder.get(view, R.id.item_vote2_text1);
            // The options' counts added up.
            zongp = 0;
            for (JSONObject option : mArrayListObject) {
                zongp += option.optInt("num");
            }
            // The total adds the counts of all options, so one voter with two ticks adds two.
            mTextView.setText("总投票数" + zongp + "人");
            mTextView.setVisibility(isTP ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position) {
        LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(getmContext().LAYOUT_INFLATER_SERVICE);
        // Option rows use the multiple-choice layout; the footer shares the single-choice list's
        // layout.
        return getItemViewType(position) == 0 ? inflater.inflate(R.layout.item_votemore1, null) : inflater.inflate(R.layout.item_vote2, null);
    }

    public interface IClick {
        public void onClickBtn(int position);
    }

    public OnlineDataReadyListener ReadyListener;
}
