package com.mivelix.user.gbd;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQLiteOpenHelper is extended, but onCreate and onUpgrade do nothing and the data is reached
 * through myDataBase, which is opened directly on the copied file; the helper's own role here is
 * the super.close() call in close().
 */
public class DataBaseHelper extends SQLiteOpenHelper {
 
    /**
     * Used three ways: as the asset name to copy from, as the helper's database name, and as the
     * suffix appended to the path from getDBfilePath, so changing it moves all three together.
     */
    private static String DB_NAME = "MiveLix.db" ;
    /**
     * True for any package containing "birding", otherwise whatever Premium reports; it unlocks
     * the 800-pixel photo links, the non-free photo downloads, the recent-sounds history and its
     * pruning.
     */
    Boolean pro ;
    /**
     * When false, sounds with license '4' are left out of the species page query.
     */
    Boolean soundPro ;
    /**
     * Dark-mode flag read once in the constructor; it is passed inverted to Globals.htmlhead and
     * picks white or black text in getSounds, so a preference change needs a new helper instance.
     */
    Boolean dm ;
    private final Context myContext;
    /**
     * Package name; substring tests on it ("gbd", "birding", country names) choose queries, labels
     * and endemic lists throughout.
     */
    private String pkg = null ;
    
    /**
     * The one database handle every query uses; it stays null until openDataBase or openDataBaseRW
     * runs, and each open call overwrites it.
     */
    public SQLiteDatabase myDataBase; 
    
    /**
     * Comma-joined country ids from the "Countries" preference, placed unquoted inside SQL IN
     * (...) lists; empty means no country selection (worldwide).
     */
    private String CountryCodes ="" ;
    /**
     * Space-separated country names that getConfigure rebuilds on each call.
     */
    private String Countries = null;
    /**
     * Set once from the package name; true selects the unrestricted queries and hides the endemic,
     * introduced, map and eBird parts of the species page.
     */
    private boolean global;
    /**
     * The defaults add no column, no join and an always-true filter, so every query stays valid
     * even when configureDataBase never runs. Csql2 must keep a space at both ends, because
     * callers glue it directly between "AND" and "order by".
     */
    private String Csql0 = "" ;  private String Csql1 = "" ; private String Csql2 = " 1=1 " ;
    /**
     * View types stored on each Artist row so the list adapter can show favourites, plain rows,
     * rows with a local map file and location rows differently.
     */
    public final int FAVORITE_VIEW_TYPE = 3; 
    public final int ARTIST_VIEW_TYPE = 4;
    public final int MAP_VIEW_TYPE = 5;
    public final int LOC_VIEW_TYPE = 6;
    /**
     * Order matters: index i maps to the Location column "_" + iconsNames[i], to icons[i] in
     * getLocation, and to the negative favourites filter in getLocations (-1 selects index 0).
     */
    String[] iconsNames = {"byRoad","byTrail","by4x4","boots","horses","mobile","family","photos","electricity","restaurant","shower","wifi"};
    
    
    // ************* CONSTRUCTOR  **************
 
    public DataBaseHelper(Context context) 
    { 	super( context, DB_NAME, null, 1 );
        // The context and package name must be stored first, because pro, global and
        // configureDataBase all read pkg.
        this.myContext = context;
        pkg = myContext.getPackageName();
        Premium p = new Premium(); 
        // Packages containing "birding" are always treated as premium without asking Premium.
        pro = pkg.contains("birding")? true : p.isPremium(context);
        soundPro = p.hasSounds(context);
        global = pkg.endsWith("gbd") ;
        // Only "gbd" packages build country fragments; the others keep the defaults from the field
        // initialisers.
        if (pkg.endsWith("gbd")) configureDataBase(); 
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(myContext);
        // Read from the default shared preferences; a missing key means light mode.
        dm = prefs1.getBoolean("darkMode", false);
    }
	
	/**
	 * Opens a throwaway helper with the same database name only to learn the file path the
	 * platform assigns to it. Opening through getReadableDatabase creates an empty file if none
	 * exists. Callers append DB_NAME to the returned path to form the file they copy to and open.
	 */
	private String getDBfilePath()
	{
		// Version 2 with empty onCreate and onUpgrade, so this open never creates or changes
		// tables.
		SQLiteOpenHelper mSQLiteOpenHelper = new MySQLiteOpenHelper(myContext, DB_NAME);
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		String filePath = db.getPath();
		db.close();
		
		return filePath;
	}
	
