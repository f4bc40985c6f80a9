/*
 * Keeps up to two open images and routes touch input to whichever drawing or selection tool is
 * current. Each image lives in an ImageSlot that holds an opaque base bitmap and a transparent
 * preview layer. The pane draws the base, then the preview, then the tool's frame, and imageCanvas
 * is pointed at the active preview each time that preview changes, so tools paint into it.
 * Single-finger touch events are queued as ColorPoint entries and replayed in onDraw through the
 * current tool's drawShape, while two-finger gestures pan the image instead. The methods that
 * replace the bitmaps (new, rotate, scale, flip, transform, set) rebuild both layers, repoint the
 * slot and imageCanvas, and start a PaneUpdateTask for the slot.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 
 * The main editing pane: PaneView loads the image and is the object on which
 * the different drawing tools operate.<br>
 * PaneView stores the images loaded for editing in ImageSlot objects.
 * 
 * 主编辑面板：PaneView加载图像，是不同绘图工具操作的对象。<br>PaneView将编辑加载的图像存储在ImageSlot对象中。
 *
 */

public class PaneView extends View {
	/**
	 * Chooses the tool that setDrawMode installs as currentHandler. The star, oval, heart and
	 * lasso select modes reuse one ShapeTransformTool and give it a different shape tool, and the
	 * append-selection methods also install APPEND_SELECT_MODE.
	 */
	enum DrawMode {
		FREE_CURVE_MODE,
		LINE_MODE,
		RECT_MODE,
		ROUNDRECT_MODE,
		OVAL_MODE,
		TRIANGLE_MODE,
		STAR_MODE,
		ARROW_MODE,
		BUBBLE_MODE,
		PIE_MODE, 
		SELECT_MODE,
		STAR_SELECT_MODE,
		OVAL_SELECT_MODE,
		HEART_SELECT_MODE,
		PIE_SELECT_MODE,
		LASSO_SELECTION_MODE,
		TEXT_MODE,
		FILL_MODE,
		WAND_SELECT_MODE,
		REVERSE_SELECT_MODE,
		APPEND_SELECT_MODE,
		ERASE_MODE,
		RUBBER_MODE,
		CRAYON_MODE,
		PENCIL_MODE,
		INK_MODE,
		WATERCOLOR_MODE,
		HEART_MODE
	}
	/**
	 * Outline styles applied by setStrokeStyle; every case sets both the paint style and its path
	 * effect, so switching styles never keeps an earlier effect.
	 */
	enum StrokeStyle{
		LINE_MODE,
		DASH_MODE,
		LINE_DOT_MODE,
		DISCRETE_MODE,
		FILL_MODE

	}

	private final int paneBackgroundColor=Color.WHITE;// 面板背景色
	private float activeWidth; /*当前激活状态的图像宽度*/
	private float activeHeight; /*当前激活状态的图像高度*/
	/**
	 * addNewImage gives this value to the new slot as its id and then increments it, so ids are
	 * not reused while this view lives.
	 */
	private int currentImageInfoId; /*当前状态的图像Id*/
	private float currentPositionXOnPane; /*面板当前的x轴偏移*/
	private float currentPositionYOnPane; /*面板当前的y轴偏移*/
	private Bitmap activeImage; /*当前激活状态下，显示在面板上的实际图像*/
	private Bitmap activeIncreased; /*当前激活状态下，增长的图像（用来显示在面板上，不断处理的图像）*/
	private int viewWidth; /*面板视图宽度*/
	private int viewHeight; /*面板视图高度*/
	private int bitmapMaxWidth; /*面板上显示的bitmap最大宽度，根据当前系统内存动态分配*/
	private int bitmapMaxHeight; /*面板上显示的bitmap最大高度，同上*/
	private Canvas imageCanvas;/* 图像画布*/
	/**
	 * onDraw replays this action when the queue is empty and resets it to REFRESH_DRAW_AREA after
	 * each frame that has an image, so a plain redraw never repeats a pointer event.
	 */
	private DrawAction currentAction; /*当前绘图活动*/
	Paint strokePaint; /*画笔*/
	/**
	 * Coordinates of the last replayed event, kept so a redraw with an empty queue passes the same
	 * position to the tool.
	 */
	private float currentX; /*当前绘图x位移*/
	private float currentY; /*当前绘图y位移*/
	/**
	 * Filled by onTouchEvent, queueAction and queueRotation, and emptied in onDraw, clearQueue or
	 * reset, so all events that arrive between two frames are replayed in order.
	 */
	private Queue<ColorPoint> pendingActions;/*绘图活动队列*/

	/**
	 * The constructor fixes this at two slots. A slot counts as open when hasIndex() is true, and
	 * getFreeImageInfo returns null once both are taken.
	 */
	private ImageSlot[] imageInfos; /*图像信息*/
	/**
	 * Set by the first onDraw, the first point where both the view size and a real Canvas are
	 * available.
	 */
	private boolean initialized; /*是否初始化*/
	private ImageLoadTask loadTask; /*读取图像线程*/
	private Uri imageUri; /*图像Uri*/

	/**
	 * Anchor of the first pointer during two-finger panning. It is moved after every move so that
	 * each move applies only its own delta.
	 */
	private float touchStartX;
	private float touchStartY;
	/**
	 * Set when a second finger lands and cleared only on ACTION_UP, so the gesture stays a pan
	 * until every finger is lifted; gestureEnded stops the panning once one finger of the pair
	 * lifts.
	 */
	private boolean twoFingerGesture;
	private boolean gestureEnded;

    private LineTool lineTool;
    private FreeCurveTool  freeCurveTool;
    private RotatableRectTool rectTool;
    private RoundedRectShape roundRectTool;
    private TriangleShape triangleTool;
    private StarShapeTool starTool;
    private ArrowTool arrowTool;
    private ArrowShapeTool bubbleTool;
    private PieShapeTool pieTool;
    private EllipseTool ovalTool;
    private DropletShape heartTool;
    private TransformSelectionTool selectTool;
    private ShapeTransformTool lassoTool;
    private BaseTool currentHandler;
    private AppendPathHandler appendTool;
    private TextSticker textTool;
	private EraseTool eraseTool;
	private BackgroundPaintTool rubberTool;
    private  FreehandTool reverseTool;
    private FloodFillTool fillTool;
	private MagicWandTool wandTool;
    private CrayonTool crayonTool;
    private TexturePaintTool pencilTool;
    private DimmedPaintTool inkTool;
    private BitmapChainTool watercolorTool;

    public PaneView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// The queue and the starting action must exist before any draw, because onDraw reads both.
		pendingActions = new LinkedList<ColorPoint>();
		currentAction = DrawAction.REFRESH_DRAW_AREA;
		imageInfos = new ImageSlot[2];

		// Runs before any tool exists and uses getContext() as an Activity to read the display
		// size; limitBitmapSize may lower the result on the first draw.
		computeBitmapLimits();

		imageCanvas = new Canvas();

