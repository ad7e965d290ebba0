/*
 * Shows the current user's teams whose extension equals "1" in a swipeable list, and lets the user
 * open, leave or create them. onCreate reads the teams synchronously from TeamService, filters
 * them and hands them to ChatRoomAdapter. Tapping a row starts a team session. Swiping a row
 * reveals one item that, after a confirm dialog, dismisses the team if the user created it or
 * quits it otherwise. The add button asks for a name and then opens a contact picker, and
 * onActivityResult creates the team from the picked accounts. After a successful quit or dismiss,
 * and on every onResume, the list is read and filtered again and pushed through the adapter's
 * notify.
 */
package net.eltatra.doctor.activity.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.util2.GroupUtil;
import net.eltatra.doctor.util2.BitmapUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.widget.AsyncImageView;
import net.eltatra.doctor.widget.swipemenulistview.SwipeMenu;
import net.eltatra.doctor.widget.swipemenulistview.SwipeMenuCreator;
import net.eltatra.doctor.widget.swipemenulistview.SwipeMenuItem;
import net.eltatra.doctor.widget.swipemenulistview.SwipeMenuListView;

import uikit.common.ui.dialog.ProgressDialogUtil;
import uikit.contact_selector.activity.ContactSelectActivity;
import uikit.team.helper.TeamHelper;
import uikit.ChatAccountHolder;

/**
 * chatRoomAdapter is shared by the list view, the swipe handler, the team callbacks and onResume,
 * and it is first assigned in onCreate.
 */
public class ChatRoomActivity extends BaseActivity {

    SwipeMenuListView listView;

    ImageButton add_btn;

    ImageButton btn_back;

    ChatRoomAdapter chatRoomAdapter;

    /**
     * Team name from showNameDialog. It must outlive the dialog because the contact picker returns
     * later, in onActivityResult, where this field supplies the name to
     * GroupUtil.createAdvancedTeam.
     */
    String name;

    public static final String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";
    public static final String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";
    public static final String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";

    private static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Passed to the contact selector. onActivityResult checks only resultCode, so any RESULT_OK
     * result is read as a contact selection.
     */
    private static final int REQUEST_CODE_NORMAL = 1;




