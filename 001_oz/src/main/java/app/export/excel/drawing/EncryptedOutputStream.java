package app.export.excel.drawing;

import common.io.StreamException;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.OZByteArray;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.StreamInputAdapter;
import oz.org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Encrypts all data written to the stream
 */
public class EncryptedOutputStream extends FilterOutputStream
{

	private String password = "";
	private boolean encrypting;
	OZByteArray subdataList = new OZByteArray();
	OZByteArray Section = new OZByteArray();
	private String filePath;
	private Hashtable properties = null;

	public EncryptedOutputStream(String filePath, String password, Hashtable properties)
	{
		super(null); 
		out = new ByteArrayOutputStream();
		this.filePath = filePath;
		this.properties = properties;

		reset();
		encrypting = true;
		this.password = password;
	}

	/**
	 * Turns encryption off
	 */
	private void reset()
	{
		encrypting = false;
	}

	/**
	 * Creates a snapshot of what we have currently written to the stream
	 * 
	 * @return snapshot of what we have currently written to the stream
	 */
	private OZByteArray snapshot()
	{
		byte[] bytes = ((ByteArrayOutputStream) out).toByteArray();
		return new OZByteArray(bytes);
	}

	@Override
	public void close() throws IOException
	{
		if (encrypting)
		{
			buildEncryption();
			writeContainer();
		}
		super.close();
	}

