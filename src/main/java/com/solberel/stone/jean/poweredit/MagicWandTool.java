package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

/**
 * Selects the region around a touched pixel by flood fill, then outlines the selected pixels as a
 * path built from unit pixel edges. The seed colour and the tolerance are static, so every
 * instance shares them.
 */
class MagicWandTool extends ShapeTransformTool {

    // Threshold for evaluating whether a pixel is part of the target region
    static int tolerance = 30;

    // Red, green, and blue components of the pixel where the selections starts
    static int seedRed;
    static int seedGreen;
    static int seedBlue;

    // Boolean mask of the selected region
    boolean[][] selectedMask;
    /**
     * Created in FillTask.onPreExecute, which must run before floodFill pushes onto it.
     */
    Stack<Point> seedStack;

    /*
    For each vertex 'v' sue linked list LL of vertices 'u', where (v,u) loops through the points
    on the contour and the first point along the contour from 'v' is the first point in some LL.
    This will be used to find the contour created from the selectedMask
     */
    Map<Point, LinkedList<Point>> outlineEdges = new LinkedHashMap<>(); // insertion order

    MagicWandTool(HostActivity activity, PaneView pane) {
        super(activity, pane);
    }

    static int getTolerance() {
        return tolerance;
    }

    /**
     * Tolerance is compared with the sum of the absolute red, green and blue differences, so it
     * ranges from 0 to 765. For example, seed (100,100,100) and pixel (110,95,120) give 10+5+20 =
     * 35, which does not match at 30.
     */
    static void setTolerance(final int tolerance) {
        MagicWandTool.tolerance = tolerance;
    }

    // Scanline flood fill from the seed point: every pixel whose color is
    // within tolerance of the seed color is marked in selectedMask and
    // painted blue. Each column span is scanned from its top downwards and
    // new spans in the neighbouring columns are pushed to the seedStack.
    void floodFill(int x, int y, Bitmap image) {

        // x and y must lie inside the image, or getPixel throws. The bitmap is changed in place,
        // because every selected pixel is painted blue.
        int seedPixel = image.getPixel(x,y);

        // The color of the seed pixel
        seedRed = Color.red(seedPixel);
        seedGreen = Color.green(seedPixel);
        seedBlue = Color.blue(seedPixel);

        // Indexed [x][y], so its size is width by height.
        selectedMask = new boolean[image.getWidth()][image.getHeight()];

        // Clear all previous pixels
        for (int i = 0; i < image.getWidth(); i++)
            for (int j = 0; j < image.getHeight(); j++)
                selectedMask[i][j] = false;

        // These flags record that a seed was already pushed for the current run in the left or
        // right column, so each contiguous run gets only one seed.
        boolean seedLeft=false;
        boolean seedRight=false;

        Point seed = new Point(x,y);
        seedStack.push(seed);

        while(!seedStack.isEmpty()) {

            seed = seedStack.pop();

            // Each popped seed is expanded as a vertical span in its own column.
            int upperX = seed.x;
            int upperY = seed.y;

            // Find the top of the field
            while (upperY >= 0 && matchesSeed(image.getPixel(upperX,upperY)))
                upperY--;

            // Step to be inside the true field
            upperY++;

            // Reset for every span, so neighbouring runs are judged afresh for each column scan.
            seedLeft = false;
            seedRight = false;

            // Traverse the field until the bottom or the seed color is not encountered
            while (upperY < image.getHeight() && matchesSeed(image.getPixel(upperX,upperY))) {

                // Turn the pixel accounted for
                selectedMask[upperX][upperY] = true;

                // Paint the visited pixel blue
                image.setPixel(upperX, upperY, Color.BLUE);

                // If the pixel to the left matches the seed color and
                // starts a new span, push it to the stack
                if (!seedLeft && (upperX > 0) && !selectedMask[upperX-1][upperY] && matchesSeed(image.getPixel(upperX-1,upperY))) {
                    // The neighbour is marked when pushed. It is painted only when its own span is
                    // scanned.
                    selectedMask[upperX-1][upperY] = true;
                    seedStack.push(new Point(upperX-1,upperY));
                    seedLeft = true;
                } else if (seedLeft && (upperX > 0) && !matchesSeed(image.getPixel(upperX-1,upperY))) {
                    // After a gap in the neighbouring column, the next matching pixel starts a new
                    // run and gets its own seed.
                    seedLeft = false;
                }

                // And for the right side
                if (!seedRight && (upperX < image.getWidth() - 1) && !selectedMask[upperX+1][upperY] && matchesSeed(image.getPixel(upperX+1,upperY))) {
                    selectedMask[upperX+1][upperY] = true;
                    seedStack.push(new Point(upperX+1,upperY));
                    seedRight = true;
                } else if (seedRight && (upperX < image.getWidth() - 1) && !matchesSeed(image.getPixel(upperX+1,upperY))) {
                    seedRight = false;
                }

                // Move a level down after checking current pixel for sides
                upperY++;
            }
        }
    }

