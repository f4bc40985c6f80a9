/*
 * A brush tool whose strokes are filled with a repeating texture bitmap tinted by the inherited
 * colorFilter, rather than with a plain colour.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

class CrayonTool extends BrushTool {
	BitmapShader shader;

	CrayonTool(HostActivity activity, PaneView pane) {
		super(activity, pane);
		bitmap = BitmapFactory.decodeResource(pane.getResources(),
				R.drawable.texure_256x256);
		// secondBitmap keeps the decoded resource, and bitmap becomes an immutable ARGB_8888 copy
		// of it.
		secondBitmap = bitmap;
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * A new shader is built from the current bitmap at the start of every stroke, so the texture
	 * and colorFilter in place when a stroke begins are the ones that stroke uses.
	 */
	@Override
	void prepareStroke() {
		// Clears any mask filter left on paint2 by an earlier stroke.
		paint2.setMaskFilter(null);
		// REPEAT tiles the texture in both directions across the stroke.
		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		paint2.setShader(shader);
		paint2.setColorFilter(colorFilter);
	}
}
