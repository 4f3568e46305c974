/*
 * Colour helpers that change a drawable in place and return the same object. mutate() runs first,
 * so the filter does not also change other drawables that share its constant state.
 */
package com.taltato.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class GraphicUtils {

	
	public static  Drawable getGrayDraw(Drawable drawable){  
	 	drawable.mutate();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 removes all colour and leaves greyscale.
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);   
        drawable.setColorFilter(cf);           
        return drawable ;   
	}
	
	  
	public static  Drawable getRedDraw(Drawable drawable){  
	 	drawable.mutate();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 20 boosts colour intensity far above normal (1); it does not add a red tint.
        cm.setSaturation(20);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);   
        drawable.setColorFilter(cf);           
        return drawable ;   
	}
	
	public static Drawable getRoundedCornerBitmap(Drawable d,float roundPx){  
		    return d;
	}
	
}
