package uikit.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.eltatra.doctor.R;

import uikit.common.adapter.AbsViewHolder;
import uikit.common.adapter.ItemViewFactory;
import uikit.common.fragment.TFragment;
import uikit.recent.adapter.RecentAdapter;
import uikit.recent.adapter.RecentViewItem;
import uikit.recent.adapter.TeamRecentItem;

/**
 * The recent conversations of the signed-in account, the newest first, kept up to date as messages
 * come and are read; the callback hears taps and the unread total.
 */
public class RecentContactsFragment extends TFragment {

    private final List<RecentContact> items = new ArrayList<>();

    private RecentAdapter adapter;

    private RecentItemListener callback;

    private View emptyView;

    public void setCallback(RecentItemListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyView = getView().findViewById(R.id.recent_contacts_empty);
        adapter = new RecentAdapter(getActivity(), items, new ItemViewFactory() {
            @Override
            public Class<? extends AbsViewHolder> viewHolderAtPosition(int position) {
                return items.get(position).getSessionType() == SessionTypeEnum.Team ? TeamRecentItem.class : RecentViewItem.class;
            }
        });
        adapter.setCallback(callback);
        ListView list = (ListView) getView().findViewById(R.id.recent_contacts_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.onItemClick(items.get(position));
            }
        });
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(changeObserver, true);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (result != null) {
                    items.addAll(result);
                }
                refresh();
                callback.onRecentContactsLoaded();
            }
        });
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(changeObserver, false);
        super.onDestroy();
    }

    /** A conversation that changed takes its new state and goes to the top. */
    private final Observer<List<RecentContact>> changeObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            for (RecentContact contact : changed) {
                Iterator<RecentContact> it = items.iterator();
                while (it.hasNext()) {
                    RecentContact old = it.next();
                    if (old.getContactId().equals(contact.getContactId()) && old.getSessionType() == contact.getSessionType()) {
                        it.remove();
                    }
                }
                items.add(0, contact);
            }
            refresh();
        }
    };

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        int unread = 0;
        for (RecentContact contact : items) {
            unread += contact.getUnreadCount();
        }
        callback.onUnreadCountChange(unread);
    }
}
