/*
 * Lets the user take a photo or choose one from the gallery, then delivers a thumbnail File to a
 * listener. pick() shows a two-item chooser and starts the camera or album activity for a result;
 * the host Activity must forward its onActivityResult to this same instance, because the camera
 * file path is held in mTempImage between launch and result. The result is turned into a File,
 * passed through ImageUtils.createThumbnail, and reported through onPicked, onPickError or
 * onPickCancel. The listener is optional, since every callback is guarded by a null check.
 */
package com.caltavio.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.blankapp.util.TextUtils;

import com.caltavio.app.R;

import java.io.File;
import java.util.Calendar;

public class ImagePicker {

	/**
	 * The host must not reuse these request codes, since onActivityResult acts on the camera and
	 * album codes wherever they come from.
	 */
	public static final int PICK_IMAGE_FROM_CAMERA = 601;
	public static final int PICK_IMAGE_FROM_ALBUM = 602;
	public static final int PICK_IMAGE_CROP_IMAGE = 603;

	private Context mContext;
	private ImagePickerListener mListener;
	private File mTempImage;

	public ImagePicker(Context context, ImagePickerListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	public void pick() {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		final Activity activity = (Activity) this.mContext;
		CharSequence[] items = new CharSequence[] { activity.getString(R.string.pick_image_camera), activity.getString(R.string.pick_image_album) };

		// Dismissing the chooser with back or an outside tap reports onPickCancel, just as a
		// cancelled camera or album screen does.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.pick_image_title).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != mListener)
					mListener.onPickCancel();
			}
		}).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 for the camera and 1 for the album.
				switch (which) {
					case 0:
						pickImageFromCamera(activity);
						break;
					case 1:
						pickImageFromAlbum(activity);
						break;
					default:
						break;
				}
			}
		});
		builder.show();
	}

	private void pickImageFromCamera(Activity activity) {
		// The name includes the current time in milliseconds, so each capture gets a new file in
		// the app's external files directory.
		mTempImage = new File(activity.getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
		Uri outputUri = Uri.fromFile(mTempImage);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write to mTempImage, so the result Intent is not read for
		// this case.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		activity.startActivityForResult(intent, PICK_IMAGE_FROM_CAMERA);
	}

	private void pickImageFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.pick_image_title)), PICK_IMAGE_FROM_ALBUM);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so the host can forward every result here.
		if (requestCode == PICK_IMAGE_FROM_CAMERA || requestCode == PICK_IMAGE_FROM_ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				File image = null;
				switch (requestCode) {
					case PICK_IMAGE_FROM_CAMERA:
						// This relies on mTempImage set when the camera was launched from this
						// instance; a new instance would hold null and report an error.
						image = mTempImage;
						break;
					case PICK_IMAGE_FROM_ALBUM:
						image = getImageFileFromMediaStore(mContext, data.getData());
						break;
					default:
						break;
				}
				if (null != image && image.exists()) {
					// The listener receives the thumbnail file, not the original image.
					String thumb = ImageUtils.createThumbnail((Activity) mContext, image.getAbsolutePath());
					File img = new File(thumb);
					if (img.exists()) {
						if (null != mListener)
							mListener.onPicked(img);
					} else {
						if (null != mListener)
							mListener.onPickError(new NullPointerException("文件不存在！！！"));
					}
				} else {
					// Reached when no file could be resolved or the resolved path does not exist.
					if (null != mListener)
						mListener.onPickError(new NullPointerException("文件不存在！！！"));
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (null != mListener)
					mListener.onPickCancel();
			} else {
				// Any result code other than OK or CANCELED is treated as an error.
				if (null != mListener)
					mListener.onPickError(new Exception("未知错误"));
			}
		}
	}

	public interface ImagePickerListener {
		public void onPickCancel();

		public void onPickError(Exception e);

		public void onPicked(File image);
	}

	/**
	 * Returns null when the query gives no cursor, no DATA column, no row, or an empty path.
	 */
	public static File getImageFileFromMediaStore(Context context, Uri uri) {
		File file = null;
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (null != cursor) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// getCount and moveToFirst together ensure a first row exists before its path is read.
			if (columnIndex >= 0 && cursor.getCount() > 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(columnIndex);
			}
			// The cursor is closed whenever the query returned one, whether or not a path was
			// found.
			cursor.close();
		}
		if (!TextUtils.isEmpty(imagePath))
			file = new File(imagePath);
		return file;
	}
}
