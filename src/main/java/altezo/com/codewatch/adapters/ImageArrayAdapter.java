/*
 * Binds image items into cells that each hold an image view and a progress bar, cached in a
 * ViewHolder stored as the cell's tag so that recycled cells skip the view lookups. An item with a
 * non-empty URL is loaded from that URL, and one with an empty URL is loaded from its file.
 */
package altezo.com.codewatch.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import altezo.com.codewatch.R;
import altezo.com.codewatch.ViewHolder;
import altezo.com.codewatch.ViewImageView;
import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.objs.ObjImage;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<ObjImage>
{
    private Context context;
    private List<ObjImage> items;

    /**
     * Layout inflated for each new cell; it must contain views with the ids imgView and
     * progressBar.
     */
    private int resourceId;

    private  int titleColor, backgroundColor, text1Color, text2Color, currentColor;
    /**
     * Holds the holder from the latest getView call and is overwritten on every call.
     */
    public ViewHolder holder;

    public ImageArrayAdapter(Context cContext, int resId, List<ObjImage> list)
    {
        super(cContext, resId, list);
        this.context = cContext;
        resourceId = resId;
        items = list;

        setColors();
    }

    private void setColors()
    {
        titleColor=Color.BLACK;
        text1Color=Color.BLACK;
        text2Color=Color.BLACK;
        backgroundColor= Color.BLACK;
        currentColor=Color.BLACK;
    }

    @Override
    public ObjImage getItem(int position)
    {
        // Reads the list given to the constructor directly, so an index outside 0 to size minus 1
        // throws.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceId, null);

            holder = new ViewHolder();
            holder.imgViewUrl = (ViewImageView) v.findViewById(R.id.imgView);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

            // The launcher icon shows until the load replaces it. It is set again on reuse so that
            // a recycled cell does not show the previous item's image.
            holder.imgViewUrl.setImageResource(R.drawable.ic_launcher);

            holder.progressBar.setIndeterminate(true);
            // Both heights are set to the parent's width when the cell is created, which gives a
            // square as wide as the parent. Recycled cells keep the height they had when created.
            holder.progressBar.getLayoutParams().height = parent.getWidth();
            holder.imgViewUrl.getLayoutParams().height = parent.getWidth();

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
            holder.imgViewUrl.setImageResource(R.drawable.ic_launcher);
        }

        ObjImage image = items.get(position);
        holder.setPosition(position);

        String imgUrl = image.getImageUrl();

        // getImageUrl must not return null, since length() is called on it.
        if(imgUrl.length()>0) {
            holder.imgViewUrl.setImage(Constants.IMAGE_FROM_URL, imgUrl, true);
        } else {
            holder.imgViewUrl.setImage(2, image.getFile(), false);
        }

        return v;
    }
}
