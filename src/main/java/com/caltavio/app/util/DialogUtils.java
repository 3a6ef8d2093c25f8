/*
 * Shows SweetAlertDialog alerts through a single static field, so each new call first cancels the
 * dialog from this class that is still showing. The shorter overloads pass defaults through to the
 * full one: the launcher icon as the custom image, empty cancel text and a hidden cancel button.
 * Both buttons cancel the current dialog before the callback runs; the callback must be non-null,
 * or a click throws a NullPointerException.
 */
package com.caltavio.app.util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.caltavio.app.R;

public class DialogUtils {
	/**
	 * This is shared by every call; the click handlers cancel through this field rather than the
	 * dialog handed to them.
	 */
	public static SweetAlertDialog showdialog;
	public static final int NORMAL_TYPE = SweetAlertDialog.NORMAL_TYPE;
	public static final int ERROR_TYPE = SweetAlertDialog.ERROR_TYPE;
	public static final int SUCCESS_TYPE = SweetAlertDialog.SUCCESS_TYPE;
	public static final int WARNING_TYPE = SweetAlertDialog.WARNING_TYPE;
	public static final int CUSTOM_IMAGE_TYPE = SweetAlertDialog.CUSTOM_IMAGE_TYPE;

	/**
	 * The methods return Void, so implementations must end with return null.
	 */
	public interface dialogCallBack {
		Void CancelClick();

		Void ConfirmClick();
	}

	public static void showdialog(Context context, int type, String title,
	    String content, String confirmText, String cancelText,
	    boolean showCancelButton, int customImage,
	    final dialogCallBack callBack) {
		// Only a dialog still on screen is cancelled; one already dismissed is simply replaced
		// below.
		if (showdialog != null && showdialog.isShowing()) {
			showdialog.cancel();
		}
		showdialog = new SweetAlertDialog(context, type);
		showdialog.setTitleText(title).setContentText(content)
		    .setConfirmText(confirmText).setCancelText(cancelText)
		    .showCancelButton(showCancelButton).setCustomImage(customImage)
		    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			    @Override
			    public void onClick(SweetAlertDialog sweetAlertDialog) {
				    // The dialog is cancelled before the callback, so a callback that opens
				    // another dialog finds none still showing.
				    showdialog.cancel();
				    callBack.ConfirmClick();
			    }
		    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			    @Override
			    public void onClick(SweetAlertDialog sweetAlertDialog) {
				    showdialog.cancel();
				    callBack.CancelClick();
			    }
		    }).show();

	}

	public static void showdialog(Context context, int type, String title,
	    String content, String confirmText, String cancelText,
	    boolean showCancelButton, final dialogCallBack callBack) {
		showdialog(context, type, title, content, confirmText, cancelText,
		    showCancelButton, R.drawable.ic_launcher, callBack);

	}

	/**
	 * There is no cancel button here, but a custom image replaces the launcher icon.
	 */
	public static void showdialog(Context context, int type, String title,
	    String content, String confirmText, int customImage,
	    final dialogCallBack callBack) {
		showdialog(context, type, title, content, confirmText, "", false,
		    customImage, callBack);
	}

	/**
	 * This goes through the overload that supplies the launcher icon, so it ends with no cancel
	 * button and the default image.
	 */
	public static void showdialog(Context context, int type, String title,
	    String content, String confirmText, final dialogCallBack callBack) {
		showdialog(context, type, title, content, confirmText, "", false,
		    callBack);
	}

}
