package com.jalridex.ufo_radio.imageService;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Static two-level bitmap cache: an in-memory LRU measured in kilobytes, plus a DiskLruCache in
 * the "thumbnails" folder. initCache must run first, because getBitmapFromMemoryCache dereferences
 * mMemoryCache and getBitmapFromDiskCache waits for the disk task.
 */
public class DiskCacheTools
{
	private static final int MemoryDivideLevel = 8;

	private static final Object mDiskCacheLock = new Object();
	private static boolean mDiskCacheStarting = true;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Base size in bytes, scaled by Level in initCache.
	 */
	private static int DISK_CACHE_SIZE = 1024 * 1024; // 1MB

	private static LruCache<String, Bitmap> mMemoryCache;
	private static DiskLruCache mDiskLruCache;

	private static Map<String, String> addDiskMap = new HashMap<String, String>();

	public static void initCache(Context context, int Level)
	{
		// Scales the current value. Level 20 gives 20 MB on the first call, and a second call
		// scales that result again.
		DISK_CACHE_SIZE = DISK_CACHE_SIZE * Level;
		// Set up disk cache
		initDiskCache(context);

		// init mMemoryCache
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes.
		final int MemorySize = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = MemorySize / MemoryDivideLevel;
		// The limit is in kilobytes; a 64 MB heap gives 65536 / 8 = 8192 KB.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
		{
			// Must use the same unit as the limit. A 480x800 ARGB_8888 bitmap is 1920 * 800 / 1024
			// = 1500 KB, and anything under 1 KB counts as 0.
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	private static void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// The first bitmap stored for a key is kept; later ones are ignored.
		if (key != null && bitmap != null && getBitmapFromMemoryCache(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemoryCache(String key)
	{
		Bitmap output = null;
		if (key != null && (output = mMemoryCache.get(key)) != null)
		{
		}//END if
		return output;
	}

	private static void initDiskCache(Context context)
	{
		(new InitDiskCacheTask(context)).execute();
	}

	public static void ClearDiskCache(Context context)
	{
		(new ClearDiskCacheTask(context)).execute();
	}

	public static void ClearKeyDiskCache(Context context, String key)
	{
		if (context != null && key != null)
			(new ClearKeyDiskCacheTask(context, key)).execute();
	}

	private static File getDiskCacheDir(Context context, String uniqueName)
	{
		final String cachePath;//臨時儲存
		File mCacheDir = null;
		try
		{
			// Uses the external cache when storage is mounted or built in, otherwise the internal
			// one. getExternalCacheDir may return null, and any exception leaves the result null,
			// which the tasks treat as having no cache.
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) || !isExternalStorageRemovable())//外部儲存已掛載 或 外部儲存不可移除
				cachePath = getExternalCacheDir(context).getPath();
			else
				cachePath = context.getCacheDir().getPath();//使用內部儲存裝置
			mCacheDir = new File(cachePath + File.separator + uniqueName);// *用不同的目錄是可以避免衝突滴*
		} catch (Exception e)
		{
			// 取不到路徑時回傳 null
		}
		return mCacheDir;
	}

	public static void addBitmapToDiskCache(final String key, final Bitmap bitmap)
	{
		// A key that is already being added is skipped. The entry is removed after the write, so
		// the key can be added again later.
		synchronized (addDiskMap)
		{
			if (addDiskMap.containsKey(key))
				return;
			else
				addDiskMap.put(key, key);
		}
		// 先存到 Memory
		addBitmapToMemoryCache(key, bitmap);
		// Unlike the read path, this does not wait for initialization. Before the disk cache
		// opens, or if it failed to open, the bitmap is stored only in memory.
		synchronized (mDiskCacheLock)
		{
			if (mDiskLruCache != null && !mDiskLruCache.isClosed())
			{
				OutputStream out = null;
				DiskLruCache.Editor editor = null;
				try
				{
					DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
					// An existing disk entry is never overwritten; only its snapshot stream is
					// closed.
					if (snapshot == null)
					{
						editor = mDiskLruCache.edit(key);
						// edit returns null while another edit of the same key is open, and the
						// write is then skipped.
						if (editor != null)
						{
							out = editor.newOutputStream(0);
							//Bitmap to OuputStream
							//1.bitmap
							//2.分壓比例1-100
							//3.輸出
							// Stored as JPEG at quality 80, so transparency is not kept. A failed
							// write is not committed; the edit is aborted below.
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out))
								editor.commit();
							out.close();
						}
					} else
					{
						snapshot.getInputStream(0).close();
					}
				} catch (final IOException e)
				{
					Log.e("cache", "addBitmapToDiskCache - " + e);
				} catch (Exception e)
				{
					Log.e("cache", "addBitmapToDiskCache - " + e);
				} finally
				{
					try
					{
						if (out != null)
						{
							out.close();
						}//END if
					} catch (IOException e)
					{
					}
					// An edit left open by a failure is dropped, so the key can be written later.
					if (editor != null)
						editor.abort();
				}
			}
		}
		synchronized (addDiskMap)
		{
			addDiskMap.remove(key);
		}
	}

