/*
 * Builds an AlertDialog for choosing an opaque RGB color with three sliders, gradient strips
 * behind them, a palette view and preset buttons. The chosen channels live in static fields, so
 * they persist across dialog instances and shows. createDialog must run first: it inflates the
 * layout, wires the listeners and creates the gradient ImageViews. The first show then measures
 * the sliders and positions the strips. Every slider change, whether from touch or from
 * setColorProgress, flows through onProgressChanged, which stores the channel, re-renders all
 * gradients and redraws the palette. On dismiss the color goes once to the registered callback.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

@SuppressWarnings("unused")
class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Current channel values, shared by all instances; the defaults match resetColor.
	 */
	static int red = 255;
	static int green = 69;
	static int blue = 0;
	private final float density;
	/**
	 * Red slider size in pixels, captured on first show and reused to size all three gradient
	 * bitmaps and strips; static, so shared across instances.
	 */
	private static int barWidth;
	private static int barHeight;

	int layoutId;
	HostActivity activity;
	RelativeLayout contentView;
	private IntCallback callback;
	/**
	 * Set after the first onShow so the gradient strips are added to the layout only once.
	 */
	private boolean initialized;
	private ColorPaletteView palette;
	private ImageView redImage;
	private ImageView greenImage;
	private ImageView blueImage;
	private Bitmap redBitmap;
	private Bitmap greenBitmap;
	private Bitmap blueBitmap;

	ColorPickerDialog(HostActivity a, int layout) {
		activity = a;
		layoutId = layout;
		// Density scales the gradient corner radius and is also handed to the palette view.
		density = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				? ScreenInfo.getDensityApi30(a)
				: ScreenInfo.getDensity(a);

	}

	// Preset color button click handlers
	private void applyGold(View v) {
		// Each preset only moves the sliders; onProgressChanged then stores the values and
		// refreshes the gradients.
		setColorProgress(0xff, 0xd7, 0);
	}

	private void applyOrange(View v) {
		setColorProgress(0xff, 0x80, 0);
	}

	private void applyWheat(View v) {
		setColorProgress(0xf5, 0xde, 0xb3);
	}

	private void applyBrown(View v) {
		setColorProgress(0x80, 0x2a, 0x2a);
	}

	private void applyChocolate(View v) {
		setColorProgress(0xd2, 0x69, 0x1e);
	}

	private void applyMidnightBlue(View v) {
		setColorProgress(0x19, 0x19, 0x70);
	}

	private void applySkyBlue(View v) {
		setColorProgress(0x87, 0xce, 0xeb);
	}

	private void applySilver(View v) {
		setColorProgress(0xc0, 0xc0, 0xc0);
	}

	@SuppressLint("SetTextI18n")
	private void setupSliders() {
		// sliders
		SeekBar redView = contentView.findViewById(R.id.red);
		SeekBar greenView = contentView.findViewById(R.id.green);
		SeekBar blueView = contentView.findViewById(R.id.blue);

		// remember the slider size for the gradient images
		barWidth = redView.getWidth();
		barHeight = redView.getHeight();
		redView.setProgress(red);
		greenView.setProgress(green);
		blueView.setProgress(blue);

		//setup labels
		TextView labelR = contentView.findViewById(R.id.red_label);
		labelR.setText((Integer.valueOf(red)).toString());
		TextView labelG = contentView.findViewById(R.id.green_label);
		labelG.setText((Integer.valueOf(green)).toString());
		TextView labelB = contentView.findViewById(R.id.blue_label);
		labelB.setText((Integer.valueOf(blue)).toString());

		// Bitmaps are rendered and set on the ImageViews before those views are attached to the
		// layout below.
		renderGradients(red, green, blue);
		updateImages();

		RelativeLayout masterLayout = contentView.findViewById(R.id.bitmap_color_selector);
		final float top = 0.19999999f;
		// Strips sit a tenth of the bar height lower than their slider's margins; e.g. barHeight
		// 100 gives 100 * 0.19999999 / 2 = 9.9999995, truncated to 9.
		int topMargin = (int)(barHeight * top / 2);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redView.getLayoutParams();
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(barWidth, barHeight);
		r.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r.addRule(RelativeLayout.BELOW, R.id.palette_view);
		// Each strip copies its slider's margins plus the offset and is placed below the item
		// above it, so the strips stack the same way as the sliders.
		r.topMargin = lp.topMargin + topMargin;
		r.bottomMargin = lp.bottomMargin + topMargin;
		final float shrink = 0.9f;
		// Strip height is 90% of the slider height, e.g. 100 becomes 90.
		r.height = (int)(barHeight * shrink);
		masterLayout.addView(redImage, r);
		// Bringing the slider to the front keeps it drawn over the strip just added beneath it.
		redView.bringToFront();

		lp = (RelativeLayout.LayoutParams) greenView.getLayoutParams();
		RelativeLayout.LayoutParams g = new RelativeLayout.LayoutParams(barWidth, barHeight);
		g.addRule(RelativeLayout.CENTER_HORIZONTAL);
		g.addRule(RelativeLayout.BELOW, R.id.red);
		g.topMargin = lp.topMargin + topMargin;
		g.bottomMargin = lp.bottomMargin + topMargin;
		g.height = (int)(barHeight * shrink);
		masterLayout.addView(greenImage, g);
		greenView.bringToFront();

		lp = (RelativeLayout.LayoutParams) blueView.getLayoutParams();
		RelativeLayout.LayoutParams b = new RelativeLayout.LayoutParams(barWidth, barHeight);
		b.addRule(RelativeLayout.CENTER_HORIZONTAL);
		b.addRule(RelativeLayout.BELOW, R.id.green);
		b.topMargin = lp.topMargin + topMargin;
		b.bottomMargin = lp.bottomMargin + topMargin;
		b.height = (int)(barHeight * shrink);
		masterLayout.addView(blueImage, b);
		blueView.bringToFront();
	}

	private void updateImages() {
		// gradients are rendered 256 pixels wide
		final float blur = 3;
		// Target height matches renderGradients, keeping the 256-pixel-wide bitmap in the bar's
		// aspect ratio at 80%; e.g. a 600x60 bar gives 60 * 256 * 0.8 / 600 = 20.48, so 20.
		// Corners are rounded by 3 density-scaled pixels.
		redImage.setImageBitmap(BitmapUtils.roundCorners(redBitmap, (int) (blur * density), (int) (blur * density), 256, (int) ((barHeight * 256) * 0.8f / barWidth)));
		greenImage.setImageBitmap(BitmapUtils.roundCorners(greenBitmap, (int) (blur * density), (int) (blur * density), 256, (int) ((barHeight * 256) * 0.8f / barWidth)));
		blueImage.setImageBitmap(BitmapUtils.roundCorners(blueBitmap, (int) (blur * density), (int) (blur * density), 256, (int) ((barHeight * 256) * 0.8f / barWidth)));
	}

	/**
	 * Restores the default color; it takes effect on the next show, since onShow pushes the static
	 * values into the sliders.
	 */
	static void resetColor() {
		red = 0xff;
		green = 0x45;
		blue = 0;
	}

	private void onDismiss(DialogInterface dialog) {
		if (callback != null) {
			// Alpha is forced to 0xff, so the callback always gets an opaque color.
			callback.onValueChanged(Color.argb(0xff, red, green, blue));
			// Clearing the callback means a later dismissal reports nothing until setCallback is
			// called again.
			callback = null;
		}
	}

	private void onShow(DialogInterface dialog) {
		if (!initialized) {
			// Runs on the first show only, once the sliders have a measured size.
			setupSliders();
			initialized = true;
		}
		// Syncs the sliders to the static values, which resetColor or another instance may have
		// changed since the last show.
		setColorProgress(red, green, blue);
	}

	// Additional preset color button click handlers
	private void applyWhiteSmoke(View v) {
		setColorProgress(0xf5, 0xf5, 0xf5);
	}

	private void applySnow(View v) {
		setColorProgress(0xff, 0xfa, 0xfa);
	}

	private void applyOrangeRed(View v) {
		setColorProgress(0xff, 0x45, 0);
	}

	private void applyNavy(View v) {
		setColorProgress(0x08, 0x2e, 0x54);
	}

	private void applyLawnGreen(View v) {
		setColorProgress(0x7c, 0xfc, 0);
	}

	private void applyBlueViolet(View v) {
		setColorProgress(0x8a, 0x2b, 0xe2);
	}

	void setCallback(IntCallback callback) {
		this.callback = callback;
	}

	/**
	 *	Update slider values and labels
	 */
	@SuppressLint("SetTextI18n")
	void setColorProgress(int r, int g, int b) {
		// sliders
		SeekBar redView = contentView.findViewById(R.id.red);
		SeekBar greenView = contentView.findViewById(R.id.green);
		SeekBar blueView = contentView.findViewById(R.id.blue);

		// set slider values
		redView.setProgress(r);
		greenView.setProgress(g);
		blueView.setProgress(b);

		//setup labels
		TextView labelR = contentView.findViewById(R.id.red_label);
		labelR.setText((Integer.valueOf(r)).toString());
		TextView labelG = contentView.findViewById(R.id.green_label);
		labelG.setText((Integer.valueOf(g)).toString());
		TextView labelB = contentView.findViewById(R.id.blue_label);
		labelB.setText((Integer.valueOf(b)).toString());
	}

	/*
	    Handle slider changes
	 */
	@Override
	@SuppressLint("SetTextI18n")
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the moved channel and its label change; any other id falls through to the redraw
		// below.
		switch (seekBar.getId()) {
			case R.id.red:
				ColorPickerDialog.red = progress;
				TextView labelR = contentView.findViewById(R.id.red_label);
				labelR.setText((Integer.valueOf(ColorPickerDialog.red)).toString());
				break;
			case R.id.green:
				green = progress;
				TextView labelG = contentView.findViewById(R.id.green_label);
				labelG.setText((Integer.valueOf(green)).toString());
				break;
			case R.id.blue:
				blue = progress;
				TextView labelB = contentView.findViewById(R.id.blue_label);
				labelB.setText((Integer.valueOf(blue)).toString());
				break;
		}
		// All three gradients are redrawn because each strip shows the other two channels at their
		// current values.
		renderGradients(red, green, blue);
		updateImages();
		// The palette view is looked up again and invalidated so it redraws.
		palette = contentView.findViewById(R.id.palette_view);
		palette.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// NOP
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// NOP
	}

	/*
		Gradient color bars for R, G & B are changed when slider(s) change value.
	 */
	void renderGradients(int r, int g, int b) {
		final float shrink = 0.8f;
		// Bitmap height keeps the bar's aspect ratio at 256 pixels wide, shrunk to 80%.
		int h = (int) ((barHeight * 256) * shrink / barWidth);
		int x, y;

		// Bitmaps are allocated once, with the height from this first call, and are overwritten in
		// place afterwards.
		if (redBitmap == null) {	// first rendering
			redBitmap = Bitmap.createBitmap(256, h, Bitmap.Config.ARGB_8888);
			greenBitmap = Bitmap.createBitmap(256, h, Bitmap.Config.ARGB_8888);
			blueBitmap = Bitmap.createBitmap(256, h, Bitmap.Config.ARGB_8888);
		}
		// render RED gradient
		for (x = 0; x < 256; ++x) {
			for (y = 0; y < h; ++y) {
				// Column x sweeps one channel from 0 to 255 while the other two stay fixed; e.g.
				// with g 69 and b 0, column 128 of the red strip is rgb(128, 69, 0).
				redBitmap.setPixel(x, y, Color.rgb(x, g, b));
			}
		}
		// render GREEN gradient
		for (x = 0; x < 256; ++x) {
			for (y = 0; y < h; ++y) {
				greenBitmap.setPixel(x, y, Color.rgb(r, x, b));
			}
		}
		// render BLUE gradient
		for (x = 0; x < 256; ++x) {
			for (y = 0; y < h; ++y) {
				blueBitmap.setPixel(x, y, Color.rgb(r, g, x));
			}
		}
	}

	public Dialog createDialog() {

		// Inflate the layout from XML
		contentView = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(contentView);
		// Create the AlertDialog from the builder
		AlertDialog dialog = builder.create();
		dialog.setView(contentView, 0, 0, 0, 0); // no padding

		// bitmap for colors
		redImage = new ImageView(activity);
		greenImage = new ImageView(activity);
		blueImage = new ImageView(activity);

		// sliders
		SeekBar redView = contentView.findViewById(R.id.red);
		SeekBar greenView = contentView.findViewById(R.id.green);
		SeekBar blueView = contentView.findViewById(R.id.blue);
		// This object listens to all three sliders; onProgressChanged tells them apart by view id.
		redView.setOnSeekBarChangeListener(this);
		greenView.setOnSeekBarChangeListener(this);
		blueView.setOnSeekBarChangeListener(this);

		palette = contentView.findViewById(R.id.palette_view);
		palette.setDensity(density);
		// The palette gets the density and a back-reference to this object.
		palette.setParentDialog(this);

		// onShow lays out and syncs the sliders, and onDismiss reports the chosen color.
		dialog.setOnDismissListener(this::onDismiss);
		dialog.setOnShowListener(this::onShow);

		// Each preset button calls setColorProgress with fixed channel values.
		ImageButton button = contentView.findViewById(R.id.gold);
		button.setOnClickListener(this::applyGold);
		button = contentView.findViewById(R.id.orange);
		button.setOnClickListener(this::applyOrange);
		button = contentView.findViewById(R.id.wheat);
		button.setOnClickListener(this::applyWheat);
		button = contentView.findViewById(R.id.brown);
		button.setOnClickListener(this::applyBrown);
		button = contentView.findViewById(R.id.chocolate);
		button.setOnClickListener(this::applyChocolate);
		button = contentView.findViewById(R.id.midnightBlue);
		button.setOnClickListener(this::applyMidnightBlue);
		button = contentView.findViewById(R.id.skyBlue);
		button.setOnClickListener(this::applySkyBlue);
		button = contentView.findViewById(R.id.silver);
		button.setOnClickListener(this::applySilver);
		// Additional preset colors
		button = contentView.findViewById(R.id.whiteSmoke);
		button.setOnClickListener(this::applyWhiteSmoke);
		button = contentView.findViewById(R.id.snow);
		button.setOnClickListener(this::applySnow);
		button = contentView.findViewById(R.id.orangeRed);
		button.setOnClickListener(this::applyOrangeRed);
		button = contentView.findViewById(R.id.navy);
		button.setOnClickListener(this::applyNavy);
		button = contentView.findViewById(R.id.lawnGreen);
		button.setOnClickListener(this::applyLawnGreen);
		button = contentView.findViewById(R.id.blueViolet);
		button.setOnClickListener(this::applyBlueViolet);

		return dialog;
	}
}