	public void writeContainer()
	{

		BaseStream xsubdataStream = new CachedMemoryStream();
		xsubdataStream.write(subdataList.toArray(), 0, subdataList.GetSize());

		BaseStream xSection = new CachedMemoryStream();
		xSection.write(Section.toArray(), 0, Section.GetSize());

		/* Set xlsx file into new container file */
		POIFSFileSystem poifs = new POIFSFileSystem();
		xsubdataStream.setPosition(0);
		xSection.setPosition(0);
		try
		{
			poifs.createDocument(new StreamInputAdapter(xsubdataStream), "EncryptionInfo");
			poifs.createDocument(new StreamInputAdapter(xSection), "EncryptedPackage");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		OutputStream outstream = null;

		try
		{
			outstream = new BufferedOutputStream(new VirtualFileOutputStream(filePath, properties));
			poifs.writeFilesystem(outstream);
		}
		catch (Exception e)
		{
			throw new StreamException(e);
		}
		finally
		{
			try
			{
				if (outstream != null)
				{
					outstream.close();
					outstream = null;
				}
			}
			catch (Exception e)
			{
				// quietly ignore.
			}
		}

	}

	/**
	 * Create the cryptography schemes for this file
	 */
	public void buildEncryption()
	{

		OZByteArray salt = sha1(newSalt());
		// this only needs to have 16 bytes
		// a 20 byte hash is created, so we just cut off the extra bytes
		OZByteArray saltResized = new OZByteArray(16);
		for (int i = 0; i < 16; i++)
			saltResized.SetAt(i, salt.GetAt(i));

		// get Encryption key
		OZByteArray hashKey = deriveKey(saltResized, password);

		// get Verifier
		OZByteArray randSalt = newSalt();
		OZByteArray encVerifier = aesEncrypt(randSalt, hashKey);

		// get VerifierHash
		OZByteArray verifierHash = sha1(randSalt);
		padTo(verifierHash, 32, (byte) 0);
		OZByteArray encVerifierHash = aesEncrypt(verifierHash, hashKey);

		// First part end
		// Second part Start
		CachedMemoryStream EncryptionInfostream = new CachedMemoryStream();

		int KeyLength = saltResized.GetCount();
		EncryptionInfostream.writeInt32LEAlt(KeyLength);
		EncryptionInfostream.write(saltResized.toArray(), 0, saltResized.GetCount());
		EncryptionInfostream.write(encVerifier.toArray(), 0, encVerifier.GetCount());
		EncryptionInfostream.writeInt32LEAlt(20);
		EncryptionInfostream.write(encVerifierHash.toArray(), 0, encVerifierHash.GetCount());

		CachedMemoryStream ExcelEncryptionInfo = new CachedMemoryStream();

		ExcelEncryptionInfo.writeInt32LE(0x24);
		ExcelEncryptionInfo.writeInt32LE(0x0);
		ExcelEncryptionInfo.writeInt32LE(0x660E);
		ExcelEncryptionInfo.writeInt32LE(0x8004);
		ExcelEncryptionInfo.writeInt32LE(0x80);
		ExcelEncryptionInfo.writeInt32LE(0x18);
		ExcelEncryptionInfo.writeInt32LE(0x0);
		ExcelEncryptionInfo.writeInt32LE(0x0);
		byte[] compatibleInformation = OZ.toUnicodeLittleBytes(
				"Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)\u0000");
		ExcelEncryptionInfo.write(compatibleInformation, 0, compatibleInformation.length);

		CachedMemoryStream totalInfo = new CachedMemoryStream();

		totalInfo.writeInt16LE(3);
		totalInfo.writeInt16LE(2);
		totalInfo.writeInt32LE(0x24);
		totalInfo.writeInt32LE(ExcelEncryptionInfo.getSize());
		totalInfo.write(ExcelEncryptionInfo.toByteArray(), 0, ExcelEncryptionInfo.getSize());
		totalInfo.write(EncryptionInfostream.toByteArray(), 0, EncryptionInfostream.getSize());
		subdataList = new OZByteArray(totalInfo.getSize());
		for (int i = 0; i < totalInfo.getSize(); i++)
			subdataList.SetAt(i, totalInfo.toByteArray()[i]);

		// Fill Section
		OZByteArray allBytes = snapshot();
		int packageSizeFor16 = allBytes.GetCount() + 16 - allBytes.GetCount() % 16;

		padTo(allBytes, packageSizeFor16, (byte) 0);

		// encrypt data
		OZByteArray encDocBlock = aesEncrypt(allBytes, hashKey);

		Section = new OZByteArray(8 + encDocBlock.GetCount());

		OZByteArray xSizeBytes = new OZByteArray(longToBytes(snapshot().GetCount()));

		copyRange(xSizeBytes, 0, Section, 0, 8);
		copyRange(encDocBlock, 0, Section, 8, encDocBlock.GetCount());

	}

	@Override
	public void write(byte b[], int off, int len) throws IOException
	{

		// write straight into the in-memory buffer
		out.write(b, off, len);
	}

	// 키를 생성할 때 쓸 salt 와 password 를 만드는 함수
	private static OZByteArray hashWithSalt(OZByteArray salt, String password)
	{
		OZByteArray prePasswordByte = new OZByteArray(OZ.toUnicodeBytes(password, true));

		// value of hash is salt + password
		OZByteArray valueBytes = new OZByteArray(salt.GetCount() + prePasswordByte.GetCount());
		copyRange(salt, 0, valueBytes, 0, salt.GetCount());
		copyRange(prePasswordByte, 0, valueBytes, salt.GetCount(), prePasswordByte.GetCount());
		return sha1(valueBytes);
	}

	/**
	 * Copies the hash, appends a 4 byte value - with a default value of 0 - and
	 * re-hashes it
	 * 
	 * @param hash
	 *            the current hash
	 * @return the new hash
	 */
	static OZByteArray sha1WithBlockIndex(OZByteArray hash)
	{
		// now we have to append 4 null bytes
		OZByteArray hash2 = new OZByteArray(hash.GetCount() + 4);
		copyPrefix(hash, hash2, hash.GetCount());
		copyRange(new OZByteArray(intToBytes(0)), 0, hash2, hash.GetCount(), 4);
		return sha1(hash2);
	}

	/**
	 * SHA-1 digest of the input
	 * 
	 * @param input
	 * @return 20 byte hash digest
	 */
	static OZByteArray sha1(OZByteArray input)
	{

		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance("SHA");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new BarcodeException(e);
		}
		digest.reset();
		digest.update(input.toArray());
		return new OZByteArray(digest.digest());
	}

