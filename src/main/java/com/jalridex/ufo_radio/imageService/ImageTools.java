/*
 * Loads network images into ImageViews through a disk cache, optionally shaped round or round with
 * a border, and saves or shares them as JPEG files on external storage. Each load overload
 * resolves a key, by default the URL's last path segment, and asks DiskCacheTools for it on the
 * calling thread. A hit is drawn at once. A miss starts an AsyncTask that downloads and decodes
 * the image, writes it to the cache and then fades it into the view on the UI thread. Saving and
 * sharing reuse the download task through anonymous subclasses whose onPostExecute writes the
 * file.
 */
package com.jalridex.ufo_radio.imageService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class ImageTools {
	
	/**
	 * Mode values passed to DownLoadReturnBitmapTask, whose onPostExecute switches on them to pick
	 * getRoundedShape or getRoundedShapeWithCircle.
	 */
	private final static int RoundedShape = 0;
	private final static int RoundedShapeWithCircle = 1;
	
	public static String getKey(String url){
		return url != null ? url.substring(url.lastIndexOf("/") + 1): null;
	}
    /**
     * Width and height 0 go to the cache lookup as the requested size; the convenience overloads
     * all funnel into the six-argument form.
     */
    public static void LoadImage(ImageView image, String url) {
    	if(url != null){
    		LoadImage(image, 0, 0, url, getKey(url));
    	}
    }
    
    public static void LoadImage(ImageView image, String url, boolean isFadAnimation) {
        if (url != null) {
            LoadImage(image, 0, 0, url, getKey(url), isFadAnimation);
        }
    }
	    	
    public static void LoadImage(ImageView image, int reqWidth, int reqHeight, String url){
        if(url != null){
        	LoadImage(image, reqWidth, reqHeight, url, getKey(url));
        }
    }
    
    public static void LoadImage(ImageView image, int reqWidth, int reqHeight, String url, String key){
    	LoadImage(image, reqWidth, reqHeight, url, key, false);
    }

    /**
     * A cache hit with a non-null view is drawn immediately. Anything else, including a hit with a
     * null view, starts a download that rewrites the cache entry. A null url or key does nothing.
     */
    public static void LoadImage(ImageView image, int reqWidth, int reqHeight, String url, String key, boolean isFadeAnimation) {
        if(url != null && key != null){
           	Bitmap bitmap = DiskCacheTools.getBitmapFromDiskCache(reqWidth, reqHeight, key);
	    	
	    	if(bitmap != null && image != null){
	    		if (isFadeAnimation) {
                    FadeInOutImage(image, bitmap);
                } else {
                    image.setImageBitmap(bitmap);
                }
	    	}else{
	    		// A new task is made per call because an AsyncTask instance can execute only once.
	    		new DownLoadImageFromHttpUrlTask(image, key).execute(url);
	    	}
        }

    }
    
    public static void LoadCircleImage(ImageView image, int reqWidth, int reqHeight, String url, int pixels){
        if(url != null){
        	LoadCircleImage(image, reqWidth, reqHeight, url, pixels, getKey(url), false);
        }
    }
    
    public static void LoadCircleImage(ImageView image, String url, int pixels, boolean isFadeAnimation){
        if(url != null){
        	LoadCircleImage(image, 0, 0, url, pixels, getKey(url), isFadeAnimation);
        }
    }
    
    public static void LoadCircleImage(ImageView image, int reqWidth, int reqHeight, String url, int pixels, String key){
    	LoadCircleImage(image, reqWidth, reqHeight, url, pixels, key, false);
    }

    /**
     * Same flow as LoadImage, but the cache holds the unshaped image and the rounded shape is
     * rebuilt from it on every draw, with pixels passed through to getRoundedShape.
     */
    public static void LoadCircleImage(ImageView image, int reqWidth, int reqHeight, String url, int pixels, String key, boolean isFadeAnimation) {
        if(url != null && key != null){
	    	Bitmap bitmap = DiskCacheTools.getBitmapFromDiskCache(reqWidth, reqHeight, key);
	    	
	    	if(bitmap != null && image != null){

                if (isFadeAnimation) {
                    FadeInOutImage(image, ImageService.getRoundedShape(bitmap, pixels));
                } else {
                    image.setImageBitmap(ImageService.getRoundedShape(bitmap, pixels));
                }
	    	}else{
	    		// The looked-up bitmap, null or a hit whose view was null, becomes the task's
	    		// result if the download throws before decoding.
	    		new DownLoadReturnBitmapTask(image, bitmap, pixels, 0, 0, key, RoundedShape).execute(url);
	    	}
        }
    }
    
    public static void LoadCircleImageWithBorder(ImageView image, int reqWidth, int reqHeight, String url, int pixels, int borderColor, float border){
        if(url != null){
        	final String key = getKey(url);
        	LoadCircleImageWithBorder(image, reqWidth, reqHeight, url, pixels, borderColor, border, key);
        }
    }

    /**
     * Unlike the other loaders, a cache hit here is set without fading; only a downloaded bitmap
     * goes through FadeInOutImage.
     */
    public static void LoadCircleImageWithBorder(ImageView image, int reqWidth, int reqHeight, String url, int pixels, int borderColor, float border, String key) {
    	if(url != null && key != null){
	    	Bitmap bitmap = DiskCacheTools.getBitmapFromDiskCache(reqWidth, reqHeight, key);
	    	
	    	if(bitmap != null && image != null){
		        
		        image.setImageBitmap(ImageService.getRoundedShapeWithCircle(bitmap, pixels, borderColor, border));
	    	}else{
	    		// pixels, borderColor and border ride in the task's fields to onPostExecute, which
	    		// builds the bordered shape there.
	    		new DownLoadReturnBitmapTask(image, bitmap, pixels, borderColor, border, key, RoundedShapeWithCircle).execute(url);
	    	}
        }
    }
    
    /**
     * Writes the image into Dir on external storage with its key as the file name, downloading it
     * first when the cache misses; toasts report the outcome.
     */
    public static void DownLoadImageToSDcard(final Context context, final String Dir, final String url){  
    	final String key = getKey(url);
    	Bitmap bitmap = DiskCacheTools.getBitmapFromDiskCache(0, 0, key);
	    	
	    if(bitmap != null){   		
	    	SaveImageToSDcard(context, bitmap, Dir, key, true);
	    }else{
	    	// With a null view the base onPostExecute draws nothing; the override below does the
	    	// saving on the UI thread once the download ends.
	    	new DownLoadReturnBitmapTask(null, bitmap, 0, 0, 0, key, RoundedShape)
	        {
	            @Override
	            protected void onPostExecute(Bitmap result) {
	            	super.onPostExecute(result);
	            
	            	// result is null when the download failed; SaveImageToSDcard then returns
	            	// false with the failure toast.
	            	SaveImageToSDcard(context, result, Dir, key, true);
	            }
	        }.execute(url);
	    }
    }
    
    /**
     * Works like DownLoadImageToSDcard, but the bitmap is written as a temporary file without
     * toasts and then offered through a share chooser.
     */
    public static void ShareImage(final Context context, final String Dir, final String url, final String EXTRA_SUBJECT, final String EXTRA_TEXT){  
    	final String key = getKey(url);
    	Bitmap bitmap = DiskCacheTools.getBitmapFromDiskCache(0, 0, key);
	    	
	    if(bitmap != null){
	    	SaveImageAndShare(context, bitmap, Dir, url, EXTRA_SUBJECT, EXTRA_TEXT);
	    }else{
	    	new DownLoadReturnBitmapTask(null, bitmap, 0, 0, 0, key, RoundedShape)
	        {
	            @Override
	            protected void onPostExecute(Bitmap result) {
	            	super.onPostExecute(result);
	            
	            	SaveImageAndShare(context, result, Dir, url, EXTRA_SUBJECT, EXTRA_TEXT);
	            }
	        }        	
	        .execute(url);              		
	    }
    } 
    
    private static void SaveImageAndShare(Context context, Bitmap result, String Dir, String url, String EXTRA_SUBJECT, String EXTRA_TEXT){
    	// One fixed file name, so each share overwrites the previous temporary file in Dir.
    	String FileName = "temp.jpg";
    	
    	// The chooser opens only when the write succeeded; a null bitmap or an IOException ends
    	// silently here because toasts are off.
    	if(SaveImageToSDcard(context, result, Dir, FileName, false)){
    		Intent share = new Intent(Intent.ACTION_SEND); 
            share.setType("image/jpeg"); 

            // This URI must name the same path SaveImageToSDcard wrote: the external storage root,
            // then Dir, then the file name.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + Environment.getExternalStorageDirectory() + File.separator + Dir + File.separator + FileName)); 
            share.putExtra(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT); 
            share.putExtra(Intent.EXTRA_TEXT, EXTRA_TEXT); 
            context.startActivity(Intent.createChooser(share,"分享圖片"));
    	}
    }
        
    public static boolean SaveImageToSDcard(final Context context, Bitmap bitmap, String Dir, String key, boolean isShowToast){
    	boolean isSuccess = false;
    	
    	if(bitmap != null){
   		
    		try{
    			// The whole image is compressed to JPEG at quality 100 in memory, and the bytes
    			// are then written in a single call.
    			ByteArrayOutputStream ostream = new ByteArrayOutputStream(); 
    		 	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
    		
    		 	File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + Dir);           
    		 	// mkdir creates only the last directory level. If it cannot, opening the stream
    		 	// below throws and the catch reports failure.
    		 	if(!dirFile.exists()){
    		 		dirFile.mkdir();
    		 	}
    		 	    
    		 	File file = new File(Environment.getExternalStorageDirectory() + File.separator + Dir + File.separator + key);
    		  		
    			// When the file already exists this returns false and the stream below truncates
    			// it, so a file with the same name is replaced.
    			file.createNewFile();
    		 	    	
    		 	FileOutputStream fout = new FileOutputStream(file);               
    		 	// The finally closes the stream even when write throws; the exception then still
    		 	// reaches the outer catch.
    		 	try{
    		 		fout.write(ostream.toByteArray());
    		 	}finally{
    		 		fout.close();
    		 	}
    		 	
    		 	if(isShowToast){
    		 		Toast.makeText(context, "儲存完畢！", Toast.LENGTH_SHORT).show();
    		 	}
    		 	
    		 	// Reached only once the bytes were written and the stream closed. A null bitmap
    		 	// returns false, with the failure toast when asked for.
    		 	isSuccess = true;
    		}
    		catch(IOException e){
    		   	e.printStackTrace();
    		   	
    		   	if(isShowToast){
    		   		Toast.makeText(context, "儲存失敗！", Toast.LENGTH_SHORT).show();
    		   	}
    		}
    	}else if(isShowToast){
    		Toast.makeText(context, "儲存失敗！", Toast.LENGTH_SHORT).show();
    	}
    	
    	return isSuccess;
	}
     
    /**
     * Holds the target view and cache key. doInBackground runs off the UI thread; onPostExecute
     * runs on it.
     */
    private static class DownLoadImageFromHttpUrlTask extends AsyncTask<String, Void, Bitmap> {
          private ImageView mImageView;
          private String key;
          
          private DownLoadImageFromHttpUrlTask(ImageView img, String key) {
        	  this.mImageView = img;
              this.key = key;
          }

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;			
			// params[0] is the single URL given to execute.
			String uri = params[0];
			
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPurgeable = true;
		        options.inInputShareable = true;
		        
		        // Field only exists on some platform versions
		        try {  
			        BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);  
		        } catch (Exception e) {}  
		        
		        // URLs containing this host are resolved by hand. Redirects are turned off, the
		        // Location header of the first response is read, and its target becomes the URL
		        // fetched below. With no Location header, new URL(null) throws and the task yields
		        // null.
		        if(uri.contains("http://graph.facebook.com/")){		        				
					URL url = new URL(uri);
					HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
					ucon.setInstanceFollowRedirects(false);
					URL secondURL = new URL(ucon.getHeaderField("Location"));
					ucon.disconnect();
					URLConnection conn = secondURL.openConnection();
					uri = conn.getURL().toString();		        	
		        }
		        
		        // Decoding reads straight from the stream at full size, because these options
		        // carry no sample size.
		        InputStream is1 = new URI(uri).toURL().openStream();
	            bitmap = BitmapFactory.decodeStream(is1, null, options);
		        is1.close();

		        // The cache is written on the background thread before the view is touched, so a
		        // later load of the same key finds it.
		        DiskCacheTools.addBitmapToDiskCache(key, bitmap);
			}catch(Exception e){
			}
					
			// Any exception in the block above is swallowed, leaving bitmap null; onPostExecute
			// then leaves the view unchanged.
			return bitmap;
		}
          
          @Override
          protected void onPostExecute(Bitmap bitmap) {
        	  super.onPostExecute(bitmap);

        	  // The caller's fade flag is not carried into this task, so a downloaded image goes
        	  // through FadeInOutImage either way.
        	  if(bitmap != null && mImageView != null){
        		  FadeInOutImage(mImageView, bitmap);
        	  }
          }
      }
    
    /**
     * Public so the save and share paths can subclass it, passing a null view and overriding
     * onPostExecute to use the result.
     */
    public static class DownLoadReturnBitmapTask extends AsyncTask<String, Void , Bitmap> {
        private ImageView image;
        private int pixels;
        private int mode;
        private int borderColor;
        private float border;
        private String key;
        private Bitmap mBitmap;
        
        public DownLoadReturnBitmapTask(ImageView image, Bitmap bitmap, int pixels, int borderColor, float border, String key, int mode)
        {
            this.image = image;
            // mBitmap starts as the caller's looked-up bitmap and is overwritten by the decode; if
            // the download throws first, that starting value is what doInBackground returns.
            this.mBitmap = bitmap;
            this.pixels = pixels;
            this.borderColor = borderColor;
            this.border = border;
            this.key = key;
            this.mode = mode;
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
        	
        	final String uri = params[0];
        	
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPurgeable = true;
		        options.inInputShareable = true;
		        
		        // Field only exists on some platform versions
		        try {  
			        BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);  
		        } catch (Exception e) {}  
		        
		        // uri is final, so the resolved address goes in getUri; the redirect handling
		        // matches the plain task.
		        String getUri = uri;
		        if(uri.contains("http://graph.facebook.com/")){		        				
					URL url = new URL(uri);
					HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
					ucon.setInstanceFollowRedirects(false);
					URL secondURL = new URL(ucon.getHeaderField("Location"));
					ucon.disconnect();
					URLConnection conn = secondURL.openConnection();
					getUri = conn.getURL().toString();				        	
		        }
		        
		        InputStream is1 = new URI(getUri).toURL().openStream();
	            mBitmap = BitmapFactory.decodeStream(is1, null, options);
		        is1.close();
		        
		        DiskCacheTools.addBitmapToDiskCache(key, mBitmap);
			}catch(Exception e){
			}
			
			return mBitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
        	super.onPostExecute(result);
        	
        	if(result != null && image != null){
	            // A mode other than the two constants draws nothing.
	            switch (mode)
	            {
	                case RoundedShape:
                        FadeInOutImage(image, ImageService.getRoundedShape(result, pixels));
	                    break;
	                case RoundedShapeWithCircle:
                        FadeInOutImage(image, ImageService.getRoundedShapeWithCircle(result, pixels, borderColor, border));
	                	break;
	            }
        	}            
        }
    }
    
    /**
     * Fades out for 200 ms, swaps the bitmap at the end, then fades back in for 200 ms, about 400
     * ms in all. A view that is not shown draws no animation, so its bitmap is set at once. Must run
     * on the UI thread.
     */
    public static void FadeInOutImage(final ImageView image ,final Bitmap bitmap){
        if (!image.isShown()) {
            image.setImageBitmap(bitmap);
            return;
        }

        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f,0.0f);
        alphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f,1.0f);
                alphaAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Drops the finished fade-in from the view once it completes.
                        image.clearAnimation();
                    }
                });
                alphaAnimationIn.setDuration(200);
                image.setImageBitmap(bitmap);
                // If the view stopped being VISIBLE during the fade-out, the new bitmap is still
                // set but the fade-in is skipped.
                if (image.getVisibility() == View.VISIBLE) {
                    image.startAnimation(alphaAnimationIn);
                }
            }
        });
        alphaAnimationOut.setDuration(200);
        image.startAnimation(alphaAnimationOut);
    }
    
    /**
     * Needs outHeight and outWidth already filled in, for example by a bounds-only decode. Each
     * side's ratio to the request is rounded and the smaller is kept. For example, height 800 and
     * width 1000 against 200x200 give heightRatio 4 and widthRatio 5, so 4. An image within both
     * bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	int inSampleSize = 1;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            if(heightRatio < widthRatio){
                inSampleSize = heightRatio;
            }else{
                inSampleSize = widthRatio;
            }
        }

        return inSampleSize;
    }
}
