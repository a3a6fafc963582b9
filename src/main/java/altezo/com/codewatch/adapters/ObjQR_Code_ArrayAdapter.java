/*
 * Shows saved codes as rows with a title, data text, sender, a gradient in the item's color and,
 * when loadImages is true, two pictures decoded from stored strings. A row is inflated once and
 * its views are cached in a ViewHolder kept as the row's tag. Each bind resets the pictures,
 * repaints the gradient and fills or hides each text field. When loadImages is false the image
 * views are never looked up, and the holder's icon fields are left untouched.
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
import altezo.com.codewatch.objs.ObjQR_Code;

import java.util.List;

public class ObjQR_Code_ArrayAdapter extends ArrayAdapter<ObjQR_Code>
{
    private Context context;
    private int textViewResourceId;
    private List<ObjQR_Code> items;

    /**
     * Fixed for the adapter's lifetime. It decides both whether image views are looked up at
     * inflate time and whether they are filled on bind, so the two steps stay in step.
     */
    private boolean loadImages;
    private MyApplication myApp;

    TextView textViewHeading;
    TextView textViewDetails;
    private int resourceID;
    private  int titleColor, backgroundColor, text1Color, text2Color, currentColor;
    public ViewHolder holder;


    public ObjQR_Code_ArrayAdapter(Context context, int textViewResourceId, List<ObjQR_Code> objects, boolean loadImages)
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

    private void setColors()
    {
        titleColor=Color.WHITE;
        text1Color=Color.WHITE;
        text2Color=Color.WHITE;
        backgroundColor=Color.TRANSPARENT;
        currentColor=Color.WHITE;
    }

    @Override
    public ObjQR_Code getItem(int position)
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

            holder = new ViewHolder();
            holder.layoutBody = (LinearLayout)v.findViewById(R.id.layoutContainer);
            holder.t1 = (TextView) v.findViewById(R.id.txtTitle);
            holder.d1 = (TextView) v.findViewById(R.id.txtData);
            holder.d2 = (TextView) v.findViewById(R.id.txtSender);

            // currentColor goes to the title, text1Color to the data and text2Color to the sender.
            // They are applied only when a row is inflated.
            holder.t1.setTextColor(currentColor);
            holder.d1.setTextColor(text1Color);
            holder.d2.setTextColor(text2Color);

            // With this flag set, the layout must contain imgView and imgCode, since both are used
            // later without a null check.
            if(loadImages)
            {
                holder.icon = (ImageView)v.findViewById(R.id.imgView);
                holder.icon.setImageResource(R.drawable.barcode);

                holder.icon2 = (ImageView)v.findViewById(R.id.imgCode);
                holder.icon2.setImageResource(R.drawable.barcode);

            }
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            if(loadImages)
            {
                // Both images are reset to the placeholder on reuse, so an item whose bitmap is
                // missing does not show the previous item's picture.
                holder.icon.setImageResource(R.drawable.barcode);
                holder.icon2.setImageResource(R.drawable.barcode);
            }
        }

        ObjQR_Code objQR_code = items.get(position);
        // Records which list position the row now shows, since a recycled row may have shown
        // another.
        holder.position = position;

        // Gray is the fallback for a null color or one that fails the check below. For example
        // "#FF0000" has 7 characters and is parsed, while "#F00" has 4 and stays gray. A string
        // that passes the check must still be valid for Color.parseColor, or the call throws.
        int objColor = Color.GRAY;
        if(objQR_code.getColor()!=null) {
            if(objQR_code.getColor().startsWith("#") && objQR_code.getColor().length()>6) {
                objColor = Color.parseColor(objQR_code.getColor());
            }
        }

        // The gradient is rebuilt on every bind, so a recycled row takes the new item's color.
        MyApplication.fillCustomGradient(holder.layoutBody, objColor, Color.BLACK);

        Bitmap tempPic;

        if(loadImages)
        {
            // Both images are decoded from strings on every bind, and a null decode leaves the
            // placeholder. FIT_XY stretches the data picture to the view, while CENTER shows the
            // code image unscaled.
            tempPic = MyApplication.convertStringToBitmap(objQR_code.getDataBitmap());

            if (tempPic != null) {
                holder.icon.setImageBitmap(tempPic);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            tempPic = MyApplication.convertStringToBitmap(objQR_code.getBitmap());

            if (tempPic != null) {
                holder.icon2.setImageBitmap(tempPic);
                holder.icon2.setScaleType(ImageView.ScaleType.CENTER);
            }

        }

        // Each null field is hidden with GONE, and its space is removed from the row. A field with
        // a value is made visible again, since a recycled row may have hidden it.
        if(objQR_code.getTitle()!=null) {
            holder.t1.setText(objQR_code.getTitle());
            holder.t1.setVisibility(View.VISIBLE);
        } else {
            holder.t1.setVisibility(View.GONE);
        }

        if(objQR_code.getData()!=null) {
            holder.d1.setText(objQR_code.getData());
            holder.d1.setVisibility(View.VISIBLE);
        } else {
            holder.d1.setVisibility(View.GONE);
        }

        if(objQR_code.getSender()!=null) {
            holder.d2.setText(objQR_code.getSender());
            holder.d2.setVisibility(View.VISIBLE);
        } else {
            holder.d2.setVisibility(View.GONE);
        }

        return v;
    }
}
