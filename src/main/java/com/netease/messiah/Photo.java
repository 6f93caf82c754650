/*
 * Lets the user pick an image or video from the device and hands the result to native code through
 * the static native callbacks. selectPhoto and selectVideo show a dialog that launches a picker.
 * onActivityResult, which the host activity must forward results to, then either writes the
 * decoded image straight to a JPEG or starts a crop and writes the cropped result. The constructor
 * has to run before initPath, because initPath and getInstance use the static instance and
 * activity it sets. initPath has to succeed before any selection can run.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.netease.wyclx.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photo {
	
    /**
     * The capture file lives under the pick root and the crop file in the activity's cache
     * directory. Both stay null until initPath succeeds.
     */
    private File m_captureFile;
    private File m_cropFile;
    private String m_pick_root;
    /**
     * Cleared whenever initPath cannot create a directory. The select methods then report an empty
     * result immediately instead of touching the null files.
     */
    private boolean m_enable;
    /**
     * Static so that the static initPath can reach the activity. Each constructor call replaces
     * it.
     */
    private static Activity m_activity = null;
    public static Photo instance = null;
    /**
     * Both flags are set again on every selectPhoto call, and onActivityResult reads them to
     * choose between a square crop, a crop at the source's aspect ratio, or no crop.
     */
    private boolean m_asSquare;
    private boolean m_withoutClip;
    /**
     * Upper bound for the decoded crop result. It also scales the JPEG quality formula in the crop
     * branch.
     */
    private int m_maxWidth;
    private int m_maxHeight;

    private int REQUEST_CAPTURE;

    static {
        // The native methods below resolve from this library. Loading it in the static initializer
        // makes it available before any instance exists.
        System.loadLibrary("Game");
    }

    public Photo(Activity activity) {
        m_pick_root = null;
        m_captureFile = null;
        m_cropFile = null;
        m_enable = false;
        m_asSquare = true;
        m_withoutClip = false;
        m_maxWidth = 2048;
        m_maxHeight = 2048;

        REQUEST_CAPTURE = 4096;

        m_activity = activity;
        instance = this;
        // Replaces the 4096 default with a value taken from this object's hash code, so
        // onActivityResult matches capture results against that value.
        REQUEST_CAPTURE = java.lang.Math.abs(this.hashCode());
		Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE)); 
		// File-URI exposure only exists as a StrictMode concept from Android N onward, so the call
		// is limited to those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    detectFileUriExposure();
		}
    }

    /**
     * Returns the most recently constructed Photo, or null (with a log line) if none has been
     * built.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null) {
            Log.d("Messiah Photo", "instance is null");
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public void detectFileUriExposure() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
    }

    /**
     * An empty path with a width and height of 0 is the convention throughout this class for a
     * cancelled or failed selection.
     */
    public native static void OnGetPhotoPathCallback(String photoPath, int width, int height);

    public native static void OnGetVideoPathCallback(String videoPath);

    public native static void NativeRegisterClass();

    public void initialize()
    {
        NativeRegisterClass();
    }

    /**
     * Must run after the constructor, because it dereferences instance and m_activity without
     * checking them. For example, appPath "/a" gives a pick root of "/a/LocalData/capture_img".
     */
    public static void initPath(String appPath)
    {
        boolean done = true;

        instance.m_enable = true;
        instance.m_pick_root = appPath+"/LocalData/capture_img";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));

        File pickrootdir = new File(instance.m_pick_root);
        // Success is judged by exists() after mkdirs(), not by the return value of mkdirs(). A
        // directory created concurrently still counts as success.
        if (!pickrootdir.exists())
        {
            pickrootdir.mkdirs();
            done = pickrootdir.exists();
            if (!done)
            {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", pickrootdir.getPath()));
            }
        }

        File fileCache = m_activity.getCacheDir();
        if (!fileCache.exists())
        {
            fileCache.mkdirs();
            done = m_activity.getCacheDir().exists();
            if (!done)
            {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
            }
        }

        // The file fields are set only when both directories exist. Every later dereference relies
        // on m_enable being checked first.
        if (instance.m_enable) {
            instance.m_captureFile = new File(pickrootdir, "messiah_capture.jpg");
            instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
        }
    }

    /**
     * Non-positive values are ignored, which keeps both bounds above zero for
     * calculateInSampleSize and the quality formula.
     */
    public void setMaxClipSize(int maxWidth, int maxHeight)
    {
        if (maxWidth > 0 && maxHeight > 0) {
            this.m_maxWidth = maxWidth;
            this.m_maxHeight = maxHeight;
        }
    }

    /**
     * Bumped on every selectPhoto call and used to name the output "photo-N.jpg". The first
     * selection therefore writes photo-2.jpg.
     */
    private int m_no = 1;
	
	/**
	 * Request code that onActivityResult uses to recognise video picker results.
	 */
	private int REQUEST_PICK_VIDEO = 2;
    
    public void selectPhoto(final int type) {
        Log.d("Messiah Photo", String.format("Photo selectPhoto"));
        // Without this check the Runnable below would dereference null file fields.
        if (!m_enable) {
            OnGetPhotoPathCallback("", 0, 0);
            return;
        }

        m_no = m_no + 1;
		// A type of 1 gives a square crop, -1 skips cropping, and any other value crops at the
		// source image's aspect ratio.
		m_asSquare = (type == 1);
		m_withoutClip = (type == -1);
		
        // The dialog cannot be dismissed, so the user must press one of the buttons. Cancel
        // reports the empty result itself.
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
        .setTitle(R.string.messiah_pick_image)
        .setIcon(R.drawable.ic_launcher)
        .setCancelable(false)
        .setNeutralButton(R.string.messiah_pick_from_library, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
                // The chosen image comes back to onActivityResult under Crop.REQUEST_PICK.
                Crop.pickImage(m_activity);
            }
        })
        .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnGetPhotoPathCallback("", 0, 0);
            }
        });
        // Leftover capture and crop files from a previous selection are deleted before the dialog
        // appears, so a stale file cannot be mistaken for a new result.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_cropFile.exists())
                {
                    m_cropFile.delete();
                }
                if (m_captureFile.exists())
                {
                    m_captureFile.delete();
                }
                builder.create().show();
            }
        });
    }
	
	/**
	 * Mirrors selectPhoto, but there is no crop step and no file cleanup. The picked video arrives
	 * under REQUEST_PICK_VIDEO.
	 */
	public void selectVideo()
	{
		Log.d("Messiah Video", String.format("Video selectVideo"));
		if (!m_enable) {
			OnGetVideoPathCallback("");
			return;
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity)
		.setTitle(R.string.messiah_pick_video)
		.setIcon(R.drawable.ic_launcher)
		.setCancelable(false)
		.setPositiveButton(R.string.messiah_pick_from_library, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("Messiah Video", String.format("Video messiah_pick_from_library"));
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("video/*");
				m_activity.startActivityForResult(i, REQUEST_PICK_VIDEO);
			}
		})
		.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OnGetVideoPathCallback("");
			}
		});
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				builder.create().show();
			}
		});
	}

    /**
     * Doubles the sample size until both scaled dimensions fit within the request. For example, a
     * 5000x3000 image with a 2048x2048 request goes 1 to 2 (2500x1500, width still too large) to 4
     * (1250x750), and returns 4. A non-positive request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		if (reqWidth > 0 && reqHeight > 0) {// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
				// Stops doubling once a dimension would fall to one pixel. This prevents an
				// endless loop when the request is smaller than the image can shrink.
				if ((height / inSampleSize) > 1 && (width / inSampleSize) > 1)
					inSampleSize *= 2;
				else
					break;
			}

			Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
			return inSampleSize;
		}
		return 1;
    }

    /**
     * Reads only the image dimensions and passes them to withAspect, so the crop keeps the
     * source's width-to-height ratio.
     */
    public static Crop cropWithAspect(Context context, Uri source, Crop cp) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();

        InputStream iStream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(iStream, null, options); // Read only the image bounds
        iStream.close();

        return cp.withAspect(options.outWidth, options.outHeight);
    }

    /**
     * Decodes in two passes: bounds first, to pick a power-of-two sample size, then the actual
     * pixels. The stream is reopened because the first pass has already consumed it. Returns null
     * if the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri source, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();

        InputStream iStream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(iStream, null, options); // Read only the image bounds
        iStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        iStream = context.getContentResolver().openInputStream(source);
        Bitmap bmp = BitmapFactory.decodeStream(iStream, null, options);
        iStream.close();
        return bmp;
    }

    /**
     * Returns true when the request code belongs to this class. The capture and pick branches set
     * it back to false when a no-crop decode fails. Every handled outcome of the pick, crop and
     * video branches reports through a native callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
		Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
		boolean done = false;
        // Either writes the captured image directly (no-crop mode) or hands it to the crop
        // activity, which reports back under Crop.REQUEST_CROP.
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d", resultCode));
            done = true;
            if (resultCode == m_activity.RESULT_OK) {
                try {
                    if (m_captureFile.exists() && m_cropFile != null) {
                    	if (m_withoutClip) {
                    		final Uri source = Uri.fromFile(m_captureFile);
							// In no-crop mode, the decode is only bounded by a 4096x4096 box
							// rather than the configured maximum size.
							Bitmap bitmapCropped = decodeSampledBitmapFromUri(m_activity, source, 4096, 4096);
							if (bitmapCropped == null) {
								done = false;
							} else {
								// The output file is replaced if it already exists. Otherwise its
								// parent directory is created, in case the pick root was removed
								// after initPath.
								String pho = String.format("photo-%d.jpg", m_no);
								File outputFile = new File(m_pick_root, pho);
								if (outputFile.exists()) {
									outputFile.delete();
								} else {
									File dirFile = outputFile.getParentFile();
									if (!dirFile.exists())
									dirFile.mkdirs();
								}
								String outputPath = outputFile.getAbsolutePath();
	
								int w = bitmapCropped.getWidth();
								int h = bitmapCropped.getHeight();
								Log.d("Messiah Photo", String.format("Origin: %d %d %d", w, h, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmapCropped.getRowBytes() * bitmapCropped.getHeight() : bitmapCropped.getByteCount())));
	
								int usePicQuality = 100;// 质量
								// Scaling to the same size may return the very same Bitmap object.
								// The equals check below therefore keeps the one about to be
								// compressed from being recycled.
								Bitmap bitmapCropped2 = Bitmap.createScaledBitmap(bitmapCropped, w, h, true);
	
								if (bitmapCropped != null && !bitmapCropped.equals(bitmapCropped2) && !bitmapCropped.isRecycled()) {
									bitmapCropped.recycle();
									bitmapCropped = null;
								}
	
								FileOutputStream outStream = new FileOutputStream(outputFile);
								bitmapCropped2.compress(Bitmap.CompressFormat.JPEG, usePicQuality, outStream);
								
								if (bitmapCropped2 != null && !bitmapCropped2.isRecycled()) {
									bitmapCropped2.recycle();
									bitmapCropped2 = null;
								}
	
								// The channel size is read before close, so the log shows the
								// number of JPEG bytes written.
								Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", outputPath, w, h, usePicQuality, outStream.getChannel().size()));    
								outStream.close();
	
								OnGetPhotoPathCallback(outputPath, w, h);
	
								// The temporary capture is removed only after the native side has
								// received the new path.
								if (m_captureFile.exists()) {
									m_captureFile.delete();
								}
							}
                    	} else {
	                        // The crop reads from the capture file and writes into m_cropFile. Its
	                        // outcome arrives under Crop.REQUEST_CROP.
	                        final Uri source = Uri.fromFile(m_captureFile);
	                        final Uri destination = Uri.fromFile(m_cropFile);
	
	                        if (source != null && destination != null) {
	                            Crop cp = new Crop(source);
	                            if (cp != null)
	                                cp = cp.output(destination);
	                            if (cp != null) {
	                                if (m_asSquare)
	                                    cp = cp.asSquare();
	                                else
	                                    cp = cropWithAspect(m_activity, source, cp);
	                            }
	                            if (cp != null)
	                            cp.start(m_activity);
	                        }
                    	}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } 
        } else if (requestCode == Crop.REQUEST_PICK) {
            done = true;
            if (resultCode == m_activity.RESULT_OK) {
                try {
                    if (m_cropFile != null && result != null) {
                    	if (m_withoutClip) {
                    		// The URI comes from the picker's result data rather than from a file
                    		// this class owns.
                    		final Uri source = result.getData();
							Bitmap bitmapCropped = decodeSampledBitmapFromUri(m_activity, source, 4096, 4096);
							if (bitmapCropped == null) {
								done = false;
								OnGetPhotoPathCallback("", 0, 0);
							} else {
								String pho = String.format("photo-%d.jpg", m_no);
								File outputFile = new File(m_pick_root, pho);
								if (outputFile.exists()) {
									outputFile.delete();
								} else {
									File dirFile = outputFile.getParentFile();
									if (!dirFile.exists())
									dirFile.mkdirs();
								}
								String outputPath = outputFile.getAbsolutePath();
	
								int w = bitmapCropped.getWidth();
								int h = bitmapCropped.getHeight();
								Log.d("Messiah Photo", String.format("Origin: %d %d %d", w, h, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmapCropped.getRowBytes() * bitmapCropped.getHeight() : bitmapCropped.getByteCount())));
	
								int usePicQuality = 100;// 质量
								Bitmap bitmapCropped2 = Bitmap.createScaledBitmap(bitmapCropped, w, h, true);
	
								if (bitmapCropped != null && !bitmapCropped.equals(bitmapCropped2) && !bitmapCropped.isRecycled()) {
									bitmapCropped.recycle();
									bitmapCropped = null;
								}
	
								FileOutputStream outStream = new FileOutputStream(outputFile);
								bitmapCropped2.compress(Bitmap.CompressFormat.JPEG, usePicQuality, outStream);
								
								if (bitmapCropped2 != null && !bitmapCropped2.isRecycled()) {
									bitmapCropped2.recycle();
									bitmapCropped2 = null;
								}
	
								Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", outputPath, w, h, usePicQuality, outStream.getChannel().size()));    
								outStream.close();
	
								OnGetPhotoPathCallback(outputPath, w, h);

							}
                    	} else {
	                        final Uri source = result.getData();
	                        final Uri destination = Uri.fromFile(m_cropFile);
	
	                        if (source != null && destination != null) {
	                            Crop cp = new Crop(source);
	                            if (cp != null)
	                                cp = cp.output(destination);
	                            if (cp != null) {
	                                if (m_asSquare)
	                                    cp = cp.asSquare();
	                                else
	                                    cp = cropWithAspect(m_activity, source, cp);
	                            }
	                            if (cp != null)
	                            cp.start(m_activity);
	                        }
                    	}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in decoding, writing or starting the crop is turned into the
                    // empty result, so the native side is never left waiting.
                    OnGetPhotoPathCallback("", 0, 0);
                }
            } else {
                // Backing out of the picker reports the empty path, as a cancel does.
                OnGetPhotoPathCallback("", 0, 0);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d", resultCode));
            done = true;
            if (resultCode == m_activity.RESULT_OK) {
                try {
                    final Uri cropperedUri = Crop.getOutput(result);
                    // Sampling by powers of two can leave the decoded bitmap smaller than the
                    // maximum, but never larger unless a dimension reached one pixel.
                    Bitmap bitmapCropped = decodeSampledBitmapFromUri(m_activity, cropperedUri, m_maxWidth, m_maxHeight);
					
					if (bitmapCropped != null) {
						
						String pho = String.format("photo-%d.jpg", m_no);
						File outputFile = new File(m_pick_root, pho);
						if (outputFile.exists()) {
							outputFile.delete();
						} else {
							File dirFile = outputFile.getParentFile();
							if (!dirFile.exists())
							dirFile.mkdirs();
						}
						String outputPath = outputFile.getAbsolutePath();

						int w = bitmapCropped.getWidth();
						int h = bitmapCropped.getHeight();
						Log.d("Messiah Photo", String.format("Origin: %d %d %d", w, h, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmapCropped.getRowBytes() * bitmapCropped.getHeight() : bitmapCropped.getByteCount())));
						
						// Each axis is clamped separately. This acts as a guard on what is passed
						// to createScaledBitmap and reported to the native side.
						if (w > m_maxWidth)
							w = m_maxWidth;                    
						if (h > m_maxHeight)
							h = m_maxHeight;
						
						int usePicQuality = 100;// 质量
						if (m_maxWidth > 256 && m_maxHeight > 256) {
							// Quality interpolates linearly from 100 at 256x256 pixels down to 70
							// at the full maximum area. For a 2048x2048 maximum and result, factor
							// = 1 + 0.3/(4194304-65536)*(65536-4194304) = 0.7, giving 70. Smaller
							// images clamp to 1.0, giving 100.
							double factor = 1.0 + 0.3/(m_maxWidth * m_maxHeight - 256*256) * (256*256 - w*h);  // 大图片时，调整质量到70~100之间
							factor = java.lang.Math.min(1.0, java.lang.Math.max(0.7, factor));
							usePicQuality = (int)(factor*100);
						}
						
						Bitmap bitmapCropped2 = Bitmap.createScaledBitmap(bitmapCropped, w, h, true);

						if (bitmapCropped != null && !bitmapCropped.equals(bitmapCropped2) && !bitmapCropped.isRecycled()) {
							bitmapCropped.recycle();
							bitmapCropped = null;
						}

						FileOutputStream outStream = new FileOutputStream(outputFile);
						bitmapCropped2.compress(Bitmap.CompressFormat.JPEG, usePicQuality, outStream);
						
						if (bitmapCropped2 != null && !bitmapCropped2.isRecycled()) {
							bitmapCropped2.recycle();
							bitmapCropped2 = null;
						}

						Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", outputPath, w, h, usePicQuality, outStream.getChannel().size()));    
						outStream.close();

						OnGetPhotoPathCallback(outputPath, w, h);

						// Both temporary files are deleted after success, so the next selection
						// starts without leftovers.
						if (m_captureFile.exists())
							m_captureFile.delete();
						
						if (m_cropFile.exists())
							m_cropFile.delete();
					} else {
						OnGetPhotoPathCallback("", 0, 0);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            } else {
                // A cancelled or failed crop reports the empty path, as a cancel does.
                if (resultCode == Crop.RESULT_ERROR)
                    Log.d("Messiah Photo", String.format("Photo Crop Error: "+Crop.getError(result).getMessage()));
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
		else if (requestCode == REQUEST_PICK_VIDEO) {
			Log.d("Messiah Video", String.format("Video onActivityResult %d %d", requestCode, resultCode));
			done = true;
			if (resultCode == m_activity.RESULT_OK) {
				if (result != null) {
					final Uri selectedVideoUri = result.getData();
				    // Assumes the result carries a data URI; getData returning null would throw
				    // here.
				    Log.d("Messiah Video", "selectedVideoUri: " + selectedVideoUri.toString());
				    String videoCopyedPath = copyVideoToInternalStorage(selectedVideoUri);
				    Log.d("Messiah Video", "videoCopyedPath: " + videoCopyedPath);
				    // A failed copy returns an empty path, which is reported as a cancel is.
				    if (!videoCopyedPath.isEmpty()) {
				    	OnGetVideoPathCallback(videoCopyedPath);
				    } else {
				    	OnGetVideoPathCallback("");
				    }
				}
			} else {
				OnGetVideoPathCallback("");
				Log.d("Messiah Video", String.format("Pick Video Error"));
			}
		}
        return done;
	}
	
	/**
	 * Copies the picked video out of the content provider into the pick root, so that native code
	 * gets a plain file path.
	 */
	private String copyVideoToInternalStorage(Uri videoUri) {
		// The name is fixed, so each pick overwrites the previous copy.
		final File destinationFile = new File(m_pick_root, "copyed.mp4");
	    
	    try (InputStream inputStream = m_activity.getContentResolver().openInputStream(videoUri);
	         OutputStream outputStream = new FileOutputStream(destinationFile)) {
	        byte[] buffer = new byte[1024];
	        int length;
	
	        // Copies in 1 KB chunks until read reports end of stream. The try-with-resources block
	        // closes both streams, even on error.
	        while ((length = inputStream.read(buffer)) > 0) {
	            outputStream.write(buffer, 0, length);
	        }

	        return destinationFile.getAbsolutePath();
	    } catch (IOException e) {
	        e.printStackTrace();
	        
			Log.e("Messiah Video", String.format("copyVideoToInternalStorage Error"));
	        return "";
	    }
	}
}
