package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	// Constants
	public static final String AES_CBC_TRANSFORM = "AES/CBC/NoPadding";
	public static final String AES_ALGORITHM = "AES";
	
	public static final String TDES_CBC_TRANSFORM = "DESede/CBC/PKCS5Padding";
	public static final String TDES_ALGORITHM = "DESede";

	public static final String DES_CBC_TRANSFORM = "DES/CBC/PKCS5Padding";
	public static final String DES_ALGORITHM = "DES";
	
	public static final int KEY_SIZE = 2048;

	// Encoder Charset
	public static final String CHARSET = "UTF-8";
	
	public static CryptoUtil instance;
	
	public static CryptoUtil create() {
		return new CryptoUtil();
	}
	
	public static CryptoUtil getInstance() {
		instance = create();
		return instance;
	}
	 
	/**
	 * Triple DES 알고리즘으로 암호화 하는 함수
	 * @param key 암호를 위한 키값
	 * @param data 평문 데이터 문자열
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	public String encryptTripleDes(String key, String data) {
		String out = null;
		try {
			SecretKey deskey = buildTripleDesKey(key);
 			IvParameterSpec zeroiv = new IvParameterSpec(buildDesIv(key));
			Cipher cipher = Cipher.getInstance(TDES_CBC_TRANSFORM);
			cipher.init(Cipher.ENCRYPT_MODE, deskey, zeroiv);
			byte[] plainBytes = data.getBytes(CHARSET);
			byte[] encryptedBytes = cipher.doFinal(plainBytes);
			
			out = toHex(encryptedBytes);
			
			java.util.Arrays.fill(encryptedBytes, (byte) 0);
			java.util.Arrays.fill(plainBytes, (byte) 0);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		return out;
	}
	
	/**
	 * Triple DES 알고리즘으로 복호화 하는 함수
	 * @param key 암호를 위한 키값
	 * @param data 암호화 데이터 문자열
	 * @return 복호화된 평문 데이터 문자열
	 * @throws CryptoException 
	 */
	public String decryptTripleDes(String key, String data) throws CryptoException {
		String out = null;
		try {
			SecretKey deskey = buildTripleDesKey(key);
			IvParameterSpec zeroiv = new IvParameterSpec(buildDesIv(key));
			Cipher cipher = Cipher.getInstance(TDES_CBC_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, deskey, zeroiv);
			byte[] encryptedBytes = hexToBytes(data);
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
			out = new String(decryptedBytes, CHARSET);
			
			java.util.Arrays.fill(decryptedBytes, (byte) 0);
			java.util.Arrays.fill(encryptedBytes, (byte) 0);
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
		return out;
	}
	
	/**
	 * SEED128 을 이용하여 평문데이터를 암호화하는 함수
	 * 
	 * @param key 암호를 위한 키값
	 * @param data 평문 데이터 문자열
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	private String encryptSeed(String key, String data) {
		return SeedCipher.encrypt(key, data);
		
	}
	
	/**
	 * SEED128 을 이용하여 암호화된 데이터를 복호화하는 함수
	 * 
	 * @param key 암호를 위한 키값
	 * @param data 암호화 데이터 문자열
	 * @return 복호화된 평문 데이터 문자열
	 * @throws UnsupportedEncodingException
	 * @throws CryptoException
	 */
	private String decryptSeed(String key, String data) throws UnsupportedEncodingException, CryptoException {
		return SeedCipher.decrypt(key, data);
	}
	
	/**
	 * SHA 계열(SHA1, SHA256, SHA384, SHA512) 해시로 평문데이터를 암호화 하는 함수
	 * @param type 해시 타입
	 * @param data 평문 데이터 문자열
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	private String digestSha(CipherType type, String data) {
		String out = null;
		byte[] hashValue = null;
		try {
			MessageDigest md = MessageDigest.getInstance(type.equals(CipherType.SHA1) ? "SHA" : type.name().replace("SHA", "SHA-"));
			byte[] bytes = data.getBytes(CHARSET);
			
			hashValue = md.digest(bytes);
			out = toHex(hashValue);
			
			Arrays.fill(hashValue, (byte) 0);
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}

		return out;
	}
	
	/**
	 * 지정된 암호화 타입으로 입력된 문자열을 암호화한다.
	 * @param cipherType 암화화 타입
	 * @param key 암호를 위한 키값
	 * @param data 평문 데이터 문자열
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	public String encrypt(CipherType cipherType, String key, String data) {
		if (cipherType == CipherType.MD5  || 
			cipherType == CipherType.SHA1 || 
			cipherType == CipherType.SHA256 || 
			cipherType == CipherType.SHA384 || 
			cipherType == CipherType.SHA512) {
			if (data == null) {
				return "";
			}
		} else if (key == null || data == null) {
			return "";
		}
		
		return encryptByType(cipherType, key, data);
	}
	
	/**
	 * 암호화 처리된 데이터를 지정된 암호화 타입으로 복호화 한다.
	 * @param cipherType 복호화 타입
	 * @param key 암호를 위한 키값
	 * @param data 암호화 데이터 문자열
	 * @return 복호화된 평문 데이터 문자열
	 * @throws CryptoException 
	 * @throws UnsupportedEncodingException 
	 */
	public String decrypt(CipherType cipherType, String key, String data) throws UnsupportedEncodingException, CryptoException {
		return decryptByType(cipherType, key, data);
	}
	
	/**
	 * JCE Provider를 등록한다. IBM JCE Provider를 먼저 시도하고,
	 * 실패한 경우에는 SunJCE Provider를 등록한다.
	 */
	private void registerProvider() {
		try {
			Security.addProvider((Provider) Class.forName(
					"com.ibm.crypto.provider.IBMJCE").newInstance());
		} catch (Exception e) {
			try {
				Security.addProvider((Provider) Class.forName(
						"com.sun.crypto.provider.SunJCE").newInstance());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 평문 키값을 AES 암호를 위해 사용될 수 있도록 변환하는 함수
	 * @param key 암호를 위한 키값
	 * @param cipherType AES 암호의 벗수 (AES128, AES192, AES256)
	 * @return 암호를 위해 변환된 키 객체
	 * @throws UnsupportedEncodingException
	 */
	private Key buildKey(String key, CipherType cipherType) throws UnsupportedEncodingException {
		byte[] keyBytes = null;
		int keysize = 24;
		if (cipherType.equals(CipherType.AES128)) {
			keysize = 16;
			keyBytes = new byte[16];
		} else if (cipherType.equals(CipherType.AES192)) {
			keysize = 24;
			keyBytes = new byte[24];
		} else {
			keysize = 32;
			keyBytes = new byte[32];
		}
		
		if (key.getBytes(CHARSET).length < keysize) {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, keyBytes, 0, bytes.length);
			
			for (int i = bytes.length; i < keysize; i++) {
				keyBytes[i] = 0x20;
			}
			
			Arrays.fill(bytes, (byte) 0);
		} else {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, keyBytes, 0, keysize);
			
			Arrays.fill(bytes, (byte) 0);
		}
		
		Key aesKey = new SecretKeySpec(keyBytes, AES_ALGORITHM);
		Arrays.fill(keyBytes, (byte) 0);
		
		return aesKey;
	}
	
	/**
	 * AES 암호를 위해 사용될 IV값을 생성
	 * 
	 * @param key 암호를 위한 키값
	 * @return 암호를 위해 사용될 IV 배열
	 * @throws UnsupportedEncodingException
	 */
	private byte[] buildAesIv(String key) throws UnsupportedEncodingException {
		byte[] keyIvBytes = new byte[16];
		if ( key.getBytes(CHARSET).length < 16 ) {
			byte[] bytes = key.getBytes(CHARSET);
			for (int i=0; i<bytes.length; i++) {
				keyIvBytes[i] = bytes[i];
			}
			
			// pad with spaces
			for (int i=bytes.length; i<16; i++) {
				keyIvBytes[i] = 0x20;
			}
			
			Arrays.fill(bytes, (byte) 0);
		} else {
			byte[] bytes = key.getBytes(CHARSET);
			for (int i=0; i<16; i++) {
				keyIvBytes[i] = bytes[i];
			}
			
			Arrays.fill(bytes, (byte) 0);
		}
		
		return keyIvBytes;
	}
	
	/**
	 * 평문 키값을 DES 암호를 위해 사용될 수 있도록 변환하는 함수
	 * @param key 암호를 위한 키값
	 * @return 암호를 위해 변환된 키 객체
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private SecretKey buildTripleDesKey(String key) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] tempKeyBytes = new byte[24];
		if (key.getBytes(CHARSET).length < 24) {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, tempKeyBytes, 0, bytes.length);
			for (int i = bytes.length; i < 24; i++) {
				tempKeyBytes[i] = 0x20;
			}
			
			Arrays.fill(bytes, (byte) 0);
		} else {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, tempKeyBytes, 0, 24);
			
			Arrays.fill(bytes, (byte) 0);
		}

		DESedeKeySpec tempDesKeySpec = new DESedeKeySpec(tempKeyBytes);
		SecretKeyFactory tempFactory = SecretKeyFactory.getInstance(TDES_ALGORITHM);
		SecretKey tmpKey = tempFactory.generateSecret(tempDesKeySpec);
		Arrays.fill(tempKeyBytes, (byte) 0);
		return tmpKey;
	}
	
	/**
	 * 지정된 type의 암호화를 수행
	 * @param type 암호 블록 모드
	 * @param key 암호를 위한 키값
	 * @param data 암호화 데이터 문자열
	 * @return 입력된 타입에 따라 암호화된 HEX형식 문자열
	 */
	public String encryptByType(CipherType type, String key, String data) {
		if (type.equals(CipherType.DES)) {
			return encryptDes(key, data);
		} else if (type.equals(CipherType.AES128) || type.equals(CipherType.AES192) || 
				type.equals(CipherType.AES256)) {
			return encryptAes(key, data, type);
		} else if (type.equals(CipherType.SEED128)) {
			return this.encryptSeed(key, data);
		} else if (type.equals(CipherType.TDES)) {
			return encryptTripleDes(key, data);
		} else if (type.equals(CipherType.SHA1) || type.equals(CipherType.SHA256) ||
				type.equals(CipherType.SHA384) || type.equals(CipherType.SHA512)) {
			return digestSha(type, data);
		} else {
			return "";
		}
	}
	
	/**
	 * 지정된 암호화 타입에 따라 암호화된 데이터를 복호화하는 함수
	 * 
	 * @param type 복호화 타입
	 * @param key 암호를 위한 키값
	 * @param encryptedData 암호화 데이터 문자열
	 * @return 복호화된 평문 데이터 문자열
	 * @throws CryptoException
	 * @throws UnsupportedEncodingException
	 */
	public String decryptByType(CipherType type, String key, String encryptedData) throws UnsupportedEncodingException, CryptoException {
		String out = "";
		
		if (key != null && !"".equals(key) && encryptedData != null && !"".equals(encryptedData)) {
			if (type.equals(CipherType.DES)) {
				out = decryptDes(key, encryptedData);
			} else if (type.equals(CipherType.AES128) || type.equals(CipherType.AES192) || 
					type.equals(CipherType.AES256)) {
				out = decryptAes(key, encryptedData, type);
			} else if (type.equals(CipherType.SEED128)) {
				out = decryptSeed(key, encryptedData);
			} else if (type.equals(CipherType.TDES)) {
				out = decryptTripleDes(key, encryptedData);
			}
		}
		return out;
	}
	
	/**
	 * AES를 이용하여 평문데이터를 암호화하는 함수
	 * @param key 암호를 위한 키값
	 * @param data 평문 데이터 문자열
	 * @param cipherType AES 암호의 벗수 (AES128, AES192, AES256)
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	private String encryptAes(String key, String data, CipherType cipherType) {
		String out = null;
		
		try {
			Key keySpec = buildKey(key, cipherType);
			IvParameterSpec ivSpec = new IvParameterSpec(buildAesIv(key));
			Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			
			byte[] plainBytes = data.getBytes(CHARSET);
			
			// NoPadding 변환을 사용하므로 16Byte 단위 패딩을 직접 수행한다.
			byte[] paddedData = null;
			{
				// 입력 데이터가 16Byte의 배수가 될때 값을 변환할 필요 없으며 
				// 16Byte의 배수가 아닌 경우에만 값을 변환해야 한다.
				if ( (plainBytes.length % 16) == 0) {
					paddedData = new byte[plainBytes.length];
				} else {
					paddedData = new byte[( (plainBytes.length / 16) + 1) * 16];
				}
				
				int paddedDataSize = paddedData.length;
				for (int i=0; i<paddedDataSize; i++) {
					if (i < plainBytes.length) {
						paddedData[i] = plainBytes[i];
					} else {
						int value = paddedDataSize - i;
						while (i < paddedDataSize) {
							paddedData[i] = (byte)value;
							i++;
						}
						break;
					}
				}
				
				if (paddedData[paddedData.length - 1] == 0) {
					int begin = 0;
					int k = paddedData.length - 1;
					while ((k > 0) && (paddedData[k] == 0)) {
						begin = k;
						k--;
					}
					if (begin > 0) {
						int pad = paddedData.length - begin;
						while (begin < paddedData.length) {
							paddedData[begin] = (byte) pad;
							begin++;
						}
					}
				}
			}
			
			byte[] encrypted = cipher.doFinal(paddedData);
			
			out = toHex(encrypted);
			
			Arrays.fill(paddedData, (byte) 0);
			Arrays.fill(plainBytes, (byte) 0);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return out;
	}
	
	/**
	 * AES를 이용하여 암호화된 데이터를 복호화하는 함수
	 * @param key 암호를 위한 키값
	 * @param encryptedData 암호화된 HEX형식 데이터 문자열
	 * @param cipherType AES 암호의 벗수 (AES128, AES192, AES256)
	 * @return 복호화된 평문 데이터 문자열
	 * @throws CryptoException
	 */
	private String decryptAes(String key, String encryptedData, CipherType cipherType) throws CryptoException {
		String out = "";
		try {
			Key keySpec = buildKey(key, cipherType);
			IvParameterSpec ivSpec = new IvParameterSpec(buildAesIv(key));
			Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			
			byte[] encryptedBytes = hexToBytes(encryptedData);
			
			byte[] decrypted = cipher.doFinal(encryptedBytes);
			
			int realDataSize = 0;
			{
				// 끝에 붙은 패딩 바이트를 제거한다. 패딩은 그 길이 값으로 채운 padNum개의 바이트이며,
				// 아니면 데이터의 일부다.
				byte padNum = decrypted[decrypted.length - 1];
				if ((padNum > 0) && (padNum < 16)) {
					int k = decrypted.length - 1;
					while(k >= decrypted.length - padNum) {
						if (decrypted[k] == padNum) {
							k--;
						} else {
							padNum = 0;
							break;
						}
					}
				} else {
					padNum = 0;
				}
				
				String value = new String(decrypted, CHARSET);
				realDataSize = value.length() - padNum;
				value = value.substring(0, realDataSize);
				out = value;
			}
			Arrays.fill(decrypted, (byte) 0);
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
		return FileStore.replaceAll(out, "\\u0000", "");
	}
	
	/**
	 * 평문 키값을 DES 암호를 위해 사용될 수 있도록 변환하는 함수
	 * @param key 암호를 위한 키값
	 * @return 암호를 위해 변환된 키 객체
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private SecretKey buildDesKey(String key) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] tempKeyBytes = new byte[8];
		if (key.getBytes(CHARSET).length < 8) {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, tempKeyBytes, 0, bytes.length);
			
			// pad with spaces
			for (int i = bytes.length; i < 8; i++) {
				tempKeyBytes[i] = 0x20;
			}
			
			Arrays.fill(bytes, (byte) 0);
		} else {
			byte[] bytes = key.getBytes(CHARSET);
			System.arraycopy(bytes, 0, tempKeyBytes, 0, 8);
			
			Arrays.fill(bytes, (byte) 0);
		}

		DESKeySpec tempDesKeySpec = new DESKeySpec(tempKeyBytes);
		SecretKeyFactory tempFactory = SecretKeyFactory.getInstance(DES_ALGORITHM);
		SecretKey tmpKey = tempFactory.generateSecret(tempDesKeySpec);
		Arrays.fill(tempKeyBytes, (byte) 0);
		return tmpKey;
	}
	
	/**
	 * DES 암호를 위해 사용될 IV값을 생성
	 * @param key 암호를 위한 키값
	 * @return 암호를 위해 사용될 IV 배열
	 * @throws UnsupportedEncodingException
	 */
	private byte[] buildDesIv(String key) throws UnsupportedEncodingException {
		byte[] keyIvBytes = new byte[8];
		if ( key.getBytes(CHARSET).length < 8 ) {
			byte[] bytes = key.getBytes(CHARSET);
			for (int i=0; i<bytes.length; i++) {
				keyIvBytes[i] = bytes[i];
			}
			
			// pad with spaces
			for (int i=bytes.length; i<8; i++) {
				keyIvBytes[i] = 0x20;
			}
			
			Arrays.fill(bytes, (byte) 0);
		} else {
			byte[] bytes = key.getBytes(CHARSET);
			for (int i=0; i<8; i++) {
				keyIvBytes[i] = bytes[i];
			}
			
			Arrays.fill(bytes, (byte) 0);
		}
		
		return keyIvBytes;
	}
	
	/**
	 * DES를 이용하여 평문데이터를 암호화하는 함수
	 * @param key 암호를 위한 키값
	 * @param data 평문 데이터 문자열
	 * @return HEX형식으로 변환된 암호화 데이터 문자열
	 */
	private String encryptDes(String key, String data) {
		String out = null;
		try {
			SecretKey deskey = buildDesKey(key);
 			IvParameterSpec zeroiv = new IvParameterSpec(buildDesIv(key));
			Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORM);
			cipher.init(Cipher.ENCRYPT_MODE, deskey, zeroiv);
			byte[] plainBytes = data.getBytes(CHARSET);
			byte[] encryptedBytes = cipher.doFinal(plainBytes);
			
			out = toHex(encryptedBytes);
			
			java.util.Arrays.fill(encryptedBytes, (byte) 0);
			java.util.Arrays.fill(plainBytes, (byte) 0);
		} catch (Exception e) {
			throw sneakyThrow(new CryptoException(e.toString()));
		}
		return out;
	}
	
	/**
	 * DES를 이용하여 암호화된 데이터를 복호화하는 함수
	 * @param key 암호를 위한 키값
	 * @param encryptedData 암호화된 HEX형식 데이터 문자열
	 * @return 복호화된 평문 데이터 문자열
	 * @throws CryptoException
	 */
	private String decryptDes(String key, String encryptedData) throws CryptoException {
		String out = null;
		try {
			SecretKey deskey = buildDesKey(key);
			IvParameterSpec zeroiv = new IvParameterSpec(buildDesIv(key));
			Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, deskey, zeroiv);
			
			byte[] encryptedBytes = hexToBytes(encryptedData);
			
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
			out = new String(decryptedBytes, CHARSET);
			
			java.util.Arrays.fill(decryptedBytes, (byte) 0);
			java.util.Arrays.fill(encryptedBytes, (byte) 0);
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
		return out;
	}
	
	/**
	 * HEX형식의 값을 바이트 배열로 변환하는 함수
	 * @param strHex 변환대상 문자열
	 * @return HEX에 해당하는 값을 바이트로 변환한 바이트 배열 
	 */
	private byte[] hexToBytes(String strHex) {
		boolean plusFlag = (replaceAll(strHex.toUpperCase().replace(' ', '+'), "%2B", "+").indexOf("+") > 0);
		if (plusFlag) {
			String[] strbuf = FileStore.split(strHex.toUpperCase(), "+");
			byte[] reVal = new byte[strbuf.length];
			for(int i=0; i<strbuf.length; i++){
				reVal[i] = (byte) hexByte(strbuf[i]);
			}
			return reVal;
		} else {
			int strLen = strHex.length() / 2;
			byte[] reVal = new byte[strLen];
			for(int i=0; i<strLen; i++){
				String stemp = strHex.substring(i * 2, i * 2 + 2);
				reVal[i] = (byte) hexByte(stemp);
			}
			
			return reVal;
		}
	}
	
	/**
	 * HEX형식의 문자값을 바이트로 변환하는 함수
	 * @param hex 변환대상 문자열
	 * @return 변환된 바이트
	 */
	private byte hexByte(String hex){
		char[] hexChar = hex.toUpperCase().toCharArray();
		byte byteVal = 0;

		for(int i=0; i<hexChar.length; i++){
			switch(i){
				case 0:
					byteVal += (byte) (hexChar[i] < 65 ? (((hexChar[i] - 48) * 16)) : (((hexChar[i] - 65 + 10) * 16)));
					break;
				case 1:
					byteVal += (byte) (hexChar[i] < 65 ? (hexChar[i] - 48) : (hexChar[i] - 65 + 10));
					break;
				default :
					byteVal = 0;
			}
		}
		return byteVal;
	}
	
	private int safeIndexOf(String str, String match, int start) {
		if (str != null) {
			try {
				return str.indexOf(match, start);
			} catch (NullPointerException npe){
				return -1;
			}
		}
		return -1;
	}
	
	private String safeSubstring(String str, int begin, int end){
		if (str != null) {
			try {
				return str.substring(begin, end);
			} catch (IndexOutOfBoundsException e){
				return null;
			}
		}

		return null;
	}
	
	private String replaceRange(String str, int begin, int range, String replace) {
		if (str != null) {
			return safeSubstring(str, 0, begin) + replace + safeSubstring(str, begin + range, str.length());
		} else {
			return null;
		}

	}
	
	private String replaceAll(String str, String findStr, String replaceStr) {
		if (str != null && findStr != null && replaceStr != null) {
			String tmp = str;
			int offset = 0;
			boolean isFinished = false;
			while (offset < tmp.length()) {
				int find = safeIndexOf(tmp, findStr,offset);

				if(find == -1){
					break;
				}

				tmp = replaceRange(tmp, find,findStr.length(),replaceStr);

				if (tmp != null) {
					offset = find + replaceStr.length();
				} else {
					isFinished = true;
					break;
				}
			}
			if ( !isFinished ) {
				return tmp;
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 바이트 배열을 HEX형식 문자열로 변환하는 함수
	 * @param byteData 바이트 배열
	 * @return 바이트 배열에 대한 HEX형식 문자열
	 */
	private String toHex(byte[] byteData) {
		StringBuffer strHex = new StringBuffer(byteData.length * 3);
		String strTmp = null;
		for (int i = 0; i < byteData.length; i++) {
			if (byteData[i] < 0) {
				strTmp = Integer.toHexString(byteData[i] + 256).toLowerCase();
			} else {
				strTmp = Integer.toHexString(byteData[i]).toLowerCase();
			}
			if (strTmp.length() < 2) {
				strHex.append("0" + strTmp);
			} else {
				strHex.append(strTmp);
			}
		}
		
		return strHex.toString(); 
	}

	/**
	 * 검사 예외를 선언 없이 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
// [EOF]
