/*
 * Hosts the image editor screen and connects its toolbar, popups, dialogs and external pickers to
 * a PaneView. On creation, initialize checks external storage, creates the image and font folders,
 * measures the screen and picks a compact or standard layout. It then wires the toolbar touch
 * areas and top buttons, and either opens the main menu or loads the image named by the launching
 * intent. Toolbar touches become PaneView draw modes, selection-tool operations, numbered managed
 * dialogs (built in onCreateDialog and sized in onPrepareDialog), or a single popup row shown
 * above the toolbar. The popupWindow field holds at most one popup: each show method dismisses the
 * previous one, and each dismiss listener clears the field. Picker and camera results come back
 * through onActivityResult by request code 0 to 6 to load or save images, and releaseAndExit frees
 * the pane and resets static tool settings before finishing.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.LinkedList;
import java.util.Objects;

/**
 * The suppressed lint check covers touch listeners that consume events without calling
 * performClick. FileCallback is served by addFile, and the item listener serves the append-mode
 * spinner built in showSelectPopup.
 */
@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class HostActivity extends Activity implements FileCallback, AdapterView.OnItemSelectedListener
{
	/**
	 * Only written by setLastAngle and read by getLastAngle; no code in this class computes or
	 * changes it on its own.
	 */
	private float lastAngle;
	/**
	 * Written from the hand radio group in showBrushSizePopup and read back to pre-check the
	 * matching radio the next time that popup opens. Other classes read it through
	 * isRightHandMode.
	 */
	private boolean rightHandMode;
	/**
	 * Stays false until markReady runs, and onBackPressed ignores Back while it is false.
	 * initialize calls markReady only when the start intent carries no data, so with a start image
	 * it stays false until some other caller of markReady runs.
	 */
	private boolean ready;
	
	/**
	 * Display density from ScreenInfo, set in initialize. It multiplies every dp constant here
	 * (popup heights, dialog sizes, the 24dp overlay shift) into pixels, and it is 0 before
	 * initialize runs.
	 */
	private float density;
	
	/** 이미지를 load할때 사용. */
	private Uri imageUri;
	
	/**
	 * The one toolbar popup currently shown, or null. Every show method dismisses and replaces it,
	 * every dismiss listener nulls it, and onBackPressed and onStop dismiss it if it is set.
	 */
	private PopupWindow popupWindow;

	/**
	 * Rotation handle view, stored through setOverlayImage. The positionOverlay methods move it
	 * through its RelativeLayout params, hideOverlay hides it after an undo, and releaseAndExit
	 * removes it from rootLayout.
	 */
	private ImageView overlayImage;
	private RelativeLayout rootLayout;

	/**
	 * Looked up in initialize and set to null by releaseAndExit. Any handler that dereferences it
	 * must not run after the activity has been released.
	 */
	private PaneView paneView;
	/**
	 * Touch areas bound in bindToolbarListeners. Their enabled state is switched together by
	 * setToolButtonsEnabled, which initialize calls with false.
	 */
	private RelativeLayout selectToolsLayout;
	private RelativeLayout appendToolsLayout;

	private RelativeLayout touchLayoutDraw;
	private RelativeLayout touchLayoutSelect;
	private RelativeLayout touchLayoutText;
	private RelativeLayout touchLayoutPencil;
	private RelativeLayout touchLayoutRotate;
	private RelativeLayout touchLayoutFill;
	private RelativeLayout touchLayoutEdit;
	private RelativeLayout touchLayoutEffects;
	private RelativeLayout touchLayoutLayers;
	private RelativeLayout touchLayoutCrop;

	/**
	 * Filled once in initialize: below KitKat with the roots from FileUtils.listExternalRoots,
	 * otherwise with the primary external storage directory alone.
	 */
	private final LinkedList<File> storageDirs = new LinkedList<>();

	/**
	 * Built once in initialize after the listeners are bound. Dialog 6 is created from this same
	 * panel, and onTouchFill points its callback at the pane's fill handle before each show, so
	 * the colors picked there go to that handle.
	 */
	private ColorPickerDialog fillPanel;

	/**
	 * Pixel sizes from ScreenInfo. Together with density they drive isLargeScreen and the
	 * compact-layout choice in initialize.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The Application object cast to its app-specific type. It keeps the image folder, fonts,
	 * capture path and the return dialog id that dialog 0 goes back to.
	 */
	private FlavorApplicationContext appContext;

	/**
	 * Buttons in the brush-type popup land on this and the other brush-mode methods. Each one sets
	 * a single PaneView draw mode and invalidates so the pane redraws in that mode; the clicked
	 * view is not read.
	 */
	private void selectPencilMode(View view) {
		getPaneView().setDrawMode(PaneView.DrawMode.PENCIL_MODE);
		getPaneView().invalidate();
	}

	private void selectWatercolorMode(View view) {
		getPaneView().setDrawMode(PaneView.DrawMode.WATERCOLOR_MODE);
		getPaneView().invalidate();
	}

	/**
	 * Id 7 builds a ColorSettingsDialog in onCreateDialog, and onPrepareDialog sizes it to 370 or
	 * 265 dp wide.
	 */
	private void showBrushDialog(View view) {
		showDialog(7);
	}

	/**
	 * Dismiss listener of the brush-type popup. Nulling the field lets onBackPressed and onStop
	 * skip a popup that has already closed.
	 */
	private void clearPopupAfterBrush() {
		this.popupWindow = null;
	}

	/**
	 * Erase and rubber modes are chosen from the buttons of the popup built by showErasePopup.
	 */
	private void selectEraseMode(View view) {
		this.paneView.setDrawMode(PaneView.DrawMode.ERASE_MODE);
		this.paneView.invalidate();
	}

	private void selectRubberMode(View view) {
		this.paneView.setDrawMode(PaneView.DrawMode.RUBBER_MODE);
		this.paneView.invalidate();
	}

	/**
	 * Dismiss listener of the erase popup; clears the field for the same reason as the brush
	 * popup.
	 */
	private void clearPopupAfterRubber() {
		this.popupWindow = null;
	}

	/**
	 * When the current handler is visible (a selection is shown), the turn is queued as a
	 * DrawAction for that selection and the pane is redrawn. Otherwise the whole image is rotated
	 * by -π/2, about -1.5708 radians.
	 */
	private void rotateMinus90Click(View view) {
        if (this.paneView.getCurrentHandler().isVisible()) {
            this.paneView.queueAction(DrawAction.ROTATE_NEGATIVE_90);
            this.paneView.invalidate();
        } else {
            this.paneView.rotateImage(-(Math.PI / 2.0D));
        }
    }

    /**
     * Same split as the -90 case, with +π/2 radians for the whole image.
     */
    private void rotate90Click(View view) {
        if (this.paneView.getCurrentHandler().isVisible()) {
            this.paneView.queueAction(DrawAction.ROTATE_90);
            this.paneView.invalidate();
        } else {
            this.paneView.rotateImage(Math.PI / 2.0D);
        }
    }

    /**
     * Same split, with π radians (a half turn) for the whole image.
     */
    private void rotate180Click(View view) {
        if (this.paneView.getCurrentHandler().isVisible()) {
            this.paneView.queueAction(DrawAction.ROTATE_180);
            this.paneView.invalidate();
        } else {
            this.paneView.rotateImage(Math.PI);
        }

    }

    /**
     * A visible selection gets HORIZONTAL_MIRROR queued; otherwise flipImage(true) flips the whole
     * image.
     */
    private void mirrorHorizontalClick(View view) {
        if (this.paneView.getCurrentHandler().isVisible()) {
            this.paneView.queueAction(DrawAction.HORIZONTAL_MIRROR);
            this.paneView.invalidate();
            return;
        }
        this.paneView.flipImage(true);
    }

    /**
     * The vertical counterpart: a visible selection gets VERTICAL_MIRROR queued; otherwise
     * flipImage(false) flips the whole image.
     */
    private void mirrorVerticalClick(View view) {
        if (this.paneView.getCurrentHandler().isVisible()) {
            this.paneView.queueAction(DrawAction.VERTICAL_MIRROR);
            this.paneView.invalidate();
        } else {
            this.paneView.flipImage(false);
            return;
        }
    }

    /**
     * Dismiss listener of the rotate/mirror popup; it only clears the field.
     */
    private void clearPopupAfterRotate() {
        this.popupWindow = null;
	}

	/**
	 * The shape buttons of the select popup each pass one selection mode to applyAppendSelection,
	 * so PaneView decides how the new shape combines with the current append mode.
	 */
	private void selectRectMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.SELECT_MODE);
	}
	
	private void selectStarMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.STAR_SELECT_MODE);
	}

	private void selectOvalMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.OVAL_SELECT_MODE);
	}
	
	private void selectHeartMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.HEART_SELECT_MODE);
	}

	private void selectLassoMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.LASSO_SELECTION_MODE);
	}

	private void selectWandMode(View view) {
		this.paneView.applyAppendSelection(PaneView.DrawMode.WAND_SELECT_MODE);
	}

	/**
	 * If a transform selection tool is already current, its path mode is applied straight away.
	 * Otherwise the current handle is ended first and path mode is applied through the rectangle
	 * select handler, which is cast to TransformSelectionTool.
	 */
	private void finishSelection(View view) {
		BaseTool handler = this.paneView.getCurrentHandler();
		if(handler instanceof TransformSelectionTool) {
			((TransformSelectionTool)handler).applyPathMode();
		} else {
			this.paneView.endHandle(false);
			handler = this.paneView.getSelectHandler();
			((TransformSelectionTool)handler).applyPathMode();
		}
	}

	/**
	 * Maps the two radio ids to the flag; any other id leaves rightHandMode unchanged.
	 */
	private void onBrushTypeChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.radioLeftBrush) {
			this.rightHandMode = false;
			return;
		} 
		if (checkedId == R.id.radioRightBrush) {
			this.rightHandMode = true;			
		}
	}

	/**
	 * Dismiss listener of the popup from showBrushSizePopup.
	 */
	private void clearPopupAfterColor() {
		this.popupWindow = null;
	}

	/**
	 * Opened from the select popup's selectArea button. It ends the current handle and dismisses
	 * that popup (whose listener nulls the field) before storing its own. The seek bar and label
	 * start at the static MagicWandTool tolerance, and each progress change writes the tolerance
	 * at once, so the value carries over to the next wand selection.
	 */
	private void showBrushSizePopup(final View view) {
		this.paneView.endHandle(false);
		this.popupWindow.dismiss();
		View dialogView = getLayoutInflater().inflate(R.layout.brush_settings, null);
		SeekBar localSeekBar = (SeekBar)dialogView.findViewById(R.id.seekBrushSize);
		localSeekBar.setProgress(MagicWandTool.getTolerance());
		((TextView)dialogView.findViewById(R.id.txtBrushSize)).setText("" + MagicWandTool.getTolerance());
		localSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				((TextView)dialogView.findViewById(R.id.txtBrushSize)).setText(Integer.toString(progress));
				MagicWandTool.setTolerance(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		// The radio that matches rightHandMode is checked before the listener is attached, so the
		// initial check does not pass through onBrushTypeChanged.
		RadioGroup localRadioGroup = (RadioGroup)dialogView.findViewById(R.id.radioBrushHand);
		if (this.rightHandMode) {
			((RadioButton)dialogView.findViewById(R.id.radioRightBrush)).setChecked(true);			
		}
		else {
			((RadioButton)dialogView.findViewById(R.id.radioLeftBrush)).setChecked(true);			
		}
		localRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onBrushTypeChanged(group, checkedId);
			}
		});
		// 140dp tall across the full width; at density 2.0 that is 280px. Being outside-touchable
		// with a background drawable lets a touch outside close it, which runs the dismiss
		// listener.
		this.popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(140.0F* density));
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				clearPopupAfterColor();
			}
		});
		View toolbarLayout = findViewById(R.id.toolbarLayout);
		// Because showAsDropDown places the popup below its anchor, shifting up by the toolbar
		// height plus the popup height puts the popup's bottom on the toolbar's top. For example,
		// a 112px toolbar and a 280px popup give -392.
		int yOffset = -toolbarLayout.getHeight() - this.popupWindow.getHeight();
		this.popupWindow.showAsDropDown(toolbarLayout, 0, yOffset);
	}

	/**
	 * Dismiss listener of the select popup. showBrushSizePopup relies on it to clear the field
	 * when it dismisses that popup.
	 */
	private void clearPopupAfterAppend() {
		this.popupWindow = null;
	}

	/**
	 * Every toolbar touch handler follows this pattern. DOWN highlights the area with cContentAlt.
	 * UP acts only when the pane has an active image, then restores cClear. CANCEL restores cClear
	 * without acting. Returning true consumes DOWN so the later UP is delivered here; MOVE and
	 * other actions are ignored.
	 */
	private boolean onTouchSelect(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				// The handle is not ended here, so an existing selection stays in place while a
				// new shape or mode is picked.
				showSelectPopup();
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Switches to fill mode, binds the color panel to the fill handle, and then opens that panel
	 * as dialog 6. The binding has to come before showDialog so that picks reach the current fill
	 * handle.
	 */
	private boolean onTouchFill(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if(this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				this.paneView.setDrawMode(PaneView.DrawMode.FILL_MODE);
				this.paneView.invalidate();
				this.fillPanel.setCallback(this.paneView.getFillHandle());
				showDialog(6);
				ToastUtil.showToastResource(this, false, R.string.toast_fill_mode);
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Ends the current handle, then opens the brush-type popup row (crayon, ink, pencil,
	 * watercolor, brush settings).
	 */
	private boolean onTouchBrushes(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if(this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				showBrushTypePopup();
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * If the current tool is not a transform selection, its handle is ended first. The current
	 * handler is then read again; only a visible transform selection is confirmed, and every other
	 * case shows the needs-selection toast.
	 */
	private boolean onTouchCrop(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				BaseTool handler = this.paneView.getCurrentHandler();
				if(!(handler instanceof TransformSelectionTool)) {
					this.paneView.endHandle(false);
				}
				handler = this.paneView.getCurrentHandler();
				if((handler instanceof TransformSelectionTool) && handler.isVisible()) {
					((TransformSelectionTool)handler).confirmSelection();
				} else {
					ToastUtil.showToastResource(this, false, R.string.toast_crop_needs_selection);
				}
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * A non-selection tool only has its state invalidated, not ended. A visible selection then has
	 * its area erased. A hidden selection, or no selection tool at all (in which case the
	 * rectangle select handler is used), captures the full image instead and shows the whole-image
	 * toast.
	 */
	private boolean onTouchCut(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				BaseTool handler = this.paneView.getCurrentHandler();
				if(!(handler instanceof TransformSelectionTool)) {
					handler.invalidateState();
				}
				handler = this.paneView.getCurrentHandler();
				if((handler instanceof TransformSelectionTool)) {
					if(handler.isVisible()) {
						((TransformSelectionTool)handler).eraseSelection();
					} else {
						((TransformSelectionTool)handler).captureFullImage();
						ToastUtil.showToastResource(this, false, R.string.toast_cut_whole_image);
					}
				} else {
					handler = this.paneView.getSelectHandler();
					((TransformSelectionTool)handler).captureFullImage();
					ToastUtil.showToastResource(this, false, R.string.toast_cut_whole_image);
				}
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * A visible selection is copied with createSelection(true). Otherwise a snapshot of the whole
	 * image is taken, through the current selection tool or the rectangle select handler, and the
	 * whole-image toast is shown.
	 */
	private boolean onTouchCopy(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				BaseTool handler = this.paneView.getCurrentHandler();
				if(!(handler instanceof TransformSelectionTool)) {
					this.paneView.endHandle(false);
				}
				handler = this.paneView.getCurrentHandler();
				if((handler instanceof TransformSelectionTool)) {
					if(handler.isVisible()) {
						((TransformSelectionTool)handler).createSelection(true);
					} else {
						((TransformSelectionTool)handler).createSnapshot();
						ToastUtil.showToastResource(this, false, R.string.toast_copy_whole_image);
					}
				} else {
					handler = this.paneView.getSelectHandler();
					((TransformSelectionTool)handler).createSnapshot();
					ToastUtil.showToastResource(this, false, R.string.toast_copy_whole_image);
				}
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Ends the current handle, then restores the last snapshot into the tool that matches the
	 * static shape type and switches the pane to that tool's mode. A shape type that matches none
	 * of the branches restores nothing and leaves the mode as it is.
	 */
	private boolean onTouchPaste(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if(this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.APPEND) {
					this.paneView.getAppendHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.APPEND_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.REVERSE) {
					this.paneView.getReverseHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.REVERSE_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.WAND) {
					this.paneView.getWandHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.WAND_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.LASSO) {
					this.paneView.getLassoHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.LASSO_SELECTION_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.OVAL) {
					// OVAL, STAR, HEART and PIE restore the snapshot held by the lasso handler;
					// only the draw mode they set differs.
					this.paneView.getLassoHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.OVAL_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.STAR) {
					this.paneView.getLassoHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.STAR_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.HEART) {
					this.paneView.getLassoHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.HEART_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.PIE) {
					this.paneView.getLassoHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.PIE_SELECT_MODE);
				} else if(TransformSelectionTool.getShapeType() == TransformSelectionTool.ShapeType.RECT) {
					this.paneView.getSelectHandler().restoreSnapshot();
					this.paneView.setDrawMode(PaneView.DrawMode.SELECT_MODE);
				}
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Ends the current handle and opens dialog 5, the StrokeDialog.
	 */
	private boolean onTouchStroke(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				showDialog(5);
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Ends the current handle, then shows the erase/rubber popup.
	 */
	private boolean onTouchErase(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if(this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				showErasePopup();
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * TEXT_MODE is set before dialog 4 (TextStyleDialogBuilder) opens, so the pane is already in
	 * text mode when the dialog shows.
	 */
	private boolean onTouchText(View view, MotionEvent event) {
		switch (event.getAction())	{
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if (this.paneView.hasActiveImage()) {
				this.paneView.endHandle(false);
				this.paneView.setDrawMode(PaneView.DrawMode.TEXT_MODE);
				this.paneView.invalidate();
				showDialog(4);
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * No handle is ended here, so a visible selection survives and the rotate and mirror buttons
	 * act on it rather than on the whole image.
	 */
	private boolean onTouchRotate(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(getResources().getColor(R.color.cContentAlt));
			break;
		case MotionEvent.ACTION_UP:
			if(this.paneView.hasActiveImage()) {
				showRotatePopup();
			}
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setBackgroundColor(getResources().getColor(R.color.cClear));
			break;
		}
		return true;
	}

	/**
	 * Id 8 is the MainMenuDialog. On Honeycomb and later, onPrepareDialog leaves its size
	 * unchanged.
	 */
	private void showMainMenu(View view) {
		showDialog(8);
	}

	/**
	 * Cycles the pane to its next open image; does nothing when no image is active.
	 */
	private void switchNextImage(View v) {
		if (paneView.hasActiveImage()) {
			paneView.switchToNextImage();
		}
	}

	/**
	 * Undo runs as a background UndoTask, and the overlay handle is hidden right after the task
	 * starts. Redo below does not hide the overlay.
	 */
	private void undo(View v) {
		if(paneView.hasActiveImage()) {
			new UndoTask(this.paneView).execute(new Void[0]);
			hideOverlay();
		}
	}

	private void redo(View v) {
		if(paneView.hasActiveImage()) {
			new RedoTask(this.paneView).execute(new Void[0]);
		}
	}

	/**
	 * Dialogs 14 (resize) and 15 (corner) open only when an image is active; both are sized to 380
	 * or 300 dp wide.
	 */
	private void showResizeDialog(View v) {
		if(paneView.hasActiveImage()) {
			showDialog(14);
		}
	}

	private void showCornerDialog(View v) {
		if(paneView.hasActiveImage()) {
			showDialog(15);
		}
	}

	private void selectCrayonMode(View view) {
		getPaneView().setDrawMode(PaneView.DrawMode.CRAYON_MODE);
		getPaneView().invalidate();
	}

	private void selectInkMode(View view) {
		getPaneView().setDrawMode(PaneView.DrawMode.INK_MODE);
		getPaneView().invalidate();
	}

	/**
	 * Enables Back handling in onBackPressed; initialize calls it when the start intent has no
	 * data.
	 */
	void markReady()
	{
		this.ready = true;
	}

	/** true일경우 상단 4버튼의 불능화 해제. */
	void setTopButtonsEnabled(boolean enabled) {
		((ImageButton)findViewById(R.id.btnApplySelectedEdit)).setEnabled(enabled);
		((ImageButton)findViewById(R.id.btnExportImage)).setEnabled(enabled);
		
		((ImageButton)findViewById(R.id.btnSizeImage)).setEnabled(enabled);
		((ImageButton)findViewById(R.id.btnCornerType)).setEnabled(enabled);
	}

	/**
	 * Switches the tool rows and every toolbar touch area together. The top buttons are switched
	 * separately by setTopButtonsEnabled.
	 */
	void setToolButtonsEnabled(boolean enabled) {
		this.selectToolsLayout.setEnabled(enabled);
		this.appendToolsLayout.setEnabled(enabled);
		
		touchLayoutDraw.setEnabled(enabled);
		touchLayoutPencil.setEnabled(enabled);
		touchLayoutText.setEnabled(enabled);
		touchLayoutFill.setEnabled(enabled);
		touchLayoutRotate.setEnabled(enabled);
		touchLayoutEdit.setEnabled(enabled);
		touchLayoutEffects.setEnabled(enabled);
		touchLayoutLayers.setEnabled(enabled);
		touchLayoutCrop.setEnabled(enabled);
	}

	void checkImageChanged(ImageSlot imageSlot) {
		ImageSlot imageInfo = getPaneView().finishImage(imageSlot);
		// A modified slot from finishImage leads to dialog 10; a null or saved slot exits at once.
		if ((imageInfo != null) && (imageInfo.isModified())) {
			showDialog(10);
		} else {
			releaseAndExit();
		}
	}

	/** 확대 축소 정도 반환 */
	float getLastAngle() {
		return this.lastAngle;
	}

	FlavorApplicationContext getAppContext() {
		return this.appContext;
	}

	float getDensity() {
		return this.density;
	}

	/**
	 * Converts pixels to dp and needs at least 479 by 639 dp. For example, 1080x1920 at density
	 * 3.0 gives 360x640, which is not large; 1600x2560 at 2.0 gives 800x1280, which is large.
	 */
	boolean isLargeScreen() {
		boolean bIsLargeScreen = false;
		int width = (int)(this.screenWidth / this.density);
		int height = (int)(this.screenHeight / this.density);
		
		if(width >= 479 && height >= 639) {
			bIsLargeScreen = true;
		}
		return bIsLargeScreen;
	}

	/** fillPanel을 반환 */
	ColorPickerDialog getFillPanel() {
		return this.fillPanel;
	}

	/**
	 * Removes the overlay, drops the root layout, frees and resets the pane and clears the loaded
	 * fonts, then finishes the activity. The pane block is skipped when initialize exited early,
	 * because appContext is still unset in that case.
	 */
	void releaseAndExit() {		
		if(this.overlayImage != null) {
			this.rootLayout.removeView(this.overlayImage);
			this.overlayImage = null;
		}
		this.rootLayout = null;
		// Without storage at start, initialize exits before the pane and context exist.
		if(this.paneView != null) {
			this.paneView.releaseResources();
			this.paneView.reset();
			this.paneView = null;
			this.appContext.clearFonts();
		}
		// Brush color, wand tolerance and the saved new-file settings are static, so they outlive
		// this activity. They are reset here so the next start in the same process begins from
		// these values.
		BrushTool.setColor(Color.rgb(0xFF, 0x45, 0));
		MagicWandTool.setTolerance(30);
		NewFileDialog.clearSaved();
		finish();
		System.gc();
	}

	/**
	 * FileCallback entry: a file chosen in the file browser becomes the app's image folder.
	 */
	@Override
	public void addFile(File file) {
		this.appContext.setImageDir(file);
	}

	PaneView getPaneView() {
		return this.paneView;
	}
	
	void setLastAngle(float angle) {
		this.lastAngle = angle;
	}

	ImageView getOverlayImage() {
		return this.overlayImage;
	}

	/**
	 * Handlers are named by what they do, which most layout names do not follow. Select tools
	 * run onTouchStroke (dialog 5), pencil onTouchErase (erase/rubber popup), append tools
	 * onTouchRotate (rotate/mirror popup), draw onTouchSelect (select popup), rotate
	 * onTouchBrushes (brush type popup), effects onTouchCrop, edit onTouchCut, layers
	 * onTouchCopy and crop onTouchPaste (restore snapshot).
	 */
	void bindToolbarListeners() {
		this.selectToolsLayout = (RelativeLayout)findViewById(R.id.selectToolsTouchLayout);
		this.selectToolsLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchStroke(view, event);
			}
		});

		this.touchLayoutPencil = (RelativeLayout)findViewById(R.id.pencilTouchLayout);
		this.touchLayoutPencil.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchErase(view, event);
			}
		});

		this.touchLayoutText = (RelativeLayout)findViewById(R.id.textTouchLayout);
		this.touchLayoutText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchText(view, event);
			}
		});

		this.appendToolsLayout = (RelativeLayout)findViewById(R.id.appendToolsTouchLayout);
		this.appendToolsLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchRotate(view, event);
			}
		});

		this.touchLayoutDraw = (RelativeLayout)findViewById(R.id.drawTouchLayout);
		this.touchLayoutDraw.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchSelect(view, event);
			}
		});

		this.touchLayoutFill = (RelativeLayout)findViewById(R.id.fillTouchLayout);
		this.touchLayoutFill.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchFill(view, event);
			}
		});

		this.touchLayoutRotate = (RelativeLayout)findViewById(R.id.rotateTouchLayout);
		this.touchLayoutRotate.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchBrushes(view, event);
			}
		});

		this.touchLayoutEffects = (RelativeLayout)findViewById(R.id.effectsTouchLayout);
		this.touchLayoutEffects.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchCrop(view, event);
			}
		});

		this.touchLayoutEdit = (RelativeLayout)findViewById(R.id.editTouchLayout);
		this.touchLayoutEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchCut(view, event);
			}
		});

		this.touchLayoutLayers = (RelativeLayout)findViewById(R.id.layersTouchLayout);
		this.touchLayoutLayers.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchCopy(view, event);
			}
		});

		this.touchLayoutCrop = (RelativeLayout)findViewById(R.id.cropTouchLayout);
		this.touchLayoutCrop.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return onTouchPaste(view, event);
			}
		});
	}

	boolean isRightHandMode() {
		return this.rightHandMode;
	}

	/**
	 * The large-screen pair is used when isLargeScreen holds, otherwise the normal pair.
	 * requireNonNull throws if the dialog has no window yet.
	 */
	void setDialogLayout(Dialog dialog, int largeWidth, int largeHeight, int width, int height)
	{
		boolean bBigScreen = isLargeScreen();
		Window window = Objects.requireNonNull(dialog.getWindow());
		if(bBigScreen) {
			window.setLayout(largeWidth, largeHeight);
		}
		else {
			window.setLayout(width, height);
		}
	}

	/**
	 * Reads the display name of the document the picker returned and validates it as an image file
	 * name. On any validation exception, the document is deleted, a toast is shown and null is
	 * returned, and the save cases in onActivityResult then skip saving.
	 */
	String readPickedFile(Intent intent) {
		Uri pathUri = intent.getData();
		String displayName = FileUtils.queryDisplayName(this.getContentResolver(), pathUri);
		try {
			ImageFileValidator.checkImageFileName(displayName);
		} catch (Exception e) {
			displayName = null;
			FileUtils.deleteDocument(getContentResolver(), pathUri);
			ToastUtil.showToastResource(this, false, R.string.toast_invalid_picked_name);
		}
		return displayName;
	}

	/** 화면의 버튼들에 대한 바인딩진행 */
	void bindButtonListeners() {
		((ImageButton)findViewById(R.id.btnMainMenu)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showMainMenu(view);
			}
		});

		((ImageButton)findViewById(R.id.btnSwitchImage)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				switchNextImage(view);
			}
		});
		
		((ImageButton)findViewById(R.id.btnApplySelectedEdit)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				undo(view);
			}
		});
		
		((ImageButton)findViewById(R.id.btnExportImage)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				redo(view);
			}
		});
		
		((ImageButton)findViewById(R.id.btnSizeImage)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showResizeDialog(view);
			}
		});
		
		((ImageButton)findViewById(R.id.btnCornerType)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showCornerDialog(view);
			}
		});
	}

	/**
	 * Hides the overlay without detaching it; it does nothing when no overlay has been set.
	 */
	void hideOverlay() {
		if(this.overlayImage != null) {
			this.overlayImage.setVisibility(View.GONE);
		}
	}
	
	void setOverlayImage(ImageView overlayImage) {
		this.overlayImage = overlayImage;
	}

	/** 구동초기 처리내용입니다. */
	@SuppressLint("ObsoleteSdkInt")
	void initialize()
	{
		// Keeps the display on while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without mounted external storage the activity exits before any layout is set, which is
        // why releaseAndExit checks its fields for null.
        if(!FileUtils.isExternalStorageMounted()) {
            ToastUtil.showToastResource(this, false, R.string.toast_storage_unavailable);
            this.releaseAndExit();
            return;
        }
		// Low storage only triggers a warning; start-up continues.
		if(FileUtils.hasLowStorage()) {
			ToastUtil.showToastResource(this, false, R.string.toast_storage_low);
		}
		int sdkVer = Build.VERSION.SDK_INT;
		// mkdir creates only the last folder, while mkdirs below also creates the PowerEdit parent
		// folder. Neither result is checked.
		String mainDir = Environment.getExternalStorageDirectory() + "/PEImages";
		File mainDirFile = new File(mainDir);
		if(!mainDirFile.exists()) {
			mainDirFile.mkdir();
		}
		String fontDir = Environment.getExternalStorageDirectory() + "/PowerEdit/Fonts";
		File fontDirFile = new File(fontDir);
		if(!fontDirFile.exists()) {
			fontDirFile.mkdirs();
		}
		if(sdkVer < Build.VERSION_CODES.KITKAT) {// not KITKAT class
			FileUtils.listExternalRoots(this.storageDirs);
		}
		else {// KITKAT 이상 class
			this.storageDirs.add(Environment.getExternalStorageDirectory());
		}

		// From API level 30 the size and density come from the API 30 helpers in ScreenInfo. Each
		// call to a size helper is made twice, once for width and once for height.
		if(sdkVer >= Build.VERSION_CODES.R) {
			this.screenWidth = ScreenInfo.getSizeApi30(this)[0];
			this.screenHeight = ScreenInfo.getSizeApi30(this)[1];
			this.density = ScreenInfo.getDensityApi30(this);
		} else {
			this.screenWidth = ScreenInfo.getSize(this)[0];
			this.screenHeight = ScreenInfo.getSize(this)[1];
			this.density = ScreenInfo.getDensity(this);
		}
		this.appContext = ((FlavorApplicationContext)getApplication());
		this.appContext.loadFonts();
		// The compact layout is used when 440dp is wider than the screen. For example, at density
		// 3.0, 440dp is 1320px, which exceeds 1080px, so a 1080px-wide screen gets the compact
		// layout.
		if(440 * this.density > this.screenWidth) {
			setContentView(com.solberel.stone.jean.poweredit.R.layout.main_compact_configurations);
		} else {
			setContentView(com.solberel.stone.jean.poweredit.R.layout.main_standard_configurations);
		}
		this.rootLayout = ((RelativeLayout)findViewById(R.id.mainLayout));
		this.paneView = ((PaneView)findViewById(R.id.paneView));
		String imageDir = Environment.getExternalStorageDirectory() + "/PEImages";
		// The image folder is always reset to PEImages at start, even if addFile chose another
		// folder in an earlier run.
		this.appContext.setImageDir(new File(imageDir));
		bindToolbarListeners();
		bindButtonListeners();
		// Tools start disabled, and the fill panel is built only after the listeners are bound.
		setToolButtonsEnabled(false);
		this.fillPanel = new ColorPickerDialog(this, R.layout.dialog_color_picker);

		Intent startIntent = getIntent();
		if(startIntent != null) {
			Uri startUri = startIntent.getData();
			// With no data, the main menu opens and Back is enabled. With data, the URI is
			// resolved to a file path; a URI with none, such as a provider's, is loaded as it is.
			if(startUri == null) {
				showDialog(8);
				markReady();
			} else {
				String path = PathResolver.getPath(this, startUri);
				Uri resolvedUri = path != null ? Uri.fromFile(new File(path)) : startUri;
				this.paneView.setImageUriOnStartActivity(resolvedUri);
			}

		}
		return;
	}

	/** 브러쉬의 종류등을 선택할수 있는 팝업창을 진행합니다.*/
	@SuppressLint("InflateParams")
	void showBrushTypePopup() {
		// Any open popup is dismissed and cleared before the new one is stored, so at most one
		// popup is visible at a time.
		View layerOptionView = getLayoutInflater().inflate(R.layout.layer_options, null);
		if(this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		// A 52dp row across the full width, which is 104px at density 2.0. It is placed above the
		// toolbar with the same offset as the other popups.
		this.popupWindow = new PopupWindow(layerOptionView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(52.0F * density));
		((ImageButton)layerOptionView.findViewById(R.id.crayonButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectCrayonMode(click);
			}
		});
		
		((ImageButton)layerOptionView.findViewById(R.id.inkButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectInkMode(click);
			}
		});
		
		((ImageButton)layerOptionView.findViewById(R.id.pencilButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectPencilMode(click);
			}
		});
		
		((ImageButton)layerOptionView.findViewById(R.id.watercolorButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectWatercolorMode(click);
			}
		});
		
		((ImageButton)layerOptionView.findViewById(R.id.brushButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				showBrushDialog(click);
			}
		});
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clearPopupAfterBrush();
			}
		});

		View toolbarLayout = findViewById(R.id.toolbarLayout);
		int yOffset = -toolbarLayout.getHeight() - this.popupWindow.getHeight();
		this.popupWindow.showAsDropDown(toolbarLayout, 0, yOffset);
	}

	void startInit() {
		initialize();
	}

	/**
	 * Hands a non-null returned URI to the app context and then always shows the given dialog,
	 * even when data or its URI is null.
	 */
	void openPickedImage(int dialogId, Intent data) {
		if(data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				getAppContext().handleUri(uri);
			}
		}
		showDialog(dialogId);
	}

	/** 화면상에 펼쳐지는 팝업화면을 만들도록 호출된다.(툴바팝업창)*/
	@SuppressLint("InflateParams")
	void showErasePopup() {
		// Built like the brush-type popup, but holding only the erase and rubber buttons.
		View toolOptionView = getLayoutInflater().inflate(R.layout.tool_options, null);
		
		if(this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		this.popupWindow = new PopupWindow(toolOptionView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(52.0F * density));
		((ImageButton)toolOptionView.findViewById(R.id.eraseButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectEraseMode(click);
			}
		});

		((ImageButton)toolOptionView.findViewById(R.id.rubberButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View click) {
				selectRubberMode(click);
			}
		});

		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clearPopupAfterRubber();
			}
		});
		View toolbarLayout = findViewById(R.id.toolbarLayout);
		int yOffset = -toolbarLayout.getHeight() - this.popupWindow.getHeight();
		this.popupWindow.showAsDropDown(toolbarLayout, 0, yOffset);
	}

	/**
	 * Centers on the tool's outer point in screen pixels: the pane's screen location plus the tool
	 * point plus the tool offset, minus 24dp. For example, pane at (0,200), point (100,50), offset
	 * (10,10) and density 2.0 give left 62 and top 212. On init the position is posted to a
	 * RotateHandleHandler; otherwise the existing overlay's margins are moved, so overlayImage
	 * must already be set.
	 */
	void positionOverlay(PieShapeTool pieTool, boolean isInit) {
		RelativeLayout.LayoutParams params = null;
		View paneView = getPaneView();
		int[] arrayOfInt = new int[2];
		paneView.getLocationOnScreen(arrayOfInt);
		int[] offset = pieTool.getOuterPointOffset();
		float f1 = arrayOfInt[0];
		int leftMargin = (int)(f1 + pieTool.getPoints()[0] + offset[0] - 24.0F * this.density);
		float f2 = arrayOfInt[1];
		int topMargin = (int)(f2 + pieTool.getPoints()[1] + offset[1] - 24.0F * this.density);
		if(isInit) {
			RotateHandleHandler rotateHandle = new RotateHandleHandler(this);
			Message handlerMessage = rotateHandle.obtainMessage();
			Bundle arrayPosition = new Bundle();
			arrayPosition.putInt("X", leftMargin);
			arrayPosition.putInt("Y", topMargin);
			handlerMessage.setData(arrayPosition);
			rotateHandle.sendMessage(handlerMessage);
		} else {
			params = (RelativeLayout.LayoutParams)this.overlayImage.getLayoutParams();
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			this.overlayImage.setLayoutParams(params);		
		}
	}

	/**
	 * Same arithmetic and init/move split as positionOverlay, but the offset comes from the rect
	 * tool's handle offset in pixels.
	 */
	void positionOverlayForLayer(RotatableRectTool rectTool, boolean isInit) {
		RelativeLayout.LayoutParams params = null;
		View paneView = getPaneView();
		int[] arrayOfInt = new int[2];
		paneView.getLocationOnScreen(arrayOfInt);
		int[] offset = rectTool.getHandleOffsetPixels();
		float f1 = arrayOfInt[0];
		int leftMargin = (int)((f1 + rectTool.getPoints()[0] + offset[0]) - (24.0f * this.density));
		float f2 = arrayOfInt[1];
		int topMargin = (int)(f2 + rectTool.getPoints()[1] + offset[1] - 24.0F * this.density);
		if(isInit) {
			RotateHandleHandler rotateHandle = new RotateHandleHandler(this);
			Message handlerMessage = rotateHandle.obtainMessage();
			Bundle arrayPosition = new Bundle();
			arrayPosition.putInt("X", leftMargin);
			arrayPosition.putInt("Y", topMargin);
			handlerMessage.setData(arrayPosition);
			rotateHandle.sendMessage(handlerMessage);
		} else {
			params = (RelativeLayout.LayoutParams)this.overlayImage.getLayoutParams();
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			this.overlayImage.setLayoutParams(params);
		}

	}

	/** 화면상에 펼쳐지는 팝업화면을 만들도록 호출된다.(이펙트팝업창)*/
	@SuppressLint("InflateParams")
	void showRotatePopup() {
		// A rotate and mirror row whose buttons act on a visible selection or, failing that, on
		// the whole image.
		View effectOptionView = getLayoutInflater().inflate(R.layout.effect_options, null);

		if(this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		this.popupWindow = new PopupWindow(effectOptionView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(52.0F * density));

		((ImageButton)effectOptionView.findViewById(R.id.minus90Button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rotateMinus90Click(view);
			}
		});
		((ImageButton)effectOptionView.findViewById(R.id.plus90Button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rotate90Click(view);
			}
		});
		((ImageButton)effectOptionView.findViewById(R.id.plus180Button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rotate180Click(view);
			}
		});
		((ImageButton)effectOptionView.findViewById(R.id.hMirrorButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mirrorHorizontalClick(view);
			}
		});
		((ImageButton)effectOptionView.findViewById(R.id.vMirrorButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mirrorVerticalClick(view);
			}
		});
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clearPopupAfterRotate();
			}
		});
		
		View toolbarLayout = findViewById(R.id.toolbarLayout);
		int yOffset = -toolbarLayout.getHeight() - this.popupWindow.getHeight();
		this.popupWindow.showAsDropDown(toolbarLayout, 0, yOffset);
	}

	/** 화면상에 펼쳐지는 팝업화면을 만들도록 호출된다.(selectPopup창)*/
	@SuppressLint({ "InflateParams", "SetTextI18n" })
	void showSelectPopup() {
		// 84dp tall, taller than the 52dp rows, to fit the shape buttons, the action buttons and
		// the append-mode spinner.
		View selectOptionView = getLayoutInflater().inflate(R.layout.select_options, null);

		if(this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		this.popupWindow = new PopupWindow(selectOptionView, ViewGroup.LayoutParams.MATCH_PARENT, (int)(84.0F * density));
		
		((Button)selectOptionView.findViewById(R.id.rectSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnRect) {
				selectRectMode(btnRect);
			}
		});
		((Button)selectOptionView.findViewById(R.id.starSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnStar) {
				selectStarMode(btnStar);
			}
		});
		((Button)selectOptionView.findViewById(R.id.ovalSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnOval) {
				selectOvalMode(btnOval);
			}
		});
		((Button)selectOptionView.findViewById(R.id.heartSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnHeart) {
				selectHeartMode(btnHeart);
			}
		});
		((Button)selectOptionView.findViewById(R.id.lassoSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnLasso) {
				selectLassoMode(btnLasso);
			}
		});
		((Button)selectOptionView.findViewById(R.id.wandSelectButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View btnWand) {
				selectWandMode(btnWand);
			}
		});
		((Button)selectOptionView.findViewById(R.id.finishActionButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finishSelection(view);
			}
		});
		((Button)selectOptionView.findViewById(R.id.selectAreaButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showBrushSizePopup(view);
			}
		});

		// The spinner is preset from the append handler's current mode (NORMAL 0, PLUS 1, MINUS
		// 2), matching the positions onItemSelected maps back. Any other mode leaves the spinner
		// at its default position.
		Spinner shapeBtn = (Spinner) selectOptionView.findViewById(R.id.shapeListButton);
		AppendPathHandler.AppendMode typeMode = this.paneView.getAppendHandler().getAppendMode();
		ArrayAdapter<CharSequence> spinnerAdapter;
		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.append_types_value, R.layout.handle_spinner_text);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shapeBtn.setAdapter(spinnerAdapter);
		shapeBtn.setOnItemSelectedListener(this);
		switch(typeMode) {
			case APPEND_NORMAL:
				shapeBtn.setSelection(0);
				break;
			case APPEND_PLUS:
				shapeBtn.setSelection(1);
				break;
			case APPEND_MINUS:
				shapeBtn.setSelection(2);
				break;
			default:
				break;
		}

		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clearPopupAfterAppend();
			}
		});
		View toolbarLayout = findViewById(R.id.toolbarLayout);
		int yOffset = -toolbarLayout.getHeight() - this.popupWindow.getHeight();
		this.popupWindow.showAsDropDown(toolbarLayout, 0, yOffset);
	}

	/**
	 * Request codes: 0 is a camera capture, 1 and 2 are image picks, 3 is a pick for dialog 13,
	 * and 4 to 6 are save targets. Any code that is not OK, or that is not listed, only shows a
	 * toast for codes 1 and 2, and does nothing otherwise.
	 */
	@TargetApi(19)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)	{
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// The captured file is announced to the media scanner before it is loaded with the
				// scale mode chosen in PhotoCaptureDialog.
				String captureFilePath = this.appContext.getCapturePath();
				Uri captureUri = Uri.fromFile(new File(captureFilePath));
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", captureUri));
				this.paneView.loadImage(getContentResolver(), captureUri, this.appContext.getCapturePath(), PhotoCaptureDialog.getScaleMode());
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The picked URI is turned into a file URI when a real path resolves; otherwise
				// the content URI is kept. Dialog 1 then lets the user choose a scale mode for it.
				this.imageUri = data.getData();
				String realPath = PathResolver.getPath(this, this.imageUri);
				if(realPath != null) {
					this.imageUri = Uri.fromFile(new File(realPath));
				}
				if(this.imageUri != null) {
					showDialog(1);
				} else {
					ToastUtil.showToastResource(this, false, R.string.toast_image_not_found);
				}
			} else {
				ToastUtil.showToastResource(this, false, R.string.toast_no_image_chosen);
			}
			break;
		case 2:
			if(resultCode == Activity.RESULT_OK) {
				this.imageUri = data.getData();
				final String realPath = PathResolver.getPath(this, this.imageUri);
				if(realPath != null) {
					this.imageUri = Uri.fromFile(new File(realPath));
				}
				if(this.imageUri != null) {
					// Unlike code 1, this loads the picked image at once with FIT_SCREEN scaling
					// and no scale dialog.
					new ImageLoadTask(getPaneView(), true, null, this.imageUri, "", ImageLoadTask.ScaleMode.FIT_SCREEN).execute(new Void[0]);
				} else {
					ToastUtil.showToastResource(this, false, R.string.toast_image_not_found);
				}
			} else {
				ToastUtil.showToastResource(this, false, R.string.toast_no_image_chosen);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				openPickedImage(13, data);
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				// Code 4 saves the active image to the picked document with flag false, and code 5
				// does the same with true. Code 6 saves the first modified image with
				// SaveAndCloseTask. Each one skips saving when readPickedFile rejected the name.
				String fileName = readPickedFile(data);
				ImageSlot imageSlot = getPaneView().findImageInfoByBitmap(getPaneView().getActiveImage());
				if(fileName != null) {
					imageSlot.setSourcePath(fileName);
					BitmapSaveTask saveTask = new BitmapSaveTask(getPaneView());
					saveTask.configure(false, imageSlot, data.getData());
					saveTask.execute(new Void[0]);
				}
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				String fileName = readPickedFile(data);
				ImageSlot imageSlot = getPaneView().findImageInfoByBitmap(getPaneView().getActiveImage());
				if(fileName != null) {
					imageSlot.setSourcePath(fileName);
					BitmapSaveTask saveTask = new BitmapSaveTask(getPaneView());
					saveTask.configure(true, imageSlot, data.getData());
					saveTask.execute(new Void[0]);
				}
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				String fileName = readPickedFile(data);
				ImageSlot imageSlot = getPaneView().findModifiedImage();
				if(fileName != null) {
					imageSlot.setSourcePath(fileName);
					SaveAndCloseTask saveTask = new SaveAndCloseTask(getPaneView());
					saveTask.configure(true, imageSlot, data.getData());
					saveTask.execute(new Void[0]);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Back is ignored until ready. An open popup is closed first. After that, Back opens dialog 10
	 * if any image is unsaved, or dialog 12 otherwise.
	 */
	@Override
	public void onBackPressed() {
		if(!this.ready) {
			return;
		}
		if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
			return;
		}
		if(!this.paneView.allImagesSaved()) {
			showDialog(10);
		} else {
			showDialog(12);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All start-up work runs through startInit into initialize.
		startInit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and reused, and onPrepareDialog sizes them on each
		// show. Ids with no case return null, and showDialog then shows nothing. ScaleModeDialog
		// receives imageUri as it is when that dialog is first built.
		super.onCreateDialog(id);
		// Dialog ids with no case here leave this null.
		Dialog returnDialog = null;
		switch (id)	{
		case 0:
			returnDialog = new FileBrowserDialog(this, R.layout.dialog_file_browser, 0, getAppContext().getReturnDialogId(), getAppContext().getImageDir(), this).createDialog();
			break;
		case 1:
			returnDialog = new ScaleModeDialog(this, R.layout.dialog_scale_mode, imageUri).createDialog();
			break;
		case 2:
			returnDialog = this.paneView.showSizeDialog();
			// Dialogs 2, 9 and 13 record their id with setReturnDialogId when built; dialog 0 returns to it.
			getAppContext().setReturnDialogId(2);
			break;
		case 4:
			returnDialog = new TextStyleDialogBuilder(this, R.layout.dialog_text_style).createDialog();
			break;
		case 5:
			returnDialog = new StrokeDialog(this, R.layout.dialog_stroke).createDialog();
			break;
		case 6:
			returnDialog = this.fillPanel.createDialog();
			break;
		case 7:
			returnDialog = new ColorSettingsDialog(this, R.layout.dialog_color_settings).createDialog();
			break;
		case 8:
			returnDialog = new MainMenuDialog(this, R.layout.dialog_main_menu).createDialog();
			break;
		case 9:
			getAppContext().setReturnDialogId(9);
			returnDialog = new PhotoCaptureDialog(this, R.layout.dialog_photo_capture).createDialog();
			break;
		case 10:
			returnDialog = new ExitConfirmDialog(this, R.layout.dialog_exit_confirm).createDialog();
			break;
		case 11:
			returnDialog = new ImageActionDialog(this, R.layout.dialog_image_action).create();
			break;
		case 12:
			returnDialog = new ResetConfirmDialog(this, R.layout.dialog_reset_confirm).createDialog();
			break;
		case 13:
			getAppContext().setReturnDialogId(13);
			returnDialog = new SaveAsDialog(this, R.layout.dialog_save_as).createDialog();
			break;
		case 14:
			returnDialog = new ResizeDialog(this, R.layout.dialog_resize).createDialog();
			break;
		case 15:
			returnDialog = new CornerDialog(this, R.layout.dialog_corner).createDialog();
			break;
		case 16:
			returnDialog = new SelectBySizeDialog(this, R.layout.dialog_select_by_size).createDialog();
			break;
		}

		return returnDialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		return;
	}

	/**
	 * Spinner positions 0 to 2 map to the three append modes; any other position changes nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		switch(position) {
			case 0:
				this.paneView.handleAppendMode(AppendPathHandler.AppendMode.APPEND_NORMAL);
				break;
			case 1:
				this.paneView.handleAppendMode(AppendPathHandler.AppendMode.APPEND_PLUS);
				break;
			case 2:
				this.paneView.handleAppendMode(AppendPathHandler.AppendMode.APPEND_MINUS);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		return;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Every managed dialog gets a transparent window background before it is sized. Widths are dp
	 * times density, as the large-screen value followed by the normal one. Ids with no case keep
	 * their own size.
	 */
	@Override
	@SuppressLint("ObsoleteSdkInt")
	protected void onPrepareDialog(int id, Dialog dialog) {
		Window dlgWindow = Objects.requireNonNull(dialog.getWindow());
		dlgWindow.setBackgroundDrawableResource(android.R.color.transparent);
		switch (id)	{
			case 0:
				setDialogLayout(dialog, (int)(430.0F * density), (int)(610.0F * density), (int)(310.0F * density), (int)(460.0F * density));
				break;
			case 1:
				// The height wraps its content, so only the width is fixed. For
				// comparison, dialog 0 on a large screen at density 2.0 is 860x1220px.
				setDialogLayout(dialog, (int)(380.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(290.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 2:
			case 9:
			case 12:
				setDialogLayout(dialog, (int)(400.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(305.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 3:
				setDialogLayout(dialog, (int)(400.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(280.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 4:
				setDialogLayout(dialog, (int)(380.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(310.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 5:
				setDialogLayout(dialog, (int)(380.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(280.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 6:
				setDialogLayout(dialog, (int)(430.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(310.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 7:
				setDialogLayout(dialog, (int)(370.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(265.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 8:
				// Dialog 8 is sized only below Honeycomb; from Honeycomb on it keeps the size its
				// own builder gives it.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					setDialogLayout(dialog, (int)(350.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(220.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				break;
			case 10:
			case 11:
				setDialogLayout(dialog, (int)(420.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(305.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 13:
				setDialogLayout(dialog, (int)(400.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(300.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case 14:
			case 15:
			case 16:
				setDialogLayout(dialog, (int)(380.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT, (int)(300.0F * density), ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
		}
		return;
	}

	/**
	 * Returning false means the options menu is never shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Detaches the root layout from its parent and hands it back as the retained object across a
	 * configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		((ViewGroup)this.rootLayout.getParent()).removeAllViews();
		return this.rootLayout;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dismissing here keeps the popup from staying attached to a window that is no longer visible,
	 * and its dismiss listener runs as well.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
	}
}
