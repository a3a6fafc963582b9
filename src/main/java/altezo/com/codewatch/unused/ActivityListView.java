/*
 * Shows the saved codes in a grid and lets the user view, send, share, open, edit or delete one.
 * onCreate sets the layout and custom action bar. Every onResume finds the views again, reloads
 * the codes, switches between the welcome text and the grid, and pushes the list to the wearable.
 * Tapping a cell builds a dialog in showCodeAlert whose buttons call into MyApplication. The
 * static context and app fields are set in onCreate and read by the listeners.
 */
package altezo.com.codewatch.unused;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import altezo.com.codewatch.R;
import altezo.com.codewatch.adapters.ObjQR_Code_ArrayAdapter;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.helpers.QRCodeEncoder;
import altezo.com.codewatch.objs.ObjQR_Code;

import java.util.ArrayList;

public class ActivityListView extends FragmentActivity {

  /**
   * Holds the base context from onCreate; the listeners use it to start Activity_New_Edit and the
   * browser.
   */
  private static Context context;
  private static MyApplication app;
  private ImageButton btnAddNew;
  private TextView txtWelcome;
  private ArrayAdapter<String> codeFormatAdapter;
  private ArrayList<ObjQR_Code> qrCodes;
  private GridView gridView;

  /**
   * Any message triggers a full refresh by calling onResume directly, which ignores the message
   * contents. The handler is bound to the thread that constructs the activity.
   */
  public Handler refreshUI = new Handler() {

    public void handleMessage(Message msg) {

      ActivityListView.this.onResume();


    }
  };

