package de.rennovia.coverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.fedorvlasov.lazylist.ImageAdapter;

/**
 * Gallery of station images in which the images beside the selected one are drawn smaller, by
 * the scale the ImageAdapter gives for their distance from the selection.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery's own transformation (alpha of the unselected items)
		boolean transformed = super.getChildStaticTransformation(child, t);
		if (!(getAdapter() instanceof ImageAdapter))
			return transformed;

		// position of the child relative to the selected item
		int offset = getFirstVisiblePosition() + indexOfChild(child)
				- getSelectedItemPosition();
		float scale = ((ImageAdapter) getAdapter()).getScale(offset == 0, offset);

		Matrix matrix = t.getMatrix();
		// shrink around the child's centre
		matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