	public static Bitmap getBitmapFromDiskCache(int ScaleWidth, int ScaleHeight, String key)
	{
		Bitmap bitmap = getBitmapFromMemoryCache(key);
		if (bitmap == null)
		{
			// Blocks until InitDiskCacheTask has finished. The while loop re-checks the flag after
			// every wake-up.
			synchronized (mDiskCacheLock)
			{
				// Wait while disk cache is started from background thread
				while (mDiskCacheStarting)
				{
					try
					{
						mDiskCacheLock.wait();
					} catch (InterruptedException e)
					{
					}
				}

				if (mDiskLruCache != null)
				{
					FileInputStream mInputStream = null;
					InputStream inputStream = null;
					try
					{
						final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
						if (snapshot != null)
						{
							inputStream = snapshot.getInputStream(0);
							if (inputStream != null)
							{
								// Decoding works from a file descriptor, so the snapshot stream is
								// cast to FileInputStream.
								mInputStream = (FileInputStream) inputStream;
								final FileDescriptor fd = mInputStream.getFD();
								//產生新的由目前解碼的 bitmap OUT ＝＞解析度也已處理
								bitmap = decodeSampledBitmapFromDescriptor(fd, ScaleWidth, ScaleHeight);
								// Add final bitmap to memory cache
								// 彌補 Memory 遺失的部分 (a file that does not decode gives null, which is not kept)
								addBitmapToMemoryCache(key, bitmap);
							}
						}//END if
					} catch (final IOException e)
					{
						Log.e("cache", "getBitmapFromDiskCache - " + e);
					} finally
					{
						try
						{
							if (inputStream != null)
								inputStream.close();
						} catch (IOException e)
						{
						}
					}
				}//END if
			}//END synchronized
		}//END if

		return bitmap;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second does the sampled decode.
	 * Non-positive sizes mean no limit.
	 */
	private static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight)
	{
		//非正值表示不限制尺寸
		final int w = reqWidth > 0 ? reqWidth : Integer.MAX_VALUE;
		final int h = reqHeight > 0 ? reqHeight : Integer.MAX_VALUE;
		final BitmapFactory.Options mOptions = new BitmapFactory.Options();
		//First decode with inJustDecodeBounds=true to check dimensions
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, mOptions);
		// Calculate inSampleSize
		mOptions.inSampleSize = ImageTools.calculateInSampleSize(mOptions, w, h);
		// Decode bitmap with inSampleSize set
		mOptions.inJustDecodeBounds = false;

		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;
		try
		{
			// inNativeAlloc is looked up by reflection because not every platform version has it;
			// a missing field is ignored.
			Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
			field.setBoolean(mOptions, true);
		} catch (Exception e)
		{
			// 欄位不存在時略過
		}
		
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, mOptions);
	}

	/**
	 * Check if external storage is built-in or removable.
	 *
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static boolean isExternalStorageRemovable()
	{
		// Before Gingerbread, storage is assumed removable, so external storage is used only when
		// mounted.
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? Environment.isExternalStorageRemovable() : true);
	}//END isExternalStorageRemovable

	/**
	 * Get the external app cache directory.
	 *
	 * @param context The context to use
	 * @return The external cache dir
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static File getExternalCacheDir(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	/**
	 * A static inner AsyncTask class that creates a disk LRU cache in a
	 * background thread.
	 */
	private static class InitDiskCacheTask extends AsyncTask<File, Void, Void>
	{
		private Context context;

		public InitDiskCacheTask(Context Context)
		{
			context = Context;
		}

		@Override
		protected Void doInBackground(File... params)
		{
			synchronized (mDiskCacheLock)
			{
				if (mDiskLruCache == null || mDiskLruCache.isClosed())
				{
					File cacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
					if (cacheDir != null)
					{
						if (!cacheDir.exists())
							cacheDir.mkdirs();

						try
						{
							// One value per entry, matching index 0 used by every reader and
							// writer.
							mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
						} catch (final IOException e)
						{
							Log.e("cache", "initDiskCache - " + e);
						}
					}//END if
				}//END if
				// Cleared even when opening failed, so waiting readers wake. mDiskLruCache then
				// stays null and they skip the disk.
				mDiskCacheStarting = false; // Finished initialization
				mDiskCacheLock.notifyAll(); // Wake any waiting threads
			}
			return null;
		}
	}

	private static class ClearDiskCacheTask extends AsyncTask<Void, Void, Void>
	{
		private Context context;

		public ClearDiskCacheTask(Context Context)
		{
			context = Context;
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			synchronized (mDiskCacheLock)
			{
				if (mDiskLruCache != null && !mDiskLruCache.isClosed())
				{
					final File cacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
					if (cacheDir != null && cacheDir.exists())
					{
						try
						{
							DiskLruCache.deleteContents(cacheDir);
						} catch (IOException e)
						{
							Log.e("cache", "ClearDiskCacheTask - " + e);
						}
					}
				}//END if
			}// END synchronized
			return null;
		}

	}

	private static class ClearKeyDiskCacheTask extends AsyncTask<Void, Void, Void>
	{
		private Context context;
		private String key;

		public ClearKeyDiskCacheTask(Context Context, String Key)
		{
			context = Context;
			key = Key;
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			File[] CacheList;
			synchronized (mDiskCacheLock)
			{
				if (mDiskLruCache != null && !mDiskLruCache.isClosed())
				{
					final File cacheDir = getDiskCacheDir(context, DISK_CACHE_SUBDIR);
					if (cacheDir != null && cacheDir.exists())
					{
						try
						{
							CacheList = cacheDir.listFiles();
							if (CacheList != null)
								for (int i = 0, j = CacheList.length; i < j; i++)
								{
									// Matches by substring, so key "12" also deletes files
									// belonging to key "123".
									if (CacheList[i].getName().contains(key))
									{
										CacheList[i].delete(); // <--刪除檔名含 key 的檔案
									}// END if
								}// END for
						} catch (Exception e)
						{
							Log.e("cache", "ClearKeyDiskCacheTask - " + e);
						}//END try
					}//END if  no thing to do~ no cache dir;
				}//END if
			}// END synchronized
			return null;
		}//END doInBackground(Void... arg0)

	}//END ClearKeyDiskCacheTask

}//END class DiskCacheTools
