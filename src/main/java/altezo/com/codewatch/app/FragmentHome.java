/*
 * Home screen with eight image buttons, each tap forwarded to a MainActivity method. onCreate
 * keeps the activity in static fields. onCreateView inflates fragment_home, wires the buttons in
 * initUI, then paints the container gradient and the action bar in the glass color. Every onResume
 * closes the QR items fragment in the right-hand container. Long presses reach onLongClick, which
 * returns false and does nothing else.
 */
package altezo.com.codewatch.app;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import altezo.com.codewatch.R;

public class FragmentHome extends DialogFragment implements  View.OnClickListener, View.OnLongClickListener {

	private View view;
	private LinearLayout layoutContainer;
	private ImageButton btnNew;
	private ImageButton btnSpeak;
	private ImageButton btnChooseCode;
	private ImageButton btnTakePicture;
	private ImageButton btnScanCode;
	private ImageButton btnClose;
	private ImageButton btnShowList;
	private ImageButton btnSyncData;
	private LocationManager lm;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it.
	 */
	private static Context context;
	private static MainActivity mainActivity;


	/**
	 * Runs before onCreateView, so mainActivity is already set when fillBackground and the click
	 * handlers use it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mainActivity = (MainActivity) getActivity();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setHasOptionsMenu must be on for onCreateOptionsMenu to be called and add menu_home to
		// the action bar.
		super.onActivityCreated(savedInstanceState);
		
		// We need to implement the onCreateOptionMenu method so the Action Bar shows correctly
		setHasOptionsMenu(true);
		
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // attachToRoot is false; the framework adds the returned view to the container itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
       
        // Setup the GUI
     	initUI();
     	
     	// Fill the color the background    	    	
     	fillBackground(mainActivity.getResources().getColor(R.color.glass));

        return view;
    }
    
    /* **********************************************************	
	 * fillBackground
	 * 
	 * Set up the background
	 * 
	 * @return void 
	 ***********************************************************/
	private void fillBackground(int color) {
		
		// Fill the gradient
		MyApplication.fillCustomGradient(layoutContainer, color, Color.BLACK);
		
		// Fill the ActionBar
		mainActivity.fillActionBar(color);

	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.menu_home, menu);
        
    }   
    
    @Override
	public void onResume() {
		super.onResume();
		
		// Runs each time this screen returns to the foreground, so the item list on the right is
		// closed whenever home shows again.
		mainActivity.closeView(mainActivity.fragmentContainerRight, mainActivity.fragmentQRCodeItems);
					
    }

	private void initUI() {
    	
		// Uses the view inflated in onCreateView, so initUI must run after that inflation.
		layoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);		
		btnNew = (ImageButton) view.findViewById(R.id.btnNew);
		btnSpeak = (ImageButton) view.findViewById(R.id.btnSpeak);
		btnChooseCode = (ImageButton) view.findViewById(R.id.btnChooseCode);
		btnTakePicture = (ImageButton) view.findViewById(R.id.btnTakePicture);
		btnScanCode = (ImageButton) view.findViewById(R.id.btnScanCode);
		btnClose = (ImageButton) view.findViewById(R.id.btnClose);
		btnShowList = (ImageButton) view.findViewById(R.id.btnShowList);
		btnSyncData = (ImageButton) view.findViewById(R.id.btnSyncData);

		// All buttons share this fragment as listener; onClick tells them apart by view id.
		btnNew.setOnClickListener(this);
		btnSpeak.setOnClickListener(this);
		btnChooseCode.setOnClickListener(this);
		btnTakePicture.setOnClickListener(this);
		btnScanCode.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnShowList.setOnClickListener(this);
		btnSyncData.setOnClickListener(this);
				
		// Long presses go to onLongClick, whose false result leaves them unconsumed, so normal
		// click handling still applies.
		btnNew.setOnLongClickListener(this);
		btnSpeak.setOnLongClickListener(this);
		btnChooseCode.setOnLongClickListener(this);
		btnTakePicture.setOnLongClickListener(this);
		btnScanCode.setOnLongClickListener(this);
		btnClose.setOnLongClickListener(this);
		btnShowList.setOnLongClickListener(this);
		btnSyncData.setOnLongClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Ids without a case fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.btnChooseCode:
			mainActivity.chooseCode();
			break;
		case R.id.btnScanCode:	
			mainActivity.scanBarCode();			
			break;
		case R.id.btnShowList:			
			mainActivity.drawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.btnNew:
			mainActivity.loadNewCode();
			break;
		case R.id.btnSyncData:
			// The rotation starts right after syncData is called and plays however the sync turns
			// out.
			mainActivity.syncData();
			
			// Start animation
			Animation myRotationAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_around_center_point);
			btnSyncData.startAnimation(myRotationAnim);
					
			break;
		case R.id.btnTakePicture:
			// CMD_GET_BITMAP is the request code MainActivity passes along with the capture.
			mainActivity.captureImage(Constants.CMD_GET_BITMAP);
			break;	
		case R.id.btnClose:	
			// Ends the whole activity, not only this fragment.
			mainActivity.finish();
			break;	
		case R.id.btnSpeak:
			mainActivity.speakCode();
			break;
        }
			
	}

	@Override
	public boolean onLongClick(View v) {
		
		return false;
		
	}

   

}