  public ActivityListView() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this.getBaseContext();
    setContentView(R.layout.activity_list);
    app = (MyApplication) getApplication();
    // The action bar view has to be inflated first, because addActionBar looks up btnAddNew inside
    // it.
    addActionBar(getActionView());

  }

  @Override
  public void onResume() {
    super.onResume();
    // initUI must run first because listCodes and showData use gridView and txtWelcome. listCodes
    // must run before showData, which reads qrCodes.size().
    initUI();
    listCodes();
    showData();
    // The refresh menu item makes the same call with true.
    app.sendQrCodeListToWearable(false);
  }

  public void addActionBar(View customActionBarView) {
    ActionBar actionBar = getActionBar();
    // The second argument is a mask. Of the three masked flags only DISPLAY_SHOW_CUSTOM is set, so
    // home and title are turned off.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
            | ActionBar.DISPLAY_SHOW_HOME
            | ActionBar.DISPLAY_SHOW_TITLE);
    btnAddNew = (ImageButton) customActionBarView.findViewById(R.id.btnAddNew);
    btnAddNew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Starts the editor with no extras, unlike the edit button in showCodeAlert, which passes
        // the code and a custom action.
        Intent intent = new Intent(context, Activity_New_Edit.class);
        startActivity(intent);
      }
    });

    actionBar.setCustomView(customActionBarView);
  }

  private View getActionView() {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // It is inflated without a parent and only attached when addActionBar calls setCustomView.
    return inflater.inflate(R.layout.action_bar_listview, null);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  private void showData() {
    // An empty list shows the welcome text and hides the grid; one or more codes do the reverse.
    if (qrCodes.size() > 0) {
      txtWelcome.setVisibility(View.GONE);
      gridView.setVisibility(View.VISIBLE);
    } else {
      txtWelcome.setVisibility(View.VISIBLE);
      gridView.setVisibility(View.GONE);
    }
  }

  private ArrayAdapter<String> getStringAdapter(String[] strings) {
    return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings);
  }

  private void listCodes() {
    // A fresh list is loaded on every call, so deletions show up after the next listCodes.
    qrCodes = ObjQR_Code.getQR_Codes_ObjQR(this);
    ObjQR_Code_ArrayAdapter listAdapter = new ObjQR_Code_ArrayAdapter(this, R.layout.code_list_view_vertical, qrCodes, true);
    gridView.setAdapter(listAdapter);
  }

  private void initUI() {

    txtWelcome = (TextView) findViewById(R.id.txtWelcome);
    // Hidden here; showData decides its final visibility once the codes are loaded.
    txtWelcome.setVisibility(View.GONE);

    gridView = (GridView) findViewById(R.id.gridView);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read back from the grid's adapter, which is the ObjQR_Code list set in
        // listCodes.
        ObjQR_Code objQR_code = (ObjQR_Code) parent.getAdapter().getItem(position);
        AlertDialog qrCodeViewAlert = showCodeAlert(objQR_code);
        qrCodeViewAlert.show();
      }
    });
    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the tap handler does not also fire.
        return true;
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Handle item selection
    switch (menuItem.getItemId()) {
      case R.id.action_review_app:
        app.reviewApp();
        break;
      case R.id.action_share_app:
        app.shareApp();
        break;
      case R.id.action_refresh_date:
        app.sendQrCodeListToWearable(true);
        break;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  public AlertDialog showCodeAlert(final ObjQR_Code objQR_code) {

    LayoutInflater inflater = getLayoutInflater();
    View convertView = inflater.inflate(R.layout.alert_code_view, null);
    convertView.setBackgroundColor(Color.WHITE);

    TextView txtData = (TextView) convertView.findViewById(R.id.txtData);
    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
    ImageButton imgDismiss = (ImageButton) convertView.findViewById(R.id.imgDismiss);
    ImageButton imgSendCode = (ImageButton) convertView.findViewById(R.id.imgSendCode);
    ImageButton imgActionButton = (ImageButton) convertView.findViewById(R.id.imgActionButton);
    ImageButton imgEditCode = (ImageButton) convertView.findViewById(R.id.imgEditCode);
    ImageButton imgDelete = (ImageButton) convertView.findViewById(R.id.imgDelete);
    ImageButton imgShareCode = (ImageButton) convertView.findViewById(R.id.imgShareCode);

    final LinearLayout layoutBottomBar = (LinearLayout) convertView.findViewById(R.id.layoutBottomBar);

    Bitmap bitmap = null;
    String codeFormat = objQR_code.getType();
    // If encoding throws WriterException or IllegalArgumentException, bitmap stays null. The image
    // is then left empty, and sharing is passed null.
    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(objQR_code.getData(), null, "TEXT_TYPE", codeFormat, 1000);
    try {
      bitmap = qrCodeEncoder.encodeAsBitmap();
      imageView.setImageBitmap(bitmap);
      // Formats other than QR get padding of left 0, top 10, right 20 and bottom 10.
      if (!codeFormat.equalsIgnoreCase(BarcodeFormat.QR_CODE.toString())) {
        imageView.setPadding(0, 10, 20, 10);
      }
    } catch (WriterException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // For example, title "wifi" with data "abc" gives "WIFI - abc".
    builder.setTitle(objQR_code.getTitle().toUpperCase() + " - " + objQR_code.getData());
    builder.setView(convertView);
    // The dialog is created before the listeners are attached so each button can dismiss it
    // through the final alert variable.
    final AlertDialog alert = builder.create();


    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The bottom button bar appears on an image tap; imgDismiss only hides the bar again and
        // leaves the dialog open.
        layoutBottomBar.setVisibility(View.VISIBLE);
      }
    });

    imgDismiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        layoutBottomBar.setVisibility(View.GONE);
      }
    });

    imgSendCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
        app.sendQrCode(objQR_code);
      }
    });

    // A final copy is needed because bitmap is reassigned inside the try and the anonymous
    // listener can only capture effectively final locals.
    final Bitmap finalBitmap = bitmap;
    imgShareCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
        app.shareBitmap(ActivityListView.this, finalBitmap);
      }
    });

    imgActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
        String url = objQR_code.getData();
        if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www")) {
          Intent i = new Intent(Intent.ACTION_VIEW);
          // NEW_TASK is required because the activity is started from the stored base context
          // rather than from an Activity.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.setData(Uri.parse(url.toLowerCase().startsWith("www") ? "http://" + url : url));
          context.startActivity(i);
        } else {
          Toast.makeText(ActivityListView.this, "Not a valid url", Toast.LENGTH_LONG).show();
        }
      }
    });

    imgEditCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alert.dismiss();
        Intent intent = new Intent(context, Activity_New_Edit.class);
        // The code travels under the key "ObjQR_code", the same key ProximityIntentReceiver reads.
        intent.putExtra("ObjQR_code", objQR_code);
        intent.setAction("altezo.com.codewatch.HANDLE_NOTIFICATION");
        startActivity(intent);
      }
    });

    imgDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirmation step: only the positive button deletes, and the negative button does
        // nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
                alert.dismiss();
                // Then the wearable list is resent, and listCodes reloads qrCodes before showData
                // checks whether the grid is now empty.
                ObjQR_Code.deleteQRCode(getApplicationContext(), objQR_code);
                app.sendQrCodeListToWearable(false);
                listCodes();
                showData();
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityListView.this);
        builder.setMessage("Are you sure you want to delet this code?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
      }
    });

    // The dialog is returned unshown; the grid's tap handler calls show().
    return alert;
  }


}
