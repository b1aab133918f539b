/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding, using a 32-byte key whose
 * first 16 bytes also serve as the IV. The four String wrappers convert text to UTF-8 bytes, call
 * encrypt or decrypt, and carry the ciphertext through Base64 without line wraps. The
 * WithKeyBase64 pair also takes the key as Base64. Failures come back as empty results, not
 * exceptions. getRandom stands apart and builds random strings of letters and digits.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES对称加密算法
 */
public class AESUtil {

	public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";

	public static final String CHAR_ENCODING = "UTF-8";

	/**
	 * Shared by every getRandom call.
	 */
	public static SecureRandom random = new SecureRandom();

	/**
	 * 生成大小写和数字的随机数
	 */
	public static String getRandom(int size) {
		StringBuilder sb = new StringBuilder();
		int cycles = size;
		for (int i = 0; i < cycles; i++) {
			// Each character is a digit or a letter with even odds, and a letter is upper or lower
			// case with even odds; for example c = 65 and radom = 3 give 'D'. A size of zero or
			// less gives "".
			int sign = random.nextInt(2) % 2;
			if (sign == 0) {
				int c = random.nextInt(2) % 2 == 0 ? 65 : 97;
				int radom = random.nextInt(26);
				sb.append((char) (radom + c));
			} else {
				sb.append(Integer.toString(random.nextInt(10)));
			}
		}
		return sb.toString();
	}

	/**
	 * AES (256bit) 加密
	 *
	 * @param byteArrayInputToEncrypt 加密原文。
	 * @param keyBytesInput           密钥。32Bytes。
	 * @return 加密后的byte[]。失败时返回byte[0]。
	 */
	public static byte[] encrypt (byte[] byteArrayInputToEncrypt, byte[] keyBytesInput) {
		// 验证参数值。
		if (byteArrayInputToEncrypt == null || byteArrayInputToEncrypt.length == 0) {
			return new byte[0];
		}
		if (keyBytesInput == null || keyBytesInput.length == 0) {
			return new byte[0];
		}
		// Only 32-byte keys pass, which gives AES-256; any other length returns an empty array
		// without throwing.
		if (keyBytesInput.length != 32) {
			return new byte[0];
		}
		try {
			// 固定化密钥
			byte[] keyBytes = new SecretKeySpec(keyBytesInput, "AES").getEncoded();
			// 生成密钥
			SecretKeySpec secKey = new SecretKeySpec(keyBytes, "AES");
			//获得加密对象。
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
			// 取出key的左半部分作为iv
			byte[] ivParameterSpecData = Arrays.copyOfRange(keyBytesInput, 0, keyBytesInput.length/2);
			// Half of a 32-byte key is 16 bytes, the AES block size that CBC needs for its IV;
			// decrypt derives it the same way, which is what lets it undo encrypt.
			IvParameterSpec ivSpec = new IvParameterSpec(ivParameterSpecData);
			// PKCS5 padding always adds 1 to 16 bytes, so 5 input bytes encrypt to 16 and 16 input
			// bytes to 32; an empty result can therefore only mean failure.
			cipher.init(Cipher.ENCRYPT_MODE,secKey,ivSpec);
			// 加密结果。
			byte[] byteArrayOutputResult = cipher.doFinal(byteArrayInputToEncrypt);
			// 返回加密结果。
			return byteArrayOutputResult;
		}
		catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
	/**
	 * AES (256bit) 解密
	 *
	 * @param byteArrayInputToDecrypt 解密密文。
	 * @param keyBytesInput           密钥。32Bytes。
	 * @return 解密后的byte[]。失败时返回byte[0]。
	 */
	public static byte[] decrypt (byte[] byteArrayInputToDecrypt, byte[] keyBytesInput) {
		// 验证参数值。
		if (byteArrayInputToDecrypt == null || byteArrayInputToDecrypt.length == 0) {
			return new byte[0];
		}
		if (keyBytesInput == null || keyBytesInput.length == 0) {
			return new byte[0];
		}
		if (keyBytesInput.length != 32) {
			return new byte[0];
		}
		try {
			// 固定化密钥
			byte[] keyBytes = new SecretKeySpec(keyBytesInput, "AES").getEncoded();
			// 生成密钥
			SecretKeySpec secKey = new SecretKeySpec(keyBytes, "AES");
			//获得解密对象。
			Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
			// 取出key的左半部分作为iv
			byte[] ivParameterSpecData = Arrays.copyOfRange(keyBytesInput, 0, keyBytesInput.length/2);
			IvParameterSpec ivSpec = new IvParameterSpec(ivParameterSpecData);
			cipher.init(Cipher.DECRYPT_MODE,secKey,ivSpec);
			// 解密结果。
			byte[] byteArrayOutputResult = cipher.doFinal(byteArrayInputToDecrypt);
			// 返回解密结果。
			return byteArrayOutputResult;
		}
		catch (Exception e) {
			// Ciphertext whose length is not a multiple of 16 is rejected here with an exception
			// and yields an empty array.
			e.printStackTrace();
			return new byte[0];
		}
	}
	public static String encryptToBase64 (String input, String key){
		byte[] result = new byte[0];
		try {
			// The key string must be exactly 32 bytes in UTF-8, for example 32 ASCII characters;
			// otherwise encrypt returns an empty array, which Base64 turns into "".
			result = encrypt(input.getBytes("UTF-8"),key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return new String(Base64.encode(result, Base64.NO_WRAP));
	}

	public static String decryptFromBase64 (String input, String key){
		// Base64 text reads the same in the platform default charset; a failed decrypt gives an
		// empty array and therefore "".
		byte[] inputBytes = Base64.decode(input.getBytes(), Base64.NO_WRAP);
		byte[] result = new byte[0];
		try {
			result = decrypt(inputBytes,key.getBytes("UTF-8"));
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String encryptWithKeyBase64 (String input, String keyBase64){
		byte[] result = new byte[0];
		try {
			// Here the key must decode from Base64 to 32 bytes, for example a 44-character string
			// ending in one '='.
			result = encrypt(input.getBytes("UTF-8"), Base64.decode(keyBase64.getBytes(), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return new String(Base64.encode(result, Base64.NO_WRAP));
	}

	public static String decryptWithKeyBase64 (String input, String keyBase64){
		byte[] inputBytes = Base64.decode(input.getBytes(), Base64.NO_WRAP);
		byte[] result = new byte[0];
		try {
			result = decrypt(inputBytes, Base64.decode(keyBase64.getBytes(), Base64.NO_WRAP));
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
