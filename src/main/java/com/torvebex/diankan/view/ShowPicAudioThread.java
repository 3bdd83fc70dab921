/*
 * Downloads on its own thread and hands the view update to a Handler. run() reads the whole
 * response into memory, writes it to a private file, then posts message 0 or 1 depending on the
 * file type. The handler then applies the change on its own thread.
 */
package com.torvebex.diankan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the file named by the last segment of mFileName into app-private storage. If fileType is 0
 * it shows the file as an image in mImageView, which must then be an ImageView; otherwise it makes
 * the view visible. A failed download or save leaves the view as it is.
 */
public class ShowPicAudioThread extends Thread{
	private View mImageView;
	private String mFileName;
	private int mFileType;
	private Context mContext;
	private Bitmap mBitmap;
	private TextView mImageViewVoice;
	
	public ShowPicAudioThread(Context context,View imageView,String fileName,int fileType){
		mContext = context;
		mImageView = imageView;
		mFileName = fileName;
		mFileType = fileType;
	}
	
	@Override
	public void run(){
		// ------------------------- 网络图片
		String[] sourceStrArray = mFileName.split("/"); 

		try {
			URL url = new URL(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ sourceStrArray[sourceStrArray.length - 1]);
			Log.e("audio", "dowload url is " + url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try (InputStream input = conn.getInputStream()) {
				// Reads in 720 KB chunks into an in-memory buffer, so the whole file is held in
				// memory before it is written.
				byte[] buffer = new byte[720 * 1024];
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
 
					byteOutputStream.write(buffer, 0, len);

				}
			} finally {
				// disconnect runs in finally, so the connection is released even when reading
				// throws.
				conn.disconnect();
			}
			byteOutputStream.close();
			
			// MODE_PRIVATE replaces any existing file of the same name. A write failure returns
			// before any message is sent.
			try (FileOutputStream lOut = mContext.openFileOutput(sourceStrArray[sourceStrArray.length - 1],
						Context.MODE_PRIVATE)) {
				lOut.write(byteOutputStream.toByteArray());
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		

		Log.e("audio", "mFileName is " + mFileName);
		if (mFileType == 0) {
			// The bitmap is decoded on this background thread and passed through the field;
			// message 0 then applies it on the handler's thread.
			mBitmap = CommonUtils.getLoacalBitmap(mContext.getFilesDir()
					+ "/" + sourceStrArray[sourceStrArray.length - 1]);
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}
	
	}
	
	/**
	 * The no-argument Handler is created while the thread object is being constructed, so it binds
	 * to the constructing thread's looper. That thread must have a looper, normally the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			switch (message.what) {
			case 0:
				((ImageView)mImageView).setImageBitmap(mBitmap);
				break;

			case 1:
				mImageView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
