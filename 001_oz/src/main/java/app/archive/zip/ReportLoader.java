/*
 * Reads a report archive in one of two modes, chosen by ReportSettings.isArchiveMode(). In archive
 * mode, readPages takes the report folder list and flags from the startup config entry. Each
 * loadReport call then extracts one folder's report into a ReportData and advances pageIndex until
 * hasMorePages returns false. Otherwise, readPages parses a fixed binary header of five code
 * bytes, six 20-byte blocks and a tag list, and readZip routes zip entries into sections A, B and
 * C plus grouped metadata maps, then passes each to mergeSection or mergeBlock. The static helpers
 * parseHistory and findSuffix decide which milestone-numbered variant of each entry loadReportData
 * reads.
 */
package app.archive.zip;

import common.io.CJDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ozd.ArchiveFormat;
import app.ozd.ReportData;
import app.ozd.ReportSettings;
import app.core.BarcodeException;
import app.core.ByteInput;
import app.core.StringMap;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import app.client.shape.DataBlock;
import oz.util.IniFile;
import oz.cache.shared.OzpArchive;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ViewerState;

public class ReportLoader extends ArchiveFormat {
	
	/**
	 * Index of the next report folder that loadReport extracts; hasMorePages compares it with the
	 * folder count in archive mode and with countB otherwise.
	 */
	private int pageIndex = 0;

	public ReportLoader(String path) {
		this.path = path;
	}
	
	@Override
	public boolean hasMorePages() {
        // In archive mode each page is a report folder; otherwise the number of B-section entries
        // gathered by readZip sets the page limit.
        if (ReportSettings.isArchiveMode()) {
            if(pageIndex >= reportData().getReportCount()) return false;
        } else {
            if(pageIndex >= countB) return false;
        }
        return true;
	}

