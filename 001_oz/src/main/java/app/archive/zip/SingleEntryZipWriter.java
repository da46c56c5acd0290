/*
 * Builds an OZZ archive from one data array per block. The block setters only keep references.
 * writeInfo hashes the blocks with SHA-1 and serializes a header into buffer. readFrom then zips
 * blocks two, one and three as entries a, b and c, and writes the header followed by the zip
 * bytes. writeInfo must run before readFrom, because readFrom reads buffer and flags, which only
 * writeInfo sets. Block four is stored but is not used in this class's hashes or archive.
 */
package app.archive.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ozd.ArchiveConfig;
import app.ozd.ReportFile;
import app.core.BarcodeException;
import app.core.ByteWriter;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;
import oz.viewer.error.ReportableException;

/**
 * 추출한 블록 스트림들을 SHA-1 해시 헤더와 zip 엔트리로 묶어 OZZ 파일 데이터로 생성한다.
 * 블록마다 하나의 데이터만 보관한다.
 */
public class SingleEntryZipWriter extends ReportFile {

	// OZZ 파일 초기화.
	public SingleEntryZipWriter(String srcPath, String destFileName, boolean isTextOverflowed) {
		path = srcPath;
		fileName = destFileName;
		autoSave = isTextOverflowed;
		header.setVersion(new ArchiveConfig(
				1, 
				1, 
				1, 
				1));
	}
	
/* ############################# 추출 스트림 삽입 ############################# */
	@Override
	public void writeBlockOne(int blk1Length, byte[] blk1Data) {
		// Only the reference is kept. writeInfo hashes the first blk1Length bytes, so the length
		// must not exceed the array, while readFrom zips the whole array.
		blockOneLength = blk1Length;
		blockOneData = blk1Data;
	}
	
	@Override
	public void writeBlockTwo(int blk2Length, byte[] blk2Data) {
		blockTwoLength = blk2Length;
		blockTwoData = blk2Data;
	}
	
	@Override
	public void writeBlockThree(int blk3Length, byte[] blk3Data) {
		blockThreeLength = blk3Length;
		blockThreeData = blk3Data;
	}

	@Override
	public void writeBlockFour(int blk4Length, byte[] blk4Data) {
		blockFourLength = blk4Length;
		blockFourData = blk4Data;
	}

	@Override
	public void writeInfo(StringMap inf) {
		children.add(inf);
	}

	@Override
	public void writeText(String txt) {
		texts.add(txt);
	}

	// 사용하지 않음.
	@Override
	public void ignoreStringB(String raw) {
		// NOP
	}

	// 사용하지 않음.
	@Override
	public void ignoreStringC(String raw) {
		// NOP
	}

/* ############################# 해시 헤더 생성 ############################# */
	@Override
	public void writeInfo() {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");	
		} catch (NoSuchAlgorithmException e) {
			throw new BarcodeException(e);
		}
		// 블록 2 SHA-1값 저장.
		md.update(blockTwoData, 0, blockTwoLength);
		// Block two is hashed before block one. The total hash below reads both back from the
		// header, so these two must be set first.
		byte[] sbc = md.digest();
		header.setBlockTwoHash(sbc, 20);
		md.reset();
		
		// 블록 1 SHA-1값 저장.
		md.update(blockOneData, 0, blockOneLength);
		byte[] sba = md.digest();
		header.setBlockOneHash(sba, 20);
		md.reset();

		if (OZ.isNullOrEmpty(fileName) == true) {
			header.setHasFileName(false);
		} else {
			header.setHasFileName(true);
		}
    	header.setAutoSave(autoSave);

		// 고정 문자열의 SHA-1값.
		final String h1 = "Example Inc. For OZZ Editor #1";
		byte[] b1 = OZ.toBytes(h1);
		md.update(b1, 0, b1.length);
		byte[] hkub = md.digest();
		header.setEditorHash(hkub, 20);
		md.reset();
		
		// autoSave 값 문자열을 블록 3 해시에 함께 반영한다.
		String isAutoTxt = "false";
		if (autoSave) {
			isAutoTxt = "true";
		}
		// The digest is not reset after this update, so the block three hash covers the text
		// "true" or "false" followed by the block three bytes. Changing autoSave therefore changes
		// this hash.
		byte[] hkuj = OZ.toBytes(isAutoTxt);
		md.update(hkuj, 0, hkuj.length);

