/*
 * A checkable preference row that previews a pen. On bind it fixes the sample image to half the
 * screen width and sets as its background an icon built from the stored color-or-width value and
 * this preference's order, then lets the base class finish binding.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.syririx.nine.shouxie.R;

public class ColorOrWidthSamplePreference extends CheckablePreference {
    private Context context;
	private int colorOrWidth;
	public ColorOrWidthSamplePreference(Context context,int colorOrWidth) {
		super(context,R.layout.sample_item);
		this.context = context;
		this.colorOrWidth = colorOrWidth;
	}
	
    @Override
    protected void onBindView(View view) {
    	ImageView imageView = (ImageView)view.findViewById(R.id.pen_sample);
    	if(imageView!=null && context != null){
    		// Half the screen width via a shift, e.g. 1080 gives 540; min and max are both set so
    		// the sample is exactly that wide.
    		int width = CallaViewInfo.screenWidth>>1;
    		imageView.setMaxWidth(width);
    		imageView.setMinimumWidth(width);
    		Drawable drawable = CallaViewInfo.createPenIcon(context,colorOrWidth,this.getOrder());
    		imageView.setBackgroundDrawable(drawable);
    	}
        super.onBindView(view);
    }
}
