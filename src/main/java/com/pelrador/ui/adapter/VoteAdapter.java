/*
 * Shows a single-choice poll as a list: one row per option with a radio button, an optional image
 * and, once voted, the option's count and share, then one footer row with the vote button and the
 * total. Each row is bound in inItView and its layout inflated in getView, with the view type
 * telling option rows from the footer. The chosen row's index sits in check, and isTP marks that
 * the user has voted. Pressing the button with a choice made sets isTP, sends the vote through
 * getnetData and redraws the list in its locked, counts-visible state. The server reply goes to
 * the listener passed to the constructor.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class VoteAdapter extends BaseAdpater<String> {

    private IClick mClickBtn;
    Context mcontext;
    /**
     * True once the user has voted, either from the constructor (isvote == 1) or after pressing
     * the vote button; while true, radios and the button are disabled and counts are shown.
     */
    private boolean isTP = false;
    /**
     * Position of the chosen option row, or -1 when none is chosen; only one row can hold it,
     * which gives single choice across the whole list.
     */
    private int check = -1;
    private int zongp = 0;
    int mtid;
    int misvote;
    int misexpire = 0;

    private ArrayList<JSONObject> mArrayListObject = new ArrayList<JSONObject>();

    /**
     * mArrayListObject is read at the same positions as the base class's option list, so it must
     * hold at least as many entries as that list.
     */
    public VoteAdapter(Context context, int message, OnlineDataReadyListener voteFragment, int tid, int isvote, ArrayList<JSONObject> arrayListObject, int isexpire) {
        super(context, 0);
        ReadyListener = voteFragment;
        mcontext = context;
        mtid = tid;
        misvote = isvote;
        misexpire = isexpire;
        mArrayListObject = arrayListObject;
        if (misvote == 1) {
            isTP = true;
        } else {
            isTP = false;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types: the option rows (0) and the footer (1), also when the option list is empty.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 options, positions 0 to 2 are option rows and position 3 is the footer.
        return getmArrayList().size() == position ? 1 : 0;
    }

    @Override
    public int getCount() {
        // One extra slot for the footer row, so even an empty option list shows the button.
        return getmArrayList().size() + 1;
    }

    @Override
    public void inItView(View view, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            RadioButton mRadioButton = ViewHolder.get(view, R.id.item_vote1_rd1);
            TextView mTextView = ViewHolder.get(view, R.id.item_vote1_text1);
            ImageView voteImageView = ViewHolder.get(view, R.id.voteImageView);
            // Rows whose option has no "filepath" hide the image view, so a recycled view doesn't
            // keep another row's picture.
            if (StringUtil.isEmpty(mArrayListObject.get(position).optString("filepath"))) {
                voteImageView.setVisibility(View.GONE);
            } else {
                voteImageView.setVisibility(View.VISIBLE);
                ImageUtils.load(getmContext(), mArrayListObject.get(position).optString("filepath"), voteImageView, 640, 640);
            }
            mRadioButton.setText(getmArrayList().get(position).toString());
            mRadioButton.setEnabled(!isTP);

            if (misvote == 1) {
                try {
                    // After voting, the label reads like "12票   40%" and the radio text switches
                    // to the server's "option" field; if a key is missing, the JSONException is
                    // caught and the earlier text stays.
                    mTextView.setText(mArrayListObject.get(position).getString("num") + "票   " + mArrayListObject.get(position).getString("proportion") + "%");
                    mRadioButton.setText(mArrayListObject.get(position).getString("option"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mTextView.setVisibility(isTP ? View.VISIBLE : View.GONE);
            // The old listener is detached first so that setChecked on a recycled view doesn't
            // fire it and overwrite check with this row's position.
            mRadioButton.setOnCheckedChangeListener(null);
            mRadioButton.setChecked(check == position);
            mRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tick only counts before voting; redrawing then unticks every other row,
                    // because each one compares its position with the new check.
                    if (isChecked && !isTP) {
                        check = position;
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            Button mButton = ViewHolder.get(view, R.id.item_vote2_btn1);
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
                        if (check != -1) {
                            // isTP is set before the request, and check is reset only after
                            // getnetData has read it for the index and option text; the redraw
                            // then shows every row locked.
                            isTP = true;
                            getnetData();
                            notifyDataSetChanged();
                            check = -1;
                        } else {
                            UIUtil.showToast(getmContext(), "你还没有选择方案！");
                        }
                    }
                }
            });
            // Once voted the button is disabled and switches to the other background colour.
            mButton.setEnabled(!isTP);
            mButton.setBackgroundColor(getmContext().getResources().getColor(isTP ? R.color.btn_color4 : R.color.bg_diolog_background));
            TextView mTextView = ViewHolder.get(view, R.id.item_vote2_text1);
            // The options' counts added up: one choice per voter.
            zongp = 0;
            for (JSONObject option : mArrayListObject) {
                zongp += option.optInt("num");
            }
            // For example, counts 3, 5 and 4 give a total of 12; the total is shown only after
            // voting.
            mTextView.setText("总投票数" + zongp + "人");
            mTextView.setVisibility(isTP ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position) {
        LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(getmContext().LAYOUT_INFLATER_SERVICE);
        // Each view type has its own layout, so a recycled footer is never bound as an option row.
        return getItemViewType(position) == 0 ? inflater.inflate(R.layout.item_vote1, null) : inflater.inflate(R.layout.item_vote2, null);
    }

    public interface IClick {
        public void onClickBtn(int position);
    }

    public OnlineDataReadyListener ReadyListener;

    /**
     * Builds the vote request from the current choice and sends it to Constant.vote. check must be
     * a valid option index when this runs; the reply reaches ReadyListener.
     */
    public void getnetData() {
        mcontext.getSharedPreferences("muguo", Context.MODE_PRIVATE);
        String uid = UserManger.getInstance().getCurrentUser().uid;
        String ruid = UserManger.getInstance().getCurrentProfile().uid;
        JSONObject checkparaInfo = null;
        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("vid", mtid);
            checkparaInfo.put("index", check);
            // Both user ids must be numeric strings; Integer.parseInt throws NumberFormatException
            // otherwise, and it isn't caught here.
            checkparaInfo.put("uid", Integer.parseInt(uid));
            checkparaInfo.put("ruid", Integer.parseInt(ruid));
            checkparaInfo.put("option", getmArrayList().get(check).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ECOnlineData checkdataTask = new ECOnlineData(Constant.vote);
        checkdataTask.setOnlineDataReadyListener(ReadyListener);
        checkdataTask.execute(checkparaInfo.toString());
    }
}
