/*
 * Backs a list of cloud storage entries by turning each CloudItem into either a folder row or a
 * file row, then wiring that row's taps and pop-up menu actions. Folder rows open
 * FileListActivity. Their menu deletes or renames the folder on the server through the shared
 * StorageApi, then repeats the change on the matching local folder. File rows open a local copy in
 * currentDir when one exists and download it there otherwise; their menu shares, changes status,
 * deletes, renames or downloads. Each server call runs in an AsyncTask, and its onPostExecute
 * edits the items list, calls notifyDataSetChanged and dismisses dialogs on the UI thread.
 */
package net.eltatra.doctor.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.FileListActivity;
import net.eltatra.doctor.bean.CloudDirectory;
import net.eltatra.doctor.bean.CloudItem;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.dao2.StorageApi;
import net.eltatra.doctor.dao2.StorageApiImpl;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.FileDownloader;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.SdCardHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.InflatedPopupWindow;
import net.eltatra.doctor.widget.LayoutPopupWindow;

/**
 * Deletions remove entries from the same list object handed to the constructor, so the owning
 * screen sees those removals in its own list.
 */
public class CloudFileAdapter extends BaseAdapter{
    private Context context;
    /**
     * Rows to show: item type 1 is cast to CloudDirectory and drawn as a folder row, and every
     * other type is cast to CloudResource and drawn as a file row.
     */
    private List<CloudItem> items;
    /**
     * Replaced on every getView call. Each row keeps its own holder as its view tag, so this field
     * and the next only point at the most recently built row of their kind.
     */
    private DirectoryViewHolder directoryViewHolder;
    private ResourceViewHolder resourceViewHolder;
    /**
     * Local folder the listed files map to. Downloads are written here, existing copies are opened
     * from here, and every name is checked against it before a local file action.
     */
    private File currentDir = null;
    /**
     * Menu of the most recently opened folder row, kept as a field so that tapping any folder row
     * can close it before leaving the screen.
     */
    private InflatedPopupWindow mPopupWindow;

    /**
     * Built once, when the adapter is created, for whichever user PrefsHelper reports at that
     * moment; every server call below goes through this instance.
     */
    StorageApi provider = new StorageApiImpl(PrefsHelper.getInstance().getCurrentUser());

    /**
     * The list is kept by reference, so removals made here and changes made by the caller affect
     * the same list.
     */
    public CloudFileAdapter(List<CloudItem> items, Context context, File currentDir){
        this.items = items;
        this.context = context;
        this.currentDir = currentDir;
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
        // The position doubles as the id, so an item's id shifts when an earlier entry is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CloudItem item = items.get(position);
        // Type 1 takes the folder branch; any other value falls to the file branch below.
        if (item.getItemType() == 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_catalogue_item, null);
            final CloudDirectory directory = (CloudDirectory) item;
            directoryViewHolder = new DirectoryViewHolder();
            directoryViewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.catalogue_item_layout);
            directoryViewHolder.icon_img = (ImageView) convertView.findViewById(R.id.catalogue_icon_img);
            directoryViewHolder.title_tv = (TextView) convertView.findViewById(R.id.catalogue_title_tv);
            directoryViewHolder.time_tv = (TextView) convertView.findViewById(R.id.catalogue_time_tv);
            directoryViewHolder.show_pop_btn = (Button) convertView.findViewById(R.id.show_pop);

            convertView.setTag(directoryViewHolder);
            directoryViewHolder.title_tv.setText(directory.getName());
            directoryViewHolder.time_tv.setText(DateUtils.getPastDate(directory.getCreateAt()));

