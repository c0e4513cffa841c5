package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Settings read from a text resource such as /config.ini, one key=value pair per line. Gfx.getTable
 * caches one per path. A missing file leaves the table empty, so every getInt returns its default.
 */
public final class Config
{
	private Hashtable values=new Hashtable();

	public void load(String path)
	{
		InputStream in=path.getClass().getResourceAsStream(path);
		if(in==null)
			return;
		try
		{
			InputStreamReader reader=new InputStreamReader(in,"UTF-8");
			StringBuffer line=new StringBuffer();
			int c;
			while((c=reader.read())!=-1)
			{
				if(c=='\n')
				{
					putLine(line.toString());
					line.setLength(0);
				}
				else
					line.append((char)c);
			}
			putLine(line.toString());
			reader.close();
		}
		catch(IOException err)
		{
			err.printStackTrace();
		}
	}

	// Lines without '=' are skipped; key and value are trimmed, so "\r" line ends do no harm.
	private void putLine(String line)
	{
		int split=line.indexOf('=');
		if(split>0)
			values.put(line.substring(0,split).trim(),line.substring(split+1).trim());
	}

	public int getInt(String key,int defaultValue)
	{
		String value=(String)values.get(key);
		if(value==null)
			return defaultValue;
		return Integer.parseInt(value);
	}
}
