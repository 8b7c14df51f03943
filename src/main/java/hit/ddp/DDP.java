/*
 * Builds and parses text frames for space-separated commands. encode wraps a command as header,
 * three-digit length, the command, the decimal CRC32 of its UTF-8 bytes, and trailer; decode
 * checks the header, trailer, length and CRC in turn and then splits the command into a map
 * through stringToMap. mapToString and stringToMap convert between value maps and command strings,
 * using the per-command key order loaded by KeyList. The length field is shared instance state
 * overwritten by each encode and decode call.
 */
package hit.ddp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class DDP {
	private String start;
	private String end;
	/**
	 * Last command length written by encode or read by decode.
	 */
	int length;
	private KeyList keyList;

	public DDP() {
		start = "EB90"; // 帧头
		end = "55AA"; // 帧尾
		keyList = new KeyList();
	}

	/**
	 * 按cmdName对应的键顺序，将Map中的值拼接成命令字符串（命令名与各值以" "隔开）
	 * 
	 * @param cmdName
	 * @param para
	 * @return String
	 */
	public String mapToString(String cmdName, Map<String, String> para) {
		String result = cmdName + " ";
		// The command name must be listed in KeyList, otherwise keys is null.
		String[] keys = keyList.list.get(cmdName);
		for (int i = 0; i < keys.length; i++) {
			// A key absent from para is concatenated as the text "null"; the result keeps a
			// trailing space.
			result = result.concat(para.get(keys[i]) + " ");
		}
		return result;
	}

	public Map<String, String> stringToMap(String cmd) {
		Map<String, String> result = new HashMap<String, String>();
		// split drops trailing empty strings, so the trailing space left by mapToString adds no
		// empty value.
		String[] tempValues = cmd.split(" ");
		String cmdName = tempValues[0];
		String[] values = new String[tempValues.length - 1];
		System.arraycopy(tempValues, 1, values, 0, tempValues.length - 1);
		// cmdName must be listed in KeyList; keys without a value are left out and extra values
		// are ignored.
		String[] keys = keyList.list.get(cmdName);

		result.put("CmdName", cmdName);

		for (int i = 0; i < keys.length && i < values.length; i++) {
			result.put(keys[i], values[i]);
		}
		return result;
	}

	/**
	 * 编码DDP-EB90+Length+DDP内容+CRC+55AA 转换成byte[]
	 * 
	 * @param cmd
	 * @return byte[]
	 */
	public byte[] encode(String cmd) {
		// This is a character count, not a byte count, matching decode's substring indexing.
		length = cmd.length();
		// For "ABC" the prefix is "EB90003ABC".
		String prefixDdp = start + String.format("%03d", length) + cmd;
		CRC32 crc32 = new CRC32();
		crc32.update(cmd.getBytes(StandardCharsets.UTF_8));
		long crcValue = crc32.getValue();
		// getValue is the unsigned 32-bit CRC, so its decimal text varies in width; decode reads
		// it as everything between the command and the trailer.
		String ddp = prefixDdp + crcValue + end;

		return ddp.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * 解码收到的命令 返回 Map&lt;String,String&gt; result，其中包含： "code":0||1
	 * "msg":String "CmdName":String "key1":"value1"
	 * 
	 * @param ddpByte
	 * @return Map
	 */
	public Map<String, String> decode(byte[] ddpByte) {
		Map<String, String> result = new HashMap<String, String>();
		String ddp = new String(ddpByte, StandardCharsets.UTF_8);
		if (ddp.startsWith(start) && ddp.endsWith(end)) {
			String cmdAndCrc = ddp.substring(start.length(), ddp.length() - end.length());
			String cmd;
			Long crc;
			try {
				// The first three characters give the command length, the command follows, and the
				// remainder is the CRC.
				length = Integer.valueOf(cmdAndCrc.substring(0, 3));
				cmd = cmdAndCrc.substring(3, 3 + length);
				crc = Long.valueOf(cmdAndCrc.substring(3 + length));
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				result.put("code", "0");
				result.put("msg", "解析错误");
				return result;
			}
			CRC32 crc32 = new CRC32();
			crc32.update(cmd.getBytes(StandardCharsets.UTF_8));
			// The Long is unboxed for the comparison with the computed value.
			if (crc32.getValue() == crc) {
				result.put("code", "1");
				result.put("msg", cmd);
			} else {
				result.put("code", "0");
				result.put("msg", "CRC校验失败");
				return result;
			}
			// Parsed keys are merged only after a matching CRC, for a command name listed in KeyList.
			if (!keyList.list.containsKey(cmd.split(" ", 2)[0])) {
				result.put("code", "0");
				result.put("msg", "解析错误");
				return result;
			}
			result.putAll(stringToMap(cmd));
		} else {
			result.put("code", "0");
			result.put("msg", "解析错误");
			return result;
		}
		return result;
	}

	/**
	 * Round-trips one literal command, and then one built from a map, through encode and decode,
	 * printing each result.
	 */
	public static void main(String[] args) {
		DDP ddp = new DDP();
		String cmd = "ExampleCmdName value1 value2 value3 ";
		byte[] ddpCmd = ddp.encode(cmd);
		Map<String, String> result = ddp.decode(ddpCmd);
		System.out.println(result.toString());

		DDP ddp2 = new DDP();
		String cmdName = "ExampleCmdName";
		Map<String, String> preCmd = new HashMap<String, String>();
		preCmd.put("key1", "value1");
		preCmd.put("key2", "value2");
		preCmd.put("key3", "value3");
		String cmd2 = ddp2.mapToString(cmdName, preCmd);
		byte[] ddpCmd2 = ddp.encode(cmd2);
		Map<String, String> result2 = ddp2.decode(ddpCmd2);
		System.out.println(result2.toString());
	}

}
