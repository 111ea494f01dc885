// Stand-in for br.com.dina.ui.widget.UITableView (android-uitableview library): a vertical list
// of clickable text rows, built by commit() from the items added with addBasicItem().
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<String> mItems = new ArrayList<String>();
	private ClickListener mClickListener;

	public UITableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		mItems.add(title);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public int getCount() {
		return mItems.size();
	}

	public void commit() {
		removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			// Each row here is a plain TextView with fixed colours and padding. The library
			// instead inflates its own styled row layouts.
			TextView row = new TextView(getContext());
			row.setText(mItems.get(i));
			row.setTextColor(Color.BLACK);
			row.setBackgroundColor(Color.WHITE);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setPadding(padding, padding, padding, padding);
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(row, params);
		}
	}
}
