/*
 * Configurable sidebar dialog whose view holds a top panel, an options row, a bottom bar, a list,
 * a grid, a caption and an image view; other code fills and steers it through the getters. The
 * arguments bundle supplies a search term, shown upper-cased in the caption, plus an action code,
 * a position and a display method. The display method decides the styling and whether back and
 * close dismiss the dialog. All fields are set in onCreateView, so until then the view getters
 * return null, and pos and displayMethod return -1.
 */
package altezo.com.codewatch.app;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import altezo.com.codewatch.R;
import altezo.com.codewatch.ViewImageView;

public class FragmentDialog extends DialogFragment {
    private View view;
    private Context context;

    private RelativeLayout layoutTopPanel;
    private TextView txtFragmentTitle;
    private LinearLayout layoutBottomBar;
    private ImageButton imgBackButton;
    private ImageButton imgList;
    private ImageButton imgClose;
    private ImageButton imgSearch;
    private ImageButton imgImage;
    private ImageButton imgSpeak;
    private GridView gridView;
    private ListView listView;
    private TextView textView;
    private ViewImageView viewImageView;
    private String searchTerm;
    private LinearLayout layoutOptions;
    private int action;
    /**
     * Stays -1 unless the arguments supply a position.
     */
    private int pos = -1;
    /**
     * Stays -1 when not supplied; it also governs the back and close buttons.
     */
    private int displayMethod = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sidebar, container, false);
        initUI();

        Bundle b = this.getArguments();
        if (b != null) {
            // If a key is absent, searchTerm stays null and the caption keeps its text, and action
            // becomes 0.
            searchTerm = b.getString("searchFor");
            action = b.getInt("action");
            pos = b.getInt("pos", -1);

            if (searchTerm != null)
                textView.setText(searchTerm.toUpperCase());

            displayMethod = b.getInt("displayMethod", -1);
            // Methods FRAGMENT_DISPLAY_DIALOG and FRAGMENT_DISPLAY_RIGHT get a grey-to-black
            // background, a visible close button and a hidden image view. Any other value,
            // including a missing one (-1), hides the top panel and the bottom bar.
            switch (displayMethod) {
                case Constants.FRAGMENT_DISPLAY_DIALOG:
                case Constants.FRAGMENT_DISPLAY_RIGHT:
                    MyApplication.fillCustomGradient(view, Color.parseColor("#FF8a8a8a"), Color.parseColor("#FF000000"));
                    imgClose.setVisibility(View.VISIBLE);
                    viewImageView.setVisibility(View.GONE);
                    break;

                default:
                    layoutTopPanel.setVisibility(View.GONE);
                    layoutBottomBar.setVisibility(View.GONE);
                    break;
            }
        }

        MyApplication.log("FragmentDialog return View");
        return view;
    }

    private void initUI() {
        layoutTopPanel = (RelativeLayout) view.findViewById(R.id.layoutTopPanel);
        layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
        txtFragmentTitle = (TextView) view.findViewById(R.id.txtFragmentTitle);
        layoutBottomBar = (LinearLayout) view.findViewById(R.id.layoutBottomBar);
        imgBackButton = (ImageButton) view.findViewById(R.id.imgBackButton);
        imgBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only display method FRAGMENT_DISPLAY_DIALOG dismisses. Under any other method
                // this button leaves the dialog open.
                switch (displayMethod) {
                    case Constants.FRAGMENT_DISPLAY_DIALOG:
                        FragmentDialog.this.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });

        // imgList and imgSpeak both end up referring to the R.id.imgSpeak button; the listener set
        // here does nothing on click.
        imgList = (ImageButton) view.findViewById(R.id.imgSpeak);
        imgList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        imgClose = (ImageButton) view.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As with the back button, only method FRAGMENT_DISPLAY_DIALOG dismisses, even
                // though method FRAGMENT_DISPLAY_RIGHT also shows this button.
                switch (displayMethod) {
                    case Constants.FRAGMENT_DISPLAY_DIALOG:
                        FragmentDialog.this.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });

        imgSearch = (ImageButton) view.findViewById(R.id.imgSearch);
        imgImage = (ImageButton) view.findViewById(R.id.imgImage);
        imgSpeak = (ImageButton) view.findViewById(R.id.imgSpeak);

        viewImageView = (ViewImageView) view.findViewById(R.id.viewImageView);
        listView = (ListView) view.findViewById(R.id.listView);
        gridView = (GridView) view.findViewById(R.id.gridView);
        textView = (TextView) view.findViewById(R.id.textView);
        // Caption styling: white text on a semi-transparent black backdrop, size 25 in scaled
        // pixels, with 10 pixels of left padding.
        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        textView.setBackgroundColor(Color.parseColor("#88000000"));
        textView.setTextSize(25);
        textView.setPadding(10, 0, 0, 0);
    }

    /**
     * Only the type of the view passed matters, not the instance: a grid shows the grid and a list
     * shows the list, each hiding the other. Any other view type changes nothing.
     */
    public void showView(View v) {
        if (v instanceof GridView) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if (v instanceof ListView) {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public GridView getGridView() {
        return gridView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Replaces any adapter the list had before.
     */
    public void setListAdapter(ArrayAdapter arrayAdapter) {
        listView.setAdapter(arrayAdapter);
    }

    /**
     * Returns this instance's inflated view rather than the framework's own reference.
     */
    @Override
    public View getView() {
        return view;
    }

    public LinearLayout getLayoutBottomBar() {
        return layoutBottomBar;
    }

    public ImageButton getImgClose() {
        return imgClose;
    }

    public ImageButton getImgSearch() {
        return imgSearch;
    }

    public ImageButton getImgImage() {
        return imgImage;
    }

    public ImageButton getImgSpeak() {
        return imgSpeak;
    }

    public ViewImageView getViewImageView() {
        return viewImageView;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Returns -1 when there were no arguments or they had no display method.
     */
    public int getDisplayMethod() {
        return displayMethod;
    }

    public RelativeLayout getLayoutTopPanel() {
        return layoutTopPanel;
    }

    public TextView getTxtFragmentTitle() {
        return txtFragmentTitle;
    }

    /**
     * Returns 0 when no action was supplied.
     */
    public int getAction() {
        return action;
    }

    public LinearLayout getLayoutOptions() {
        return layoutOptions;
    }

    /**
     * Returns -1 if no position was supplied.
     */
    public int getPos() {
        return pos;
    }
}
