/*
 * Backs a cloud-storage list with two row kinds: folder rows (item type 1, cast to CloudDirectory)
 * and file rows (cast to CloudResource), inflating a new row view on each getView call. Folder
 * rows open FileListActivity and offer delete and rename through a popup. File rows open or
 * download the file into currentDir and offer share-the-app, make-public, delete, rename and
 * download through a second popup. Each server call goes through the shared provider inside an
 * AsyncTask, whose onPostExecute edits the items list or the CloudItem in place and then calls
 * notifyDataSetChanged so the list redraws.
 */
package net.eltatra.doctor.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.CloudDirectory;
import net.eltatra.d2p.doctor.beans.CloudItem;
import net.eltatra.d2p.doctor.beans.CloudResource;
import net.eltatra.d2p.doctor.provider.CloudStorageProvider;
import net.eltatra.d2p.doctor.provider.impl.CloudStorageProviderImpl;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.FileListActivity;
import net.eltatra.doctor.config.ParamsConf;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.CloudFileUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.FileDownLoad;
import net.eltatra.doctor.widget.CustomPopupWindow;
import net.eltatra.doctor.widget.ResourcePopupWindow;

/**
 * Keeps the caller's list by reference, so the removals done by the delete callbacks also change
 * the caller's list.
 */
public class CloudItemListAdapter extends BaseAdapter {
    private List<CloudItem> items;
    private Context context;
    /**
     * Reassigned on every folder row that getView binds, so it holds only the last one; the
     * listeners capture their own final locals and do not read it.
     */
    private ViewHolder viewHolder;
    private ViewHolder2 viewHolder2;
    /**
     * Last folder popup opened, kept as a field so a later row tap or one of its own buttons can
     * dismiss it. Only one is tracked; opening another popup replaces the reference.
     */
    private CustomPopupWindow mPopupWindow;
    /**
     * Local folder that mirrors the listed cloud folder. Downloads land here, and
     * isInsideCurrentDir measures every path against its canonical form. The click listeners call
     * getAbsolutePath on it, so it must be non-null by the time a row is tapped.
     */
    private File currentDir = null;


    /**
     * Stores the three values only; no view work happens until getView runs.
     */
    public CloudItemListAdapter(List<CloudItem> items,Context context,File currentDir) {
        super();
        this.items = items;
        this.context = context;
        this.currentDir=currentDir;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so after a delete removes an earlier item, every later item's
        // id shifts down by one.
        return position;
    }

    /**
     * A field initializer runs during construction before the constructor body, so the provider is
     * bound to whichever user AppUtils reports when the adapter is created, not when a request is
     * later made.
     */
    CloudStorageProvider provider = new CloudStorageProviderImpl(AppUtils.getInstance().getCurrentUser());

