/*
 * Shows a team's name and its members' display names, and lets the signed-in account leave the
 * team: it dismisses the team when it is the creator and quits otherwise. Members come from a
 * blocking local query by team id, and a tap on a member goes to the contact event listener. On
 * success the screen sets RESULT_OK with the reason extra and finishes. On failure it stays open
 * and shows a toast with the response code.
 */
package uikit.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

import net.eltatra.doctor.R;

import uikit.ChatAccountHolder;
import uikit.cache.TeamDataCache;
import uikit.cache.UserInfoCache;
import uikit.common.activity.UI;

/**
 * A team's name and members. Its creator may dismiss it, another member quit it; the screen then
 * closes with the reason, which the team's message screen reads (request code 4) to close as well.
 */
public class TeamInfoActivity extends UI {

    public static final int REQUEST_CODE = 4;

    private static final String EXTRA_TID = "tid";

    /**
     * From an Activity the screen starts for a result under REQUEST_CODE, so the caller's
     * onActivityResult receives the reason. From any other context it needs
     * FLAG_ACTIVITY_NEW_TASK, and no result comes back.
     */
    public static void start(Context context, String tid) {
        Intent intent = new Intent(context, TeamInfoActivity.class).putExtra(EXTRA_TID, tid);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_team_info_activity);
        final String tid = getIntent().getStringExtra(EXTRA_TID);
        Team team = TeamDataCache.getInstance().getTeamById(tid);
        ((TextView) findViewById(R.id.team_info_name)).setText(team.getName());

        final List<String> members = NIMClient.getService(TeamService.class).queryMemberAccountsBlock(tid);
        // The adapter keeps account ids as its items and maps each one to a display name only in
        // getItem. That is why the click listener reads members.get(position) to get the account
        // rather than the shown name.
        ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, members) {
            @Override
            public String getItem(int position) {
                return UserInfoCache.getInstance().getUserDisplayName(super.getItem(position));
            }
        };
        UserInfoCache.getInstance().observe(names);
        ListView list = (ListView) findViewById(R.id.team_info_members);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatAccountHolder.getContactEventListener().onItemClick(TeamInfoActivity.this, members.get(position));
            }
        });

        // This one comparison decides both the button's label and which request the button sends.
        final boolean creator = team.getCreator().equals(ChatAccountHolder.getAccount());
        Button leave = (Button) findViewById(R.id.team_info_leave);
        leave.setText(creator ? "解散该群" : "退出该群");
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamService service = NIMClient.getService(TeamService.class);
                // Dismiss and quit both return an InvocationFuture<Void> and are handled the same
                // way by leave; only the reason string passed back differs.
                leave(creator ? service.dismissTeam(tid) : service.quitTeam(tid),
                        creator ? "RESULT_EXTRA_REASON_DISMISS" : "RESULT_EXTRA_REASON_QUIT");
            }
        });
    }

    private void leave(InvocationFuture<Void> request, final String reason) {
        request.setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Only RES_SUCCESS closes the screen. Any other code keeps it open and shows the
                // code in the toast, so the caller gets no result.
                if (code == ResponseCode.RES_SUCCESS) {
                    setResult(RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON", reason));
                    finish();
                } else {
                    Toast.makeText(TeamInfoActivity.this, "操作失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
