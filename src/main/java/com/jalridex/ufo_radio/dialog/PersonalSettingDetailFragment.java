/*
 * Builds a profile dialog with a round avatar, a name, up to three ranked program names and a list
 * of liked programs. When isPersonal is false it reads the signed-in user's saved fb_id and
 * username plus two local SQLite tables. When it is true it shows only the values handed to the
 * constructor, where records and likes arrive as comma-separated strings. onCreateDialog restores
 * fields from the arguments, finds and sizes every view, then calls setData and setClose, both of
 * which need the view fields already assigned. In the local case each liked row gets a delete icon
 * that, once confirmed, calls ProgramService.programLike on a background thread and may tell
 * RadioFragment to update its like icon.
 */
package com.jalridex.ufo_radio.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalridex.ufo_radio.MainActivity;
import com.jalridex.ufo_radio.OlisTools.OlisNumber;
import com.jalridex.ufo_radio.R;
import com.jalridex.ufo_radio.SQLite.SQLiteTool;
import com.jalridex.ufo_radio.fragment.RadioFragment;
import com.jalridex.ufo_radio.imageService.ImageTools;
import com.jalridex.ufo_radio.service.ProgramService;

public class PersonalSettingDetailFragment extends DialogFragment {

    private RelativeLayout personal_setting_rl;
    private ScrollView personal_ScrollView;
    private LinearLayout program_like_ll;
    private LinearLayout no2_ll;
    private LinearLayout no3_ll;

    private ImageView personal_close;
    private ImageView personal_image;
    private TextView personal_name;
    private TextView personal_no1;
    private TextView personal_no2;
    private TextView personal_no3;

    /**
     * Chooses the branch of setData: true shows the passed-in profile, false shows the local
     * user's stored data.
     */
    private boolean isPersonal = false;

    private String name;
    private String fb_id;
    /**
     * Each array holds one entry per comma-separated item. The first three program_records entries
     * fill the ranked rows, and each program_likes entry becomes one liked row.
     */
    private String program_records[];
    private String program_likes[];

    /**
     * Used when the framework re-creates the fragment. The fields then come back from the
     * arguments in onCreateDialog; without arguments isPersonal stays false and setData takes the
     * local-user branch, which never reads the null arrays.
     */
    public PersonalSettingDetailFragment(){

    }