	/**
	 * No-op helper used only by getDBfilePath to locate the database path.
	 */
	class MySQLiteOpenHelper extends SQLiteOpenHelper 
	{
		MySQLiteOpenHelper(Context context, String name) 
		{
			super(context, name, null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {
		}
	};
 	
    /**
     * Decides whether the bundled asset must be copied. If a database opens at the expected path
     * and its Version table holds the app's version code, it returns at once. Otherwise it copies
     * the asset over the file, stamps the version code into Version, and starts a background pass
     * that applies the renames and deletions listed in update.txt. For example, an installed file
     * whose Version table is missing leaves Version at 0, so the copy runs.
     */
    public void createDataBase() throws IOException
    {	boolean dbExist = checkDataBase();
    
    	if(dbExist)
    	{	int MasterVersion = BuildConfig.VERSION_CODE;
    		Integer Version = 0 ;
    		boolean exists = true ;
    		// See if version element is missing. 
    		openDataBase(); Cursor c = null ;
    		// Checks sqlite_master first, so an old file without a Version table does not make the
    		// later select throw.
    		c = myDataBase.rawQuery( "select DISTINCT tbl_name from sqlite_master where tbl_name = 'Version'", null );
			if ( c != null && c.getCount() > 0 ) {  c.close();
    			
			}else { if (c != null) c.close() ; exists = false ;}
    		if ( exists == true) {
    			c = myDataBase.rawQuery( "select versionCode from Version", null );
    			if (c != null && c.moveToFirst() ) {
    				// Only the first Version row is read; if the table is empty, Version stays 0
    				// and a fresh copy follows.
    				Version = c.getInt(c.getColumnIndex("versionCode"));
    			}
    			if (c != null && !c.isClosed()) c.close();
    		}
    		// Closes the read-only handle before the file is overwritten, so the old connection
    		// does not keep the replaced file open.
    		close();
    		
    		// Integer.equals with an int argument autoboxes it and compares values, not
    		// references.
    		if (Version.equals(MasterVersion)) return ;
    	}
    	
    	try
    	{	InputStream myInput = myContext.getAssets().open(DB_NAME);
        	// Same combined path that checkDataBase and openDataBase use, so the copy lands where
        	// the next open looks.
        	String outFile = getDBfilePath() + DB_NAME;
        	OutputStream myOutput = new FileOutputStream(outFile);
        	// Streams the asset in 1024-byte chunks; read returns -1 at end of stream, which ends
        	// the loop.
        	byte[] buffer = new byte[1024];
    		int length;
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    		myOutput.close();
    		myInput.close();
    	}
    	catch (IOException e) {
        	// A copy failure becomes java.lang.Error, which is unchecked and not caught by catch
        	// (Exception), so the caller sees a crash rather than the declared IOException.
        	throw new Error("Error copying database");
    	}
    	
		// Stamps the version through a writable handle, so the next createDataBase takes the early
		// return.
		openDataBaseRW();
		myDataBase.execSQL("update Version set versionCode = "+Integer.toString(BuildConfig.VERSION_CODE));
		close();
    	// Apply the file renames ("old=new") and deletions listed in update.txt
    	AsyncTask.execute(new Runnable() {
    		InputStream database = null;
			@Override
			public void run() {
				 // update.txt holds one entry per line. A line with "=" renames the file on its
				 // left to the name on its right inside the files directory, an empty line is
				 // skipped, and any other line names a file to delete.
				 try { database = myContext.getAssets().open("update.txt");
				 	if (database != null) {
				 		BufferedReader reader = new BufferedReader(new InputStreamReader(database));
				 		String line = reader.readLine();
					    while(line != null) {
					    	if (line.contains("=")) { 
					    		// For the line "a.jpg=b.jpg", parts[0] is "a.jpg" and parts[1] is
					    		// "b.jpg", both resolved against getFilesDir().
					    		String[] parts = line.split("=");
					    		File from =new File(myContext.getFilesDir() +"/"+ parts[0]);
					    		File to =new File(myContext.getFilesDir() +"/"+ parts[1]);
					    		try {
					    			// renameTo reports failure by returning false, and that result
					    			// is ignored, so a missing source file is passed over
					    			// silently.
					    			from.renameTo(to); } catch ( Exception e) {}
					    		 line = reader.readLine();
					    		 continue;
					    	}
					    	// skip empty lines
					    	if (line.equals("")) { line = reader.readLine(); continue ;}
					    	// Deletion happens only if the file exists, so listing a name that is
					    	// already gone is harmless.
					    	File file = new File(myContext.getFilesDir() +"/"+line) ;
				    		if (file.exists()){ file.delete(); }
					    	line = reader.readLine(); 
					    }
					}
				} catch (IOException e) { e.printStackTrace();
				}finally { if (database != null) try { database.close(); } catch ( IOException e) { e.printStackTrace(); } }
			}
		});
	}
  
    /**
     * Reports whether a database file opens read-only at the copy path; an SQLiteException
     * (missing or unreadable file) is swallowed and yields false.
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	String mPath = getDBfilePath() ;
    	try{
    		checkDB = SQLiteDatabase.openDatabase(mPath + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){ }
    	if(null != checkDB){ checkDB.close();	}
    	return null == checkDB ? false : true;
    }
   
    /**
     * Read-only mode; the write helpers (addToRecent, addToRecentViews, deleteNotSoRecent) need
     * the handle from openDataBaseRW instead.
     */
    public void openDataBase() throws SQLException 
    {
        //Open the database readonly 
    	myDataBase = SQLiteDatabase.openDatabase( getDBfilePath() + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }
    
    /**
     * Writable mode, needed for the version stamp in createDataBase and for the recent-history
     * tables.
     */
    public void openDataBaseRW() throws SQLException 
    {
        //Open the database writeable
    	myDataBase = SQLiteDatabase.openDatabase( getDBfilePath() + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    /**
     * Closes the directly opened handle and then the helper; it is synchronized like
     * SQLiteOpenHelper.close, which it overrides.
     */
    @Override
	public synchronized void close() 
    {
	    if(myDataBase != null)
		    myDataBase.close();
	    super.close();
	}
      
    /**
     * Empty because the schema always comes from the copied asset, never from this helper.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        
	
	/**
	 * Builds the three SQL fragments from the "Countries" string set and the "displayPref" flag.
	 * Example: the set {"12","40"} gives CountryCodes "12,40" (in set iteration order). With
	 * displayPref true, Csql1 adds ByCountry to the FROM list and Csql2 keeps only species in
	 * countries 12 or 40. With displayPref false, a LEFT JOIN keeps every species and Csql0 adds a
	 * country column that is non-null only for species in the selection. getSearch and
	 * getGenusGenres use that column to mark favourites.
	 */
	private void configureDataBase() 
	{	Countries = null;
		CountryCodes ="" ;
		  if (pkg.endsWith("gbd") ) {
			  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext.getApplicationContext());
			  Set<String> s = prefs.getStringSet("Countries", null);
			  if (s == null) {
				  CountryCodes ="" ;
			  }else {
				  Iterator<String> it = s.iterator();
				  // Each code is followed by a comma, so the last comma is cut off on the next
				  // line, turning "12,40," into "12,40".
				  while ( it.hasNext() ) { CountryCodes += it.next()+","; }
				  if (!CountryCodes.equals( "")) CountryCodes = CountryCodes.substring(0, CountryCodes.length() - 1);
			  }
		  }else { CountryCodes ="" ; }
		  
		  if (!CountryCodes.equals("")){ Boolean ByCountry = false ;
		    SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(myContext);
		    ByCountry = prefs1.getBoolean("displayPref", false);
		    // Inner-join form: species outside the chosen countries are filtered out, and a
		    // species in several chosen countries can yield one row per country, which the
		    // DISTINCT in the list queries collapses.
		    if ( ByCountry ) { Csql0 = "" ;  Csql1 = ", ByCountry "; Csql2 = " ByCountry.country IN ("+ CountryCodes+") AND GlobalBirdData._id = ByCountry._id ";
			    }else { Csql0 = ", country "; Csql1 = " LEFT JOIN ByCountry ON  ByCountry.country IN ("+ CountryCodes+") AND GlobalBirdData._id = ByCountry._id ";
			  	Csql2 = " 1=1 ";
			    }
		  }else { Csql0 = ""; Csql1 = ""; Csql2 = " 1=1 " ; }
		  	  
	}
	
	/**
	 * Builds a title suffix: "" for non-global packages, " (Worldwide)" when no countries are
	 * chosen, otherwise the country names in parentheses. Example: names "Chile" and "Peru" build
	 * "Chile Peru ", which becomes " (Chile Peru )" and, after the final replace, " (Chile Peru)".
	 * It needs myDataBase open when countries are set.
	 */
	public String getConfigure() 
	{ 
	  if (!global) return "" ; Countries = "" ;
	  if (CountryCodes.equals("")) return " (Worldwide)"; 
	  Cursor c = myDataBase.rawQuery( "SELECT country from Countries where _id in ( "+CountryCodes+")", null );
	  if (c != null && c.moveToFirst() ) {
		  do { Countries += c.getString(c.getColumnIndex("country"))+ " ";
		  }while (c.moveToNext());
	  }
	  if (c != null && !c.isClosed()) c.close();
 	 return (" ("+ Countries+")").replace(" )", ")") ;
	}
			
	/**
	 * Lists the families under each order (category) as Genre groups. where, when non-empty, is
	 * bound as a category filter. Rows arrive sorted by category, so a group is flushed each time
	 * the category changes and once more after the last row. Example: rows (A,f1),(A,f2),(B,f3)
	 * give Genre A [f1,f2] and Genre B [f3]. The result is null when no row matches.
	 */
	public List<Genre>  getMainGenres(String where, Boolean localize) 
	{ 	
	  // Despite its name, order holds the extra filter clause; the bind argument is supplied only
	  // when this clause is present, keeping placeholders and arguments in step.
	  String order = "" ; if (!where.equals("")) order = " and category = ? ";
	  String sql_a = "SELECT distinct category, family FROM GlobalBirdData" + Csql1 + " WHERE " +Csql2+ order + " order by category, family" ;
	  Cursor c = null ;
	  List<Genre> LG = null;
	  c = myDataBase.rawQuery( sql_a, where.equals("") ? null : new String[] { where } );
	  String prevCategory = null ; List<Artist> LA1 = null ;
	  if (c != null && c.moveToFirst()) {
		  do { String Category = c.getString(c.getColumnIndex("category")) ; 
	  		String family = c.getString(c.getColumnIndex("family")) ; 
	  		// familyLookup returns "Not Found" for an unlisted family, so the label then reads
	  		// "Family - Not Found".
	  		String eng = familyLookup(family); 
	  		family += " - "+eng; 
	  		Artist a1 = new Artist( family, ARTIST_VIEW_TYPE); 
	  		if ( prevCategory != null && !prevCategory.equals(Category) ) {
		  		if (LG == null ) LG = new ArrayList<Genre>() ;
		  		// localize false swaps the stored order name for the translated string; an order
		  		// missing from orderLookup gives an empty title.
		  		if ( localize == false ) prevCategory = orderLookup(prevCategory);
		  		LG.add( new Genre(prevCategory, LA1, 0) );
	  			LA1 = null;
	  		}
	  		if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
	  		LA1.add( a1 ) ; 
	  		// Advancing the cursor here doubles as the end test: the last row flushes the current
	  		// group and leaves the loop, which is why the loop condition is simply true.
	  		if (!c.moveToNext()) { 
	  			if (LG == null ) LG = new ArrayList<Genre>() ;
	  			if ( localize == false ) { Category = orderLookup(Category); }
	  			LG.add( new Genre(Category, LA1, 0) );
	  			LA1 = null ;
	  			break ; 
	  		}
	  		prevCategory = Category ; 
		  }while (true);
	  }
	  if (c != null && !c.isClosed()) c.close();
	  return LG ;
	}
		    
	/**
	 * Lists genera (taxo1) for one family with their species counts, such as "Turdus [12]", under
	 * a title "Family (English name)". It applies the same country fragments as the other lists
	 * and returns null when nothing matches.
	 */
	public List<Genre> getFamilyGenres(String where) 
	{ 
	   Cursor c = null ;
	   List<Genre> LG = null;
	   c = myDataBase.rawQuery( "SELECT distinct family, taxo1, count(taxo1) as howmany FROM GlobalBirdData " + Csql1 + " where family = ?" +
			   	   " AND "+Csql2+ " group by taxo1 order by family, taxo1" , new String[] { where } );
	   // prevEng keeps the previous row's English name, so a group flushed on a family change gets
	   // the name that belongs to it.
	   String prevFamily = null ; List<Artist> LA1 = null ; String eng = null; String prevEng = null;
	   if (c != null && c.moveToFirst()) {
		   do { 
			 String family = c.getString(c.getColumnIndex("family")) ; 
			 eng = familyLookup(family); 
			 Artist a1 = new Artist( c.getString(c.getColumnIndex("taxo1")) + " ["+c.getString(c.getColumnIndex("howmany"))+"]", 
					 ARTIST_VIEW_TYPE); 
			 if ( prevFamily != null && !prevFamily.equals(family) ) {
					if (LG == null ) LG = new ArrayList<Genre>() ;
					LG.add( new Genre( prevFamily + " ("+prevEng+")", LA1, 0) );
					LA1 = null;
			 }
			 if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
			 LA1.add( a1 ) ; 
			 if (!c.moveToNext()) { 
			  	if (LG == null ) LG = new ArrayList<Genre>() ;
			  	LG.add( new Genre( family + " ("+eng+")", LA1, 0) );
			  	LA1 = null ;
			  	break ; 
			  }
			 prevFamily = family ; 
			 prevEng = eng ;
		   }while (true);
	    }
	    if (c != null && !c.isClosed()) c.close();
	    return LG ;
	}
		
	/**
	 * Searches species and groups them by family. With excl null, srch is matched as a substring
	 * against genus or species (taxo1/taxo2) or against the common name, depending on preferences.
	 * A non-null excl is used verbatim as the whole SQL condition instead. When stri is given, M1
	 * values other than "1" and "0" are appended to the matching row's label. Returns null when
	 * nothing matches.
	 */
	public List<Genre>  getSearch(String srch, String excl, String stri) 
	{ 
		SharedPreferences prefs = null ;
  		Boolean pref = false ;
		prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		pref = prefs.getBoolean("mapPref", false) ;
		MyHashMap M1 = new MyHashMap(stri) ;
		String And = "" ;
	    if (excl == null) {
	    	// Doubling single quotes keeps the search text inside its SQL string literal: "O'Neil"
	    	// becomes "O''Neil".
	    	srch = srch.replace("'", "''");  String clause1 ; Boolean byTaxo ;
	    	// The birding package reads menuPref inverted, while other packages read searchPref
	    	// directly, to decide between scientific-name and common-name search.
	    	if ( pkg.contains("birding") ) {
		    	byTaxo = !prefs.getBoolean("menuPref", false);
	    	}else { byTaxo = prefs.getBoolean("searchPref", false);}
	    	// LIKE with % on both sides matches anywhere in the text, so "hero" finds "Grey Heron"
	    	// (SQLite's LIKE ignores ASCII case).
	    	clause1 = byTaxo ? "(taxo1 LIKE '%"+srch+"%') OR (taxo2 LIKE '%"+srch+"%')" : "name LIKE '%"+srch+"%'";
		    	And = clause1 ;
	    	}else {
	    		And = excl  ;
	    }
	    // The parentheses keep the OR of the scientific-name clause from binding looser than the
	    // AND added to the query next.
	    And = "(" +And + ")" ;
	   	// " AND" and "order by" are glued straight onto Csql2, which works only because both forms
	   	// of Csql2 begin and end with a space.
	   	Cursor c = myDataBase.rawQuery( "SELECT distinct family, name, GlobalBirdData._id as gid, taxo1, taxo2" +Csql0+ " FROM GlobalBirdData" + Csql1 + " WHERE " +And + " AND" +Csql2+ "order by family, name" , null );
	   	List<Genre> LG = null;;
	   	if (c != null && c.moveToFirst()) {
	     	String prevFamily = null ; String prevEng = null ; List<Artist> LA1 = null ; 
	    	 do { 
	    		 String family = c.getString(c.getColumnIndex("family")) ;
	    		 String eng = familyLookup(family);
	    		 
				String countr = null ;
				boolean favs = false ;
	    		// The country column exists only when Csql0 added it (LEFT JOIN mode);
	    		// getColumnIndex returns -1 otherwise and no favourite is marked.
	    		if (c.getColumnIndex("country") != -1) {
	    			countr = c.getString(c.getColumnIndex("country"));
	    			// A species is a favourite when it matched one of the chosen countries in the
	    			// outer join, which leaves the column non-null.
	    			if ( global && countr != null && !countr.equals("")) { favs = true ; } 
	    		}
	    				 
	    		 String name = c.getString(c.getColumnIndex("name")) ;
	    		 
	    		 String desc = name + " ("+c.getString(c.getColumnIndex("taxo1"))+" "+c.getString(c.getColumnIndex("taxo2")) +")" ;
	    		 	 
	    		 // Values "1", "0" and missing names add nothing; any other value from M1 is
	    		 // appended after the scientific name.
	    		 if (stri != null ) { 
	    			 String x = M1.get(name); if (x != null && !x.equals( "1" ) && !x.equals( "0" ) ) desc += " "+x ; 
	    		 }
	    		 // Map mode builds the map file name from the common name. For example, "Andean
	    		 // Condor" becomes "map_Andean_Condor.jpg" (spaces to underscores, apostrophes
	    		 // dropped). The row gets MAP_VIEW_TYPE only when that file exists, and the
	    		 // favourite marking is not applied in this branch.
	    		 if (pref) {
	    			 String s = "map_" + name.replace(' ', '_').replace("'", "") + ".jpg" ;
	    			 Artist a1 = new Artist( desc, s, exists2(s) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE ); 
	    			 if ( prevFamily != null && !prevFamily.equals(family) ) {
						if (LG == null ) LG = new ArrayList<Genre>() ;
						LG.add( new Genre( prevFamily + " ("+prevEng+")", LA1, 0) );
						LA1 = null;
	    			 }
	    			  if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
	    			  LA1.add( a1 ) ; 
	    		 } else {
	    			 Artist a1 = new Artist( desc, favs ? FAVORITE_VIEW_TYPE : ARTIST_VIEW_TYPE);
		    		 if ( prevFamily != null && !prevFamily.equals(family) ) {
						if (LG == null ) LG = new ArrayList<Genre>() ;
						LG.add( new Genre( prevFamily + " ("+prevEng+")", LA1, 0) );
						LA1 = null;
	    			 }
		    		 if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
		    		 LA1.add( a1 ) ;
	    		 }
	    		 
	    		 // Last row: the current family's group is flushed with its own English name
	    		 // before leaving.
	    		 if (!c.moveToNext()) { 
	    		  	if (LG == null ) LG = new ArrayList<Genre>() ;
	    			LG.add( new Genre( family + " ("+eng+")", LA1, 0) );
	    		  	LA1 = null ;
		    		 break ; 
		    	 }
	    		 prevFamily = family ; 
	    		 prevEng = eng ;
	    	 }while (true);
	     }
	   	 if (c != null && !c.isClosed()) c.close();
	   return LG;
	}

	/**
	 * Groups species by country for a given numCountries value: 1 gives species recorded in
	 * exactly one country, and 2 gives species recorded in exactly two, narrowed to the row for
	 * ByCountryId. The groups are appended to the LG passed in, so repeated calls accumulate into
	 * one list, and LG is created only if it is null and a row is found.
	 */
	public List<Genre> getEndemics(Integer popupSelected, List<Genre> LG, Integer ByCountryId)
	{
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	    Boolean   pref = prefs.getBoolean("mapPref", false);
        String sql_a = "select name, Countries.country as country, IUCNstatus,  taxo1, taxo2, GlobalBirdData._id as gid, category, range1 from ByCountry," +
        		" Countries, GlobalBirdData  where numCountries = "+popupSelected.toString()+" AND Countries._id = ByCountry.country" +
        		" and GlobalBirdData._id = ByCountry._id" ;
        // Integer popupSelected is unboxed for the == comparison, so this compares values, not
        // references.
        if ( popupSelected == 2 ) sql_a += " AND Countries._id = " + ByCountryId.toString();  
        	sql_a += " order by Countries.country, name" ;    
        String prevCountry = null ; List<Artist> LA1 = null ;
        Cursor c = myDataBase.rawQuery( sql_a, null );
        if (c != null && c.moveToFirst() ) {
        	do {
        		String country = c.getString(c.getColumnIndex("country")) ;
    	        String name = c.getString(c.getColumnIndex("name")) ;
    	        String desc = name + " ("+c.getString(c.getColumnIndex("taxo1"))+" "+c.getString(c.getColumnIndex("taxo2")) +")" ;
    	        Artist a1 ;
    	        if (pref) {
    	        	String s = "map_" + name.replace(' ', '_').replace("'", "") + ".jpg" ;
    	        	a1 = new Artist( desc, s, exists2(s) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE );
	       		 }else {
	       			a1 = new Artist( desc, ARTIST_VIEW_TYPE);
	       		}
    	        // A change of country flushes the previous group under its bare country name.
    	        if ( prevCountry != null && !prevCountry.equals(country) ) {
    	        	if (LG == null ) LG = new ArrayList<Genre>() ;
    				LG.add( new Genre( prevCountry, LA1, 0) );
    				LA1 = null;
    	        }
        		if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
        		LA1.add( a1 ) ; 
        		if (!c.moveToNext()) { 
        			if (LG == null ) LG = new ArrayList<Genre>() ;
		    		// Only the final group is labelled here. For non-global packages with
		    		// popupSelected 2, the title becomes R.string.pais + " + " + country; groups
		    		// flushed earlier in the loop keep the bare country name.
		    		if ( global) {
		    			LG.add( new Genre( country, LA1, 0) );
		    		}else {
		    			country = popupSelected == 1 ? country : myContext.getString(R.string.pais) + " + " + country ; 
		    			LG.add( new Genre( country, LA1, 0) );
		    		}
        			LA1 = null ; break ; }
        		prevCountry = country  ;
        	}while (true);
        }
        if (c != null && !c.isClosed()) c.close();
        return LG ;
	}
	
	/**
	 * Returns the common name for a species id, or null when no row has that id.
	 */
	public String getName(String gId)
	{
		String sql1 = "select name from GlobalBirdData where _id = ?";
		Cursor c = myDataBase.rawQuery( sql1, new String[] { gId } );
		String name = null ;
        if (c != null && c.moveToFirst()) {
        	name = c.getString(c.getColumnIndex("name")) ;
        }
        if (c != null && !c.isClosed()) c.close();
		return name;
	}
	
	/**
	 * Finds the neighbouring species id in _id order, still applying the country fragments.
	 * Example: gId "100" and forward true give the smallest _id above 100, and false gives the
	 * largest below it. The result is null past either end.
	 */
	public String getNext(String gId, boolean forward)
	{	String comparison = forward ? ">" : "<" ;
		String order = forward ? "asc" : "desc" ; 
		String sql2 = "SELECT GlobalBirdData._id " +Csql0+ " FROM GlobalBirdData " +Csql1+ " where GlobalBirdData._id " + comparison + " ?" + " AND" +Csql2+ "order by GlobalBirdData._id "+order ;
		Cursor c = myDataBase.rawQuery( sql2, new String[] { gId } );
		String id = null ;
        // The selected column GlobalBirdData._id appears in the cursor as "_id", so that name
        // finds it.
        if (c != null && c.moveToFirst()) { id = c.getString(c.getColumnIndex("_id")) ; }
        if (c != null && !c.isClosed()) c.close();
        return id;
	}
	
	/**
	 * Starts with all single-country endemics, then appends, for the country ids chosen by package
	 * name, the species each shares with exactly one other country. The first package-name test
	 * that matches wins, and the "birding" package uses the same list as "colombia"; packages
	 * matching none get the single-country list only.
	 */
	public List<Genre> getAllEndemics()
	{
		List<Genre> LG = getEndemics(1, null, 0);
		
        // *********** ENDEMICS ******************
        if (pkg.contains("colombia") || pkg.contains("birding") ) {
			LG = getEndemics(2, LG, 97); LG = getEndemics(2, LG, 37);
			LG = getEndemics(2, LG, 203); LG = getEndemics(2, LG, 35);
		}else {
			if (pkg.contains("costarica") ) {
				LG = getEndemics(2, LG, 97); LG = getEndemics(2, LG, 133);
			}else { 
				if (pkg.contains("panama") ) {
					LG = getEndemics(2, LG, 195); LG = getEndemics(2, LG, 88);
				}else { 
					if (pkg.contains("ecuador") ) {
						LG = getEndemics(2, LG, 195); LG = getEndemics(2, LG, 18);
					}else { 
						if (pkg.contains("nicaragua") ) {
							LG = getEndemics(2, LG, 88); LG = getEndemics(2, LG, 129);
						}else { 
							if (pkg.contains("guyana") ) {
								LG = getEndemics(2, LG, 203); LG = getEndemics(2, LG, 35);
							}else { 
								if (pkg.contains("venezuela") ) {
									LG = getEndemics(2, LG, 195);
								}else { 
									if (pkg.contains("peru") ) {
										LG = getEndemics(2, LG, 37); LG = getEndemics(2, LG, 158); LG = getEndemics(2, LG, 83); LG = getEndemics(2, LG, 35);
									}else { 
										if (pkg.contains("mexico") ) {
											LG = getEndemics(2, LG, 218); LG = getEndemics(2, LG, 123);
										}else { 
											if (pkg.contains("bolivia") ) {
												LG = getEndemics(2, LG, 18); LG = getEndemics(2, LG, 20); LG = getEndemics(2, LG, 35);
											}else { 
												if (pkg.contains("brazil") ) {
													LG = getEndemics(2, LG, 158); LG = getEndemics(2, LG, 203); LG = getEndemics(2, LG, 36);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return LG;
	}
		
	/**
	 * Lists species either of one genus (taxo1 non-null) or of a whole family (taxo1 null),
	 * grouped by genus. Each row is marked as a favourite or a map entry the same way as in
	 * getSearch. Returns null when no row matches.
	 */
	public List<Genre>  getGenusGenres(String taxo1, String family) 
	{ SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		Boolean pref = prefs.getBoolean("mapPref", false) ;
		String sql = "SELECT DISTINCT name, GlobalBirdData._id as gid, taxo1, taxo2 " + Csql0 + " FROM GlobalBirdData " + Csql1 + " where ";
		String arg ;
		// Exactly one placeholder is added in either branch, so the single bind argument always
		// lines up.
		if (taxo1 != null) { sql += "taxo1 = ?"; arg = taxo1;
		}else { sql += "family = ?"; arg = family; }
		sql += " AND " +Csql2+ " order by taxo1, name " ;
    	Cursor c = myDataBase.rawQuery( sql, new String[] { arg } );
     	List<Genre> LG = null;;
    	String prevTaxo = null; List<Artist> LA1 = null ; 
     	if (c != null && c.moveToFirst()) {
    		Artist a1 ; 
    		// The family parameter is reused to hold each row's genus; its input value matters
    		// only for the query built above.
    		do { family = c.getString(c.getColumnIndex("taxo1")) ; 
    			
    			 String countr = null ;
 				boolean favs = false ;
 	    		if (c.getColumnIndex("country") != -1) {
 	    			countr = c.getString(c.getColumnIndex("country"));
 	    			// A non-empty country from the outer join marks the species as one of the
 	    			// user's chosen countries.
 	    			if ( global &&countr != null && !countr.equals("")) { favs = true ; } 
 	    		}
    			
    			String name = c.getString(c.getColumnIndex("name")) ;
    			String desc = name + " ("+c.getString(c.getColumnIndex("taxo1"))+" "+c.getString(c.getColumnIndex("taxo2")) +")" ;
	     	 	if (pref){
	     	 		String s = "map_" + name.replace(' ', '_').replace("'", "") + ".jpg" ;
	     			a1 = new Artist( desc, s, exists2(s) ? MAP_VIEW_TYPE : ARTIST_VIEW_TYPE );
	     	 	}else {
	     	 		a1 = new Artist( desc, favs ? FAVORITE_VIEW_TYPE : ARTIST_VIEW_TYPE );
	     	 	}
	    		// A change of genus flushes the previous group, with the same flush-on-last-row
	    		// pattern as the other list builders.
	    		if ( prevTaxo != null && !prevTaxo.equals(family) ) {
					if (LG == null ) LG = new ArrayList<Genre>() ;
					LG.add( new Genre( prevTaxo, LA1, 0) );
					LA1 = null;
				}
	     		if (LA1 == null ) LA1 = new ArrayList<Artist>() ; LA1.add( a1 ) ; 
				if (!c.moveToNext()) 
				{ if (LG == null ) LG = new ArrayList<Genre>() ;
	    			LG.add( new Genre( family, LA1, 0) );
	    			LA1 = null ; break ; }
	     		prevTaxo = family  ;
	     	}while (true);
	   }
	   if (c != null && !c.isClosed()) c.close();
	   return LG;
	}
	

	/**
	 * Maps an IUCN code to its localized label; CR, EN and VU are wrapped in red font tags for the
	 * HTML page, and unknown codes give "". The code must not be null, because a switch on a null
	 * String throws NullPointerException.
	 */
	private String iucnLookup(String iucn) 
	{	switch (iucn) {
		case "CR":	return "<font color=red>"+myContext.getString(R.string.iucn_CR)+"</font>" ;
		case "DD":	return myContext.getString(R.string.iucn_DD);
		case "EN":	return "<font color=red>"+myContext.getString(R.string.iucn_EN)+"</font>" ;
		case "EW":	return myContext.getString(R.string.iucn_EW);
		case "EX":	return myContext.getString(R.string.iucn_EX);
		case "LC":	return myContext.getString(R.string.iucn_LC);
		case "NT":	return myContext.getString(R.string.iucn_NT);
		case "VU":	return "<font color=red>"+myContext.getString(R.string.iucn_VU)+"</font>" ;
		default: 	return "" ;
		}
	}
	
	 
	/**
	 * Maps a three-letter area code to a region name for getLocations; unknown codes give "",
	 * which merges them into one unnamed group.
	 */
	private String areaLookup(String area) 
	{	switch (area) {
		case "AMZ":	return "Amazonas";
		case "CAN":	return "Central Andes";
		case "EAN":	return "Eastern Andes";
		case "ISL":	return "Isla San Andres";
		case "LLA":	return "LLanos and Meta";
		case "MAG":	return "Magdalena";
		case "NAN":	return "Northern Andes";
		case "NOR":	return "Northern Colombia";
		case "OTH":	return "Panama";
		case "PCF":	return "Pacific and NW lowlands";
		case "PUT":	return "Putumayo";
		case "SAN":	return "Southern Andes";
		case "UMG":	return "Upper Magdalena";
		case "WAN":	return "Western Andes";
		default: 	return "" ;
		}
	}
	
	/**
	 * Translates an order name to its localized string. CORACIIFORMES and EURYPYGIFORMES take a
	 * different string when global is set, and unknown orders give "".
	 */
	private String orderLookup(String order) 
	{	switch (order) {
			case "NYCTIBIIFORMES":	return myContext.getString(R.string.NYCTIBIIFORMES);
			case "PELECANIFORMES":	return myContext.getString(R.string.PELECANIFORMES);
			case "STEATORNITHIFORMES":	return myContext.getString(R.string.STEATORNITHIFORMES);
			case "STRIGIFORMES":	return myContext.getString(R.string.STRIGIFORMES);
			case "PASSERIFORMES":	return myContext.getString(R.string.PASSERIFORMES);
			case "GALLIFORMES":	return myContext.getString(R.string.GALLIFORMES);
			case "FALCONIFORMES":	return myContext.getString(R.string.FALCONIFORMES);
			case "TROGONIFORMES":	return myContext.getString(R.string.TROGONIFORMES);
			case "PSITTACIFORMES":	return myContext.getString(R.string.PSITTACIFORMES);
			case "PICIFORMES":	return myContext.getString(R.string.PICIFORMES);
			case "MESITORNITHIFORMES":	return myContext.getString(R.string.MESITORNITHIFORMES);
			case "SPHENISCIFORMES":	return myContext.getString(R.string.SPHENISCIFORMES);
			case "PODICIPEDIFORMES":	return myContext.getString(R.string.PODICIPEDIFORMES);
			case "OPISTHOCOMIFORMES":	return myContext.getString(R.string.OPISTHOCOMIFORMES);
			case "TINAMIFORMES":	return myContext.getString(R.string.TINAMIFORMES);
			case "CAPRIMULGIFORMES":	return myContext.getString(R.string.CAPRIMULGIFORMES);
			case "CORACIIFORMES":	return myContext.getString(global ? R.string.globalCORACIIFORMES : R.string.CORACIIFORMES);
			case "AEGOTHELIFORMES":	return myContext.getString(R.string.AEGOTHELIFORMES);
			case "GAVIIFORMES":	return myContext.getString(R.string.GAVIIFORMES);
			case "PROCELLARIIFORMES":	return myContext.getString(R.string.PROCELLARIIFORMES);
			case "PHAETHONTIFORMES":	return myContext.getString(R.string.PHAETHONTIFORMES);
			case "LEPTOSOMIFORMES":	return myContext.getString(R.string.LEPTOSOMIFORMES);
			case "PHOENICOPTERIFORMES":	return myContext.getString(R.string.PHOENICOPTERIFORMES);
			case "CICONIIFORMES":	return myContext.getString(R.string.CICONIIFORMES);
			case "STRUTHIONIFORMES":	return myContext.getString(R.string.STRUTHIONIFORMES);
			case "ACCIPITRIFORMES":	return myContext.getString(R.string.ACCIPITRIFORMES);
			case "COLUMBIFORMES":	return myContext.getString(R.string.COLUMBIFORMES);
			case "PTEROCLIFORMES":	return myContext.getString(R.string.PTEROCLIFORMES);
			case "CHARADRIIFORMES":	return myContext.getString(R.string.CHARADRIIFORMES);
			case "CUCULIFORMES":	return myContext.getString(R.string.CUCULIFORMES);
			case "MUSOPHAGIFORMES":	return myContext.getString(R.string.MUSOPHAGIFORMES);
			case "APTERYGIFORMES":	return myContext.getString(R.string.APTERYGIFORMES);
			case "SULIFORMES":	return myContext.getString(R.string.SULIFORMES);
			case "CASUARIIFORMES":	return myContext.getString(R.string.CASUARIIFORMES);
			case "BUCEROTIFORMES":	return myContext.getString(R.string.BUCEROTIFORMES);
			case "CARIAMIFORMES":	return myContext.getString(R.string.CARIAMIFORMES);
			case "GRUIFORMES":	return myContext.getString(R.string.GRUIFORMES);
			case "COLIIFORMES":	return myContext.getString(R.string.COLIIFORMES);
			case "PODARGIFORMES":	return myContext.getString(R.string.PODARGIFORMES);
			case "EURYPYGIFORMES":	return myContext.getString(global ? R.string.globalEURYPYGIFORMES : R.string.EURYPYGIFORMES);
			case "RHEIFORMES":	return myContext.getString(R.string.RHEIFORMES);
			case "APODIFORMES":	return myContext.getString(R.string.APODIFORMES);
			case "OTIDIFORMES":	return myContext.getString(R.string.OTIDIFORMES);
			case "ANSERIFORMES":	return myContext.getString(R.string.ANSERIFORMES);
		default: 	return "" ;
		}
	}
	
	/**
	 * Translates a family name to its English or localized name. Unknown families give the literal
	 * "Not Found", which then appears in list titles and on species pages.
	 */
	private String familyLookup(String family) 
	{switch( family ) {
			case "Acanthisittidae": 	return myContext.getString(R.string.Acanthisittidae);
			case "Acanthizidae": 	return myContext.getString(R.string.Acanthizidae);
			case "Accipitridae": 	return myContext.getString(R.string.Accipitridae);
			case "Acrocephalidae": 	return myContext.getString(R.string.Acrocephalidae);
			case "Aegithalidae": 	return myContext.getString(R.string.Aegithalidae);
			case "Aegithinidae": 	return myContext.getString(R.string.Aegithinidae);
			case "Aegothelidae": 	return myContext.getString(R.string.Aegothelidae);
			case "Alaudidae": 	return myContext.getString(R.string.Alaudidae);
			case "Alcedinidae": 	return myContext.getString(R.string.Alcedinidae);
			case "Meliphagidae": 	return myContext.getString(R.string.Meliphagidae);
			case "Alcidae": 	return myContext.getString(R.string.Alcidae);
			case "Alcippeidae": 	return myContext.getString(R.string.Alcippeidae);
			case "Anatidae": 	return myContext.getString(R.string.Anatidae);
			case "Anhimidae": 	return myContext.getString(R.string.Anhimidae);
			case "Anhingidae": 	return myContext.getString(R.string.Anhingidae);
			case "Anseranatidae": 	return myContext.getString(R.string.Anseranatidae);
			case "Apodidae": 	return myContext.getString(R.string.Apodidae);
			case "Apterygidae": 	return myContext.getString(R.string.Apterygidae);
			case "Aramidae": 	return myContext.getString(R.string.Aramidae);
			case "Ardeidae": 	return myContext.getString(R.string.Ardeidae);
			case "Artamidae": 	return myContext.getString(R.string.Artamidae);
			case "Atrichornithidae": 	return myContext.getString(R.string.Atrichornithidae);
			case "Balaenicipitidae": 	return myContext.getString(R.string.Balaenicipitidae);
			case "Bernieridae": 	return myContext.getString(R.string.Bernieridae);
			case "Bombycillidae": 	return myContext.getString(R.string.Bombycillidae);
			case "Brachypteraciidae": 	return myContext.getString(R.string.Brachypteraciidae);
			case "Bucconidae": 	return myContext.getString(R.string.Bucconidae);
			case "Bucerotidae": 	return myContext.getString(R.string.Bucerotidae);
			case "Bucorvidae": 	return myContext.getString(R.string.Bucorvidae);
			case "Buphagidae": 	return myContext.getString(R.string.Buphagidae);
			case "Burhinidae": 	return myContext.getString(R.string.Burhinidae);
			case "Cacatuidae": 	return myContext.getString(R.string.Cacatuidae);
			case "Calcariidae": 	return myContext.getString(R.string.Calcariidae);
			case "Callaeidae": 	return myContext.getString(R.string.Callaeidae);
			case "Calyptomenidae": 	return myContext.getString(R.string.Calyptomenidae);
			case "Calyptophilidae": return myContext.getString(R.string.Calyptophilidae);
			case "Campephagidae": 	return myContext.getString(R.string.Campephagidae);
			case "Capitonidae": 	return myContext.getString(R.string.Capitonidae);
			case "Cardinalidae": 	return myContext.getString(R.string.Cardinalidae);
			case "Cariamidae": 	return myContext.getString(R.string.Cariamidae);
			case "Casuariidae": 	return myContext.getString(R.string.Casuariidae);
			case "Cathartidae": 	return myContext.getString(R.string.Cathartidae);
			case "Caprimulgidae": 	return myContext.getString(R.string.Caprimulgidae);
			case "Certhiidae": 	return myContext.getString(R.string.Certhiidae);
			case "Cettiidae": 	return myContext.getString(R.string.Cettiidae);
			case "Charadriidae": 	return myContext.getString(R.string.Charadriidae);
			case "Chionidae": 	return myContext.getString(R.string.Chionidae);
			case "Chloropseidae": 	return myContext.getString(R.string.Chloropseidae);
			case "Chaetopidae": 	return myContext.getString(R.string.Chaetopidae);
			case "Ciconiidae": 	return myContext.getString(R.string.Ciconiidae);
			case "Cinclidae": 	return myContext.getString(R.string.Cinclidae);
			case "Cinclosomatida": 	return myContext.getString(R.string.Cinclosomatida);
			case "Cisticolidae": 	return myContext.getString(R.string.Cisticolidae);
			case "Climacteridae": 	return myContext.getString(R.string.Climacteridae);
			case "Cnemophilidae": 	return myContext.getString(R.string.Cnemophilidae);
			case "Coliidae": 	return myContext.getString(R.string.Coliidae);
			case "Columbidae": 	return myContext.getString(R.string.Columbidae);
			case "Conopophagidae": 	return myContext.getString(R.string.Conopophagidae);
			case "Coraciidae": 	return myContext.getString(R.string.Coraciidae);
			case "Corcoracidae": 	return myContext.getString(R.string.Corcoracidae);
			case "Corvidae": 	return myContext.getString(R.string.Corvidae);
			case "Cotingidae": 	return myContext.getString(R.string.Cotingidae);
			case "Cracidae": 	return myContext.getString(R.string.Cracidae);
			case "Cuculidae": 	return myContext.getString(R.string.Cuculidae);
			case "Dasyornithidae": 	return myContext.getString(R.string.Dasyornithidae);
			case "Dicaeidae": 	return myContext.getString(R.string.Dicaeidae);
			case "Dicruridae": 	return myContext.getString(R.string.Dicruridae);
			case "Diomedeidae": 	return myContext.getString(R.string.Diomedeidae);
			case "Donacobiidae": 	return myContext.getString(R.string.Donacobiidae);
			case "Dromadidae": 	return myContext.getString(R.string.Dromadidae);
			case "Dulidae": 	return myContext.getString(R.string.Dulidae);
			case "Elachuridae": 	return myContext.getString(R.string.Elachuridae);
			case "Eupetidae": 	return myContext.getString(R.string.Eupetidae);
			case "Emberizidae": 	return myContext.getString(R.string.Emberizidae);
			case "Erythrocercidae": 	return myContext.getString(R.string.Erythrocercidae);
			case "Estrildidae": 	return myContext.getString(R.string.Estrildidae);
			case "Eulacestomatidae": 	return myContext.getString(R.string.Eulacestomatidae);
			case "Eurylaimidae": 	return myContext.getString(R.string.Eurylaimidae);
			case "Eurypygidae": 	return myContext.getString(R.string.Eurypygidae);
			case "Falconidae": 	return myContext.getString(R.string.Falconidae);
			case "Falcunculida": 	return myContext.getString(R.string.Falcunculida);
			case "Formicariidae": 	return myContext.getString(R.string.Formicariidae);
			case "Fregatidae": 	return myContext.getString(R.string.Fregatidae);
			case "Fringillidae": 	return myContext.getString(R.string.Fringillidae);
			case "Furnariidae": 	return myContext.getString(R.string.Furnariidae);
			case "Galbulidae": 	return myContext.getString(R.string.Galbulidae);
			case "Gaviidae": 	return myContext.getString(R.string.Gaviidae);
			case "Glareolidae": 	return myContext.getString(R.string.Glareolidae);
			case "Grallariidae": 	return myContext.getString(R.string.Grallariidae);
			case "Gruidae": 	return myContext.getString(R.string.Gruidae);
			case "Haematopodidae": 	return myContext.getString(R.string.Haematopodidae);
			case "Heliornithidae": 	return myContext.getString(R.string.Heliornithidae);
			case "Hemiprocnidae": 	return myContext.getString(R.string.Hemiprocnidae);
			case "Hirundinidae": 	return myContext.getString(R.string.Hirundinidae);
			case "Hydrobatidae": 	return myContext.getString(R.string.Hydrobatidae);
			case "Hyliida": 	return myContext.getString(R.string.Hyliida);
			case "Hylocitreidae": 	return myContext.getString(R.string.Hylocitreidae);
			case "Hyliotidae": 	return myContext.getString(R.string.Hyliotidae);
			case "Hypocoliidae": 	return myContext.getString(R.string.Hypocoliidae);
			case "Ibidorhynchidae": 	return myContext.getString(R.string.Ibidorhynchidae);
			case "Icteridae": 	return myContext.getString(R.string.Icteridae);
			case "Icteriidae": 	return myContext.getString(R.string.Icteriidae);
			case "Ifritidae": 	return myContext.getString(R.string.Ifritidae);
			case "Incertae Sedis": 	return myContext.getString(R.string.IncertaeSedis);
			case "Indicatoridae": 	return myContext.getString(R.string.Indicatoridae);
			case "Irenidae": 	return myContext.getString(R.string.Irenidae);
			case "Jacanidae": 	return myContext.getString(R.string.Jacanidae);
			case "Laniidae": 	return myContext.getString(R.string.Laniidae);
			case "Laridae": 	return myContext.getString(R.string.Laridae);
			case "Leiothrichidae": 	return myContext.getString(R.string.Leiothrichidae);
			case "Leptosomidae": 	return myContext.getString(R.string.Leptosomidae);
			case "Locustellidae": 	return myContext.getString(R.string.Locustellidae);
			case "Lybiidae": 	return myContext.getString(R.string.Lybiidae);
			case "Machaerirhynchidae": 	return myContext.getString(R.string.Machaerirhynchidae);
			case "Macrosphenidae": 	return myContext.getString(R.string.Macrosphenidae);
			case "Maluridae": 	return myContext.getString(R.string.Maluridae);
			case "Malaconotidae": 	return myContext.getString(R.string.Malaconotidae);
			case "Megalaimidae": 	return myContext.getString(R.string.Megalaimidae);
			case "Megapodiidae": 	return myContext.getString(R.string.Megapodiidae);
			case "Melampittidae": 	return myContext.getString(R.string.Melampittidae);
			case "Melanocharitidae": 	return myContext.getString(R.string.Melanocharitidae);
			case "Melanopareiidae": 	return myContext.getString(R.string.Melanopareiidae);
			case "Menuridae": 	return myContext.getString(R.string.Menuridae);
			case "Mesitornithidae": 	return myContext.getString(R.string.Mesitornithidae);
			case "Meropidae": 	return myContext.getString(R.string.Meropidae);
			case "Mimidae": 	return myContext.getString(R.string.Mimidae);
			case "Mitrospingidae": 	return myContext.getString(R.string.Mitrospingidae);
			case "Modulatricidae": 	return myContext.getString(R.string.Modulatricidae);
			case "Mohoidae": 	return myContext.getString(R.string.Mohoidae);
			case "Mohouidae": 	return myContext.getString(R.string.Mohouidae);
			case "Momotidae": 	return myContext.getString(R.string.Momotidae);
			case "Monarchidae": 	return myContext.getString(R.string.Monarchidae);
			case "Motacillidae": 	return myContext.getString(R.string.Motacillidae);
			case "Muscicapidae": 	return myContext.getString(R.string.Muscicapidae);
			case "Musophagidae": 	return myContext.getString(R.string.Musophagidae);
			case "Neosittidae": 	return myContext.getString(R.string.Neosittidae);
			case "Nesospingidae": 	return myContext.getString(R.string.Nesospingidae);
			case "Nectariniidae": 	return myContext.getString(R.string.Nectariniidae);
			case "Nicatoridae": 	return myContext.getString(R.string.Nicatoridae);
			case "Notiomystidae": 	return myContext.getString(R.string.Notiomystidae);
			case "Numididae": 	return myContext.getString(R.string.Numididae);
			case "Nyctibiidae": 	return myContext.getString(R.string.Nyctibiidae);
			case "Odontophoridae": 	return myContext.getString(R.string.Odontophoridae);
			case "Oreoicidae": 	return myContext.getString(R.string.Oreoicidae);
			case "Oceanitidae": 	return myContext.getString(R.string.Oceanitidae);
			case "Oriolidae": 	return myContext.getString(R.string.Oriolidae);
			case "Orthonychidae": 	return myContext.getString(R.string.Orthonychidae);
			case "Otididae": 	return myContext.getString(R.string.Otididae);
			case "Pachycephalidae": 	return myContext.getString(R.string.Pachycephalidae);
			case "Pandionidae": 	return myContext.getString(R.string.Pandionidae);
			case "Panuridae": 	return myContext.getString(R.string.Panuridae);
			case "Pardalotidae": 	return myContext.getString(R.string.Pardalotidae);
			case "Paridae": 	return myContext.getString(R.string.Paridae);
			case "Paradisaeidae": 	return myContext.getString(R.string.Paradisaeidae);
			case "Paradoxornithida": 	return myContext.getString(R.string.Paradoxornithida);
			case "Paramythiidae": 	return myContext.getString(R.string.Paramythiidae);
			case "Parulidae": 	return myContext.getString(R.string.Parulidae);
			case "Passeridae": 	return myContext.getString(R.string.Passeridae);
			case "Passerellidae": 	return myContext.getString(R.string.Passerellidae);
			case "Pedionomidae": 	return myContext.getString(R.string.Pedionomidae);
			case "Pelecanidae": 	return myContext.getString(R.string.Pelecanidae);
			case "Pellorneidae": 	return myContext.getString(R.string.Pellorneidae);
			case "Petroicidae": 	return myContext.getString(R.string.Petroicidae);
			case "Peucedramidae": 	return myContext.getString(R.string.Peucedramidae);
			case "Phaethontidae": 	return myContext.getString(R.string.Phaethontidae);
			case "Phaenicophilidae": 	return myContext.getString(R.string.Phaenicophilidae);
			case "Phalacrocoracidae": 	return myContext.getString(R.string.Phalacrocoracidae);
			case "Phasianidae": 	return myContext.getString(R.string.Phasianidae);
			case "Philepittida": 	return myContext.getString(R.string.Philepittida);
			case "Phoeniculidae": 	return myContext.getString(R.string.Phoeniculidae);
			case "Phoenicopteridae": 	return myContext.getString(R.string.Phoenicopteridae);
			case "Phylloscopidae": 	return myContext.getString(R.string.Phylloscopidae);
			case "Picathartidae": 	return myContext.getString(R.string.Picathartidae);
			case "Picidae": 	return myContext.getString(R.string.Picidae);
			case "Pipridae": 	return myContext.getString(R.string.Pipridae);
			case "Pittidae": 	return myContext.getString(R.string.Pittidae);
			case "Pityriaseidae": 	return myContext.getString(R.string.Pityriasidae);
			case "Platysteiridae": 	return myContext.getString(R.string.Platysteiridae);
			case "Ploceidae": 	return myContext.getString(R.string.Ploceidae);
			case "Pluvianidae": 	return myContext.getString(R.string.Pluvianidae);
			case "Pluvianellidae": 	return myContext.getString(R.string.Pluvianellidae);
			case "Pnoepygidae": 	return myContext.getString(R.string.Pnoepygidae);
			case "Podargidae": 	return myContext.getString(R.string.Podargidae);
			case "Podicipedidae": 	return myContext.getString(R.string.Podicipedidae);
			case "Polioptilidae": 	return myContext.getString(R.string.Polioptilidae);
			case "Pomatostomidae": 	return myContext.getString(R.string.Pomatostomidae);
			case "Promeropidae": 	return myContext.getString(R.string.Promeropidae);
			case "Prionopidae": 	return myContext.getString(R.string.Prionopidae);
			case "Procellariidae": 	return myContext.getString(R.string.Procellariidae);
			case "Prunellidae": 	return myContext.getString(R.string.Prunellidae);
			case "Psittacidae": 	return myContext.getString(R.string.Psittacidae);
			case "Psittaculidae": 	return myContext.getString(R.string.Psittaculidae);
			case "Psophiidae": 	return myContext.getString(R.string.Psophiidae);
			case "Psophodidae": 	return myContext.getString(R.string.Psophodidae);
			case "Ptilonorhynchidae": 	return myContext.getString(R.string.Ptilonorhynchidae);
			case "Ptiliogonatidae": 	return myContext.getString(R.string.Ptiliogonatidae);
			case "Pteroclidae": 	return myContext.getString(R.string.Pteroclidae);
			case "Pycnonotidae": 	return myContext.getString(R.string.Pycnonotidae);
			case "Ramphastidae": 	return myContext.getString(R.string.Ramphastidae);
			case "Rallidae": 	return myContext.getString(R.string.Rallidae);
			case "Recurvirostridae": 	return myContext.getString(R.string.Recurvirostridae);
			case "Regulidae": 	return myContext.getString(R.string.Regulidae);
			case "Remizidae": 	return myContext.getString(R.string.Remizidae);
			case "Rheidae": 	return myContext.getString(R.string.Rheidae);
			case "Rhinocryptidae": 	return myContext.getString(R.string.Rhinocryptidae);
			case "Rhodinocichlidae": 	return myContext.getString(R.string.Rhodinocichlidae);
			case "Rhagologidae": 	return myContext.getString(R.string.Rhagologidae);
			case "Rhipiduridae": 	return myContext.getString(R.string.Rhipiduridae);
			case "Rhynochetidae": 	return myContext.getString(R.string.Rhynochetidae);
			case "Rostratulidae": 	return myContext.getString(R.string.Rostratulidae);
			case "Sagittariidae": 	return myContext.getString(R.string.Sagittariidae);
			case "Sapayoidae": 	return myContext.getString(R.string.Sapayoidae);
			case "Sarothruridae": 	return myContext.getString(R.string.Sarothruridae);
			case "Scolopacidae": 	return myContext.getString(R.string.Scolopacidae);
			case "Scopidae": 	return myContext.getString(R.string.Scopidae);
			case "Scotocercidae": 	return myContext.getString(R.string.Scotocercidae);
			case "Semnornithidae": 	return myContext.getString(R.string.Semnornithidae);
			case "Sittidae": 	return myContext.getString(R.string.Sittidae);
			case "Spheniscidae": 	return myContext.getString(R.string.Spheniscidae);
			case "Spindalidae": 	return myContext.getString(R.string.Spindalidae);
			case "Stercorariidae": 	return myContext.getString(R.string.Stercorariidae);
			case "Strigidae": 	return myContext.getString(R.string.Strigidae);
			case "Strigopidae": 	return myContext.getString(R.string.Strigopidae);
			case "Struthionidae": 	return myContext.getString(R.string.Struthionidae);
			case "Steatornithidae": 	return myContext.getString(R.string.Steatornithidae);
			case "Stenostiridae": 	return myContext.getString(R.string.Stenostiridae);
			case "Sturnidae": 	return myContext.getString(R.string.Sturnidae);
			case "Sulidae": 	return myContext.getString(R.string.Sulidae);
			case "Sylviidae": 	return myContext.getString(R.string.Sylviidae);
			case "Tephrodornithidae": 	return myContext.getString(R.string.Tephrodornithidae);
			case "Teretistridae": 	return myContext.getString(R.string.Teretistridae);
			case "Thamnophilidae": 	return myContext.getString(R.string.Thamnophilidae);
			case "Thinocoridae": 	return myContext.getString(R.string.Thinocoridae);
			case "Thraupidae": 	return myContext.getString(R.string.Thraupidae);
			case "Threskiornithidae": 	return myContext.getString(R.string.Threskiornithidae);
			case "Tichodromidae": 	return myContext.getString(R.string.Tichodromidae);
			case "Timaliidae": 	return myContext.getString(R.string.Timaliidae);
			case "Tinamidae": 	return myContext.getString(R.string.Tinamidae);
			case "Todidae": 	return myContext.getString(R.string.Todidae);
			case "Tityridae": 	return myContext.getString(R.string.Tityridae);
			case "Trochilidae": 	return myContext.getString(R.string.Trochilidae);
			case "Troglodytidae": 	return myContext.getString(R.string.Troglodytidae);
			case "Trogonidae": 	return myContext.getString(R.string.Trogonidae);
			case "Tyrannidae": 	return myContext.getString(R.string.Tyrannidae);
			case "Turdidae": 	return myContext.getString(R.string.Turdidae);
			case "Turnicidae": 	return myContext.getString(R.string.Turnicidae);
			case "Tytonidae": 	return myContext.getString(R.string.Tytonidae);
			case "Upupidae": 	return myContext.getString(R.string.Upupidae);
			case "Urocynchramidae": 	return myContext.getString(R.string.Urocynchramidae);
			case "Vangidae": 	return myContext.getString(R.string.Vangidae);
			case "Viduidae": 	return myContext.getString(R.string.Viduidae);
			case "Vireonidae": 	return myContext.getString(R.string.Vireonidae);
			case "Zeledoniidae": 	return myContext.getString(R.string.Zeledoniidae);
			case "Zosteropidae": 	return myContext.getString(R.string.Zosteropidae);
			default: return "Not Found";
		}
	}
	
		
		/**
		 * Deletes the downloaded media for a species or a location. An id whose first character is
		 * a digit is a species id: its photo files in both "_" forms, both map files and its sound
		 * files are removed. Any other id is a location id, and its loc_<photoId>.jpg photos are
		 * removed. id must be non-empty, and a species id must exist, because getName's null
		 * result is used directly. File.delete on a missing file just returns false.
		 */
		public void deleteMedia(String id) 
		{
			String s, prefixFile, filePath, fName ;
			File file;
			String dirPath = myContext.getFilesDir()+"/" ;
			String sql;
			Cursor c;
			// The first character alone decides species versus location, so location ids must not
			// start with a digit.
			Boolean b = Character.isDigit(id.charAt(0));
			if (!b) {
				sql = "SELECT _id FROM LocationPhotos where loc_id = ?" ;
				c = myDataBase.rawQuery( sql, new String[] { id } );
				if (c == null) return ;
				if (c.moveToFirst()) {
					do {
						s = c.getString(c.getColumnIndex("_id")) ;
						prefixFile = "loc_"+s ; fName = prefixFile +".jpg" ; filePath = dirPath + fName ;
						file = new File(filePath) ; file.delete();
					}while (c.moveToNext()) ;
				}
				if (c != null && !c.isClosed()) c.close();
				return ;
			}
			String name = getName(id) ;
			// Builds the same name form getBird uses for file names, so the deletions hit the
			// files getBird shows.
			name = name.replace(' ', '_').replace("'", "") ;
			sql = "SELECT * FROM Photos where species_id = ?" ;
			c = myDataBase.rawQuery( sql, new String[] { id } );
			if (c == null) return ;
			if (c.moveToFirst()) {
				do {
					s = c.getString(c.getColumnIndex("_id")) ;
					name = name.replace("'", "") ;
					// Each photo row may exist as "<name>_<photoId>_.jpg" or
					// "<name>_<photoId>.jpg"; both are tried. For example, "Grey_Heron" with photo
					// 7 gives Grey_Heron_7_.jpg and Grey_Heron_7.jpg.
					prefixFile =name+"_"+s ; fName = prefixFile +"_.jpg" ; filePath = dirPath + fName ;
					file = new File(filePath) ; file.delete();
					fName = prefixFile +".jpg" ; filePath = dirPath + fName ; file = new File(filePath) ; file.delete();
				}while (c.moveToNext()) ;
			}
			if (c != null && !c.isClosed()) c.close();
			// Both map name forms that getBird looks for are removed: by id (map9_<id>.jpg) and by
			// name (map_<name>.jpg).
			prefixFile = "map9_"+id ; fName = prefixFile +".jpg" ; filePath = dirPath + fName ;
			file = new File(filePath) ; file.delete();
			prefixFile = "map_"+name ; fName = prefixFile +".jpg" ; filePath = dirPath + fName ;
			file = new File(filePath) ; file.delete();
			
			String sql8 = "SELECT SoundFiles._id as soundId, name FROM GlobalBirdData, SoundFiles where GlobalBirdData._id = SoundFiles._id2 " +
					"AND GlobalBirdData._id = ?" ;
			c = myDataBase.rawQuery( sql8, new String[] { id } );
			if (c == null) return ;
			if (c.moveToFirst()) {
				do {
					String soundId = c.getString(c.getColumnIndex("soundId")) ;
					// Sound files follow "<name>_<soundId>.mp3", matching the names getBird checks
					// for.
					String _name = name + "_"+soundId+".mp3" ;
					String dirPath2 = myContext.getFilesDir()+"/" ;
					file = new File(dirPath2 +_name) ;
					file.delete();
				}while (c.moveToNext()) ;
			}
			if (c != null && !c.isClosed()) c.close();
		}
		
	/**
	 * Returns the photographer_usage text of the photo with this id, "" when no row matches, or
	 * "DB Error 1" when the cursor is null; with several rows, the last one wins.
	 */
	public String getLicense(String id)
	{	String sql = "SELECT * FROM Photos where _id = ?" ;
		String s = "";
		Cursor c = myDataBase.rawQuery( sql, new String[] { id } );
		if (c == null) return "DB Error 1" ;
		if (c.moveToFirst()) {
			do {
				s = c.getString(c.getColumnIndex("photographer_usage")) ;
			}while (c.moveToNext()) ;
		}
		 if (c != null && !c.isClosed()) c.close();
		 return s ;
	}
		
	/**
	 * Checks for a file by bare name in the app's files directory; the list builders use it to
	 * pick MAP_VIEW_TYPE.
	 */
	public Boolean exists2(String nameFile)
	{
		String dirPath = myContext.getFilesDir()+"/" ;
		File file = new File(dirPath + nameFile) ; 
		return file.exists() ;
	}
		
		/**
		 * Builds the full HTML page for one species, or a "not found" page. id is either a numeric
		 * _id or a list label "Common Name (Genus species)". The main row supplies names, ranges
		 * and status, and further queries add photos, the map, subspecies, countries, sounds and
		 * the genus description. Opening the page also records a recent view, which writes to the
		 * database.
		 */
		public String getBird(String id)
		{
			
		String html = null ;
		Cursor c = null ;
		String dirPath ,
	   	      filePath,
	   	      fName ;
		String Acountries = null;
		dirPath = myContext.getFilesDir()+"/" ;
		String taxo = null;
		String[] taxoArgs = null;
		// Example: "Grey Heron (Ardea cinerea)" gives taxo "Ardea cinerea" and id "Grey Heron" (xx
		// - 1 drops the space). After the replacements id becomes "Grey_Heron", and because _ is
		// LIKE's single-character wildcard, "name like ?" still matches "Grey Heron". Whatever
		// follows "(" must hold two space-separated words.
		if ( id.indexOf("(") > 0 )
		{	int xx = id.indexOf("(") ;
			taxo = id.substring( xx + 1);
		    taxo = taxo.substring( 0, taxo.indexOf(")")) ;
		    id = id.substring( 0, xx - 1 ) ;
		    // Gray becomes Grey first, then "Grey's" goes back to "Gray's", so possessive names
		    // keep their original spelling.
		    id = id.replaceAll( "Gray", "Grey" ) ;
		    id = id.replaceAll( "Grey's", "Gray's" ) ;
		    id = id.replaceAll( " ", "_" ) ;
		    id = id.replaceAll( "-", "_" ) ;
		    String[] splited = taxo.split(" ");
		    taxo = " (name like ? OR ( taxo1 = ? AND taxo2 = ?)) " ;
		    taxoArgs = new String[] { id, splited[0], splited[1] } ;
		}
		// Global packages query all species; the others join ByCountry restricted to the country
		// ids in R.string.ccode, which also brings in the info column read below.
		if (pkg.endsWith("gbd"))
		{ if (taxo != null ) {
			String sql = "SELECT * FROM GlobalBirdData where " +taxo ; 
		    c = myDataBase.rawQuery( sql, taxoArgs );
		   }else {
			 String sql = "SELECT * FROM GlobalBirdData where _id = ?" ; 
			 c = myDataBase.rawQuery( sql, new String[] { id } );
		   } 
		}else {
		  Acountries = myContext.getString(R.string.ccode) ;
		  if (taxo != null ) {
			  String sql = "SELECT d.*, info FROM GlobalBirdData as d, ByCountry as c where d._id = c._id AND c.country in ("+Acountries+")"+
					" and "+ taxo ;
		      c = myDataBase.rawQuery( sql, taxoArgs );
		    }else {
		 	 String sql = "SELECT d.*, info FROM GlobalBirdData as d, ByCountry as c where d._id = c._id AND c.country in ("+Acountries+")"+
		 			" and d._id = ?" ; 
		 	 c = myDataBase.rawQuery( sql, new String[] { id } );
		    } 
		}
		Boolean endemic ;
		Boolean introduced ;
		// Returns a code instead of throwing if the platform hands back no cursor.
		if (c == null) return "DB Error 2" ;
		taxo = null ; 
		if (c.moveToFirst()) {
				String taxo1 = c.getString(c.getColumnIndex("taxo1")) ;
				taxo = "(<a href=\"back://"+taxo1+" x\">"+taxo1+"</a> "+c.getString(c.getColumnIndex("taxo2"))+")" ; 
			    if (!global) {
					// Only the country-joined query has numCountries and info. A value of "1"
					// marks the species ENDEMIC, info "I" marks it Introduced and "A"
					// Rare/Accidental.
					endemic = c.getString(c.getColumnIndex("numCountries")).equals("1");
				    if ( endemic ) { taxo = taxo + " <font color=red>ENDEMIC</font>"; }
					String info = c.getString(c.getColumnIndex("info")) ;
				    introduced = info.equals("I") ;
					if ( introduced ) { taxo = taxo + " <font color=green>Introduced</font>"; }
					else { if(info.equals("A")) taxo += " <font color=green>Rare/Accidental</font>";}
				}
			    String _id = null; 
			    // id is replaced with the row's numeric _id, so all later queries and links use
			    // the id even when a name label came in.
			    id = c.getString(c.getColumnIndex("_id")) ; _id = id ; 
			    String category = c.getString(c.getColumnIndex("category")) ; 
			    String famil = c.getString(c.getColumnIndex("family")) ; 
			    String eng = familyLookup(famil);
			    String range1 = c.getString(c.getColumnIndex("range1")) ;
			    String range2 = c.getString(c.getColumnIndex("range2")) ;
			    String iucn = c.getString(c.getColumnIndex("IUCNstatus")) ;
			    
			    String name = c.getString(c.getColumnIndex("name")) ;
			    String french = c.getString(c.getColumnIndex("name_french")) ;
			    String german = c.getString(c.getColumnIndex("name_german")) ;
			    String chinese = c.getString(c.getColumnIndex("name_chinese")) ;
			    String japanese = c.getString(c.getColumnIndex("name_japanese")) ;
			    String russian = c.getString(c.getColumnIndex("name_russian")) ;
			    String spanish = c.getString(c.getColumnIndex("name_spanish")) ;
			    String portuguese = c.getString(c.getColumnIndex("name_portuguese")) ;
			    String describedBy = c.getString(c.getColumnIndex("describedBy")) ;
			    String name2 = c.getString(c.getColumnIndex("name2")) ;
			    String text = c.getString(c.getColumnIndex("speciesText")) ;
			    String ebirdId = c.getString(c.getColumnIndex("ebird")) ;
			    // The literal text "NULL" in the database is treated like a missing eBird id.
			    if ( ebirdId == null || ebirdId.equals("NULL") ) { ebirdId = "" ; }
			    // Writes a row, so this page needs myDataBase opened read-write.
			    addToRecentViews( _id ) ;
			    // *********************** End of main Page *****************************
			    if (c != null && !c.isClosed()) c.close();
			    
			    // name as used in the media file names
			    String nameFile = name.replace(' ', '_').replace("'", "") ;
			    
			    // Photos are ordered by the second character of their summary, which sets their
			    // order on the page.
			    String sql = "SELECT * FROM Photos where species_id = \""+_id+"\" ORDER BY substr(summary,2,1)" ; 
				c = myDataBase.rawQuery( sql, null );
				if (c == null) return "DB Error 4" ;
				int counter = 0 ;
				String s = "", freePhotos = "", nonFreePhotos = "" ;
				if (c.moveToFirst()) {
					do {
						Boolean f = c.getString(c.getColumnIndex("free")).equals("Y") ;
						// File names are built from nameFile and the photo _id. The plain name
						// "<nameFile>_<id>.jpg" is tried first, then "<nameFile>_<id>_.jpg".
						// Example: Grey_Heron_7.jpg, then Grey_Heron_7_.jpg.
						s= nameFile + "_"+c.getString(c.getColumnIndex("_id")) ;
						String prefixFile =s+"_"; 
						fName = s +".jpg" ;
						String fileName = s +".jpg" ;
						String _fileName = prefixFile+".jpg" ;
						String pref ;
						filePath = dirPath + fileName ; 
						File file = new File(filePath) ;
						if (!file.exists()) {
						  filePath = dirPath + _fileName ;
						  file = new File(filePath);
						}else { _fileName = fileName; }
						String author = c.getString(c.getColumnIndex("photographer_usage")) ;
						String photographer_name = c.getString(c.getColumnIndex("photographer_name")) ;
						String jpeg_512png = "<a href=\"new://"+fName+"\"><img src=jpeg_512.png></a> " ;
						Boolean jqx = false ;
						// A photo present on disk is shown inline and counted toward the delete
						// button. A credit longer than 30 characters becomes a "license" link
						// carrying the photo id and species id instead of the full text.
						if (file.exists()) {
							counter ++ ;
							pref = "<img alt="+_fileName+" src=file://"+dirPath+_fileName+">"; 
							pref += "<br>" + photographer_name + " - " + (author.length() > 30 ? "<a href=\"family://license:" + c.getString(c.getColumnIndex("_id"))+ "," + _id + "" + "\">license</a>" : author) + "<br>"; 
							
						}else { 
							// The "JQX" marker stands for the missing photo and is swapped further
							// down for a 512 download link or a locked image, depending on free
							// and pro.
							jqx = true ;
							pref = "JQX" ;
						}
						// The 800-pixel option appears when the photo is missing or when the file
						// found is the plain-named one, not the "_." form. It is a live link for
						// pro users, or for free photos whose photographer name does not contain a
						// fixed string, and a locked image otherwise.
						if (jqx || (!_fileName.contains("_.")) ) {
							if ( pro || (!photographer_name.contains("Marwick") && f) ) {
								pref += "<a href=\"new://800"+fName+"\"><img src=jpeg_800.png></a>";
							}else {
								pref += "<img src=jpeg_800x.png>" ;
							}
							pref += "<br>" ;
						}
						String summary = c.getString(c.getColumnIndex("summary")) ;
						if ( summary != null && !summary.equals("") ) pref += summary + " "; 
						String sub = c.getString(c.getColumnIndex("subspecies")) ;
						if ( sub != null && !sub.equals("") ){ pref += "("+sub + ") "; 
						}else { if (summary != null && !summary.equals("")) pref += "- "; }
						pref += c.getString(c.getColumnIndex("location")) ; 
						String descrip = c.getString(c.getColumnIndex("description")) ;
						if ( descrip != null && !descrip.equals("") ) pref +=  "<br>" + descrip;
						pref += "<hr align=middle width=50%>";
						// Free photos go in the main section and non-free ones in "Additional
						// Media"; for non-pro users, non-free placeholders get the locked 512
						// image instead of a download link.
						if (f) freePhotos +=  pref.replace("JQX", jpeg_512png); else { 
							nonFreePhotos += pro ? pref.replace("JQX", jpeg_512png) : pref.replace("JQX", "<img src=jpeg_512x.png> ") ; }
					}while (c.moveToNext()) ; 
				}
				// The species text is appended after the free photos; it must not be null, since
				// equals is called on it.
				if (!text.equals("")) { freePhotos += text + "<hr align=middle width=50%>" ; }
				if (c != null && !c.isClosed()) c.close();
				
				s = "" ;
				File file ;
				if (!global) {
					s = "map9_" + _id + ".jpg" ;
					filePath = dirPath + s ; file = new File(filePath) ;
					if(!file.exists()) {
						s = "map_" + nameFile + ".jpg" ;
						filePath = dirPath + s ;
						file = new File(filePath) ;
					}
					if (file.exists()) {
						counter ++ ;
						s = "<a href=\"family://viewmap:" + _id + "," + _id + "\"><img border=0 width=300 alt=\"" + name  + 
					     		"\" src=file://" + filePath + "></a>" ;
						s += "<br>" ;
						// Doubling apostrophes keeps names like "Gray's ..." inside the SQL string
						// literal.
						String sql_b = "select c.g_comments as comments from ShapefileComments as c, ShapefileIndex as i where i.g_key = '" + 
								name.replace("'", "''") + "' and c.g_keyint = i.g_keyint" ;
						c = myDataBase.rawQuery( sql_b, null ); if (c == null) return "DB Error 5" ;
						if (c.moveToFirst()) {
							do {
								s += c.getString(c.getColumnIndex("comments")) + "<br>" ;
							}while (c.moveToNext()) ; }
						 if (c != null && !c.isClosed()) c.close();
						String map_comments = s ;
						s = map_comments + "<hr align=middle width=50%>" ;
					}else {
						s = "<a href=\"new://map,"+nameFile+"\"><img src=map.png></a><br>" ;
					}
				}
				 
			    // Each subspecies row becomes "<b>name:</b> range"; with no rows, the page states
			    // the species is monotypic instead.
			    sql = "SELECT * FROM SubSpecies where _id = \""+_id+"\"";
				c = myDataBase.rawQuery( sql, null );
				if (c == null) return "DB Error 6" ;
				String subspecies = "" ;
				if (c.moveToFirst()) {
					do {
						subspecies += "<b>"+c.getString(c.getColumnIndex("subspecies")) + ":</b> " +
								c.getString(c.getColumnIndex("range1"))+ "<br>" ;
						
					}while (c.moveToNext()) ; }
				 if (c != null && !c.isClosed()) c.close();
				 
				 String List_Subspecies = "" ;
				 if (!subspecies.equals("")) {	String h2 = "<hr><center><b><u><font size=+1>"+myContext.getString(R.string.field_subspecies)+"</font></u></b></center><br>" ;
			 		h2 += subspecies ;
			 		List_Subspecies = h2 + "<hr><br>" ;
				  }else {
					  String h2 = "<div align=left><b>"+myContext.getString(R.string.field_subspecies)+": </b>monotypic</div>\n";
					  List_Subspecies = h2 ;
				 }
				 
			     // Builds "Country(info), " for each country row; the trailing ", " after the last
			     // entry is kept.
			     sql = "SELECT Countries.country as country, info FROM ByCountry, Countries where ByCountry._id = "+ _id+
			    		" AND Countries._id = ByCountry.country" ;
				 c = myDataBase.rawQuery( sql, null );
				 if (c == null) return "DB Error 7" ;
				String countries = "" ;
				 if (c.moveToFirst()) {
						do {
							countries += c.getString(c.getColumnIndex("country"))  ;
							 String info = c.getString(c.getColumnIndex("info")) ;
							if ( info != null && !info.equals("") ) countries += "("+info + ')'; 
							countries += ", " ;
						}while (c.moveToNext()) ; }
				 if (c != null && !c.isClosed()) c.close();

				 String sounds = "" ;
				 String purchasedSounds = "" ;
				 sql = "SELECT SoundFiles._id as soundId, license FROM GlobalBirdData, SoundFiles where " + (soundPro ? "" : " license != '4' AND ") +
				 		"GlobalBirdData._id = SoundFiles._id2  AND GlobalBirdData._id = "+_id+"" ;
		    	 c = myDataBase.rawQuery( sql, null );
		    	 if (c == null) return "DB Error 8" ;
		    	 if (c.moveToFirst()) {
					do {
						 fName = nameFile + "_"+c.getString(c.getColumnIndex("soundId"))+".mp3" ;
						 String dirPath2 = myContext.getFilesDir()+"/" ;
						 file = new File(dirPath2 +fName) ;
						 int license = c.getInt(c.getColumnIndex("license")) ;
						 String pref ;
						 if (file.exists()){
							 counter ++ ;
							  pref = "<a href=mp3player://"+fName+"><img src=mp3x.png></a> " ;
						 }else { pref = "<a href=new://"+fName+(license  == 4 ? 'X' : "")+"><img src=mp3.png></a> " ; }
						 // License-4 sounds are listed on their own line of purchased sounds; all
						 // others go on the normal sounds line.
						 if (license == 4 ) { purchasedSounds += pref; } else { sounds += pref ; }
					}while (c.moveToNext()) ; }
				 if (c != null && !c.isClosed()) c.close();
				 if (!sounds.equals("")) sounds = "<div align=left><b>"+myContext.getString(R.string.field_sounds)+":</b> " + sounds + "</div>\n" ;
				 if (!purchasedSounds.equals("")) purchasedSounds = "<div align=left><b>"+myContext.getString(R.string.field_purchased_sounds)+":</b> " + purchasedSounds + "</div>\n" ;
			
				  String desc = null ; 
				  // Looks up the genus description in Categories by the taxo1 value from the main
				  // row; no match leaves desc empty.
				  sql = "SELECT description from Categories where name = '"+taxo1+"'" ;
				  c = myDataBase.rawQuery( sql, null );
				  if (c == null) return "DB Error 11" ;
				  if (c.moveToFirst()){
					  desc = c.getString(c.getColumnIndex("description")) ;
					  desc += "<hr width=50%>" ;
				  }else { desc = "" ; }
				  if (c != null && !c.isClosed()) c.close();
				  // Only non-global packages add " (Americas)" to the countries heading.
				  String countriesTitle = global ? "" : " (Americas)" ;
				  if ( nonFreePhotos != "") { nonFreePhotos = "<br><center><b>Additional Media</b></center><br>" + nonFreePhotos; }
				  // Decides whether to show the link to locations where the species is mentioned;
				  // _id must parse as an int.
				  Boolean localLists = hasLocations( Integer.parseInt(_id) ) ; 
				  html = 
						 Globals.htmlhead(!dm) +
						 "<center>" +
						 "<h3>" +"<a href=bird://b"+_id+"><img src=left.png border=0></a> &nbsp; "+ name + " &nbsp; <a href=bird://a"+_id+"><img src=right.png border=0></a>" + "</h3>" +
						 ( pkg.endsWith("brazil") ? portuguese + "<br>" : "" ) + 
						 taxo + "</center>" +
						 "<br>\n" +

						 freePhotos + 
						 desc +
						 s + 
						 (localLists ? "<a href=favs://"+_id+">"+ myContext.getString(R.string.mentioned) +"</a><br><br>" : "") +
						 "<div align=left><b>"+myContext.getString(R.string.field_order)+":</b> " + 
						 category + "</div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_family_Latin)+":</b> <a href=\"back://" + famil +" -x\">" + famil +"</a></div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_family_English)+":</b> " + eng + "</div>" + '\n' +
						 "<div align=left><b>"+myContext.getString(R.string.field_other_names)+":</b> " + name2 + "</div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_breeding)+":</b> "+ range1  + " <a href=\"family://info,"+
						 _id + "\">?</a></div>\n<div align=left><b>"+myContext.getString(R.string.field_nonbreeding)+":</b> "+ range2 + "</div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_IUCN_status)+":</b> " + iucn + " (" + iucnLookup( iucn ) + ")" + "</div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_described_by)+":</b> "+ describedBy + "</div>\n" +
						 (global ? "" : "<div align=left><b>eBird:</b> <a href=ebird://" + ebirdId + ">" + ebirdId +"</a></div>\n") +
						 "<div align=left><b>"+myContext.getString(R.string.field_German)+":</b> "+ german + "</div>\n" +
						 "<div align=left><b>"+myContext.getString(R.string.field_French)+":</b> "+ french + "</div>" + '\n' +	
						 "<div align=left><b>"+myContext.getString(R.string.field_Chinese)+":</b> "+ chinese + "</div>" + '\n' +
						 "<div align=left><b>"+myContext.getString(R.string.field_Japanese)+":</b> "+ japanese + "</div>" + '\n' +
						 "<div align=left><b>"+myContext.getString(R.string.field_Russian)+":</b> "+ russian + "</div>" + '\n' +
						 "<div align=left><b>"+myContext.getString(R.string.field_Spanish)+":</b> "+ spanish + "</div>" + '\n' +	
						 "<div align=left><b>"+myContext.getString(R.string.field_Portuguese)+":</b> "+ portuguese + "</div>" + '\n' +	
						 sounds + 
						 purchasedSounds +
						 List_Subspecies + 
						 (!pkg.contains("birding") ? "<b><u>" + myContext.getString(R.string.field_Countries) + countriesTitle + "</u>: </b> " + countries + "</div> <br> \n" : "") +
						 nonFreePhotos +
						 (counter > 0 ? "<br><center><form method=GET action=delete://"+_id+"><input type=submit name=enter value=\""+ 
								 myContext.getString(R.string.delete_media) +"\"></form></center>"+"<br>" : "") +
						 "</div>" +
						 "</body></html>" ;
		}else {
			// No matching row: a short page in the same HTML frame, with the localized not-found
			// text.
			html = Globals.htmlhead(!dm) + myContext.getString(R.string.species_not_found) + "</div></body></html>" ;
		}
		if (c != null && !c.isClosed()) c.close();
		return html ;	
	}
	
	/**
	 * Records a played sound with the current time; "replace into" overwrites an earlier row with
	 * the same _id, so replaying a sound updates its timestamp. It does nothing unless the user
	 * has pro or soundPro.
	 */
	void addToRecent(String _id )
	{
		if (!pro && !soundPro) return ;
		String sql = "replace into recentMP3 (_id, played ) values ( "+_id+", CURRENT_TIMESTAMP )" ;
		myDataBase.execSQL(sql);
	}
	
	/**
	 * Records a species view the same way, as an upsert keyed by _id, for every user.
	 */
	void addToRecentViews(String _id )
	{
		String sql = "replace into recentVIEW (_id, viewed ) values ( "+_id+", CURRENT_TIMESTAMP )" ;
		myDataBase.execSQL(sql);
	}
	
	// drop all that is older than 2 weeks
	void deleteNotSoRecent(String what )
	{	String table = "recentMP3" ;
		String column = "played" ;
		// "views" prunes recentVIEW by viewed; any other value prunes recentMP3 by played, and
		// only for pro users. CURRENT_TIMESTAMP and datetime() both produce "YYYY-MM-DD HH:MM:SS"
		// text, so comparing the strings orders them by time.
		if (what.equals("views") ) { table = "recentVIEW" ; column = "viewed" ; }
		else { 	if (!pro) return ;}
		String sql = "delete from " + table + " where " + column + " < datetime('now', '-14 days')" ;
		myDataBase.execSQL(sql);
	}
	
	/**
	 * Returns the 30 most recently played sounds as a single "Recent Sounds" group, newest first,
	 * or null when none are recorded.
	 */
	public List<Genre>  showRecent() 
	{ 
	   Cursor c = null ;
	   List<Genre> LG = null;
	   c = myDataBase.rawQuery( "select b.name as name, mp3._id as mp3  from recentMP3 as mp3, SoundFiles as s, GlobalBirdData as b where s._id2 = b._id and s._id = mp3 order by played DESC limit 30", 
			   null );
	   List<Artist> LA1 = null ;
	   if (c != null && c.moveToFirst()) {
		   do { 
			 String name = c.getString(c.getColumnIndex("name")) ; 
			 String _id = c.getString(c.getColumnIndex("mp3")) ; 
			 // The label joins the species name and the sound id with " _", for example "Grey
			 // Heron _55".
			 Artist a1 = new Artist(  name + " _" + _id, ARTIST_VIEW_TYPE); 
			 if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
			 LA1.add( a1 ) ; 
			 if (!c.moveToNext()) { 
			  	LG = new ArrayList<Genre>() ; LG.add( new Genre( "Recent Sounds", LA1, 0) );
			  	LA1 = null ;
			  	break ; 
			  }
		   }while (true);
	    }
	    if (c != null && !c.isClosed()) c.close();
	    return LG ;
	}
	
	/**
	 * Returns the 30 most recently viewed species as a single group titled by
	 * R.string.action_recents, labelled "Name (Genus species)" like the other lists so the same
	 * row handling applies; null when nothing has been viewed.
	 */
	public List<Genre>  showRecentVIEWS() 
	{ 
	   Cursor c = null ;
	   List<Genre> LG = null;
	   c = myDataBase.rawQuery( "select b.name as name, b.taxo1 as taxo1, b.taxo2 as taxo2 from recentVIEW as rv, GlobalBirdData as b where b._id = rv._id order by viewed DESC limit 30", 
			   null );
	   List<Artist> LA1 = null ;
	   if (c != null && c.moveToFirst()) {
		   do { 
			 String name = c.getString(c.getColumnIndex("name")) ; 
			 String taxo1 = c.getString(c.getColumnIndex("taxo1")) ;
			 String taxo2 = c.getString(c.getColumnIndex("taxo2")) ;
			 Artist a1 = new Artist(  name + " ("+ taxo1 + " " + taxo2 + ")", ARTIST_VIEW_TYPE); 
			 if (LA1 == null ) LA1 = new ArrayList<Artist>() ; 
			 LA1.add( a1 ) ; 
			 if (!c.moveToNext()) { 
			  	LG = new ArrayList<Genre>() ; 
			  	LG.add( new Genre( myContext.getString(R.string.action_recents), LA1, 0) );
			  	break ; 
			  }
		   }while (true);
	    }
	    if (c != null && !c.isClosed()) c.close();
	    return LG ;
	}
	
	/**
	 * Returns one count as text. what 1 counts sounds without license '4', 3 counts species, 4
	 * counts distinct species having free photos, 5 counts non-free photos, and any other value
	 * counts free photos. Example: what 4 builds "SELECT count( distinct species_id ) as c FROM
	 * Photos where free = 'Y'".
	 */
	public String getCounts(int what) 
	{ String s = "", sql_a ;
		sql_a =what == 4 ? "SELECT count( distinct species_id )" : "SELECT count(*)" ;
		sql_a += " as c FROM " ;
		if (what == 1) { sql_a += "SoundFiles";
		}else { if (what == 3 ){ sql_a += "GlobalBirdData";
				}else { sql_a +=  "Photos where free = " + (what == 5 ? "\'N\'" : "\'Y\'"); }
		}
		String sql3 = what == 1 ? sql_a + " WHERE license != '4'" : sql_a ;
		
		Cursor c = myDataBase.rawQuery( sql3, null );
		if (c == null) return "DB Error 9" ;
		if (c.moveToFirst()) {
			do { s = c.getString(c.getColumnIndex("c")) ; } while (c.moveToNext()) ;
		}
		if (c != null && !c.isClosed()) c.close();
		return s ;
	}
	
	/**
	 * Returns two HTML parts for one sound id: [0] holds the species and recording details and [1]
	 * the license text. Both stay null when the id matches nothing. For license "4", date and
	 * location are omitted and the license part is an all-rights-reserved notice.
	 */
	public String[] getSounds(String id)
	{	String[] html = new String[2] ;
		String sql3 = "SELECT * FROM SoundFiles, GlobalBirdData where GlobalBirdData._id = SoundFiles._id2 and SoundFiles._id  = ?" ; 
	    Cursor c = myDataBase.rawQuery( sql3, new String[] { id } );
	    if (c != null) { 
	    	if (c.moveToFirst()) {
	    		String author = c.getString(c.getColumnIndex("author")) ;
	    		String date = c.getString(c.getColumnIndex("date")) ;
	    		String country = c.getString(c.getColumnIndex("country")) ;
	    		String location = c.getString(c.getColumnIndex("location")) ;
	    		String comments = c.getString(c.getColumnIndex("comments")) ;
	    		String name = c.getString(c.getColumnIndex("name")) ;
	    		String taxo1 = c.getString(c.getColumnIndex("taxo1")) ;
	    		String taxo2 = c.getString(c.getColumnIndex("taxo2")) ;
	    		String license = c.getString(c.getColumnIndex("license")) ;
	    		String s = "<a href=\"back://"+taxo1+" x\">"+taxo1+"</a> " ;
	    		s = (dm ? "<font color=white>" : "<font color=black>") + "<center><font size=+1><b>" + name + "</b><br>("+ s + taxo2 +")</font></center>" ; 
	    		s += "<b>"+myContext.getString(R.string.media_recorder)+"</b>: " + author ;
	    		if (!"4".equals(license)) {
	    			s += "<br><b>"+myContext.getString(R.string.media_date)+"</b>: " + date ;
	    		    s += "<br><b>"+myContext.getString(R.string.media_location)+"</b>: " + location + " - "+ country ;
	    		}
	    		s += "<br><b>"+myContext.getString(R.string.media_comments)+"</b>: " + comments 	;
	    		html[0] = s ;
	    		
	    		String[] licenses = { 	"<a href=https://creativecommons.org/licenses/by-nc-sa/3.0/legalcode>Attribution-NonCommercial-ShareAlike</A> (BY-NC-SA)",
	    				"<a href=https://creativecommons.org/licenses/by-nc-nd/3.0/legalcode>Attribution-NonCommercial-NoDerivs</A> (BY-NC-ND)",
	    				"<a href=https://creativecommons.org/licenses/by-sa/3.0/legalcode>Attribution-ShareAlike</A> (BY-SA)" } ;
	    		// License code picks the entry in licenses: "1" gives index 0 (BY-NC-SA), "0"
	    		// gives index 2 (BY-SA), and any other code gives index 1 (BY-NC-ND).
	    		if (license == null) { license = "3"; } 
	    		int what = 1 ;
	    		if (license.equals("1")){ what = 0 ; }
	    		if (license.equals("0")){ what = 2 ; }
	    		// The term lines are chosen by code. Example: "3" gives the BY-NC-ND name with the
	    		// NonCommercial and NoDerivatives terms and no Adapt line, while "0" gives BY-SA
	    		// with the Adapt line only.
	    		Boolean b1 = license.equals("3"), b2 = license.equals("1"), b3 = license.equals("0") ;
	    		
	    		String what1 = b1 || b2 ? "<b>NonCommercial</b> — You may not use the material for commercial purposes.<br>\n" : "" ;
	    		String what2 = b1 ? "<b>NoDerivatives</b> — If you remix, transform, or build upon the material, you may not distribute the modified material.<br>\n" : "" ;
	    		String what3 =  b3 || b2 ? "Adapt — remix, transform, and build upon the material<br>\n" : "" ;
	    		
	    		if (license.equals("4")) {
	    			html[1] = (dm ? "<font color=white>" : "<font color=black>") + "&copy; All rights reserved." ;
	    		}else {
	    		  html[1] =  (dm ? "<font color=white>" : "<font color=black>") + "<hr width=50% align=middle><p>This file is licensed with a Creative Commons " + licenses[what] + ":\n\n" +
	    			"\nYou are free to:<br>\n" +
	    			"Share — copy and redistribute the material in any medium or format<br>\n" +
	    			what3 +
	    			"The licensor cannot revoke these freedoms as long as you follow the license terms.<br>\n<br>\n" +
	    			"Under the following terms:<br>\n<br>\n" +
	    			"<b>Attribution</b> — You must give appropriate credit, provide a link to the license, and indicate if changes were made. You may do so in any reasonable manner, but not in any way that suggests the licensor endorses you or your use.<br>\n" +
	    			what1 +
	    			what2 +
	    			"<b>No additional restrictions</b> — You may not apply legal terms or technological measures that legally restrict others from doing anything the license permits.<br><!--</td></tr></table>-->\n" ;
	    }
	    }
	    } if (c != null && !c.isClosed()) c.close();
	    return html ;
	}
	
	/**
	 * True when at least one Location is linked to the species through BirdIndex.code5; false when
	 * none is, or when no cursor comes back.
	 */
	public Boolean hasLocations( Integer _id)
	{	String sql3 = "SELECT count(*) as cnt FROM Location, BirdIndex, GlobalBirdData where BirdIndex._id = GlobalBirdData._id AND" +
				" BirdIndex.code5 = Location._id AND GlobalBirdData._id = "+ _id+ " order by Location.name" ; 
		Cursor c = myDataBase.rawQuery( sql3, null );
		Boolean i = false ;
		if (c != null && c.moveToFirst()) { 
			int x = c.getInt(c.getColumnIndex("cnt")) ;
			i = x > 0 ;
		}
		if (c != null && !c.isClosed()) c.close();
	    return i ;
	}
	
	/**
	 * Lists locations as groups. If id >= 0, it lists the locations linked to that species under
	 * the species name. Otherwise it lists all locations grouped by area (translated by
	 * areaLookup) when area is non-zero, or by dept. favourites < 0 filters on an amenity column,
	 * for example -1 gives "_byRoad = 1" and -3 gives "_by4x4 = 1". favourites > 0 keeps rating >=
	 * favourites, and 0 applies no filter.
	 */
	public List<Genre> getLocations( Integer id, Integer area, Integer favourites)
	{	
		List<Genre> LG = null ;
		String order = null ;
		if (area != 0) { order = "area" ; }else { order = "dept"; }	
		String sql3 ; 
		if ( id >= 0 ) {
				 sql3 = "SELECT DISTINCT GlobalBirdData.name AS fld1, Location.name FROM Location, BirdIndex, GlobalBirdData where BirdIndex._id = GlobalBirdData._id AND" +
		    		" BirdIndex.code5 = Location._id AND GlobalBirdData._id = "+ id +" order by Location.name" ; 
		}else {
			sql3 = "SELECT DISTINCT " + order + " as fld1, name FROM Location " +
					(favourites < 0 ? ("WHERE _" + iconsNames[ -(favourites+1) ] + "= 1") : ((favourites > 0) ? "WHERE rating >= "+ favourites : "")) +
					" order by " + order + ", name" ;
		}
	  	Cursor c = myDataBase.rawQuery( sql3, null );
	  	String prevFamily = null ; List<Artist> LA1 = null ; 
	    if (c != null && c.moveToFirst()) {
			   do { String family = c.getString(c.getColumnIndex("fld1")) ;
			   	String name = c.getString(c.getColumnIndex("name"));
				// Grouping compares the translated area names, so codes missing from areaLookup
				// all become "" and form one unnamed group when adjacent.
				if (area != 0) family = areaLookup(family);
		   		Artist a1 = new Artist(name, LOC_VIEW_TYPE);
		    	if ( prevFamily != null && !prevFamily.equals(family) ) {
		    		if (LG == null ) LG = new ArrayList<Genre>() ;
		    		LG.add( new Genre(prevFamily, LA1, 0) );
		    		LA1 = null ;
		    	}
		    	if (LA1 == null ) LA1 = new ArrayList<Artist>() ;
		    	LA1.add( a1 ) ;
		    	if (!c.moveToNext()) { 
		    		if (LG == null ) LG = new ArrayList<Genre>() ;
		    		LG.add( new Genre(family, LA1, 0) );
		    		LA1 = null ;
		    		break ; 
		    	}
		    	prevFamily = family ; 
			   }while (true);
	    }
	    if (c != null && !c.isClosed()) c.close();
	   return LG;
	}
	
	/**
	 * Birding sites rated minRating or more, each as { name, lat, long }, for the sites map.
	 */
	public List<String[]> getSites(Integer minRating)
	{	List<String[]> sites = new ArrayList<String[]>() ;
		Cursor c = myDataBase.rawQuery( "SELECT name, lat, long FROM Location where rating >= ? order by name", new String[] { minRating.toString() } );
		if (c != null && c.moveToFirst()) {
			do { sites.add( new String[] { c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("lat")), c.getString(c.getColumnIndex("long")) } ) ;
			}while (c.moveToNext());
		}
		if (c != null && !c.isClosed()) c.close();
		return sites ;
	}

	/**
	 * Lists text pages grouped by category in the Page table's sort order; a category that appears
	 * again after a different one forms a second group. Returns null for an empty table.
	 */
	public List<Genre> getChapters() 
	{List<Genre> LG = null ;
		String sql = "SELECT category, name FROM Page order by sort"  ; 
	    Cursor c = myDataBase.rawQuery( sql, null );
	 
	    String prevCategory = null ; List<Artist> LA1 = null; 
	    if (c != null && c.moveToFirst()) {
		    do { 
			 String name = c.getString(c.getColumnIndex("category")) ; 
			 String chapter = c.getString(c.getColumnIndex("name")) ; 
			 Artist a1 = new Artist(  chapter, LOC_VIEW_TYPE); 
		 	if ( prevCategory != null && !prevCategory.equals(name) ) {
		 		if (LG == null ) LG = new ArrayList<Genre>() ;
		 		LG.add( new Genre(prevCategory, LA1, 0) );
	  			LA1 = null;
  			}
		 LA1 = LA1 != null ? LA1 : new ArrayList<Artist>() ; LA1.add( a1 ) ; 
		 if (!c.moveToNext()) { 
			 LG = LG != null ? LG : new ArrayList<Genre>() ;
		  	 LG.add( new Genre( name, LA1, 0) );
		 	break ; }
		prevCategory = name  ; 
		}while (true);
	    }
	    if (c != null && !c.isClosed()) c.close();
	    return LG ;
	}
	
	/**
	 * Returns a text page matched by name or _id, wrapped in the HTML frame, or null when none
	 * matches. For birding packages, menuPref picks which side of each "A=B" link label is kept.
	 */
	public String getPage(String page)
	{
		String sql = "SELECT * FROM Page where name = ? OR _id = ?" ; 
		Cursor c = myDataBase.rawQuery(sql, new String[] { page, page }); if (c == null) return "DB Err2" ;
		if (c.moveToFirst()) {
			String pageText = c.getString(c.getColumnIndex("page")); 
			if (c != null && !c.isClosed()) c.close();
			if (pkg.contains("birding")) {
				Boolean bb = PreferenceManager.getDefaultSharedPreferences(myContext).getBoolean("menuPref", false) ;
				pageText = selectNames(pageText, bb ? 1 : 2) ;
			}
			return Globals.htmlhead(!dm) + "<center><b>"+page+"</b></center>" + pageText + "</div></body></html>" ;
		}
		if (c != null && !c.isClosed()) c.close();
		return null ;
	}
	
	/**
	 * Rewrites links whose text has the form "A=B" to keep A (choice 1) or B (any other choice).
	 * Example: "<a href=x>Condor=Kondor</a>" with choice 1 becomes "<a href=x>Condor</a>". Group 2
	 * cannot contain '=' or '<', so the split falls at the first '='. quoteReplacement keeps any $
	 * or \ in the text literal.
	 */
	public String selectNames(CharSequence input, int choice) {  
	    final String regex = "(<a[^>]*>)([^=<]*)=([^<]*)(</a>)";  
	    Pattern mypat = Pattern.compile(regex);  
	    Matcher mymatch = mypat.matcher(input);  
	    StringBuffer output = new StringBuffer(input.length());  
	    while (mymatch.find()) {  
	        mymatch.appendReplacement(output,Matcher.quoteReplacement(mymatch.group(1) +  
	                                  mymatch.group(choice ==1 ? 2 : 3) + mymatch.group(4) ));  
	    }  
	    mymatch.appendTail(output);  
	    return output.toString();  
	}
	
	/**
	 * Builds the HTML page for one location found by _id or name, or a plain "Unknown location id"
	 * message. It shows contact details, information, directions, a route link from lat/long, and
	 * the location's photos. Birding packages also get a row of rating stars and amenity icons,
	 * and have their text passed through selectNames.
	 */
	public String getLocation(String id)
	{
		String html = null ;
		int counter = 0 ;
		String dirPath = myContext.getFilesDir()+"/" ;
		int[] icons={0,0,0,0,0,0,0,0,0,0,0,0} ;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		
		String sql = "SELECT * FROM Location where _id = ? OR name = ?" ; 
		Cursor c = myDataBase.rawQuery(sql, new String[] { id, id }); if (c == null) return "DB Err2" ;
	 
		if (c.moveToFirst()) {
			Integer i = 0 ; String s = "", prefix = "", pref ;
			id = c.getString(c.getColumnIndex("_id")) ;
			String name = c.getString(c.getColumnIndex("name")) ;
			
			String website = c.getString(c.getColumnIndex("website")) ;
			String email = c.getString(c.getColumnIndex("email")) ;
			String facebook = c.getString(c.getColumnIndex("facebook")) ;
			String tel1 = c.getString(c.getColumnIndex("telephone1")) ;
			String tel2 = c.getString(c.getColumnIndex("telephone2")) ;
			String tel3 = c.getString(c.getColumnIndex("telephone3")) ;
			String lat = c.getString(c.getColumnIndex("lat")) ;
			String lon = c.getString(c.getColumnIndex("long")) ;
			String altitude = c.getString(c.getColumnIndex("altitude")) ;
			String address = c.getString(c.getColumnIndex("address")) ;
			String information = c.getString(c.getColumnIndex("information")) ;
			String directions = c.getString(c.getColumnIndex("directions")) ;
			Integer rating = c.getInt(c.getColumnIndex("rating")) ;
			
			Boolean bb ;
			if ( pkg.contains("birding") ) {
				bb = prefs.getBoolean("menuPref", false) ;
				information = selectNames(information, bb ? 1 : 2) ;
				directions = selectNames(directions, bb ? 1 : 2) ;
			    // The marker "dQz" becomes "d" in dark mode and is removed otherwise, so one
			    // stored text serves both themes.
			    information = information.replace("dQz", (dm ? "d" : ""));
			    directions = directions.replace("dQz", (dm ? "d" : ""));
			}
			
			// Copies each non-zero "_" + iconsNames[i] column into icons[i]; the loop must finish
			// before the cursor is closed just below.
			i = 0 ;
			while ( i < iconsNames.length ) {
				int val = c.getInt(c.getColumnIndex("_"+ iconsNames[i]));
				if (val != 0) icons[i] = 1 ;
				i ++ ;
			}
			while (c != null && !c.isClosed()) c.close();
			
			sql = "SELECT * FROM LocationPhotos where loc_id = \""+id+"\"" ;
			c = myDataBase.rawQuery( sql, null );
			if (c == null) return "DB Err4" ;
			if (c.moveToFirst()) {
				do {
					String _id = c.getString(c.getColumnIndex("_id")) ;
					String fName = "loc_" + _id + ".jpg" ; 
					String filePath = dirPath + fName ; 
					File file = new File(filePath) ;
					if (file.exists()) { s += "<img src=file://"+dirPath+fName+">" ; 
					}else {
						s += "<a href=\"new://loc_"+_id +"\"><img src=jpeg_800.png></a>" ;
					} 
					String descrip = c.getString(c.getColumnIndex("description")) ;
					if ( descrip != null && !descrip.equals("") ) s +=  "<br>" + descrip;
					pref = "<hr align=middle width=50%>";
				    prefix  += s + pref ;
				    s = "" ; counter ++ ;
				}while (c.moveToNext()) ; 
		    }
			String prefix4 = prefix ;
			prefix = "" ;
			
			if (c != null && !c.isClosed()) c.close();
			// Latitude and longitude are joined with an encoded comma (%2C) to form the
			// destination of the route link.
			String locations = "https://www.google.com/maps/dir/?api=1&destination=" + lat + "%2C" + lon ;
			String detail = "" ;
			if ( pkg.contains("birding")) {
			   i = 1 ;
			   s = "" ;
			   // One star image per rating point: rating 3 gives three images, and 0 or less gives
			   // none.
			   while ( i <= rating ) { s += "<img height=25 src=ICON_rating.bmp>" ; i ++ ; }
			   s += " " ;
			   i = 0 ;
			   while (i < iconsNames.length ) {
				   if (icons[i] != 0) s += "<img height=25 src=ICON_" + iconsNames[i] + ".bmp>"; 
				    i ++;
			   }
			   detail = "<table width=90% align=center><tr><td align=left>" + s + "</td><td align=right><b>Altitude: "+ altitude +"</b></td<</tr></table>" ;
			}
			String details = 
					"<div align=left><b>"+myContext.getString(R.string.field_website)+":</b> " + website + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_email)+":</b> " + email + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_facebook)+":</b> " + facebook + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_telephone)+"1:</b> " + tel1 + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_telephone)+"2:</b> " + tel2 + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_telephone)+"3:</b> " + tel3 + "</div>\n" +
					"<div align=left><b>"+myContext.getString(R.string.field_address)+":</b> " + address + "</div>\n" ;

			// Layout differs by package: birding packages show the icon and altitude table first
			// and the contact details after the information, while other packages show the contact
			// details and altitude first.
			html = Globals.htmlhead(!dm) + "<div align=center><b><font size=+1>" + name + "</font></b></div>" + detail + (pkg.contains("birding") ? "" : (details + "<div align=left><b>"+myContext.getString(R.string.field_altitude)+":</b> " + altitude + "</div>\n" )) +
					"<hr width=50% align=middle>\n" +
					"<div align=left>" + information +
					"</div>\n<hr width=50% align=middle>\n" +
					(pkg.contains("birding") ? details : "") +
					"<div align=left><b>"+myContext.getString(R.string.field_directions)+":</b> " + directions + "</div>\n" +
					"<br><a href=\"" + locations + "\">Driving Directions (Google Maps)</a> &nbsp; <a href=\"" + locations + "&travelmode=transit\">By Bus</a><br><br>" +
					prefix4 +
					(counter > 0 ? "<br><center><form method=GET action=delete://"+id+"><input type=submit name=enter value=\""+
							myContext.getString(R.string.delete_media)+"\"></form></center>"+"<br>" : "") +
					"</div>" +
					"</body></html>" ;
			
		}else {
			 if (c != null && !c.isClosed()) c.close();
			 html = "Unknown location id '" + id + "'." ;
		}
		
		return html ;
	}

	
	/**
	 * Case-insensitive glossary lookup that also tries the singular of a word ending in "s".
	 * Example: "Lores" is looked up as "lores" or "lore". Returns the first matching description,
	 * or an error text that quotes the singular form when nothing matches.
	 */
	public String getGlossary(String id)
	{
		id = id.toLowerCase();
		String sql = "SELECT name, description FROM Glossary where LOWER(name) = ?" ; 
		String[] args = { id } ;
		if (id.endsWith("s")) { String idMinusS = id.substring(0, id.length() - 1) ;
			sql += "OR LOWER(name) = ?" ;
			args = new String[] { id, idMinusS } ;
			id = idMinusS ;
		}
	
		Cursor c = myDataBase.rawQuery(sql, args); if (c == null) return "DB Err2" ;
		if (c.moveToFirst()) {
			String description = c.getString(c.getColumnIndex("description")); 
			if (c != null && !c.isClosed()) c.close();
			return description ; 
		}
		if (c != null && !c.isClosed()) c.close();
		
		return "Errpr: gloasary '" + id + "'." ;
	}
}
