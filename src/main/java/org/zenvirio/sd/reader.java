/*
 * Reads a text file given by path, splits it into lines shown in a list, and speaks the lines one
 * after another with a speech synthesizer while looping background music may play. Speech starts
 * in onResume from playIndex, and each onEnd without error moves to the next line, finishing with
 * RESULT_OK after the last one. Tapping a row jumps speech to that row, and the menu and back keys
 * cancel speech and pause the music. Voice, speed and the music switch are read from shared
 * preferences on every resume, so changes made in the settings screen apply on return.
 */
package org.zenvirio.sd;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.melnovio.io.R;

public class reader extends ListActivity implements SynthesizerPlayerListener
{
	private SharedPreferences mSharedPreferences;
	String role;
	String speed;
	String m_FilePath;
	String m_text;
	boolean music;
	ListView m_ListView;
	private MyAdapter myAdapter;
	List<HashMap<String, String>> data;
	String[] m_ListStrings;
	/**
	 * Null until the first playItem, which onResume treats the same as stop, so the first resume
	 * starts reading.
	 */
	ps playState;
	/**
	 * Index of the line being spoken; onResume restarts from here, so returning from settings
	 * replays the interrupted line from its beginning.
	 */
	int playIndex=0;
	private MediaPlayer mMediaPlayer;
	
	enum ps
	{
		play, stop
	}
	
	/**
	 * 设置合成对象.
	 */
	SynthesizerPlayer player;
	
	/** 播放缓冲的进度 */
	private int mPercentForBuffering = 0;
	
	/** 播放合成音频的进度 */
	private int mPercentForPlaying = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle bundle=this.getIntent().getExtras();
		m_FilePath=bundle.getString("FilePath");
		if(m_FilePath!=null)
			m_text=convertCodeAndGetText(m_FilePath);
		