		// 세번째 블록.
		md.update(blockThreeData, 0, blockThreeLength);
		byte[] sbds = md.digest();
		header.setBlockThreeHash(sbds, 20);
		md.reset();

		// 네 번째 블록. 파일 이름에 대한 SHA1값.
		byte[] FILENAME = OZ.toBytes(fileName);
		md.update(FILENAME, 0, FILENAME.length);
		byte[] hkuf = md.digest();
		md.reset();
		
		// 다섯번째 블록. 전체 해쉬값.
		md.update(hkuf, 0, 20);
		// The total hash is SHA-1 of the file-name hash, then the block two hash, then the block
		// one hash. The editor and block three hashes are not part of it. A SHA-1 digest is 20
		// bytes, so the fixed 20 covers all of hkuf.
		md.update(header.getBlockTwoHash(), 0, header.getBlockTwoHashSize());
		md.update(header.getBlockOneHash(), 0, header.getBlockOneHashSize());
		byte[] hkus = md.digest();
		header.setTotalHash(hkus, 20);
		
		// 해쉬 작업 끝. ###################################################
		
		int headerLength = "OZZ".length()
				+ 4 + 1 + header.getTotalHashSize() + header.getEditorHashSize() + header.getBlockTwoHashSize() + header.getBlockOneHashSize() + header.getBlockThreeHashSize();
		// With each hash size at 20, this is 3 + 4 + 1 + 100 = 108 bytes: the magic, the version,
		// the flag byte and five hashes, written below in that order.
		ByteArrayOutputStream bs = new ByteArrayOutputStream(headerLength);
		try {					
			bs.write(OZ.toBytes("OZZ"));
			OZByteArray sizeBuf = new OZByteArray();
			sizeBuf.setLength(4);

			// 버전 정보 4바이트.
			header.getVersion().writeTo(sizeBuf);
			bs.write(sizeBuf.array(), 0, sizeBuf.length());
			
			bs.write((byte) header.getFlags());
			bs.write(header.getTotalHash());
			bs.write(header.getEditorHash());
			bs.write(header.getBlockTwoHash());
			bs.write(header.getBlockOneHash());
			bs.write(header.getBlockThreeHash());

			// flags is reused to hold the header length, which readFrom passes to bs32.writeBytes.
			flags = headerLength;
			bs.flush();
			buffer = new OZByteArray(bs.toByteArray());			
		} catch (RuntimeException e) {
			throw new BarcodeException(e);	
		} catch (Throwable e) {
			throw new BarcodeException(e);
		} finally {
			try {
				bs.close();
			} catch (Exception e) {
			} finally {
				bs = null;
			}
		}
	}
	
	@Override
	public boolean readFrom(ByteWriter bs32) throws IOException {
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(memStream);
		// 블록 데이터를 a, b, c 이름의 zip 엔트리로 추가한다.
		String ea = "a";
		ZipEntry z = new ZipEntry(ea);
		zos.putNextEntry(z);
		zos.write(blockTwoData);
		zos.closeEntry();
		String eb = "b";
		z = new ZipEntry(eb);
		zos.putNextEntry(z);
		byte[] b;
		b = blockOneData;
		zos.write(b);
		zos.closeEntry();
		String ec = "c";
		z = new ZipEntry(ec);
		zos.putNextEntry(z);
		b = blockThreeData;
		zos.write(b);
		zos.closeEntry();
		zos.finish();
		try {
			// The header bytes go out before the zip bytes. buffer is cleared afterwards, so a
			// second call needs a fresh writeInfo.
			OZByteArray temp = new OZByteArray(memStream.toByteArray());
			int tl = temp.length();				
			bs32.writeBytes(buffer, flags);
			bs32.writeBytes(temp, 0, tl);
			temp = null;
			buffer = null;
		} catch (Throwable e) {
			buffer = null;
			throw new ReportableException(e, true);
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) { }
				finally{
					zos = null;
				}
			}
		}
		return true;
	}

	@Override
	public void skipEntry(String orber, String x, byte[] z) {
		
	}
}