    public PersonalSettingDetailFragment(boolean isPersonal,String name,String fb_id,String program_records,String program_likes){
        this.isPersonal = isPersonal;
        this.name = name;
        this.fb_id = fb_id;
        // Both strings must be non-null or split throws. split(",") drops trailing empty items but
        // keeps one empty item for an empty string, so "A,B," gives ["A","B"] and "" gives [""],
        // which the program_likes[0] check in setData depends on.
        this.program_records = program_records.split(",");
        this.program_likes = program_likes.split(",");
        // Kept in the arguments too, so a fragment re-created by the framework shows the same profile.
        Bundle args = new Bundle();
        args.putBoolean("isPersonal", isPersonal);
        args.putString("name", name);
        args.putString("fb_id", fb_id);
        args.putStringArray("program_records", this.program_records);
        args.putStringArray("program_likes", this.program_likes);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // When arguments exist they overwrite whatever the constructor set, so a re-created
        // fragment rebuilds the same state from the Bundle alone.
        if(getArguments() != null){
            isPersonal = getArguments().getBoolean("isPersonal");
            name = getArguments().getString("name");
            fb_id = getArguments().getString("fb_id");
            program_records = getArguments().getStringArray("program_records");
            program_likes = getArguments().getStringArray("program_likes");
        }
        // The Dialog is built and filled by hand here rather than through onCreateView, so every
        // view lookup goes through dialog.findViewById.
        final Dialog dialog = new Dialog(getActivity(), R.style.VoteDialog);
        dialog.setContentView(R.layout.personal_setting_dialog_layout);

        personal_setting_rl = (RelativeLayout) dialog.findViewById(R.id.personal_setting_rl);
        personal_ScrollView = (ScrollView) dialog.findViewById(R.id.personal_ScrollView);
        program_like_ll = (LinearLayout) dialog.findViewById(R.id.program_like_ll);
        no2_ll = (LinearLayout) dialog.findViewById(R.id.no2_ll);
        no3_ll = (LinearLayout) dialog.findViewById(R.id.no3_ll);

        personal_close = (ImageView) dialog.findViewById(R.id.personal_close);
        personal_image = (ImageView) dialog.findViewById(R.id.personal_image);
        personal_name = (TextView) dialog.findViewById(R.id.personal_name);
        personal_no1 = (TextView) dialog.findViewById(R.id.personal_no1);
        personal_no2 = (TextView) dialog.findViewById(R.id.personal_no2);
        personal_no3 = (TextView) dialog.findViewById(R.id.personal_no3);

        // Padding, width, height and margin values below go through OlisNumber.getRPX and text
        // sizes through getRSP, so the dialog scales with whatever those helpers return instead of
        // using fixed numbers.
        dialog.findViewById(R.id.personal_setting_rl).setPadding(OlisNumber.getRPX(20), 0, OlisNumber.getRPX(20), 0);
        dialog.findViewById(R.id.ScrollView_content).setPadding(OlisNumber.getRPX(20), 0, OlisNumber.getRPX(20), 0);

        // Editing the existing LayoutParams in place takes effect because the dialog has not been
        // laid out yet. The same edits made after show would also need a new layout pass.
        dialog.findViewById(R.id.personal_top_image).getLayoutParams().width = OlisNumber.getRPX(60);
        dialog.findViewById(R.id.personal_top_image).getLayoutParams().height = OlisNumber.getRPX(60);
        personal_close.getLayoutParams().width = OlisNumber.getRPX(88);
        personal_close.getLayoutParams().height = OlisNumber.getRPX(88);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = OlisNumber.getRPX(280);
        lp.height = OlisNumber.getRPX(280);
        lp.setMargins(0, OlisNumber.getRPX(20), 0, OlisNumber.getRPX(10));
        personal_image.setLayoutParams(lp);
        personal_name.setTextSize(OlisNumber.getRSP(45));

        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The divider is a line one scaled unit tall with 18 units of space above and below.
        dlp.height = OlisNumber.getRPX(1);
        dlp.setMargins(0, OlisNumber.getRPX(18), 0, OlisNumber.getRPX(18));
        dialog.findViewById(R.id.divider1).setLayoutParams(dlp); //divider

        dialog.findViewById(R.id.tag1).setPadding(OlisNumber.getRPX(10), OlisNumber.getRPX(10), OlisNumber.getRPX(10), OlisNumber.getRPX(10)); //tag1
        ((Button)dialog.findViewById(R.id.tag1)).setTextSize(OlisNumber.getRSP(30));

        // The three record rows use margins of 16/12, 12/12 and 12/16, so the gap between rows
        // matches and the first and last rows get a little more outer space.
        LinearLayout.LayoutParams no1lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        no1lp.setMargins(0, OlisNumber.getRPX(16), 0, OlisNumber.getRPX(12));
        dialog.findViewById(R.id.no1_ll).setLayoutParams(no1lp);
        dialog.findViewById(R.id.no1).getLayoutParams().width = OlisNumber.getRPX(50); //record no1
        dialog.findViewById(R.id.no1).getLayoutParams().height = OlisNumber.getRPX(50);
        ((TextView)dialog.findViewById(R.id.no1)).setTextSize(OlisNumber.getRSP(30));
        personal_no1.setPadding(OlisNumber.getRPX(10), 0, 0, 0);
        personal_no1.setTextSize(OlisNumber.getRSP(30)); //records no1

        LinearLayout.LayoutParams no2lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);        no2lp.setMargins(0, OlisNumber.getRPX(12), 0, OlisNumber.getRPX(12));
        dialog.findViewById(R.id.no2_ll).setLayoutParams(no2lp);
        dialog.findViewById(R.id.no2).getLayoutParams().width = OlisNumber.getRPX(50); //record no2
        dialog.findViewById(R.id.no2).getLayoutParams().height = OlisNumber.getRPX(50);
        ((TextView)dialog.findViewById(R.id.no2)).setTextSize(OlisNumber.getRSP(30));
        personal_no2.setPadding(OlisNumber.getRPX(10), 0, 0, 0);
        personal_no2.setTextSize(OlisNumber.getRSP(30)); //records no2

        LinearLayout.LayoutParams no3lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        no3lp.setMargins(0, OlisNumber.getRPX(12), 0, OlisNumber.getRPX(16));
        dialog.findViewById(R.id.no3_ll).setLayoutParams(no3lp);
        dialog.findViewById(R.id.no3).getLayoutParams().width = OlisNumber.getRPX(50); //record no3
        dialog.findViewById(R.id.no3).getLayoutParams().height = OlisNumber.getRPX(50);
        ((TextView)dialog.findViewById(R.id.no3)).setTextSize(OlisNumber.getRSP(30));
        personal_no3.setPadding(OlisNumber.getRPX(10), 0, 0, 0);
        personal_no3.setTextSize(OlisNumber.getRSP(30)); //records no3

