/*
 * Builds and serves the stroke settings dialog. It holds width and opacity seek bars, a colour
 * button, a stroke style picker and a row of shape buttons that set the PaneView draw mode.
 * createDialog inflates the layout into dialogLayout, which every other handler reads, so it has
 * to run first. Each time the dialog is shown, all shape buttons are cleared and the one matching
 * the current handler's class is highlighted. The colour preview is redrawn at the same time. A
 * chosen colour comes back through onValueChanged from the fill panel, and a chosen style through
 * onScaleModeChanged from ScaleModePopup.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

class StrokeDialog implements SeekBar.OnSeekBarChangeListener,
    IntCallback, ScaleModeListener {

  private String[]                    modeNames;
  private Integer[]                   modeIcons;
  int                                 layoutResId;
  HostActivity                          activity;
  private final PaneView              paneView;
  /**
   * Created on first preview at the colour button's size, then reused. onValueChanged paints into
   * it, so a colour can only be reported after the dialog has been shown once.
   */
  private Bitmap                      colorBitmap;
  /**
   * Index into the stroke_modes array. It starts at 0 and survives across calls to createDialog on
   * the same object.
   */
  private int                         styleIndex;
  RelativeLayout                      dialogLayout;

  StrokeDialog(HostActivity activity, int layout) {
    this.activity = activity;
    this.layoutResId = layout;
    paneView = activity.getPaneView();
  }

  /**
   * Each shape button handler follows the same order. It clears every highlight, highlights its
   * own button, sets the draw mode, then invalidates so the view redraws.
   */
  private void onRectClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.rect_indicator);

    paneView.setDrawMode(PaneView.DrawMode.RECT_MODE);

    paneView.invalidate();

  }

  private void onRoundRectClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.roundrect_indicator);

    paneView.setDrawMode(PaneView.DrawMode.ROUNDRECT_MODE);

    paneView.invalidate();

  }
  private void onTriangleClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.triangle_indicator);

    paneView.setDrawMode(PaneView.DrawMode.TRIANGLE_MODE);

    paneView.invalidate();

  }
  private void onStarClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.star_indicator);

    paneView.setDrawMode(PaneView.DrawMode.STAR_MODE);

    paneView.invalidate();

  }
  private void onArrowClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.arrow_indicator);

    paneView.setDrawMode(PaneView.DrawMode.ARROW_MODE);

    paneView.invalidate();

  }
  private void onBubbleClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.bubble_indicator);

    paneView.setDrawMode(PaneView.DrawMode.BUBBLE_MODE);

    paneView.invalidate();

  }

  private void updateSelectedButton() {

    int id;

   // The order of these checks matters because tool classes extend one another. EraseTool and
   // BrushTool, and so BackgroundPaintTool too, are kept out of the free-curve branch.
   // StarShapeTool is itself a RotatableRectTool, so the star branch must come before the
   // rectangle catch-all, otherwise a star would light the rect button.
   if (activity.getPaneView().getCurrentHandler()
        instanceof FreeCurveTool &&
        (!(activity.getPaneView().getCurrentHandler() instanceof EraseTool)) &&
        (!(activity.getPaneView().getCurrentHandler() instanceof BrushTool))) {

      id = R.id.freecurve_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof ArrowTool) {

      id = R.id.arrow_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof LineTool) {

      id = R.id.line_indicator;

    } else  if (activity.getPaneView().getCurrentHandler()
        instanceof EllipseTool) {

      id = R.id.oval_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof DropletShape) {

      id = R.id.heart_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof RoundedRectShape) {

      id = R.id.roundrect_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof StarShapeTool) {

      id = R.id.star_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof ArrowShapeTool) {

      id = R.id.bubble_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof TriangleShape) {

      id = R.id.triangle_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof RotatableRectTool && (!(activity.getPaneView().getCurrentHandler()
        instanceof TransformSelectionTool))
     && (!(activity.getPaneView().getCurrentHandler()
       instanceof TextSticker))) {

      id = R.id.rect_indicator;

    } else if (activity.getPaneView().getCurrentHandler()
        instanceof PieShapeTool) {

      id = R.id.pie_indicator;

    } else {
      // When no class matches, no button is highlighted, because the caller has already cleared
      // them all.
      return;
    }

    highlightButton(id);

  }

  private void highlightButton(int id) {

    ImageButton button =
        dialogLayout.findViewById(id);

    button.setBackgroundColor(Color.rgb(0x02, 0x84, 0xcc));

  }


  private void updateColorPreview() {

    ImageButton button = dialogLayout.findViewById(R.id.colorBtn);

    if (colorBitmap == null) {
      colorBitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(),
          Bitmap.Config.ARGB_8888);
    }

    int color = activity.getPaneView().getStrokeColor();

    // Forces the alpha to 255 so the preview always shows the colour opaque. For example,
    // 0x80FF0000 is drawn as 0xFFFF0000.
    colorBitmap.eraseColor(Color.argb(255, Color.red(color), Color.green(color),
        Color.blue(color)));

    button.setBackground(new BitmapDrawable(activity.getResources(),
        colorBitmap));

  }

  private void resetButtonBackgrounds() {

    ImageButton button;

    button = dialogLayout.findViewById(R.id.freecurve_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);



    button = dialogLayout.findViewById(R.id.line_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.rect_indicator);

    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.roundrect_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.oval_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.triangle_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.star_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.arrow_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.bubble_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.pie_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

    button = dialogLayout.findViewById(R.id.heart_indicator);
    button.setBackgroundColor(Color.TRANSPARENT);

  }

  private void onColorClicked(View v) {

    // Registers this dialog as the fill panel's callback, so the colour picked there reaches
    // onValueChanged.
    activity.getFillPanel().setCallback(this);

    activity.showDialog(6);

  }

  private void onStyleClicked(View v) {

    // Rebuilds the icon list each time so that only the current style carries the check mark.
    // styleIndex must therefore be less than the number of stroke_modes entries.
    modeNames = activity.getResources().getStringArray(R.array.stroke_modes);
    modeIcons = new Integer[modeNames.length];
    Arrays.fill(modeIcons, R.drawable.blank_icon);
    modeIcons[styleIndex] = R.drawable.check_icon;
    TextView textView = dialogLayout.findViewById(R.id.style_name);

    ScaleModePopup popup = new ScaleModePopup(activity,
        styleIndex, textView, modeNames, modeIcons);
    popup.setListener(this);
    popup.show(v);

  }

  private void onPieClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.pie_indicator);

    paneView.setDrawMode(PaneView.DrawMode.PIE_MODE);

    paneView.invalidate();

  }

  private void onOvalClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.oval_indicator);

    paneView.setDrawMode(PaneView.DrawMode.OVAL_MODE);

    paneView.invalidate();

  }

  private void onHeartClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.heart_indicator);

    paneView.setDrawMode(PaneView.DrawMode.HEART_MODE);

    paneView.invalidate();

  }


  private void onDialogShown(DialogInterface dialog) {

    // Clearing first keeps exactly one shape button highlighted, or none when the current handler
    // matches no branch.
    resetButtonBackgrounds();

    updateSelectedButton();

    updateColorPreview();

  }
  private void onFreeCurveClicked(View v) {

    resetButtonBackgrounds();
    highlightButton(R.id.freecurve_indicator);

    paneView.setDrawMode(PaneView.DrawMode.FREE_CURVE_MODE);

    paneView.invalidate();

  }

  private void onLineClicked(View v) {


    resetButtonBackgrounds();
    highlightButton(R.id.line_indicator);

    paneView.setDrawMode(PaneView.DrawMode.LINE_MODE);

    paneView.invalidate();

  }

  @Override
  public void onScaleModeChanged(int pos) {

    // The raw position is stored as given, even when it falls outside the switch.
    styleIndex = pos;

    PaneView.StrokeStyle mode = PaneView.StrokeStyle.LINE_MODE;

    // Positions follow the order of the stroke_modes array. Any position outside 0 to 4 falls back
    // to LINE_MODE; for example, 7 gives LINE_MODE.
    switch (pos) {

      case 0:
      default:
        mode = PaneView.StrokeStyle.LINE_MODE;
        break;
      case 1:
        mode = PaneView.StrokeStyle.FILL_MODE;
        break;
      case 2:
        mode = PaneView.StrokeStyle.DASH_MODE;
        break;
      case 3:
        mode = PaneView.StrokeStyle.LINE_DOT_MODE;
        break;
      case 4:
        mode = PaneView.StrokeStyle.DISCRETE_MODE;
        break;



    }

    activity.getPaneView().setStrokeStyle(mode);

  }

  @SuppressWarnings("deprecation")
  @Override
  public void onValueChanged(int color) {

    ImageButton button = dialogLayout.findViewById(R.id.colorBtn);

    colorBitmap.eraseColor(color);

    button.setBackgroundDrawable(new BitmapDrawable(colorBitmap));

    activity.getPaneView().setStrokeColor(color);

  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {

    TextView text;

    int id = seekBar.getId();

    // The width bar is offset by 2, so progress 0 means width 2 and progress 10 means width 12.
    // createDialog subtracts 2 when it sets the bar. Opacity uses the progress value directly.
    if (id == R.id.width_seekbar) {

        text = dialogLayout.findViewById(R.id.width_value);
        text.setText(Integer.toString(2 + progress));
        activity.getPaneView().setStrokeWidth(2 + progress);

    } else if (id == R.id.opacity_seekbar) {

        text = dialogLayout.findViewById(R.id.opacity_value);

        text.setText(Integer.toString(progress));
        activity.getPaneView().setStrokeOpacity(progress);

    }

  }

  /**
   * Empty because the listener interface requires these methods; all updates happen in
   * onProgressChanged.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @SuppressLint({"ObsoleteSdkInt", "SetTextI18n"})
  public Dialog createDialog() {

    Dialog dialog;

    RelativeLayout layout = (RelativeLayout) activity
        .getLayoutInflater().inflate(layoutResId, null);

    dialogLayout = layout;

    // Below API level 11 a translucent dialog is built; otherwise a themed one.
    if (Build.VERSION.SDK_INT < 11) {
      dialog = DialogFactory.createTranslucentDialog(activity, layout);
    } else {
      dialog = DialogFactory.createThemedDialog(activity, layout);
    }

    SeekBar widthSeekBar = dialogLayout.findViewById(R.id.width_seekbar);
    // The listener is attached before setProgress. This call may therefore trigger
    // onProgressChanged, which writes the width back to PaneView and updates the label.
    widthSeekBar.setOnSeekBarChangeListener(this);
    widthSeekBar.setProgress(activity.getPaneView().getStrokeWidth() - 2);

    TextView widthText = dialogLayout.findViewById(R.id.width_value);
    widthText.setText(Integer.toString(activity.getPaneView().getStrokeWidth()));

    SeekBar opacitySeekBar = dialogLayout.findViewById(R.id.opacity_seekbar);
    opacitySeekBar.setOnSeekBarChangeListener(this);
    opacitySeekBar.setProgress(activity.getPaneView().getStrokeOpacity());

    TextView opacityText = dialogLayout.findViewById(R.id.opacity_value);

    opacityText.setText(Integer.toString(activity.getPaneView()
        .getStrokeOpacity()));

    dialogLayout.findViewById(R.id.colorBtn).
        setOnClickListener(this::onColorClicked);

    TextView styleText = dialogLayout.findViewById(R.id.style_name);

    modeNames = activity.getResources().getStringArray(R.array.stroke_modes);

    // Shows the name of the style last chosen on this object, or the first entry on the first run.
    styleText.setText(modeNames[styleIndex]);

    RelativeLayout styleLayout = dialogLayout.findViewById(R.id.style_panel);
    styleLayout.setOnClickListener(this::onStyleClicked);

    dialogLayout.findViewById(R.id.freecurve_indicator)
        .setOnClickListener(this::onFreeCurveClicked);

    dialogLayout.findViewById(R.id.line_indicator)
        .setOnClickListener(this::onLineClicked);



    dialogLayout.findViewById(R.id.rect_indicator)
        .setOnClickListener(this::onRectClicked);

    dialogLayout.findViewById(R.id.roundrect_indicator)
        .setOnClickListener(this::onRoundRectClicked);

    dialogLayout.findViewById(R.id.triangle_indicator)
        .setOnClickListener(this::onTriangleClicked);

    dialogLayout.findViewById(R.id.star_indicator)
        .setOnClickListener(this::onStarClicked);

    dialogLayout.findViewById(R.id.arrow_indicator)
        .setOnClickListener(this::onArrowClicked);

    dialogLayout.findViewById(R.id.bubble_indicator)
        .setOnClickListener(this::onBubbleClicked);

    dialogLayout.findViewById(R.id.pie_indicator)
        .setOnClickListener(this::onPieClicked);

    dialogLayout.findViewById(R.id.oval_indicator)
        .setOnClickListener(this::onOvalClicked);

    dialogLayout.findViewById(R.id.heart_indicator)
        .setOnClickListener(this::onHeartClicked);

    // Highlighting and the colour preview wait until the dialog is shown. They run again on every
    // show, so they track tool and colour changes made while it was closed.
    dialog.setOnShowListener(this::onDialogShown);

    return dialog;

  }

}
