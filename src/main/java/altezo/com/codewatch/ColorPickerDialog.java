/*
 * Builds a dialog whose content is one horizontal row of ten coloured views, made in onCreate. A
 * click on a view passes its colour to the listener given to the constructor, then dismisses the
 * dialog.
 */
package altezo.com.codewatch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows a row of colours, the initial one first; a tap hands the colour to the listener and
 * closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private int initialColor;
	private OnColorSelectedListener listener;

	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
		super(context);
		this.initialColor = initialColor;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a colour");
		// The caller's colour goes first, so it is the leftmost swatch and can be picked again to
		// keep it; the other nine are fixed.
		int[] colors = {initialColor, Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY, Color.BLACK};
		LinearLayout row = new LinearLayout(getContext());
		for (final int color : colors) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so it is called while the dialog is still
					// showing.
					listener.onColorSelected(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 gives the ten swatches equal shares of the row's width; 96 is
			// the height in pixels.
			row.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1f));
		}
		setContentView(row);
	}
}
