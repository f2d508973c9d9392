/*
 * Shows the four help images in a Gallery. The anonymous adapter maps each position straight to an
 * index in HELP.
 */
package cn.m15.app.daozher.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.m15.app.daozher.R;

/**
 * How to create a discovery: a gallery of the help pictures.
 */
public class CreateHelpActivity extends BaseActivity {
	/**
	 * The array order is the display order. A drawable added here extends the gallery with no
	 * other change, since getCount reads HELP.length.
	 */
	private static final int[] HELP = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_help);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return HELP.length;
			}

			public Object getItem(int position) {
				return HELP[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is built on every call and convertView is ignored, so no view is
				// reused between positions.
				ImageView image = new ImageView(CreateHelpActivity.this);
				image.setImageResource(HELP[position]);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}
		});
	}
}
