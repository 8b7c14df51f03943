/*
 * Checks DDP's framing round trip: encode wraps a space-separated command in a header, a
 * three-digit length, a checksum and a tail, and decode turns a frame back into a map. A good
 * frame gives code "1", the command as msg, and the command name and values under their keys. A
 * bad frame gives code "0" and a fixed message in place of the values.
 */
package hit.ddp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DDPTest {
	/**
	 * CMD is 36 characters long, which is why FRAME carries "036" after the header. The trailing
	 * space counts as part of the payload.
	 */
	private static final String CMD = "ExampleCmdName value1 value2 value3 ";
	private static final String FRAME = "EB90036" + CMD + "376726417155AA";

	private final DDP ddp = new DDP();

	private Map<String, String> decode(String frame) {
		return ddp.decode(frame.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void encodeFramesCommandWithLengthAndCrc() {
		assertArrayEquals(FRAME.getBytes(StandardCharsets.UTF_8), ddp.encode(CMD));
	}

	@Test
	public void decodeUnwrapsFrameIntoKeys() {
		Map<String, String> result = decode(FRAME);
		assertEquals("1", result.get("code"));
		assertEquals(CMD, result.get("msg"));
		assertEquals("ExampleCmdName", result.get("CmdName"));
		assertEquals("value1", result.get("key1"));
		assertEquals("value2", result.get("key2"));
		assertEquals("value3", result.get("key3"));
	}

	@Test
	public void decodeRejectsCrcMismatch() {
		// Swapping one payload character keeps the length and framing valid, so only the checksum
		// comparison can fail.
		Map<String, String> result = decode(FRAME.replace("value2", "valueX"));
		assertEquals("0", result.get("code"));
		assertEquals("CRC校验失败", result.get("msg"));
		assertFalse(result.containsKey("key1"));
	}

	@Test
	public void decodeRejectsMalformedFrame() {
		// Each case breaks one part of the frame: the header is missing, the tail is missing, the
		// frame is too short, the length is not a number, or the length runs past the payload.
		assertEquals("解析错误", decode(FRAME.substring(4)).get("msg"));
		Map<String, String> noTail = decode(FRAME.substring(0, FRAME.length() - 4));
		assertEquals("0", noTail.get("code"));
		assertEquals("解析错误", noTail.get("msg"));
		assertEquals("解析错误", decode("EB901255AA").get("msg"));
		assertEquals("解析错误", decode("EB90abcdef55AA").get("msg"));
		assertEquals("解析错误", decode("EB90099abc55AA").get("msg"));
		// The frame is well formed, yet it is still rejected because decode does not list this
		// command name.
		Map<String, String> unlisted = ddp.decode(ddp.encode("OtherCmdName value1 "));
		assertEquals("0", unlisted.get("code"));
		assertEquals("解析错误", unlisted.get("msg"));
	}

	@Test
	public void mapToStringFollowsKeyListOrderAndWritesMissingAsNull() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("key3", "value3");
		para.put("key1", "value1");
		// key2 is absent, so its slot is written as "null".
		assertEquals("ExampleCmdName value1 null value3 ", ddp.mapToString("ExampleCmdName", para));
	}

	@Test
	public void stringToMapReadsValuesByKey() {
		Map<String, String> result = ddp.stringToMap(CMD);
		// The four entries are CmdName plus key1 to key3.
		assertEquals(4, result.size());
		assertEquals("ExampleCmdName", result.get("CmdName"));
		assertEquals("value1", result.get("key1"));
		assertEquals("value3", result.get("key3"));
	}
}
