/*
 * Converts between bytes and standard Base64 text, using a 64-character alphabet with '=' padding.
 * encode turns each 3-byte block into four characters and inserts a space after every 15 blocks.
 * decodeToStream skips whitespace between blocks, so decode can read that output back, collecting
 * the bytes in memory.
 */
package com.chuanglan.shanyan_sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BSE64处理类
 * 
 */
public class BASE64Commom {

	/** 编码格式 **/
	private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * 将字符转化为int类型编码，0~63
	 */
	private static int charToIndex(char ch) {
		int r = 0;
		if (ch >= 'A' && ch <= 'Z')
			r = (ch - 'A');
		else if (ch >= 'a' && ch <= 'z')
			r = (ch - 'a' + 26);
		else if (ch >= '0' && ch <= '9')
			r = (ch - '0' + 26 + 26);
		else {
			switch (ch) {
			case '+':
				r = 62;
				break;
			case '/':
				r = 63;
				break;
			// Padding counts as zero bits, and decodeToStream stops before writing the bytes it
			// stands for.
			case '=':
				r = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + ch);
			}
		}
		return r;
	}

	/**
	 * 将BASE64字符转化数据写入指定输出流
	 *
	 * @param encoded
	 *            base64字符串
	 * @param stream
	 *            输出流
	 * @throws IOException
	 */
	private static void decodeToStream(String encoded, OutputStream stream)
			throws IOException {
		int i = 0;
		int len = encoded.length();
		while (true) {
			// Whitespace is skipped only before a four-character group. Each group must be
			// complete, or charAt past the end throws.
			while (i < len
					&& (encoded.charAt(i) <= ' ' || encoded.charAt(i) == '\n'))
				i++;

			if (i == len)
				break;
			int tri = (charToIndex(encoded.charAt(i)) << 18)
					+ (charToIndex(encoded.charAt(i + 1)) << 12)
					+ (charToIndex(encoded.charAt(i + 2)) << 6)
					+ (charToIndex(encoded.charAt(i + 3)));
			stream.write((tri >> 16) & 255);
			// A single '=' at the end of a group yields two bytes, and "==" yields one.
			if (encoded.charAt(i + 2) == '=')
				break;
			stream.write((tri >> 8) & 255);
			if (encoded.charAt(i + 3) == '=')
				break;
			stream.write(tri & 255);
			i += 4;
		}
	}

	/**
	 * BASE64数据解码
	 *
	 * @param str
	 *            加密数据
	 * @return 解密后的数据
	 */
	public static byte[] decode(String str) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeToStream(str, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}

	/**
	 * BASE64数据编码
	 *
	 * @param ary
	 *            原数据
	 * @return 加密后的数据
	 */
	public static String encode(byte[] ary) {
		int toEncodeLen = ary.length;
		StringBuffer sb = new StringBuffer((ary.length * 3) / 2);
		int i = 0;
		// j is the last index where a full 3-byte group can start. For 5 bytes, j is 2, so one
		// group runs and i ends at 3, which is j+1, and the two-byte tail follows. For empty
		// input, j is -3, no branch matches, and the result is an empty string.
		int j = i + toEncodeLen - 3;
		int cc = 0;
		while (i <= j) {
			int b1 = ary[i++] & 0xff;
			int b2 = ary[i++] & 0xff;
			int b3 = ary[i++] & 0xff;
			sb.append(alphabet[(b1 >> 2) & 0x3f]);
			sb.append(alphabet[((b1 << 4) | (b2 >> 4)) & 0x3f]);
			sb.append(alphabet[((b2 << 2) | (b3 >> 6)) & 0x3f]);
			sb.append(alphabet[b3 & 0x3f]);
			cc++;
			// A space follows every 15th full group, which is every 60 characters. The padded tail
			// group is not counted.
			if (cc > 14) {
				sb.append(" ");
				cc = 0;
			}
		}

		if (i == j + 1) {
			int b1 = ary[i++] & 0xFF;
			int b2 = ary[i++] & 0xFF;
			sb.append(alphabet[(b1 >> 2) & 0x3F]);
			sb.append(alphabet[((b1 << 4) | (b2 >> 4)) & 0x3F]);
			sb.append(alphabet[((b2 << 2)) & 0x3F]);
			sb.append("=");
		} else if (i == j + 2) {
			int b1 = ary[i++] & 0xFF;
			sb.append(alphabet[(b1 >> 2) & 0x3F]);
			sb.append(alphabet[((0) | (b1 << 4)) & 0x3F]);
			sb.append("==");
		}
		return sb.toString();
	}
}
