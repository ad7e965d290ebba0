/*
 * Feeds a ListView with phone contacts, placing those whose user remark is "registered" ahead of
 * all others and showing letter headers only among the unregistered ones. reSort runs in the
 * constructor and in updateListView, so any non-empty input is stored as a fresh reordered list.
 * getView pairs getSectionForPosition with getPositionForSection to decide whether a row starts a
 * letter group. Its click handler either looks the contact up with PersonInfoTask to open a
 * profile screen or composes an SMS invitation. clearDate and deleteupdateListView change the held
 * list in place and then notify the view.
 */
package net.eltatra.doctor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.PhoneContactItem;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.BitmapCache;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Replaced in the constructor by the result of reSort, which is null when the caller passed
     * null; getCount guards against that case.
     */
    private List<PhoneContactItem> list = new ArrayList<PhoneContactItem>();
    private LruCache<String, Bitmap> mCache;
    /**
     * Compared with Constance.FRIENDSORT in getView to decide whether a row layout is inflated.
     */
    private int flag;

    public ContactAdapter(Context context, List<PhoneContactItem> list, int flag) {
        this.mContext = context;
        // Reordering before storing means the registered-first order already holds on the first
        // draw.
        this.list = reSort(list);
        this.flag = flag;
        int cacheSize = BitmapCache.getSuggestCacheSize();
        mCache = new BitmapCache<>(cacheSize).getLruCache();
    }

    // 已注册的联系人排在前面
    private List<PhoneContactItem> reSort(List<PhoneContactItem> list) {
        // Null or empty input comes back as the same instance, so the adapter then shares the
        // caller's list instead of holding its own copy.
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<PhoneContactItem> registeredItems = new ArrayList<PhoneContactItem>();
        List<PhoneContactItem> otherItems = new ArrayList<PhoneContactItem>();
        // Stable partition: each group keeps its input order, e.g. [A other, B registered, C
        // other, D registered] becomes [B, D, A, C].
        for (PhoneContactItem i : list) {
            // Null entries are dropped, so the result can be shorter than the input.
            if (i == null) {
                continue;
            }
            if ("registered".equals(i.getUser().getRemark())) {
                registeredItems.add(i);
            } else {
                otherItems.add(i);
            }
        }
        List<PhoneContactItem> result = new ArrayList<PhoneContactItem>();
        result.addAll(registeredItems);
        result.addAll(otherItems);
        return result;
    }

    /**
     * Empties the held list in place; when that list came from a non-empty reSort it is the
     * adapter's own copy, so the caller's list is not touched.
     */
    public void clearDate() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every entry whose user dpnumber equals dpNumber, then redraws once after the scan.
     */
    public void deleteupdateListView(String dpNumber) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUser().getDpnumber().equals(dpNumber)) {
                    list.remove(i);
                    // Stepping back after a removal rechecks the element that shifted into slot i;
                    // for matches at 3 and 4, removing 3 moves the second match to 3, and i
                    // returns to 3.
                    i--;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null stored entry yields the boxed position instead of an item.
        return list.get(position) != null ? list.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first unregistered row whose letters, upper-cased with
        // Locale.CHINA, start with the section char; -1 when none matches.
        for (int i = 0; i < getCount(); i++) {
            if ("registered".equals(list.get(i).getUser().getRemark())) {
                continue;
            }
            String sortStr = list.get(i).getLetters();
            char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the first character of getLetters, e.g. "B" gives
        // 66.
        return list.get(position).getLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactViewHolder viewHolder;
        final PhoneContactItem mContent = list.get(position);
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            // The row layout is inflated and the holder filled only when flag equals
            // Constance.FRIENDSORT.
            if (flag == Constance.FRIENDSORT) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.contacts_item, null);
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) convertView
                        .findViewById(R.id.catalog);
                viewHolder.img_title = (ImageView) convertView
                        .findViewById(R.id.img_title);
                viewHolder.hospital = (TextView) convertView
                        .findViewById(R.id.hospital);
                viewHolder.tvCataline = convertView.findViewById(R.id.cataline);
                convertView.setTag(viewHolder);
            }

        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        // 根据position获取分类的首字母的Char
        int section = getSectionForPosition(position);
        // A header shows only on the first unregistered row of its letter: for rows 5 and 6 both
        // lettered "B", getPositionForSection(66) returns 5, so row 5 shows "B" and row 6 hides
        // it.
        int sectionItemPosition = getPositionForSection(section);
        // Registered rows never show a header; each branch sets visibility explicitly because a
        // recycled view keeps the state of the row it last showed.
        if (("registered".equals(list.get(position).getUser().getRemark()))) {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvCataline.setVisibility(View.GONE);
        } else if (position == sectionItemPosition) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvCataline.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.tvCataline.setVisibility(View.GONE);
        }

        String phone = mContent.getUser().getPhone();
        // The phone number goes into the view named hospital; a null phone clears it so a recycled
        // row shows no stale number.
        if (phone != null) {
            viewHolder.hospital.setText(phone);

        } else {
            viewHolder.hospital.setText("");
        }
        LogUtils.e("===========", list.get(position).getUser().toString());
        // Registered contacts get the add icon, all others the invite icon.
        if (("registered").equals(list.get(position).getUser().getRemark())) {
            viewHolder.img_title.setBackgroundResource(R.drawable.patient_contact_add);
        } else {
            viewHolder.img_title.setBackgroundResource(R.drawable.patient_contact_invite);
        }
        viewHolder.tvTitle.setText(""
                + list.get(position).getUser().getName());
        // The listener is set again on every bind and reads list.get(position) when clicked, so it
        // acts on whatever entry holds that position at click time.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered contacts are looked up by phone number; the loading dialog is shown
                // in the task's pre-execute step.
                if (("registered").equals(list.get(position).getUser().getRemark())) {
                    final ProgressDialog dialog = new LoadingDialog(mContext, "正在登录");
                    PersonInfoTask task = new PersonInfoTask();
                    task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                        @Override
                        public void handle() {
                            dialog.show();

                        }
                    });
                    // A non-null result opens FriendsInfoActivity with the profile in a bundle; a
                    // null result falls back to an SMS invitation.
                    task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                        @Override
                        public void handle(User result) {
                            Intent intent = IntentHelper.createIntent(mContext, FriendsInfoActivity.class);
                            Bundle bundle = new Bundle();
                            try {
                                if (result != null) {
                                    dialog.dismiss();
                                    bundle.putInt("isNull", Constance.TYPE_NOTNULL);
                                    bundle.putInt("gender", result.getGender());
                                    // A blank real name falls back to the dpNumber.
                                    bundle.putString("realName", StringUtils.isNullOrBlank(result.getRealName()) ? result.getDpNumber() : result.getRealName());
                                    bundle.putInt("userTpye", result.getUserType());    //用户类型
                                    bundle.putString("userId", result.getDpNumber());   //用户名
                                    // Missing properties are replaced by fixed display texts so
                                    // the profile screen always gets a string.
                                    bundle.putString("office", result.getProperties().get("department") == null ? "未知 " : result.getProperties().get("department"));  //科室
                                    bundle.putString("hospital", result.getProperties().get("hospital") == null ? "未知 " : result.getProperties().get("hospital"));  //所属医院
                                    bundle.putString("header", result.getHeader() == null ? null : result.getHeader());    //头像
                                    bundle.putString("profession", result.getProperties().get("title") == null ? "其它" : result.getProperties().get("title"));  //职称
                                    bundle.putString("remark", result.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : result.getProperties().get("goodat"));  //简介
                                    bundle.putLong("birthday", result.getBirthday());
                                    bundle.putInt("location", result.getLocation());
                                    bundle.putString("maritalStatus", result.getProperties().get("maritalStatus") == null ? "保密" : result.getProperties().get("maritalStatus"));
                                    // add_or_no is 1 only when a stored friend exists with
                                    // relation 3; no stored friend, or any other relation, gives
                                    // 2.
                                    UserFriendDao userFriendDao = new UserFriendDao();
                                    User storedFriend = userFriendDao.getFriendById(result.getDpNumber());
                                    if (storedFriend == null) {
                                        bundle.putInt("add_or_no", 2);
                                    } else if (storedFriend.getRelation() == 3) {
                                        bundle.putInt("add_or_no", 1);
                                    } else {
                                        bundle.putInt("add_or_no", 2);
                                    }
                                    intent.putExtras(bundle);
                                    mContext.startActivity(intent);
                                } else {
                                    dialog.dismiss();
                                    // No user found for this phone, so the SMS composer opens with
                                    // a prefilled invitation.
                                    Uri uri = Uri.parse("smsto:" + list.get(position).getUser().getPhone());
                                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                    it.putExtra("sms_body", "推荐一款很好的医患交流应用软件，像微信一样让医生与用户可以随时交流咨询，并帮助医生建立和管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ：");
                                    mContext.startActivity(it);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The contact's phone number is the task's only argument.
                    task.execute(list.get(position).getUser().getPhone());
                } else {
                    // Unregistered contacts go straight to the SMS composer; sms_body is the extra
                    // messaging apps read as the prefilled text.
                    Uri uri = Uri.parse("smsto:" + list.get(position).getUser().getPhone());
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "推荐一款很好的医患交流APP应用，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz");
                    mContext.startActivity(it);
                }
            }
        });
        return convertView;

    }

    public void updateListView(List<PhoneContactItem> list) {
        // Later clearDate and deleteupdateListView calls act on the list reSort returns, not on
        // the argument, whenever that argument is non-empty.
        this.list = reSort(list);

        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById; getView
     * fills only layout, tvTitle, tvLetter, img_title, hospital and tvCataline.
     */
    static final class ContactViewHolder {
        public ImageView img_title;
        public TextView tvTitle;
        public TextView tvLetter;
        public TextView hospital;
        public RelativeLayout layout;
        public View tvCataline;
        public View action;
        public Button btn_del;
        public Button btn_top;
        public View content;
    }

}
