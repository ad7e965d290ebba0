/*
 * Shows a chat-style list of MessageContent, with rows whose getTextMessage is "from" on the left
 * and all others on the right. Text rows pass through FaceConversionUtil for expressions, then
 * processUrl and processActivity add clickable spans over web links and registry keywords. Image
 * rows load their URL through ImageLoader and open SingleViewpagerActivity when tapped. A row is
 * built fresh when convertView is null or has no tag; a tagged convertView is returned as it is.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.ActivityKeywordRegistry;
import net.eltatra.doctor.entity.ChatViewHolder;
import net.eltatra.doctor.bean.MessageContent;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.FaceConversionUtil;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.NavigationClickableSpan;
import net.eltatra.doctor.widget.SingleViewpagerActivity;
import net.eltatra.doctor.widget.UrlClickableSpan;

public class TieAdapter extends BaseAdapter {

    private ArrayList<MessageContent> tieXieHelpData;
    private Context context;
    @FieldOrdinal(R.id.textview_left)
    private TextView textview_left;
    @FieldOrdinal(R.id.textview_right)
    private TextView textview_right;
    private ImageView image_left;

    public TieAdapter(Context context, ArrayList<MessageContent> tieXieHelpData) {

        this.context = context;
        this.tieXieHelpData = tieXieHelpData;
    }

    @Override
    public int getCount() {
        return tieXieHelpData.size();
    }

    @Override
    public Object getItem(int position) {

        return tieXieHelpData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in the adapter.
     */
    public ArrayList<MessageContent> getTieXieHelpData() {
        return tieXieHelpData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder = new ChatViewHolder();
        if (convertView == null || convertView.getTag() == null) {

            // Only "from" rows choose a layout by data type; every other row uses the right text
            // layout.
            if (tieXieHelpData.get(position).getTextMessage().equals("from")) {

                // Types "1" and "5" are text and "3" is an image. Any other "from" type keeps
                // convertView as passed in, or gets an empty left text row when that is null.
                if (tieXieHelpData.get(position).getDataType().equals("1") || tieXieHelpData.get(position).getDataType().equals("5")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_left_tiexin, null);
                    textview_left = (TextView) convertView.findViewById(R.id.textview_left);


                    SpannableString str = FaceConversionUtil.getInstace().getExpressionString(context, tieXieHelpData.get(position).getText(), false);
                    processUrl(str);
                    processActivity(str);
                    textview_left.setText(str);
                    textview_left.setMovementMethod(LinkMovementMethod.getInstance());
                }
                if (tieXieHelpData.get(position).getDataType().equals("3")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_left_tiexin_image, null);
                    image_left = (ImageView) convertView.findViewById(R.id.imageview_left);
                    String url = tieXieHelpData.get(position).getUrl();

                    // The stored URL goes through ImageLoader2.getAcceptableUri and loads with the
                    // default display options.
                    ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(url), image_left, ImageLoader2.getDefaultDisplayOptions());

                    image_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentHelper.createIntent(v.getContext(), SingleViewpagerActivity.class);

                            Long sessionId = null;
                            if (v.getContext() != null) {

                            }

                            if (sessionId != null && !sessionId.equals("")) {
                                intent.putExtra("path", (String) null);
                                intent.putExtra("current",
                                        tieXieHelpData.get(position).getUrl());
                            } else {

                                // The tapped image's URL is passed to the viewer as the path
                                // extra.
                                intent.putExtra("path",
                                        tieXieHelpData.get(position).getUrl());

                            }

                            v.getContext().startActivity(intent);
                        }
                    });

                }
                if (convertView == null) {
                    // Covers "from" rows of any other type that arrive with no view: they get an
                    // empty left text row.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_left_tiexin, null);
                }


            } else {

                // Right rows get the same expression, URL and keyword processing as left text
                // rows.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_right_tiexin, null);
                textview_right = (TextView) convertView.findViewById(R.id.textview_right);

                SpannableString str = FaceConversionUtil.getInstace().getExpressionString(context, tieXieHelpData.get(position).getText(), false);
                processUrl(str);
                processActivity(str);
                textview_right.setText(str);
                textview_right.setMovementMethod(LinkMovementMethod.getInstance());
            }

        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        return convertView;

    }

    public SpannableString processActivity(final SpannableString content) {
        // Builds one alternation pattern from every registry key joined by "|", e.g. keys "A" and
        // "B" give "A|B". Keys go in unquoted, so regex characters in them act as pattern syntax.
        String ss = content.toString();

        Pattern patternActivity = Pattern.compile(StringUtils.join(ActivityKeywordRegistry.getInstance().getAllKeys(), "|"));
        Matcher allInMatcher = patternActivity.matcher(ss);
        while (allInMatcher.find()) {
            String group = allInMatcher.group();

            String activity = ActivityKeywordRegistry.getInstance().getAction(group);
            // Each match gets a NavigationClickableSpan for the action registered under the
            // matched text; INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it,
            // but not text inserted at its end.
            content.setSpan(new NavigationClickableSpan(activity), allInMatcher.start(), allInMatcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return content;
    }

    public SpannableString processUrl(final SpannableString content) {
        Pattern p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
        Matcher m = p.matcher(content);
        while (m.find()) {
            final String url = m.group();
            // Spans are set on the same SpannableString that the matcher reads, so the text keeps
            // its match positions.
            content.setSpan(new UrlClickableSpan(url), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return content;
    }

    public void setTieXieHelpData(ArrayList<MessageContent> tieXieHelpData) {

        // Replaces the list without notifying the view, so the caller must call
        // notifyDataSetChanged afterwards.
        this.tieXieHelpData = tieXieHelpData;
    }

}
