/*
 * Builds an OZZ archive like SingleEntryZipWriter but accepts any number of items per block. Each
 * setter appends the item to a node list and its length to a growing IntList. writeInfo joins each
 * block's items through concatBlocks before hashing them with SHA-1, and serializes the header
 * into buffer. readFrom zips the items one by one as numbered entries a0, b0, c0, a1 and so on,
 * then writes the header followed by the zip bytes. writeInfo must run before readFrom, since
 * readFrom reads buffer and flags.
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
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;
import oz.viewer.error.ReportableException;

/**
 * 추출한 블록 스트림들을 SHA-1 해시 헤더와 zip 엔트리로 묶어 OZZ 파일 데이터로 생성한다.
 * 블록마다 여러 개의 데이터를 누적한다.
 */
public class ZipArchiveWriter extends ReportFile {

	// OZZ 파일 초기화.
	public ZipArchiveWriter(String srcPath, String destFileName, boolean isTextOverflowed) {
		path = srcPath;
		fileName = destFileName;
		autoSave = isTextOverflowed;
		// The last version byte is 2 here and 1 in SingleEntryZipWriter.
		header.setVersion(new ArchiveConfig(1, 1, 1, 2));
	}
	
/* ############################# 추출 스트림 삽입 ############################# */
	@Override
	public void writeBlockOne(int v, byte[] blk1) {
		// Lengths are tracked apart from the data list. The first call creates an IntList of size
		// 1; later calls resize it to the new count and set the last slot. So after three calls,
		// index 2 holds the third length.
		blockOneCount++;
		if (blockOneCount == 1) {
			blockOneLengths = new IntList(blockOneCount);
			blockOneLengths.set(0, v);
		} else {
			blockOneLengths = resize(blockOneLengths, blockOneCount);
			blockOneLengths.set(blockOneCount - 1, v);
		}
		bodyNodes.add(blk1);
	}
	
	@Override
	public void writeBlockTwo(int v, byte[] blk2) {
		// Same growth pattern as block one, but counted by blockTwoCount; the archive loop later uses
		// this count for the a, b and c entries.
		blockTwoCount++;
		if (blockTwoCount == 1) {
			blockTwoLengths = new IntList(blockTwoCount);
			blockTwoLengths.set(0, v);
		} else {
			blockTwoLengths = resize(blockTwoLengths, blockTwoCount);
			blockTwoLengths.set(blockTwoCount - 1, v);
		}
		valueNodes.append(blk2);
	}
	
	@Override
	public void writeBlockThree(int v, byte[] blk3) {
		blockThreeCount++;
		if (blockThreeCount == 1) {
			blockThreeLengths = new IntList(blockThreeCount);
			blockThreeLengths.set(0, v);
		} else {
			blockThreeLengths = resize(blockThreeLengths, blockThreeCount);
			blockThreeLengths.set(blockThreeCount - 1, v);
		}
		reportNodes.add(blk3);
	}

	@Override
	public void writeBlockFour(int v, byte[] blk4) {
		// Block four items are counted and kept in flowNodes but are neither hashed nor archived
		// here.
		blockFourCount++;
		if (blockFourCount == 1) {
			blockFourLengths = new IntList(blockFourCount);
			blockFourLengths.set(0, v);
		} else {
			blockFourLengths = resize(blockFourLengths, blockFourCount);
			blockFourLengths.set(blockFourCount - 1, v);
		}
		flowNodes.add(blk4);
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
		// NOP.
	}	
	