        LinearLayout.LayoutParams likelp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        likelp.setMargins(0, OlisNumber.getRPX(18), 0, 0);
        dialog.findViewById(R.id.tag2).setLayoutParams(likelp); //tag2
        dialog.findViewById(R.id.tag2).setPadding(OlisNumber.getRPX(10), OlisNumber.getRPX(10), OlisNumber.getRPX(10), OlisNumber.getRPX(10)); //tag2
        ((Button)dialog.findViewById(R.id.tag2)).setTextSize(OlisNumber.getRSP(30));

        // Must run after all the findViewById assignments above, because setData writes straight
        // into those fields.
        setData();
        setClose(dialog);
        return dialog;
    }

    /**
     * Fills the avatar, name, ranking rows and liked-program list from one of two sources. The
     * ranking and liked sections in the layout are reused, and rows 2 and 3 are made visible only
     * when there is data for them.
     */
    private void setData(){
        if(!isPersonal){
            // The avatar and name load only when a non-empty fb_id is stored. Otherwise
            // personal_name keeps whatever visibility and text the layout gives it.
            if(!MainActivity.getRecord(getActivity()).getString("fb_id", "").equals("")){
                // Builds the Graph picture URL from the stored fb_id and passes the same id,
                // prefixed with "OlisFB", as the last argument.
                ImageTools.LoadCircleImage(personal_image,OlisNumber.getRPX(200),OlisNumber.getRPX(200),"http://graph.facebook.com/" + MainActivity.getRecord(getActivity()).getString("fb_id", "") + "/picture?width=150&height=150", OlisNumber.getRPX(200),"OlisFB" + MainActivity.getRecord(getActivity()).getString("fb_id",""));
                personal_name.setVisibility(View.VISIBLE);
                personal_name.setText(MainActivity.getRecord(getActivity()).getString("username","")); //personal_name
            }
            // One helper serves both queries below and is closed only after both cursors are
            // closed.
            SQLiteTool sqliteTool = new SQLiteTool(getActivity(),false);

            // Sorting by mins descending puts the program with the most minutes first. Only column
            // 0, the name, is shown.
            Cursor c = sqliteTool.selectRawQuery("select name,program_idx,count,mins from personal_ranking " +
                    "order by mins desc",null);
            // i counts rows from 1. For example, with two rows, no1 and no2 are filled and no2_ll
            // is shown, while no3_ll keeps its layout visibility. A fourth row breaks the loop,
            // and with zero rows personal_no1 keeps its layout text.
            int i = 1;
            while(c.moveToNext()){
                if(i == 1){
                    personal_no1.setText(c.getString(0)); //no1
                }else if(i == 2){
                    no2_ll.setVisibility(View.VISIBLE);
                    personal_no2.setText(c.getString(0)); //no2
                }else if(i == 3){
                    no3_ll.setVisibility(View.VISIBLE);
                    personal_no3.setText(c.getString(0)); //no3
                }else{
                    break;
                }
                i++;
            }
            c.close();

            // The inner join drops any program_like entry whose pidx has no matching
            // program.Server_idx, so such likes are never listed.
            Cursor program_like_c = sqliteTool.selectRawQuery("select program.name,program.Server_idx from program_like " +
                    "inner join program on program.Server_idx = program_like.pidx",null);
            // With no liked programs the whole section is hidden. The loop below then adds
            // nothing.
            if(program_like_c.getCount() == 0){
                program_like_ll.setVisibility(View.GONE);
            }
            while(program_like_c.moveToNext()){
                String name = program_like_c.getString(0);
                // Declared final so the nested click listeners can capture this row's program id.
                final String pidx = program_like_c.getString(1);

                final LinearLayout item_ll = new LinearLayout(getActivity());
                item_ll.setOrientation(LinearLayout.HORIZONTAL);
                item_ll.setGravity(Gravity.CENTER_VERTICAL);
                final TextView program_name = new TextView(getActivity());
                program_name.setTextSize(OlisNumber.getRSP(30));
                program_name.setTextColor(0xFF797C87);
                program_name.setText(name);
                ImageView delete_image = new ImageView(getActivity());
                delete_image.setImageResource(R.drawable.sidebar_account_fav_delete);
                delete_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.message.setText("您要刪除此節目收藏嗎?");
                        confirmDialog.confirm_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call runs on its own thread so the UI does not wait for it.
                                // The row below is removed at once without waiting for its result.
                                new Thread(new Runnable() { //傳送like
                                    @Override
                                    public void run() {
                                        ProgramService.programLike(getActivity(),pidx);
                                    }
                                }).start();
                                // Removing the last row leaves program_like_ll visible. Only
                                // setData's empty check hides it.
                                program_like_ll.removeView(item_ll);
                                item_ll.setVisibility(View.GONE);
                                confirmDialog.dismiss();
                                // RadioFragment holds the currently shown program and its like
                                // state in static fields. If the removed program is that one,
                                // isLike is cleared and an UpdateProgramLike message carrying the
                                // new value goes through RadioFragment.mHandler, so the icon
                                // change runs on the handler's thread.
                                if(pidx.equals(RadioFragment.program_Server_idx)){//改喜歡圖示
                                    RadioFragment.isLike = false;
                                    Message message = new Message();
                                    Bundle data = new Bundle();
                                    data.putBoolean("isLike", RadioFragment.isLike);
                                    message.setData(data);
                                    message.what = RadioFragment.UpdateProgramLike;
                                    RadioFragment.mHandler.sendMessage(message);

                                }
                            }
                        });
                        confirmDialog.show();
                    }
                });
                item_ll.addView(program_name);
                item_ll.addView(delete_image);
                delete_image.getLayoutParams().height = OlisNumber.getRPX(40);
                delete_image.getLayoutParams().width = OlisNumber.getRPX(40);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, OlisNumber.getRPX(10), 0, OlisNumber.getRPX(10));
                item_ll.setLayoutParams(params);
                program_like_ll.addView(item_ll);
            }
            program_like_c.close();
            sqliteTool.close();
        }else{
            // This branch does not check fb_id for emptiness and does not change personal_name's
            // visibility, unlike the local branch.
            ImageTools.LoadCircleImage(personal_image,OlisNumber.getRPX(200),OlisNumber.getRPX(200),"http://graph.facebook.com/" + fb_id + "/picture?width=150&height=150", OlisNumber.getRPX(200),"OlisFB" + fb_id);
            personal_name.setText(name); //personal_name
            // Indexes 0 to 2 fill the three rows and index 3 breaks. For example, records "A,B"
            // put A in no1 and B in no2 and show no2_ll, while no3_ll stays as the layout has it.
            for(int i = 0;i < program_records.length;i++){
                if(i == 0){
                    personal_no1.setText(program_records[i]); //no1
                }else if(i == 1){
                    no2_ll.setVisibility(View.VISIBLE);
                    personal_no2.setText(program_records[i]); //no2
                }else if(i == 2){
                    no3_ll.setVisibility(View.VISIBLE);
                    personal_no3.setText(program_records[i]); //no3
                }else{
                    break;
                }
            }
            // An empty likes string splits to [""], so this hides the section. The loop still adds
            // one row with an empty name inside the hidden container.
            if(program_likes[0].equals("")){
                program_like_ll.setVisibility(View.GONE);
            }
            // These rows get no delete icon, so the passed-in likes can only be viewed here.
            for(int i = 0;i < program_likes.length;i++){
                String name = program_likes[i];

                final LinearLayout item_ll = new LinearLayout(getActivity());
                item_ll.setOrientation(LinearLayout.HORIZONTAL);
                item_ll.setGravity(Gravity.CENTER_VERTICAL);
                final TextView program_name = new TextView(getActivity());
                program_name.setTextSize(OlisNumber.getRSP(30));
                program_name.setTextColor(0xFF797C87);
                program_name.setText(name);

                item_ll.addView(program_name);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, OlisNumber.getRPX(10), 0, OlisNumber.getRPX(10));
                item_ll.setLayoutParams(params);
                program_like_ll.addView(item_ll);
            }
        }

        personal_ScrollView.scrollBy(0, 0);
    }

    /**
     * Wires both the close icon and the root layout to dismiss the same dialog. A tap that a
     * clickable child handles does not reach the root layout's listener.
     */
    private void setClose(final Dialog dialog){
        personal_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The root layout acts as a backdrop, so a tap on any part of it that no child consumes
        // also closes the dialog.
        personal_setting_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
