package altezo.com.codewatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import altezo.com.codewatch.app.Constants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stacks an ImageView and an indeterminate spinner, then fades in a drawable loaded from a
 * resource, file, URL or media store once it is ready.
 */
public class ViewImageView extends LinearLayout {
	/**
	 * One synchronized map, made by the first instance and shared by every later one, and written
	 * from background loader threads. Keys are the address strings exactly as passed.
	 */
	public static Map<String, Drawable> imageCache;
	private Drawable mDrawable;
	private Context mContext;
	private int iWidth = 500;
	private int iHeight = 500;
	private ImageView mImage;
	private RelativeLayout rLayout;
	private ProgressBar mSpinner;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation.AnimationListener fadeInListener;
	private Animation.AnimationListener fadeOutListener;
	/** The address of the latest request; a load for any other address is no longer shown. */
	private volatile String currentUrl;
	private int cnt = 0;
	
	/**
	 * Created on the constructing thread's looper, so view updates run there even when a loader
	 * thread sends the message. what == -1 shows mDrawable, hides the spinner and starts the
	 * fade. The 0 sent on a failed load hides the spinner and shows the default artwork.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case -1:
				mImage.setImageDrawable(mDrawable);
				mSpinner.setVisibility(View.GONE);
				mImage.startAnimation(fadeInAnimation);
				break;
			case 0:
				mImage.setImageResource(R.drawable.ic_launcher);
				mSpinner.setVisibility(View.GONE);
				break;
			}
			return true;
		}
	});

	public ViewImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	    if (imageCache == null) imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	    configureFades();
	}

	public ViewImageView(Context context) {
	    super(context);
	    init(context);
	    if (imageCache == null) imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	    configureFades();
	}

	private void init(Context context) {
		mContext = context;
		rLayout = new RelativeLayout(mContext);
		rLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImage.setImageResource(R.drawable.ic_launcher);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mSpinner = new ProgressBar(mContext);
		LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		para.gravity = Gravity.CENTER_HORIZONTAL;
		para.gravity = Gravity.CENTER_VERTICAL; 
		mSpinner.setLayoutParams(para);
		mSpinner.setIndeterminate(true);
		rLayout.addView(mImage);
		rLayout.addView(mSpinner);
	    addView(rLayout);
	}
	
	public Drawable getDrawable() {
		return mDrawable;
	}
	
	public void setImageResource(int imgResourceID) {
		mDrawable = this.getResources().getDrawable(imgResourceID);
        // The update is posted rather than applied here, so the image appears on a later looper
        // turn even when called on the UI thread.
        imageLoadedHandler.sendEmptyMessage(-1);
	}

	public void setImageBitmap(Bitmap bm) {
		mDrawable = new BitmapDrawable(this.getResources(), bm);
        imageLoadedHandler.sendEmptyMessage(-1);
	}

	public void setImageDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
        imageLoadedHandler.sendEmptyMessage(-1);
	}

	public void setImageDrawable(final String imageUrl) {
		mDrawable = null;
		currentUrl = imageUrl;
		
		if (imageCache.containsKey(imageUrl)) {
			mDrawable = imageCache.get(imageUrl);
	        imageLoadedHandler.sendEmptyMessage(-1);
		} else {
			// Each call starts its own thread. Only the load of the latest request is put into
			// mDrawable and shown, so an older load that finishes last is dropped.
			new Thread() {
		        @Override
		        public void run() {
		        	try {
						Drawable loaded = getDrawableFromUrl(imageUrl);
						if (TextUtils.equals(imageUrl, currentUrl)) {
							mDrawable = loaded;
					        imageLoadedHandler.sendEmptyMessage(-1);
						}
					} catch (MalformedURLException e) {
						if (TextUtils.equals(imageUrl, currentUrl)) imageLoadedHandler.sendEmptyMessage(0);
					} catch (IOException e) {
						if (TextUtils.equals(imageUrl, currentUrl)) imageLoadedHandler.sendEmptyMessage(0);
					}
		        }
		    }.start();
		}
	}
	
	public void setScaleType (ImageView.ScaleType scaleType) {
		mImage.setScaleType(scaleType);
	}

	/**
	 * This runs on a loader thread. Source types are Constants.IMAGE_FROM_FILE file path,
	 * IMAGE_FROM_URL URL, IMAGE_FROM_MEDIA_STORE_IMG image id and IMAGE_FROM_MEDIA_STORE_MUSIC
	 * audio id. On a URL error mDrawable keeps its previous value, which callers have just set to
	 * null.
	 */
	private void setDrawable(int intSourceType, String filePath) {
		switch (intSourceType) {
			case Constants.IMAGE_FROM_FILE: 		// Use a picture on the device
				mDrawable = Drawable.createFromPath(filePath);
				break;
			case Constants.IMAGE_FROM_URL:			// Download a picture from a URL
				try {
					mDrawable = getDrawableFromUrl(filePath);
					if (mDrawable == null) {
						mDrawable = new BitmapDrawable(this.getResources(), getDefaultArtwork());
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case Constants.IMAGE_FROM_MEDIA_STORE_IMG: 		// Use a thumbnail of an image from the device's media store
				// Long.parseLong throws NumberFormatException for a non-numeric id; there is no
				// isNumeric check here.
				mDrawable = new BitmapDrawable(this.getResources(), getMediaImageThumbnail(Long.parseLong(filePath), MediaStore.Images.Thumbnails.MINI_KIND));  // pass the api _id column and the kind (INT) of the required thumb
				break;
			case Constants.IMAGE_FROM_MEDIA_STORE_MUSIC: 		// Use album art of an audio file in the device's media store
							//	- if the id is not numeric, default art is used
				if (isNumeric(filePath)) {
					mDrawable = getArtFromID(Long.parseLong(filePath)); 	// pass the api _id column of the song
				} else {
					mDrawable = new BitmapDrawable(this.getResources(), getDefaultArtwork());
				}
				break;
			default:
				
				break;
		}
	}

	private Bitmap getMediaImageThumbnail(long imageId, int intKind) {
		return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageId, intKind, null); // pass the api _id column and the kind (INT) of the required thumb
	}
	
	public void setImage(final int intSourceType, final String strImageAddress, final boolean cacheImages) {
		
		mDrawable = null;
		currentUrl = strImageAddress;
		// With cacheImages false the cache is neither read nor written here. A URL load can still
		// store its result through getDrawableFromUrl. A failed load (null) is not cached, so a
		// later request tries again, and only the latest request's load is shown.
		if (cacheImages && imageCache.containsKey(strImageAddress)) {
			cnt++;
			mDrawable = imageCache.get(strImageAddress);
	        imageLoadedHandler.sendEmptyMessage(-1);
		} else {
			new Thread() {
		        @Override
		        public void run() {
		        	setDrawable(intSourceType, strImageAddress);
		        	if (cacheImages && mDrawable != null) {
		        		imageCache.put(strImageAddress, mDrawable);
		        		cnt++;
		        	}
		        	if (TextUtils.equals(strImageAddress, currentUrl))
			        	imageLoadedHandler.sendEmptyMessage(mDrawable != null ? -1 : 0);
		        }
		    }.start();
		}
	}

	public void setImage(final int intSourceType, final String strImageAddress, final boolean cacheImages, ProgressBar progressBar) {
		
		mDrawable = null;
		currentUrl = strImageAddress;
		if (cacheImages && imageCache.containsKey(strImageAddress)) {
			cnt++;
			mDrawable = imageCache.get(strImageAddress);
	        imageLoadedHandler.sendEmptyMessage(-1);
		} else {
			new Thread() {
		        @Override
		        public void run() {
		        	setDrawable(intSourceType, strImageAddress);
		        	if (cacheImages && mDrawable != null) {
		        		imageCache.put(strImageAddress, mDrawable);
		        		cnt++;
		        	}
		        	if (TextUtils.equals(strImageAddress, currentUrl))
			        	imageLoadedHandler.sendEmptyMessage(mDrawable != null ? -1 : 0);
		        }
		    }.start();
		}
	}
	
	public void setScalableImage(final int intSourceType, final String strImageAddress, final boolean cacheImages, final int width, final int height) {
		
		mDrawable = null;
		currentUrl = strImageAddress;
		
		// check and handle cache

		if (cacheImages && imageCache.containsKey(strImageAddress)) {
			mDrawable = imageCache.get(strImageAddress);
	        imageLoadedHandler.sendEmptyMessage(-1);
		} else {
			new Thread() {
		        @Override
		        public void run() {
		        	switch (intSourceType) {
		        	case Constants.IMAGE_FROM_FILE: 	// from file
		        		mDrawable = getScaledDrawableFromFile(strImageAddress, width, height, mContext);
		        		break;
		        	case Constants.IMAGE_FROM_URL: 	// from a remote location
							try {
								mDrawable = getScaleableDrawableFromUrl(strImageAddress);
								if (mDrawable == null) {
									mDrawable = new BitmapDrawable(getResources(), getDefaultArtwork());
								}
				        	} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
		        		
		        		break;
		        	default:
		        		
		        		break;
		        	}
		        	
		        	if (cacheImages && mDrawable != null) {
		        		imageCache.put(strImageAddress, mDrawable);
		        	}
		        	if (TextUtils.equals(strImageAddress, currentUrl))
			        	imageLoadedHandler.sendEmptyMessage(mDrawable != null ? -1 : 0);
		        }
		    }.start();
		}
	}
	
	/**
	 * A negative id throws. An id of 0 skips the lookup and returns a drawable with no bitmap, and
	 * so does an error opening the album art.
	 */
	private Drawable getArtFromID(long songid) {
		Bitmap bm = null;
	    if (songid < 0) {
	        throw new IllegalArgumentException("Must specify an album or a song id");

		} else if (songid > 0) {
	    	try {
		        Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
		        ParcelFileDescriptor pfd = mContext.getContentResolver() .openFileDescriptor(uri, "r");
		        if (pfd != null) {
		            FileDescriptor fd = pfd.getFileDescriptor();
		            bm = BitmapFactory.decodeFileDescriptor(fd);
		        	if (bm != null) {
		        		// The art is scaled to iWidth by iHeight, 500 by 500 by default, without
		        		// keeping the aspect ratio.
		        		bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFileDescriptor(fd), iWidth, iHeight, false);
		        	} else {
		    			bm = getDefaultArtwork();
		        	}
		            pfd.close();
		        } else {
		    		bm = getDefaultArtwork();
		        }
		    } catch (IllegalStateException e) {
		        // Some error getting remote artwork
		    } catch (FileNotFoundException e) {
		    	// no album art available for this song
		    } catch (IOException e) {
		    	// closing the descriptor failed; the art is already decoded
		    }
		}
	    return new BitmapDrawable(this.getResources(), bm);
	  }

	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException {
        // This stores into the shared cache even when the caller asked not to cache.
        // setImageDrawable(String) relies on this for its own caching.
        Drawable downloadedImg;
        try (InputStream input = (InputStream) new URL(url).getContent()) {
        	downloadedImg = Drawable.createFromStream(input, "name");
        }
        imageCache.put(url, downloadedImg);
        return downloadedImg;
	}
	