	static OZByteArray aesEncrypt(OZByteArray verifier_, OZByteArray hashKey)
	{
		int length = verifier_.length();
		OZByteArray verifier = verifier_;

		SecretKeySpec ss = new SecretKeySpec(hashKey.toArray(), "AES");
		OZByteArray result = null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			try
			{
				cipher.init(Cipher.ENCRYPT_MODE, ss);
				byte[] finalResult = null;
				try
				{
					finalResult = cipher.doFinal(verifier.toArray());
				}
				catch (IllegalBlockSizeException e)
				{
					e.printStackTrace();
				}
				catch (BadPaddingException e)
				{
					e.printStackTrace();
				}
				result = new OZByteArray(finalResult);
			}
			catch (InvalidKeyException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		return result;

	}

	static byte[] intToBytes(int v)
	{
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(v);
		return b.array();
	}

	static byte[] longToBytes(long value)
	{
		ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(value);
		return buffer.array();
	}

	/**
	 * Creates a new (random) salt for the encryption
	 * 
	 * @return 16 random bytes
	 */
	static OZByteArray newSalt()
	{
		OZByteArray randomSalt = new OZByteArray(16);
		byte impureNumber = (byte) (((new SecureRandom()).nextInt())
				^ ((new SecureRandom()).nextInt()) << ((new SecureRandom()).nextInt() % 32 % 255));

		for (int i = 0; i < 16; i++)
		{
			impureNumber = (byte) (((new SecureRandom()).nextInt())
					^ ((impureNumber << ((new SecureRandom()).nextInt() % 32)) % 255));
		}

		byte[] randomBytes = new byte[16];
		new SecureRandom().nextBytes(randomBytes);
		for (int i = 0; i < 16; i++)
			randomSalt.SetAt(i, randomBytes[i]);
		return randomSalt;
	}

	/* Copy length bytes of src to dest */
	static void copyRange(OZByteArray src, int src_pos, OZByteArray dest, int dest_pos, int length)
	{
		int j = 0;
		for (int i = src_pos; i < src_pos + length; i++)
			dest.SetAt(dest_pos + j++, src.GetAt(i));
	}

	static void copyPrefix(OZByteArray from, OZByteArray to, int length)
	{
		copyRange(from, 0, to, 0, length);

	}

	@SuppressWarnings("unused")
	static void padTo(OZByteArray valueBytes, int desiredLength, byte fillValue)
	{
		int padSize = desiredLength - valueBytes.GetCount();
		for (int i = 0; i < padSize; i++)
		{
			valueBytes.add(fillValue);
		}
		int l = valueBytes.length();
	}

	/**
	 * Combines the password and salt, applies the rounds of hashes and
	 * creates the intermediate key, which is then turned into the final key
	 * by hashing it with a block index of 0.
	 * 
	 * @param salt
	 * @param password
	 * @return the 16 byte key
	 */
	OZByteArray deriveKey(OZByteArray salt, String password)
	{

		// start with the salt + password
		OZByteArray hash = hashWithSalt(salt, password);
		byte[] die_byte = new byte[1024];
		byte[] die_byte2 = new byte[1024];
		byte[] temp = hash.array();

		System.arraycopy(temp, 0, die_byte, 0, hash.GetCount());
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.LITTLE_ENDIAN);

		MessageDigest digest = null;
		int use_length = hash.GetCount();

		for (int j = 0; j < 50000; j++)
		{
			b.position(0);
			b.putInt(j);
			temp = b.array();
			System.arraycopy(temp, 0, die_byte2, 0, 4);
			System.arraycopy(die_byte, 0, die_byte2, 4, use_length);
			try
			{
				digest = MessageDigest.getInstance("SHA");
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new BarcodeException(e);
			}
			digest.reset();
			digest.update(die_byte2, 0, use_length + 4);
			die_byte = digest.digest();
			use_length = 20;
		}
		OZByteArray final_hash = new OZByteArray(20);
		final_hash.writeBytes(die_byte, 20);

		final_hash = sha1WithBlockIndex(final_hash);
		hash = hmac(final_hash);
		return hash;

	}

	/**
	 * Derives the 16 byte key from the hash with blocks filled with 0x36 and
	 * 0x5C
	 * 
	 * @param hash_sha1_dataBlock
	 * @return the key
	 */
	OZByteArray hmac(OZByteArray hash_sha1_dataBlock)
	{

		int reqLen = 16;
		int blockSize = 64;

		OZByteArray _fill = new OZByteArray(blockSize);

		for (int i = 0; i < blockSize; i++)
			_fill.SetAt(i, (byte) 0x36);

		for (int i = 0; i < hash_sha1_dataBlock.GetCount(); i++)
		{
			_fill.SetAt(i, (byte) (_fill.GetAt(i) ^ hash_sha1_dataBlock.GetAt(i)));
		}
		OZByteArray temp1 = sha1(_fill);

		for (int i = 0; i < blockSize; i++)
			_fill.SetAt(i, (byte) 0x5C);

		for (int i = 0; i < hash_sha1_dataBlock.GetCount(); i++)
		{
			_fill.SetAt(i, (byte) (_fill.GetAt(i) ^ hash_sha1_dataBlock.GetAt(i)));
		}
		OZByteArray temp2 = sha1(_fill);
		OZByteArray combinedHashes = new OZByteArray(temp1.GetCount() + temp2.GetCount());
		copyRange(temp1, 0, combinedHashes, 0, temp1.GetCount());
		copyRange(temp1, 0, combinedHashes, temp1.GetCount(), temp2.GetCount());
		OZByteArray hmac = new OZByteArray(reqLen);
		copyPrefix(combinedHashes, hmac, reqLen);

		return hmac;

	}

}
