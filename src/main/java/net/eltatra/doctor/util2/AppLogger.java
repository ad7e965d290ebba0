/*
 * Writes each log call to Android Logcat under the owning class's name. It also appends the same
 * message, prefixed with that name and a timestamp, to a per-day file in the app's log directory.
 * Instances come from getLog, one per calling class, and hold only that name. Debug and toast
 * calls do nothing unless AppConfig.isDebug() is true, while info, warning and error always log.
 * The file is opened, appended and closed on every call, so no handle is kept between calls.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

import net.eltatra.doctor.config.AppConfig;
import net.eltatra.doctor.util.FileUtils;

public class AppLogger implements Serializable {

	/**
	 * Used as the Logcat tag and as the first field of each file line; it is set once from
	 * Class.getName(), so a nested class gives a name such as Outer$Inner.
	 */
	private String className = "";

	protected AppLogger(Class<?> cls) {
		className = cls.getName();
	}

	/**
	 * Builds the file line as name, date-time and message joined by colons. For class a.B and
	 * message "hi", the line is "a.B:", then the DateUtils.getDateAndTime() text, then ":hi".
	 * Colons inside the message are not escaped, so splitting the line on colons can give more
	 * than three parts.
	 */
	private String formatMessage(String message) {
		StringBuilder builder = new StringBuilder();
		builder.append(className);
		builder.append(":"); //split
		builder.append(DateUtils.getDateAndTime());
		builder.append(":"); //split
		builder.append(message);
		return builder.toString();
	}

	public static AppLogger getLog(Class<?> cls) {
		return new AppLogger(cls);
	}

	/**
	 * 信息级别日志
	 * 
	 * @param message
	 */
	public void info(String message) {
		Log.i(className, message);
		logToFile(formatMessage(message));
	}

	/**
	 * 信息级别日志
	 * 
	 * @param message
	 */
	public void info(String message, Exception exception) {
		Log.i(className, message, exception);
		logToFile(formatMessage(message), exception);
	}

	/**
	 * 警告级别日志
	 * 
	 * @param message
	 */
	public void warning(String message) {
		Log.w(className, message);
		logToFile(formatMessage(message));
	}

	/**
	 * 警告级别日志
	 * 
	 * @param message
	 */
	public void warning(String message, Exception exception) {
		Log.w(className, message, exception);
		logToFile(formatMessage(message), exception);
	}

	/**
	 * 错误级别日志
	 * 
	 * @param message
	 */
	public void error(String message) {
		Log.e(className, message);
		logToFile(formatMessage(message));
	}

	/**
	 * 错误级别日志
	 * 
	 * @param message
	 */
	public void error(String message, Exception exception) {
		Log.e(className, message, exception);
		logToFile(formatMessage(message), exception);
	}

	/**
	 * 调试级别日志
	 * 
	 * @param message
	 */
	public void debug(String message) {
		if (AppConfig.isDebug()) {
			Log.d(className, message);
			logToFile(formatMessage(message));
		}
	}

	/**
	 * 调试级别日志
	 * 
	 * @param message
	 */
	public void debug(String message, Exception exception) {
		if (AppConfig.isDebug()) {
			Log.d(className, message, exception);
			logToFile(formatMessage(message), exception);
		}
	}

	/**
	 * 调试信息提示
	 * 
	 * @param message
	 */
	public void toast(Context context, String message) {
		// Shows the raw message as a long toast but writes the prefixed form to the file. The
		// context must be able to show a toast.
		if (AppConfig.isDebug()) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			logToFile(formatMessage(message));
		}
	}

	/**
	 * 保存日志到文件
	 * 
	 * @param message
	 */
	private void logToFile(String message) {
		logToFile(message, null);
	}

	/**
	 * 保存日志到文件
	 * 
	 * @param message
	 * @param exception
	 */
	private void logToFile(String message, Exception exception) {
		FileWriter fw;
		PrintWriter pw;
		try {
			// One file per day: the name comes from DateUtils.getDate(), so every logger instance
			// writing on the same date appends to the same file.
			String filename = DateUtils.getDate() + ".log";
			File file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.LOG) + File.separator + filename);
			// Creates the log directory on first use. The mkdirs result is ignored, and a failure
			// surfaces as an IOException from the FileWriter below.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The true flag opens the file in append mode, keeping the day's earlier entries. Each
			// entry ends with CRLF, and when an exception is given its stack trace follows on the
			// next lines.
			fw = new FileWriter(FileUtils.getDirectory(FileUtils.DirectoryType.LOG) + File.separator + filename, true);
			pw = new PrintWriter(fw);
			pw.write(message + "\r\n");
			if (exception != null) {
				exception.printStackTrace(pw);
			}
			pw.flush();
			pw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
