/*
 * Constants naming a database file, its version number and its directory.
 */
package net.eltatra.doctor.database;

public class DBConf {
	public final static String DB_NAME = "DoctorDb.db";
	public final static int DB_VERSION = 7;
	public static final String DB_PATH = "/data/data/net.eltatra.doctor/databases/";
}
