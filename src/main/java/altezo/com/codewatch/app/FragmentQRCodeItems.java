/*
 * Lists the saved items of the current QR code, and adds and deletes them. onCreateView takes
 * widgets from FragmentDialog and hides the search and image buttons. It loads items for the
 * "data" argument through getDataItems, and takes the title and gradient colour from
 * FragmentCodeView's current code. New items come from the camera, the gallery or voice
 * recognition results in onActivityResult, and each path goes through storeItem. storeItem saves
 * an ObjQR_CodeItem keyed by the data field, stamped with the current time, and reloads the list
 * through MainActivity.loadQRCodeItems. A tap sends the item to FragmentCodeView.imageHandler; a
 * long press deletes it and reloads.
 */
package altezo.com.codewatch.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import altezo.com.codewatch.R;
import altezo.com.codewatch.ViewImageView;
import altezo.com.codewatch.adapters.ImageArrayAdapter;
import altezo.com.codewatch.adapters.ObjQR_CodeItem_ArrayAdapter;
import altezo.com.codewatch.objs.ObjImage;
import altezo.com.codewatch.objs.ObjQR_Code;
import altezo.com.codewatch.objs.ObjQR_CodeItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentQRCodeItems extends FragmentDialog {
	/**
	 * Static, so every instance shares context and view, and the last fragment created sets them.
	 */
	static Context context;
	static View view;
	private ImageButton imgSearch;
	private ImageButton imgClose;
	private LinearLayout layoutBottomBar;
	private TextView txtData;
	private ViewImageView viewImageView;
	private ListView listView;
	private GridView gridView;
	private TextView textView;
	private TextView txtFragmentTitle;
	private String searchTerm;
	private int displayMethod = -1;
	private int action;
	private MainActivity mainActivity;
	private String data;
	private ImageButton imgImage;
	private ImageButton imgSpeak;
	private RelativeLayout layoutTopPanel;
	private View viewLine;
	/**
	 * Only set when FragmentCodeView has a context; imgSpeak, the long-press reload and storeItem
	 * all pass it on.
	 */
	ObjQR_Code objQR_code;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		context = super.getActivity();
		view = super.getView();
		layoutBottomBar = super.getLayoutBottomBar();
		imgClose = super.getImgClose();
		imgSearch = super.getImgSearch();		
		imgSearch.setVisibility(View.GONE);
		imgImage = super.getImgImage();
		imgImage.setVisibility(View.GONE);
		imgSpeak = super.getImgSpeak();
		viewImageView = super.getViewImageView();
		listView = super.getListView();
		gridView = super.getGridView();
		textView = super.getTextView();
		txtFragmentTitle = super.getTxtFragmentTitle();
		searchTerm = super.getSearchTerm();
		displayMethod = super.getDisplayMethod();
		action = super.getAction();

		// Set the display title
		txtFragmentTitle.setText("MY ITEMS");

		// //////////////////////////////
		// Retrieve the bundle
		// //////////////////////////////
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			// Bundle.getString returns null when "data" is missing, and that null reaches
			// getDataItems and later storeItem.
			data = bundle.getString("data");
			getDataItems(data);
		}

		// When FragmentCodeView has no context, objQR_code stays null and the title text and
		// gradient are left as they were.
		if (FragmentCodeView.context != null) {
			objQR_code = FragmentCodeView.getCurrentCode();
			textView.setText(objQR_code.getTitle().toUpperCase());
			MyApplication.fillCustomGradient(view, Color.parseColor(objQR_code.getColor()), Color.BLACK);
		}

		// The hidden search button is reused as a camera button.
		imgSearch.setImageResource(R.drawable.ic_action_camera_white_small);
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // Request code CMD_GET_BITMAP_QR_ITEM is handled by the first branch of onActivityResult.
		        startActivityForResult(cameraIntent, Constants.CMD_GET_BITMAP_QR_ITEM);

			}
		});

		imgImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Choose image from gallery
				Intent it = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code CMD_GET_BITMAP is handled by the second branch of onActivityResult.
				startActivityForResult(it, Constants.CMD_GET_BITMAP);

			}
		});

		imgSpeak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the add-item screen for the current code as a dialog.
				mainActivity.loadAddItem(objQR_code,Constants.FRAGMENT_DISPLAY_DIALOG);

			}
		});
		
		return view;

	}

	private void getDataItems(String data) {

		// Fetched again because onCreateView, which calls this, runs before onActivityCreated
		// assigns mainActivity.
		mainActivity = (MainActivity) getActivity();

		ArrayList<ObjQR_CodeItem> codeItems = ObjQR_CodeItem.getQR_CodeItems(mainActivity, data);

		// Set the ArrayAdapter to the ListView
		ObjQR_CodeItem_ArrayAdapter adapter = new ObjQR_CodeItem_ArrayAdapter(
				mainActivity, R.layout.code_item_list, codeItems, true);

		listView.setAdapter(adapter);

		// //////////////////////////////
		// Attach a listener
		// //////////////////////////////
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {

				// //////////////////////////////
				// Get the Line Item selected
				// //////////////////////////////
				ObjQR_CodeItem objQR_codeItem = (ObjQR_CodeItem) av.getItemAtPosition(position);
				
				// Send the message back
				if (FragmentCodeView.imageHandler != null) {
				    // When FragmentCodeView.imageHandler is null the tap has no effect.
				    Message msg = new Message();
					        
			        msg.obj = objQR_codeItem;
			        FragmentCodeView.imageHandler.sendMessage(msg);
				}

			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> av,View v, int position, long id) {
						
						// //////////////////////////////
						// Get the Line Item selected
						// //////////////////////////////
						ObjQR_CodeItem objQR_codeItem = (ObjQR_CodeItem) av.getItemAtPosition(position);
						
						// The item is deleted first, then the right-hand list is rebuilt for the
						// same code so the removed row is gone.
						ObjQR_CodeItem.deleteQRItemCode(mainActivity, objQR_codeItem);
						
						mainActivity.loadQRCodeItems(objQR_code, Constants.FRAGMENT_DISPLAY_RIGHT, true);
						
						// Returning true consumes the long press, so no tap handling follows the
						// delete.
						return true;
						
					}
				});

	}

	/**
	 * Fills the list with ObjImage rows; a tap sets that image on MainActivity, without closing
	 * the dialog or sending a message.
	 */
	Handler imageListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// //////////////////////////////
			// Extract data included in the Message
			// //////////////////////////////
			ArrayList<ObjImage> pics = (ArrayList<ObjImage>) msg.obj;

			ImageArrayAdapter adapter = new ImageArrayAdapter(context,
					R.layout.listview_art_only, pics);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v,
						int position, long id) {

					// //////////////////////////////
					// Get the Line Item selected
					// //////////////////////////////
					ObjImage objImage = (ObjImage) av.getItemAtPosition(position);
					mainActivity.setCodeViewImage(objImage);

				}

			});

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == Constants.CMD_GET_BITMAP_QR_ITEM) {
			if (resultCode == Activity.RESULT_OK) {

				// A camera started without EXTRA_OUTPUT may return no uri, which is why the next
				// step falls back to the "data" extra.
				Uri selectedImageUri = data.getData();
				Bitmap bitmap = null;

				try {
					// A camera started without EXTRA_OUTPUT returns no uri, only a thumbnail under "data".
					bitmap = selectedImageUri == null ? (Bitmap) data.getParcelableExtra("data")
							: MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), selectedImageUri);
				} catch (FileNotFoundException e) {
					mainActivity.myApp.MsgBox("File not found!");
					System.out.println("File not found!");
				} catch (IOException ex) {
					mainActivity.myApp.MsgBox(ex.toString());
					System.out.println(ex.toString());
				}
				
				// Make sure we have a valid bitmap
				if (bitmap != null) {
					// Scaled with 777 here and again with 400 in storeItem before being turned
					// into a string.
					Bitmap resizedImage = mainActivity.myApp.getResizedBitmap(bitmap, 777);
					// Stored with value 0, empty notes and opaque black, "#FF000000".
					storeItem(resizedImage,0,"","#FF000000");
				}

			}

			// Returning right after the super call keeps the final super call at the end of the
			// method from running a second time.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		else if (requestCode == Constants.CMD_GET_BITMAP) {
			if (resultCode == Activity.RESULT_OK) {

				Uri selectedImageUri = data.getData();
				Bitmap bitmap = null;

				try {
					// A gallery pick returns a content uri, so there is no thumbnail fallback
					// here.
					bitmap = MediaStore.Images.Media.getBitmap(
							mainActivity.getContentResolver(), selectedImageUri);
				} catch (FileNotFoundException e) {
					mainActivity.myApp.MsgBox("File not found!");
					System.out.println("File not found!");
				} catch (IOException ex) {
					mainActivity.myApp.MsgBox(ex.toString());
					System.out.println(ex.toString());
				}
				
				// Make sure we have a valid bitmap
				if (bitmap != null) {
					Bitmap resizedImage = mainActivity.myApp.getResizedBitmap(bitmap, 777);
					storeItem(resizedImage,0,"","#FF000000");
					// storeItem already reloads the list; this is a second reload for the same
					// code.
					mainActivity.loadQRCodeItems(objQR_code, Constants.FRAGMENT_DISPLAY_RIGHT, true);
				}
					
			}

			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		else if (requestCode == Constants.VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
            	
                //the recognized text
                ArrayList<String> matches = 
                	    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                
                // Each match is lower-cased; only the first becomes the notes. Example: matches
                // "Buy Milk" and "by milk" give notes "buy milk".
                String[] voiceText = new String[matches.size()];
            	String sentence = "";
                
                for (int i = 0; i < voiceText.length; i++) {
                	voiceText[i] = matches.get(i).toLowerCase();
                	sentence += " " + voiceText[i];
                }
                
	        	// The image comes from FragmentCodeView.bitmap; when it is null, storeItem stores
	        	// an empty image string.
	        	storeItem(FragmentCodeView.bitmap,0,voiceText[0],"#FF000000");
                
            }
            
        }
		
		// Reached by the voice branch and by any request code not handled above.
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	public void storeItem(Bitmap bitmap, int value, String notes, String color) {

		// Stays empty when there is no bitmap, so items can be stored without an image.
		String bitmapString = "";
		if (bitmap != null) {
			// Shrinks the image with 400 before encoding, which keeps the stored string smaller
			// than the full image.
			bitmapString = mainActivity.myApp.convertBitmapToString(mainActivity.myApp.getResizedBitmap(bitmap,400));
		}
		
		// The pattern gives day and month names, day, year, 12-hour time with AM/PM and time zone,
		// all in the default locale.
		DateFormat dateFormat = new SimpleDateFormat("EEE MMM d, yyyy h:mm a z");
	    Date date = new Date();
    	String formattedDate = dateFormat.format(date);
		
    	// ////////////////////////////
    	// Store the item
    	// ////////////////////////////
   		ObjQR_CodeItem objQR_codeItem = new ObjQR_CodeItem(data, formattedDate, bitmapString, value,notes,color);
   		// Here data is the field, the code key from the arguments, not the Intent, so every new
   		// item is tied to the code this list shows.
   		ObjQR_CodeItem.storeQRCodeItem(mainActivity, objQR_codeItem);
		// Reloads the right-hand list so the new item appears straight away.
		mainActivity.loadQRCodeItems(objQR_code, Constants.FRAGMENT_DISPLAY_RIGHT, true);
		
	}

}
