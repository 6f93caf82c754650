/*
 * Shows one full-screen splash dialog at a time over an activity, with text views for patch hint,
 * progress and repair messages, a hidden code-scanner image and an optional patch-selection panel.
 * showSplash decodes a drawable, stretches it to the real display size, records that size and
 * hands the bitmap to init, which builds the dialog through Builder and shows it. The static show
 * methods write into views of the current dialog and remember their texts, so
 * onConfigurationChanged can rebuild the splash and restore them when the display size no longer
 * matches the recorded bitmap size. removeSpalsh dismisses the dialog and clears its view
 * references. Button parameters from setSwitchPatchUIButtonParam must be stored before the panel
 * is first built.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.wyclx.R;

import java.util.HashMap;

public class SplashDialog extends Dialog {
	public SplashDialog(Context context) {
		super(context);
	}

	public SplashDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The splash currently shown, set by init and cleared by removeSpalsh; the static view fields
	 * below point into its layout.
	 */
	private static SplashDialog instance = null;
	private static TextView mPatchtip = null;
	private static TextView mPatchprogress = null;
	private static TextView mPatchrepair = null ;
	private static View patch_confirm = null;
	private static ImageView mCodeScanner = null ;
	private static int mSplashRes = 0;
	private static boolean mIsLogo = false;
	/**
	 * Last texts accepted by showPatcherHint and showPatcherRepair; they are stored only when the
	 * matching views existed at the time of the call.
	 */
	private static String mHint = null;
	private static String mProgress = null;
	private static String mRepairTip = null;
	/**
	 * Size of the bitmap last shown, compared with the real display size in onConfigurationChanged
	 * to decide whether to rebuild.
	 */
	private static int mImageHeight =0;
	private static int mImageWidth = 0;
	/**
	 * Keyed by branch: entry 0 only supplies the panel background drawable name, while entries 1
	 * and 2 place and skin the two panel buttons.
	 */
	private static HashMap<Integer,ButtonParam> sBtnParams = new HashMap<Integer, ButtonParam>();
	/**
	 * Offsets are fractions that showSwitchPatchUI multiplies by 734, by the button's own scale
	 * and by the panel scale; buttonResName is looked up as a drawable in the app package.
	 */
	public static class ButtonParam
	{
		public ButtonParam(float xoffset, float yoffset, float xscale, float yscale, String buttonResName) {
			super();
			this.xoffset = xoffset;
			this.yoffset = yoffset;
			this.xscale = xscale;
			this.yscale = yscale;
			this.buttonResName = buttonResName;
		}
		public float xoffset;
		public float yoffset;
		public float xscale;
		public float yscale;
		public String buttonResName;
	};

	public static class Builder {
		private Context context;
		private Bitmap image;

		public Builder(Context context) {
			this.context = context;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		/**
		 * dark picks an opaque black fullscreen theme instead of a translucent one. logo picks a
		 * layout that holds only the image; otherwise the text views are positioned and stored in
		 * the static fields.
		 */
		public SplashDialog create(boolean dark, boolean logo) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			SplashDialog dialog;
			if (dark)
				dialog = new SplashDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			else
				dialog = new SplashDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			/* 沉浸式 */
			Window window =dialog.getWindow();
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
			// The sticky immersive flag exists only from KitKat, so older versions get just the
			// other four flags.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
				flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			window.getDecorView().setSystemUiVisibility(flag);

			Log.d("SplashDialog","SplashDialog "+"Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);

			/* 刘海屏、水滴屏 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams
						.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//Android P 后引入了一个刘海区的属性。
				window.setAttributes(lp);
			};

			if (logo) {
				View layout = inflater.inflate(R.layout.splashlogo, null);
				dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				ImageView img = (ImageView) layout.findViewById(R.id.img_splash);
				img.setImageBitmap(this.getImage());
			} else {
				View layout = inflater.inflate(R.layout.splashdialog, null);
				dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				ImageView img = (ImageView) layout.findViewById(R.id.img_splash);
				img.setImageBitmap(this.getImage());

				// Text positions follow the image height. For a 2000-pixel-high image the tip gets
				// a top margin of 1300 and the progress text 1400, so the progress line sits just
				// below the tip.
				int height = image.getHeight();
				TextView patchtip = (TextView) layout.findViewById(R.id.patchtip);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(0, (int)(height * 0.65), 0, 0);
				param.alignWithParent = true;
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				patchtip.setLayoutParams(param);
				mPatchtip = patchtip;

				TextView patchprogress = (TextView) layout.findViewById(R.id.patchprogress);
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param2.setMargins(0, (int)(height * 0.7), 0, 0);
				param2.alignWithParent = true;
				param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				patchprogress.setLayoutParams(param2);
				mPatchprogress = patchprogress;
				mPatchrepair = (TextView) layout.findViewById(R.id.patchrepair);
				// The scanner starts hidden until showCodeScanner is called.
				mCodeScanner = (ImageView) layout.findViewById(R.id.codescanner);
				mCodeScanner.setVisibility(View.GONE);
			}

			return dialog;
		}
	}
	/**
	 * Confirmation dialog opened by the last back press; it is static so that a repeated press can
	 * dismiss the earlier one first.
	 */
	private static AlertDialog alertdialog = null;

	/**
	 * super is not called, so back does not cancel the splash. Instead, any open confirmation is
	 * replaced by the dialog NationSpecial.onBackPressed returns, and the listener passed to it
	 * logs, dismisses that dialog and clears the field.
	 */
	@Override
	public void onBackPressed() {
		if (alertdialog != null)
			alertdialog.dismiss();
		alertdialog = NationSpecial.onBackPressed(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.d("SplashDialog","SplashDialog "+"onBackPressed");

				if (alertdialog != null)
					alertdialog.dismiss();
				alertdialog = null;
			}

		});
	}

	/**
	 * The rebuild happens only while a splash exists and the real display size differs from the
	 * stored bitmap size. For example, rotating from 1080x2340 to 2340x1080 triggers it, while a
	 * change that keeps the size does nothing.
	 */
	public static void onConfigurationChanged(Activity activity)
	{
		if(instance!=null)
		{
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			int w_screen = point.x;
			int h_screen = point.y;
			if(w_screen!=mImageWidth || h_screen!=mImageHeight)
			{
				// removeSpalsh keeps mHint, mProgress and mRepairTip, which is what lets them be
				// shown again here; the code scanner and patch panel are shown again if they were.
				boolean scannerShown = mCodeScanner != null && mCodeScanner.getVisibility() == View.VISIBLE;
				boolean patchShown = patch_confirm != null && patch_confirm.getVisibility() == View.VISIBLE;
				removeSpalsh();
				showSplash(activity, mSplashRes, mIsLogo);
				// Both strings are required because showPatcherHint always sets the two views
				// together.
				if (mProgress != null && mHint != null)
					SplashDialog.showPatcherHint(mHint, mProgress);
				if (mRepairTip!=null)
					SplashDialog.showPatcherRepair(mRepairTip);
				if (scannerShown)
					SplashDialog.showCodeScanner();
				if (patchShown)
					SplashDialog.showSwitchPatchUI(activity, true);
			}
		}
	}

	/**
	 * The bitmap is stretched to the real display size, which includes system bars, without
	 * keeping its aspect ratio. If scaling throws, the unscaled bitmap is shown and its size is
	 * recorded instead.
	 */
	public static void showSplash(Activity activity, int splashres, boolean logo) {
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), splashres);
		Bitmap scaledBmp = bmp;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			int w_screen = point.x;
			int h_screen = point.y;
			scaledBmp = Bitmap.createScaledBitmap(bmp, w_screen, h_screen, true);
		}
		catch(java.lang.Exception err)
		{
			scaledBmp = bmp;
		}
		mImageHeight = scaledBmp.getHeight();
		mImageWidth = scaledBmp.getWidth();
		mSplashRes = splashres;
		mIsLogo = logo;
		init(activity, scaledBmp, logo);
	}

	/**
	 * Always uses the translucent theme. It assigns instance without dismissing an earlier dialog;
	 * onConfigurationChanged calls removeSpalsh first.
	 */
	public static void init(Activity activity, Bitmap image, boolean logo) {
		SplashDialog.Builder builder = new SplashDialog.Builder(activity);
		builder.setImage(image);
		SplashDialog splash = instance = builder.create(false, logo);
		splash.setCanceledOnTouchOutside(false);
		// Keeps the display awake for as long as the splash window is shown.
		splash.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		splash.show();
	}

	/**
	 * Clearing the view fields turns the show methods into no-ops until a new non-logo splash
	 * exists. It also lets showSwitchPatchUI build a fresh panel for the next splash.
	 */
	public static void removeSpalsh() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
			mPatchprogress = null;
			mPatchtip = null;
			mPatchrepair = null ;
			mCodeScanner = null ;
			patch_confirm = null;
		}
	}

	/**
	 * Texts are remembered only when both views exist, so a hint sent with no splash or in logo
	 * mode is dropped.
	 */
	public static void showPatcherHint(String tip, String progress) {
		if (mPatchprogress == null || mPatchtip == null)
			return;
		mPatchprogress.setText(progress);
		mPatchtip.setText(tip);
		mHint = tip;
		mProgress = progress;
	}
	public static void showSwitchPatchUI(Context activity,boolean visiable)
	{
		// The panel is built once per splash. Button params read here must be set before the first
		// call, and later calls only change visibility.
		if(patch_confirm==null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			patch_confirm = inflater.inflate(R.layout.patch_select, null);
			// The panel is added on top of the splash content in the same window and starts
			// hidden.
			instance.addContentView(patch_confirm, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
			patch_confirm.setVisibility(View.GONE);

			ImageView bg = (ImageView)patch_confirm.findViewById(R.id.img_patch_select_bg_longmen);
			final ButtonParam param0 = sBtnParams.get(0);
			if(null!=param0 && null!= param0.buttonResName)
			{

				int imageId = activity.getResources().getIdentifier(param0.buttonResName, "drawable", activity.getPackageName());
				if(0!=imageId)
				{
					bg.setImageResource(imageId);
				}
			}

			// The panel scale is the window height over 734, so a 1080-pixel-high window gives
			// about 1.47, and the background is scaled uniformly by it.
			int win_width = 0;
			int win_height = 0;

			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			win_width = wm.getDefaultDisplay().getWidth();
			win_height = wm.getDefaultDisplay().getHeight();
			int background_height = 734;
			float scaleY = win_height * 1.0f/background_height;

			bg.setScaleX(scaleY);
			bg.setScaleY(scaleY);
			ImageView img1 = (ImageView) patch_confirm.findViewById(R.id.img_patch_select_btn1);
			ImageView img2 = (ImageView) patch_confirm.findViewById(R.id.img_patch_select_btn2);
			final ButtonParam param1 = sBtnParams.get(1);
			if(null!=param1)
			{
				img1.setScaleX(param1.xscale*scaleY);
				img1.setScaleY(param1.yscale*scaleY);
				// For example, xoffset 0.5, xscale 0.8 and a panel scale of 1.47 put the button at
				// about 0.5 × 734 × 0.8 × 1.47 ≈ 432 pixels.
				img1.setX(param1.xoffset * background_height*param1.xscale * scaleY);
				img1.setY(param1.yoffset*background_height * param1.yscale *scaleY);
				if(null!= param1.buttonResName)
				{

					int imageId = activity.getResources().getIdentifier(param1.buttonResName, "drawable", activity.getPackageName());
					if(0!=imageId)
					{
						img1.setImageResource(imageId);
					}
				}
			} else {
				// Without a branch-1 entry, button 1 uses the panel scale, x 0 and y at 0.33 of
				// the scaled 734 height.
				img1.setScaleX(scaleY);
				img1.setScaleY(scaleY);
				img1.setX(0 * scaleY);
				img1.setY(0.33f * background_height * scaleY);
			}
			{
				final ButtonParam param = sBtnParams.get(2);
				if(null!=param)
				{
					img2.setScaleX(param.xscale*scaleY);
					img2.setScaleY(param.yscale*scaleY);
					img2.setX(param.xoffset * background_height*param.xscale * scaleY);
					img2.setY(param.yoffset*background_height * param.yscale *scaleY);
					if(null!= param.buttonResName)
					{

						int imageId = activity.getResources().getIdentifier(param.buttonResName, "drawable", activity.getPackageName());
						if(0!=imageId)
						{
							img2.setImageResource(imageId);
						}
					}
				} else {
					// Without a branch-2 entry, button 2 uses 0.53 of the panel scale and is
					// shifted right and up by fractions of that scaled height.
					img2.setScaleX(scaleY*0.53f);
					img2.setScaleY(scaleY*0.53f);
					img2.setX(0.7f * background_height * scaleY*0.53f);
					img2.setY(-0.77f * background_height * scaleY*0.53f);
				}
			}
		}
		// Visibility is applied whether the panel was just built or already existed.
		if(patch_confirm != null)
		{
			patch_confirm.setVisibility(visiable? View.VISIBLE: View.GONE);
		}
	}
	/**
	 * A later call for the same branch replaces the earlier entry.
	 */
	public static void setSwitchPatchUIButtonParam(int branch, float xoffset, float yoffset, float xscale, float yscale, String buttonResName)
	{
		sBtnParams.put(branch,  new ButtonParam(xoffset, yoffset, xscale, yscale, buttonResName));
	}
	/**
	 * The repair text is stored only when the repair view exists.
	 */
	public static void showPatcherRepair(String tip) {
		if (mPatchrepair == null)
			return;
		mPatchrepair.setText(tip);
		mRepairTip = tip;
	}
	/**
	 * Nothing in this class hides the scanner again, except a rebuild of the splash, which creates
	 * it hidden.
	 */
	public static void showCodeScanner() {
		if (mCodeScanner == null)
			return;
		mCodeScanner.setVisibility(View.VISIBLE);
	}
}