	@Override
	public void readPages(ByteInput input) throws IOException {
        if (ReportSettings.isArchiveMode()) {
            OZByteArray startupBuffer = new OZByteArray();
            IniFile startupFile = null;
            // The wide startup.confw is decoded as little-endian Unicode; if it is absent,
            // startup.conf is read and decoded up to its first NUL; if neither exists, readPages
            // returns without touching reportData.
            if (archive.readEntry("/@oz_system/ozreport3.0", "startup.confw", startupBuffer)) {
                String code = OZ.decodeUnicodeLittle(startupBuffer);
                startupFile = new IniFile(code);
            }
            else {
                OZByteArray startupBufferA = new OZByteArray();
                if (!archive.readEntry("/@oz_system/ozreport3.0", "startup.conf", startupBufferA)) {
                    return;
                }
                String startupContent = OZ.decodeUntilNul(startupBufferA);
                startupFile = new IniFile(startupContent);
            }
            // setCategory also rebuilds the report folder list by splitting Category on ';', so
            // this call decides how many reports loadReport will extract; a nonzero HasPassword or
            // UseMemo value turns the matching flag on.
            reportData().setCategory(startupFile.get("REPORTINFO", "Category"));
            reportData().setStartupFlag(0 != startupFile.getInt("REPORTINFO", "HasPassword", 1));
            reportData().setOdiFlag(0 != startupFile.getInt("REPORTINFO", "UseMemo", 1));
            return;
        }
        // Non-archive mode copies all remaining input into buf and parses it as a fixed header;
        // the trailing comments give each field's byte offset.
        int available = input.available();
        byte[] buf = new byte[available];
        // max is the smaller of the two available() readings, so readBytes never asks for more
        // bytes than buf holds even if the count changes between the calls.
        int max = Math.min(available, input.available());
        input.readBytes(buf, 0, max);
        ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, max);
        CJDataInputStream re = new CJDataInputStream(bais);
        try {
            reportData().getConfig().formatType = re.readByte(); // 0
            reportData().getConfig().zipType = re.readByte(); // 1
            reportData().getConfig().compressType = re.readByte(); // 2
            reportData().getConfig().structureType = re.readByte(); // 3
            reportData().setFlag(re.readByte()); // 4

            // Each of the six blocks occupies exactly 20 bytes, so they end at offset 124 and the
            // tag count follows at offset 125.
            OZByteArray temp = new OZByteArray();
            temp.setLength(20);
            re.read(temp, 0, 20); // 5~24
            reportData().setStartupData(temp.array(), 20);

            temp.setLength(20);
            re.read(temp, 0, 20); // 25~44
            reportData().setCustomData(temp.array(), 20);

            temp.setLength(20);
            re.read(temp, 0, 20); // 45~64
            reportData().setParamData(temp.array(), 20);

            temp.setLength(20);
            re.read(temp, 0, 20); // 65~84
            reportData().setChangeParamData(temp.array(), 20);

            temp.setLength(20);
            re.read(temp, 0, 20); // 85~104
            reportData().setInputData(temp.array(), 20);

            temp.setLength(20);
            re.read(temp, 0, 20); // 105~124
            reportData().setSecondaryData(temp.array(), 20);

            temp = null;
            // The tag count is a 4-byte int, followed by that many strings read with readUTF2 and
            // stored through addTag; a count of zero adds no tags.
            int size = re.readInt();

            for (int i = 0; i < size; i++) {
                String name = re.readUTF2();
                addTag(name);
            }
        } finally {                     
            // Errors while closing are swallowed, so any exception thrown by the parsing above is
            // the one that propagates.
            try {
                if(re != null) re.close();
                if(bais != null) bais.close();
                re = null;
                bais = null;
                buf = null;
            } 
            catch(Exception e) {}
        }
	}

	@Override
	public boolean checkEntry(String title) {
		return readEntry(title, null);
	}
	
	@Override
	public boolean readEntry(String title, OZByteArray data) {
		// resolvePassword runs on the buffer before the header check, and the result is whatever
		// isValidHeader then reports; checkEntry calls this with a null buffer.
		archive.resolvePassword(data, title);
        if (archive.isValidHeader(data)) {
            return true;
        } else {
            return false;
        }
	}
	
    @Override
    public void appendSectionA(int size, byte[] buffer) {
        // Each append method keeps three parallel pieces: the count of entries, an offset list
        // holding each entry's size at index count-1, and the concatenated bytes. The first entry
        // creates a one-slot IntList, and later entries go through growIntList to reach count
        // slots. For example, appending sizes 10 then 4 gives countA 2, offsetsA [10, 4], and 14
        // bytes in dataA.
        byte[] dataBuffer = OZ.copyOf(buffer, size);
        countA++;
        if (countA == 1) {
        	offsetsA = new IntList(countA);
        	offsetsA.set(0, size);
        } else {
        	offsetsA = growIntList(offsetsA, countA);
        	offsetsA.set(countA - 1, size);
        }
		dataA.append(dataBuffer);
    }

    @Override
    public void appendSectionB(int size, byte[] buffer) {
        // Same bookkeeping for section B; readZip sends entries whose name contains "a" here, and
        // countB is the page limit in non-archive mode.
        byte[] dataBuffer = OZ.copyOf(buffer, size);
        countB++;
        if (countB == 1) {
        	offsetsB = new IntList(countB);
        	offsetsB.set(0, size);
        } else {
        	offsetsB = growIntList(offsetsB, countB);
        	offsetsB.set(countB - 1, size);
        }
		dataB.append(dataBuffer);
    }

    @Override
    public void appendSectionC(int size, byte[] buffer) {
        // Same bookkeeping for section C; readZip sends entries whose name contains "c" but
        // neither "a" nor "b" here.
        byte[] dataBuffer = OZ.copyOf(buffer, size);
        countC++;
        if (countC == 1) {
        	offsetsC = new IntList(countC);
        	offsetsC.set(0, size);
        } else {
        	offsetsC = growIntList(offsetsC, countC);
        	offsetsC.set(countC - 1, size);
        }
		dataC.append(dataBuffer);
    }

    @Override
    public void appendSectionD(int size, byte[] buffer) {
        // Same bookkeeping for section D; readZip does not route any entry here.
        byte[] dataBuffer = OZ.copyOf(buffer, size);
        countD++;
        if (countD == 1) {
        	offsetsD = new IntList(countD);
        	offsetsD.set(0, size);
        } else {
        	offsetsD = growIntList(offsetsD, countD);
        	offsetsD.set(countD - 1, size);
        }
		dataD.append(dataBuffer);
    }	
	
    @Override
    public void addHeaderMap(StringMap st) {
    	// readZip adds one map for each group of unrouted entries, plus the final group after its
    	// loop ends.
    	metadataMaps.add(st);
    }
    
    @Override
    public void addTag(String text) {
        tags.add(text);
    }

    /**
     * Left empty: on loading, the category comes from the startup config read in readPages
     * instead.
     */
    @Override
    public void addCategory(String category) {
    }

    @Override
    public void setCustomConfig(String customConfig) {
    }

    @Override
    public void loadReport(ObjectList reportList, int start, int length, boolean isEmpty, String viewerId) {
        // Extracts the folder at pageIndex, with the viewer id used as the reportID, then advances
        // so that the next call takes the following folder.
        loadReportData(archive, reportData().getReportFolder(pageIndex), reportList, start, length, isEmpty, viewerId);
        pageIndex++;
    }
	
    /**
     * ozreports 하부의 하나의 report를 추출한다.
     *
     * @param   archive OzpArchive      ozreports 하부를 압축하는 ozp
     * @param   folder String          report를 구분하는 folder
     * @param   rptlist                 추출한 report를 포함하는 리스트
     * @param   reportID String         rpt를 구분할 id
     */
    @SuppressWarnings("resource")
	public static void loadReportData(OzpArchive archive, String folder,  
            ObjectList rptlist, int start, int length, boolean isEmpty, String reportID) {
        ReportData data = null;
        try {
            data = new ReportData();
            data.header.name = reportID;
            // A non-empty reportID makes every entry name end in "_" plus the id, so id "r1" reads
            // "startup.confw_r1"; an empty id reads the bare names.
            String tag = reportID.length()>0?"_"+reportID:"";
            byte[] b = null; 

            // Each lookup below treats a zero-length result as an absent entry. The wide
            // startup.confw is preferred over startup.conf, and ParamFlag records which of the two
            // supplied the input data.
            b  = archive.getEntryBytes(folder, "startup.confw"+tag);
            if(b.length > 0) {
                data.setInputData(b, b.length);
                data.setParamFlag(true);
            }
            else {
                b  = archive.getEntryBytes(folder, "startup.conf"+tag);
                if(b.length > 0) {
                    data.setInputData(b, b.length);
                    data.setParamFlag(false);
                }
            }
            b  = archive.getEntryBytes(folder, "userdefine.paramw"+tag);
            if(b.length > 0) {
                data.setSecondaryData(b, b.length);
            }
            
            boolean isHistory = false;          

            // A history entry sets the form flag even when isEmpty skips parsing it; parseHistory
            // fills header.records with the milestone states and returns whether history is in
            // use.
            b  = archive.getEntryBytes(folder, "report.history"+tag);
            if(b.length > 0) {
                Environment.s_beForm = true;
                if (!isEmpty) {
                    isHistory = parseHistory(b, b.length, data.header.records, start, length);
                }
            }
            data.header.flag = isHistory;

            // milestone is the number of records parsed, taken before the entries below are read;
            // it is zero when there is no history or isEmpty is set.
            int milestone = data.header.records.size();

            if(!isEmpty) {
                // With history, findSuffix returns the milestone number of the newest record that
                // revised this entry, so a revision found at record index 2 reads "report3.modi";
                // without history, or with no match, the plain "report.modi" is read.
                String suffix = isHistory? findSuffix(data.header.records, ".modi"+tag):"";
                b  = archive.getEntryBytes(folder, "report" + suffix + ".modi"+tag);
                if(b.length > 0) {
                    // The modi bytes are kept only when they begin with the five characters
                    // "<?xml"; any other content is ignored.
                    if(b.length > 5 && OZ.compareBytes(b, "<?xml", 5) == 0)
                        data.header.setModi(b, b.length);
                }
                suffix = isHistory? findSuffix(data.header.records, ".changeparamw"+tag):"";
                b  = archive.getEntryBytes(folder, "report" + suffix + ".changeparamw"+tag);
                if(b.length > 0) {
                    data.header.setChangeParam(b, b.length); 
                }

                suffix = isHistory? findSuffix(data.header.records, ".cud"+tag):"";
                b  = archive.getEntryBytes(folder, "report" + suffix + ".cud"+tag);   
                if(b.length > 0) {Environment.s_beForm = true;data.header.setCud(b, b.length); 
                }
            }
            
            // The wide odiparamw entry, possibly milestone-suffixed, takes priority over the plain
            // odiparam, and OdiFlag records which one supplied the data; if neither is present,
            // the flag and data stay untouched.
            String suffix = isHistory? findSuffix(data.header.records, ".odiparamw"+tag):"";
            b = archive.getEntryBytes(folder, "report" + suffix + ".odiparamw"+tag);
            if(b.length > 0) {
                data.setChangeParamData(b, b.length);
                data.setOdiFlag(true);
            }
            else {
                b  = archive.getEntryBytes(folder, "report.odiparam"+tag);
                if(b.length > 0) {
                    data.setOdiFlag(false);
                    data.setChangeParamData(b, b.length);
                }
            }
              
            // Parameters follow a three-step fallback: the suffixed paramww, then paramw, then
            // param; StartupFlag is set true only when the first one is found.
            suffix = isHistory? findSuffix(data.header.records, ".paramww"+tag):"";
            b = archive.getEntryBytes(folder, "report" + suffix + ".paramww"+tag);
            if(b.length > 0) {
                data.setStartupFlag(true);
                data.setParamData(b, b.length);     
            }
            else {
                b = archive.getEntryBytes(folder, "report.paramw"+tag);
                if(b.length > 0) {
                    data.setStartupFlag(false);
                    data.setParamData(b, b.length);     
                }
                else {
                    b = archive.getEntryBytes(folder, "report.param"+tag);
                    if(b.length > 0) {
                        data.setStartupFlag(false);
                        data.setParamData(b, b.length);     
                    }
                }
            }
              
            if(!isEmpty) {
            	b  = archive.getEntryBytes(folder, "report.input"+tag);
                if(b.length > 0) {Environment.s_beForm = true; data.header.setInput(b, b.length);        
                }

                
                // With history, record i receives the raw bytes of "report{i+1}.input", so record
                // 0 reads "report1.input"; a record whose entry is missing gets no raw data.
                if(isHistory && milestone > 0) {
                    for (int i = 0; i < milestone; i++) {

                        b = archive.getEntryBytes(folder, "report" + OZ.toStringOf(i + 1) + ".input"+tag);
                        if (b.length > 0) {
                            ViewerState state = (ViewerState) data.header.records.get(i);
                            state.setRawData(b, b.length);
                        }
                    }
                }
                else if(!isHistory && milestone > 1){
                    b  = archive.getEntryBytes(folder, "report.input_ver"+tag);
                    if(b.length > 0) {
                        ViewerState state = (ViewerState) data.header.records.get(0);
                        state.setRawData(b, b.length);      
                    }
                }

                
                b  = archive.getEntryBytes(folder, "report.input2"+tag);
                if(b.length > 0) {
                    Environment.s_beForm = true;
                    data.header.setInput2(b, b.length);
                }
            }

            // The report is added to the list only after every entry has been read; a
            // ReportableException is rethrown wrapped with true, and nothing is added.
            rptlist.add(data);
            } catch (ReportableException e) {
                data = null;
                throw new ReportableException(e, true);
            }
    }

	@Override
	public void readZip(ByteInput input) {
        // The whole input is copied into rawData before openZip is called.
        rawData = new byte[input.available()];
        input.readBytes(rawData, 0, input.available());
		ZipInputStream zin = openZip();
		ZipEntry entry = null;
		OZByteArray block = new OZByteArray();
		int size = 0;
		int key = 0;
		// These three variables track metadata grouping: lastZipEntry names the "a" entry that
		// opened the current group, and previousZipEntry names the latest "a" entry seen.
		boolean hasSame = true;
		String lastZipEntry = ""; //zip entry 키값을 구분하기 위해 판별하기 위해
		String previousZipEntry = "";
		StringMap sample = new StringMap();
		try {
			while ((entry = zin.getNextEntry()) != null) {
				if(entry == null) 
					throw new ReportableException("Zip Error", true);  
				// block is rewound and reused for every entry; only the size bytes that
				// readZipEntry reports are passed on.
				block.setPosition(0);					
                size = readZipEntry(zin, block);
				String calKey = String.valueOf(key);
				String name = entry.getName();
				// Routing tests single letters anywhere in the name, checked in the order a, b, c,
				// so a name containing both "a" and "b" goes to section B. Names with "a" feed
				// section B, and names with "b" feed section A.
				if (name.indexOf("a") != -1) {								
					appendSectionB(size, block.array());
					// Only the first "a" entry sets lastZipEntry here; every later one moves
					// previousZipEntry, so the next unrouted entry flushes the old group and
					// starts a new one.
					if (hasSame) {
						lastZipEntry = entry.getName();
						hasSame = false;
					}
					previousZipEntry = entry.getName();
				} else if (name.indexOf("b") != -1) {
					appendSectionA(size, block.array());
				} else if (name.indexOf("c") != -1) {
					appendSectionC(size, block.array());
				} else {
					// Other entries are grouped into one StringMap while no new "a" entry has
					// started a group; a new group flushes the old one and restarts keys at "0".
					if (lastZipEntry.equals(previousZipEntry)) {
						sample.put(calKey, new DataBlock(block.array(), size));
					} else {
						addHeaderMap(sample);
						key = 0;
						calKey = String.valueOf(key);
						sample = new StringMap();
						sample.put(calKey, new DataBlock(block.array(), size));
						lastZipEntry = previousZipEntry;
					}
					key++;
				}
			}
		} catch (IOException e) {
			 // I/O failures are rethrown as a BarcodeException with the message "Zip Error"; the
			 // stream is closed in finally either way.
			 throw new BarcodeException(e, "Zip Error");
		} finally {			
		    try {
			    if(zin != null) zin.close();
			    zin = null;
		    } 
		    catch(Exception e) {}
		}
		// The last group, which no later "a" entry flushed, is added here; if no unrouted entries
		// were seen, this adds an empty map.
		addHeaderMap(sample);
		// mergeCounter carries each section's cursor into mergeSection and back out, so
		// dataBCursor, dataACursor and dataCCursor end at the positions it leaves; B is merged
		// first, then A, then C.
		IntRef mergeCounter = new IntRef(0);
		mergeCounter.value = dataBCursor;
		bodyB = mergeSection(countB,
				                   offsetsB, 
				                   dataB, bodyB, mergeCounter);		
		dataBCursor = mergeCounter.value;
		mergeCounter.value = dataACursor;
		bodyA = mergeSection(countA, 
				                   offsetsA, 
				                   dataA, bodyA, mergeCounter);		
		dataACursor = mergeCounter.value;			
		mergeCounter.value = dataCCursor;
		bodyC = mergeSection(countC, 
				                   offsetsC, 
				                   dataC, bodyC, mergeCounter);
		dataCCursor = mergeCounter.value;
		String currentTag = "";
		String currentKey = "";
		// Every non-null DataBlock in every metadata map is merged into bodyE in map order, with
		// dataECursor threaded through mergeCounter the same way; the order within a map follows
		// StringMap's keySet.
		for (int i = 0; i < metadataMaps.count(); i++) {
			StringMap state = (StringMap) metadataMaps.elementAt(i);
			Iterator<String> it = state.keySet().iterator();
			while (it.hasNext()) {
				 currentKey = (String) it.next();
				 DataBlock addon = (DataBlock) state.get(currentKey);
				 if(addon != null){
					 mergeCounter.value = dataECursor;
					 bodyE = mergeBlock(addon.getLength(), 
							                  mergeCounter, 
							                  addon.getData(), bodyE);
					 dataECursor = mergeCounter.value;
				 }
			}
		}	
	}
    
    @Override
    public void writeRawEntry(String name, String title, byte[] data) {
        // Wraps the bytes in an OZByteArray and stores them under name as the folder and title as
        // the entry name.
        archive.putEntry(name, title, new OZByteArray(data));
    }

    /**
     * report.history로 부터 report 히스토리 레코드를 추출한다.
     *
     * @return      읽어 들인 히스토리 사용 여부, 읽기에 실패하면 false
     */
    public static boolean parseHistory(byte[] aBuffer, int aLength, ObjectList aList, int start, int end) {

        // The list is cleared first, and again on any exception, so a failed read leaves it empty
        // and returns false.
        aList.clear();

        boolean count = false;
        try {
            CJDataInputStream in = new CJDataInputStream(new ByteArrayInputStream(aBuffer, 0, aLength));
            // Layout: an int that is read but not used, a boolean returned as the result, an int
            // record count, and then the records.
            int lastMile = in.readInt();
            
            count  = in.readBoolean();

            int size = in.readInt();

            
            // A positive start replaces the stored count, so start 3 reads at most three records;
            // a positive end stops at the first record whose milestone exceeds it, so end 5 keeps
            // records up to milestone 5.
            if(start > 0) size = start;
            
            for (int i = 0; i < size; i++) {
                ViewerState vs = new ViewerState();
                vs.read(in);
                
                if(end > 0 && vs.milestone > end) break;

                aList.add(vs);
            }

            in.close();

            return count; 
        } catch (Exception e) {
            aList.clear();
            return false;
        }
    }
    
    /**
     * 주어진 엔트리가 마지막으로 바뀐 마일스톤의 번호를 접미사로 돌려준다.
     */
    public static String findSuffix(ObjectList rptlist, String entryName) {
        // Scans records from newest to oldest for the first with a nonzero revision of entryName.
        // A hit at index i > 0 gives the suffix i+1, so index 2 gives "3". A hit at index 0, no
        // hit, or fewer than two records gives "", which selects the unsuffixed entry.
        int mils = rptlist.size();
        String suffix = "";
        if(mils > 1 ) {
            for (int i = mils-1; i >= 0; i--) {
                ViewerState vs = (ViewerState) rptlist.get(i);
                int rev = vs.getRevision(entryName);

                if(rev != 0) {
                    if(i > 0)
                        suffix = OZ.toStringOf( i+1);
                    break;
                }
            }
        }
        return suffix;
    }
}
