/*
 * Shows saved scan items as rows holding a date, notes, a numeric value and a bitmap decoded from
 * a stored string. getView inflates a row once and caches its views in a ViewHolder kept as the
 * row's tag. On every bind it fills or hides each field and paints the row in the item's color.
 * Text colors are fixed in setColors when the adapter is built and are applied only when a row is
 * inflated.
 */
package altezo.com.codewatch.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import altezo.com.codewatch.R;
import altezo.com.codewatch.ViewHolder;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjQR_CodeItem;

import java.util.List;

public class ObjQR_CodeItem_ArrayAdapter extends ArrayAdapter<ObjQR_CodeItem>
{
    private Context context;
    private int textViewResourceId;
    private List<ObjQR_CodeItem> items;

    private boolean loadImages;
    private MyApplication myApp;

    TextView textViewHeading;
    TextView textViewDetails;
    private int resourceID;
    private  int titleColor, backgroundColor, text1Color, text2Color, currentColor;
    public ViewHolder holder;

    public ObjQR_CodeItem_ArrayAdapter(Context context, int textViewResourceId, List<ObjQR_CodeItem> objects, boolean loadImages)
    {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.loadImages = loadImages;
        myApp = (MyApplication) context.getApplicationContext();
        items=objects;

        PreferenceManager.getDefaultSharedPreferences(context);

        setColors();
    }

    /**
     * currentColor colors the date, text1Color the notes and text2Color the value. They are
     * applied only at inflate time, so changing them later does not reach rows that already exist.
     */
    private void setColors()
    {
        titleColor=Color.WHITE;
        text1Color=Color.WHITE;
        text2Color=Color.WHITE;
        backgroundColor= Color.parseColor("#00000000");
        currentColor=Color.WHITE;
    }

    @Override
    public ObjQR_CodeItem getItem(int position)
    {
        // Reads the list given to the constructor directly, so an index outside 0 to size minus 1
        // throws.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(textViewResourceId, null);

            // A new holder is created only for a freshly inflated row; recycled rows reuse the one
            // stored in their tag.
            holder = new ViewHolder();
            // Every id looked up here must exist in the layout passed as textViewResourceId, or
            // the setTextColor calls below throw a NullPointerException.
            holder.layoutBody = (LinearLayout)v.findViewById(R.id.layoutContainer);
            holder.t1 = (TextView) v.findViewById(R.id.txtDate);
            holder.d1 = (TextView) v.findViewById(R.id.txtNotes);
            holder.d2 = (TextView) v.findViewById(R.id.txtDollars);

            holder.t1.setTextColor(currentColor);
            holder.d1.setTextColor(text1Color);
            holder.d2.setTextColor(text2Color);

            holder.icon2 = (ImageView)v.findViewById(R.id.imgBitmap);
            // The placeholder is set at inflate time and again when a row is recycled, so an item
            // without a decodable bitmap never shows the previous item's image.
            holder.icon2.setImageResource(R.drawable.barcode);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            holder.icon2.setImageResource(R.drawable.barcode);
        }

        ObjQR_CodeItem objQR_codeItem = items.get(position);
        // Records which list position the row now shows, since a recycled row may have shown
        // another.
        holder.position = position;

        // The item's bitmap is stored as a string and decoded on every bind. A null result leaves
        // the placeholder in place.
        Bitmap tempPic = MyApplication.convertStringToBitmap(objQR_codeItem.getBitmap());

        if(tempPic!= null) {
            holder.icon2.setImageBitmap(tempPic);
            holder.icon2.setScaleType(ImageView.ScaleType.CENTER);
        }

        // A null date hides the field with GONE, which also removes its space from the row. A
        // field with a value is made visible again, since a recycled row may have hidden it.
        if(objQR_codeItem.getDate()!=null) {
            holder.t1.setText(objQR_codeItem.getDate());
            holder.t1.setVisibility(View.VISIBLE);
            // The size is set on every bind, not only at inflate time, so each shown date is at 17
            // whatever the row showed before.
            holder.t1.setTextSize(17);
        } else {
            holder.t1.setVisibility(View.GONE);
        }

        if(objQR_codeItem.getNotes()!=null) {
            holder.d1.setText(objQR_codeItem.getNotes());
            holder.d1.setVisibility(View.VISIBLE);
            holder.d1.setTextSize(17);
        } else {
            holder.d1.setVisibility(View.GONE);
        }

        // A value of zero or below hides the field, while a value of 3 is shown as the text "3".
        if(objQR_codeItem.getValue()>0) {
            holder.d2.setText(objQR_codeItem.getValue() + "");
            holder.d2.setVisibility(View.VISIBLE);
        } else {
            holder.d2.setVisibility(View.GONE);
        }

        // getColor must return a string that Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; anything else throws IllegalArgumentException. It is set on every bind, so
        // a recycled row drops the previous item's color.
        v.setBackgroundColor(Color.parseColor(objQR_codeItem.getColor()));

        return v;
    }
}
