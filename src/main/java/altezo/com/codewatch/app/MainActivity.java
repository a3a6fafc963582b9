/*
 * Hosts the app's single screen: a left drawer holding the code list, a main container and a right
 * drawer, into which fragments for viewing, editing, adding and searching codes are swapped.
 * Launch and new intents go through processIntent, which shows the home fragment for ACTION_MAIN
 * and the editor for anything else; gallery, camera, barcode-scan and speech results come back
 * through onActivityResult and end up in the same editor or viewer loaders. Every loader builds a
 * fresh fragment, packs its arguments with a displayMethod, and routes it to the main container, a
 * frameless dialog or the right drawer. setFragment records which fragment fills the main
 * container, and onBackPressed uses that to decide between returning home and leaving. The options
 * menu also backs codes up to a CSV file and restores them with an AsyncTask that shows progress
 * and reports back through a Handler.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import altezo.com.codewatch.R;
import altezo.com.codewatch.helpers.DataStorage;
import altezo.com.codewatch.helpers.DbConnector;
import altezo.com.codewatch.helpers.DownloadBitmapTask;
import altezo.com.codewatch.objs.ObjCode;
import altezo.com.codewatch.objs.ObjImage;
import altezo.com.codewatch.objs.ObjQR_Code;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends ActionBarActivity {

	/**
	 * Set on the first onPrepareOptionsMenu call; nothing in this class reads it afterwards.
	 */
	private boolean menuInitiated = false;

	/**
	 * Lets an activity hand over its own Toolbar so getActionBarView can skip looking up the
	 * action bar container by resource name.
	 */
	public static interface IToolbarHolder
	{
		Toolbar getToolbar();
	}

	public DrawerLayout drawerLayout;

	public MyApplication myApp;

	private FragmentHome fragmentHome;
	private FragmentCodeList fragmentCodeList;
	private FragmentGoogleImages fragmentGoogleImages;
	/**
	 * Built here so the field is non-null before any loader runs; loadQRCodeItems replaces it with
	 * a new instance each time.
	 */
	public FragmentQRCodeItems fragmentQRCodeItems = new FragmentQRCodeItems();
	private FragmentCodeView fragmentCodeView;
	private FragmentCodeViewEdit fragmentCodeViewEdit;
	
	/**
	 * Holds the menu last passed to onPrepareOptionsMenu.
	 */
	private Menu mMenu;

	public int action;
	/**
	 * Static, so the last title passed to restoreActionBar(String) is shared by every instance and
	 * restored by restoreActionBar().
	 */
	private static CharSequence mTitle;
	/**
	 * Starts false, so the onCreate call to startUp does the full setup; onNewIntent sets it true,
	 * after which startUp does nothing.
	 */
	private Boolean initialized = false;
	/**
	 * The fragment last placed in the main container by setFragment; onBackPressed compares it
	 * with fragmentHome.
	 */
	private Fragment currentFragment;

	public LinearLayout fragmentContainer;
	public LinearLayout fragmentContainerLeft;
	public LinearLayout fragmentContainerRight;

	public ActionBarDrawerToggle mDrawerToggle;

	public int screenWidth;
	public int screenHeight;

	/**
	 * Static base context, set in onCreate and used when building intents and reading the backup
	 * directory.
	 */
	private static Context context;

	/**
	 * Reruns startUp when posted; once initialized is true this does nothing.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			startUp();
		}
	};

	// Reacts to swipe gestures identified by msg.arg1
	private Handler swipeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int swipeID = msg.arg1;

			// Only SWIPE_LONG_CLICK does anything; other values are ignored.
			switch (swipeID) {
				case Constants.SWIPE_LONG_CLICK:
					myApp.MsgBox("LONG CLICK");
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else, because the backup reader and the edit and save intents use
		// this static context.
		context = this.getBaseContext();

		myApp = (MyApplication) this.getApplication();

		// The layout must be in place before the drawer and containers below can be found by id.
		setContentView(R.layout.activity_main);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
		fragmentContainerLeft = (LinearLayout) findViewById(R.id.fragmentContainerLeft);
		fragmentContainerRight = (LinearLayout) findViewById(R.id.fragmentContainerRight);

		mTitle = getTitle();

		// The database upgrade runs before startUp so that the code list loaded into the left
		// drawer reads the upgraded table.
		try {
			if(!isCurrentVersion())
			{
				upgradeDb();
				// Stores the running app version so the next launch passes isCurrentVersion and
				// skips the upgrade.
				DataStorage.saveIntInStorage(this, "currentVersion", MyApplication.getVersion(this));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		startUp();		
		// Runs after startUp so the containers and drawer exist; a launcher intent with
		// ACTION_MAIN puts the home fragment in the main container.
		processIntent(getIntent());
	}

	/**
	 * True only when both the stored version and the running app version are at least 18; for
	 * example a stored 17 with an app version of 20 gives false and triggers upgradeDb.
	 */
	private boolean isCurrentVersion() throws PackageManager.NameNotFoundException {

		boolean isCurrent = false;
		int currentVersion = 18;

		if(DataStorage.getIntFromStorage(this, "currentVersion") >= currentVersion && MyApplication.getVersion(this) >= currentVersion)
		{
			isCurrent = true;
		}		
		return isCurrent;
	}

	/**
	 * Adds three text columns to MyQRCodes and fills them with defaults, then reports the new
	 * version.
	 */
	private void upgradeDb() throws PackageManager.NameNotFoundException {

		String SQL_ADD_DATA_BITMAP_COL = "ALTER TABLE MyQRCodes ADD COLUMN dataBitmap text;";
		String SQL_ADD_COLOR_COL = "ALTER TABLE MyQRCodes ADD COLUMN color text;";
		String SQL_ADD_BITMAP_COL = "ALTER TABLE MyQRCodes ADD COLUMN bitmap text;";

		String SQL_ADD_DEFAULT_DATA = "UPDATE MyQRCodes SET dataBitmap=NULL, color='#490000', bitmap=NULL;";

		DbConnector myDb = new DbConnector(this, "code_watch", "MyQRCodes");

		// The statements run in order inside one try, so an exception on any ALTER skips the rest,
		// including the UPDATE that sets the default color; the database is closed and the message
		// shown either way.
		try{
			myDb.executeSql(SQL_ADD_DATA_BITMAP_COL);
			myDb.executeSql(SQL_ADD_COLOR_COL);
			myDb.executeSql(SQL_ADD_BITMAP_COL);

			myDb.executeSql(SQL_ADD_DEFAULT_DATA);

		}catch(SQLiteException ex)
		{
			Log.v("1Watch", "Failed to create column [{0}]. Most likely it already exists, which is fine.");
		}

		myDb.close();

		myApp.MsgBox("Application updated to version " + MyApplication.getVersion(this));
	}

	/**
	 * Builds the drawer, reads the screen size, loads the code list into the left drawer, and
	 * titles and colors the action bar, but only while initialized is false.
	 */
	public void startUp()
	{
		if(!initialized)
		{
			myApp = (MyApplication) getApplication();
			setUpDrawer();
			initUI();
			getScreenDimens();

			loadSideLeftNav();

			restoreActionBar(getResources().getString(R.string.app_name));
			fillActionBar(getResources().getColor(R.color.glass));
		}
	}

	/**
	 * Paints the action bar found by getActionBarView with a vertical gradient from black at the
	 * top to the given color at the bottom.
	 */
	public void fillActionBar(int color)
	{
		//Main Action Bar
		fillCustomGradient(getActionBarView(this), Color.parseColor("#000000"), color);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Clears first because this adds items by hand; ids 1 to 5 here are the ones matched in
		// onOptionsItemSelected.
		menu.clear();

		menu.add(0, 1, 0, "REVIEW APP");
		menu.add(0, 2, 0, "SHARE APP");
		menu.add(0, 3, 0, "HELP");

		menu.add(0, 4, 0, "BACKUP DATA");
		menu.add(0, 5, 0, "RESTORE FROM BACKUP");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Ids 1 to 5 are the items added in onCreateOptionsMenu; the checks after this switch
		// still run for every item, so the home button and the toolbar buttons are handled below.
		switch(item.getItemId()) {
			case 0:
				finish();
				break;
			case 1:
				reviewApp();
				break;
			case 2:
				shareApp();
				break;
			case 3:
				break;
			case 4:
				// outputCodes writes the backup that restoreFromBackUp later reads back; an
				// IOException is shown to the user instead of the confirmation.
				try {
					MyApplication.outputCodes();
					myApp.MsgBox("Codes Saved");
				} catch (IOException e) {
					myApp.MsgBox(e.toString());
					e.printStackTrace();
				}
				break;
			case 5:

				// One listener serves both buttons; only Yes starts the restore, No just closes
				// the dialog.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								Toast.makeText(MainActivity.this, "Restoring data from backup files.", Toast.LENGTH_LONG).show();
								restoreFromBackUp();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to restore back up data?").setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();

				break;
			default:
				break;
		}

		// Handle the action bar items
		int id = item.getItemId();

		// The home button closes whichever drawer is open, left first; with neither open it opens
		// the left drawer.
		if(id == android.R.id.home)
		{
			if (drawerLayout.isDrawerOpen(Gravity.LEFT))
			{
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
			else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
			{
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			else
			{
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		}
		else if (id == R.id.action_settings) {
		}else if(id == R.id.search_button) {
		}
		else if(id == R.id.edit_button)
		{
			//Edit Codes
			final ObjQR_Code objQR_code = FragmentCodeView.getCurrentCode();

			// The code comes from FragmentCodeView's static current code and goes to the editor as
			// the ObjQR_code extra, with the notification action set on the intent.
			Intent it = new Intent(context, FragmentCodeViewEdit.class);
			it.putExtra("ObjQR_code", objQR_code);

			it.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");

			loadCodeViewEdit(it, Constants.FRAGMENT_DISPLAY_STANDARD);
		}
		else if(id == R.id.delete_button)
		{
			//Delete Codes
			if(fragmentCodeViewEdit != null)
			{
				// The code is taken from the editor fragment last created by a loadCodeViewEdit
				// call; nothing happens when no editor has been loaded yet.
				final ObjQR_Code objQR_code = fragmentCodeViewEdit.getCurrentCode();

				if(objQR_code != null)
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:

									ObjQR_Code.deleteQRCode(MainActivity.this, objQR_code);

									loadSideLeftNav();
									// Loading the side list leaves currentFragment alone, so it ends
									// as fragmentHome and the next Back press leaves.
									loadHomeView();

									break;

								case DialogInterface.BUTTON_NEGATIVE:

									break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Are you sure you want to delete this code?").setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener).show();
				}else
				{
					myApp.MsgBox("Error Reading Code");
				}
			}
		}
		else if(id == R.id.save_button)
		{
			//Save Codes

			if(fragmentCodeViewEdit != null)
			{
				// Saves the code, rebuilds the left list so it includes the change, then shows the
				// saved code in the viewer in the main container.
				final ObjQR_Code objQR_code = fragmentCodeViewEdit.getCurrentCode();

				if(objQR_code != null)
				{
					saveCode(objQR_code);

					//Reload Side Nav
					loadSideLeftNav();

					//Load New QR Code
					Intent it = new Intent(context, FragmentCodeView.class);
					it.putExtra("ObjQR_code", objQR_code);

					it.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");

					loadCodeView(it, Constants.FRAGMENT_DISPLAY_STANDARD);

				}else
				{
					myApp.MsgBox("Error Reading Code");
				}
			}
		}
		// Returns false after every item, handled or not.
		return false;
	}

	private void reviewApp() {
		// Opens the store entry for this app's own package name through a market uri.
		Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setData(marketUri);
		startActivity(it);
	}

	private void shareApp() {

		String sData = "Download this wearable app from the playstore\n\n";
		sData += "https://play.google.com/store/apps/details?id=altezo.com.codewatch";

		if(sData != null && sData.length() > 0)
		{
			// The text is never empty here, so sharing always goes ahead, with an empty first
			// argument.
			MyApplication.shareFile_Text("", sData);
		}
	}

	private void restoreFromBackUp() {
		// Created on the UI thread, so handleMessage runs there and may reload fragments.
		// onPostExecute sends what 1 when every row was read, and 0 after a read error.
		Handler restoreHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				myApp.MsgBox(msg.what == 1 ? "Codes Loaded" : "Restore failed");

				loadSideLeftNav();
			}
		};

		try {
			// The constructor counts the backup rows on this thread, so a missing or unreadable
			// codes.csv throws here, the message is shown, and no task or progress dialog is
			// started.
			RestoreCodesFromBackup restoreCodesFromBackup = new RestoreCodesFromBackup(this, restoreHandler);
			restoreCodesFromBackup.execute();
		} catch (IOException e) {
			myApp.MsgBox(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Reads codes.csv from the app file directory, stores every row as a code in the background,
	 * and advances a progress bar whose maximum is the row count.
	 */
	public class RestoreCodesFromBackup extends AsyncTask<Void, Integer, Void>
	{
		int totalCodes = 0;
		int codesRestored = 0;
		/**
		 * Set in doInBackground when reading fails, and read in onPostExecute to choose the
		 * message sent to the handler.
		 */
		boolean failed = false;

		Handler handler;
		ProgressDialog progressDialog;

		public RestoreCodesFromBackup(Context context, Handler handler) throws IOException {
			super();

			this.handler = handler;

			progressDialog = new ProgressDialog(context);

			// Counting here, before execute, lets onPreExecute set the progress maximum; for a
			// file of 12 rows the bar runs from 0 to 12.
			totalCodes = getRestoreCount();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setTitle("Restoring codes from backup");
			progressDialog.setMessage("Restore in progress ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(totalCodes);
			progressDialog.show();

		}

		/**
		 * Reads the whole file only to count its rows, then closes it; loadCodesFromCsv opens it
		 * again to do the import.
		 */
		private int getRestoreCount() throws IOException {
			int result = 0;

			File backupDir = MyApplication.getAppFileDirectory(context);

			File csvFile = new File(backupDir, "codes.csv");

			CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(csvFile)));

			result = reader.readAll().size();

			reader.close();

			return result;
		}

		private void loadCodesFromCsv() throws IOException {

			File backupDir = MyApplication.getAppFileDirectory(context); 

			File csvFile = new File(backupDir, "codes.csv");

			// Each row must hold at least eight columns, in the order type, sender, title,
			// category, data, dataBitmap, color, bitmap; every value is trimmed before use.
			CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(csvFile)));

			String [] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				// nextLine[] is an array of values from the line

				codesRestored++;

				String type = nextLine[0].trim();
				String sender = nextLine[1].trim();
				String title = nextLine[2].trim();
				String category = nextLine[3].trim();
				String data = nextLine[4].trim();
				String dataBitmap = nextLine[5].trim();
				String color = nextLine[6].trim();
				String bitmap = nextLine[7].trim();

				ObjQR_Code objQR_code = new ObjQR_Code(type, sender, title, category, data, dataBitmap, color, bitmap);
				// Stored from the worker thread, one row at a time, in file order.
				ObjQR_Code.storeQRCode(context, objQR_code, true);

				// The count is raised before this call, so after the first row the bar shows 1,
				// and after the last it equals totalCodes when the file was not changed in
				// between.
				publishProgress(codesRestored);
			}

			reader.close();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// An IOException part way leaves the rows already stored in place, and
				// onPostExecute still runs and reports the failure.
				loadCodesFromCsv();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Runs on the UI thread, so it can touch the dialog.
			progressDialog.setProgress(values[0]);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground; the dialog is closed before the handler
			// message so the reloaded list is not hidden behind it.
			if(progressDialog !=null)
			{
				progressDialog.dismiss();
			}

			if(handler != null)
			{
				handler.sendEmptyMessage(failed ? 0 : 1);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This screen is already set up, so startUp skips drawer and action bar setup from now on.
		initialized = true;
		// Keeps getIntent in step with the intent being processed.
		setIntent(intent);		

		processIntent(intent);

		startUp();
	}	

	/**
	 * Stores the default display's size in pixels in screenWidth and screenHeight.
	 */
	private void getScreenDimens() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;
	}

	private void initUI() {
	}

	@Override
	public void onResume() {
		super.onResume();	
	}

	/**
	 * Replaces the left drawer content with a new code list; because it is not the main container,
	 * currentFragment is left as it was.
	 */
	public void loadSideLeftNav()
	{
		fragmentCodeList = new FragmentCodeList();
		setFragment(fragmentContainerLeft, fragmentCodeList);
	}

	//START FRAGMENT LOADERS//
	public void loadHomeView()
	{
		// A new home fragment each time; setFragment then makes it currentFragment, which lets the
		// next Back press leave the activity.
		fragmentHome = new FragmentHome();
		setFragment(fragmentContainer, fragmentHome);
	}

	/**
	 * Puts a code list in the main container instead of the left drawer.
	 */
	public void loadHomeView2()
	{
		fragmentCodeList = new FragmentCodeList();
		setFragment(fragmentContainer, fragmentCodeList);
	}

	/**
	 * Each loader below follows the same steps: new fragment, arguments including displayMethod,
	 * then a switch on displayMethod; a value matching none of the three cases builds the fragment
	 * but never shows it.
	 */
	public void loadCodeList(String searchFor, int displayMethod)
	{
		FragmentCodeList fragment = new FragmentCodeList();

		Bundle bundle = new Bundle();
		bundle.putString("searchFor", searchFor);
		bundle.putInt("displayMethod", displayMethod);

		fragment.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				//Main View - Full Screen

				setFragment(fragmentContainer, fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				//Show as Dialog

				showFragmentDialog(fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				//Show in Drawer on the right of the main view

				loadFragmentRight(fragment);

				break;
		}
	}

	public void loadCodeView(Intent intent, int displayMethod)
	{
		// The field is replaced on every call, so it always refers to the viewer created last.
		fragmentCodeView = new FragmentCodeView();

		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		bundle.putInt("displayMethod", displayMethod);

		fragmentCodeView.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragmentCodeView);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragmentCodeView);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragmentCodeView);

				break;
		}
	}

	public void loadNewCode()
	{
		// A null intent is still stored in the arguments, so the editor opens with no code data.
		Intent intent = null;
		loadCodeViewEdit(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
	}

	public void loadNewCode(Intent intent)
	{
		loadCodeViewEdit(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
	}

	public void loadCodeViewEdit(Intent intent, int displayMethod)
	{
		// Stored in the field so the delete and save buttons can ask this editor for its current
		// code.
		fragmentCodeViewEdit = new FragmentCodeViewEdit();

		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		bundle.putInt("displayMethod", displayMethod);

		fragmentCodeViewEdit.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragmentCodeViewEdit);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragmentCodeViewEdit);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragmentCodeViewEdit);

				break;
		}
	}

	/**
	 * Same as the intent version, but passes a scanned ObjCode under the key ObjCode instead of an
	 * intent.
	 */
	public void loadCodeViewEdit(ObjCode objCode, int displayMethod)
	{
		fragmentCodeViewEdit = new FragmentCodeViewEdit();

		Bundle bundle = new Bundle();
		bundle.putSerializable("ObjCode", objCode);
		bundle.putInt("displayMethod", displayMethod);

		fragmentCodeViewEdit.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragmentCodeViewEdit);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragmentCodeViewEdit);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragmentCodeViewEdit);

				break;
		}	
	}

	/**
	 * The fragment is local, so nothing here keeps a reference to it after it is shown.
	 */
	public void loadAddItem(ObjQR_Code objQR_code, int displayMethod)
	{
		final FragmentAddItem fragmentAddItem = new FragmentAddItem();

		Bundle bundle = new Bundle();
		bundle.putSerializable("ObjQR_Code", objQR_code);
		bundle.putInt("displayMethod", displayMethod);

		fragmentAddItem.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragmentAddItem);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragmentAddItem);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragmentAddItem);

				break;
		}			
	}

	public void loadGoogleImages(String searchFor, int displayMethod)
	{
		FragmentGoogleImages fragment = new FragmentGoogleImages();

		Bundle bundle = new Bundle();
		bundle.putString("searchFor", searchFor);
		bundle.putInt("displayMethod", displayMethod);

		fragment.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragment);

				break;
		}				
	}

	/**
	 * Same as the two-argument version, then hands the fragment a handler after it has been placed
	 * or shown.
	 */
	public void loadGoogleImages(String searchFor, int displayMethod, Handler handler)
	{
		FragmentGoogleImages fragment = new FragmentGoogleImages();

		Bundle bundle = new Bundle();
		bundle.putString("searchFor", searchFor);
		bundle.putInt("displayMethod", displayMethod);

		fragment.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragment);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragment);

				break;
		}
		
		fragment.setHandler(handler);
	}

	/**
	 * objQR_code must not be null, because its data is read into the arguments as well as the
	 * object itself; showFragment only matters for the right-drawer case.
	 */
	public void loadQRCodeItems(ObjQR_Code objQR_code, int displayMethod, boolean showFragment)
	{
		fragmentQRCodeItems = new FragmentQRCodeItems();

		Bundle bundle = new Bundle();

		bundle.putSerializable("ObjQR_Code", objQR_code);
		bundle.putString("data", objQR_code.getData());
		bundle.putInt("displayMethod", displayMethod);

		fragmentQRCodeItems.setArguments(bundle);

		switch(displayMethod)
		{
			case Constants.FRAGMENT_DISPLAY_STANDARD:
				setFragment(fragmentContainer, fragmentQRCodeItems);

				break;

			case Constants.FRAGMENT_DISPLAY_DIALOG:
				showFragmentDialog(fragmentQRCodeItems);

				break;

			case Constants.FRAGMENT_DISPLAY_RIGHT:
				loadFragmentRight(fragmentQRCodeItems, showFragment);

				break;
		}
	}
	//END FRAGMENT LOADERS//

	//START FRAGMENT LOADING HELPERS//
	
	private void loadFragmentRight(DialogFragment dialogFragment)
	{
		// Closes the left drawer before opening the right one so the two never show together.
		setFragment(fragmentContainerRight, dialogFragment);
		drawerLayout.closeDrawer(Gravity.LEFT);
		drawerLayout.openDrawer(Gravity.RIGHT);
	}
	
	private void loadFragmentRight(DialogFragment dialogFragment, boolean showFragment)
	{
		setFragment(fragmentContainerRight, dialogFragment);
		
		// With showFragment false the right drawer gets the new content but is not opened.
		if(showFragment)
		{
			drawerLayout.closeDrawer(Gravity.LEFT);
			drawerLayout.openDrawer(Gravity.RIGHT);
		}		
	}

	private void showFragmentDialog(DialogFragment dialogFragment)
	{
		// The transaction is handed to show, which adds and commits it; the empty tag means the
		// dialog cannot be found again by tag.
		FragmentManager fm = getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		dialogFragment.show(ft, "");
	}
	//END FRAGMENT HELPERS//

	public void processIntent(Intent intent)
	{
		//PROCESS INTENT

		if(intent != null)
		{
			// Expects a non-null action; ACTION_MAIN, compared ignoring case, shows home and any
			// other action opens the editor with the whole intent as its argument.
			String action = intent.getAction();
			String type = intent.getType();

			MyApplication.log("INTENT Action = " + action);
			MyApplication.log("INTENT Type = " + type);

			if(action.equalsIgnoreCase(Intent.ACTION_MAIN))
			{
				loadHomeView();
			}
			else
			{
				//Load Full Screen Edit View
				loadCodeViewEdit(intent, Constants.FRAGMENT_DISPLAY_STANDARD);
			}
		}	
	}

	/**
	 * Opens the editor only when the bundle carries a serializable ObjCode; otherwise nothing is
	 * shown.
	 */
	public void processBundle(Bundle bundle)
	{
		MyApplication.log("BUNDLE PRESENT");
		if(bundle != null)
		{
			ObjCode objCode = (ObjCode) bundle.getSerializable("ObjCode");
			if(objCode != null)
			{
				loadCodeViewEdit(objCode, Constants.FRAGMENT_DISPLAY_STANDARD);
			}
		}	
	}

	public void updateTitle(int number) {
		restoreActionBar();
	}

	/**
	 * The title is set twice, and the second, HTML-colored version is the one left on the bar.
	 */
	public void restoreActionBar() {

		ActionBar actionBar = getSupportActionBar();		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff' size='22'>" + mTitle + "</font>"));
	}

	/**
	 * Saves the title in the static mTitle so restoreActionBar() can show it again later.
	 */
	public void restoreActionBar(String title) {

		ActionBar actionBar = getSupportActionBar();		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		mTitle = title;
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff' size='22'>" + title + "</font>"));
	}	

	/**
	 * Gives anonymous classes, where this means the inner object, a reference to the activity.
	 */
	public MainActivity getActivity()
	{
		return this;
	}

	public void setActivityMode(int myAction)
	{
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		mMenu = menu;

		if(!menuInitiated)
		{
			menuInitiated = true;
		}

		return true;
	}

	/**
	 * Ignores null; otherwise stores the code and confirms it to the user.
	 */
	public void saveCode(ObjQR_Code objQR_code)
	{
		if(objQR_code != null)
		{
			ObjQR_Code.storeQRCode(this, objQR_code);

			myApp.MsgBox("Code Saved");
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the left drawer, then the right one, then returns to home from any other
		// main fragment, and only leaves the activity when home is already showing.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		else if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
		{
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
		else if(currentFragment != fragmentHome)
		{
			loadHomeView();
		}
		else
		{
			super.onBackPressed();
		}
	}

	public ActionBarDrawerToggle getmDrawerToggle()
	{
		return mDrawerToggle;
	}

	/**
	 * Needs the action bar from the activity theme; getSupportActionBar must not return null here.
	 */
	public void setUpDrawer()
	{
		// location for the drawer's shadow
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);	

		// ActionBarDrawerToggle ties together the actionbar and the layout of the navigation drawer
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				
				// Opening a drawer while home fills the main container closes the right drawer, so
				// only the left one shows.
				if(currentFragment instanceof FragmentHome)
				{
					drawerLayout.closeDrawer(Gravity.RIGHT);
				}
			}
		};

		// Sync the toggle state once the layout is ready so the drawer icon shows
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Finds the view behind the action bar so fillActionBar can paint it.
	 */
	public static View getActionBarView(Activity activity){		

		View v = null;
		
		if (activity instanceof IToolbarHolder) 
		{
			v =  ((IToolbarHolder)activity).getToolbar();
		}
		else
		{
		
			// An ActionBarActivity's bar lives under the app package's own action_bar_container
			// id, any other activity's under the platform id.
			final String idPackage = (activity instanceof ActionBarActivity) ? activity.getPackageName() : "android";
			int identifier =  activity.getResources().getIdentifier("action_bar_container", "id", idPackage);
	
			v =  activity.findViewById(identifier);
		}
		
		return v;
	}

	//START FRAGMENT HELPERS//
	public void setFragment(LinearLayout mLayout, Fragment fragment) {

		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		// Replaces whatever the container held, so each container shows one fragment at a time.
		ft.replace(mLayout.getId(), fragment);

		ft.commit();

		// Only the main container updates currentFragment, so loading either drawer leaves the
		// screen onBackPressed sees, home included, as it was. Dialogs from showFragmentDialog
		// never update it.
		if (mLayout == fragmentContainer)
			currentFragment = fragment;
	}

	/**
	 * Removes the fragment from the activity's fragment manager; the layout argument is not used.
	 */
	public void closeView(LinearLayout mLayout, Fragment fragment) {

		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Works with support fragments through the support fragment manager, which keeps its own
	 * fragments apart from those placed by setFragment.
	 */
	public void openView(LinearLayout mLayout, android.support.v4.app.Fragment fragment) {

		final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		final android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();

		ft.replace(mLayout.getId(), fragment);

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		ft.commit();
	}
	//END FRAGMENT HELPERS//

	public void sendToWearable()
	{

	}

	//START UTILS//
	public String getRandomHexString(int numchars)
	{
		// Each nextInt gives one to eight hex digits with no leading zeros, so ints are added
		// until the length reaches numchars and the result is cut to exactly numchars; for 10, a
		// first chunk of 8 digits and a second of 6 give 14 characters, cut to 10, and 0 gives an
		// empty string.
		Random r = new Random();
		StringBuffer sb = new StringBuffer();
		while(sb.length() < numchars){
			sb.append(Integer.toHexString(r.nextInt()));
		}

		return sb.toString().substring(0, numchars);
	}

	/**
	 * The shader is rebuilt on each resize; it runs from color1 at the top to color2 at the view's
	 * current height, and CLAMP keeps color2 below that.
	 */
	public void fillCustomGradient(final View view, final int color1, final int color2) {

        Drawable[] layers = new Drawable[1];
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(int width, int height) {
            	
            	return new LinearGradient(0, 0, 0, view.getHeight(),
        				new int[] { color1, color2, },
        				new float[] { 0, 1 }, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        // Radii come in x and y pairs from top-left clockwise, so only the two top corners are
        // rounded by 5 and the bottom stays square.
        p.setCornerRadii(new float[] { 5, 5, 5, 5, 0, 0, 0, 0 });
        layers[0] = p;
        LayerDrawable composite = new LayerDrawable(layers);
        view.setBackgroundDrawable(composite);
	}

	
	public void copyToClipBoard(String strCopiedText)
	{
		// Before Honeycomb only the text clipboard exists; later versions use ClipData with a
		// plain-text label.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(strCopiedText);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("copied text", strCopiedText);
			clipboard.setPrimaryClip(clip);
		}

		Toast.makeText(this, strCopiedText + " copied to clipboard", Toast.LENGTH_LONG).show();
	}

	public void setCodeViewImage(ObjImage objImage) {
		
		String imageUrl = objImage.getImageUrl();
		
		// The download result goes to the editor's static bitmapHandler, so the editor class must
		// have set that handler before this runs.
		Handler bitmapHandler = FragmentCodeViewEdit.bitmapHandler;
		
		DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask(imageUrl, bitmapHandler);
		downloadBitmapTask.execute();		
	}
	//END UTILS//

	//START ACTIVITY RESULTS//
	public void chooseCode()
	{
		// Opens the gallery picker for images in external storage.
		Intent it= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// CMD_GET_BITMAP is matched in onActivityResult, which also handles camera results sent with it.
		startActivityForResult(it, Constants.CMD_GET_BITMAP);
	}

	public void syncData()
	{
		// Sends the whole code list to the wearable; the meaning of the true flag belongs to
		// MyApplication.
		myApp.sendQrCodeListToWearable(true);
	}

	/**
	 * The caller chooses the request code, and onActivityResult handles CMD_GET_BITMAP and 18 the
	 * same way.
	 */
	public void captureImage(int requestCode)
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, requestCode);
	}

	public void scanBarCode(){
		// Starts the ZXing scan; its result comes back under IntentIntegrator.REQUEST_CODE.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Image chosen from the gallery or taken with the camera
		if(requestCode == Constants.CMD_GET_BITMAP && resultCode == Activity.RESULT_OK)
		{            

			Uri selectedImageUri = data.getData();
			
			Bitmap bitmap = null;
			try {
				// A camera started without EXTRA_OUTPUT returns no uri, only a thumbnail under "data".
				bitmap = selectedImageUri == null ? (Bitmap) data.getParcelableExtra("data")
						: MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				
			} catch (FileNotFoundException e) {
				// After a read failure bitmap stays null, so the user only sees the message and no
				// view is loaded.
				myApp.MsgBox("File not found!");
				System.out.println("File not found!");
			} catch (IOException ex) {
				myApp.MsgBox(ex.toString());
				System.out.println(ex.toString());
			}
			
			if(bitmap != null)
			{
				Bitmap resizedImage = MyApplication.getResizedBitmap(bitmap, 400);

				Intent intent = MyApplication.getBitmapIntent(resizedImage);

				processIntent(intent);
			}		
		}
		else if(requestCode == 18 && resultCode == Activity.RESULT_OK)
		{
			//Capture resulting data image
			
			Uri selectedImageUri = data.getData();
			
			Bitmap bitmap = null;
			try {
				// A camera started without EXTRA_OUTPUT returns no uri, only a thumbnail under "data".
				bitmap = selectedImageUri == null ? (Bitmap) data.getParcelableExtra("data")
						: MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
				
			} catch (FileNotFoundException e) {
				myApp.MsgBox("File not found!");
				System.out.println("File not found!");
			} catch (IOException ex) {
				myApp.MsgBox(ex.toString());
				System.out.println(ex.toString());
			}
			
			if(bitmap != null)
			{
				Bitmap resizedImage = MyApplication.getResizedBitmap(bitmap, 400);

				Intent intent = MyApplication.getBitmapIntent(resizedImage);

				processIntent(intent);
			}		
		}
		else if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			//Capture resulting data scan
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			// A scan with no contents, such as one backed out of, loads nothing; a scan is turned
			// into an ObjCode of format and text and opened in the editor through processBundle.
			if (result != null) {

				if (result.getContents() != null) {
					String format = result.getFormatName();
					String sData = result.getContents();

					ObjCode objCode = new ObjCode(format, sData);

					Bundle bundle = new Bundle();
					bundle.putSerializable("ObjCode", objCode);

					processBundle(bundle);
				}


			}else
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

		else if (requestCode == Constants.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
		{
			//handle speech result
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Every match is lowercased, but only the first, most likely match is used as the
			// command.
			String [] voiceText = new String[matches.size()];

			String sentence = "";
			for(int i=0; i<voiceText.length; i++)
			{
				voiceText[i] = matches.get(i).toLowerCase();

				sentence += " " + voiceText[i];
			}

			String command = voiceText[0];

			voiceCommand(command);
		}

		// Runs for every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void speakCode(){
		// The voice intent comes from MyApplication; its result returns under
		// VOICE_RECOGNITION_REQUEST_CODE.
		startActivityForResult(myApp.getVoiceIntent(), Constants.VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void voiceCommand(String command) {

		String action;
		String data;
		Intent intent;

		// Commands are matched by prefix, in this order; a phrase matching none, such as "delete
		// gym", does nothing.
		if(command.indexOf("open") == 0)
		{
			action = "open";
			// Only the keyword prefix is removed: "open gym" gives "gym", and "open open house"
			// gives "open house".
			data = command.substring(action.length()).trim();

			loadCodeByName(data);
		}
		else if(command.indexOf("new code") == 0)
		{
			action = "new code";
			// All spaces are removed from the spoken data, so "new code 12 34" gives the text 1234
			// for a new QR code.
			data = command.substring(action.length()).trim().replace(" ", "");

			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra("codeType", "QR");
			intent.putExtra(Intent.EXTRA_TEXT, data);

			myApp.MsgBox(data);

			loadNewCode(intent);
		}
		else if(command.indexOf("new bar code") == 0)
		{
			action = "new bar code";
			// As above, but the intent is tagged as a bar code, so "new bar code 5 6 7" gives 567.
			data = command.substring(action.length()).trim().replace(" ", "");

			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra("codeType", "bar");
			intent.putExtra(Intent.EXTRA_TEXT, data);

			myApp.MsgBox(data);

			loadNewCode(intent);
		}

	}

	public void loadCodeByName(String name)
	{
		// Looks codes up by name and opens the first match; the list must not be null.
		ArrayList<ObjQR_Code> matchList = ObjQR_Code.getQR_Codes_ObjQR(this, name);

		if(matchList.size() > 0)
		{
			final ObjQR_Code objQR_code = matchList.get(0);

			Handler handler = new Handler(Looper.getMainLooper());
			// The viewer is loaded 200 ms later on the main thread rather than straight away.
			handler.postDelayed(new Runnable() {
				public void run() {
					//Load New QR Code
					Intent it = new Intent(getBaseContext(), MainActivity.class);
					it.putExtra("ObjQR_code", objQR_code);

					// The code travels as the ObjQR_code extra with the notification action, the
					// same shape the save button builds for FragmentCodeView.
					it.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");

					getActivity().loadCodeView(it, Constants.FRAGMENT_DISPLAY_STANDARD);

				}
			}, 200);
		}else
		{
			myApp.MsgBox("No matches found for... " + name);
		}
	}
	//END ACTIVITY RESULTS//
}