        // Every tool casts the context to HostActivity, so this view can only be created inside
        // an HostActivity; any other context throws ClassCastException.
        lineTool = new LineTool((HostActivity)getContext(), this);
        freeCurveTool = new FreeCurveTool((HostActivity)getContext(), this);
        rectTool = new RotatableRectTool((HostActivity)getContext(), this);
        roundRectTool = new RoundedRectShape((HostActivity)getContext(), this);
        triangleTool = new TriangleShape((HostActivity)getContext(), this);
        starTool = new StarShapeTool((HostActivity)getContext(), this);
        arrowTool = new ArrowTool((HostActivity)getContext(), this);
        bubbleTool = new ArrowShapeTool((HostActivity)getContext(), this);
        pieTool = new PieShapeTool((HostActivity)getContext(), this);
        ovalTool = new EllipseTool((HostActivity)getContext(), this);
        heartTool = new DropletShape((HostActivity)getContext(), this);
        selectTool = new TransformSelectionTool((HostActivity)getContext(), this);
		lassoTool = new ShapeTransformTool((HostActivity)getContext(), this);
		reverseTool = new FreehandTool((HostActivity)getContext(), this);
		appendTool = new AppendPathHandler((HostActivity)getContext(), this);
        textTool = new TextSticker((HostActivity)getContext(), this);
        // Freehand drawing stays the active tool until setDrawMode is called.
        currentHandler = freeCurveTool;  //默认画笔工具
	    eraseTool = new EraseTool((HostActivity)getContext(), this);
	    rubberTool = new BackgroundPaintTool((HostActivity)getContext(), this);
		fillTool =  new FloodFillTool((HostActivity)getContext(), this);
		wandTool =  new MagicWandTool((HostActivity)getContext(), this);
		crayonTool = new CrayonTool((HostActivity)getContext(), this);
        pencilTool = new TexturePaintTool((HostActivity)getContext(), this);
        inkTool = new DimmedPaintTool((HostActivity)getContext(), this);
        watercolorTool = new BitmapChainTool((HostActivity)getContext(), this);

        // One shared paint is passed to every drawShape call, with a 10 px anti-aliased stroke by
        // default; the stroke setters below change this object in place.
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10f);
        strokePaint.setColor(Color.rgb(255,69,0));
        strokePaint.setFilterBitmap(true);
        strokePaint.setAntiAlias(true);

		// Each slot gets its own undo directory on external storage, .UndoBuffer0/ and
		// .UndoBuffer1/, created if missing; clearUndoBuffers deletes the same two paths.
		for(int i=0; i < imageInfos.length; i++) 
		{
			imageInfos[i] = new ImageSlot(Environment.getExternalStorageDirectory()+"/.UndoBuffer" +i+ "/", this);

			File undoDir = new File(Environment.getExternalStorageDirectory()+"/.UndoBuffer" + i);
			if(undoDir.exists() == false)
				undoDir.mkdir();
		}

		// Directory for shared images, also removed by clearUndoBuffers.
		File shareDir = new File(Environment.getExternalStorageDirectory()+"/.ImageShare");
		if(shareDir.exists() == false)
			shareDir.mkdir();
	}

	/**
	 * 增加新图像， 同时保存到ImageSlot
     */
	private void addNewImage(String name, Uri uri, int width, int height) 
	{
		// When both slots are already open the request is dropped with no message.
		ImageSlot info = getFreeImageInfo();
		if(info == null)       //达到最大限制
			return;
		
		info.setLoaded(true);
		info.setSourcePath(name);
		info.setUri(uri);
		// The slot takes the current counter value as its id before the counter moves on.
		info.setIndex(getCurrentImageInfoId());
		
		incrementImageInfoId();	

		// Finishes the current tool on the previous image before activeImage and imageCanvas move
		// away from it.
		endHandle(false);
		
		// The base layer starts opaque white and the preview layer above it fully transparent, so
		// the pane shows plain white until a tool paints.
		activeImage = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		activeImage.eraseColor(paneBackgroundColor);
		info.setImage(activeImage);
		info.setPosition(0, 0);
		info.setSaved(false);
		
		Bitmap preview = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		preview.eraseColor(Color.TRANSPARENT);  //透明度值=0，完全透明
		info.setPreview(preview);
		activeIncreased = preview;
		
		currentPositionYOnPane = 0;
		currentPositionXOnPane = 0;
		
		activeWidth = (float)activeImage.getWidth();
		activeHeight = (float)activeImage.getHeight(); 

		// From here on, tools that paint through imageCanvas write into the new preview layer.
		imageCanvas.setBitmap(activeIncreased);
		clearQueue();

		// findImageInfoByBitmap matches by reference, so it finds this slot only because
		// setImage(activeImage) ran above.
		PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
		task.execute();

		updateTitle();

		((HostActivity)getContext()).setToolButtonsEnabled(true);
		((HostActivity)getContext()).setTopButtonsEnabled(true);
		
		invalidate();	
		
	}

	/**
	 * 显示设置新图像窗口(弹出窗口)
	 */
	Dialog showSizeDialog()
	{
		// The listener passes the chosen name, uri and size to addNewImage; the caller shows the
		// Dialog that is returned.
		NewFileDialog dialog = new NewFileDialog((HostActivity) getContext(),R.layout.dialog_new_file);
		dialog.setListener((name, uri, width, height) ->
				addNewImage(name,uri,width,height));
		return dialog.createDialog();
	}
	/**
	 * 加载需要编辑的bitmap图像
     */
	void loadImage(ContentResolver resolver, Uri uri, String path, ImageLoadTask.ScaleMode mode) {
		// Checks run in this order: a readable image, an image not already open (uri.getPath()
		// against the slot source paths), then a free slot. The first two show a toast; a full
		// pane returns silently.
		if(!BitmapUtils.isValidImage(resolver, uri)) 
		{
			ToastUtil.showToastResource(getContext(), false, R.string.not_a_valid_image);
			return;
		}
		
		if(isImageOpen(uri.getPath())) 
		{
			ToastUtil.showToastResource(getContext(), false, R.string.image_already_open);
			return;
		}
		
		ImageSlot info = getFreeImageInfo();
		if(info != null) 
		{
			// The current tool is finished before the asynchronous load starts, so its pending
			// shape lands on the image that is still active.
			endHandle(false);

			ImageLoadTask task = new ImageLoadTask( this /*PaneView*/,false, info, uri, path, mode);
			// The task is kept in loadTask so that getLoadTask can reach it while it runs.
			setLoadTask(task);
			getLoadTask().execute();
			
		}
	}

	/**
	 * 限制位图最大大小，使其不超过画布允许的最大位图尺寸，并保持宽高比。
     */
	@SuppressLint("ObsoleteSdkInt")
	@TargetApi(14)
	void limitBitmapSize(Canvas canvas) {
		// Shrinks the memory-based limits by a single factor so their aspect ratio stays the same.
		// Example: limits of 4000×3000 and a canvas maximum of 2048×2048 give factors 0.512 and
		// about 0.683; the smaller one wins, which gives 2048×1536.
		int currentMaxWidth = getBitmapMaxWidth();
		int currentMaxHeight = getBitmapMaxHeight();

		if (android.os.Build.VERSION.SDK_INT >= 14) {

			int maxBitmapWidth = canvas.getMaximumBitmapWidth();
			int maxBitmapHeight = canvas.getMaximumBitmapHeight();

			//如果需要，按比例缩放最大尺寸
			if ((maxBitmapWidth < currentMaxWidth) || (maxBitmapHeight < currentMaxHeight)) {

				float multiplier = 1.0f;
				float widthMultiplier = (float) maxBitmapWidth	/ (float) currentMaxWidth;
				float heightMultiplier = (float) maxBitmapHeight / (float) currentMaxHeight;

				int newWidth = 0;
				int newHeight = 0;

				if (widthMultiplier < heightMultiplier) {
					multiplier = widthMultiplier;
					newWidth = (int) (currentMaxWidth	* multiplier);
					newHeight = (int) (currentMaxHeight	* multiplier);
				} else {
					multiplier = heightMultiplier;
					newWidth = (int) (currentMaxWidth	* multiplier);
					newHeight = (int) (currentMaxHeight * multiplier);
				}

				// These clamps keep each side at or below the canvas maximum, whatever the float
				// products give.
				if (newHeight > maxBitmapHeight) {
					newHeight = maxBitmapHeight;
				}

				if (newWidth > maxBitmapWidth) {
					newWidth = maxBitmapWidth;
				}

				setBitmapMaxWidth(newWidth);
				setBitmapMaxHeight(newHeight);

			}
		}
	}
	
	ImageSlot	finishImage(ImageSlot info)
	{
		// Empties the given slot, then moves to the first slot still open in array order. If none
		// is left, the pane is cleared and the tool and top buttons are disabled. Returns that
		// slot, or null.
		info.reset();
		ImageSlot nextInfo = getNextBitmapInfo();
		if(nextInfo != null)
		{
			switchToImage(nextInfo.getIndex());
		}
		else
		{
            clearImages();
            ((HostActivity)getContext()).setToolButtonsEnabled(false);
       		((HostActivity)getContext()).setTopButtonsEnabled(false);
		}

		return nextInfo;
	}

 void updateLayoutParams() {
	 // Sizes this view inside its RelativeLayout parent, below the toolbar, from the active image
	 // size and the view size taken on the first draw. A side longer than the view is capped to
	 // the view with margin 0 on that axis; a side that fits is centred with margin (view -
	 // image)/2. Example: a 1000×800 view with a 600×1200 image gives 600×800 with margins 200 and
	 // 0; a 500×400 image gives 500×400 with margins 250 and 200.
	 View parent = (View) getParent();
	 RelativeLayout.LayoutParams params;
     int newWidth = activeImage.getWidth();
     int newHeight = activeImage.getHeight();
			
	 if ((newWidth > viewWidth) || (newHeight > viewHeight)) /*水平或垂直方向在视图外*/
	    if((newWidth <= viewWidth) && (newHeight > viewHeight)) /*仅垂直方向在视图外*/
		   {
		     params = new RelativeLayout.LayoutParams(newWidth, viewHeight);
		     params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			 params.leftMargin = (viewWidth-newWidth)/2;
		     params.topMargin = 0;
		   } 
	   	 else if ((newWidth > viewWidth) && (newHeight <= viewHeight))
			 {/*水平方向在视图外*/
		      params = new RelativeLayout.LayoutParams(viewWidth, newHeight);
		      params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			  params.leftMargin = 0;
		      params.topMargin = (viewHeight-newHeight)/2;
			 } 
		 else  {
			   params=new RelativeLayout.LayoutParams(viewWidth, viewHeight);
			   params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			   params.leftMargin = 0;
			   params.topMargin = 0;
		       }
     else{/*水平和垂直方向都在视图内*/ 
         params = new RelativeLayout.LayoutParams(newWidth, newHeight);
         params.addRule(RelativeLayout.BELOW, R.id.toolbar);
		 params.leftMargin = (viewWidth-newWidth)/2;
		 params.topMargin = (viewHeight-newHeight)/2;
		}
	// The parent is invalidated and laid out again so that the new size and margins take effect;
	// onDraw calls this method on every frame that has an image.
	parent.invalidate();
    setLayoutParams(params);
    parent.requestLayout();

  }
	
	//在由角度参数指定的任意旋转角处旋转图像