	private static Drawable getScaleableDrawableFromUrl(String url) throws IOException, MalformedURLException {
        BitmapFactory.Options options = new BitmapFactory.Options();
		// Each side is divided by 4, so a 2000x1600 image decodes to 500x400, one sixteenth of the
		// pixels.
		options.inSampleSize = 4; // 1/4 img size
		Bitmap bmp = null;
		// Running out of memory is passed on as an IOException, so nothing is cached and the
		// caller handles it as a failed download.
		try (InputStream input = (InputStream) new URL(url).getContent()) {
			bmp = BitmapFactory.decodeStream(input, null, options);
		} catch (OutOfMemoryError ex) {
			throw new IOException(ex);
		}
		Drawable downloadedImg = new BitmapDrawable(bmp);
        imageCache.put(url, downloadedImg);
        return downloadedImg;
	}
	
	private Bitmap getDefaultArtwork() {
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    return BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher);
	}
	
	private void configureFades() {
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// Both fades last 1000 ms. The listeners attached below do nothing.
		fadeInAnimation.setDuration(1000);
		fadeOutAnimation.setDuration(1000);
		
		fadeInListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) { }
		};
		
		fadeOutListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {  }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) { }
		};
		
		fadeInAnimation.setAnimationListener(fadeInListener);
		fadeOutAnimation.setAnimationListener(fadeOutListener);
	}

	/**
	 * True for any text Double.parseDouble accepts, including decimals and exponents.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;
	    try { 
	        double d = Double.parseDouble(str);
	        result = true;
	    } catch(NumberFormatException nfe) {   //NOT valid!
	    	
	    }
	    return result;
	}
	
	/**
	 * Scales only when both sizes are positive; for example, 0 by 300 keeps the file's own size. A
	 * missing or undecodable file yields a drawable with no bitmap, never null.
	 */
	public static Drawable getScaledDrawableFromFile(String imgPath, int intWidth, int intHeight, Context context) {
		Bitmap bm = null;
		if (new File(imgPath).exists()) {
			Bitmap bMap = BitmapFactory.decodeFile(imgPath);
			if (intWidth > 0 && intHeight > 0) {
				if (bMap != null) {
					bm = Bitmap.createScaledBitmap(bMap, intWidth, intHeight, false);
				} 
			} else {
				bm = bMap;
			}
		}
		return new BitmapDrawable(context.getResources(), bm);
	}
	
    private class DownloadImageTask extends AsyncTask<Void, Void, Drawable> {
        private String imgUrl;
        private Bitmap bMap;
        private Handler handler;
        private Drawable downloadedImg;

        public DownloadImageTask (String imgUrl, Handler handler) {
        	this.imgUrl = imgUrl;
        	this.handler = handler;
        }
        
        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable downloadedImg = null;
        	
            try (InputStream input = (InputStream) new URL(imgUrl).getContent()) {
        		downloadedImg = Drawable.createFromStream(input, "name");
        	} catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            
    		// A failed download (null) is not cached, so a later request tries again.
    		if (downloadedImg != null) imageCache.put(imgUrl, downloadedImg);
    		
    		return downloadedImg;
    	}

    	@Override
    	protected void onPostExecute(Drawable result) {
        	super.onPostExecute(result);
        	
        	// pass results to handler
        	if (handler != null) {
        		Message msg = new Message();
        		msg.obj = result;
        		// This is called directly rather than sent, so the handler runs at once on this
        		// thread. msg.what stays 0.
        		handler.handleMessage(msg);
        	}
	    }
    }
}
