/*
 * Lets the user pick one ill case that belongs to a contact and hands it back to the caller as
 * activity result data. onCreate fetches the case index for the "dpnumber" extra and joins its
 * guids into a comma-separated string. It then loads the full cases and shows them through the
 * inner adapter. The activity and the adapter share one HashMap by reference, so what a row click
 * writes into it is what the OK handler later reads. Both the row click and the OK button build
 * the same result Intent, start a sync of the chosen case, set RESULT_OK and finish.
 */
package net.eltatra.doctor.activity.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.NewIllCaseListAdapter.BitmapWorkerTask;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.BaseTask.PostExecuteHandler;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.request.SyncIllCaseTask;
import net.eltatra.doctor.task2.PersonalIndexesTask;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.AsyncImageView;

public class ClinicSelectIllcaseNew2 extends BaseActivity implements View.OnClickListener
{

    /**
     * Holds the current selection and is passed to IllCaseAdapter as the same instance. After a
     * row click it has exactly four entries: the row position (an Integer) mapped to itself, plus
     * the String keys "Guid", "illcase" and "dpnumber". Before any click it is empty, and onClick
     * uses that to tell that nothing has been chosen.
     */
    private HashMap<Object, Object> map = new HashMap<Object, Object>();

    @FieldOrdinal(R.id.illcase_selection_list)
    private ListView                mListView;
    @FieldOrdinal(R.id.btn_back)
    private ImageButton             btn_back;

    @FieldOrdinal(R.id.illcase_selection_ok)
    private Button                  illcase_selection;

