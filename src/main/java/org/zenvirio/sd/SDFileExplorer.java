/*
 * The parent button climbs one level but never above the storage root. showFiles alone sets
 * m_Current, m_Files, the adapter and the path label, so a row position always indexes m_Files.
 * Any result from reader makes it list the current directory again, so files added meanwhile show
 * up.
 */
package org.zenvirio.sd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.melnovio.io.R;

/**
 * Browses the storage from its root, one row per folder or file; a tapped folder is entered and a
 * tapped file is opened in reader.
 */
public class SDFileExplorer extends Activity
{
	File m_Root;
	File m_Current;
	File[] m_Files;
	TextView m_Path;
	ListView m_ListView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_Path=findViewById(R.id.path);
		m_ListView=findViewById(R.id.list);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row order is m_Files order, since showFiles builds exactly one row per entry.
				File file=m_Files[position];
				if(file.isDirectory())
					showFiles(file);
				else
				{
					// reader answers with setResult, so it is started for a result.
					Intent i=new Intent(SDFileExplorer.this, reader.class);
					i.putExtra("FilePath", file.getPath());
					startActivityForResult(i, 0);
				}
			}
		});
		findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Paths are compared, so at the storage root the tap does nothing.
				if(!m_Current.equals(m_Root))
					showFiles(m_Current.getParentFile());
			}
		});
		m_Root=Environment.getExternalStorageDirectory();
		showFiles(m_Root);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code, a cancel included, lists the folder again.
		showFiles(m_Current);
	}

	private void showFiles(File dir)
	{
		m_Current=dir;
		m_Files=dir.listFiles();
		// listFiles gives null for an unreadable or non-directory path; an empty array then shows
		// an empty list instead of failing in sort.
		if(m_Files==null)
			m_Files=new File[0];
		// Sorted by path, so folders are mixed in with files: a.txt, b.dat, d.
		Arrays.sort(m_Files);
		List<HashMap<String, Object>> rows=new ArrayList<HashMap<String, Object>>();
		for(File file : m_Files)
		{
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("icon", file.isDirectory() ? R.drawable.folder : R.drawable.file);
			map.put("name", file.getName());
			rows.add(map);
		}
		m_ListView.setAdapter(new SimpleAdapter(this, rows, R.layout.line,
				new String[] {"icon", "name"}, new int[] {R.id.icon, R.id.file_name}));
		m_Path.setText(dir.getPath());
	}
}
