/*
 * Manages a per-user SQLite database whose file name is the current user from PrefsHelper, at
 * schema version 33. onCreate builds every table for a fresh file and onUpgrade brings older files
 * forward. A single volatile instance is shared. reload closes it and builds a new one through the
 * private no-argument constructor, which reads the current user again. So after the user changes,
 * reload points the helper at that user's file, using the context stored by an earlier
 * getInstance. reset closes and clears the instance so the next getInstance starts over.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

import net.eltatra.doctor.util2.PrefsHelper;

public class UserDbHelper extends SQLiteOpenHelper {
	/**
	 * volatile so that the unsynchronized first null check in getInstance sees a fully constructed
	 * helper.
	 */
	private static volatile UserDbHelper helper;
	/**
	 * Stored by the first getInstance and reused by reload's no-argument constructor.
	 */
	private static Context context;

	private UserDbHelper() {
		// The database name is read once here, so a later user change does not affect this
		// instance until reload creates a new one.
		super(context, PrefsHelper.getInstance().getCurrentUser(), null, 33);
	}

	private UserDbHelper(Context context) {
		super(context, PrefsHelper.getInstance().getCurrentUser(), null, 33);
		UserDbHelper.context = context;
	}

	/**
	 * Double-checked: only the first caller's context is used, and later calls return the same
	 * helper.
	 */
	public static UserDbHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (UserDbHelper.class) {
				if (helper == null) {
					helper = new UserDbHelper(context);
				}
			}
		}
		return helper;
	}

	public static void reload() {
		if (helper != null) {
			try {
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Always creates a new helper for whichever user PrefsHelper reports now, even when none
		// existed before.
		helper = new UserDbHelper();
	}

	public static void reset() {
		if (helper != null) {
			helper.close();
		}

		// After this, the next getInstance builds a helper for the user current at that moment.
		helper = null;
	}

	public void closeDb() {
		this.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns after _id have no declared type, which SQLite accepts; the ext columns are
		// spare slots whose meaning callers assign.
		db.execSQL("create table message(_id varchar primary key,fromuser,touser,content,timestamp,type,isread,isvisible,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table sessions(_id integer primary key,uid NOT NULL unique,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table application_syncstate(_id integer primary key autoincrement,illcaseinfo,illcaseuser,illcaseaffix)");
		// 24*60*60*1000 = 86,400,000 ms fits in an int, so it is computed without overflow before
		// being subtracted from the long time. This seeds all three sync timestamps one day in the
		// past.
		long yesterday = new Date().getTime() - 24 * 60 * 60 * 1000;
		// Inserts exactly one row, which holds the last sync time for case info, case users and
		// case attachments.
		db.execSQL("insert into application_syncstate(illcaseinfo,illcaseuser,illcaseaffix)values(?,?,?)", new Object[] { yesterday, yesterday, yesterday });
		db.execSQL("create table user_friend(_id integer primary key,guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status,relation,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table user_friendinfo(_id integer primary key,guid,infoname,infovalue,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_userinfo(_id integer primary key autoincrement,username,phone,tel,email,job,intropeople,address,remark,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_affix(_id integer primary key autoincrement,category,createdate,operation,remark,images,audios,syncstate,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table illcase_info(_id integer primary key autoincrement,category,illdate,hospital,office,numtype1,num1,numtype2,num2,infoid,diagnose,remark,affixids,createby,createat,accessable,syncstate,guid,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table chatgroups(_id integer primary key autoincrement,groupId unique,groupName,groupDesc,groupNum,createAt,createBy,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table groupmembers(groupId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(groupId,userId))");
		db.execSQL("create table illcase_comments(_id integer primary key autoincrement,target,guid,data,createat,createby,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table chatbatch(_id integer primary key autoincrement,batchId unique,batchName,batchDesc,batchNum,createAt,createBy,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
		db.execSQL("create table batchmembers(batchId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(batchId,userId))");
		db.execSQL("create table discussroom(_id integer primary key autoincrement,roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2,ext3)");
		db.execSQL("create table discussmembers(roomId,userId NOT NULL,ext1,ext2,ext3,primary key(roomId,userId))");
		// This layout has no roomid column, which only databases upgraded from version 24 or lower
		// receive.
		db.execSQL("create table webillcase(_id integer primary key autoincrement,guid NOT NULL unique,jsonString)");
		db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
		// Only this create is guarded; an error in any earlier statement propagates out of
		// onCreate.
		try {
			db.execSQL("create table recommanduser(uid,json,dt)");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Blocks are cumulative and run in order. Example: upgrading from 21 skips the first two
		// blocks, then runs the sessions, webillcase, index, addnumber and recommanduser steps.
		if (oldVersion <= 18) {
			try {
				db.execSQL("DROP TABLE batchmembers");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("create table batchmembers(batchId,userId NOT NULL,createAt,remark,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10,primary key(batchId,userId))");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Not wrapped in try, so if either table already exists the exception leaves onUpgrade and
		// SQLiteOpenHelper's transaction rolls back the whole upgrade.
		if (oldVersion <= 20) {
			db.execSQL("create table discussroom(_id integer primary key autoincrement,roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2,ext3)");
			db.execSQL("create table discussmembers(roomId,userId NOT NULL,ext1,ext2,ext3,primary key(roomId,userId))");
		}

		if (oldVersion <= 22) {
			try {
				// Dropping sessions discards every stored session row before the table is
				// recreated.
				db.execSQL("DROP TABLE sessions");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("create table sessions(_id integer primary key,uid NOT NULL unique,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7,ext8,ext9,ext10)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion <= 24) {
			try {
				// Drops all cached case JSON; the recreated table adds a roomid column.
				db.execSQL("DROP TABLE webillcase");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("create table webillcase(_id integer primary key autoincrement,roomid,guid NOT NULL unique,jsonString)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on every upgrade whatever oldVersion is; "if not exists" makes repeated runs
		// harmless.
		try {
			db.execSQL("create index if not exists index_ext2 on message(ext2)");
			db.execSQL("create index if not exists index_ext2time on message(ext2,timestamp)");
			db.execSQL("create index if not exists index_ft on message(fromuser,touser)");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// From version 30 or lower this block and the next both run; the second create then fails
		// on the existing table, and the error is only logged.
		if (oldVersion <= 30) {
			try {
				db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (oldVersion <= 31) {
			try {
				db.execSQL("create table addnumber(_id integer primary key autoincrement,numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Catches the error when the table already exists, so this step can run more than once
		// without harm.
		if (oldVersion <= 32) {
			try {
				db.execSQL("create table recommanduser(uid,json,dt)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