		// Split drops trailing empty strings: "a\nb\n" gives two rows, and a file of only blank
		// lines gives none, which playItem checks for; an empty file would split into one empty row.
		m_ListStrings=m_text.length()==0 ? new String[0] : m_text.split("\n");
		data=getData();
		myAdapter=new MyAdapter(this, data);
		m_ListView=this.getListView();
		m_ListView.setAdapter(myAdapter);
		// Highlights the first row before any speech begins.
		myAdapter.setSelectItem(0);
		myAdapter.notifyDataSetChanged();
		m_ListView.smoothScrollToPosition(0);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				playIndex=position;
				playItem(position);
			}
			
		});
		
		// The synthesizer and media player must exist before onResume, which configures and starts
		// them.
		player = SynthesizerPlayer.createSynthesizerPlayer(
				this,
				"appid=" + getString(R.string.app_id));

		mSharedPreferences=getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		
		// The music loops until a key pauses it or onDestroy releases it.
		mMediaPlayer = MediaPlayer.create(this, R.raw.test_cbr);
		mMediaPlayer.setLooping(true);
		
		ConnectivityManager connectivityManager; //连接管理器
		 
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// 检测是否能够连接网络
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only shows a warning, and the activity carries on either way.
		if (networkInfo == null || !networkInfo.isAvailable())
		{
			Toast.makeText(this, "请打开 网络连接 或 连接WIFI",
			Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag;
		if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			// Cancels speech before opening settings, so the next onResume restarts the current
			// line with the new voice and speed.
			if(playState==ps.play)
			{
				player.cancel();
				playState=ps.stop;
			}
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
			Intent i=new Intent(this,setting.class);
			this.startActivity(i);
			flag=true;
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(playState==ps.play)
			{
				player.cancel();
				playState=ps.stop;
			}
			if(mMediaPlayer.isPlaying())
				mMediaPlayer.pause();
			
			flag=super.onKeyDown(keyCode, event);
		}
		else
			flag=super.onKeyDown(keyCode, event);
		return flag;
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onDestroy()
	{
		// Releases the synthesizer and media player before the superclass teardown.
		player.destroy();
		mMediaPlayer.release();
		super.onDestroy();
	}

	public void onResume() 
	{
		role=mSharedPreferences.getString(getString(R.string.preference_key_tts_role), getString(R.string.preference_default_tts_role));
		/** 发音人名称 */
		player.setVoiceName(role);
		
		// The speed is stored as a string, "0" by default, and parsed to an int for the
		// synthesizer.
		speed=mSharedPreferences.getString(getString(R.string.soundspeedkey), "0");
		player.setSpeed(Integer.parseInt(speed));
		
		music=mSharedPreferences.getBoolean(getString(R.string.backgroundmusickey), true);
		if(music)
		{
			mMediaPlayer.start();
		}
		
		// Skips the restart while speech is still marked as playing, so a resume without an
		// earlier cancel does not restart the line.
		if(playState!=ps.play)
		{
			playItem(playIndex);
		}
		super.onResume();
	}
	
	private void playItem(int position)
	{
		// With no lines there is nothing to speak, and playState stays as it was.
		if(m_ListStrings.length!=0)
		{
			myAdapter.setSelectItem(position);
			myAdapter.notifyDataSetChanged();
			m_ListView.smoothScrollToPosition(position);
			//朗读内容
			player.playText(m_ListStrings[position], null, this);
			
			// Passing this as the listener routes completion to onEnd, and the state lets onResume
			// and the key handlers know whether to cancel or restart.
			playState=ps.play;
		}
			
	}
	
	/**
	 * Wraps each line in a map under "listStr", the key that MyAdapter reads for its text.
	 */
	private List<HashMap<String, String>> getData()
	{
		List<HashMap<String, String>> listData=new ArrayList<HashMap<String, String>>();
		
		for(int i=0;i<m_ListStrings.length;i++)
		{
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("listStr", m_ListStrings[i]);
			listData.add(map);
		}
		
		return listData;
	}
	
	/**
	 * Returns the file's lines, each followed by "\n", or an empty string when reading fails. A
	 * name without an extension, or with one other than .txt (compared without case), makes the
	 * activity finish; for example, "Book.TXT" gives ".txt" and passes.
	 */
	public String convertCodeAndGetText(String str_filepath)
	{
		File file=new File(str_filepath);
		String str_fileName=file.getName();
		
		int nPos=str_fileName.lastIndexOf(".");
		if (nPos<0)
	    {
	    	this.finish();
	    }
	    else
	    {
	    	String str_expandname=str_fileName.substring(nPos,str_fileName.length());
	    	str_expandname=str_expandname.toLowerCase();
	    	if(!str_expandname.equals(".txt"))
	    	{
	    		this.finish();
	    	}
	    }
		String retString="";
		
		try
		{
			FileInputStream fis = new FileInputStream(file);
	        BufferedInputStream bis = new BufferedInputStream(fis);
	        // Marks the stream before peeking at three bytes, so reset rewinds it and the chosen
	        // reader sees the file from its first byte.
	        bis.mark(4);
	        byte[] first3bytes = new byte[3];
	        //找到文档的前三个字节并自动判断文档类型。
	        bis.read(first3bytes);
	        bis.reset();
	        BufferedReader reader=null;
	        // Picks a charset from the first bytes and falls back to GBK when none of the checked
	        // patterns match.
	        if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB && first3bytes[2] == (byte) 0xBF) {
	        	//utf-8
	        	reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
			} else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFE) {
	        	//unicode
	        	reader = new BufferedReader(new InputStreamReader(bis, "unicode"));
			} else if (first3bytes[0] == (byte) 0xFE && first3bytes[1] == (byte) 0xFF) {
				//utf-16be
	        	reader = new BufferedReader(new InputStreamReader(bis, "utf-16be"));
			} else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFF) {
				//utf-16le
	        	reader = new BufferedReader(new InputStreamReader(bis, "utf-16le"));
			} else {
	        	//GBK
	        	reader = new BufferedReader(new InputStreamReader(bis, "GBK"));
			}
	        
	        // readLine strips each line ending, and the loop appends "\n", so the text holds only
	        // "\n" breaks when onCreate splits it.
	        String str = reader.readLine();
	        while (str != null) {
	            retString += str+"\n";
	            str = reader.readLine();
	        }
	        
	        reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.finish();
		} catch (IOException e) {
			e.printStackTrace();
			this.finish();
		}
		
		return retString;
	}
	
	public void onBufferPercent(int percent, int beginPos, int endPos) 
	{
		mPercentForBuffering = percent;
	}
	
	/**
	 * Only an end without error moves on; after an error, speech stops on the current line. With 3
	 * lines, ending index 1 plays index 2, and ending index 2 finishes with RESULT_OK.
	 */
	public void onEnd(SpeechError error) 
	{
		if(error==null)
		{
			if(playIndex<m_ListStrings.length-1)
				playItem(++playIndex);
			else
			{
				Intent data=new Intent(this, SDFileExplorer.class);
				this.setResult(RESULT_OK, data);
				this.finish();
			}
		}
	}
	
	/**
	 * Required by the listener interface; nothing needs doing when speech begins.
	 */
	public void onPlayBegin() 
	{
		
	}
	
	public void onPlayPaused() 
	{
		
	}

	public void onPlayPercent(int percent, int beginPos, int endPos) 
	{
		mPercentForPlaying = percent;
	}
	
	public void onPlayResumed() 
	{
		
	}
}
