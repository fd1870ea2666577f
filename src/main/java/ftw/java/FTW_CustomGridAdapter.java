package ftw.java;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvovo.autoear.R;

/**
 * This class is used to show the bg theme images in a gridview
 * 
 */
public class FTW_CustomGridAdapter extends BaseAdapter {
	
	/** declare image integer array which hold the bg theme array list. */
	private final int[] bg_images;
	
	/** initialize context. */
	private Context context;
	
	/** declare the LayoutInflater variable. */
	LayoutInflater mInflater;
	
	/** Hold the width in integer. */
	int width;
	
	/** Hold the height in integer. */
	int height;

	/** Position of the selected item. */
	int selected_pos;

	/**
	 * Constructor.
	 *
	 * @param context the context
	 * @param bgImages the bg images
	 * @param selected_pos the selected position
	 */
	public FTW_CustomGridAdapter(Context context, int[] bgImages, int selected_pos) {
		this.context = context;
		this.bg_images = bgImages;
		this.selected_pos = selected_pos;
		mInflater = LayoutInflater.from(context);
		/** get the device width and change its size*/
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int screen_width = displayMetrics.widthPixels;
		/** set the width and height in both variables*/
		width = screen_width / 3 - 10;
		height = width;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return bg_images.length;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class AppViewHolder {
		private ImageView imageView;
		private ImageView selected_img;

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public ImageView getSelected_img() {
			return selected_img;
		}

		public void setSelected_img(ImageView selected_img) {
			this.selected_img = selected_img;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		if (convertView == null) {
			// Size and child lookups happen only for new views; recycled views keep them through
			// the holder stored as the tag.
			convertView = mInflater.inflate(R.layout.ftw_grid_item, null);

			holder = new AppViewHolder();
			/** set the gridview item size*/
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_item_image);
			holder.selected_img = (ImageView) convertView
					.findViewById(R.id.selected_img);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		/** first position is the add button */
		if (position == 0) {
			/** set add photo image */
			holder.imageView.setBackgroundResource(R.drawable.add);
		} else {
			/** other's position use bg theme */
			holder.imageView.setBackgroundResource(bg_images[position]);
		}
		// Visibility is set in both branches because a recycled view may still show the mark from
		// another position.
		if(position == selected_pos){
			holder.selected_img.setVisibility(View.VISIBLE);
		}
		else{
			holder.selected_img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