    // Traces one contour through the edge map, removing the traversed edges
    Path traceContour(Point v, Map<Point, LinkedList<Point>> edges) {
        // v must be a key of the map. get(v) on an absent key returns null, and size() would then
        // throw.
        Path foundPath = new Path();
        LinkedList<Point> vOut;
        LinkedList<Point> uOut;

        // An isolated vertex starts no subpath, so it adds nothing to the path.
        if (edges.get(v).size()>0) {
            foundPath.moveTo(v.x, v.y);
        }

        do {
            vOut = edges.get(v);

            // Removing the exhausted vertex makes the caller's loop shrink the map.
            if (vOut.size() == 0) { // no untraversed edge from v
                edges.remove(v);
                return foundPath;
            }

            Point u = vOut.getFirst();           // next vertex in path
            foundPath.lineTo(u.x, u.y);
            // Each edge is stored in both endpoints' lists. Removing both directions stops the
            // walk from going back along it.
            vOut.removeFirst();                   // remove edge v-u from the contour list

            uOut = edges.get(u);

            if (uOut != null) {
                for (Point w : uOut) {
                    // remove edge u-v from the contour list
                    if (w.x == v.x && w.y == v.y) {
                        uOut.remove(w);
                        break;
                    }
                }
            }
            // If u is left with an empty list, the loop ends and u stays as a key. A later trace
            // from u returns an empty path and drops it.
            v = u;
        }
        while (uOut != null && uOut.size()>0);
        return foundPath;
    }

    // Whether the color of a pixel is within tolerance of the seed color
    boolean matchesSeed(int pixel) {

        // For matching the color is in RGB format
        int border_red = Color.red(pixel);
        int border_green = Color.green(pixel);
        int border_blue = Color.blue(pixel);

        // Calculate the sum of absolute variance from target in each component
        int match = Math.abs(seedRed - border_red)
                + Math.abs(seedGreen - border_green)
                + Math.abs(seedBlue - border_blue);

        // Compare to tolerance and return results
        return match <= tolerance;
    }

    // Goes through the selection mask and creates edges that outline
    // target areas in linear lists for graphical presentation
    void buildEdges() {

        // Clean the previous results if any exist
        outlineEdges.clear();

        // The mask needs at least one column. Vertices are pixel corners, so coordinates run from
        // 0 to width and from 0 to height.
        int maxX = selectedMask.length;  // width
        int maxY = selectedMask[0].length; // height

        for (int x = 0; x < maxX; x++) {

            for (int y = 0; y < maxY; y++) {

                // Each selected pixel adds a unit edge on every side that borders an unselected
                // pixel or the image border. A lone pixel at (2,3) gives the square
                // (2,3)-(3,3)-(3,4)-(2,4).
                if (selectedMask[x][y]) {

                    // Top edge line
                    if (y == 0 || !selectedMask[x][y-1])
                        addEdge( new Point(x,y), new Point(x+1,y));

                    // Left edge line
                    if (x == 0 || !selectedMask[x-1][y])
                        addEdge( new Point(x,y), new Point(x,y+1));

                    // Right edge
                    if (x == maxX - 1 || !selectedMask[x+1][y])
                        addEdge( new Point(x+1,y), new Point(x+1,y+1));

                    // Bottom edge
                    if (y == maxY - 1 || !selectedMask[x][y+1])
                        addEdge( new Point(x,y+1), new Point(x+1,y+1));
                }
            }
        }

        // The mask is released here, so floodFill must run again before the next buildEdges.
        selectedMask = null;
    }