void rotateImage(double angle) {
     	  
    // The slot is looked up before activeImage is replaced, because the lookup matches by bitmap
    // reference.
    ImageSlot info = findImageInfoByBitmap(activeImage);
	Matrix matrix = new Matrix();
		//设置旋转角和旋转中心(图像中心)
    matrix.reset();	 
    // angle is in radians and is converted to degrees for the Matrix, so π/2 gives 90. The pivot
    // is the image centre.
    matrix.setRotate((float)(angle / Math.PI * 180), activeImage.getWidth() / 2.0f,activeImage.getHeight() / 2.0f);
    
    //根据旋转中心和旋转角重新创建旋转后的图像和预览
    activeImage = Bitmap.createBitmap(activeImage, 0, 0, activeImage.getWidth(), activeImage.getHeight(), matrix, true);
    // Both layers get the same matrix so the preview stays aligned with the base. createBitmap
    // sizes each result to the rotated bounds, so a 400×300 image turned by 90 degrees becomes
    // 300×400.
    activeIncreased = Bitmap.createBitmap(activeIncreased, 0, 0, activeIncreased.getWidth(),activeIncreased.getHeight(), matrix, true);

    //初始化
    activeWidth = (float)activeImage.getWidth();
	activeHeight = (float)activeImage.getHeight();
	info.setImage(activeImage);
    info.setPreview(activeIncreased);
	imageCanvas.setBitmap(activeIncreased);
	// The pan offset goes back to the top-left corner because the image size may have changed.
	currentPositionXOnPane = 0.0f;
	currentPositionYOnPane = 0.0f;
    info.setPosition(0,0);
	clearQueue();
	PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
	task.execute();
	info.setSaved(false);
	watercolorTool.createBuffer();
	invalidate();

	  // A toast warns when the result is larger than the view; the image is kept either way.
	  if ((activeImage.getWidth() > this.getViewWidth())||(activeImage.getHeight() > this.getViewHeight()))
	  {
		  ToastUtil.showToastResource(getContext(), true, R.string.image_size);
	  }
}
	
	
//切换为制定Id的图像
void switchToImage(int slot) {

	// slot is an id from ImageSlot.getIndex(), not an array position. The slot's stored pan offset
	// and preview are restored and imageCanvas is retargeted, but the current tool is not finished
	// here; switchToNextImage does that before calling.
	activeImage = findImageInfoById(slot).getImage();
	activeIncreased = findImageInfoById(slot).getPreview();
	activeWidth =  activeImage.getWidth();
	activeHeight = activeImage.getHeight();
	currentPositionXOnPane = findImageInfoById(slot).getPosX();
	currentPositionYOnPane = findImageInfoById(slot).getPosY();
	imageCanvas.setBitmap(activeIncreased);

	updateTitle();
	invalidate();
	
}

  void handleAppendMode(AppendPathHandler.AppendMode mode)
  {
	  // The mode is stored on the append handler first, whichever branch runs after it.
	  getAppendHandler().setAppendMode(mode);
	  switch (mode)
	  {
        case APPEND_NORMAL:
        	// Leaving append mode finishes the append handler and calls restoreHandler; nothing
        	// happens if append mode was not active.
        	if(getCurrentHandler() instanceof AppendPathHandler)
        	{
        		endHandle(false);
        		getAppendHandler().restoreHandler();
        	}
        	break;
        case APPEND_PLUS:
        case APPEND_MINUS:
       		// Plus or minus mode starts only from a selection tool, and only when append mode is
       		// not already running. The running selection's path, or the tool itself, is handed to
       		// the append handler before the old tool is finished and APPEND_SELECT_MODE is
       		// installed.
       		if(!(getCurrentHandler() instanceof AppendPathHandler))
       		{
                if(getCurrentHandler() instanceof TransformSelectionTool)  //是不是选择工具
                {
                	if(getCurrentHandler() instanceof FreehandTool) //反选工具
                 		getAppendHandler().startWithPath(getReverseHandler().getPath2(), getReverseHandler().getHandler());
                	else
                		getAppendHandler().startWithHandler((TransformSelectionTool)getCurrentHandler());
                	endHandle(false);
                	setDrawMode(DrawMode.APPEND_SELECT_MODE);
                	invalidate();
                }
        	}
        	break;
	  }

  }
  void applyAppendSelection(DrawMode newMode)
  {
      // In normal append mode the current tool is finished and newMode is installed directly. In
      // plus or minus mode the selection tool that fits newMode (the shared lasso tool set to a
      // shape, for the shape modes) is handed to the append handler. The current tool is finished
      // unless it already is the append handler, and APPEND_SELECT_MODE is installed in place of
      // newMode.
      AppendPathHandler.AppendMode currentMode = getAppendHandler().getAppendMode();
	  TransformSelectionTool selectHandler = null;

	  switch (currentMode)
	  {
	  case APPEND_NORMAL:
		   endHandle(false);  //取过渡状态，画出图像
		   break;
       case APPEND_PLUS:
       case APPEND_MINUS:
		   switch (newMode)
		   {
           case SELECT_MODE:
               selectHandler = getSelectHandler();
               break;
           case STAR_SELECT_MODE:
			   getLassoHandler().setFreeCurveHandler(starTool);
			   selectHandler = getLassoHandler();
               break;
           case OVAL_SELECT_MODE:
        	   getLassoHandler().setFreeCurveHandler(ovalTool);
        	   selectHandler = getLassoHandler();
               break;
           case HEART_SELECT_MODE:
           	   getLassoHandler().setFreeCurveHandler(heartTool);
               selectHandler = getLassoHandler();
                break;
           case LASSO_SELECTION_MODE:
          	   getLassoHandler().setFreeCurveHandler(freeCurveTool);
          	   selectHandler = getLassoHandler();
                break;
         case WAND_SELECT_MODE:
        	 selectHandler = getWandHandler();
        	 break;

		   }
		   getAppendHandler().startWithHandler(selectHandler);
	       if(!(getCurrentHandler() instanceof AppendPathHandler))
		       	endHandle(false);
	        newMode = DrawMode.APPEND_SELECT_MODE;
       		break;
	  // Any other append mode returns without changing tools.
	  default:
		   return;
	  }

	  setDrawMode(newMode);
		invalidate();
  }

  
  void queueAction(DrawAction action) 
  {
		
		// The action travels in a ColorPoint with zero coordinates and reaches the current tool on
		// the next onDraw.
		pendingActions.add(new ColorPoint(0,0,action));
		invalidate();
		
  }
  
  void queueRotation(float angle) 
  {
		// The angle travels in the x field, with y set to 0, so the tool receives it as its x
		// argument together with ROTATE_ANY_ANGLE.
		pendingActions.add(new ColorPoint(angle,0,DrawAction.ROTATE_ANY_ANGLE));
		invalidate();
  }

  void updateTitle() {
		TextView labelView = (TextView) ((HostActivity)getContext()).findViewById(R.id.text_filename);
		ImageSlot info = findImageInfoByBitmap(activeImage);
		String path = info.getSourcePath();
		// A slot with no source path leaves the label unchanged.
		if(path == null) 
		{
			return;
		}
		
		// Strips the directory and the last extension: /sdcard/Pictures/cat.photo.jpg shows as
		// cat.photo, and a name with no dot is shown whole.
		path = path.substring(path.lastIndexOf("/") + 1);
		int dot = path.lastIndexOf(".");
		labelView.setText(dot >= 0 ? path.substring(0, dot) : path);
	}
  void shareImage(String path) 
  {
		FileUtils.shareImage(path, (HostActivity) getContext());
	}
  
  void switchToNextImage() {
	  
	    // Counts open slots that also have a source path. The images are cycled only when every
	    // slot qualifies; otherwise a toast is shown.
	    int openCount = 0;
		for(ImageSlot info : imageInfos)
			if(info.getSourcePath() != null && info.hasIndex())
				openCount++;
			
		if(openCount == imageInfos.length)
			{			
			// The current tool is finished on the image being left.
			endHandle(false);
			// current ends as the array position of the active slot. Adding one and taking the
			// result modulo the slot count wraps around, so with two slots position 1 goes to 0
			// and 0 goes to 1.
			int current = 0;
			ImageSlot info = findImageInfoByBitmap(activeImage);
					
			for(ImageSlot i : imageInfos)			
				{
					if(i != info)
						current++;
					else
						break;
				}
			current+=1;
			info = imageInfos[current % imageInfos.length];
			switchToImage(info.getIndex());
			}
		else
			ToastUtil.showToastResource(getContext(), false, R.string.cannot_have_two_open);

	}
  
  DrawAction toPointerAction(MotionEvent event ) 
  {
		DrawAction action = DrawAction.REFRESH_DRAW_AREA;
		// ACTION_MASK removes the pointer-index bits. Cancel and secondary-pointer actions fall
		// through to REFRESH_DRAW_AREA.
		switch(event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
				action = DrawAction.POINTER_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				action = DrawAction.POINTER_MOVE;
				break;
			case MotionEvent.ACTION_UP:
				action = DrawAction.POINTER_UP;
				break;
		}
		return action;
 }

 /**
	 * 缩放图像，重新创建图像和预览
     */
