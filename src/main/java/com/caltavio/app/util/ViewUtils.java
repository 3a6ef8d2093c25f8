/*
 * Helpers for views: a shaking error display for text fields, a soft-keyboard switch for EditText,
 * image loading through Universal Image Loader, and a test for touches outside an EditText. Every
 * setImageUrl, setAvatarUrl and setImageFile overload ends in the seven-argument setImageUrl. That
 * method resolves relative server paths with getFullImageUrl, builds cached display options and
 * passes loader callbacks on to an optional caller listener. It also keeps the ImageView's tag in
 * step with loading, holding the URI only after a successful load. getImageByUrl uses the same URL
 * resolution but loads a bitmap without a target view.
 */
package com.caltavio.app.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.util.Keyboard;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavio.app.AppConfig;
import com.caltavio.app.R;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.lang.reflect.Method;

public class ViewUtils extends cn.blankapp.util.ViewUtils {

    /**
     * Looks up the string resource in the view's context and hands it to the CharSequence
     * overload.
     */
    public static void setError(TextView textView, int messageId) {
        setError(textView, textView.getContext().getString(messageId));
    }

    /**
     * The error and the soft keyboard appear when the 800 ms shake starts, and the error is
     * cleared when it ends or is cancelled, so the message is visible only while the view shakes.
     */
    public static void setError(final TextView view, final CharSequence error) {
        YoYo.with(Techniques.Shake)
                .duration(800)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setError(error);
                        Keyboard.showSoftInput(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setError(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setError(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(view);
    }

    /**
     * From Lollipop on, the public setter is called directly. On older levels the no-suggestions
     * flag is added first, so it stays set even if the reflective lookup or call then throws. Any
     * exception is printed and swallowed.
     */
    public static void setShowSoftInputOnFocus(EditText editText, boolean showSoftInputOnFocus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(showSoftInputOnFocus);
        } else {
            try {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, showSoftInputOnFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An image path from the server joined to the base image URL; empty, http, https and file URLs
     * stay as given. One slash goes between base and path: with base "b", "x.png" becomes "b/x.png"
     * and "/x.png" becomes "b/x.png".
     */
    public static String getFullImageUrl(String url) {
        String imageUrl = url;

        if (!TextUtils.isEmpty(imageUrl)
                && !imageUrl.startsWith("http://")
                && !imageUrl.startsWith("https://")
                && !imageUrl.startsWith("file://")) {
            String baseImageUrl = AppConfig.getBaseImageUrl();
            if (!url.startsWith("/")) {
                baseImageUrl += "/";
            }
            imageUrl = baseImageUrl + imageUrl;
        }
        return imageUrl;
    }

    public static void setImageUrl(
            String url,
            final ImageView imageView,
            int emptyImageResId,
            int loadingImageResId,
            int failImageResId,
            final ImageLoadingListener imageLoadingListener,
            final ImageLoadingProgressListener imageLoadingProgressListener
    ) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory. A
        // Handler built with no arguments binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(emptyImageResId)
                .showImageOnLoading(loadingImageResId)
                .showImageOnFail(failImageResId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .handler(new Handler())
                .considerExifParams(true);

        DisplayImageOptions options = builder.build();
        // An empty URL stays empty, so the loader shows emptyImageResId instead of fetching.
        String imageUrl = getFullImageUrl(url);

        ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
        ImageLoader.getInstance()
                .displayImage(imageUrl, imageViewAware, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // Each callback calls the caller's listener first and updates the
                                // tag afterwards. During onLoadingComplete the caller therefore
                                // still sees the tag that onLoadingStarted cleared to null.
                                if (imageLoadingListener != null)
                                    imageLoadingListener.onLoadingStarted(imageUri, view);
                                imageView.setTag(null);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                if (imageLoadingListener != null)
                                    imageLoadingListener.onLoadingFailed(imageUri, view, failReason);
                                imageView.setTag(null);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                if (imageLoadingListener != null)
                                    imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                                // A non-null tag means the bitmap now shown came from this URI.
                                // Start, failure and cancel all reset it to null.
                                imageView.setTag(imageUri);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                if (imageLoadingListener != null)
                                    imageLoadingListener.onLoadingCancelled(imageUri, view);
                                imageView.setTag(null);
                            }
                        }, imageLoadingProgressListener);
    }

    public static void setImageFile(File file, ImageView imageView) {
        // No listener is passed.
        setImageFile(file, imageView, null);
    }

    public static void setImageFile(File file, ImageView imageView, ImageLoadingListener
            imageLoadingListener) {
        String imageFileUrl = "";
        if (file != null && file.isFile()) {
            imageFileUrl = "file://" + file.getAbsolutePath();
        }

        setImageUrl(imageFileUrl, imageView, imageLoadingListener);
    }

    public static void setImageUrl(String url, ImageView imageView) {
        // The same photo_loading drawable serves as the empty, loading and failure image.
        setImageUrl(url, imageView, R.drawable.photo_loading, R.drawable.photo_loading,
                R.drawable.photo_loading, null, null);

    }

    public static void setImageUrl(String url,
                                   ImageView imageView, ImageLoadingListener listener) {
        setImageUrl(url, imageView, R.drawable.photo_loading, R.drawable.photo_loading, R.drawable.photo_loading, listener, null);
    }

    public static void setAvatarUrl(String url, ImageView imageView) {
        // default_avatar_1 serves as the empty, loading and failure image for avatars.
        setImageUrl(url, imageView, R.drawable.default_avatar_1, R.drawable.default_avatar_1,
                R.drawable.default_avatar_1, null, null);
    }

    public static void setAvatarUrl(String url, ImageView
            imageView, ImageLoadingListener listener) {
        setImageUrl(url, imageView, R.drawable.default_avatar_1, R.drawable.default_avatar_1,
                R.drawable.default_avatar_1, listener, null);
    }

    /**
     * 点击EditText之外区域隐藏键盘
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Returns true only when v is an EditText and the touch lies outside its bounds in window
        // coordinates. A null or non-EditText view gives false. The event's coordinates must be in
        // the same window space for the comparison to hold.
        boolean result = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict, so an edge touch counts as outside. For a view at left 100
            // with width 200, right is 300, and x = 100 or x = 300 yields true.
            result = !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return result;
    }

    /**
     * Only onLoadingComplete reaches the caller, and it is invoked without a null check, so the
     * listener must not be null. The listener gets no call when loading fails or is cancelled.
     */
    public static void getImageByUrl(String url, final ImageLoadingListener imageLoadingListener) {
        String imageUrl = getFullImageUrl(url);

        ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