    /**
     * Leaves team id through TeamService. On success it reads the team list again with the
     * blocking queryTeamListBlock, keeps only teams whose extension is "1", and replaces the
     * adapter's list. onFailed only shows a toast, and onException also closes any progress dialog
     * opened through ProgressDialogUtil.
     */
    private void quitTeam(String id) {
        NIMClient.getService(TeamService.class).quitTeam(id).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Toast.makeText(ChatRoomActivity.this, R.string.quit_team_success, Toast.LENGTH_SHORT).show();
                List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                ArrayList<Team> teamList = new ArrayList<>();
                for (Team team:teams){
                    // "1".equals(...) is false for a null extension, so teams without one are
                    // dropped rather than throwing.
                    if ("1".equals(team.getExtension())){
                        teamList.add(team);
                    }
                }
                if (teamList != null) {
                    chatRoomAdapter.notify(teamList);
                }
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(ChatRoomActivity.this, R.string.quit_team_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                ProgressDialogUtil.dismissProgressDialog();
                Toast.makeText(ChatRoomActivity.this, R.string.quit_team_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Used for the team's creator. It dismisses team tid instead of leaving it, then refreshes the
     * list with the same filter as quitTeam.
     */
    private void dismissTeam(String tid) {
        NIMClient.getService(TeamService.class).dismissTeam(tid).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Toast.makeText(ChatRoomActivity.this, R.string.dismiss_team_success, Toast.LENGTH_SHORT).show();
                List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                ArrayList<Team> teamList = new ArrayList<>();
                for (Team team:teams){
                    if ("1".equals(team.getExtension())){
                        teamList.add(team);
                    }
                }
                if (teamList != null) {
                    chatRoomAdapter.notify(teamList);
                }
            }

            @Override
            public void onFailed(int code) {
                Toast.makeText(ChatRoomActivity.this, R.string.dismiss_team_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                ProgressDialogUtil.dismissProgressDialog();
                Toast.makeText(ChatRoomActivity.this, R.string.dismiss_team_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void quitTeam(final String id, final String creatorId) {
        if (creatorId.equals(PrefsHelper.getInstance().getCurrentUser())) {
            NIMClient.getService(TeamService.class).dismissTeam(id).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Toast.makeText(ChatRoomActivity.this, "解散成功", Toast.LENGTH_SHORT).show();
                    List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                    if (teams != null) {
                        chatRoomAdapter.notify(teams);
                    }
                }

                @Override
                public void onFailed(int code) {
                    Toast.makeText(ChatRoomActivity.this, "解散失败 code=" + code, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        } else {
            NIMClient.getService(TeamService.class).quitTeam(id).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Toast.makeText(ChatRoomActivity.this, R.string.quit_normal_team_success, Toast.LENGTH_SHORT).show();
                    List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
                    if (teams != null) {
                        chatRoomAdapter.notify(teams);
                    }
                }

                @Override
                public void onFailed(int code) {
                    Toast.makeText(ChatRoomActivity.this, "2131100036 " + code + " id " + id, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(Throwable exception) {
                }
            });

        }
    }

    /**
     * Builds an AlertDialog around a bare EditText. Confirming with text stores it in name and
     * opens the contact picker. Confirming with empty text shows a toast, and the dialog closes in
     * both cases.
     */
    private void showNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText et = new EditText(this);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels and are not converted from dp.
        wrapParams.setMargins(20, 10, 20, 0);
        et.setLayoutParams(wrapParams);
        et.setHint("请输入群聊名称");
        builder.setView(et);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @SuppressWarnings("unused")
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the empty string is rejected, so a name of spaces passes.
                if (et.getText() != null && !String.valueOf(et.getText()).equals("")) {
                    name = et.getText().toString();
                    // The picker is a separate activity, so the chosen accounts come back
                    // asynchronously through onActivityResult rather than here.
                    ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(null, 50);
                    //选联系人
                    ChatAccountHolder.startContactSelect(ChatRoomActivity.this, option, REQUEST_CODE_NORMAL);
                } else {
                    Toast.makeText(ChatRoomActivity.this, "群聊名称不能为空", Toast.LENGTH_SHORT).show();
                }
            }

        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * A cancelled pick does nothing. On RESULT_OK, the account list is read from the "RESULT_DATA"
     * extra. If it holds at least one entry, GroupUtil creates the team with the name stored by
     * showNameDialog. Otherwise a toast asks for at least one contact.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {

                GroupUtil.createAdvancedTeam(ChatRoomActivity.this, selected, name);
            } else {
                Toast.makeText(ChatRoomActivity.this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The order matters only for chatRoomAdapter. It must exist before onResume, which runs right
     * after onCreate and calls notify on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);

        listView = (SwipeMenuListView)this.findViewById(R.id.lv_group);
        add_btn = (ImageButton)this.findViewById(R.id.group_add);
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });

        /*
        初始化listview
         */
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        // Same filter as quitTeam, dismissTeam and onResume. For example, teams with extensions
        // "1", null and "2" leave one entry.
        List<Team> teamList = new ArrayList<>();
        for (Team team:teams){
            if ("1".equals(team.getExtension())){
                teamList.add(team);
            }
        }

        if (teamList != null) {
             // The filtered list becomes the adapter's own list. Later refreshes replace it
             // through notify instead of building a new adapter.
             chatRoomAdapter = new ChatRoomAdapter(this, teamList);
            listView.setAdapter(chatRoomAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem reads the adapter's current list at tap time, so position refers to
                    // whatever list notify last installed.
                    SessionHelper. startTeamSession(ChatRoomActivity.this, chatRoomAdapter.getItem(position).getId(),ChatRoomActivity.class);
                }
            });
        }else {
            Toast.makeText(this,"teams = null",Toast.LENGTH_SHORT ).show();
        }

        // The swipe menu: one "退出" item
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called for each menu the list view builds. It adds exactly one item, which therefore
            // arrives as index 0 in onMenuItemClick. Its width is 90 dp converted to pixels by
            // BitmapUtil.dip2px.
            @Override
            public void create(SwipeMenu menu) {
                // create "quit" item
                SwipeMenuItem quitItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                quitItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                quitItem.setWidth(BitmapUtil.dip2px(ChatRoomActivity.this,90));
                // set title
                quitItem.setTitle("退出");
                // set item title font size
                quitItem.setTitleSize(18);
                // set SwipeButtn title color
                quitItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(quitItem);
            }
        };
// set creator
        listView.setMenuCreator(creator);

        // Swipe-menu clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the "退出" item, the only one the creator adds.
                switch (index) {
                    case 0:
                        // the creator dismisses the team, other members quit it
                        if (chatRoomAdapter.getItem(position).getCreator().equals(PrefsHelper.getInstance().getCurrentUser())) {
                            // Compares the team's creator with the user stored in PrefsHelper. A
                            // creator is asked to confirm dismissing the team, and any other
                            // member is asked to confirm leaving it. Cancel closes the dialog
                            // without a call.
                            new AlertDialog.Builder(ChatRoomActivity.this).setTitle("提示").setMessage("确定要解散该群").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The team is looked up again by position when the button is
                                    // pressed, against the adapter's list at that moment.
                                    dismissTeam(chatRoomAdapter.getItem(position).getId());

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(ChatRoomActivity.this).setTitle("提示").setMessage("确定要退出该群").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Leaving is the non-creator path. Only the team id is needed,
                                    // and the success callback refreshes the list.
                                    quitTeam(chatRoomAdapter.getItem(position).getId());

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        }

                        break;
                }
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

    }

    /**
     * Runs after onCreate and each time the screen returns, so teams created through GroupUtil or
     * left from a session screen show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        ArrayList<Team> teamList = new ArrayList<>();
        // If queryTeamListBlock returns null, the loop throws NullPointerException. It is caught,
        // teamList stays empty, and notify then clears the list view instead of crashing.
        try {
            for (Team team:teams){
                if ("1".equals(team.getExtension())){
                    teamList.add(team);
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        if (teamList != null) {
            chatRoomAdapter.notify(teamList);
        }
    }

    /**
     * Adapter over a list of Team objects. Each item id is its position, and each row shows the
     * team name.
     */
    class ChatRoomAdapter extends BaseAdapter {

        List<Team> teams;

        Context context;

        public  ChatRoomAdapter(Context context,List<Team> teams){
            this.context = context;
            this.teams = teams;
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Team getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard holder pattern. A new row is inflated once and its child views are cached in
         * its tag. A recycled row reuses that tag, and only the name text is rebound for the given
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chatroom_item,parent,false);
                holder.head= (AsyncImageView)convertView.findViewById(R.id.iv_group_photo);
                holder.roomname = (TextView)convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.roomname.setText(teams.get(position).getName());
            return convertView;
        }

        /**
         * Empties the list the adapter currently holds, then takes the given list as its own and
         * calls notifyDataSetChanged so the list view re-reads getCount and getView. The given
         * list is not copied, so later changes to it show up in the rows.
         */
        public void notify(List<Team> teams){
            this.teams.clear();
            this.teams = teams;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Cached child views of one chatroom_item row, stored as that row's tag by getView.
     */
    class ViewHolder{

        AsyncImageView head;

        TextView roomname;

    }
}
