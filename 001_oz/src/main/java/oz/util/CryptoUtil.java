package oz.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oz.export.stream.CachedMemoryStream;

/**
 * MD5 helpers, a keyed stream transform and AES/CBC encryption.
 */
public class CryptoUtil
{

    /**
     * Applies a keyed stream transform to a copy of {@code in}. The
     * transform key is the first 10 bytes of
     * MD5(key[0..4] || annotTag LE (3 bytes) || 0x00 || 0x00).
     * Empty input is returned unchanged.
     */
    public static byte[] transformCopy(byte[] key, int annotTag, byte[] in)
    {
        // Empty input returns the caller's own array, not a copy.
        if (in.length < 1)
        {
            return in;
        }
        byte[] result = new byte[in.length];
        System.arraycopy(in, 0, result, 0, in.length);

        // Build the 10-byte derivation buffer.
        ByteBuffer bb = ByteBuffer.allocate(10);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // key must hold at least 5 bytes, or this put throws.
        bb.put(key, 0, 5);
        // putInt writes bytes 5..8 little-endian, and byte 8 is then zeroed, so only the low 3
        // bytes of annotTag remain. For example, 0x01020304 gives 04 03 02 00 00.
        bb.putInt(5, annotTag);
        bb.put(8, (byte) 0);
        bb.put(9, (byte) 0);

        // Transform key = first 10 bytes of MD5(buf).
        byte[] buf = bb.array();
        ByteBuffer keyBB = ByteBuffer.allocate(10);
        byte[] keystream = md5(buf);
        // If md5 returned an empty array, this put throws.
        keyBB.put(keystream, 0, 10);
        byte[] xorKey = keyBB.array();

        Rc4Cipher rc4 = new Rc4Cipher(xorKey);
        rc4.apply(result);
        return result;
    }

    /**
     * Same transform as {@link #transformCopy}, applied in place to the
     * used part of the stream's buffer.
     */
    public static void transformInPlace(byte[] key, int annotTag, CachedMemoryStream buf)
    {
        if (buf.getSize() == 0)
        {
            return;
        }

        ByteBuffer tmpKey = ByteBuffer.allocate(10);
        tmpKey.order(ByteOrder.LITTLE_ENDIAN);
        tmpKey.put(key, 0, 5);
        tmpKey.putInt(5, annotTag);
        tmpKey.put(8, (byte) 0);
        tmpKey.put(9, (byte) 0);

        // Transform key: first 10 bytes of MD5 over the 10-byte input.
        byte[] keyBuf = tmpKey.array();

        ByteBuffer keyBuf2 = ByteBuffer.allocate(10);
        keyBuf2.put(md5(keyBuf), 0, 10);
        byte[] xorKey = keyBuf2.array();

        Rc4Cipher rc4 = new Rc4Cipher(xorKey);
        // Only the first getSize() bytes of the backing buffer are transformed.
        rc4.applyPrefix(buf.getBuffer(), buf.getSize());
    }

    public static String toHex(byte[] hash)
    {
        String output = "";
        // Reads exactly 16 bytes. A shorter array throws, and a longer one is cut off. A 16-byte
        // MD5 digest gives 32 uppercase hex chars.
        for (int i = 0; i < 16; i++)
        {
            // High nibble first. For example, 0xAB gives 'A' then 'B'.
            output += "0123456789ABCDEF".charAt((hash[i] & 0xFF) / 16);
            output += "0123456789ABCDEF".charAt(hash[i] & 0xF);
        }
        return output;
    }

