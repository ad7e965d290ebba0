/*
 * Shows a user's profile and lets the user edit it. On create, initData starts two background
 * tasks: one fills the invitation code and one loads the profile into the text views. Each row
 * opens a sub-activity or picker dialog. The results come back through onActivityResult or dialog
 * listeners, which update the views and raise isUpdateNum when the new value differs from the
 * loaded user. Saving runs initEditText to snapshot the views, builds a User with dateSetUser and
 * sends it with UploadProfileTask. The static genderId and u_birthdate fields, plus header_path
 * and locationId, carry edited values between the callbacks and dateSetUser.
 */
package net.eltatra.doctor.activity.settings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.image.SignleAlbumActivity;
import net.eltatra.doctor.activity.list.ProvinceListActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog.OnItemsSelectListener;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.task2.InviteCodeTask2;
import net.eltatra.doctor.request.LoadUserProfileTask;
import net.eltatra.doctor.request.UploadProfileTask;
import net.eltatra.doctor.util.FileUtils;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.HttpFileUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.ImageUtil;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.CircularImage;

/**
 * Handles every row click in one onClick switch keyed by view id. Sub-activity results come back
 * through onActivityResult, keyed by request code: SELECT_CAMER, SELECT_PICTURE, 16412 for the
 * name, 2 for the address, 3 for the crop and 158 for the medical history.
 */
