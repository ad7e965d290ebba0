/*
 * Binds a list of phone contacts to rows that show name, number and an icon chosen by whether the
 * contact's remark is "registered". Tapping a registered contact runs GetUserInfoTask with the
 * phone number under a progress dialog. A returned user opens FriendsInfoActivity with the profile
 * in a Bundle. A null result, or an unregistered contact, opens the messaging app with a prefilled
 * invitation addressed to that number. The list can be swapped at any time through updateListView,
 * which redraws the rows.
 */
package net.eltatra.doctor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.PhoneContactor;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;

/**
 * The contact list is read by count, item lookup, binding and click handling, so it must not be
 * null.
 */
public class ContactsAdapter extends BaseAdapter {
    private List<PhoneContactor> list;
    private Context mContext;
    private LayoutInflater inflater;

    public ContactsAdapter(List<PhoneContactor> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        // The inflater is fetched once here and reused for every new row.
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the backing list and notifies observers, so the ListView re-queries getCount and
     * rebinds the visible rows.
     */
    public void updateListView(List<PhoneContactor> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled: a new row is inflated and its child views cached in a ViewHolder
        // tag, while a reused row takes its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_item, null);
            holder.contact_item = (RelativeLayout) convertView.findViewById(R.id.contact_item);
            holder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.contact_number = (TextView) convertView.findViewById(R.id.contact_number);
            holder.img_user_status = (ImageView) convertView.findViewById(R.id.img_user_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.contact_name.setText(list.get(position).getName());
        holder.contact_number.setText(list.get(position).getPhone());
        // The match is exact and case-sensitive, and a null remark counts as unregistered, because
        // the literal is the receiver of equals.
        if (("registered").equals(list.get(position).getRemark())) {
            holder.img_user_status.setBackgroundResource(R.drawable.patient_contact_add);
        } else {
            holder.img_user_status.setBackgroundResource(R.drawable.patient_contact_invite);
        }

        // A fresh listener is set on every bind, so a recycled row acts for its current position
        // rather than an earlier one.
        holder.contact_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (("registered").equals(list.get(position).getRemark())) {
                    // The dialog is built before the task so that both the pre-execute handler
                    // (show) and the post-execute handler (dismiss) close over the same instance.
                    final ProgressDialog dialog = new ProgressDialog(mContext);
                    dialog.setTitle("提示");
                    dialog.setMessage("Loading...");
                    GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
                    getUserInfoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

                        @Override
                        public void handle() {
                            dialog.show();
                        }
                    });
                    getUserInfoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {

                        @Override
                        public void handle(User user) {
                            Intent intent = IntentManager.createIntent(mContext, FriendsInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // A null user means no profile came back for this number, and the code
                            // then falls through to the SMS invitation branch.
                            if (user != null) {
                                bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                                // The display name falls back to the user's number when the real
                                // name is null or blank, so a realName of "" with dpNumber "123"
                                // yields "123".
                                bundle.putString("realName", StringUtils.isNullOrBlank(user.getRealName()) ? user
                                        .getDpNumber() : user.getRealName());
                                bundle.putString("userId", user.getDpNumber());
                                // Department, hospital and expertise are read from the properties
                                // map, and each missing key is replaced with a fixed placeholder
                                // string.
                                bundle.putString("office", user.getProperties().get("department") == null ? "未知 "
                                        : user.getProperties().get("department"));
                                bundle.putString("hospital", user.getProperties().get("hospital") == null ? "未知 "
                                        : user.getProperties().get("hospital"));
                                bundle.putString("header", user.getHeader() == null ? null : user.getHeader());
                                bundle.putString("remark", user.getProperties().get("goodat") == null ? "不祥 "
                                        : user.getProperties().get("goodat"));
                                // The local friend store is looked up by the same number to decide
                                // the add_or_no flag for the next screen.
                                UserDaoImpl friendDao = new UserDaoImpl();
                                User localFriend = friendDao.getFriendById(user.getDpNumber());
                                // The flag is 1 only when a local friend exists with relation 3,
                                // and 2 in every other case (no local record or any other
                                // relation).
                                if (localFriend == null) {
                                    bundle.putInt("add_or_no", 2);
                                } else if (localFriend.getRelation() == 3) {
                                    bundle.putInt("add_or_no", 1);
                                } else {
                                    bundle.putInt("add_or_no", 2);
                                }
                                // A failure while dismissing is printed and ignored, so the
                                // activity still starts.
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An smsto: URI with ACTION_SENDTO hands the number to the
                                // messaging app, and the sms_body extra fills in the message text.
                                Uri smsToUri = Uri.parse("smsto:" + list.get(position).getPhone());
                                Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                                // 内容
                                mIntent.putExtra("sms_body",
                                        "推荐一款很好的医患交流APP应用，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/8kD56vz");
                                mContext.startActivity(mIntent);
                            }
                        }
                    });
                    // The phone number is the task's only argument, and the handlers set above run
                    // before and after the request.
                    getUserInfoTask.execute(list.get(position).getPhone());
                } else {
                    // Unregistered contacts skip the network lookup and go straight to the same
                    // invitation SMS.
                    Uri smsToUri = Uri.parse("smsto:" + list.get(position).getPhone());
                    Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    // 内容
                    mIntent.putExtra("sms_body",
                            "推荐一款很好的医患交流APP应用，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/8kD56vz");
                    mContext.startActivity(mIntent);
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout contact_item;
        TextView contact_name;
        TextView contact_number;
        ImageView img_user_status;
    }
}
