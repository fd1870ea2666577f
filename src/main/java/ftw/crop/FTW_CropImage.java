package ftw.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvovo.autoear.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Shows the image at "image-path" cut centred to the "aspectX":"aspectY" shape. Save
 * writes the cut image over that file as a JPEG and returns RESULT_OK with its "image-path"; Back
 * returns no result.
 */
public class FTW_CropImage extends Activity {
	String path;
	Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftw_crop_image);
		path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);

		// The widest box of that shape that fits, centred on the image.
		Bitmap image = BitmapFactory.decodeFile(path);
		int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
				(image.getHeight() - height) / 2, width, height);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

		findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Save_Crop();
			}
		});
	}

	protected void Save_Crop() {
		try {
			FileOutputStream out = new FileOutputStream(path);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}
}