public class PMineActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Text snapshots filled by initEditText. header_path is set separately and holds either the
	 * header URL from the server or a local path to the latest camera or cropped image.
	 */
	private String userName, userAddress, userMedicalHostory, userGender, userBirthDate,
			userState, header_path,activtyType;
	private LoadUserProfileTask obtaintask;
	private InviteCodeTask2 inviteCodeTask;
	/**
	 * Stays null until the profile load returns a user. Every change check treats a null user as a
	 * change.
	 */
	private User currentUser;
	private DoctorDatabaseHelper myDB;
	private String userID;
	/**
	 * Location id kept as a string, from the loaded profile or the city list result. dateSetUser
	 * parses it back to an int and leaves the user's location untouched while it is null.
	 */
	private String locationId;
	/**
	 * Static, so the value outlives a single activity instance. The load and the gender dialog
	 * only ever set 1 or 2, and it stays 0 if neither runs.
	 */
	private static int genderId;
	private Bitmap bmp;
	/**
	 * Birthday in milliseconds, where 0 means no birthday is known. Static like genderId.
	 */
	private static long u_birthdate;
	private String password;
	private ProgressDialog progressDialog;
	/**
	 * Counts accepted edits rather than distinct fields. Changing the name twice adds 2, and
	 * changing a value back never lowers it. Any value above 0 makes the back paths ask whether to
	 * save.
	 */
	private int isUpdateNum;
	private static final int SELECT_CAMER = 98;
	private static final int SELECT_PICTURE = 99;
	/**
	 * Output file for the camera. It is set just before the camera starts and must be non-null for
	 * its result to be handled.
	 */
	private File photeFile = null;
	/**
	 * Seeded with a placeholder in onCreate. getIntentArrayList strips it before the list goes to
	 * the album screen.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private TextView user_name, user_gender, user_address, user_medical_hostory,puser_number,puser_birthday,puser_state,use_Invitation_number;
	
	private CircularImage user_img_header;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The placeholder entry contains "default", so getIntentArrayList drops it and the album
		// starts with an empty selection.
		dataList.add("camera_default");
		setContentView(R.layout.activity_settings_pselfintroduce);
		isUpdateNum=0;
		progressDialog=new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("Loading...");
		// Database used to turn a numeric location id into the province and city text shown in the
		// address row.
		myDB = new DoctorDatabaseHelper(this,"publicdata");
		// initView must run before initData, because the task callbacks write into the views it
		// binds.
		initView();
		initData();
	}
	
	/**
	 * Frees the header image just before the activity finishes, then drops the view reference, so
	 * nothing may touch user_img_header afterwards.
	 */
	private void clearBitMap(){
        if(user_img_header!=null){
            try{
            	// A drawable that is not a BitmapDrawable throws ClassCastException here and is
            	// only printed. A null drawable fails the instanceof check and is skipped.
            	BitmapDrawable bd =(BitmapDrawable) user_img_header.getDrawable();
                 if(bd instanceof BitmapDrawable){
                	bd.setCallback(null);
                	if( bd.getBitmap()!= null){
                		bd.getBitmap().recycle();
                	}
                 }
            }catch(Exception e){
                e.printStackTrace();
            }
            user_img_header=null;
           
        }
    } 
	
	/**
	 * Both tasks start at once and share progressDialog for their pre-execute step, but only the
	 * profile callback dismisses it.
	 */
	private void initData() {
		
		inviteCodeTask = new InviteCodeTask2();
		inviteCodeTask.setOnPreExecuteHandler(new PreExecuteHandler() {
			
			@Override
			public void handle() {
				progressDialog.show();
			}
		});
		inviteCodeTask.setOnPostExecuteHandler(new PostExecuteHandler<String>(){
            @Override
            public void handle(String result) {
                // A null invitation code leaves the field as laid out and only logs a warning.
                if(result!=null){
                	use_Invitation_number.setText(result);
                	
                }else{
                    Log.w("...", "网络请求返回的结果异常");
                }
            }
        });
		inviteCodeTask.execute();
		
		obtaintask = new LoadUserProfileTask(PMineActivity.this);
		obtaintask.setOnPreExecuteHandler(new PreExecuteHandler() {
			
			@Override
			public void handle() {
				progressDialog.show();
			}
		});
        obtaintask.setOnPostExecuteHandler(new PostExecuteHandler<User>() {


            @Override
            public void handle(User result) {
                try {
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (result != null) {
                    currentUser = result;
					// A real name equal to the account number is treated as no name, so the row
					// stays blank.
					if(result.getDpNumber().equals(result.getRealName())){
						user_name.setText("");
					}else{
						user_name.setText(result.getRealName());
					}
					
                    // Only codes 1 and 2 are mapped. Any other code leaves the gender label and
                    // genderId as they were.
                    if (result.getGender() == 1) {
                        user_gender.setText("男");
                        genderId=1;
                    } else if (result.getGender() == 2) {
                        user_gender.setText("女");
                        genderId=2;
                    }
                    locationId = String.valueOf(result.getLocation());
                    String proAndCity = myDB.getProAndCityBy(result.getLocation());
                    user_address.setText(proAndCity);
                    puser_number.setText(result.getDpNumber());
                    
                    // A birthday of 0 keeps u_birthdate at 0 and leaves the birthday row empty.
                    u_birthdate = result.getBirthday();
                    try {
                        if (result.getBirthday() != 0) {
                            puser_birthday.setText(DateUtils.longToString(result.getBirthday(), "yyyy年MM月dd日"));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    // The header path is only replaced when the server sends a non-empty value.
                    // Display errors, including OutOfMemoryError, are printed and leave the
                    // current image in place.
                    if (result.getHeader() != null && result.getHeader().length() > 0) {
                    	header_path = result.getHeader();
                    	
                        try {
                        	ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(header_path), user_img_header, ImageLoader2.getDefaultDisplayOptions());
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }catch(OutOfMemoryError e){
                        	e.printStackTrace();
                        }

                    }
                    // Location 0 means no location, so the text from the lookup above is cleared
                    // again.
                    if (result.getLocation()==0){
                        user_address.setText("");
                    }
                    // Marital status and case history come from the profile's property map under
                    // the keys "maritalStatus" and "caseHistory". dateSetUser writes them back
                    // under the same keys.
                    puser_state.setText(result.getProperties().get("maritalStatus"));
                    user_medical_hostory.setText(result.getProperties().get("caseHistory"));
                    
                    
                }
                // Runs even when the load returned null, so the snapshots always match what the
                // views show after loading.
                initEditText();
            }
            
        });
        
        //dataaccess用户信息
        obtaintask.execute();

		
		
	}
	
	
	/**
	 * Copies the current view text into the snapshot fields. It must run before dateSetUser, which
	 * reads userName and userMedicalHostory from these fields rather than from the views.
	 */
	private void initEditText(){
		
		userName=user_name.getText().toString();
		userAddress=user_address.getText().toString();
		userMedicalHostory=user_medical_hostory.getText().toString();
		userGender=user_gender.getText().toString();
		userBirthDate=puser_birthday.getText().toString();
		userState=puser_state.getText().toString();
		
		
	}

	/**
	 * Binds the views and routes the back button, the edit button and every row layout to this
	 * activity's onClick.
	 */
	private void initView() {
		
		ImageButton edit_informationBtn=(ImageButton) findViewById(R.id.edit_information);
		edit_informationBtn.setOnClickListener(this);
		ImageButton self_btn_back=(ImageButton) findViewById(R.id.self_btn_back);
		self_btn_back.setOnClickListener(this);
		user_name=(TextView) findViewById(R.id.user_name1);
		user_gender=(TextView) findViewById(R.id.user_gender1);
		user_address=(TextView) findViewById(R.id.user_address1);
		user_medical_hostory=(TextView) findViewById(R.id.user_medical_hostory);
		user_img_header=(CircularImage) findViewById(R.id.user_img_header);
		
		puser_number=(TextView) findViewById(R.id.puser_number);
		puser_birthday=(TextView) findViewById(R.id.puser_birthday);
		puser_state=(TextView) findViewById(R.id.puser_state);
		use_Invitation_number=(TextView) findViewById(R.id.Invitation_number);
		((RelativeLayout)findViewById(R.id.layout_user_header)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_name)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_gender)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_birthday)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_state)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_medical_hostory)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_user_address)).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		switch (requestCode) {
		case SELECT_CAMER:
		// Handles only a successful capture. header_path first points at the full camera file,
		// then the image is sent to a 150 by 150 crop whose result arrives as request 3.
		if (photeFile != null && resultCode == RESULT_OK) {
		              String filePath = ImageUtil.getPathByCameraFile(this, photeFile);
		              header_path = filePath;
		              
		             Intent intent = ImageUtil.getCropIntent(filePath, 150, 150);
		             startActivityForResult(intent, 3);
		             }
		              
		             break;
		case SELECT_PICTURE:
		if (data != null) {
			bundle = data.getExtras();
                Bitmap bitmap = null;


                // The loop decodes every returned path but keeps only the last bitmap, bounded to
                // 400 by 600 dp converted to pixels. For example, a list of two paths yields the
                // second image.
                ArrayList<String> dataList = (ArrayList<String>) bundle.getSerializable("dataList");
                if (dataList != null) {
					for(String path:dataList ){
						bitmap = BitmapUtil2.getImageFromFile(path,
                                ViewUtils.convertDipToPixels(getResources(),400),
                                ViewUtils.convertDipToPixels(getResources(),600));
					}
                    

                }

                if (bitmap != null) {
                    try {
                        // Saves the bitmap to the media store to get a content URI the crop intent
                        // can open. Any failure is printed and no crop starts.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                        startActivityForResult(ImageUtil.getCropIntent(this, Uri.parse(path), 150, 150), 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
             	
                }
             	break;	
            //用户名编辑
                case 16412:
                    // Counts the edit only when the returned name differs from the loaded real
                    // name, then shows it either way.
                    if (data != null && data.getStringExtra("userName") != null) {
                    	if(currentUser == null || !data.getStringExtra("userName").equals(currentUser.getRealName())){
        					isUpdateNum++;
        				}
                        user_name.setText(data.getStringExtra("userName"));
                    }
                    break;
                case 2:
                    if (data != null && data.getStringExtra("cityid") != null) {
                        //修改地址
                        if(currentUser == null || !data.getStringExtra("cityid").equals(String.valueOf(currentUser.getLocation()))){
                            isUpdateNum++;
                        }
                        String city = data.getStringExtra("cityname");
                        locationId = data.getStringExtra("cityid");
                        // Integer.valueOf throws NumberFormatException if the returned id is not
                        // numeric.
                        String proAndCity = myDB.getProAndCityBy(Integer.valueOf(locationId));
                        user_address.setText(proAndCity);
                    }
                    break;
                case 3:
                	
                    if (data != null) {
                        // Every crop result counts as a change, even if the image matches the old
                        // one.
                        isUpdateNum++;
                        Bundle extras = data.getExtras();
                        Bitmap head = extras.getParcelable("data");
                        // The cropped bitmap always goes to the same file, pselfheader.jpg, in the
                        // image directory, overwriting any earlier crop. header_path then names
                        // that local file, so the upload uses it.
                        header_path = FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE) + File.separator + "pselfheader.jpg";


                        FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(header_path);
                            head.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        } finally {
                            try {
                                // If opening the stream failed, fos is null and flush throws, and
                                // the inner catch prints that.
                                fos.flush();
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        user_img_header.setImageBitmap(head);

                      
                    }
                    break;
                    
               

                case 158:

                    if (data != null && data.getStringExtra("history") != null) {
                    	// Counts the edit only when the returned text differs from the loaded
                    	// "caseHistory" property.
                    	if(currentUser == null || !data.getStringExtra("history").equals(currentUser.getProperties().get("caseHistory"))){
        					isUpdateNum++;
        				}
                        user_medical_hostory.setText(data.getStringExtra("history"));
                    }
                    break;
                	

            }
        
            
        }

        @Override
        public void onClick(View v) {
        	
        	switch (v.getId()) {
        	case R.id.self_btn_back:
        		// With pending edits the user must choose. Confirm uploads and finishes on
        		// success, and cancel discards the edits and goes to HomeActivity. Without edits
        		// the screen just closes.
        		if(isUpdateNum > 0){
                    ConfirmDialog confirmDialog = new ConfirmDialog(this,"提示","是否保存更改？");
                    confirmDialog.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {
                        @Override
                        public void handle() {
                        	
                        	// Refreshes the snapshots so dateSetUser sees the latest view text.
                        	initEditText();
                        	final ProgressDialog progressDialog=new LoadingDialog(PMineActivity.this, "正在更新...");
                        	
                        	UploadProfileTask uploadTask = new UploadProfileTask();
                      	  uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {
							
							@Override
							public void handle() {
								progressDialog.show();
							}
						});
                      	  // currentUser itself is passed and dateSetUser fills it in place. If no
                      	  // profile loaded, a blank User is uploaded instead.
                      	  uploadTask.execute(dateSetUser(currentUser));
                      	  
                      	uploadTask.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

      						@Override
      						public void handle(Boolean result) {
      							
      							try {
      		                        // On success the header bitmap is freed and a refresh
      		                        // broadcast tells listeners to reload the user header. On
      		                        // failure the screen stays open with its edits.
      		                        if(result){
      		                        	Toast.makeText(PMineActivity.this, "保存成功...", Toast.LENGTH_LONG).show();
      		                        	progressDialog.dismiss();
      		                        	
      		                        	clearBitMap();
      		  							Intent intent = new Intent(Constance.ACTION_REFRESH_NEW_USER_HEAD);
      		  							sendBroadcast(intent);
      		  							finish();
      		                        }else{
      		                        	Toast.makeText(PMineActivity.this, "保存失败...", Toast.LENGTH_LONG).show();
      		                        	progressDialog.dismiss();
      		                        }
      		                    }catch (Exception e){
      		                        e.printStackTrace();
      		                    }
      						}
                                
                            });
                        }
                    });
                    confirmDialog.setOnCancelHandler(new ConfirmDialog.CancelHandler() {
                        @Override
                        public void handle() {
                            // Discards the edits: it opens HomeActivity and closes this screen
                            // without uploading.
                            Intent intent = IntentHelper.createIntent(PMineActivity.this, HomeActivity.class);
                            startActivity(intent);
                            clearBitMap();
                            finish();
                        }
                    });
                    confirmDialog.show();
                } else {
                    //从编辑返回详细信息
                	clearBitMap();
                	finish();
                    
                }
        		break;
        	case R.id.edit_information:

        		// The edit button uploads straight away, whatever isUpdateNum is, using the same
        		// steps as the confirmed back path.
        		initEditText();
        		
        		final ProgressDialog progressDialog=new LoadingDialog(PMineActivity.this, "正在更新...");
            	
            	UploadProfileTask uploadTask = new UploadProfileTask();
          	  uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {
				
				@Override
				public void handle() {
					progressDialog.show();
				}
			});
          	  uploadTask.execute(dateSetUser(currentUser));
          	  
          	uploadTask.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

					@Override
					public void handle(Boolean result) {
						
						try {
	                        progressDialog.dismiss();

	                    }catch (Exception e){
	                        e.printStackTrace();
	                    }

	                    // Success broadcasts the header refresh and closes the screen. Failure
	                    // only shows a short toast and keeps the screen open.
	                    if(result){
	                    	Toast.makeText(PMineActivity.this, "更新成功...", Toast.LENGTH_SHORT).show();
	                    	
	                    	Intent intent = new Intent(Constance.ACTION_REFRESH_NEW_USER_HEAD);
	  						sendBroadcast(intent);
	  						clearBitMap();
	  						finish();
	                    	
	                    }else{
	                    	
	                    	Toast.makeText(PMineActivity.this, "更新失败...", Toast.LENGTH_SHORT).show();

                        }
						
					}
                    
                });
			break;
        	case R.id.layout_user_header:
        		ItemsSelectDialog itemsDialog2 = new ItemsSelectDialog(this, "", StringUtils.packKeyValuePairArray("拍照", "从相册选择"));
        		itemsDialog2.show();
        		itemsDialog2.setOnItemsSelectListener(new OnItemsSelectListener() {

                    @Override
                    public void hander(KeyValuePair<String, Integer> item) {
                        // Item value 0 starts the camera and value 1 opens the single-album
                        // picker. Other values do nothing.
                        if (item.getValue() == 0) {
                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             // A fresh GUID file name in the image directory is used for each
                             // capture. The camera writes the full image there through
                             // EXTRA_OUTPUT, and onActivityResult reads it back through photeFile.
                             photeFile = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE), StringUtils.generateGUID() + ".jpg");
                             intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photeFile));
                             startActivityForResult(intent, SELECT_CAMER);

                        } else if(item.getValue() == 1) {
                            Intent intent = new Intent(PMineActivity.this, SignleAlbumActivity.class);
                              Bundle bundle = new Bundle();
                              // Passes the list without the placeholder entry, so the picker
                              // receives only real paths.
                              bundle.putStringArrayList("dataList",getIntentArrayList(dataList));
                              intent.putExtras(bundle);
                              startActivityForResult(intent, SELECT_PICTURE);                               
                        }
                    }
    				
    			});
			break;
			 
         case R.id.layout_user_name:
             userName = user_name.getText().toString();
             // The current name goes to the editor so it can prefill. The new name returns under
             // the same "userName" extra with request code 16412.
             Intent intent = IntentHelper.createIntent(this, EditNameActivity.class);
             intent.putExtra("userName",userName);
             startActivityForResult(intent, 16412);
             break;
         case R.id.layout_user_gender:
        	 ItemsSelectDialog itemsDialog = new ItemsSelectDialog(this, "请您选择性别",StringUtils.packKeyValuePairArray("男","女"));
 	         itemsDialog.setOnItemsSelectListener(new OnItemsSelectListener() {
 			
 			@Override
 			public void hander(KeyValuePair<String, Integer> item) {
 				
 			}
 		});
 		itemsDialog.setOnItemsSelectListener(new OnItemsSelectListener() {
 			
 			@Override
 			public void hander(KeyValuePair<String, Integer> item) {
 				user_gender.setText(item.getKey().toString());
 				// Turns the item value into the stored gender code by adding 1. For example, value
 				// 1 gives 2, which the load maps to the same label, so picking the loaded gender
 				// adds nothing.
 				genderId=item.getValue()+1;
 				if(currentUser == null || currentUser.getGender() != genderId){
					isUpdateNum++;
				}
 			}
 		});
 					itemsDialog.show();
         	break;
         case R.id.layout_user_birthday:
        	//出生年月
 			 final Calendar calendar = Calendar.getInstance();
 			 // Opens the picker on the known birthday, or else on 15 July 1975, because Calendar
 			 // months start at 0 and 6 is July.
 			 if(u_birthdate != 0){
 				 calendar.setTimeInMillis(u_birthdate);
 			 }else{
 				 calendar.set(1975, 6, 15);
 			 }
 			 SimpleDatePickerDialog datePicker =
 					 new SimpleDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

 							@Override
 							public void onDateSet(DatePicker view, int year,
											int monthOfYear, int dayOfMonth) {

    								// The picker's month starts at 0, hence the +1. For example,
    								// 2000, 0, 5 gives "2000年01月05日".
    								String date = year + "年" + (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1) + "月" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "日";
    								puser_birthday.setText(date);
    								try {
 									// Formats the loaded birthday the same way as the new text, so
 									// picking the same day adds nothing. A parse failure only
 									// prints and skips the count.
 									if(currentUser == null || !date.equals(DateUtils.longToString(currentUser.getBirthday(), "yyyy年MM月dd日"))){
    										isUpdateNum++;
    									}
     						   			
 									} catch (ParseException e) {

 										e.printStackTrace();
 									}
    								// Parses the displayed text back into milliseconds with the
    								// same pattern, so the saved value comes from the date as
    								// shown.
    								u_birthdate = DateUtils.dateToLong(DateUtils.stringToDate(date,"yyyy年MM月dd日"));
 						}
 					}, calendar.get(Calendar.YEAR), calendar
 							.get(Calendar.MONTH), calendar
 							.get(Calendar.DAY_OF_MONTH));
 			 datePicker.setTitle("日期选择");
 			 datePicker.show();
             break;
         case R.id.layout_user_address:
             // The province list returns the chosen city under request code 2.
             Intent intent2 = new Intent(this, ProvinceListActivity.class);
             startActivityForResult(intent2, 2);
             break;
         case R.id.layout_user_state:
        	 ItemsSelectDialog itemsDialog3 = new ItemsSelectDialog(this,"请选择你的婚姻状况", StringUtils.packKeyValuePairArray("已婚","未婚"));
 		itemsDialog3.setOnItemsSelectListener(new OnItemsSelectListener() {
 			
 			@Override
 			public void hander(KeyValuePair<String, Integer> item) {
 				// The label text itself becomes the marital status value, and is compared with the
 				// loaded "maritalStatus" property.
 				puser_state.setText(item.getKey().toString());
 				if(currentUser == null || !item.getKey().toString().equals(currentUser.getProperties().get("maritalStatus"))){
					isUpdateNum++;
				}
 			}
 		});
 					itemsDialog3.show();
        	break;
         case R.id.layout_user_medical_hostory:
        	
        	 userMedicalHostory=user_medical_hostory.getText().toString();
        	 // Prefills the history editor with the current text. The result comes back under
        	 // "history" with request code 158.
        	 Intent intent3 = IntentHelper.createIntent(this, EditUserHistoryActivity.class);
        	 intent3.putExtra("history", userMedicalHostory);
        	 startActivityForResult(intent3, 158);
		 
		 	break;
		
                default:
                    break;
            }

        
    }
        
        /**
         * Fills the given user from the edited fields and returns it. Only user[0] is read. If it
         * is null, a blank User is returned with none of the fields set.
         */
        private User dateSetUser(User... user){
    		if(user[0] == null){
    			user[0] = new User();
    		}else{
    			
    			// Chooses the header to send. A set header_path wins, otherwise the loaded user's
    			// header is used. URLs go through HttpFileUtils.checkFileHttp first and local
    			// paths are sent as they are.
    			String head = null;//头像http类型转换为本地路径
    			if(!TextUtils.isEmpty(header_path)){
                     
        			if( header_path.contains("http")){
        				head = HttpFileUtils.checkFileHttp(header_path);
        			}else{
        				head = header_path;
        			}
        			
        		}else{
        			try {
        				if(user.length > 0){
        					// This check looks for "http:", while the header_path check looks for
        					// "http", so a header starting with "https:" passes through unchanged
        					// here.
        					if(user[0].getHeader().contains("http:")){
        						head = HttpFileUtils.checkFileHttp(user[0].getHeader());
        					}else{
        						head = user[0].getHeader();
        					}
        					
        				}
        				
        			} catch (Exception e) {
        			}

        			
        		
    			
    			}
    			// The account number comes from the stored preferences, not from the loaded
    			// profile.
    			user[0].setDpNumber(PrefsHelper.getInstance().getCurrentUser());
    			user[0].setRealName(userName);
    			user[0].setGender(genderId);
    			if(locationId != null){
    				user[0].setLocation(Integer.valueOf(locationId));
    			}
    			user[0].setHeader(head);
    			
    			if(u_birthdate == 0){
    				long birthNow = new Date().getTime();
    				user[0].setBirthday(birthNow);
    			}else{
    				user[0].setBirthday(u_birthdate);
    			}

    	         
    	         
    			user[0].setBirthday(u_birthdate);
    			// Marital status is read straight from its view, while case history comes from the
    			// snapshot taken by initEditText.
    			user[0].getProperties().put("maritalStatus", puser_state.getText().toString());
    			user[0].getProperties().put("caseHistory",userMedicalHostory);
    		}
    		return user[0];
    	}
        
        /**
         * Builds a new list without any entry that contains "default". For example,
         * ["camera_default"] gives an empty list, and the input list is left unchanged.
         */
        private ArrayList<String> getIntentArrayList(ArrayList<String> dataList){
            ArrayList<String> intentArrayList =null;
            intentArrayList = new ArrayList<String>();
            for(String str:dataList){
                if(!str.contains("default")){
                    intentArrayList.add(str);
                }
            }
            return intentArrayList;
        }


        @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, ignoring auto-repeats, and returns true so the
        // system does not also close the activity. Successful saves here finish without sending
        // the header refresh broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(isUpdateNum > 0){
                ConfirmDialog confirmDialog = new ConfirmDialog(this,"提示","是否保存更改？");
                confirmDialog.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {
                    @Override
                    public void handle() {
                    	initEditText();
                    	final ProgressDialog progressDialog=new LoadingDialog(PMineActivity.this, "正在更新...");

                    	UploadProfileTask uploadTask = new UploadProfileTask();
                      	  uploadTask.setOnPreExecuteHandler(new PreExecuteHandler() {
							
							@Override
							public void handle() {
								progressDialog.show();
							}
						});
                      	  uploadTask.execute(dateSetUser(currentUser));
                      	  
                      	uploadTask.setOnPostExecuteHandler(new PostExecuteHandler<Boolean>() {

      						@Override
      						public void handle(Boolean result) {
      							try {
      		                        
      		                        if(result){
      		                        	Toast.makeText(PMineActivity.this, "保存成功...", Toast.LENGTH_LONG).show();
      		                        	progressDialog.dismiss();
      		                        	clearBitMap();
      		                        	finish();
      		                        }else{
      		                        	Toast.makeText(PMineActivity.this, "保存失败...", Toast.LENGTH_LONG).show();
      		                        	progressDialog.dismiss();
      		                        }
      		                    }catch (Exception e){
      		                        e.printStackTrace();
      		                    }
      						}
                      	  
                            });
                      	
                      	
                    
           
                    }
                });
                confirmDialog.setOnCancelHandler(new ConfirmDialog.CancelHandler() {
                    @Override
                    public void handle() {
                        Intent intent = IntentHelper.createIntent(PMineActivity.this, HomeActivity.class);
                        startActivity(intent);
                        clearBitMap();
                        finish();
                    }
                });
                confirmDialog.show();
            } else {
                // With no edits the back key goes to HomeActivity before closing, unlike the
                // on-screen back button.
                startActivity(IntentHelper.createIntent(this, HomeActivity.class));
                clearBitMap();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
        @Override
		public void onPause() {
			super.onPause();
			// Ends the analytics page timing that onResume started under the same page name, so
			// the two must keep matching strings.
			MobclickAgent.onPageEnd("用户--个人信息"); 
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("用户--个人信息"); 
		}
	}