    public static byte[] md5(byte[] buf)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(buf);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Returns an empty array instead of throwing, so callers must handle length 0.
            return new byte[0];
        }
    }

    private MessageDigest digest;
    /**
     * If MD5 is unavailable, digest stays null. update then does nothing and digest2 returns an
     * empty array.
     */
    public CryptoUtil()
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        } 
        catch (NoSuchAlgorithmException e)
        {
        }
    }

    public void update(byte val)
    {
        if (this.digest == null)
        {
            return;
        }
        digest.update(val);
    }

     public void update(byte[] firstBytes, int sz0, int sz1)
    {
        if (this.digest == null)
        {
            return;
        }
        digest.update(firstBytes, sz0, sz1);
    }
    public byte[] digest2()
    {
        if (this.digest == null)
        {
            return new byte[0];
        }
        // digest() also resets the MessageDigest, so the instance can be fed again.
        byte[] finalBytes = digest.digest();
        return finalBytes;
    }
 
    /** 4-byte salt appended to the key buffer before MD5. */
    private static final byte[] ANNOT_SALT = { 0x00, 0x00, 0x00, 0x00 };

    /**
     * AES/CBC/PKCS5 encryption of the first {@code sz} bytes of {@code data}
     * with a random IV. The result is the IV followed by the ciphertext.
     */
    private static byte[] aesEncrypt(byte[] key, byte[] data, int sz) throws IOException
    {
        // create IV
        byte[] iv = new byte[16];
        // A fresh random IV for each call is written ahead of the ciphertext, so the output
        // carries what decryption needs.
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(iv);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
        try{
        	out.write(iv);

	        Cipher c;
	        try
	        {
	            c = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        }
	        catch (NoSuchAlgorithmException e)
	        {
	            // Thrown unchecked, so the IOException handlers in encryptAes and encryptSalted do
	            // not catch it.
	            throw new RuntimeException (e);
	        }
	        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
	        byte[] firstChunk = c.update(data, 0, sz);
	        // Cipher.update may return null when the input is too short to complete a block.
	        if (firstChunk != null)
	        {                
	            out.write(firstChunk);
	        }
	        // With PKCS5 padding, doFinal always adds output. Total length is 16 + 16*(sz/16 + 1);
	        // for example, sz 20 gives 48 bytes.
	        byte[] finalChunk = c.doFinal();
	        out.write(finalChunk);
        }catch(InvalidKeyException eCrypt){
        	throw new IOException(eCrypt);
        }catch(InvalidAlgorithmParameterException eCrypt){
        	throw new IOException(eCrypt);
        }catch(NoSuchPaddingException eCrypt){
        	throw new IOException(eCrypt);
        }catch(IllegalBlockSizeException eCrypt){
        	throw new IOException(eCrypt);
        }catch(BadPaddingException eCrypt){
        	throw new IOException(eCrypt);
        }
        return out.toByteArray();
    }

    /**
     * Encrypts the first {@code size} bytes of {@code data} with {@code key}.
     *
     * @return IV followed by the ciphertext, or {@code data} unchanged on failure
     */
    public static byte[] encryptAes(byte[] key, byte[] data, int size)
    {
		try{
	        return aesEncrypt(key, data, size);
		}catch(IOException eCrypt){
			eCrypt.printStackTrace();
	        return data;
		}
    }

    /**
     * Encrypts the first {@code bufferOffset} bytes of {@code data} with a key
     * derived as MD5(rawKey || size LE (3 bytes) || 0x00 || 0x00 || salt).
     *
     * @return IV followed by the ciphertext, or {@code data} unchanged if it
     *         is empty or encryption fails
     */
    public static byte[] encryptSalted(byte[] rawKey, int size, byte[] data, int bufferOffset)
    {
        // Only data.length is checked. A bufferOffset of 0 with non-empty data still yields IV
        // plus one padding block.
        if (data.length < 1)
        {
            return data;
        }
        

        // Layout is rawKey, then 3 low bytes of size, then two zero bytes, because byte +3
        // overwrites the int's high byte. For example, a 16-byte rawKey gives a 21-byte buffer.
        ByteBuffer tmpKey = ByteBuffer.allocate(5 + rawKey.length);
        tmpKey.order(ByteOrder.LITTLE_ENDIAN);
        tmpKey.put(rawKey, 0, rawKey.length);
        tmpKey.putInt(rawKey.length, size);
        tmpKey.put(rawKey.length + 3, (byte) 0);
        tmpKey.put(rawKey.length + 4, (byte) 0);
        byte[] tmpKey2 = tmpKey.array();
        CryptoUtil encrypt=new CryptoUtil();
        encrypt.update(tmpKey2,0,tmpKey2.length);
        encrypt.update(ANNOT_SALT,0,ANNOT_SALT.length);
        byte[] derivedDigest = encrypt.digest2();
        // The key is 16 bytes (AES-128) only when rawKey has 11 or more bytes. A shorter key makes
        // AES reject it, and data is returned.
        int  aesKeyLen = Math.min(tmpKey2.length, 16);
        byte[] aesKey = new byte[aesKeyLen];
        System.arraycopy(derivedDigest, 0, aesKey, 0, aesKeyLen);

		try{
	        return aesEncrypt(aesKey, data,bufferOffset);
		}catch(IOException eCrypt){
			eCrypt.printStackTrace();
	        return data;
		}
    }
}