            // Each of the three fixed folder names gets its own icon, and any other name gets the
            // generic icon. Only in that last case is the menu button made visible explicitly.
            if (directory.getName().equals("文档")) {
                directoryViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_document_icon);
            } else if (directory.getName().equals("图片")) {
                directoryViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_file_icon);
            } else if (directory.getName().equals("视频")) {
                directoryViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_default_icon);
            } else {
                directoryViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_newfile_icon);
                directoryViewHolder.show_pop_btn.setVisibility(View.VISIBLE);
            }

            directoryViewHolder.linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消弹出框
                    try {
                        // Closes a folder menu that is still open so it does not stay over the
                        // screen being left; errors from dismissing are only logged.
                        if (mPopupWindow != null) mPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The folder bean and the absolute path of currentDir travel as extras to
                    // FileListActivity under the keys "directory" and "location".
                    Intent intent = new Intent();
                    intent.putExtra("directory", directory);
                    intent.putExtra("location", currentDir.getAbsolutePath());
                    intent.setClass(context, FileListActivity.class);
                    context.startActivity(intent);
                }
            });

            directoryViewHolder.show_pop_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View anchor) {
                    // Each tap builds a new popup and stores it in mPopupWindow, which replaces
                    // the reference to any earlier one.
                    mPopupWindow = new InflatedPopupWindow(context, R.layout.pop);
                    int pWidth = mPopupWindow.getWidth();
                    // The offsets place the menu against the right screen edge and raise it over
                    // the anchor. For example, with a 1080 px wide screen and a 300 px popup,
                    // offsetX is 780. With a 200 px popup and a 60 px anchor, offsetY is 230: the
                    // popup's top sits 230 px above the anchor's bottom, so its bottom lines up
                    // with the anchor's middle.
                    int offsetX = context.getResources().getDisplayMetrics().widthPixels - pWidth;
                    int pHeight = mPopupWindow.getHeight();
                    int offsetY = pHeight + anchor.getHeight() / 2;
                    mPopupWindow.showAsDropDown(anchor, offsetX, -offsetY);
                    View content = mPopupWindow.getView();
                    Button btn_delete = (Button) content.findViewById(R.id.btn_pop_delete);
                    Button btn_rename = (Button) content.findViewById(R.id.btn_pop_rename);
                    btn_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Deletion only starts the background task, so closing the menu right
                            // after it is not delayed by the server call.
                            deleteCloudDirectoryByDirectoryId(directory.getGuid(), position, directory.getName());
                            try {
                                if (mPopupWindow != null) mPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    btn_rename.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //取消弹出框
                            try {
                                if (mPopupWindow != null) mPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.cloud_filename_edit, null);
                            final EditText input_FileName = (EditText) view.findViewById(R.id.editText);
                            // Prefills the full current folder name; unlike file rename, there is
                            // no extension to keep.
                            input_FileName.setText(
                                    directory.getName());

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("重命名文件夹").setView(view).setCancelable(false)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            // Arguments are passed as (new name, guid), so
                                            // strings[1] is the guid and strings[0] the name
                                            // handed to updateDirectory.
                                            new AsyncTask<String, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(String... strings) {
                                                    return provider.updateDirectory(strings[1], strings[0]);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean result) {
                                                    super.onPostExecute(result);
                                                    // On success the bean is renamed and the list
                                                    // redrawn before the local folder is touched. The
                                                    // new name is read again from the edit field,
                                                    // untrimmed, just as it was sent to the server.
                                                    if (result) {
                                                        // keep the old name to find the local folder
                                                        String oldName = directory.getName();
                                                        directory.setName(input_FileName.getText().toString());
                                                        notifyDataSetChanged();

                                                        // The local folder is looked up under the cloud
                                                        // storage home plus the current user's name, not
                                                        // under currentDir, and is renamed only if a folder
                                                        // with the old name exists there.
                                                        File localDir = new File(SdCardHelper.getCloudStorageHome(), PrefsHelper.getInstance().getCurrentUser() + "/" + oldName);
                                                        if (localDir.exists()){
                                                            // For example, for user u1 renaming "Notes" to
                                                            // "Plans", <home>/u1/Notes becomes <home>/u1/Plans.
                                                            File renamedDir = new File(SdCardHelper.getCloudStorageHome(), PrefsHelper.getInstance().getCurrentUser() + "/" + input_FileName.getText().toString());
                                                            localDir.renameTo(renamedDir);
                                                        }
                                                    } else {
                                                        // On failure the bean keeps its old name and nothing
                                                        // local changes.
                                                        Toast.makeText(context, "重命名文件夹失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute(input_FileName.getText().toString(), directory.getGuid());


                                        }
                                    })
                                    .show();
                        }
                    });

                }
            });
        }else{
            // File row: same inflate-fresh pattern as the folder branch, with its own holder
            // stored as the view tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_resource_item, null);
            resourceViewHolder = new ResourceViewHolder();
            resourceViewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.resource_item_layout);
            resourceViewHolder.icon_img = (ImageView) convertView.findViewById(R.id.resource_icon_img);
            resourceViewHolder.time_tv = (TextView) convertView.findViewById(R.id.resource_time_tv);
            resourceViewHolder.title_tv = (TextView) convertView.findViewById(R.id.resource_title_tv);
            resourceViewHolder.size_tv = (TextView) convertView.findViewById(R.id.resource_size_tv);
            resourceViewHolder.dnum_tv = (TextView) convertView.findViewById(R.id.resource_dnum_tv);
            resourceViewHolder.show_array_pop = (ImageView) convertView.findViewById(R.id.array_image_icon);
            resourceViewHolder.tipLayout = (LinearLayout) convertView.findViewById(R.id.cloud_tip_layout);
            resourceViewHolder.show_sign = (ImageView) convertView.findViewById(R.id.iv_sign);

            convertView.setTag(resourceViewHolder);

            final CloudResource resource = (CloudResource) item;
            resourceViewHolder.title_tv.setText(resource.getResourceTitle());
            String timeString;
            // The upload time is turned into text and parsed back to a long. That long is read as
            // milliseconds since the epoch and shown as yyyy-MM-dd in the device's default time
            // zone. A non-numeric value makes Long.parseLong throw, and the row cannot be built.
            timeString = resource.getResourceUploadTime() + "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(new Date(Long.parseLong(timeString)));

            resourceViewHolder.time_tv.setText(time);
            // The size in bytes, shown in the unit that fits it, as on the file's page.
            resourceViewHolder.size_tv.setText("大小: " + Formatter.formatFileSize(context, resource.getResourceSize()));
            // The download count is written only when its text form is not blank; the view is
            // hidden just below either way.
            String resourceDownloadtime = resource.getResourceDownloadTime() + "";
            if(StringUtils.isNotBlank(resourceDownloadtime)){
                resourceViewHolder.dnum_tv.setText("下载量："+ resource.getResourceDownloadTime());
            }
            // These four views are hidden for every file row, so a file row shows only its title,
            // size, icon and menu button.
            resourceViewHolder.time_tv.setVisibility(View.GONE);
            resourceViewHolder.tipLayout.setVisibility(View.GONE);
            resourceViewHolder.show_sign.setVisibility(View.GONE);
            resourceViewHolder.dnum_tv.setVisibility(View.GONE);
            // Icons are chosen by a substring test on the upper-cased title, and the first match
            // wins. For example, "clip.mp4.txt" gets the video icon because .MP4 is tested before
            // .TXT. A title that matches none of the tests falls back to the image icon.
            if (resource.getResourceTitle().toUpperCase().contains(".MP4")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".PNG") || resource.getResourceTitle().toUpperCase().contains(".JPG")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".TXT")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".MP3") || resource.getResourceTitle().toUpperCase().contains(".M4A")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".DOC") || resource.getResourceTitle().toUpperCase().contains(".DOCX")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".PDF")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_pdf_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".WPS")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_wps_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".ZIP")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_zip_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".HTML")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_html_icon);
            }else if (resource.getResourceTitle().toUpperCase().contains(".GIF")) {
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_gif_icon);
            }else{
                resourceViewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
            }

            resourceViewHolder.linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Titles that resolve outside currentDir, such as one containing "../", are
                    // ignored, so nothing is downloaded to or opened from another folder.
                    if (!isInsideCurrentDir(resource.getResourceTitle())) {
                        return;
                    }
                    File file = new File(currentDir.getAbsolutePath() + "/" + resource.getResourceTitle());
                    // If no local copy exists, the file is downloaded; the source is the resource
                    // path, the target folder is currentDir and the target file is
                    // currentDir/title.
                    if (!file.exists()) {
                        FileDownloader fileDownloader = new net.eltatra.doctor.util2.FileDownloader(context, resource.getResourcePath(), currentDir.getAbsolutePath(), currentDir.getAbsolutePath() + "/" + resource.getResourceTitle());
                        fileDownloader.DownLoadFile();
                    }else {
                        // 打开文件
                        Intent intent = AppConfig.openFile(currentDir.getAbsolutePath() + "/" + resource.getResourceTitle());
                        // Opens the existing local copy with the intent that AppConfig builds for
                        // its path.
                        context.startActivity(intent);
                    }

                }
            });
            resourceViewHolder.show_array_pop.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View anchor) {
                    // Unlike the folder menu, this popup is local to the click, so only its own
                    // buttons close it. Its offsets are computed the same way as the folder
                    // menu's.
                    final LayoutPopupWindow rPopupWindow = new LayoutPopupWindow(context, R.layout.resource_pop);
                    int pWidth = rPopupWindow.getWidth();
                    int offsetX = context.getResources().getDisplayMetrics().widthPixels - pWidth;
                    int pHeight = rPopupWindow.getHeight();
                    int offsetY = pHeight + anchor.getHeight() / 2;
                    rPopupWindow.showAsDropDown(anchor, offsetX,-offsetY);
                    View content = rPopupWindow.getView();
                    Button btn_share = (Button) content.findViewById(R.id.btn_pop_share);
                    Button btn_remorve = (Button) content.findViewById(R.id.btn_pop_remorve);
                    Button btn_delete = (Button) content.findViewById(R.id.btn_pop_delete);
                    Button btn_rename = (Button) content.findViewById(R.id.btn_pop_rename);
                    Button btn_download = (Button) content.findViewById(R.id.btn_pop_download);
                    btn_share.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //取消弹出框
                            try {
                                if (rPopupWindow != null) rPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sharing sends a fixed recommendation text, not the file itself.
                            localShare();

                        }
                    });
                    btn_remorve.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //取消弹出框
                            try {
                                if (rPopupWindow != null) rPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The button named remorve asks the server to set this resource's
                            // status to 1; the result toasts call the change sharing.
                            updateResourceIsPublic(resource.getResourceGuid(), 1);
                        }
                    });
                    btn_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //取消弹出框
                            try {
                                if (rPopupWindow != null) rPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Passes the row's captured position, which is the entry removed from
                            // the list on success.
                            deleteResourceById(resource.getResourceGuid(), position);

                        }
                    });
                    btn_rename.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //取消弹出框
                            try {
                                if (rPopupWindow != null) rPopupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.cloud_filename_edit, null);
                            final EditText input_FileName = (EditText) view.findViewById(R.id.editText);
                            // The extension is kept on rename, so only the part before the first dot is offered for editing.
                            int titleDot = resource.getResourceTitle().indexOf('.');
                            // For example, "report.final.pdf" is prefilled as "report".
                            input_FileName.setText(
                                    titleDot != -1 ? resource.getResourceTitle().substring(0, titleDot) : resource.getResourceTitle());

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("重命名文件").setView(view).setCancelable(false)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {


                                            new AsyncTask<String, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(String... strings) {
                                                    //获取文件的后缀名
                                                    String ex = "";
                                                    // The suffix starts at the first dot, matching the
                                                    // prefill. Renaming "report.final.pdf" to "summary"
                                                    // sends "summary.final.pdf", and a title with no dot
                                                    // gets no suffix.
                                                    int dotIndex = resource.getResourceTitle().indexOf('.');
                                                    if (dotIndex != -1) {
                                                        ex = resource.getResourceTitle().substring(dotIndex);
                                                    }
                                                    // Called as (guid, full new title). Only the server
                                                    // record is renamed; no local file is touched.
                                                    return provider.updateResource(strings[1], strings[0] + ex);
                                                }

                                                @Override
                                                protected void onPostExecute(Boolean result) {
                                                    super.onPostExecute(result);
                                                    if (result) {
                                                        //获取文件的后缀名
                                                        String ex = "";
                                                        // The suffix is worked out again from the
                                                        // still-unchanged title, so the local title ends up
                                                        // identical to what the server was sent.
                                                        int dotIndex = resource.getResourceTitle().indexOf('.');
                                                        if (dotIndex != -1) {
                                                            ex = resource.getResourceTitle().substring(dotIndex);
                                                        }
                                                        // The name is read again from the edit field and
                                                        // trimmed the same way as in execute, and the row
                                                        // redraws with the new title.
                                                        resource.setResourceTitle(input_FileName.getText().toString().trim() + ex);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        // On failure the title stays as it was.
                                                        Toast.makeText(context, "重命名文件失败", Toast.LENGTH_SHORT).show();
                                                    }

                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }.execute(input_FileName.getText().toString().trim(), resource.getResourceGuid());


                                        }
                                    })
                                    .show();
                        }
                    });
                    // Downloads every time, even when a local copy already exists; a row tap
                    // downloads only when the copy is missing.
                    btn_download.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same containment guard as the row tap, so a title escaping
                            // currentDir starts no download.
                            if (!isInsideCurrentDir(resource.getResourceTitle())) {
                                return;
                            }
                            FileDownloader fileDownloader = new net.eltatra.doctor.util2.FileDownloader(context, resource.getResourcePath(), currentDir.getAbsolutePath(), currentDir.getAbsolutePath() + "/" + resource.getResourceTitle());
                            fileDownloader.DownLoadFile();

                        }
                    });


                }
            });

        }
        return convertView;
    }

    /**
     * Shows a loading dialog, deletes the folder on the server in the background and, on success,
     * removes the matching local folder and the list entry. The dialog is shown before the task
     * starts and is dismissed whether the call succeeds or fails.
     */
    private void deleteCloudDirectoryByDirectoryId(final String directoryId, final int poistion, final String directoryName){
        ProgressDialog progressDialog = new LoadingDialog(context, "正在删除...");
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return provider.deleteDirectory(directoryId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
               if (result){
                   // The local folder is taken under currentDir, not under the storage home used
                   // by rename. It is removed only if its name stays inside currentDir and it
                   // exists. File.delete removes only an empty directory, so a folder that still
                   // holds files stays on disk.
                   File localDir = new File(currentDir, directoryName);
                   if (isInsideCurrentDir(directoryName) && localDir.exists()){
                       localDir.delete();
                   }
                   Toast.makeText(context, "文件已删除", Toast.LENGTH_LONG).show();
                   // Removes the entry at the position captured when the row was built, then
                   // redraws the list.
                   items.remove(poistion);
                   notifyDataSetChanged();
               }else {
                   Toast.makeText(context, "文件删除失败", Toast.LENGTH_LONG).show();
               }

                try{
                    // Errors from dismissing are only logged, so an already-closed dialog does not
                    // crash the callback.
                    progressDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * Reports whether name, resolved against currentDir, lands strictly inside it. A null name is
     * treated as outside, and canonical paths resolve "..", "." and symbolic links before the
     * comparison.
     */
    private boolean isInsideCurrentDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = currentDir.getCanonicalPath();
            String target = new File(currentDir, name).getCanonicalPath();
            // The separator is appended so that a sibling folder is not accepted. With base /s/u1,
            // "a.txt" gives /s/u1/a.txt (inside), "../u1x/a" gives /s/u1x/a (outside) and "."
            // gives /s/u1 itself, which also counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // When the path cannot be resolved, the name is treated as outside, which blocks the
            // action.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes only the server record and the list entry; any downloaded copy in currentDir stays
     * on disk.
     */
    private void deleteResourceById(final String resourceId, final int poistion){
        ProgressDialog progressDialog = new LoadingDialog(context, "正在删除...");
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                return provider.deleteResource(resourceId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    Toast.makeText(context, "文件已删除", Toast.LENGTH_LONG).show();
                    // Same position rule as folder deletion: the captured index is removed, then
                    // the list redraws.
                    items.remove(poistion);
                    notifyDataSetChanged();
                }else {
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
     * Opens the system share chooser with a fixed plain-text recommendation that ends with the
     * current user's account name.
     */
    private void localShare(){
        //分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享贴心医生给好友");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款很好的医患交流应用软件，像微信一样让你随时与用户交流咨询，并建立和帮助你管理用户档案，赶紧来下载试用一下吧。http://download.example/app 安装后记得加我的账号 ："+PrefsHelper.getInstance().getCurrentUser());
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "分享贴心医生给好友"));
    }

    /**
     * Sends the given status for one resource to the server. Success only shows a toast, and the
     * list itself is left unchanged.
     */
    private void updateResourceIsPublic(final String resourceId, final int status){
        ProgressDialog progressDialog = new LoadingDialog(context, "正在共享数据...");
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The status value is passed through unchanged; the only caller in this adapter
                // passes 1.
                return provider.changeStatus(resourceId, status);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    Toast.makeText(context, "文件已共享", Toast.LENGTH_LONG).show();
                }else {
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
     * Views of one folder row, filled once per getView call. The field linearLayout holds a
     * RelativeLayout.
     */
    class DirectoryViewHolder{
        RelativeLayout linearLayout;
        ImageView icon_img;
        TextView title_tv;
        TextView time_tv;
        Button show_pop_btn;
    }

    /**
     * Views of one file row. Time, tip, sign and download-count views are found here but hidden
     * for every row.
     */
    class ResourceViewHolder{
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
