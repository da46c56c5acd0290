package oz.api;

import app.ozd.ArchiveFormat;
import app.archive.zip.ReportLoader;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import app.core.HashNode;
import app.core.LongTreeMap;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import game.client.util.AttributeTable;
import oz.util.StringSplitter;
import oz.cache.shared.OzpArchive;
import oz.viewer.error.ReportableException;
import oz.viewer.report.ViewerState;

public class OZReportAPI {

	// Returns the page count of every report in the OZD object; hidden reports count as zero
	public static int[] GetTotalPageCountFromOZDObject(
			Object a_ozdObject // [I] OZDObject
	) {

		if (null == a_ozdObject) {
			return null;
		}
		if (!(a_ozdObject instanceof ArchiveFormat)) {
			return null;
		}

		ArchiveFormat ozpObject = (ArchiveFormat) a_ozdObject;
		int u = 0;
		try {
			int nPageTotalCount[] = new int[ozpObject.getReportList().count()];
			int nPageCount;
			for (int i = 0; i < ozpObject.getReportList().count(); i++) {

				nPageCount = 0;
				String strStartUp = null;

				OzpArchive archive = ozpObject.getArchive();
				// "startup.confw" is tried first and decoded as a wide string; "startup.conf" is
				// read only when that entry is empty.
				byte[] startup = archive.readEntry(ozpObject.getReportList().getName(i), "startup.confw");
				if (startup.length > 0) {
					strStartUp = OZ.decodeWideString(startup);
				}else{
					startup = archive.readEntry(ozpObject.getReportList().getName(i), "startup.conf");
					if (startup.length > 0) {
						strStartUp = OZ.decodeString(startup);
					}
				}

				if (strStartUp != null) {
					String[] arrStartUpItem = StringSplitter.split("\n", strStartUp.replace("\r\n", "\n"));
					int nIdx = 0;
					boolean bHidden = false;
					for (int j = 0; j < arrStartUpItem.length; j++) {

						nIdx = arrStartUpItem[j].indexOf("hidden=");

						// Only lines that start with the key match (nIdx == 0), so a key in the
						// middle of a line is ignored.
						if(nIdx == 0 && OZ.compareText(OZ.substringFrom(arrStartUpItem[j], nIdx + "hidden=".length()), "true") == 0){
							bHidden = true;
							nPageCount = 0;
						}

						if(!bHidden){
							nIdx = arrStartUpItem[j].indexOf("pagecnt=");
							if(nIdx == 0){
								nPageCount = OZ.parseInt(OZ.substringFrom(arrStartUpItem[j], nIdx + "pagecnt=".length()));
							}
						}
					}
				}

				// A report with no startup entry, or no "pagecnt=" line, counts as zero pages.
				nPageTotalCount[i] = nPageCount;
			}

			return nPageTotalCount;

		} catch (ReportableException e) {
			return null;
		}
	}

