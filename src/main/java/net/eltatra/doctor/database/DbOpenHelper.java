/*
 * Opens an SQLite database whose file name is whatever AppUtils.getInstance().getCurrentUser()
 * returns when the helper is built, and declares version 33. One helper lives in a static field:
 * getInstance creates it lazily, reload closes it and builds a fresh one that reads the current
 * user again, and reset closes it and clears the field. SQLiteOpenHelper calls onCreate for a new
 * file, or onUpgrade for a file with a lower stored version, when a connection is first opened.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import net.eltatra.doctor.utils.AppUtils;

public class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Set by the Context constructor and read by the no-argument one. It stays null until
	 * getInstance has built a helper.
	 */
	private static Context context;
	private static DbOpenHelper helper;

	private DbOpenHelper(Context context) {
		super(context, AppUtils.getInstance().getCurrentUser(),null,33);
		DbOpenHelper.context = context;
	}
	
	/**
	 * Only reload uses this. Because it reads the static context, a reload before any getInstance
	 * call passes a null Context.
	 */
	private DbOpenHelper() {
		super(context, AppUtils.getInstance().getCurrentUser(), null, 33);
	}
	
	/**
	 * The outer test skips the lock once a helper exists, and the inner test stops two threads
	 * that both saw null from each building one. Once a helper exists, a Context passed in a later
	 * call is ignored.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if(helper == null) {
			synchronized (DbOpenHelper.class) {
				if(helper == null) {
					helper = new DbOpenHelper(context);
				}
			}
		}
		return helper;
	}
	
	/**
	 * 重新加载数据库
	 */
	public static void reload() {
		if(helper != null) {
			try {
				// A close failure is only printed, so the replacement below still happens.
				helper.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		helper = new DbOpenHelper();
	}
	
	/**
	 * Unlike reload, this leaves no helper behind, so the next getInstance builds one with the
	 * Context it is given.
	 */
	public static void reset() {
		if(helper != null) {
			helper.close();
		}
		helper = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The ext1 to ext10 columns declare no type, so SQLite accepts any value in them.
		db.execSQL("create table message(_id varchar primary key,fromuser,touser,content,timestamp,type,isread,isvisible,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table sessions(_id integer primary key,uid NOT NULL unique,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table application_syncstate(_id integer primary key autoincrement,illcaseinfo,illcaseuser,illcaseaffix)");
		// Seeds one sync-state row with a time 24*60*60*1000 = 86,400,000 ms before now in all
		// three columns. For example, with now at 1,000,086,400,000 ms each column holds
		// 1,000,000,000,000.
		long yesterday = (new Date()).getTime() - 24*60*60*1000;
		db.execSQL("insert into application_syncstate(illcaseinfo,illcaseuser,illcaseaffix)values(?,?,?)",new Object[]{yesterday,yesterday,yesterday});
		db.execSQL("create table user_friend(_id integer primary key,guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status,relation,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table user_friendinfo(_id integer primary key,guid,infoname,infovalue,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_userinfo(_id integer primary key autoincrement,username,phone,tel,email,job,intropeople,address,remark,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_affix(_id integer primary key autoincrement,category,createdate,operation,remark,images,audios,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_info(_id integer primary key autoincrement,category,illdate,hospital,office,numtype1,num1,numtype2,num2,infoid,diagnose,remark,affixids,createby,createat,accessable,syncstate,guid,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table chatgroups(_id integer primary key autoincrement,groupId unique,groupName,groupDesc,groupNum,createAt,createBy,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table groupmembers(groupId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(groupId,userId))");
		db.execSQL("create table illcase_comments(_id integer primary key autoincrement,target,guid,data,createat,createby,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		//创建会诊批次表
		db.execSQL("create table chatbatch(_id integer primary key autoincrement,batchId unique,batchName,batchDesc,batchNum,createAt,createBy,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		//创建成员与批次的关系表
		db.execSQL("create table batchmembers(batchId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(batchId,userId))");
		//创建病床讨论室表
		db.execSQL("create table discussroom(_id integer primary key autoincrement,roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2,ext3)");
		//创建病床讨论室与成员的关系表
		db.execSQL("create table discussmembers(roomId,userId NOT NULL,ext1,ext2,ext3,primary key(roomId,userId))");
		//创建讨论群的webview数据类
		db.execSQL("create table webillcase(_id integer primary key autoincrement,guid NOT NULL unique,jsonString)");
		//预约号表
		db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
		// Only this statement is guarded: if it fails, the error is printed and the tables created
		// above stay.
		try{
			db.execSQL("create table recommanduser(uid,json,dt)");
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block tests only oldVersion, so a file runs every later block in order. From 18 it
		// runs all of them; from 26 it runs only the index step and the blocks for 30, 31 and 32.
		if(oldVersion <= 18){
			try{
				// Dropping and recreating the table discards its rows. Each statement has its own
				// catch, so a missing table does not stop the create.
				db.execSQL("DROP TABLE batchmembers");
			}catch (Exception ex){
				ex.printStackTrace();
			}
			try{
				// The two-column key lets a user belong to several batches.
				db.execSQL("create table batchmembers(batchId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(batchId,userId))");
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		if(oldVersion <= 20){
			//创建病床讨论室表
			db.execSQL("create table discussroom(_id integer primary key autoincrement,roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2,ext3)");
			//创建病床讨论室与成员的关系表
			db.execSQL("create table discussmembers(roomId,userId NOT NULL,ext1,ext2,ext3,primary key(roomId,userId))");
		}

		if(oldVersion <= 22){
			try{
				// The same drop-and-recreate applies to sessions, so its rows are lost when
				// upgrading from 22 or below.
				db.execSQL("DROP TABLE sessions");
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				db.execSQL("create table sessions(_id integer primary key,uid NOT NULL unique,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(oldVersion <= 24){
			try{
				// webillcase is rebuilt with a roomid column, and its earlier rows are dropped.
				db.execSQL("DROP TABLE webillcase");
			}catch (Exception e){
				e.printStackTrace();
			}
			try{
				db.execSQL("create table webillcase(_id integer primary key autoincrement,roomid,guid NOT NULL unique,jsonString)");
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		try{
			// Runs on every upgrade regardless of the old version, and if not exists keeps
			// repeated runs harmless. One catch covers all three statements, so a failure skips
			// the indexes after it.
			db.execSQL("create index if not exists index_ext2 on message(ext2)");
			db.execSQL("create index if not exists index_ext2time on message(ext2,timestamp)");
			db.execSQL("create index if not exists index_ft on message(fromuser,touser)");
		}catch (Exception ex){
			ex.printStackTrace();
		}


		if(oldVersion <= 30){
			try{
				// A file at 30 or below runs both this create and the next one. The second one's
				// error for an existing table is caught and printed.
				db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(oldVersion <= 31){
			try{
				db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(oldVersion <= 32){
			try{
				// With version 33 declared, this is the newest upgrade step.
				db.execSQL("create table recommanduser(uid,json,dt)");
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Closes through SQLiteOpenHelper.close but keeps the static helper, so a later
	 * getWritableDatabase call opens the file again.
	 */
	public void closeDb() {
		close();
	}

}