    @Override
    boolean containsPoint(float x, float y) {
        final RectF bounds = new RectF();
        tempPath.computeBounds(bounds, true);
        final Region r = new Region();
        // The clip region is the path bounds truncated to whole pixels.
        r.setPath(tempPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return r.contains((int) x, (int) y);
    }

    @Override
    void createSelection(boolean flatten) {
        super.createSelection(flatten);

        TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.WAND;
    }

    @Override
    void eraseSelection() {
        super.eraseSelection();

        TransformSelectionTool.shapeType = TransformSelectionTool.ShapeType.WAND;
    }

    @Override
    boolean isOutOfBounds() {
        return false;
    }

    /**
     * The order is fixed. The fill builds the mask, buildEdges consumes the mask, and
     * collectContours empties the edge map. The final offset moves the path from image coordinates
     * to pane coordinates.
     */
    void floodSelect(int x, int y, Bitmap srcImage) {
        floodFill(x, y, srcImage);
        buildEdges();
        collectContours(outlineEdges,path);
        path.offset(pane.getCurrentPositionXOnPane(), pane.getCurrentPositionYOnPane());
    }

    @SuppressLint("StaticFieldLeak")
    class FillTask extends LoadingTask {

        float startX;
        float startY;
        Bitmap sourceImage;
        AppendPathHandler listener;

        FillTask(float x, float y, Bitmap srcImage, AppendPathHandler listener) {
            super(pane.getContext());
            startX = x;
            startY = y;
            sourceImage = srcImage;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These run on the UI thread before doInBackground uses path and seedStack.
            path.reset();
            seedStack = new Stack<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            floodSelect((int) startX, (int) startY, sourceImage);
            // postInvalidate is used because this runs off the UI thread.
            pane.postInvalidate();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The path is empty when nothing matched or every contour was too small.
            if (path.isEmpty()) {
                return;
            }
            // The found path is handed over to a listener if there is one
            if (listener != null) {
                listener.appendPath(path);
                return;
            }
            RectF rect = new RectF();
            path.computeBounds(rect, true);
            // The assignments inside the arguments also store the bounds in left, top, right and
            // bottom.
            MagicWandTool.this.setNormalizedBounds(left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom);

            MagicWandTool.this.updateHandles();
            visible = true;
            rotation = 0;
            pane.refreshImageState();

            // Set our stored rectangular shape from a predetermined rectangle
            tempPath.reset(); // clean rectangle first
            // tempPath holds the bounding rectangle of the traced outline, and containsPoint
            // tests against it.
            tempPath.addRect(MagicWandTool.this.left, MagicWandTool.this.top, MagicWandTool.this.right, MagicWandTool.this.bottom, Path.Direction.CW);

            // Scale for ui
            handleOffset = Geometry.distance(handlePoints[5][0],
                    handlePoints[5][1], getPoints()[0], getPoints()[1]);
            // Pushes the handle distance out by 50 units multiplied by scale.
            handleOffset += scale * 50.0F;

            angleDegrees = Geometry.angleDegrees(handlePoints[5][0],
                    handlePoints[5][1], getPoints()[0], getPoints()[1]);

            activity.positionOverlayForLayer(MagicWandTool.this, true);
        }
    }

    // Turns the edge map into contours, skipping contours that are too small
    public void collectContours(Map<Point, LinkedList<Point>> edges,Path regionPath) {

        Iterator<Point> it;
        final RectF bounds = new RectF();

        // Each pass removes edges or the first key, so the loop ends once every list is empty and
        // removed.
        while (edges != null && edges.size()>0) {

            it = edges.keySet().iterator();
            Point p = it.next();

            Path contour = traceContour(p, edges);
            contour.computeBounds(bounds,true);

            // Contours no larger than 2.5 in both width and height are dropped. This covers single
            // pixels (1×1) and 2×2 blocks.
            if (bounds.right - bounds.left > 2.5f || bounds.bottom - bounds.top > 2.5f) {
                regionPath.addPath(contour);
            }
        }
    }

    // Each point gets its own list of edges, which correspond to nearby points
    void addEdge(Point ep1, Point ep2) {

        // For first point
        LinkedList<Point> adjacent = outlineEdges.get(ep1);

        // Points are keyed by their x and y values, so separately created Points with equal
        // coordinates share one list.
        if ( adjacent == null) {
            adjacent = new LinkedList<>();
            outlineEdges.put(ep1, adjacent);
        }

        adjacent.add(ep2);

        // For second point
        adjacent = outlineEdges.get(ep2);

        if ( adjacent == null) {
            adjacent = new LinkedList<>();
            outlineEdges.put(ep2, adjacent);
        }

        adjacent.add(ep1);
    }

    @Override
    void handleDrawEvent(Canvas canvas, DrawAction action, float viewX, float viewY, Paint paint) {

        // Only a pointer-up starts a fill.
        if (action == DrawAction.POINTER_UP) {
            // Check if we are out of bounds
            // If we are , then do not do anything
            if (viewX < 0 || viewX >= pane.getWidth() || viewY < 0 || viewY >= pane.getHeight()) {
                ToastUtil.showToastResource(pane.getContext(), false, R.string.cannot_select_here);
                return;
            }

            Bitmap croppedBitmap = pane.getRealImage();

            // The seed is converted from view to image coordinates by subtracting the pane offset.
            // floodSelect adds the offset back to the path.
            new FillTask((int) (viewX - pane.getCurrentPositionXOnPane()), (int) (viewY - pane.getCurrentPositionYOnPane()), croppedBitmap, null).execute();
        }
    }
}