void scaleImage(int width, int height) {
	
	ImageSlot info = findImageInfoByBitmap(activeImage);
	// Asking for the current size does nothing, so no tool is finished and no layer is rebuilt.
	if(width != activeImage.getWidth() || height != activeImage.getHeight()) 
	{
		// The current tool is finished before the old bitmaps are replaced, using the flag that
		// keeps it out of the undo buffer.
		endHandle(true);
		
		// Both layers are scaled with filtering to the same size so the preview stays aligned with
		// the base.
		activeImage = Bitmap.createScaledBitmap(activeImage, width, height, true);
		activeIncreased = Bitmap.createScaledBitmap(activeIncreased, width, height, true);

		activeWidth = (float) activeImage.getWidth();
		activeHeight = (float) activeImage.getHeight(); 
		info.setImage(activeImage);
		info.setPreview(activeIncreased);

		imageCanvas.setBitmap(activeIncreased);
		currentPositionXOnPane = 0;
		currentPositionYOnPane = 0;
		info.setPosition(0,0);

		clearQueue();
		
		PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
		task.execute();
		info.setSaved(false);
		watercolorTool.createBuffer();
		invalidate();
	
		if ((activeImage.getWidth() > this.getViewWidth())||(activeImage.getHeight() > this.getViewHeight()))
		  {
			  ToastUtil.showToastResource(getContext(), true, R.string.image_size);
		  }
	}
  }
