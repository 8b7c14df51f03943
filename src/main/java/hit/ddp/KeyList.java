/*
 * Loads the key order for each command from the resource keyListFile, resolved relative to this
 * class's package. Each line holds a command name followed by its keys, separated by single
 * spaces. DDP uses the resulting map to pair command values with key names.
 */
package hit.ddp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class KeyList {
	
	/**
	 * Maps a command name to its keys in order.
	 */
	public Map<String, String[]> list;

	
	public KeyList() {
		list = new HashMap<String, String[]>();
		InputStream is = getClass().getResourceAsStream("keyListFile");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String tempString = null;
            
            // 每行格式：命令名 键1 键2 ...
            while ((tempString = reader.readLine()) != null) {
            	// A blank line yields an empty name with no keys.
            	String [] tmpKeys = tempString.split(" ");
            	String[] keys = new String[tmpKeys.length - 1];
            	String cmdName=tmpKeys[0];
            	System.arraycopy(tmpKeys, 1, keys, 0, tmpKeys.length - 1);
				// A repeated command name keeps the keys from its last line.
				list.put(cmdName, keys);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        
	}
}
