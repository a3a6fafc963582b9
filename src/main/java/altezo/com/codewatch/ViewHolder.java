/*
 * A plain holder of view references plus a position and a video flag, so the widgets can be found
 * once and reused later. Seven constructors take the position and four text views, plus either
 * nothing more, a view, one or three icons, a web view, or a layout. The remaining fields start
 * null and are filled through setters or by writing the public fields. Getters and setters only
 * read and write fields, with no checks and no state shared between instances.
 */
package altezo.com.codewatch;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
	/**
	 * Holds whatever number the caller passes, with no range check, and is 0 after the empty
	 * constructor.
	 */
	public int position;
	public TextView t1;
	public TextView d1;
	public TextView d2;
	public TextView d3;
	public CheckBox chkSelected;
	public ImageButton imgBtn;
	public ImageView icon;
	public ImageView icon2;
	public ImageView icon3;
	public GridLayout gridLayout;
	public LinearLayout lLayout;
	public WebView webView;
	public View view;
	
	/**
	 * No constructor sets these layouts, so they stay null until a setter or direct field write.
	 * The two music item layouts have no getter or setter and are reached only as public fields.
	 */
	public LinearLayout layoutHeader;
    public LinearLayout layoutBody;
    public LinearLayout layoutComments;
    public LinearLayout layoutMusicItem;
    public LinearLayout layoutMusicItemOverFlow;
    public LinearLayout layoutFooter;

    /**
     * No constructor or setter covers these fields, so callers must assign them directly.
     */
    public ViewImageView profile_picture;
    public TextView username, txtTime, txtCaption;
    public ViewImageView imgViewUrl;
    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean isVideo;
    public ProgressBar progressBar;
    public ImageView imageView;
    public TextView textView;
    
    
	/**
	 * Leaves every other reference null, so getView and the icon, web view and layout getters
	 * return null for a holder made this way.
	 */
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, View view) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.view = view;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, ImageView icon, ImageView icon2, ImageView icon3) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.icon = icon;
		this.icon2 = icon2;
		this.icon3 = icon3;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, ImageView icon) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.icon = icon;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, WebView webView) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.webView = webView;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, LinearLayout lLayout) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.lLayout = lLayout;
	}
	
	public ViewHolder(int position, TextView t1, TextView d1, TextView d2, TextView d3, GridLayout gridLayout) {
		this.position = position;
		this.t1 = t1;
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.gridLayout = gridLayout;
	}
	
	/**
	 * All references stay null and position stays 0 until set.
	 */
	public ViewHolder() {}

	public int getPosition() {
		return position;
	}

	/**
	 * Only the constructor that takes a view sets this field.
	 */
	public View getView() {
		return view;
	}
	
	public TextView getT1() {
		return t1;
	}

	public TextView getD1() {
		return d1;
	}
	
	public TextView getD2() {
		return d2;
	}

	/**
	 * d3 has no setter, unlike t1, d1 and d2, so after construction it changes only by direct
	 * field access.
	 */
	public TextView getD3() {
		return d3;
	}

	/**
	 * chkSelected and imgBtn have no setter and no constructor parameter, so they are set only by
	 * writing the public field.
	 */
	public CheckBox getChkSelected() {
		return chkSelected;
	}
	
	public ImageButton getImgBtn() {
		return imgBtn;
	}
	
	public ImageView getIcon() {
		return icon;
	}
	
	public ImageView getIcon2() {
		return icon2;
	}
	
	public ImageView getIcon3() {
		return icon3;
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	/**
	 * Returns the lLayout field, the same one that setLinearLayout writes.
	 */
	public LinearLayout getLinearLayout() {
		return lLayout;
	}
	
	public GridLayout getGridLayout() {
		return gridLayout;
	}
	
	public LinearLayout getLayoutHeader() {
		return layoutHeader;
	}
	
	public LinearLayout getLayoutBody() {
		return layoutBody;
	}
	
	public LinearLayout getLayoutComments() {
		return layoutComments;
	}
	
	public LinearLayout getLayoutFooter() {
		return layoutFooter;
	}
	
	public TextView getUsername() {
		return username;
	}
	
	public TextView getTxtCaption() {
		return txtCaption;
	}
	
	public TextView getTxtTime() {
		return txtTime;
	}
	
	public void setLayoutHeader(LinearLayout layoutHeader) {
		this.layoutHeader = layoutHeader; 
	}
	
	public void setLayoutBody(LinearLayout layoutBody) {
		this.layoutBody = layoutBody;
	}
	
	public void setLayoutComments(LinearLayout layoutComments) {
		this.layoutComments = layoutComments;
	}
	
	public void setLayoutFooter(LinearLayout layoutFooter) {
		this.layoutFooter = layoutFooter;
	}
	
	public void setUsername(TextView username) {
		this.username = username;
	}
	
	/**
	 * Writes txtCaption, which getTxtCaption reads; the setter and getter names differ.
	 */
	public void setCaption(TextView txtCaption) {
		this.txtCaption = txtCaption;
	}
	
	/**
	 * Writes txtTime, which getTxtTime reads.
	 */
	public void setTime(TextView txtTime) {
		this.txtTime = txtTime;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public void setT1(TextView t1) {
		this.t1 = t1;
	}
	
	public void setD1(TextView d1) {
		this.d1 = d1;
	}
	
	public void setD2(TextView d2) {
		this.d2 = d2;
	}
	
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}

	public void setIcon2(ImageView icon2) {
		this.icon2 = icon2;
	}
	
	public void setIcon3(ImageView icon3) {
		this.icon3 = icon3;
	}
	
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setLinearLayout(LinearLayout lLayout) {
		this.lLayout = lLayout;
	}

	public void setGridLayout(GridLayout gridLayout) {
		this.gridLayout = gridLayout;
	}

}
