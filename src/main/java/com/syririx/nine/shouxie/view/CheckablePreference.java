/*
 * Preference whose bound view shows a checked or unchecked image in the child with id checkbox.
 * setChecked calls notifyChanged only when the value actually changes, which leads to the view
 * being bound again. onBindView then gives the image either the state_checked drawable state or an
 * empty state.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syririx.nine.shouxie.R;

public class CheckablePreference extends Preference {

    public CheckablePreference(Context context, int layoutResId) {
        super(context);
        // A layout id of 0 or below keeps the default Preference layout.
        if( layoutResId > 0){
            setLayoutResource(layoutResId);
        }
    }

    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	private boolean checked = false;

	public final void setChecked(boolean isChecked) {
		if (checked != isChecked) {
			this.checked = isChecked;
			notifyChanged();
		}
	}

	@Override
	protected void onBindView(View v) {
		// A layout without a checkbox child is bound normally with no image update.
		final ImageView imageView = (ImageView) v.findViewById(R.id.checkbox);
		if (imageView != null) {
			if (!checked) {
				imageView.setImageState(new int[] {}, true);
			} else {
				imageView.setImageState(new int[] { android.R.attr.state_checked }, true);
			}
		}
		super.onBindView(v);
	}
}
