/*
 * Copies a prebuilt SQLite holiday database from the app's assets into its databases directory and
 * opens it read-write. The constructor performs the copy when the file is absent or when the
 * version stored in the "calendar_holi" preferences is below DB_VERSION. openDatabase must then be
 * called to get a handle, and close releases it. The version is stored only after all bytes are
 * written, so a failed copy is retried on the next construction.
 */
package app.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HolidayDatabase {
	
	public static final String DB_NAME = "calendar_holi.db";
	
	private static final int DB_VERSION = 2;
	
	public static final String TABLE_FESTIVAL_DETAIL = "festivalDetail";
	
	public static final String COLUMN_FESTIVAL_NAME = "festival_name";
	
	public static final String COLUMN_FESTIVAL_DESC = "festival_desc";
	
	public static final String COLUMN_FESTIVAL_DATE = "festival_date";
	
	public static final String COLUMN_IS_LUNAR = "is_lunar";

	private Context context;
	
	/**
	 * Only a starting value; the constructor replaces it with the directory that getDatabasePath
	 * reports.
	 */
	private String databasePath = "/data/data/com.taltedex.calendar.classic"
			+ "/databases/";
	
	/**
	 * Holds null until openDatabase succeeds, and is set back to null when opening throws.
	 */
	private SQLiteDatabase database;
	
    public HolidayDatabase(Context context) {

    	this.context = context;
    	databasePath = context.getDatabasePath(DB_NAME).getParent() + "/";
        
		// A copy failure is only logged. The object is still built, and openDatabase then opens
		// whatever file exists or returns null.
		try {
			copyDatabaseFromAssets();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }

	private void copyDatabaseFromAssets() throws IOException {

		String databaseFilename = databasePath + DB_NAME;
        File dir = new File(databasePath);
        if (!dir.exists()) dir.mkdirs();
        
        File dbFile = new File(databaseFilename);
        // With no stored version, getDbVersion returns 1, which is below DB_VERSION 2, so a first
        // run copies even over an existing file.
        if(!dbFile.exists() || getDbVersion() < DB_VERSION) {

	        if(!dbFile.exists()) {
	        	dbFile.createNewFile();
	        }
	        
	        InputStream is = this.context.getAssets().open(DB_NAME);
	        try {
	        	// FileOutputStream truncates an existing file, so an older database is overwritten
	        	// in place.
	        	OutputStream os = new FileOutputStream(databaseFilename);
	        	try {
	        		byte[] buffer = new byte[1024];
	        		int length;
	        		while ((length = is.read(buffer)) > 0) {
	        			os.write(buffer, 0, length);
	        		}
	        		
	        		os.flush();
	        	} catch (IOException e) {
	        		// The partial file is removed and the error rethrown before setDbVersion runs,
	        		// so the stored version stays old.
	        		dbFile.delete();
	        		throw e;
	        	} finally {
	        		os.close();
	        	}
	        } finally {
	        	is.close();
	        }
	        
	        setDbVersion(DB_VERSION);
        }
	}
	
	private int getDbVersion() {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("calendar_holi", Context.MODE_PRIVATE);
		int dbVersion = sharedPreferences.getInt( "version", 1);
		
		return dbVersion;
	}
	
	
	private void setDbVersion(int version) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("calendar_holi", Context.MODE_PRIVATE);
		// commit writes synchronously, so the version is persisted before the constructor returns.
		sharedPreferences.edit().putInt("version", version).commit();
		
	}
	
	/**
	 * Every zip entry is written to the same DB_NAME path under targetDir, so with several entries
	 * the last one wins.
	 */
	private void unzipDatabase(File dbZipFile, String targetDir) throws IOException {

		File outFileDir = new File(targetDir);
		if (!outFileDir.exists()) {
			outFileDir.mkdirs();
		}
		
		@SuppressWarnings("resource")
		ZipFile zipFile = new ZipFile(dbZipFile);
		for (@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile
				.entries(); entries.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();
			InputStream in = zipFile.getInputStream(entry);

			String temp = targetDir + File.separator + DB_NAME;
			String outPath = new String(temp.getBytes("8859_1"), "GB2312");
			
			File outFile = new File(outPath);
			if (!outFile.exists()) {
				File parnent = outFile.getParentFile();
				if (!parnent.exists()) {
					parnent.mkdirs();
				}
				outFile.createNewFile();
			}
			
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf1 = new byte[1024];
			int len;
			while ((len = in.read(buf1)) > 0) {
				out.write(buf1, 0, len);
			}
			in.close();
			out.close();
		}
		zipFile.close();
	}
	
	/**
	 * database keeps the closed reference, so getDatabase returns a closed handle until
	 * openDatabase runs again.
	 */
	public void close() {
		if (null != database)
			database.close();
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	public SQLiteDatabase openDatabase() {
		// Opens the file the copy wrote under databasePath (the app's databases directory).
		String databaseFileName = databasePath + DB_NAME;
		try {
			database = SQLiteDatabase.openDatabase(databaseFileName, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			database = null;
		}
		return database;
	}
	

}
