package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.talrotia.library.android.util.AppUtils;

import app.log.Logger;
import app.util.ImageFileCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is able to load image from Internet asynchronously
 */
public class AsyncImageLoader {
	/**
	 * Created on the first getInstance call. The second null check inside the lock stops two
	 * threads from both creating an instance.
	 */
	private static AsyncImageLoader instance;
	/**
	 * Keyed by image URL and filled on both load paths. Read only through loadCacheMemoryImage,
	 * and entries are never removed.
	 */
	private Map<String, BitmapDrawable> bitmapCache = Collections.synchronizedMap(new HashMap<String, BitmapDrawable>());
	
	private AsyncImageLoader() {
		// Private constructor prevents outside instantiation.
	}
	
	/**
	 * Get the singleton instance for this image loader.
	 * @return The instance.
	 */
	public static AsyncImageLoader getInstance() {
		if (instance == null)
			synchronized (AsyncImageLoader.class) {
				if (instance == null)
					instance = new AsyncImageLoader();
			}
		return instance;
	}
	
	/**
	 * Load an image from the cache or, failing that, from the network and
	 * pass it to the callback.
	 * @param position The position of the image in the adapter.
	 * @param imageUrl The image address.
	 * @param imageCallback Receives the loaded image.
	 */
	public void loadImage(final int position, final String imageUrl, final ImageCallback imageCallback) {

		// 建立消息处理器
		final Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that called loadImage, since the Handler binds to that
				// thread's Looper. The position is passed back so the callback can match the image
				// to its row.
				Drawable drawable = (Drawable) msg.obj;
				imageCallback.setImage((BitmapDrawable)drawable, position);
			}
		};
		
		// A file cache hit posts the image and skips the network.
		if (loadFromCache(handler, imageUrl))
			return;
		
		// 使用线程池启动新线程
		Runnable runnable = new Runnable() {
			public void run() {
				// The network fetch runs on the shared thread pool, off the calling thread.
				Bitmap bitmap = loadImageViaNet(imageUrl);
				if (bitmap == null) {
					Logger.error("AsyncImageLoader", "load imge via network failed");
					return;
				}
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
				bitmapCache.put(imageUrl, drawable);
				ImageFileCache.saveBitmap(imageUrl, bitmap);
			}
		};
		AppUtils.threadPool.submit(runnable);
	}
	
	private boolean loadFromCache(Handler handler, final String imageUrl) {
		Bitmap b = ImageFileCache.getImage(imageUrl);
		if (b == null)
			return false;
		BitmapDrawable drawable = new BitmapDrawable(b);
		Message message = handler.obtainMessage(0, drawable);
		handler.sendMessage(message);
		bitmapCache.put(imageUrl, drawable);
		return true;
	}
	
	private static long lastReloadTime=0;
	public static void CountReloadPageTime(){
		if(!AppUtils.isStreamEnabled){
			if(System.currentTimeMillis()-lastReloadTime>500){
				AppUtils.isStreamEnabled=true;
			}else{
			
				lastReloadTime=System.currentTimeMillis();
				
			}
			
		}
		
	}
	
	public static InputStream getImage(String url) throws Exception{
		URL httpurl=new URL(url);
		HttpURLConnection conn=null;
		
		AsyncImageLoader.CountReloadPageTime();
		// A request is made only during a dynamic session, or when streaming is enabled and search
		// is not ready. Otherwise this returns null with no request. Timeouts are 10 s to connect
		// and 30 s to read.
		if((!AppUtils.isDynamicSession && !AppUtils.isSearchReady && AppUtils.isStreamEnabled) || AppUtils.isDynamicSession ){
			conn=(HttpURLConnection)httpurl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.connect();
		}
		// Any response code other than 200 returns null. The caller owns the returned stream and
		// must close it.
		if(null!=conn && conn.getResponseCode()==200){
			return conn.getInputStream();
		}
		if(null!=conn)
			conn.disconnect();
		return null;
		
	}
	
	/**
	 * Returns null when the fetch or decode fails. The stream is always closed in finally.
	 */
	public static Bitmap loadImageViaNet(String imageUrl) {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = getImage(imageUrl);
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (stream != null) 
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}
	
	/**
	 * Returns null when the URL is not in the memory cache.
	 */
	public BitmapDrawable loadCacheMemoryImage(String imgUrl) {
		if (bitmapCache.containsKey(imgUrl)) 
			return bitmapCache.get(imgUrl);
		return null;
	}

	/**
	 * Interface definition for features of an image loader.
	 */
	public interface ImageCallback {
		/**
		 * This method will be invoked after image loading operation completed
		 * at full extent.
		 * @param imageDrawable The image drawable object.
		 * @param postion The postion of image in adapter.
		 */
		void setImage(BitmapDrawable imageDrawable, int postion);
	}
}