//是否有图像改变，并需要保存
	boolean allImagesSaved() 
	{
		// Returns false as soon as an open slot reports isModified(). findModifiedImage uses the same
		// test.
		for(ImageSlot info : imageInfos)
			if(info.hasIndex() && info.isModified())
				return false;
		
		return true;
	}

	/**
	 * Width and height are percentages of the active image, so "50" on an 800 px wide image gives
	 * 400. Width problems throw SelectionException and height problems throw ImageLoadException.
	 * Text that is not an integer lets the NumberFormatException from parseInt escape.
	 */
	void checkResizeValues(String widthStr, String heightStr) throws ImageLoadException, SelectionException 
	{
		
		if(widthStr == null || widthStr.length() == 0 || widthStr.equals("0")) {
			throw new SelectionException();
		}
		
		if(heightStr == null || heightStr.length() == 0 || heightStr.equals("0")) {
			throw new ImageLoadException();
		}
		
		int width =(int)((Integer.parseInt(widthStr) / 100.0f) * activeImage.getWidth());
		int height = (int)((Integer.parseInt(heightStr) / 100.0f) * activeImage.getHeight());
		
		// The scaled size must stay within the memory-based limits held in bitmapMaxWidth and
		// bitmapMaxHeight.
		if(width > getBitmapMaxWidth()) {
			throw new SelectionException();
		}
		
		if(height > getBitmapMaxHeight()) {
			throw new ImageLoadException();
		}
		
	}
	
	
	void validateResizeValues(String width, String height) throws ImageLoadException, SelectionException
	{	
		try{
		// Because || short-circuits, parseInt runs only after the null, empty and "0" checks have
		// passed.
		if(width == null || width.length() == 0 || width.equals("0") || Integer.parseInt(width) > getBitmapMaxWidth()) {
			throw new SelectionException();
		}
		
		if(height == null || height.length() == 0 || height.equals("0") || Integer.parseInt(height) > getBitmapMaxHeight()) {
			throw new ImageLoadException();
		}
		}catch(Throwable e){
			// Rethrows the checked exceptions, and any NumberFormatException from parseInt,
			// unchanged. Unlike checkResizeValues, the values here are
			// absolute pixels, not percentages.
			throw sneakyThrow(e);
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original Throwable is thrown as it is
		// without being declared. The RuntimeException return type only lets callers write throw
		// sneakyThrow(e) so the compiler sees that the branch ends.
		throw (T) thrown;
	}
	
void clearUndoBuffers() {
	
	// Deletes both undo directories and the share directory made in the constructor; the bound of
	// 2 matches the number of slots.
	for(int i=0; i < 2; i++)
		{
			File undoDir = new File(Environment.getExternalStorageDirectory()+"/.UndoBuffer" + i);
			FileUtils.deleteRecursively(undoDir);	
			FileUtils.deleteEmptyDirs(undoDir);
		}
	File shareDir = new File(Environment.getExternalStorageDirectory()+"/.ImageShare");
	FileUtils.deleteRecursively(shareDir);	
	FileUtils.deleteEmptyDirs(shareDir);
	}
void showNoTitle() {
	TextView labelView = (TextView) ((HostActivity)getContext()).findViewById(R.id.text_filename);
	labelView.setText(R.string.app_name);
}
void clearImages() {
	// Only the references here are dropped; the slots keep their own bitmaps, and the title falls
	// back to the app name.
	activeImage= null;
	activeIncreased = null;
	showNoTitle();
	invalidate();
	
}

	Bitmap getRealImage() {
	Canvas canvas = new Canvas();
	// Returns a new mutable bitmap with the preview drawn over a copy of the base; neither layer
	// of the slot is changed.
	Bitmap image=activeImage.copy(Bitmap.Config.ARGB_8888, true);
	canvas.setBitmap(image);
	canvas.drawBitmap(activeIncreased, 0, 0, null);
	return image;
}

	int getStrokeWidth()
	{
		// Fractional widths are truncated, so 2.7 reads back as 2.
		return (int)(strokePaint.getStrokeWidth()); 

	}
	void setStrokeWidth(int newStrokeWidth)
	{		
		strokePaint.setStrokeWidth(newStrokeWidth);
	}

    int getStrokeOpacity()
    {
        return strokePaint.getAlpha();
    }
    void setStrokeOpacity(int newOpacity)
    {
		strokePaint.setAlpha(newOpacity);
    }

	int getStrokeColor()
    {
		return strokePaint.getColor();
    }
    void setStrokeColor(int newColor)
    {
        // Keeps the current alpha and ignores the alpha of the new colour: with alpha 128, opaque
        // red becomes ARGB(128, 255, 0, 0).
        int alphaValue = strokePaint.getAlpha();
		strokePaint.setARGB(alphaValue, Color.red(newColor),Color.green(newColor),Color.blue(newColor));
    }

	void setStrokeStyle(StrokeStyle newStrokeStyle){
		switch(newStrokeStyle){
			// Fill removes any path effect, so dash patterns never apply to filled shapes.
			case FILL_MODE:{
				strokePaint.setPathEffect(null);
				strokePaint.setStyle(Paint.Style.FILL);
				break;
			}
			case LINE_MODE:{
				strokePaint.setPathEffect(null);
				strokePaint.setStyle(Paint.Style.STROKE);
				break;
			}
			case DASH_MODE:{
				// Dashes of 4 px on and 4 px off, starting 1 px into the pattern.
				strokePaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 1));
				strokePaint.setStyle(Paint.Style.STROKE);
				break;
			}
			case LINE_DOT_MODE:{
				// The pattern 8 on, 3 off, 2 on, 3 off draws a dash followed by a dot.
				strokePaint.setPathEffect(new DashPathEffect(new float[] { 8, 3, 2, 3}, 0));
				strokePaint.setStyle(Paint.Style.STROKE);
				break;
			}
			case DISCRETE_MODE:{
			    // Breaks the path into 3 px segments, each moved by up to 2 px.
			    strokePaint.setPathEffect(new DiscretePathEffect(3, 2));
				strokePaint.setStyle(Paint.Style.STROKE);
				break;
			}
		}

	}

	void setDrawMode(DrawMode newDrawMode){

		// Only swaps currentHandler. It does not finish the previous tool; applyAppendSelection
		// calls endHandle itself before calling this. A mode with no case here leaves the handler
		// unchanged.
		switch(newDrawMode){
            case LINE_MODE:
                currentHandler = lineTool;
                break;
            case FREE_CURVE_MODE:
                currentHandler = freeCurveTool;
                break;
            case RECT_MODE:
                currentHandler = rectTool;
                break;
            case ROUNDRECT_MODE:
                currentHandler = roundRectTool;
                break;
            case TRIANGLE_MODE:
                currentHandler = triangleTool;
                break;
            case STAR_MODE:
                currentHandler = starTool;
                break;
            case ARROW_MODE:
                currentHandler = arrowTool;
                break;
            case BUBBLE_MODE:
                currentHandler = bubbleTool;
                break;
            case PIE_MODE:
                currentHandler = pieTool;
                break;
            case OVAL_MODE:
                currentHandler = ovalTool;
                break;
            case HEART_MODE:
                currentHandler = heartTool;
                break;
            case SELECT_MODE:
            	 currentHandler = selectTool;
            	 break;
            // The four shape-select modes share lassoTool and differ only in the shape tool they
            // give it.
            case STAR_SELECT_MODE:
            	 currentHandler = lassoTool;
            	 getLassoHandler().setFreeCurveHandler(starTool);
            	 break;
            case OVAL_SELECT_MODE:
            	 currentHandler = lassoTool;
            	 getLassoHandler().setFreeCurveHandler(ovalTool);
            	 break;
            case HEART_SELECT_MODE:
            	 currentHandler = lassoTool;
            	 getLassoHandler().setFreeCurveHandler(heartTool);
            	 break;
            case LASSO_SELECTION_MODE:
           	 	 currentHandler = lassoTool;
                  getLassoHandler().setFreeCurveHandler(freeCurveTool);
             	 break;
            case TEXT_MODE:
            	 currentHandler = textTool;
            	 break;
            case ERASE_MODE:
                currentHandler = eraseTool;
                break;
			case RUBBER_MODE:
				currentHandler = rubberTool;
				break;
			case FILL_MODE:
                currentHandler = fillTool;
                break;
			case WAND_SELECT_MODE:
				currentHandler = wandTool;
                break;
			case REVERSE_SELECT_MODE:
                currentHandler = reverseTool;
                break;
           case APPEND_SELECT_MODE:
               currentHandler = appendTool;
               break;

			// The textured brushes run prepareStroke each time they are chosen, not only once.
			case CRAYON_MODE:
				currentHandler = crayonTool;
				crayonTool.prepareStroke();
				break;
			case PENCIL_MODE:
				currentHandler = pencilTool;
				pencilTool.prepareStroke();
				break;
			case INK_MODE:
				currentHandler = inkTool;
				inkTool.prepareStroke();
				break;
			case WATERCOLOR_MODE:
				currentHandler = watercolorTool;
				watercolorTool.prepareStroke();
				break;
        }
    }

	boolean isImageOpen(String path) {

		// Compares the slot source path with the given string exactly, so the caller must pass the
		// path in the form the slot stores.
		for(ImageSlot info : imageInfos)
			if(info.hasIndex() && info.getSourcePath() != null && info.getSourcePath().equals(path))
				return true;

		return false;
	}

	@SuppressLint("ObsoleteSdkInt")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Runs once: the view size is fixed here and later read by updateLayoutParams,
		// getValidBitmapSize and the size warnings.
		if(!initialized) 
		{
			initialized = true;
			viewWidth = getWidth();
			viewHeight = getHeight();
			
            if (android.os.Build.VERSION.SDK_INT >= 14)
    		{
				// Canvas limits are only available in onDraw, so the memory-based maximums are
				// capped on the first frame.
				limitBitmapSize(canvas);
			}

            // An image handed over at startup is loaded once the view has a size, scaled to fit
            // the screen.
            if(imageUri != null)
            {
                loadImage(getContext().getContentResolver(), imageUri, "", ImageLoadTask.ScaleMode.FIT_SCREEN);

            }
            
            ((HostActivity)getContext()).markReady();
		}

		// The layers are drawn at the pan offset in this order: base, preview, then the tool's own
		// frame.
		if(activeImage != null) 
		{
            updateLayoutParams();
			canvas.drawBitmap(activeImage, currentPositionXOnPane, currentPositionYOnPane, null);
			canvas.drawBitmap(activeIncreased, currentPositionXOnPane, currentPositionYOnPane, null);
			currentHandler.drawFrame(canvas);
			// Every queued event goes through drawShape in arrival order. With an empty queue the
			// tool receives REFRESH_DRAW_AREA at the last position instead.
			if(pendingActions.peek() != null) 
			{
				while(pendingActions.peek() != null)
				{
					ColorPoint point = pendingActions.element();
                    currentAction = point.action;
                    currentX = point.x;
					currentY = point.y;
				    currentHandler.drawShape(canvas, currentAction,currentX, currentY,strokePaint);

					pendingActions.remove();
				}
			}

			else
			 {
				 currentHandler.drawShape(canvas, currentAction, currentX, currentY, strokePaint);
			 }

			currentAction = DrawAction.REFRESH_DRAW_AREA;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches are consumed but ignored while no slot is open.
		if(getNextBitmapInfo() == null)
			return true;

		// Three or more pointers are consumed with no effect.
		if(event.getPointerCount() > 2) 
		{
			return true;
		}

		if(event.getPointerCount() == 2)
			twoFingerGesture = true;

		if (twoFingerGesture) {
			// Every event of a pan finishes the current tool first, so a half-drawn shape is
			// committed before the image moves.
			endHandle(false);

				// 双指手势拖动图像
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					twoFingerGesture = false;
					gestureEnded = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
						// The pan anchor is the first pointer's position when the second finger
						// lands.
						touchStartX = event.getX(0);
						touchStartY = event.getY(0);			
						break;
				case MotionEvent.ACTION_POINTER_UP:
					gestureEnded = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (gestureEnded == false) 
					{
						// An axis is panned only when the image is larger than the view along it,
						// and the offset stays between (view - image) and 0. Example: view 1000,
						// image 1500, offset -300, finger moves 300 to the left: -300 + 1500 -
						// 1000 = 200 is less than 300, so the offset is clamped to -500.
						if(activeWidth > getWidth()) 
						{
							if(event.getX(0) > touchStartX) 
							{
								// A move to the right may raise the offset no higher than 0, which
								// keeps the image's left edge at or left of the view's left edge.
								if(currentPositionXOnPane <= touchStartX - event.getX(0))
									currentPositionXOnPane = currentPositionXOnPane + (event.getX(0) - touchStartX );
								else
									currentPositionXOnPane = 0;
							}

							if(event.getX(0) < touchStartX) 
							{
								if((currentPositionXOnPane+ activeWidth) - getWidth() >= touchStartX - event.getX(0)) 
								{
									currentPositionXOnPane = currentPositionXOnPane + (event.getX(0) - touchStartX);
									
								} 
								else 
								{
									currentPositionXOnPane = getWidth() - activeWidth;
								}
								
							}
							touchStartX = event.getX(0);
							invalidate();
						}
						if (activeHeight > getHeight()) 
						{
							if(event.getY(0) > touchStartY)
							{
								if(currentPositionYOnPane <= touchStartY - event.getY(0))
									currentPositionYOnPane = currentPositionYOnPane + (event.getY(0) - touchStartY);
								else
									currentPositionYOnPane = 0;
							}
							if(event.getY(0) < touchStartY)
							{
								if((currentPositionYOnPane+ activeHeight) - getHeight() >= touchStartY - event.getY(0))
								{
									currentPositionYOnPane = currentPositionYOnPane + (event.getY(0) - touchStartY);
									
								}
								else
								{
									currentPositionYOnPane = getHeight() - activeHeight;
								}
									
							}
							touchStartY = event.getY(0);
							invalidate();
						}
					// The offset is stored in the slot and in its undo stack, so that switching images
					// restores each image's own pan position.
					ImageSlot info = findImageInfoByBitmap(activeImage);
					info.setPosition(currentPositionXOnPane,currentPositionYOnPane);
					info.getUndoStack().updateCurrent(currentPositionXOnPane,currentPositionYOnPane);
					}

					break;
				}
		}
		else 
		{ 
			// Single-finger events are queued with their coordinates and mapped action for the
			// next onDraw.
			pendingActions.add(new ColorPoint(event.getX(),event.getY(), toPointerAction(event)));
			invalidate();

		}

		return true;
  }
  
  	void applyImageInfo(ImageSlot info, int w, int h, boolean changed)
	{
		// Binds the activeImage that is already set to the slot and gives it a new transparent
		// preview of the same size, then resets the pan offset, the queue and the title.
		info.setImage(activeImage);
		info.setPosition(0,0);
		
		// The slot counts as saved only when the image kept the requested w×h and the caller
		// passed changed false.
		info.setSaved(activeImage.getWidth() == w && activeImage.getHeight() == h && !changed);

		activeIncreased = Bitmap.createBitmap(activeImage.getWidth(), activeImage.getHeight(),Bitmap.Config.ARGB_8888);
		activeIncreased.eraseColor(Color.TRANSPARENT);
		
		info.setPreview(activeIncreased);
		
		currentPositionYOnPane = 0;
		currentPositionXOnPane = 0;
		
		PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
		task.execute();
		
		activeWidth = (float)activeImage.getWidth();
		activeHeight = (float)activeImage.getHeight(); 

		imageCanvas.setBitmap(activeIncreased);

		clearQueue();
		updateTitle();
		invalidate();
	}

	// 将预览层合并到图像中，并换上新的透明预览层
	void mergePreviewIntoImage(ImageSlot info)
	{
		Canvas canvas = new Canvas();
		// Draws the preview onto the slot's base bitmap in place, so that bitmap must be mutable.
		canvas.setBitmap(info.getImage());
		canvas.drawBitmap(info.getPreview(), 0, 0, null);
		Bitmap preview = Bitmap.createBitmap(info.getImage().getWidth(), info.getImage().getHeight(), Bitmap.Config.ARGB_8888);
		preview.eraseColor(Color.TRANSPARENT);
		// activeIncreased and imageCanvas move to the new preview before the old one is recycled,
		// so neither field is left pointing at a recycled bitmap.
		activeIncreased = preview;
		imageCanvas.setBitmap(preview);
		info.getPreview().recycle();
		info.setPreview(preview);
		// The slot's undo stack is emptied once the merge is done.
		info.getUndoStack().clear();
	}

	void flipImage(boolean horizontal) {

		ImageSlot info = findImageInfoByBitmap(activeImage);
		Matrix matrix = new Matrix();
		matrix.reset();
		if (horizontal) {
			// preScale(-1, 1) mirrors left to right and preScale(1, -1) top to bottom; the size
			// stays the same.
			matrix.preScale(-1f, 1f);
		} else {
			matrix.preScale(1f, -1f);
		}

		// Unlike rotateImage and scaleImage, this keeps the pan offset, since the size does not
		// change.
		activeImage = Bitmap.createBitmap(activeImage, 0, 0, activeImage.getWidth(), activeImage.getHeight(), matrix, true);
		activeIncreased = Bitmap.createBitmap(activeIncreased, 0, 0, activeIncreased.getWidth(), activeIncreased.getHeight(), matrix, true);

		activeWidth = (float) activeImage.getWidth();
		activeHeight = (float) activeImage.getHeight(); 
		info.setImage(activeImage);
		info.setPreview(activeIncreased);

		imageCanvas.setBitmap(activeIncreased);

		clearQueue();

		PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
		task.execute();
		info.setSaved(false);
		watercolorTool.createBuffer();
		invalidate();


		if ((activeImage.getWidth() > this.getViewWidth())||(activeImage.getHeight() > this.getViewHeight()))
		{
			ToastUtil.showToastResource(getContext(), true, R.string.image_size);
		}

	}

	void transformImage(int x0,int y0, int x1,int y1,int x2,int y2,int x3,int y3) {

    ImageSlot info = findImageInfoByBitmap(activeImage);

    // The current tool is finished before the corners are applied, using the flag that keeps it
    // out of the undo buffer.
    endHandle(true);


    // Both layers get the same four corner points and their own size so the preview stays aligned
    // with the base; the pan offset is not reset here.
    activeImage = BitmapUtils.buildCornerMask(activeImage,x0 ,y0 ,x1 ,y1 ,x2 ,y2 ,x3 ,y3,activeImage.getWidth(),activeImage.getHeight());
	activeIncreased = BitmapUtils.buildCornerMask(activeIncreased,x0 ,y0 ,x1 ,y1 ,x2 ,y2 ,x3 ,y3,activeIncreased.getWidth(),activeIncreased.getHeight());

	activeWidth = (float)activeImage.getWidth();
	activeHeight = (float)activeImage.getHeight(); 
	info.setImage(activeImage);
	info.setPreview(activeIncreased);
	imageCanvas.setBitmap(activeIncreased);
	clearQueue();
	PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
	task.execute();
	info.setSaved(false);
	watercolorTool.createBuffer();
	invalidate();
	}

	ImageSlot findModifiedImage() 
	{
		
		// Checks the active slot first, then the open slots in array order; returns null when
		// nothing is open or nothing is modified.
		if(activeImage == null) 
			return null;
		
		ImageSlot info = findImageInfoByBitmap(activeImage);
		if(info.isModified())
			return info;
		
		for(ImageSlot i : imageInfos)
			if(i.hasIndex() && i.isModified())
					return i;

		return null;
	}
	/**
	 * 结束当前工具的操作，画出最终图像。isFromRedo为true时不写入撤消缓冲区。
     */
	void endHandle(boolean isFromRedo)
	{
		if(isFromRedo == false)
		{
			// Both finish actions give the tool a null canvas and zero coordinates.
			currentHandler.drawShape(null,DrawAction.HANDLE_FINISHED, 0.0f,0.0f, strokePaint);
		}
		else
			currentHandler.drawShape(null,DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER, 0.0f,0.0f, strokePaint);
	}
	
	void setActiveImage(Bitmap activeImage) 
	{
		// Only the field and the cached size change. The slot is not updated, so
		// findImageInfoByBitmap(activeImage) finds nothing until some slot's setImage receives
		// this bitmap.
		this.activeImage = activeImage;
		activeWidth = (float) activeImage.getWidth();
		activeHeight = (float) activeImage.getHeight();
	}
	
	Bitmap getActiveIncreased() 
	{
		return activeIncreased;
	}

	void setActiveIncreased(Bitmap activeIncreased) 
	{
		this.activeIncreased = activeIncreased;
	}

	String makeUniqueFileName(String fileName, String extension) 
	{
		File f = new File(((HostActivity)getContext()).getAppContext().getImageDir()+"/" + fileName + extension);
		int ctr = 0;
		String uniqueName = fileName;
		
		// Tries the plain name first, then adds 0, 1, 2… until no file exists and no open slot
		// uses the path. With img.png and img0.png taken, "img" and ".png" give img1.png.
		while(f.exists() || isImageOpen(f.toString())) 
		{
			uniqueName = fileName + ctr;
			f = new File(((HostActivity)getContext()).getAppContext().getImageDir()+"/" + uniqueName + extension);
			ctr++;
		}

		
		return uniqueName + extension;
	}
	
	void incrementImageInfoId() {
		this.currentImageInfoId++;
	}
	int getCurrentImageInfoId() {
		return currentImageInfoId;
	}
	Canvas getImageCanvas() {
		return imageCanvas;
	}
	int getPaneBackgroundColor() {
		return paneBackgroundColor;
	}
	boolean hasActiveImage() {
		return (activeImage != null);
	}
	Bitmap getActiveImage() {
		return activeImage;	
	}
	ImageSlot getNextBitmapInfo() {
		
		// Returns the first open slot in array order, not the one after the active image;
		// onTouchEvent and finishImage use it as an any-open test and as the fallback.
		for(ImageSlot info : imageInfos)
			if(info.hasIndex())
				return info;

		return null;
	}
	ImageSlot findImageInfoById(int id) {

		// Matches getIndex() against id and returns null when no slot carries it.
		for(ImageSlot info : imageInfos)
			if(info.getIndex() == id)
				return info;

		return null;
	}
	ImageSlot findImageInfoByBitmap(Bitmap bitmap) {

		// Matches by reference, not by pixels. A method that replaces activeImage must look the
		// slot up before changing the field and call the slot's setImage before any later lookup.
		for(ImageSlot info : imageInfos)
			if(info.getImage() == bitmap)
				return info;

		return null;
	}
	BaseTool getCurrentHandler()
    {
		return currentHandler;
    }
	void setCurrentHandler(BaseTool handler){
		currentHandler = handler;
	}
	public float getCurrentPositionXOnPane() {
		return currentPositionXOnPane;
	}
	void setCurrentPositionXOnPane(float currentPositionXOnPane) {
		this.currentPositionXOnPane = currentPositionXOnPane;
	}

	public float getCurrentPositionYOnPane() {
		return currentPositionYOnPane;
	}

	void setCurrentPositionYOnPane(float currentPositionYOnPane) {
		this.currentPositionYOnPane = currentPositionYOnPane;
	}

	int getBitmapMaxHeight() {
		return bitmapMaxHeight;
	}
	void setBitmapMaxHeight(int bitmapMaxHeight) {
		this.bitmapMaxHeight = bitmapMaxHeight;
	}
	int getBitmapMaxWidth() {
		return bitmapMaxWidth;
	}
	void setBitmapMaxWidth(int bitmapMaxWidth) {
		this.bitmapMaxWidth = bitmapMaxWidth;
	}

	int getViewHeight() {
		return viewHeight;
	}
	int getViewWidth() {
		return viewWidth;
	}

	ImageSlot getFreeImageInfo() {
		// Returns the first slot without an index; null means both slots are open, which callers
		// treat as the open-image limit.
		for(ImageSlot info : imageInfos)
			if(!info.hasIndex())
				return info;

		return null;
	}

	public ImageLoadTask getLoadTask() {
		return loadTask;
	}
	public void setLoadTask(ImageLoadTask loadTask) {
		this.loadTask = loadTask;
	}

   void setImageUriOnStartActivity(Uri uri) {
	      this.imageUri = uri;
	}

   void clearQueue() {
    	pendingActions.clear();
   }
	FreeCurveTool getFreeCurveHandler()
    {
		return freeCurveTool;
    }
	 TextSticker getTextHandler()
	 {
		return textTool;
	 }
	 MagicWandTool getWandHandler()
	 {
		return wandTool;
	 }
	ShapeTransformTool getLassoHandler()
    {
	    return lassoTool;
    }
    FloodFillTool getFillHandle()
    {
    	return fillTool;
    }
    TransformSelectionTool getSelectHandler()
    {
    	return selectTool;
    }
    FreehandTool getReverseHandler()
    {
    	return reverseTool;
    }
    AppendPathHandler getAppendHandler()
    {
    	return appendTool;
    }
    void refreshImageState()
    {
	   // Marks the active slot as unsaved without touching its bitmaps.
	   ImageSlot info = findImageInfoByBitmap(getActiveImage());
	   info.setSaved(false);
    }

    void releaseResources()
    {
    	// Resets both slots and then drops the array, so any later call that walks imageInfos
    	// throws NullPointerException; this can only be the last call on the pane.
    	for (ImageSlot info: imageInfos)
    	{
            info.reset();
    	}

        imageInfos = null;

		// Recycles the two layers still referenced here, then the brush bitmaps, then deletes the
		// undo and share directories.
		if(activeImage != null)
            activeImage.recycle();
		activeImage = null;
    	if(activeIncreased != null)
    	   activeIncreased.recycle();
    	activeIncreased = null;

      	 crayonTool.recycleBitmaps();
         pencilTool.recycleBitmaps();
      	inkTool.recycleBitmaps();
	 	watercolorTool.recycleBitmaps2();

    	clearUndoBuffers();
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(14)
    void computeBitmapLimits()
    {
    	Runtime rt = Runtime.getRuntime();
    	long maxMemory = 0;

	    	int[] displayDimensions = null;
			if (android.os.Build.VERSION.SDK_INT >= 30)
			{
				displayDimensions = ScreenInfo.getSizeApi30((Activity)getContext());
			}
			else {
				displayDimensions = ScreenInfo.getSize((Activity) getContext());
			}

            // From API 11 on, free heap is added to the maximum heap; below that, only the maximum
            // is used.
            if (android.os.Build.VERSION.SDK_INT >= 11)
		    	maxMemory = rt.freeMemory() + rt.maxMemory();
            else
            	maxMemory =  rt.maxMemory();

	        int displayWidth = displayDimensions[0];
	        int displayHeight = displayDimensions[1];

		    //根据可用堆内存估算位图最大尺寸，宽高比与显示屏相同
            float widthSquared = ((maxMemory -  rt.totalMemory()) - (1024*1024*8)) * displayWidth/(displayHeight * 36.0f);
            // The heap left after totalMemory and an 8 MiB reserve, scaled by the display aspect
            // ratio, gives the squared width. Example: 36,000,000 bytes left on a 1080×1920
            // display gives 36,000,000 × 1080 / (1920 × 36) = 562,500, so a width of 750 and a
            // height of 750 × 1920 / 1080 = 1333.
            int calculatedWidth = (int) Math.sqrt(widthSquared);

            int calculatedHeight = (calculatedWidth*displayHeight)/displayWidth;

            setBitmapMaxWidth(calculatedWidth);
            setBitmapMaxHeight(calculatedHeight);

    }

    void setImages(Bitmap image, Bitmap preview)
    {
	  // The slot is found through the old bitmap before the fields change; the two given bitmaps
	  // then become its layers, with the pan offset reset.
	  ImageSlot info = findImageInfoByBitmap(activeImage);

	  activeImage = image;

	  activeIncreased = preview;

	  activeWidth = (float) activeImage.getWidth();
	  activeHeight = (float) activeImage.getHeight(); 
	  info.setImage(activeImage);
	  info.setPreview(activeIncreased);

	  imageCanvas.setBitmap(activeIncreased);
	  currentPositionXOnPane = 0;
	  currentPositionYOnPane = 0;
	  info.setPosition(0,0);

	  clearQueue();

	  PaneUpdateTask task = new PaneUpdateTask(this, findImageInfoByBitmap(getActiveImage()),true);
	  task.execute();
	  info.setSaved(false);
	  watercolorTool.createBuffer();
	  invalidate();
  }

    int[] getValidBitmapSize()
    {
    	int[] vectorMaxSize = new int[2];

    	// Returns the view size when it fits within both limits, and the limits themselves
    	// otherwise. Example: a 1080×1700 view with limits of 750×1333 returns 750×1333.
    	if((viewWidth <= getBitmapMaxWidth()) && (viewHeight <= getBitmapMaxHeight()) )
    	{
        	vectorMaxSize[0] = viewWidth;
        	vectorMaxSize[1] = viewHeight;
    	}
    	else
    	{
        	vectorMaxSize[0] = getBitmapMaxWidth();
        	vectorMaxSize[1] = getBitmapMaxHeight();
    	}

    	return 	vectorMaxSize;
    }

    void reset()
    {
		// The queue is emptied before it is dropped. The tools and the canvas are released, and
		// the shared selection state and the colour picker's colour are cleared. Nothing here
		// creates them again.
		pendingActions.clear();

  			pendingActions = null;

        	imageCanvas = null;

        	TransformSelectionTool.clearSharedState();

  			currentHandler  = null;
  			appendTool = null;
        	lineTool = null;
        	heartTool = null;
        	freeCurveTool = null;
        	rectTool = null;
        	roundRectTool = null;
        	triangleTool = null;
        	starTool = null;
        	arrowTool = null;
        	bubbleTool = null;
        	pieTool = null;
        	ovalTool = null;
        	reverseTool = null;
        	selectTool = null;
        	lassoTool = null;
        	wandTool = null;
        	textTool = null;
    		eraseTool = null;
    		rubberTool = null;
        	fillTool = null;
	      	 crayonTool = null;
	         pencilTool = null;
	      	inkTool = null;
		 	watercolorTool = null;

  		    ColorPickerDialog.resetColor();
  	 }

}