    /**
     * The OK button is hidden, so a row click is the visible way to choose. Its click listener is
     * still attached, so showing the button again makes it use the same selection logic.
     */
    private void initView()
    {

        illcase_selection.setVisibility(View.GONE);

        btn_back.setOnClickListener(this);

        illcase_selection.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back: // 返回
                finish();
                break;
            case R.id.illcase_selection_ok: // 完成

                ArrayList<IllCaseInfo> list = new ArrayList<IllCaseInfo>();

                // An empty map means no row was clicked yet, so a toast asks for a choice instead
                // of returning a result.
                if (map != null && map.size() > 0)
                {
                    // This Intent is never started. It goes back through setResult as the result
                    // data and carries the chosen case (as a Serializable) and its creator's
                    // number.
                    Intent it = new Intent(this, ClinicSelectFriendNew.class);

                    it.putExtra("illcase", (Serializable) map.get("illcase"));

                    it.putExtra("dpnumber", (String) map.get("dpnumber"));

                    list.add((IllCaseInfo) map.get("illcase"));

                    // The chosen case is wrapped in a one-element list because the sync task takes
                    // a list of cases. finish() follows right after execute, with nothing here
                    // waiting on the sync.
                    TaskExecutor.execute(new SyncIllCaseTask(), list);

                    setResult(Activity.RESULT_OK, it);

                    finish();

                }
                else
                {

                    Toast.makeText(ClinicSelectIllcaseNew2.this, "选择一个病历", Toast.LENGTH_LONG)
                            .show();
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clinic_select_illcase_new);

        initView();

        Intent intent = getIntent();

        // The dpnumber extra names the contact whose cases are listed. It is the index task's only
        // input, and the task reports a CaseSync back through the handler below.
        PersonalIndexesTask personalIndexesTask = new PersonalIndexesTask(intent.getStringExtra("dpnumber"));

        // Created before the handler is registered so the callback can append the index entries'
        // guids to it.
        stringBuffer = new StringBuffer();

        personalIndexesTask.setOnPostExecuteHandler(new PostExecuteHandler<CaseSync>() {
            @Override
            public void handle(CaseSync caseSync)
            {

                // Only a non-empty index leads to the second request. A null CaseSync ends here
                // with no message, and an empty one falls through to the toast below.
                if (caseSync != null && caseSync.list != null && caseSync.list.size() > 0)
                {

                    for (int i = 0; i < caseSync.list.size(); i++)
                    {
                        // Each guid is followed by a comma, so guids "a" and "b" produce "a,b,",
                        // trailing comma included, and that string goes to the case list task as
                        // is.
                        stringBuffer.append(caseSync.list.get(i).guid + ",");

                    }

                    IllCaseListTask illCaseListTask = new IllCaseListTask();

                    illCaseListTask.setOnPostExecuteHandler(new PostExecuteHandler<ArrayList<IllCaseInfo>>() {
                        @Override
                        public void handle(ArrayList<IllCaseInfo> illCase)
                        {
                            // A null or empty case list leaves the ListView without an adapter, so
                            // the screen stays blank and shows no message.
                            if (illCase != null && illCase.size() > 0)
                            {
                                illCaseInfoList = illCase;

                                // The adapter receives the activity's own map instance, so
                                // selections made by row clicks are seen by onClick.
                                adapter = new IllCaseAdapter(ClinicSelectIllcaseNew2.this, illCaseInfoList,
                                        map);
                                mListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    });
                    TaskExecutor.execute(illCaseListTask, stringBuffer.toString());

                }

                // Shown when the index came back but holds no cases. This condition and the one
                // above exclude each other, so at most one of the two branches runs per callback.
                if (caseSync != null && (caseSync.list == null || caseSync.list.size() == 0))
                {
                    Toast.makeText(ClinicSelectIllcaseNew2.this, "该好友暂无病例", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        // The index task gets an empty parameter array; its input is the dpnumber given to its
        // constructor.
        TaskExecutor.execute(personalIndexesTask, new NumberRecord[0]);
    }

    /**
     * Created in onCreate and appended to only by the index callback.
     */
    private StringBuffer            stringBuffer;

    /**
     * Set only when the case list task returns a non-empty list, and null until then.
     */
    ArrayList<IllCaseInfo>          illCaseInfoList;

    IllCaseAdapter                  adapter;

    @Override
    public void onPause()
    {
        super.onPause();
        // onPageEnd and onPageStart use the same page name so the analytics start and end events
        // pair up.
        MobclickAgent.onPageEnd("会诊室--选择病历");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("会诊室--选择病历");
    }

    /**
     * Renders each case row and records the clicked row in the shared selection map, then returns
     * that case to the caller at once.
     */
    class IllCaseAdapter extends BaseAdapter
    {
        private Context                 context;
        private List<IllCaseInfo>       infos = new ArrayList<IllCaseInfo>();
        private HashMap<Object, Object> map;
        /**
         * Used to look up the case creator's profile, which supplies each row's name and avatar.
         */
        private UserDao                 userDao     = new UserFriendDao();
        private ImageView               imageView;

        public IllCaseAdapter(Context context, List<IllCaseInfo> infos,
                HashMap<Object, Object> map)
        {
            this.infos = infos;
            this.context = context;
            this.map = map;
        }

        public int getCount()
        {
            return infos.size();
        }

        public Object getItem(int position)
        {

            return infos.get(position);
        }

        public long getItemId(int position)
        {

            // The row id is the position itself, so ids follow list order and are not stable
            // across data changes.
            return position;
        }

        @SuppressWarnings("unchecked")
        public View getView(final int position, View conView, ViewGroup parent)
        {

            // A new row is inflated and its child views are looked up once into a ViewHolder
            // stored as the view's tag. A recycled row reuses that holder, so the content below
            // has to be set again on every call.
            ViewHolder holder = null;
            if (conView == null)
            {
                conView = LayoutInflater.from(context).inflate(
                        R.layout.item_illcase_selection_list, null);
                holder = new ViewHolder();

                // The holder id is set only at inflation, so a recycled view keeps the guid of the
                // row it was first made for.
                holder.setId(infos.get(position).getGuid());
                holder.setIllcase_list_item_header((AsyncImageView) conView
                        .findViewById(R.id.illcase_selection_list_item_header));
                holder.setIllcase_list_item_name((TextView) conView
                        .findViewById(R.id.illcase_selection_list_item_name));
                holder.setIllcase_list_item_time((TextView) conView
                        .findViewById(R.id.illcase_selection_list_item_time));
                holder.setIllcase_list_item_pic((ImageView) conView
                        .findViewById(R.id.illcase_selection_list_item_affiximg));
                holder.setIllcase_list_item_remark((TextView) conView
                        .findViewById(R.id.illcase_selection_list_item_remark));
                holder.setIllcase_list_item_diagnose((TextView) conView
                        .findViewById(R.id.illcase_selection_list_item_diagnose));
                holder.setIllcase_list_item_illprocess((TextView) conView
                        .findViewById(R.id.illcase_selection_list_item_illprocess));
                holder.imageView = (ImageView) conView.findViewById(R.id.iv_jj);
                holder.setIllcase_list_item_radio((RadioButton) conView.findViewById(R.id.radio));
                conView.setTag(holder);
                // The radio button is hidden at inflation, so the checked state set below is not
                // visible to the user.
                holder.getIllcase_list_item_radio().setVisibility(View.GONE);
            }
            else
            {
                holder = (ViewHolder) conView.getTag();
            }

            // The indicator image is made visible on every bind, whatever a recycled view showed
            // before.
            holder.imageView.setVisibility(View.VISIBLE);
            User user = null;
            // The first branch runs only when the creator equals the current user, so both lookups
            // use the same id in effect. A null creator leaves user null.
            if (infos.get(position).getCreateby() != null
                    && infos.get(position).getCreateby()
                            .equals(PrefsHelper.getInstance().getCurrentUser()))
            {
                user = userDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
            }
            else
            {
                if (infos.get(position).getCreateby() != null)
                {
                    user = userDao.getFriendById(infos.get(position).getCreateby());
                }
            }

            // The avatar is set only when a header path exists; otherwise the view keeps what it
            // showed before.
            if (user != null && user.getHeader() != null)
            {
                holder.getIllcase_list_item_header().setImagePath(user.getHeader());

            }
            // With no user found, none of the texts, the radio state or the attachment thumbnail
            // are updated for this row.
            if (user != null)
            {

                // A row is checked only if its position is a key in the map. The click handler
                // clears the map before adding one, so at most one position key exists at a time.
                holder.getIllcase_list_item_radio().setChecked(
                        map.get(position) != null ? true : false);

                // An empty nickname falls back to the real name.
                holder.getIllcase_list_item_name().setText(
                        user.getNickname().equals("") ? user.getRealName() : user.getNickname());

                String originIllRemark = infos.get(position).getRemark();

                // A text over 10 characters keeps its first 9 characters plus "...". A
                // 12-character remark therefore shows 9 characters and the dots, while one of
                // exactly 10 is shown whole.
                String chageIllRemark = originIllRemark.length() > 10 ? originIllRemark
                        .substring(0, 9) + "..." : originIllRemark;

                SpannableStringBuilder remarkText = new SpannableStringBuilder("症状：" + chageIllRemark);
                // This one gray span object is also reused for the diagnose and onset labels
                // below.
                ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.argb(255, 102, 102,
                        102));
                // The span runs from 0 to 2 with the end excluded, so it colors the first two
                // characters of the label gray. SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing
                // when text is inserted at its edges.
                remarkText.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.getIllcase_list_item_remark().setText(remarkText);
                // If the shortened text still does not fit the view, it is cut off at the end.
                holder.getIllcase_list_item_remark().setEllipsize(TruncateAt.valueOf("END"));

                String originIllDiagnose = infos.get(position).getDiagnose();
                // Uses the same 10/9 truncation and gray label span as the remark.
                String changeIllDiagnose = originIllDiagnose.length() > 10 ? originIllDiagnose
                        .substring(0, 9) + "..." : originIllDiagnose;
                SpannableStringBuilder diagnoseText = new SpannableStringBuilder("诊断：" + changeIllDiagnose);
                diagnoseText.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.getIllcase_list_item_diagnose().setText(diagnoseText);
                holder.getIllcase_list_item_diagnose().setEllipsize(TruncateAt.valueOf("END"));

                String originIllprocess = infos.get(position).getIllProcess();
                String changeillprocess = originIllprocess.length() > 10 ? originIllprocess
                        .substring(0, 9) + "..." : originIllprocess;
                SpannableStringBuilder illProcessText = new SpannableStringBuilder("发病：" + changeillprocess);
                illProcessText.setSpan(labelSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.getIllcase_list_item_illprocess().setText(illProcessText);
                holder.getIllcase_list_item_illprocess().setEllipsize(TruncateAt.valueOf("END"));

                holder.getIllcase_list_item_time().setText(
                        DateUtils.getFriendlyDate(infos.get(position).getCreateat()));
                StringBuffer stringBuffer = null;

                // Clears any thumbnail left on a recycled view before a new one may load.
                holder.getIllcase_list_item_pic().setImageDrawable(null);
                List<MediaRecord> affixs = infos.get(position).getAffixs();
                // A null affix list leaves the picture empty; otherwise only the first image of
                // the first affix that parses is loaded.
                if (affixs != null)
                {
                    for (MediaRecord mediaRecord : affixs)
                    {
                        try
                        {

                            // This is the index of the last slash in the first image path. For
                            // "a/b/c.jpg" it is 3, which gives "a/b/" plus "s_c.jpg", so
                            // "a/b/s_c.jpg". With no slash it is -1, and the result is just "s_"
                            // plus the whole path.
                            int end = mediaRecord.getImageList().get(0).lastIndexOf("/");

                            // thumbnail path: same folder, file name prefixed with "s_"
                            String thumbName = "s_"
                                    + mediaRecord.getImageList()
                                            .get(0)
                                            .substring(
                                                    end + 1,
                                                    mediaRecord.getImageList().get(0).length());

                            stringBuffer = new StringBuffer();

                            String filePath = stringBuffer.append(
                                    mediaRecord.getImageList().get(0).substring(0, end + 1))
                                    .append(thumbName).toString();

                            holder.getIllcase_list_item_pic().setTag(filePath);

                            // Once a load task is started the loop stops, so later affixes are not
                            // used.
                            if (mediaRecord != null && mediaRecord.getImageList() != null
                                    && mediaRecord.getImageList().size() > 0)
                            {

                                // The task gets the target view and the path, and getView returns
                                // without waiting for the image.
                                BitmapWorkerTask task = new BitmapWorkerTask(holder
                                        .getIllcase_list_item_pic());
                                TaskExecutor.execute(task, filePath);

                                break;
                            }
                        }
                        catch (Exception e)
                        {
                            // An affix that is null, or whose image list is null or empty, throws
                            // at get(0) and is skipped, and the loop moves on to the next affix.
                            continue;
                        }

                    }
                }
            }

            // Read back from the tag so the click listener captures this row's holder, whether it
            // was just created or recycled.
            final ViewHolder viewHolder_ = (ViewHolder) conView.getTag();

            // Each bind sets a new listener that replaces the previous one, so the captured
            // position always matches the row now shown.
            conView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    viewHolder_.getIllcase_list_item_radio().setChecked(true);

                    // Clearing first keeps a single selection: the old position key is removed
                    // before the new one is added.
                    map.clear();
                    map.put(position, position);
                    map.put("Guid", infos.get(position).getGuid());
                    map.put("illcase", infos.get(position));

                    // The case creator's number is the dpnumber returned to the caller.
                    map.put("dpnumber", infos.get(position).getCreateby());

                    ArrayList<IllCaseInfo> list = new ArrayList<IllCaseInfo>();

                    // The map was just filled, so this branch builds the same result as the OK
                    // button: the case and creator number as extras, a sync of the case, RESULT_OK
                    // and finish.
                    if (map != null && map.size() > 0)
                    {
                        Intent it = new Intent(context, ClinicSelectFriendNew.class);

                        it.putExtra("illcase", (Serializable) map.get("illcase"));

                        it.putExtra("dpnumber", (String) map.get("dpnumber"));

                        list.add((IllCaseInfo) map.get("illcase"));

                        TaskExecutor.execute(new SyncIllCaseTask(), list);

                        // setResult and finish belong to the enclosing activity and are reached
                        // from the inner class.
                        setResult(Activity.RESULT_OK, it);

                        finish();
                    }
                    else
                    {

                        Toast.makeText(context, "选择一个病历", Toast.LENGTH_LONG).show();
                    } 
                }
            });
            return conView;
        }

        /**
         * Caches a row's child views so getView looks them up only when inflating.
         */
        public class ViewHolder
        {

            public ImageView    imageView;

            private ImageView   illcase_list_item_pic;
            private TextView    illcase_list_item_name;
            private TextView    illcase_list_item_time;
            private TextView    illcase_list_item_remark;
            private TextView    illcase_list_item_diagnose;
            private TextView    illcase_list_item_illprocess;
            private AsyncImageView illcase_list_item_header;
            private RadioButton illcase_list_item_radio;
            private String      id;

            public String getId()
            {
                return id;
            }

            public void setId(String id)
            {
                this.id = id;
            }

            public RadioButton getIllcase_list_item_radio()
            {
                return illcase_list_item_radio;
            }

            public void setIllcase_list_item_radio(RadioButton illcase_list_item_radio)
            {
                this.illcase_list_item_radio = illcase_list_item_radio;
            }

            public AsyncImageView getIllcase_list_item_header()
            {
                return illcase_list_item_header;
            }

            public void setIllcase_list_item_header(AsyncImageView illcase_list_item_header)
            {
                this.illcase_list_item_header = illcase_list_item_header;
            }

            public TextView getIllcase_list_item_time()
            {
                return illcase_list_item_time;
            }

            public void setIllcase_list_item_time(TextView illcase_list_item_time)
            {
                this.illcase_list_item_time = illcase_list_item_time;
            }

            public TextView getIllcase_list_item_name()
            {
                return illcase_list_item_name;
            }

            public void setIllcase_list_item_name(TextView illcase_list_item_name)
            {
                this.illcase_list_item_name = illcase_list_item_name;
            }

            public ImageView getIllcase_list_item_pic()
            {
                return illcase_list_item_pic;
            }

            public void setIllcase_list_item_pic(ImageView illcase_list_item_pic)
            {
                this.illcase_list_item_pic = illcase_list_item_pic;
            }

            public TextView getIllcase_list_item_remark()
            {
                return illcase_list_item_remark;
            }

            public void setIllcase_list_item_remark(TextView illcase_list_item_remark)
            {
                this.illcase_list_item_remark = illcase_list_item_remark;
            }

            public TextView getIllcase_list_item_diagnose()
            {
                return illcase_list_item_diagnose;
            }

            public void setIllcase_list_item_diagnose(TextView illcase_list_item_diagnose)
            {
                this.illcase_list_item_diagnose = illcase_list_item_diagnose;
            }

            public TextView getIllcase_list_item_illprocess()
            {
                return illcase_list_item_illprocess;
            }

            public void setIllcase_list_item_illprocess(TextView illcase_list_item_illprocess)
            {
                this.illcase_list_item_illprocess = illcase_list_item_illprocess;
            }

        }

    }

}