	// Merges the history revisions of several OZD objects into the one holding the earliest divergent change.
	// Returns that object's index + 1, -(index + 1) when there is nothing to merge, 0 on failure and -1 for a single object.
	public static int MergeHistoryRevisionFromOZDObject(
			Object[] a_ozdObject, // [I] OZDObject
			int[] a_nRevision//[I]
	) throws IOException {
		int outputIdx;
		try{
			if (null == a_ozdObject || a_ozdObject.length < 1) {
				return 0;
			}else if(a_ozdObject.length == 1){
				return -1;
			}

			StringMap mergeHistory = new StringMap();
			StringMap mHistoryCount = new StringMap();

			OzpArchive outoutArchive = null;
			String outputRevision = null;
			outputIdx = -1;
			OzpArchive[] a_Archive = new OzpArchive[a_ozdObject.length];
			String[] a_RevisionNo = new String[a_ozdObject.length];
			ObjectList historyArchiveList = new ObjectList(StringMap.class);
			historyArchiveList.setSize(a_ozdObject.length);
		
			StringMap mMaxSuffixCount = new StringMap();
			
			for (int i = 0; i < a_ozdObject.length; i++) {
				if (null == a_ozdObject[i]) {
					return 0;
				}
				if (!(a_ozdObject[i] instanceof ArchiveFormat)) {
					return 0;
				}
				
				ArchiveFormat archiveObject = (ArchiveFormat) a_ozdObject[i];
				a_Archive[i] = archiveObject.getArchive();
				if(archiveObject.getReportList().count() == 0){
					return 0;
				}
				
				if(a_nRevision == null){						
					a_RevisionNo[i] = archiveObject.getReportList().getName(0);
				}else{
					// An out-of-range revision index falls back to the first report instead of
					// failing.
					if(a_nRevision[i] < archiveObject.getReportList().count()){						
						a_RevisionNo[i] = archiveObject.getReportList().getName(a_nRevision[i]);
					}else{
						a_RevisionNo[i] = archiveObject.getReportList().getName(0);						
					}
				}
				
				String[] arrRV = s_GetSubCount(a_Archive[i], a_RevisionNo[i]);
				// arrRV[0] counts the suffixed revisions, so one is added for the unsuffixed base
				// history at k == 0.
				int unionCount = OZ.parseInt(arrRV[0]) + 1;
				String[] SuffixArrary = StringSplitter.split(";", arrRV[1]);

				StringMap historyList = new StringMap();
				historyArchiveList.set(i, historyList);
				for (int k = 0; k < unionCount; k++) {
					String strRevision;
					// Suffixes missing from the list fall back to the index itself, so with
					// arrRV[0] = "3" and suffixes "a;b" the revisions are "", "a", "b" and "3".
					if(k > 0 && k - 1 < SuffixArrary.length)
						strRevision = SuffixArrary[k - 1];
					else if(k == 0)
						strRevision = "";
					else 
						strRevision = "" + k;
					
					String strRevisionName;
					if(OZ.isEmpty(strRevision))
						strRevisionName = "";
					else
						strRevisionName = "_" + strRevision; 
					
					int stRevisionCount;
					// Each suffix keeps the shortest history length seen across all objects;
					// Integer.MAX_VALUE marks a suffix that no history has lowered yet.
					if(mMaxSuffixCount.containsKey(strRevision)){
						stRevisionCount = ((Integer) mMaxSuffixCount.get(strRevision)).intValue();
					}else{
						stRevisionCount = Integer.MAX_VALUE;
						mMaxSuffixCount.put(strRevision, stRevisionCount);
					}
					
					byte[] historyBytes = a_Archive[i].readEntry(a_RevisionNo[i], "report.history" + strRevisionName);
					// Every object must hold every history it lists; one missing or unparsable
					// history aborts the whole merge with 0.
					if (null == historyBytes || historyBytes.length <= 0) {
						return 0;
					}

					ObjectList historyInfo = new ObjectList(ViewerState.class);
					historyList.put(strRevision, historyInfo);
					boolean bOK = ReportLoader.parseHistory(historyBytes, historyBytes.length, historyInfo,  0, 0);
					int szHistory = historyInfo.size();
					if (bOK == false) {
						return 0;
					}
		
					if (szHistory <= 0) {
						return 0;
					}
					
					if(stRevisionCount > szHistory){
						mMaxSuffixCount.put(strRevision, szHistory);
					}
				}
			}
			
			// The unsuffixed base history is required; without it there is no output object to
			// merge into.
			if(!mMaxSuffixCount.containsKey("") || ((Integer) mMaxSuffixCount.get("")).intValue() == Integer.MAX_VALUE){
				return 0;
			}
			
			Set maxSuffixCountSet = mMaxSuffixCount.entrySet();
			for(Iterator it = maxSuffixCountSet.iterator(); it.hasNext(); ){
				Map.Entry entry = (Map.Entry) it.next();
				String strRevision = (String) entry.getKey();
				int mergeCount = ((Integer) entry.getValue()).intValue();
	
				ObjectList commonHistory = new ObjectList(ViewerState.class); 
				mergeHistory.put(strRevision, commonHistory);
				
				// The common prefix is built by comparing entry i of the first object holding this
				// suffix against objects 1..n-1; it stops at the first difference, or when any
				// object lacks the suffix.
				for (int i = 0; i < mergeCount; i++) {

					ViewerState commonItem = null;
					for (int j = 0; j < historyArchiveList.size(); j++) {
						if(((StringMap) historyArchiveList.get(j)).containsKey(strRevision)){
							commonItem = (ViewerState) ((ObjectList) ((StringMap) historyArchiveList.get(j)).get(strRevision)).get(i);
							break;
						}
					}
					
					if(commonItem == null)
						break;

					boolean bDiff = false;
					for (int j = 1; j < a_ozdObject.length; j++) {

						if(((StringMap) historyArchiveList.get(j)).containsKey(strRevision)){
							ViewerState jItem = (ViewerState) ((ObjectList) ((StringMap) historyArchiveList.get(j)).get(strRevision)).get(i);
							if (commonItem.isSameAs(jItem) == false) {	
								bDiff = true;
								break;
							}
						}else {
							bDiff = true;
						}
					}

					if (true == bDiff) {
						break;
					}

					commonHistory.add(commonItem);
				}
				
				mHistoryCount.put(strRevision, commonHistory.size());
			}
			
			// A base history with no shared first entry cannot be merged.
			if(!mHistoryCount.containsKey("") || ((Integer) mHistoryCount.get("")).intValue() < 1){
				return 0;
			}
	
			Set ret = mHistoryCount.entrySet();
			for(Iterator it = ret.iterator(); it.hasNext(); ){
				Map.Entry entry = (Map.Entry) it.next();
				String strRevision = (String) entry.getKey();
				int mergeCount = ((Integer) entry.getValue()).intValue();
								
				String strRevisionName;
				if(OZ.isEmpty(strRevision))
					strRevisionName = "";
				else
					strRevisionName = "_" + strRevision; 
				
				// Entries past the common prefix from all objects are ordered by time in a map
				// keyed on time.
				LongTreeMap tempList = new LongTreeMap(); 
				long nTempTime = Long.MAX_VALUE;
				int nTempInputIdx = -1;
				for (int i = 0; i < a_Archive.length; i++) {
					if(((StringMap) historyArchiveList.get(i)).containsKey(strRevision)){
						ObjectList iItem = (ObjectList) ((StringMap) historyArchiveList.get(i)).get(strRevision);
						int szItem = iItem.size();
						for (int j = mergeCount; j < szItem; j++) {
							
							boolean bFound = false;
							ViewerState jItem = (ViewerState) iItem.get(j);
							// entries with the same time are shifted until their time slot is free
							while(tempList.containsKey(Long.valueOf(jItem.time))){
								ViewerState tempItem = (ViewerState) tempList.get(jItem.time);
								if(tempItem.isSameAs(jItem)){
									bFound = true;
									break;
								}else{
									jItem.time++;
								}
							}
		
							if(bFound)
								continue;
							
							
							// The object with the earliest divergent entry in the base history
							// becomes the output; nTempInputIdx is set to 0, not to i.
							if (nTempTime > jItem.time) {
								nTempTime = jItem.time;
								if(OZ.isEmpty(strRevision)){
									outoutArchive = a_Archive[i];
									outputRevision = a_RevisionNo[i];
									outputIdx = i;
								}
								nTempInputIdx = 0;
							}
							
							jItem.archiveIndex = i;
							jItem.historyIndex = j;
							
							tempList.put(Long.valueOf(jItem.time), jItem);
						}
					}
				}
				
				if(OZ.isEmpty(strRevision) && outputIdx < 0){
					return 0;
				}
				
				boolean bSameEnd = true;
				StringMap tempKeyItem = new StringMap(); 
				
				HashNode pNode = tempList.firstNode();
				while(pNode != null){
					ViewerState jItem = (ViewerState) pNode.getValue();
					pNode = tempList.nextNode(pNode);
					((ObjectList) mergeHistory.get(strRevision)).add(jItem);
	
					// Leading merged entries from object nTempInputIdx are counted into the kept
					// prefix and need no data copied; after the first entry from another object,
					// every later entry carries its own data.
					if(bSameEnd && nTempInputIdx == jItem.archiveIndex){
						int nHistoryCount = ((Integer) mHistoryCount.get(strRevision)).intValue();
						mHistoryCount.put(strRevision, nHistoryCount + 1);
						continue;
					}

					bSameEnd = false;
					
					if(!((StringMap) historyArchiveList.get(jItem.archiveIndex)).containsKey(strRevision))
						continue;
					
					ObjectList originalItem = (ObjectList) ((StringMap) historyArchiveList.get(jItem.archiveIndex)).get(strRevision);
					// Data of entries from other objects is read from their own archives before
					// the output archive is rewritten.
					jItem.dataMap = new StringMap();
					jItem.dataMap.put("input", a_Archive[jItem.archiveIndex].readEntry(a_RevisionNo[jItem.archiveIndex], "report" + (jItem.historyIndex + 1) + ".input" + strRevisionName));
										
					jItem.dataMap.put(".modi", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".modi", strRevisionName));
					jItem.dataMap.put(".changeparamw", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".changeparamw", strRevisionName));
					jItem.dataMap.put(".cud", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".cud", strRevisionName));
					jItem.dataMap.put(".odiparamw", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".odiparamw", strRevisionName));
					jItem.dataMap.put(".paramww", OpenHistorycalData(a_Archive[jItem.archiveIndex], a_RevisionNo[jItem.archiveIndex], jItem.historyIndex, originalItem, ".paramww", strRevisionName));
				}
			}
	
			// Nothing is written unless the merge added entries beyond the kept prefix; otherwise
			// the method falls through and returns -(outputIdx + 1).
			if(((ObjectList) mergeHistory.get("")).size() > ((Integer) mHistoryCount.get("")).intValue()){
				
				Set entrySet = mHistoryCount.entrySet();
				for(Iterator rt_it = entrySet.iterator(); rt_it.hasNext(); ){
					Map.Entry nEntry = (Map.Entry) rt_it.next();
					String strRevision = (String) nEntry.getKey();
					int mergeCount = ((Integer) nEntry.getValue()).intValue();
					
					String strRevisionName;
					if(OZ.isEmpty(strRevision))
						strRevisionName = "";
					else
						strRevisionName = "_" + strRevision; 
					
					ObjectList itemList = (ObjectList) mergeHistory.get(strRevision); 
					AttributeTable diffParam = new AttributeTable();
	
					// Rebuilds the full input state by reading the base input and then applying
					// each kept revision in order, so the state matches the end of the kept
					// prefix.
					byte[] inputBytes = outoutArchive.readEntry(outputRevision, "report.input" + strRevisionName);
					if (inputBytes != null && inputBytes.length > 0) {
						CJDataInputStream inputStream = new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length));
	
						inputBytes = outoutArchive.readEntry(outputRevision, "report1.input" + strRevisionName);
						diffParam.read(inputStream, new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, null);
						inputStream = null;
						
						for(int i = 1; i < mergeCount; i++){
	
							inputBytes = outoutArchive.readEntry(outputRevision, "report" + (i + 1) + ".input" + strRevisionName);
							diffParam.readRevision(new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, i);
							inputStream = null;
						}
	
						for(int i = mergeCount; i < itemList.size(); i++){
							ViewerState currentItem = (ViewerState) itemList.get(i);
							
							// A copy of the state before each merged entry lets writeDiff store
							// only what that entry changed.
							AttributeTable assistInputParam = new AttributeTable();
							assistInputParam.copyFrom(diffParam);
	
							inputBytes = (byte[]) currentItem.dataMap.get("input");
	
							// An entry without its own input bytes still gets a diff written,
							// computed against an unchanged state.
							if(inputBytes != null){
								diffParam.readRevision(new CJDataInputStream(new ByteArrayInputStream(inputBytes, 0, inputBytes.length)), null, i);
								inputStream = null;
							}
							
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();
							CJDataOutputStream doStream = new CJDataOutputStream(outStream);
							diffParam.writeDiff(doStream, assistInputParam);
							doStream.flush();
							
							outoutArchive.removeEntry(outputRevision, "report" + (i + 1) + ".input" + strRevisionName);
							outoutArchive.writeEntry(outputRevision, "report" + (i + 1) + ".input" + strRevisionName, new OZByteArray(outStream.toByteArray()));
						}					
	
					} else {
						// A missing input for a suffixed revision only skips that suffix; for the
						// base revision it fails the merge.
						if(OZ.isEmpty(strRevision))
							return 0;
						continue;
					}
	
					inputBytes = outoutArchive.readEntry(outputRevision, "report.input2" + strRevisionName);
					if (inputBytes != null && inputBytes.length > 0) {
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						_Setting_Userdefine_Param (outoutArchive, outputRevision);
						_UpdateInputMeta(diffParam, inputBytes, outStream);
						
						outoutArchive.removeEntry(outputRevision, "report.input2" + strRevisionName);
						outoutArchive.writeEntry(outputRevision, "report.input2" + strRevisionName, new OZByteArray(outStream.toByteArray()));
	
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".modi", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".changeparamw", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".cud", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".odiparamw", strRevisionName);
						SaveHistorycalData(outoutArchive, outputRevision, mergeCount, itemList, ".paramww", strRevisionName);
	
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						CJDataOutputStream archiveOutput = new CJDataOutputStream(outputStream);
						// The rewritten history holds every merged entry, written after the 1001
						// value and a true flag, and replaces the old entry.
						archiveOutput.writeInt(1001);
						archiveOutput.writeBoolean(true);
						archiveOutput.writeInt(itemList.size());
						for (int i = 0; i < itemList.size(); i++) {
							ViewerState archiveData = (ViewerState) itemList.get(i);
							archiveData.write(archiveOutput);
						}
						archiveOutput.close();
						outoutArchive.removeEntry(outputRevision, "report.history" + strRevisionName);
						outoutArchive.writeEntry(outputRevision, "report.history" + strRevisionName, new OZByteArray(outputStream.toByteArray()));
					} else {
						if(OZ.isEmpty(strRevision))
							return 0;
					}
					
				}
	
				// Success returns the output object's index plus one, so 0 stays free for failure.
				return outputIdx + 1;
			}	
			
		}catch(ReportableException e){
			return 0;
		}
		
		return -(outputIdx + 1);
	}
	
	/**
	 * Walks back from the given entry to the nearest one whose flag for this data kind is non-zero
	 * and reads that entry's file. Entry 0 and "no flagged entry" both map to the unnumbered file,
	 * e.g. index 2 flagged gives "report3.modi".
	 */
	private static byte[] OpenHistorycalData(OzpArchive openArchive, String oneofReport, int workingVariableidx, ObjectList historyList, String diffValue, String strRevisionName) {
		String reportNo = "";
		int initialize = 0;
		int activationAsyncProcess = workingVariableidx;
		while (activationAsyncProcess >= initialize) {
			if (((ViewerState) historyList.get(activationAsyncProcess)).getFlag(diffValue) == 0)
				--activationAsyncProcess;
			else {
				if (activationAsyncProcess > initialize) {
					reportNo = OZ.valueToString(activationAsyncProcess + 1);
				}
				break;
			}
		}
		byte[] inputBytes = openArchive.readEntry(oneofReport, "report" + reportNo + diffValue + strRevisionName);
		if (inputBytes != null && inputBytes.length > 0) {
			return inputBytes;
		} else {
			return null;
		}
	}

	/**
	 * Starting at workingVariableidx, sets each entry's flag for this data kind: 1 with a new
	 * numbered file when the bytes differ from the previous entry, 0 when they are unchanged, and
	 * -1 when data existed before but this entry has none.
	 */
	private static void SaveHistorycalData(OzpArchive archive, String oneofReport, int workingVariableidx, ObjectList historyList, String diffValue, String  strRevisionName) {
		byte[] historyBytes = OpenHistorycalData(archive, oneofReport, workingVariableidx - 1, historyList, diffValue, strRevisionName);
		// An empty array is treated the same as no data.
		if (historyBytes != null && historyBytes.length < 1)
			historyBytes = null;

		int initialize = 0;
		for (int i = workingVariableidx; i < historyList.size(); i++) {

			ViewerState currentItem = (ViewerState) historyList.get(i);

			if (currentItem.dataMap == null) {
				if (historyBytes != null)
					currentItem.setFlag(diffValue, -1);
				else
					currentItem.setFlag(diffValue, initialize);
				// An entry with no dataMap clears the running bytes, so the next entry is compared
				// against nothing.
				historyBytes = null;
			} else {
				byte[] currentBytes = (byte[]) currentItem.dataMap.get(diffValue);
				if (currentBytes != null) {
					if (OZ.equalsBytes(currentBytes, historyBytes)) {
						currentItem.setFlag(diffValue, initialize);
					} else {
						currentItem.setFlag(diffValue, 1);
						archive.removeEntry(oneofReport, "report" + OZ.valueToString(i + 1) + diffValue + strRevisionName);
						archive.writeEntry(oneofReport, "report" + OZ.valueToString(i + 1) + diffValue + strRevisionName, new OZByteArray(currentBytes));
					}
				} else {
					if (historyBytes != null)
						currentItem.setFlag(diffValue, -1);
					else
						currentItem.setFlag(diffValue, initialize);
				}
				
				// The running bytes follow the latest entry, so each entry is compared with the
				// one just before it.
				historyBytes = currentBytes;
			}
		}
	}
}