	// 사용하지 않음.
	@Override
	public void ignoreStringC(String raw) {
		// NOP.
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
		// 블록 2 데이터를 하나로 합치고 SHA-1값 저장.
		IntRef lena = new IntRef(0);
		// lena is loaded with the current length before concatBlocks and read back after it.
		// blockTwoLength thus becomes the length of the joined array that is hashed.
		lena.value = blockTwoLength;
		blockTwoData = concatBlocks(blockTwoCount, blockTwoLengths, valueNodes, blockTwoData, lena);
		blockTwoLength = lena.value;
		md.update(blockTwoData, 0, blockTwoLength);
		byte[] sbc = md.digest();
		header.setBlockTwoHash(sbc, 20);
		md.reset();
		
		// 블록 1 데이터를 하나로 합치고 SHA-1값 저장.
		lena.value = blockOneLength;
		blockOneData = concatBlocks(blockOneCount, blockOneLengths, bodyNodes, blockOneData, lena);
		blockOneLength = lena.value;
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
		// As in the single-entry writer, the digest is not reset here. The block three hash
		// therefore covers "true" or "false" before the joined block three bytes.
		if (autoSave) {
			isAutoTxt = "true";
		}
		byte[] hkuj = OZ.toBytes(isAutoTxt);
		md.update(hkuj, 0, hkuj.length);

		// 세번째 블록.
		lena.value = blockThreeLength;
		blockThreeData = concatBlocks(blockThreeCount, blockThreeLengths, reportNodes, blockThreeData, lena);
		blockThreeLength = lena.value;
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
		// The total hash chains the 20-byte file-name hash with the block two and block one
		// hashes; the editor and block three hashes are left out.
		md.update(header.getBlockTwoHash(), 0, header.getBlockTwoHashSize());
		md.update(header.getBlockOneHash(), 0, header.getBlockOneHashSize());
		byte[] hkus = md.digest();
		header.setTotalHash(hkus, 20);
		md.reset();
		
		// 해쉬 작업 끝. ###################################################
		
		int headerLength = "OZZ".length()
				+ 4 + 1 + header.getTotalHashSize() + header.getEditorHashSize() + header.getBlockTwoHashSize() + header.getBlockOneHashSize() + header.getBlockThreeHashSize();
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

			// flags carries the header length into readFrom, which writes exactly that many bytes
			// of buffer.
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
	public void skipEntry(String orber, String x, byte[] z) {
		// NOP
	}

	@Override
	public boolean readFrom(ByteWriter bs32) throws IOException {
		ByteArrayOutputStream memStream = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(memStream);
		// The loop runs blockTwoCount times and reads bodyNodes at the same index, and reportNodes
		// too when present. Each of those lists therefore needs at least as many items as block
		// two. With two items per block, the entries are a0, b0, c0, a1, b1, c1. The entries hold
		// the separate items, while the header hashes cover the joined data.
		try {
			// 블록마다 a, b, c 뒤에 번호를 붙인 zip 엔트리를 추가한다.
			for (int i = 0; i < blockTwoCount; i++) {
				String ea = "a" + String.valueOf(i);
				ZipEntry z = new ZipEntry(ea);
				zos.putNextEntry(z);
				zos.write((byte[]) valueNodes.get(i));
				zos.closeEntry();
				String eb = "b" + String.valueOf(i);
				z = new ZipEntry(eb);
				zos.putNextEntry(z);
				byte[] b;
				b = (byte[]) bodyNodes.get(i);
				zos.write(b);
				zos.closeEntry();
				String ec = "c" + String.valueOf(i);
				z = new ZipEntry(ec);
				zos.putNextEntry(z);
				// The c entry gets a block one item when blockThreeLengths is null; otherwise the block
				// three item.
				if (blockThreeLengths == null) {
					b = (byte[]) bodyNodes.get(i);
					zos.write(b);
				} else {
					b = (byte[]) reportNodes.get(i);
					zos.write(b);
				}
				zos.closeEntry();
			}
			zos.finish();
			try {
				OZByteArray temp = new OZByteArray(memStream.toByteArray());
				int tl = temp.length();				
				// Only an Error raised here is turned into a ReportableException with buffer
				// cleared. Exceptions pass through and leave buffer as it is.
				bs32.writeBytes(buffer, 0, flags);
				bs32.writeBytes(temp, 0, tl);
				temp = null;
				buffer = null;
			} catch (Error e) {
				buffer = null;
				throw new ReportableException(e, true);
			}			
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (Exception e) { }
				finally{
					zos = null;
				}
			}
		}
		return true;
	}
	
}
