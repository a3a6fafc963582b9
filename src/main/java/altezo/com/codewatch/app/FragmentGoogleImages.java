/*
 * Shows image search results for a term passed in the arguments under "searchFor", and lets the
 * user pick one. onCreateView takes its widgets from FragmentDialog, hides the bottom bar and
 * starts a search. The search button toggles a "logo" suffix on the term and searches again.
 * getImages starts a GoogleImages.Google_List task that is given imageListHandler. That handler
 * fills the list and, on a tap, sets the picked ObjImage on MainActivity; when a callback was
 * registered through setHandler, it also closes the dialog and forwards the image. mainActivity is
 * only set in onActivityCreated, so list taps rely on that having run.
 */
package altezo.com.codewatch.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import altezo.com.codewatch.api.GoogleImages;
import altezo.com.codewatch.objs.ObjImage;

import java.util.ArrayList;

public class FragmentGoogleImages extends FragmentDialog {
	Context context;
	View view;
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
	/**
	 * Starts as an empty string, so the search button's toLowerCase call has a value even when no
	 * arguments arrived.
	 */
	private String searchFor = "";
	private Handler imageListClickHandler;
	private RelativeLayout layoutTopPanel;
	private View viewLine;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// These getters read what FragmentDialog's onCreateView prepared, so they come after the
		// super call above.
		context = super.getActivity();
        view = super.getView();
        layoutBottomBar = super.getLayoutBottomBar();
        layoutBottomBar.setVisibility(View.GONE);        
        imgClose = super.getImgClose();            
        imgSearch = super.getImgSearch();
        viewImageView = super.getViewImageView();
        listView = super.getListView();
        gridView = super.getGridView();
        textView = super.getTextView(); 
        txtFragmentTitle = super.getTxtFragmentTitle(); 
        searchTerm = super.getSearchTerm();         
        displayMethod = super.getDisplayMethod();
        action = super.getAction(); 
     
        // Set the display title
        txtFragmentTitle.setText("GOOGLE IMAGES");
        
        // //////////////////////////////
        // Retrieve the bundle
        // //////////////////////////////
		Bundle bundle = this.getArguments();
		
		// With no arguments no search runs and searchFor stays empty.
		if (bundle != null) {
			// The default "" keeps searchFor non-null when the key is absent.
			searchFor = bundle.getString("searchFor", "");
			getImages(searchFor);
		}
		
		imgSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Toggles a "logo" suffix on the term: "cola" becomes "cola%20logo", and a second
				// press gives "cola" again. The suffix carries an encoded space rather than a plain
				// one.
				if (searchFor.toLowerCase().contains("logo"))
					searchFor = searchFor.replaceAll("(?i)(%20| )?logo", "");
				else 
					searchFor += "%20logo";
				
				getImages(searchFor);
				
			}
		});
        
		return view;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * handleMessage and the adapter change run on that thread.
     */
    Handler imageListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {       
            
        	// Extract data included in the Message
            ArrayList<ObjImage> pics = (ArrayList<ObjImage>) msg.obj;

            // A fresh adapter per message, so a toggled search replaces the earlier results rather
            // than appending to them.
            ImageArrayAdapter adapter = new ImageArrayAdapter(context, R.layout.listview_art_only,pics);
                        
    		listView.setAdapter(adapter);
    		
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    	        	
    	           	// //////////////////////////////
			        // Get the Line Item selected
			        // //////////////////////////////
			        ObjImage objImage =(ObjImage)av.getItemAtPosition(position);
			        // The image is always handed to MainActivity, whether or not a callback
			        // handler was registered.
			        mainActivity.setCodeViewImage(objImage);
			        
			        
			        // Without a registered handler the dialog stays open after a pick.
			        if (imageListClickHandler != null) {
			        	dismissDialog();
			        	// Package data for the callback
			            Message msg = new Message();
			            msg.obj = objImage;
			            
			            // Send the data
	        			imageListClickHandler.sendMessage(msg);
	        	    }
    	        } 

    	    });

        }
    };
    
    /**
     * A null argument is ignored, so any earlier handler stays in place.
     */
    public void setHandler(Handler handler) { 
        if (handler != null)
        	this.imageListClickHandler = handler;
        
    } 
    
    private void getImages(String searchFor) {
    	
    	ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
    	
		// The page comes from MyApplication.getRandomNumber(1, 3) instead of a fixed value, so
		// repeated searches need not ask for the same page.
		int page = MyApplication.getRandomNumber(1, 3);
    	GoogleImages googleImages = new GoogleImages(getActivity());
                                
        // Start lengthy operation in a background thread
        GoogleImages.Google_List googleList = googleImages.new Google_List(searchFor, 8, "large",null, page, 5, null, imageListHandler);
        // getImages returns at once; the list changes later, when the handler receives its
        // message.
        googleList.execute();		
		
    }
    
    /**
     * Lets the anonymous list listener close this fragment by calling dismiss on it.
     */
    private void dismissDialog() {
    	dismiss();
    }
    
}