    /**
     * Builds a complete row from scratch on each call without reusing convertView, then wires
     * listeners that capture this call's item and position as finals.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        final CloudItem item = items.get(position);
        // Item type 1 selects the folder layout and the CloudDirectory cast; any other type is
        // treated as a CloudResource in the else branch.
        if(item.getItemType() == 1){
            itemView = LayoutInflater.from(context).inflate(R.layout.cloud_catalogue_item, null);
            final CloudDirectory directory = (CloudDirectory) item;
            viewHolder = new ViewHolder();
            viewHolder.linearLayout = (RelativeLayout) itemView.findViewById(R.id.catalogue_item_layout);
            viewHolder.icon_img = (ImageView) itemView.findViewById(R.id.catalogue_icon_img);
            viewHolder.title_tv = (TextView) itemView.findViewById(R.id.catalogue_title_tv);
            viewHolder.time_tv = (TextView) itemView.findViewById(R.id.catalogue_time_tv);
            viewHolder.show_pop_btn = (Button) itemView.findViewById(R.id.show_pop);
            itemView.setTag(viewHolder);
            viewHolder.title_tv.setText(directory.getName());
            viewHolder.time_tv.setText(DateUtils.getPastDate(directory.getCreateAt()));
            // Three fixed folder names ("文档", "图片", "视频") get their own icons and leave the popup
            // button untouched. Only the else branch makes show_pop_btn visible, so delete and
            // rename are offered just for other folders.
            if(directory.getName().equals("文档")){
                viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_document_icon);
            }else if(directory.getName().equals("图片")){
                viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_file_icon);
            }else if(directory.getName().equals("视频")){
                viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_default_icon);
            }else{
                viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_newfile_icon);
                viewHolder.show_pop_btn.setVisibility(View.VISIBLE);
            }
            // Tapping a folder first closes any open folder popup, then opens FileListActivity
            // with the directory object and the local path as extras.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(mPopupWindow !=null ){
                            mPopupWindow.dismiss();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("directory", directory);
                    intent.putExtra("location",currentDir.getAbsolutePath());
                    intent.setClass(context, FileListActivity.class);
                    context.startActivity(intent);
                }
            });
            viewHolder.show_pop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup is built anew on each tap and stored in mPopupWindow. xoff shifts
                    // it right from the anchor's left edge by screen width minus popup width, e.g.
                    // 1080 - 300 = 780. yoff is popup height plus half the anchor height, e.g. 200
                    // + 100/2 = 250. Passing -250 lifts it so its bottom sits at the anchor's
                    // vertical middle.
                    mPopupWindow = new CustomPopupWindow(context, R.layout.pop);
                    int Width = mPopupWindow.getWidth();
                    int myScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    int xoff = myScreenWidth - Width;
                    int yoff = mPopupWindow.getHeight()+(view.getHeight()/2);
                    mPopupWindow.showAsDropDown(view, xoff, -yoff);

                    View mView = mPopupWindow.getView();
                    Button btn_Delete = (Button) mView.findViewById(R.id.btn_pop_delete);
                    Button btn_Rename = (Button) mView.findViewById(R.id.btn_pop_rename);

                    btn_Delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position and name captured when this row was bound are used
                            // later to remove the list entry and find the matching local folder.
                            deleteCloudDirectoryByDirectoryId(directory.getGuid(), position, directory.getName());
                            try{
                                if(mPopupWindow !=null ){
                                    mPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    btn_Rename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if(mPopupWindow !=null ){
                                    mPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // The rename dialog is prefilled with the current folder name and can
                            // only be closed by its buttons, because setCancelable is false.
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View vi = inflater.inflate(R.layout.cloud_filename_edit, null);
                            final EditText input_FileName = (EditText) vi.findViewById(R.id.editText);
                            input_FileName.setText(directory.getName());
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("重命名文件夹");
                            builder.setView(vi);
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        dialog.dismiss();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // execute passes the typed name first and the guid second, so
                                    // params[1] is the guid and params[0] the new name. Unlike the
                                    // file rename, this name is not trimmed.
                                    new AsyncTask<String,Void,Boolean>(){

                                        @Override
                                        protected Boolean doInBackground(String... params) {
                                            return provider.updateDirectory(params[1], params[0]);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if(result){
                                                // The old name is read before setName overwrites it,
                                                // because it is needed to find the existing local
                                                // folder.
                                                String oldName = directory.getName();
                                                directory.setName(input_FileName.getText().toString());
                                                notifyDataSetChanged();
                                                // The local copy renamed here lives under the cloud
                                                // storage home plus the current user, not under
                                                // currentDir. It is renamed only if it exists, and
                                                // the boolean from renameTo is not checked.
                                                File file = new File(CloudFileUtils.getCloudStorageHome(), AppUtils.getInstance()
                                                        .getCurrentUser() + "/"+oldName);
                                                if(file.exists()){
                                                    file.renameTo(new File(CloudFileUtils.getCloudStorageHome(),  AppUtils.getInstance()
                                                            .getCurrentUser() + "/"+input_FileName.getText().toString()));
                                                }
                                            }else{
                                                // On failure the model stays unchanged; the dialog
                                                // is dismissed in both cases.
                                                Toast.makeText(context, "重命名文件夹失败", Toast.LENGTH_SHORT).show();
                                            }
                                            try{
                                                dialog.dismiss();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }.execute(input_FileName.getText().toString(), directory.getGuid());
                                }
                            });
                            builder.show();
                        }
                    });
                }
            });
        }else{
            // File row. As with folder rows, a fresh view and a fresh holder are made for each
            // call.
            itemView = LayoutInflater.from(context).inflate(R.layout.cloud_resource_item, null);
            viewHolder2 = new ViewHolder2();
            viewHolder2.linearLayout = (RelativeLayout) itemView.findViewById(R.id.resource_item_layout);
            viewHolder2.icon_img = (ImageView) itemView.findViewById(R.id.resource_icon_img);
            viewHolder2.time_tv = (TextView) itemView.findViewById(R.id.resource_time_tv);
            viewHolder2.title_tv = (TextView) itemView.findViewById(R.id.resource_title_tv);
            viewHolder2.size_tv = (TextView) itemView.findViewById(R.id.resource_size_tv);
            viewHolder2.dnum_tv = (TextView) itemView.findViewById(R.id.resource_dnum_tv);
            viewHolder2.show_array_pop = (ImageView) itemView.findViewById(R.id.array_image_icon);

            viewHolder2.tipLayout = (LinearLayout) itemView.findViewById(R.id.cloud_tip_layout);
            viewHolder2.show_sign = (ImageView) itemView.findViewById(R.id.iv_sign);
            itemView.setTag(viewHolder2);
            final CloudResource resource = (CloudResource) item;
            viewHolder2.title_tv.setText(resource.getResourceTitle());
            // The upload time is turned into a string and parsed back to a long, then read as
            // milliseconds since the epoch by Date, e.g. 1500000000000 formats to a date in
            // mid-2017 under the device time zone.
            String beginDate = ""+resource.getResourceUploadTime();
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            String sd = sdf.format(new Date(Long.parseLong(beginDate)));
            // Dividing by 2^20 (1048576) gives the size in megabytes as a double, e.g. 1300000
            // bytes gives 1.2397....
            String fileString = resource.getResourceSize() / (Math.pow(2.0,20.0))+"";
            //数值字符串可能不足4位
            // Keeps the first four characters, which truncates rather than rounds: "1.2397..."
            // becomes "1.23". A shorter string, such as "1.5" or "3.0", is kept whole.
            String sizeSub = fileString.substring(0,Math.min(4, fileString.length()));
            viewHolder2.time_tv.setText(sd);
            viewHolder2.size_tv.setText("大小: " + sizeSub+"M");
            // The download count is written into dnum_tv, but the view is hidden a few lines
            // below, so the count is not displayed.
            if(StringUtils.isNotBlank(resource.getResourceDownloadTime()+"")){
                viewHolder2.dnum_tv.setText("下载量："+resource.getResourceDownloadTime());
            }

            // These four views are always hidden, so a file row shows only its icon, title, size
            // and popup arrow.
            viewHolder2.time_tv.setVisibility(View.GONE);
            viewHolder2.tipLayout.setVisibility(View.GONE);
            viewHolder2.show_sign.setVisibility(View.GONE);
            viewHolder2.dnum_tv.setVisibility(View.GONE);

            // The icon is chosen by the first extension found anywhere in the upper-cased title,
            // tested in this order. contains is used rather than endsWith, so "clip.mp4.txt"
            // matches ".MP4" first and gets the video icon.
            if(resource.getResourceTitle().toUpperCase().contains(".MP4")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".PNG") ||
                    resource.getResourceTitle().toUpperCase().contains(".JPG")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".TXT")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".MP3") ||
                    resource.getResourceTitle().toUpperCase().contains(".M4A")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".DOC") ||
                    resource.getResourceTitle().toUpperCase().contains(".DOCX")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".PDF")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_pdf_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".WPS")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_wps_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".ZIP")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_zip_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".HTML")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_html_icon);
            }else if(resource.getResourceTitle().toUpperCase().contains(".GIF")){
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_gif_icon);
            }else{
                // Titles with no recognized extension fall back to the same icon used for PNG and
                // JPG.
                viewHolder2.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
            }

            viewHolder2.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local path is currentDir plus the raw title. A title with ".." or
                    // separators could point outside currentDir, which the check below catches.
                    File file = new File(currentDir.getAbsolutePath()+"/"+resource.getResourceTitle());
                    // If the canonical path leaves currentDir, or cannot be resolved, the tap does
                    // nothing and no message is shown.
                    if(!isInsideCurrentDir(file)){
                        return;
                    }
                    // A missing local copy triggers a download to that exact path; an existing one
                    // is opened with the intent that ParamsConf.openFile builds for the path.
                    if(!file.exists()){
                       final FileDownLoad fileDownLoad = new FileDownLoad(context, resource.getResourcePath(),
                               currentDir.getAbsolutePath(), currentDir.getAbsolutePath()+"/"+resource.getResourceTitle());
                       fileDownLoad.DownLoadFile();
                    }else{
                        Intent intent = ParamsConf.openFile(currentDir.getAbsolutePath() + "/" + resource.getResourceTitle());// 打开
                        context.startActivity(intent);
                    }
                }
            });

            viewHolder2.show_array_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // File popup, built on each tap and kept only in this local final, so the row
                    // click cannot dismiss it the way it dismisses the folder popup. Its placement
                    // uses the same offset formula as the folder popup.
                    final ResourcePopupWindow rPopupWindow = new ResourcePopupWindow(context, R.layout.resource_pop);
                    int Width = rPopupWindow.getWidth();
                    int myScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    int xoff = myScreenWidth - Width;
                    int yoff = rPopupWindow.getHeight()+(view.getHeight()/2);
                    rPopupWindow.showAsDropDown(view, xoff, -yoff);

                    View mView = rPopupWindow.getView();
                    Button resource_btn_Share = (Button) mView.findViewById(R.id.btn_pop_share);//分享
                    Button resource_btn_Public = (Button) mView.findViewById(R.id.btn_pop_remorve);//共享
                    Button resource_btn_Delete = (Button) mView.findViewById(R.id.btn_pop_delete);//删除
                    Button resource_btn_Rename = (Button) mView.findViewById(R.id.btn_pop_rename);//重命名
                    Button resource_btn_Download = (Button) mView.findViewById(R.id.btn_pop_download);//下载

                    //分享
                    resource_btn_Share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            try{
                                if(rPopupWindow !=null ){
                                    rPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            localShare();
                        }
                    });

                    //共享
                    resource_btn_Public.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            try{
                                if(rPopupWindow !=null ){
                                    rPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // Sends status 1 for this resource's guid; the popup offers no way to
                            // send any other value.
                            updateResourceIsPublic(resource.getResourceGuid(), 1);
                        }
                    });

                    //删除
                    resource_btn_Delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            try{
                                if(rPopupWindow !=null ){
                                    rPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // Deletes on the server by guid. If that succeeds, the row at the
                            // position captured when it was bound is removed; no local file is
                            // deleted.
                            deleteResourceById(resource.getResourceGuid(),position);
                        }
                    });

                    //重命名
                    resource_btn_Rename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            try{
                                if(rPopupWindow !=null ){
                                    rPopupWindow.dismiss();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View vi = inflater.inflate(R.layout.cloud_filename_edit, null);
                            final EditText input_FileName = (EditText) vi.findViewById(R.id.editText);
                            // The prefill cuts at the first dot, e.g. "report.final.pdf" shows
                            // "report". The postfix kept later is everything from that dot,
                            // ".final.pdf".
                            int dot = resource.getResourceTitle().indexOf('.');
                            input_FileName.setText(dot != -1 ? resource.getResourceTitle().substring(0, dot) : resource.getResourceTitle());
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("重命名文件");
                            builder.setView(vi);
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        dialog.dismiss();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });

                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // The postfix is worked out from the unchanged title, so
                                    // typing "summary" for "report.final.pdf" sends
                                    // "summary.final.pdf"; a title with no dot gets no postfix.
                                    new AsyncTask<String,Void,Boolean>(){

                                        @Override
                                        protected Boolean doInBackground(String... params) {
                                            String postfix = "";
                                            int i = resource.getResourceTitle().indexOf('.');
                                            if(i!=-1){
                                                postfix = resource.getResourceTitle().substring(i);
                                            }
                                            // params[0] is the typed name and params[1] is the
                                            // guid, matching the order passed to execute below.
                                            // The server gets the name already trimmed.
                                            return provider.updateResource(params[1], params[0]+postfix);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if(result){
                                                String postfix = "";
                                                int i = resource.getResourceTitle().indexOf('.');
                                                if(i!=-1){
                                                    postfix = resource.getResourceTitle().substring(i);
                                                }
                                                // The suffix is worked out again from the old title,
                                                // so it must run before setResourceTitle changes it.
                                                // Here the typed name is trimmed, like the value
                                                // sent to the server.
                                                resource.setResourceTitle(input_FileName.getText().toString().trim()+postfix);
                                                notifyDataSetChanged();
                                            }else{
                                                Toast.makeText(context, "重命名文件失败", Toast.LENGTH_SHORT).show();
                                            }
                                            try{
                                                dialog.dismiss();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }.execute(input_FileName.getText().toString().trim(), resource.getResourceGuid());
                                }
                            });
                            builder.show();
                        }
                    });

                    //下载
                    resource_btn_Download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the row tap, this always downloads, even when a local copy
                            // already exists, after the same containment check on currentDir plus
                            // the title.
                            if(!isInsideCurrentDir(new File(currentDir.getAbsolutePath()+"/"+resource.getResourceTitle()))){
                                return;
                            }
                            final FileDownLoad fileDownLoad = new FileDownLoad(context, resource.getResourcePath(),
                                    currentDir.getAbsolutePath(), currentDir.getAbsolutePath()+"/"+resource.getResourceTitle());
                            fileDownLoad.DownLoadFile();
                        }
                    });
                }
            });
        }
        return itemView;
    }

    /**
     * Compares canonical paths, which resolve "..", symbolic links and relative parts, so the test
     * applies to where the file would actually be. An IOException while resolving counts as
     * outside.
     */
    private boolean isInsideCurrentDir(File file) {
        try {
            String base = currentDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is appended to the base before the prefix test, so "/data/cloudX/a" is
            // not treated as inside "/data/cloud". A target equal to the base itself also fails,
            // since "/data/cloud" does not start with "/data/cloud/".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 分享
     */
    private void localShare(){
        // Shares a fixed plain-text invitation that ends with the current user's account name; it
        // does not send the selected file.
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享贴心医生给好友");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款很好的医患交流应用软件，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://t.cn/R4PqBCz 安装后记得加我的账号 ："+AppUtils.getInstance().getCurrentUser());
        // FLAG_ACTIVITY_NEW_TASK allows the chooser to start even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "分享贴心医生给好友"));
    }

    /**
     * 删除云存储文件夹
     */
    private void deleteCloudDirectoryByDirectoryId(final String directoryId, final int poistion, final String directoryName){
        // The progress dialog is shown on the calling thread before the task starts and dismissed
        // in onPostExecute whether the delete succeeds or fails.
        final ProgressDialog progressDialog = new CustomProgressDialog(context,"正在删除...");
        progressDialog.show();
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread; the Boolean result is auto-unboxed in onPostExecute on
                // the main thread.
                return provider.deleteDirectory(directoryId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    // The local match is currentDir plus the folder name. It is deleted only when
                    // it exists and resolves inside currentDir, and the boolean from delete is
                    // ignored.
                    File file = new File(currentDir, directoryName);
                    if(file.exists() && isInsideCurrentDir(file)){
                        file.delete();
                    }
                    Toast.makeText(context, "文件已删除", Toast.LENGTH_LONG).show();
                    // Removes by the index captured when the row was bound, then redraws. This
                    // happens on the main thread, where the adapter is also read.
                    items.remove(poistion);
                    notifyDataSetChanged();
                }else{
                    Toast.makeText(context, "文件删除失败", Toast.LENGTH_LONG).show();
                }
                // The dismiss is wrapped because the dialog's window may already be gone if the
                // screen closed while the request ran.
                try{
                    progressDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 文件共享
     */
    private void updateResourceIsPublic(final String resourceId, final int status){
        // Shows a progress dialog, calls changeStatus off the main thread, then reports success or
        // failure with a toast. Neither the list nor the item is changed.
        final ProgressDialog progressDialog = new CustomProgressDialog(context,"正在共享数据...");
        progressDialog.show();
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                // Passes the resource guid and the status unchanged; the popup's only caller sends
                // 1.
                return provider.changeStatus(resourceId,status);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    Toast.makeText(context, "文件已共享", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context, "文件共享失败", Toast.LENGTH_LONG).show();
                }
                try{
                    progressDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 删除资源
     */
    private void deleteResourceById(final String resourceId, final int poistion){
        // Same flow as deleteCloudDirectoryByDirectoryId, except that it never touches local
        // files.
        final ProgressDialog progressDialog = new CustomProgressDialog(context,"正在删除...");
        progressDialog.show();
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return provider.deleteResource(resourceId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    Toast.makeText(context, "文件已删除", Toast.LENGTH_LONG).show();
                    // The removal uses the position captured at bind time, which is why getItemId
                    // values shift after a delete.
                    items.remove(poistion);
                    notifyDataSetChanged();
                }else{
                    Toast.makeText(context, "文件删除失败", Toast.LENGTH_LONG).show();
                }
                try{
                    progressDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * View references for a folder row; the holder is set as the row's tag.
     */
    class ViewHolder{
        RelativeLayout linearLayout;
        ImageView icon_img;
        TextView title_tv;
        TextView time_tv;
        Button show_pop_btn;
    }

    /**
     * View references for a file row, including the hidden time, tip, sign and download-count
     * views and the arrow that opens the file popup.
     */
    class ViewHolder2{
        RelativeLayout linearLayout;
        ImageView icon_img;
        TextView title_tv;
        TextView time_tv;
        TextView size_tv;
        TextView dnum_tv;
        ImageView show_array_pop;
        LinearLayout tipLayout;
        ImageView show_sign;
    }
}
