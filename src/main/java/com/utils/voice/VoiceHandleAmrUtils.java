/*
 * Turns press-and-hold on a view into a voice clip. On touch down it shows a RecordPopupWindow
 * centered on the parent view and starts IVoiceHandler.VoiceHandler recording into the given file.
 * On release it measures the held time, and 500 ms later the main-thread handler stops recording
 * and either reports length and Uri to the VoiceListener or shows a too-short toast. While the
 * popup shows, a self-reposting HANDLER_ANIM message polls the level every 150 ms and swaps the
 * popup image. startRecord and stopAudio record AMR-NB through their own MediaRecorder, apart from
 * the touch flow.
 */
package com.utils.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.myapi.R;

import java.io.File;
import java.io.IOException;

public class VoiceHandleAmrUtils 
{
	/**
	 * Used only by startRecord and stopAudio; null whenever that path is not recording.
	 */
	private MediaRecorder recorder = null;//创建MediaRecorder 
	private long startTime = 0;
	
	private View enPressView = null;
	private Context context = null;
	
	public final static int HANDLER_ANIM = 2;
	public final static int HANDLER_CLOSE = 3;
	
	/**
	 * Whole seconds held, truncated: 1900 ms gives 1, while 900 ms gives 0 and leads to the
	 * too-short toast.
	 */
	private int voiceLen = 0;
	private IVoiceHandler mVoiceHandler = null;
	private Uri currentVoiceUri = null;
	private VoiceListener voiceListener = null;
	private boolean isEnable = true;
	
	public VoiceHandleAmrUtils(Context context,String filePath,View enPressView,View parentView)
	{
		this.context = context;
		this.enPressView = enPressView;
		this.parentView  = parentView;
		mVoiceHandler = new IVoiceHandler.VoiceHandler(context, new File(filePath));
		addViewListener();
	}
	
	private View parentView = null;
	private void addViewListener()
	{
		if( enPressView != null)
		{
			enPressView.setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {   
		            case MotionEvent.ACTION_DOWN:      //当手指按下的时候   
	                	Log.e("my", "ACTION_DOWN");
	                	// A clip released under 500 ms ago is closed now, not in the middle of this one.
	                	if (handler.hasMessages(HANDLER_CLOSE)) {
	                		handler.removeMessages(HANDLER_CLOSE);
	                		handler.handleMessage(handler.obtainMessage(HANDLER_CLOSE));
	                	}
	                	// A new popup is made on each press, and the field points at the latest
	                	// one so the handler and the up or cancel dismiss reach it.
	                	recordPopupWindow = new RecordPopupWindow(context);  
	    				//显示窗口   
	                	recordPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置   
	    				recordPopupWindow.record_pop_rightView.setVisibility(View.GONE);
	    				// One send starts the polling loop, because each HANDLER_ANIM reposts
	    				// itself.
	    				handler.sendEmptyMessage(HANDLER_ANIM);
	    				startTime = System.currentTimeMillis();
	    				mVoiceHandler.startRec();
		                break;   
		            case MotionEvent.ACTION_UP:        //当手指离开的时候      
	                    Log.e("my", "ACTION_UP");
                    	recordPopupWindow.dismiss();
	                	voiceLen = (int)((System.currentTimeMillis() - startTime)/1000);
	                	// Recording keeps running until HANDLER_CLOSE fires 500 ms after release.
	                	handler.sendEmptyMessageDelayed(HANDLER_CLOSE, 500);
		                break;   
		            case MotionEvent.ACTION_CANCEL:      //当手势被取消的时候   
	                	Log.e("my", "ACTION_CANCEL");
	                	// Unlike release, cancel stops at once with false, leaves voiceLen
	                	// unchanged and does not call the listener.
	                	currentVoiceUri = mVoiceHandler.stopRec(false);
                    	recordPopupWindow.dismiss();
		                break;   
		            }   
					return false;

				}
				
			});
		}
	}
	private RecordPopupWindow recordPopupWindow;
	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				switch (msg.what) {
				case HANDLER_ANIM: 
					// Reposted before the level is read, so an exception below, which the catch
					// prints, does not end the loop.
					handler.sendMessageDelayed(handler.obtainMessage(HANDLER_ANIM), 150);
					int db = mVoiceHandler.getCurrentDb();
					// Dividing by 7 and clamping to 0..6 indexes the seven frames: 30 dB gives 4
					// (record_amp5), 50 dB gives 7, clamped to 6.
					int currentLevel = db/7;
					if( currentLevel > 6)
					{
						currentLevel = 6;
					}
					if( currentLevel < 0)
					{
						currentLevel = 0;
					}
					if( recordPopupWindow != null && recordPopupWindow.isShowing())
					{
						recordPopupWindow.anim.setBackgroundResource(frame[currentLevel]);
					}
					break;
				case HANDLER_CLOSE: 
		        	// voiceLen here is the value taken at the last release.
		        	currentVoiceUri = mVoiceHandler.stopRec(true);
		        	if( voiceLen < 1 )
		        	{
		        		Toast.makeText(context, "录音时间太短,请重试!", Toast.LENGTH_SHORT).show();
		        	}
		        	else
		        	{
		        		if( voiceListener != null )
						{
							voiceListener.voiceCompleted(voiceLen, currentVoiceUri);
						}
		        	}
					break;
				default:	
					break;
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	int[] frame = new int[]{R.drawable.record_amp1,R.drawable.record_amp2,R.drawable.record_amp3,R.drawable.record_amp4,R.drawable.record_amp5,R.drawable.record_amp6,R.drawable.record_amp7};
	
	public void play(Uri uri)
	{
		try 
		{
			mVoiceHandler.play(uri);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void play(String fileName)
	{
		try 
		{
			// A null or empty name is ignored without playing anything.
			if( fileName != null && !fileName.equals(""))
			{
				mVoiceHandler.play(Uri.fromFile(new File(fileName)));
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void stop()
	{
		try 
		{
			mVoiceHandler.stop();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public interface VoiceListener
	{
		void voiceCompleted(int voiceLen,Uri uri);
	}


	public VoiceListener getVoiceListener() {
		return voiceListener;
	}

	public void setVoiceListener(VoiceListener voiceListener) {
		this.voiceListener = voiceListener;
	}

	public long  getVoiceLen() 
	{
		return voiceLen;
	}

	public Uri getCurrentVoiceUri() 
	{
		return currentVoiceUri;
	}
	
	 /**
	  * Separate MediaRecorder path, independent of the touch flow. It returns false when prepare or
	  * start throws.
	  */
	 public boolean startRecord(String filePathName)
	 {
		// A running recording is stopped first, which includes stopAudio's 500 ms sleep on the
		// calling thread.
		if (recorder != null) 
		{
			stopAudio();
		}
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then format, then encoder and output file, all set before
		// prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePathName);
		try {
			startTime = System.currentTimeMillis();
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	public void stopAudio() 
	{
		try 
		{
			if (recorder != null) 
			{
				Thread.sleep(500);
				try {
					// The finally releases and clears the recorder even if stop throws, so the
					// next startRecord builds a fresh one.
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
