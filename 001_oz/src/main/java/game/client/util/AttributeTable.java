/*
 * Keeps an ordered table of named string attributes and converts it to and from several binary
 * stream layouts. Entries live in slots of entries, indexByName maps each name to its slot, and
 * order lists slots in the sequence they were added, which is the sequence the compact writers
 * emit. Removal blanks a slot instead of dropping it, so other slot numbers stay valid. The
 * version field picks the optional per-entry fields: timestamps when above 2003 and even, a pooled
 * string table when above 2003 with remainder 1 or 2 mod 4, and a user version when timestamps are
 * on and the version is above 2007. Paired writers and readers (writeDelta with
 * readEntriesWithUndo, writeDiff with readDelta, writeDeltaAgainst with readEntriesInto and
 * readKeys) must keep their field order identical.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.ExposedByteArrayOutputStream;

import java.io.IOException;
import java.util.Set;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import app.client.shape.CellShape;
import app.client.shape.ChoiceField;
import oz.viewer.report.ViewerState;

public class AttributeTable {
	/**
	 * Name to slot in entries; after findIndex it also holds end markers mapped to -1 that have no
	 * entry of their own.
	 */
	private StringMap indexByName = new StringMap();
	/**
	 * Slots in the sequence entries were added; remove keeps it gap-free, and each live entry's
	 * nextFree equals its position here.
	 */
	private IntList order = new IntList();
	/**
	 * Every slot filled since the last reset; cleared entries stay in place, so a slot number
	 * stays valid until reset.
	 */
	private ObjectList entries = new ObjectList(StoredAttribute.class);
	/**
	 * Format code written at the head of every layout; its arithmetic decides which optional
	 * fields each entry carries.
	 */
	public int version;
	
	public AttributeTable(){
		// 2008 turns on timestamps and user versions but not the string table.
		this.version= 2008; //最新版本
	}
	
	/**
	 * Clears the timestamp setting when upgrade3 is false, and may then switch on the string
	 * table. For example, 2008 with upgrade3 false becomes 2007 (remainder 3 mod 4); with upgrade4
	 * true it then becomes 2009, which pools strings but carries no timestamps. 2008 with both
	 * flags true becomes 2010, remainder 2, which keeps timestamps and adds the table.
	 */
	public void adjustVersion(boolean upgrade3, boolean upgrade4){
		if (2003 < this.version && this.version % 2 == 0 && !upgrade3){
        	this.version--;
        }
		// Remainders 0 and 3 mod 4 are the codes without a string table; adding 2 moves them to 2
		// and 1, which keeps the parity and so the timestamp setting, while codes already pooling
		// are left alone.
		if (2003 <= this.version && (this.version % 4 == 0 || this.version % 4 == 3) && upgrade4){
			this.version = this.version + 2; //使用字符串缓冲池
		}
	}
	
	/**
	 * Rebuilds the full in-memory state written by writeEntries: the version, every name-to-slot
	 * pair, the order list and each entry. The version argument is passed only to each
	 * StoredAttribute; the table's own version comes from the stream.
	 */
	public AttributeTable(CJDataInputStream src, int version)
    	throws IOException
    {
		this.version = src.readInt();
    	this.indexByName.clear();
        int count = src.readInt();
        for (int i = 0; i < count; i++) {
            String name = src.readUTF2();
            int index = src.readInt();
            this.indexByName.put(name, index);
        }
        int keyCount = src.readInt();
        this.order.clear();
        for (int i = 0; i < keyCount; i++) {
        	int key = src.readInt();    
            this.order.add(key); //用来维持原始顺序 
        }
        int entryCount = src.readInt();
        this.entries.clear();
        for(int i = 0; i < entryCount; i++) {
        	StoredAttribute att = new StoredAttribute(src, version);
        	this.entries.add(att);
        }
    }

    /**
     * Dumps the whole table, including blanked slots and end markers, in the layout the stream
     * constructor reads. Unlike the compact writers it keeps slot numbers, so the name pairs
     * written from indexByName still point at the right entries once read back.
     */
    public void writeEntries(CJDataOutputStream oos, int version)
        throws IOException
    {
    	oos.writeInt(this.version);
    	oos.writeInt(this.indexByName.size());
        for (String key : (Set<String>) this.indexByName.keySet()) {
            int index = ((Integer) this.indexByName.get(key)).intValue();
            oos.writeUTF2(key);
            oos.writeInt(index);
        }
        oos.writeInt(this.order.length());
        for(int i = 0; i < this.order.length(); i++){
        	oos.writeInt(this.order.elementAt(i));
        }
        oos.writeInt(this.entries.length());
        for(int i = 0; i < this.entries.length(); i++) {
            StoredAttribute attribute = (StoredAttribute)this.entries.elementAt(i);
            attribute.write(oos, version);
        }
    }

    //移除entry, 但是没有调用indexByName.remove
    private void clearEntry(int index){
    	// The slot is blanked rather than taken out of entries, so the slot numbers that
    	// indexByName and order hold for other names stay correct; its index becomes -1.
    	StoredAttribute entry = (StoredAttribute)this.entries.get(index);
    	entry.name = "";
    	entry.value = "";
    	entry.index = -1;
    }
    
    /**
     * Appends a new entry and returns its slot, which is entries.size()-1 after the add. The
     * caller must also put the name into indexByName and the slot into order. nextFree takes the
     * entry's coming position in order, and every caller here passes order.size() for it.
     */
    private int addEntry(String name, String value, int index, int flag, int nextFree, long modifiedTime, int version)
    {
        StoredAttribute entry = new StoredAttribute();
        entry.name = name;
        entry.value = value;
        // A negative index gives the entry its own slot number; for example, with 4 entries
        // already stored it gets index 4.
        if (index < 0) {
            index = this.entries.size();
        }
        entry.index = index;
        entry.flags = flag;
        entry.nextFree = nextFree;
        entry.modifiedTime = modifiedTime;
        entry.version = version;
        this.entries.add(entry);
        return this.entries.size() - 1;
    }

    /**
     * Stores a value under name and returns the entry's index field, not its slot. An existing
     * name is updated in place, keeping its slot, order position and index, so the index argument
     * is ignored in that case. A new name is appended at the end of order. Readers rely on this: a
     * repeated name in a stream overwrites the earlier value instead of adding a second entry.
     */
    private int setEntryValue(String name, String strValue, int index, int flag, long modifiedTime, int version)
    {
    	if(indexByName.containsKey(name)){
    		int oriIndex = ((Integer)indexByName.get(name)).intValue();
    		StoredAttribute oldEntry = (StoredAttribute) this.entries.get(oriIndex);
            oldEntry.value = strValue;
            oldEntry.flags = flag;
            oldEntry.modifiedTime = modifiedTime;
            oldEntry.version = version;
            return oldEntry.index;
    	}
    	
    	// order.size() is the position the new slot takes when it is added to order two lines
    	// below, which keeps nextFree equal to that position.
    	int freeIndex = addEntry(name, strValue, index, flag,  order.size(), modifiedTime, version);  
        indexByName.put(name, freeIndex);
        order.add(freeIndex); //保证顺序
        StoredAttribute newEntry = (StoredAttribute) this.entries.get(freeIndex);
        return newEntry.index;
    }

    /**
     * Drops all entries, the order and all name mappings, including cursor entries and the end
     * markers left by findIndex; version is kept.
     */
    public void reset()
    {
    	this.indexByName = new StringMap();
        this.entries.clear();
        this.order.clear();
    }

    /**
     * Removes a name and returns the index field it had, or -1 when the name is absent. Its slot
     * is blanked, not freed, and its position in order is taken from nextFree. Example: with order
     * [0,1,2], removing the entry at position 1 sets slot 2's nextFree to 1 and leaves order
     * [0,2].
     */
    public int remove(String name){  
    	if(indexByName.containsKey(name)){
    		int oriIndex = ((Integer) indexByName.get(name)).intValue();
    		int oriOrder = ((StoredAttribute) entries.get(oriIndex)).nextFree;
    		int oriFold = ((StoredAttribute) entries.get(oriIndex)).index;
    		clearEntry(oriIndex); //清空
    		indexByName.remove(name);
    		//前移order里面并只补
    		for(int i = oriOrder+1; i < order.size(); i++){
    			// Each entry after the removed one moves one position forward in order, so its
    			// nextFree is lowered to match before removeAt shifts the list.
    			int index = order.get(i);
    			((StoredAttribute) entries.get(index)).nextFree = i-1;
    		}
    		order.removeAt(oriOrder); // 保证连续性
    		return oriFold;
         
    	} else{
    		return -1;
    	}
    }
    /**
     * Reads one value written by writeStringRef. A positive int n selects the nth table string, at
     * list position n-1; any other value means an inline string follows.
     */
    private static String readStringRef(CJDataInputStream ois, ObjectList stringTable) throws IOException {
    	int index = ois.readInt(); 
    	if(index > 0){
    		return (String) stringTable.get(index-1);
    	} else{
    		return ois.readString();
    	}
    }
 
    // a positive prefix is a 1-based string table index, while 0 means the raw string follows.
    private void writeStringRef(String strval, CJDataOutputStream oos, CJDataOutputStream oosTable, StringMap stringMap) throws IOException{  	
    	// Only strings longer than 10 characters go into the pool; shorter ones are written inline
    	// after a 0.
    	if(strval.length() > 10){
    		int index = 0;
    		if(stringMap.containsKey(strval)){
    			index = ((Integer) stringMap.get(strval)).intValue();
    		} else{
    			// Indexes are handed out as 1, 2, 3 in the order strings are first seen, and each
    			// new string is appended to the table at the same moment, so table position n-1
    			// holds index n. An 11-character value seen first gets 1, and every later copy
    			// writes only the 1.
    			index = stringMap.size()+1;
    			stringMap.put(strval,index);
    			oosTable.writeUTF2(strval);
    		}
			oos.writeInt(index);
    	}else{
    		oos.writeInt(0);
    		oos.writeString(strval);
    	}
    }
    /**
     * Loads the compact layout written by writeEntriesCompact and replaces the whole table. Each
     * entry goes through setEntryValue with index -1 and flags 0, so new names get fresh slots in
     * stream order and an index equal to their slot.
     */
    public void readEntries(CJDataInputStream ois, boolean ownerViewMode) throws IOException
    {
    	version = ois.readInt();
    	// For example, 2008 gives timestamps and user versions without a string table, 2009 gives
    	// only the string table, and 2010 gives all three.
    	boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
    	boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
    	boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;
    	
    	reset();
    	ObjectList stringTable = new ObjectList(String.class);
    	if(usesStrRef){
    		int stringCount = ois.readInt();
    		for(int i = 0; i < stringCount; i++){
    			stringTable.add((String) ois.readUTF2());
    		} 
    	}
    	int count = ois.readInt();    	
        // time and u_version stay 0 for layouts without those fields, because they are only
        // assigned when the matching setting is on.
        long time = 0;
        int u_version = 0;
        for (int i = 0; i < count; i++) {
            String strentry = ois.readString();
            String strval = "";
            if (usesStrRef) {
                strval = AttributeTable.readStringRef(ois, stringTable);
            } else{
            	strval = ois.readString();
            }
            if (usesEntryTimeStamp){
            	time = ois.readLong();
            } 
            if (usesUserVersion){
            	u_version = ois.readInt();
            }
            setEntryValue(strentry, strval, -1, 0, time, u_version);  
        }
        } 

    /**
     * Writes the version, then, when pooling, the string count and the pooled strings, then the
     * entry count and the entries in order sequence. Entries go to a side buffer first because the
     * pool is complete, and the count known, only after every entry has been walked.
     */
    public void writeEntriesCompact(CJDataOutputStream oos)
        throws IOException
    {
    	oos.writeInt(version);
    	boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
    	boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
    	boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;
    	ExposedByteArrayOutputStream bossTable = new ExposedByteArrayOutputStream();
    	CJDataOutputStream oosTable = new CJDataOutputStream(bossTable);
    	StringMap stringMap = new StringMap();
    	
    	ExposedByteArrayOutputStream boss = new ExposedByteArrayOutputStream();
    	CJDataOutputStream oosRaw = new CJDataOutputStream(boss);
        int count = 0;
        int orderCount = this.order.size();
        for(int i = 0; i < orderCount; i++){
        	int index = this.order.get(i);
        	StoredAttribute ae = (StoredAttribute)this.entries.get(index);
        	// Cursor entries created by findIndex are not written and are not counted; the test
        	// looks for the marker past the first character of the name.
        	if (ae.name.indexOf("$ozdummy#idx&") > 0) {
                continue;
            }
            oosRaw.writeString(ae.name);
            if (usesStrRef){
            	 writeStringRef(ae.value, oosRaw, oosTable, stringMap);
            }else{
            	oosRaw.writeString(ae.value);
            } 
            if (usesEntryTimeStamp){
            	oosRaw.writeLong(ae.modifiedTime);
            }
            if (usesUserVersion){
            	oosRaw.writeInt(ae.version);
            }
            count++;
        }
        
        if (usesStrRef) {
        	oos.writeInt(stringMap.size());
        	if(bossTable.size() > 0){
        		oos.write(bossTable.getBuffer(), 0, bossTable.size());
        	}
        }
        oos.writeInt(count);
        if(count > 0){
			oos.write(boss.getBuffer(), 0, boss.size());
		}
    }

    /**
     * Reads the stream pair written by writeDelta. The main stream is loaded as in readEntries,
     * and each value is also recorded with flag 0 in the profile chosen below. When the undo
     * stream says a delta follows, readEntriesInto applies it to this table, recording into
     * currentUndoProfile, and the new profile is returned. Otherwise, or when the two entry counts
     * differ, the result is null; after a count mismatch the table has already been emptied by
     * reset.
     */
    public UserProfile readEntriesWithUndo(CJDataInputStream attrStream, CJDataInputStream attrStreamRaw, ViewerState currentViewerState, UserProfile currentUndoProfile)
            throws IOException
        {
        	version = attrStream.readInt(); // read main stream
        	int verRaw = attrStreamRaw.readInt(); // read undo stream
    		boolean combine = false;
        	combine = attrStreamRaw.readBoolean();
        	UserProfile newUndoProfile = null;
        	// combine is the boolean that writeDelta writes. It is true when a previous state
        	// existed, and then a fresh profile is built from the viewer state; false reuses the
        	// current profile, which may be null.
        	if (combine)
        		newUndoProfile = new UserProfile(currentViewerState);
        	else
        		newUndoProfile = currentUndoProfile;
        	
        	boolean usesEntryTimeStamp = 2003 < version && (version%2==0);
        	boolean usesStrRef = 2003 < version && (version%4==1 || version%4 ==2);
        	boolean usesUserVersion = usesEntryTimeStamp  && 2007 < version;
        	reset();
        	int count;
        	ObjectList stringTable = new ObjectList(String.class);
        	if(usesStrRef){
        		int stringCount = attrStream.readInt();
        		for(int i = 0; i < stringCount; i++){
        			stringTable.add((String) attrStream.readUTF2());
        		} 
        	}
        	count = attrStream.readInt();	
        	long time = 0;
    		int u_version = 0;
        	int count2 = attrStreamRaw.readInt();
        	if (count != count2)
        		return null;
        	
        	for(int i = 0; i < count; i++){
        		String strentry = attrStream.readString();
                String strval = null;
                if (usesStrRef) {
                    strval = AttributeTable.readStringRef(attrStream, stringTable);
                } else{
                	strval = attrStream.readString();
                }
                if (usesEntryTimeStamp){
                	time = attrStream.readLong();
                }
        		if (usesUserVersion){
    				u_version = attrStream.readInt();
    			}
                
                int entryIdx = setEntryValue(strentry, strval, -1, 0, time, u_version);
                // entryIdx is the entry's index field from setEntryValue, which equals its slot
                // for a first occurrence.
                if(newUndoProfile != null){
                	newUndoProfile.setEntry(0, strval, entryIdx, time, u_version);
                }
        	}
        	
        	if (combine){
			// The undo stream now continues with the delta from writeDeltaAgainst, which
			// readEntriesInto applies on top of the state just read.
			readEntriesInto(attrStreamRaw, currentUndoProfile,0);
            	return newUndoProfile;
        	}
        	return null;
        }

    /**
     * Writes the undo stream header: 1001, then whether a previous state exists. With prevState,
     * the main stream holds prevState's entries and the undo stream holds the changes from
     * prevState to this table, so a reader can rebuild both. Without it, the main stream holds
     * this table. In both cases the entry count goes to both streams.
     */
    public void writeDelta(CJDataOutputStream oos, CJDataOutputStream oosRaw, AttributeTable prevState)
        throws IOException
    {
    	oosRaw.writeInt(1001); // undo stream format
    	if (prevState != null) { // delta against prevState
    		oosRaw.writeBoolean(true);
    		// Order matters here. writeEntriesWithCount puts the count on oosRaw first, and
    		// readEntriesWithUndo reads that count before handing the rest of the stream to
    		// readEntriesInto.
    		prevState.writeEntriesWithCount(oos, oosRaw);
    		writeDeltaAgainst(oosRaw, prevState);
    	} else { // no previous state
    		oosRaw.writeBoolean(false);
    		writeEntriesWithCount(oos, oosRaw);
    	}
    } 

    /**
     * Writes the same layout as writeEntriesCompact on oos, plus the entry count on oosRaw, which
     * readEntriesWithUndo compares against the main count.
     */
    public void writeEntriesWithCount(CJDataOutputStream oos, CJDataOutputStream oosRaw)
            throws IOException
        {
    		oos.writeInt(version); 
        	boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
        	boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
        	boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;
        	ExposedByteArrayOutputStream tableBuffer = new ExposedByteArrayOutputStream();
            CJDataOutputStream oosTable = new CJDataOutputStream(tableBuffer);
            StringMap stringMap = new StringMap();
            
            ExposedByteArrayOutputStream entryBuffer = new ExposedByteArrayOutputStream();
            CJDataOutputStream oosRaw2 = new CJDataOutputStream(entryBuffer);
            
            int count = 0;
            int orderCount = this.order.size();
            for(int i = 0; i < orderCount; i++){
            	int index = this.order.get(i);
            	StoredAttribute ae = (StoredAttribute)this.entries.get(index);
            	if (ae.name.indexOf("$ozdummy#idx&") > 0) {
                    continue;
                }
                oosRaw2.writeString(ae.name);
                if (usesStrRef){
                	 writeStringRef(ae.value, oosRaw2, oosTable, stringMap);
                }else{
                	oosRaw2.writeString(ae.value);
                }
                if (usesEntryTimeStamp){
                	oosRaw2.writeLong(ae.modifiedTime);
                }
                if (usesUserVersion){
                	oosRaw2.writeInt(ae.version);
                }
                count++;
            }
            if (usesStrRef) { //main stream
            	oos.writeInt(stringMap.size());
            	if(tableBuffer.size()>0){
            		oos.write(tableBuffer.getBuffer(), 0, tableBuffer.size());
            	}
            }
            
            oos.writeInt(count); // this completes the main stream
            oosRaw.writeInt(count); // begin v1001 undo stream format
            if(count > 0){
    			oos.write(entryBuffer.getBuffer(), 0, entryBuffer.size());
    		}
        }
    
    
    /**
     * Reads the stream pair written by writeDiff. The main stream is read as in readEntries. From
     * the undo stream it reads a format int, a count that must match the main count, and one flags
     * int per entry, which becomes that entry's flags. On a count mismatch it returns with the
     * table emptied by reset.
     */
    public void readDelta(CJDataInputStream attrStream, CJDataInputStream attrStreamRaw)
        throws IOException
    {
    	version = attrStream.readInt(); // read main stream
    	int verRaw = attrStreamRaw.readInt(); // read undo stream
    	
    	boolean usesEntryTimeStamp = 2003 < version && version%2==0;
    	boolean usesStrRef = 2003 < version && (version%4==1 || version%4 ==2);
    	boolean usesUserVersion = usesEntryTimeStamp  && 2007 < version;
    	reset();
    	int count;
    	ObjectList stringTable = new ObjectList(String.class);
    	if(usesStrRef){
    		int stringCount = attrStream.readInt();
    		for(int i = 0; i < stringCount; i++){
    			stringTable.add((String) attrStream.readUTF2());
    		} 
    	}
    	count = attrStream.readInt();	
    	long time = 0;
    	int u_version = 0;
	  
    	int count2 = attrStreamRaw.readInt();
    	if (count != count2)
    		return;
    	
    	for(int i = 0; i < count; i++){
    		String strentry = attrStream.readString();
            String strval = null;
            if (usesStrRef) {
                strval = AttributeTable.readStringRef(attrStream, stringTable);
            } else{
            	strval = attrStream.readString();
            }
          
            if (usesEntryTimeStamp){
            	time = attrStream.readLong();
            }
    		if (usesUserVersion){
				u_version = attrStream.readInt();
			}
    		
    		// The flags are read in step with the main stream, so both streams must list the
    		// entries in the same sequence.
    		int flags = attrStreamRaw.readInt();  // read flags from undo stream 
            int entryIdx = setEntryValue(strentry, strval, -1, flags, time, u_version);
    	}
    }

    /**
     * Writes this table to oos in the compact layout, and one flags int per written entry to
     * oosRaw, comparing each entry with prevState, which must not be null. Unchanged entries carry
     * prevState's timestamp, user version and flags. New or changed entries carry their own
     * timestamp and version, with alreadySaved as their flags. For example, if prevState has a='x'
     * with flags 5, then a='x' here writes prevState's time and 5, while a='y' writes this entry's
     * time and alreadySaved.
     */
    public void writeDiff(CJDataOutputStream oos, CJDataOutputStream oosRaw, AttributeTable prevState, int alreadySaved)
        throws IOException
    {
		oos.writeInt(version); // write main stream
		oosRaw.writeInt(1001); // undo stream format
    
        boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
    	boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
    	boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;  
        ExposedByteArrayOutputStream tableBuffer = new ExposedByteArrayOutputStream();
        CJDataOutputStream oosTable = new CJDataOutputStream(tableBuffer);
        StringMap stringMap = new StringMap();
        
        ExposedByteArrayOutputStream entryBuffer = new ExposedByteArrayOutputStream();
        ExposedByteArrayOutputStream boss = new ExposedByteArrayOutputStream(); 
        CJDataOutputStream oosRaw2 = new CJDataOutputStream(entryBuffer);
        CJDataOutputStream flagStream = new CJDataOutputStream(boss);
        int count = 0;
        
        int orderCount = this.order.size();
        for(int i = 0; i < orderCount; i++){
	        int index = this.order.get(i);
            StoredAttribute ae = (StoredAttribute)this.entries.get(index);
            
            if (ae.name.indexOf("$ozdummy#idx&") > 0)
                continue;
            int flags = 0;
            long time = 0;
            int u_version = 0;
            // 0: not in prevState, -1: same value as in prevState, 2: value changed
            int change = 0;
            if (prevState.indexByName.containsKey(ae.name)) {
            	int index2 = ((Integer) prevState.indexByName.get(ae.name)).intValue();  
            	StoredAttribute prevState_ae = (StoredAttribute) prevState.entries.get(index2);               
                if (prevState_ae.value.equals(ae.value)) { 
                    change = -1;
                } else {
                    change = 2;
                }	
                flags = prevState_ae.flags;
                time = prevState_ae.modifiedTime; 
                u_version = prevState_ae.version;
            } else {
                flags = 1;
                // A name that ends in the 10-character first-element suffix and is absent from
                // prevState is compared with its base name there, because updateEntry moves a
                // plain value to base$ozdummy&0 when a second value arrives. For example,
                // prevState n='a' and this n$ozdummy&0='a' count as unchanged.
                if (ae.name.lastIndexOf("$ozdummy&0") > 0 && ae.name.lastIndexOf("$ozdummy&0") == ae.name.length() - 10) {
                    String baseName = ae.name.substring(0, ae.name.lastIndexOf("$ozdummy&0"));
                    if (prevState.indexByName.containsKey(baseName)) {
                    	int index3 = ((Integer) prevState.indexByName.get(baseName)).intValue();  
                    	
                    	StoredAttribute prevState_ae  = (StoredAttribute) prevState.entries.get(index3);  
                        if (prevState_ae.value.equals(ae.value)) {  
                            change = -1;
                        } else {
                            change = 2;
                        }	
                        flags = prevState_ae.flags; // read flags from old undo stream 
                        time = prevState_ae.modifiedTime;
                        u_version = prevState_ae.version;
                    }
                }
            }
            oosRaw2.writeString(ae.name);
            
            if (usesStrRef){
            	writeStringRef(ae.value, oosRaw2, oosTable, stringMap);
           }else{
           		oosRaw2.writeString(ae.value);
           }
        
            // Only change -1 reaches this branch, so the entry keeps prevState's timestamp,
            // version and flags; a new entry (change 0) takes the other branch along with a
            // changed one.
            if (change != 0 && change != 2) {
            	
            	if (usesEntryTimeStamp){
                	oosRaw2.writeLong(time);
                }
                if (usesUserVersion){
                	oosRaw2.writeInt(u_version);
                }
                flagStream.writeInt(flags);
              }else{
    		// new, or value changed since prevState
    		if (usesEntryTimeStamp){
             	oosRaw2.writeLong(ae.modifiedTime);
    		}
    		if (usesUserVersion){
                	oosRaw2.writeInt(ae.version);
    		}
                flagStream.writeInt(alreadySaved);
            }
            ++count;
        }
        
        if (usesStrRef) { //main stream 
        	oos.writeInt(stringMap.size());
        	if(tableBuffer.size()>0){
        		oos.write(tableBuffer.getBuffer(), 0, tableBuffer.size());
        	}
        }    
        oos.writeInt(count); // this completes the main stream
        oosRaw.writeInt(count); // begin v1001 undo stream format
        if(count > 0){		                
			oos.write(entryBuffer.getBuffer(), 0, entryBuffer.size());
			oosRaw.write(boss.getBuffer(), 0, boss.size());
			
		}
    }

	/**
	 * Slot access with a bounds check: it returns null for a slot outside entries, and still
	 * returns a blanked slot.
	 */
	public StoredAttribute getEntryAt(int i) {
		if (i < 0 || i >= this.entries.size())
			return null;
		return (StoredAttribute) this.entries.get(i);
	}
    
	/**
	 * Replaces this table with rhs's live entries in rhs's order, skipping cursor entries. Slots
	 * are renumbered from 0, since blanked slots of rhs are not in its order, but each entry keeps
	 * its index, flags, timestamp and version. End markers of rhs are not copied, so findIndex
	 * starts fresh here.
	 */
	public void copyFrom(AttributeTable rhs) {
		reset();
		
        this.version = rhs.version;
		int orderCount = rhs.order.size();
		for (int i = 0; i < orderCount; i++) {
			int index = rhs.order.get(i);
			StoredAttribute ae = (StoredAttribute) rhs.entries.get(index);
			if (ae.name.indexOf("$ozdummy#idx&") > 0)
				continue;
			setEntryValue(ae.name, ae.value, ae.index, ae.flags, ae.modifiedTime, ae.version); 
		}
	}

    /**
     * Stores a shape's value under its qualified name for property, using the index, timestamp and
     * revision the shape's document holds for it; repeated calls for one name build a value list
     * through updateEntry.
     */
    public void setShapeValue(CellShape cs, int property, String value){
    	updateEntry(cs.buildQualifiedName(property), value, cs.document.getIndexOf(cs), cs.document.getTimestamp(cs), cs.document.getRevisionOf(cs));
    }
    
    public void setShapeValue(ChoiceField cf, int property, String value){
    	updateEntry(cf.getQualifiedName(property), value, cf.document.getIndexOf(cf), cf.document.getTimestamp(cf), cf.document.getRevisionOf(cf));
    }

    //add dummy entry here
    private void updateEntry(String baseName, String value, int index, long modifiedTime, int version){
    	// Unlike setEntryValue, this never overwrites the value of an existing name. The base
    	// entry becomes a header whose value is $ozdummy& plus the highest element number, and
    	// each value gets its own entry. Example: setting n to a, then b, then c leaves
    	// n='$ozdummy&2', n$ozdummy&0='a', n$ozdummy&1='b' and n$ozdummy&2='c', all appended to
    	// order.
    	if(indexByName.containsKey(baseName)){
    		int oriIndex  =  ((Integer) indexByName.get(baseName)).intValue();
    		StoredAttribute ae  = (StoredAttribute) this.entries.get(oriIndex); //oriIndex 没有改动
    		int count = 0;
    		// The prefix test needs at least one character after the 9-character prefix, so a
    		// value of exactly $ozdummy& is taken as a plain value.
    		if(ae.value.length() > "$ozdummy&".length() && ae.value.substring(0, "$ozdummy&".length()).equals("$ozdummy&")){
    			String countStr = ae.value.substring("$ozdummy&".length());
    			count = OZ.parseIntLenient(countStr);
    		} else{
    			String indexName = baseName+"$ozdummy&0";
    			// The first value moves out with its own index, flags, timestamp and version, so
    			// they stay with it when the header is reset below.
    			int newIdx = addEntry(indexName, ae.value, ae.index, ae.flags, order.size(), ae.modifiedTime, ae.version);
    			indexByName.put(indexName, newIdx);
    			order.add(newIdx); // 加在order的链表表尾
    		}
    		count ++;
    		ae.value = "$ozdummy&"+OZ.toStringOf(count);
    		// The header keeps only the count: its index and flags become -1, and its time and
    		// version become 0.
    		ae.index = -1;
    		ae.flags = -1;
    		ae.modifiedTime = 0;
    		ae.version = 0;
    		String newCountName = baseName+"$ozdummy&"+OZ.toStringOf(count);
    		// New values get flags -1, as a brand-new name does below.
    		int newIdx = addEntry(newCountName, value, index, -1, order.size(), modifiedTime, version);
        	indexByName.put(newCountName, newIdx);
        	order.add(newIdx); // 加在order的链表表尾
    	}else{
    		int newIdx = addEntry(baseName, value, index, -1, order.size(), modifiedTime, version);
        	indexByName.put(baseName, newIdx);
        	order.add(newIdx); // 加在order的链表表尾
    	}	
    }
    
  
    /** puts the stored value of the cell back as its caption; value receives it */
    public boolean applyCell(CellShape cs, int property, StringRef value){
    	// On a miss value.value holds the empty string and the caption is left unchanged.
    	if (!getShapeValue(cs, property, value)) return false;
    	cs.setCaptionText((String) value.value);
    	return true;
    }

    /** puts the stored selection of the group back; value receives it */
    public boolean applyGroup(ChoiceField cf, int property, StringRef value){
    	if (!getShapeValue(cf, property, value)) return false;
    	cf.setValue((String) value.value);
    	return true;
    }

    /**
     * Looks up the qualified name through findIndex, so repeated calls walk a value list one
     * element per call, and a plain name is found only once until reset. On a hit the value goes
     * to outRef, and the entry's index, timestamp and version are pushed back to the shape's
     * document. On a miss outRef gets the empty string.
     */
    public boolean getShapeValue(CellShape cs, int property, StringRef outRef){
    	String name = cs.buildQualifiedName(property);
    	int index = findIndex(name);
    	if(index < 0){
    		outRef.value = "";
    		return false;
    	}else{
    		StoredAttribute ae = (StoredAttribute) this.entries.get(index);
    		outRef.value = ae.value;
    		cs.document.setIndexOf(cs, ae.index);   		
    		cs.document.recordTimes(cs, ae.modifiedTime, ae.version);
    		return true;
    	}
    }
      
    /**
     * Same as the CellShape overload, for a ChoiceField.
     */
    public boolean getShapeValue(ChoiceField cf, int property, StringRef outRef){
    	String name = cf.getQualifiedName(property);
    	int index = findIndex(name);
    	if(index < 0){
    		outRef.value = "";
    		return false;
    	}else{
    		StoredAttribute ae = (StoredAttribute) this.entries.get(index);
    		outRef.value = ae.value;
    		cf.document.setIndexOf(cf, ae.index);
    		cf.document.recordTimes(cf, ae.modifiedTime, ae.version);
    		return true;
    	}
    }

    /**
     * Also goes through findIndex, so it shares the cursor and end-marker side effects of
     * getShapeValue; for a header name it returns the next list element, not the header.
     */
    public boolean getValue(String name, StringRef outRef){
    	int index = findIndex(name);
    	if(index < 0){
    		outRef.value = "";
    		return false;
    	}else{
    		StoredAttribute ae = (StoredAttribute) this.entries.get(index);
    		outRef.value = ae.value;
    		return true;
    	}
    }
    
    /**
     * Reads without touching findIndex's cursor or end markers. A plain name yields its value. A
     * header name yields its first element, name$ozdummy&0, or false when that entry is missing.
     */
    public boolean tryGetValue(String name, StringRef outRef){
    	int index = -1;
    	if(indexByName.containsKey(name)){
    		index  =  (Integer)indexByName.get(name);
    		StoredAttribute ae = (StoredAttribute) this.entries.get(index);
    		if(ae.value.length()>"$ozdummy&".length() && ae.value.substring(0, "$ozdummy&".length()).equals("$ozdummy&")){
    			String newName = name+"$ozdummy&0";
    			if(indexByName.containsKey(newName)){
    				index = (Integer) indexByName.get(newName); // first element
    			} else{
    				index = -1;
    			}	
    		}
    	}
    	if(index < 0){
    		outRef.value = "";
    		return false;
    	}else{
    		outRef.value = ((StoredAttribute) this.entries.get(index)).value;
    		return true;
    	}
    }

    /** The entry in the given slot (a slot as findIndex returns it). */
    public StoredAttribute get(int slot) {
        // No bounds check, unlike getEntryAt; the slot must lie inside entries.
        return (StoredAttribute) this.entries.get(slot);
    }

    /*
     *  返回 null 表示未找到
     **/
    public StoredAttribute getEntry(String key){
    	// Goes through findIndex, so each call for a list name returns the next element, and a
    	// plain name returns null after its first lookup.
    	int index = findIndex(key);
    	if(index < 0){
    		return null;
    	} else{
    		return (StoredAttribute) this.entries.get(index);
    	}	
    }
    
    /**
     * Returns the slot for name, or -1, and advances per-name state on each call. For a header
     * with count N, the first call creates the cursor entry name$ozdummy#idx& with value 0 and
     * returns the slot of element 0. Each later call raises the cursor by one until it would pass
     * N; after that every call returns -1. With header $ozdummy&2, the calls give elements 0, 1
     * and 2, then -1. A plain name is returned once, and an end marker then makes later calls
     * return -1.
     */
    public int findIndex(String name) {
        if (this.indexByName.containsKey(name)) {
        	int index = ((Integer)this.indexByName.get(name)).intValue();
        	StoredAttribute ae = (StoredAttribute) this.entries.get(index);
        	  if (ae.value.length() > "$ozdummy&".length() && 
        			  ae.value.substring(0, "$ozdummy&".length()).equals("$ozdummy&")) {
        		  
                int count = 0;
                count = OZ.parseIntLenient(ae.value.substring("$ozdummy&".length()));
                String key = name + "$ozdummy#idx&";
                
                Integer indexConstruct;
                // The cursor is a real entry in entries and order; the compact writers and
                // copyFrom skip it by its name.
                if (this.indexByName.containsKey(key)) {
                	indexConstruct = (Integer) this.indexByName.get(key);
                	StoredAttribute construct = (StoredAttribute) this.entries.get(indexConstruct);
                	
                    indexConstruct = Integer.valueOf(OZ.parseIntLenient(construct.value) + 1);
                    // When the next element would pass N, the cursor is left unchanged, so it
                    // stays at N and all later calls end here.
                    if (indexConstruct > count) {
                        return -1;
                    }                   
                    construct.value = OZ.toStringOf(indexConstruct);
                    construct.index = -1;
                    construct.flags = -1;
                    construct.modifiedTime = 0;
                    construct.version = 0;
                } else {
                	// A new cursor starts at 0, so the first call returns element 0.
                	indexConstruct = 0;
                	int newIdx = addEntry(key, indexConstruct.toString(), -1, -1, order.size(), 0, 0);
                	indexByName.put(key, newIdx);
                	order.add(newIdx); // 加在order的链表表尾	
                }
                // A missing element, such as one that was removed, gives -1 even though the cursor
                // has already advanced.
                key = name + "$ozdummy&" + OZ.toStringOf(indexConstruct);   
                boolean f = this.indexByName.containsKey(key);
                if (f) {
                	indexConstruct = (Integer) this.indexByName.get(key);
                    return indexConstruct.intValue();
                }
                return -1; 
            }
            // The end marker exists only in indexByName, with -1 as its slot, and has no entry.
            // The compact writers don't see it, while writeEntries writes it along with the other
            // name pairs.
            if (this.indexByName.containsKey(name + "$ozdummy#end&")) {
                return -1;
            }
            this.indexByName.put(name+"$ozdummy#end&", -1);
            return index;
        }
        return -1;
    }
    
    /**
     * Applies a delta written by writeDeltaAgainst. First it removes every listed name, then it
     * sets each listed entry through setEntryValue. Entries with flags 0 or 2 carry a timestamp
     * and version, as the delta's own version requires, and get savedFlags as their entry flags.
     * Any other flags value carries neither and gives entry flags -1. When a profile is given, it
     * records removals marked discard with flag 1, and every set entry whose flags are not
     * negative.
     */
    public void readEntriesInto(CJDataInputStream attrsStream, UserProfile undoProfile, int savedFlags)
            throws IOException {
        // The first int is the 1001 format marker; the second is the version, which decides the
        // optional fields for this delta.
        int verTmp = attrsStream.readInt();
        verTmp = attrsStream.readInt();
        boolean usesEntryTimeStamp = 2003 < verTmp && verTmp % 2 == 0;
        boolean usesStrRef = 2003 < verTmp && (verTmp % 4 == 1 || verTmp % 4 == 2);
        boolean usesUserVersion = usesEntryTimeStamp && 2007 < verTmp;
        int removedCount = attrsStream.readInt();
        String key;
        int flags;
        for (int i = 0; i < removedCount; i++) {
        	boolean isRemove = attrsStream.readBoolean();
            key = (String) attrsStream.readString();
            // remove runs for every listed name; the boolean only decides whether the undo profile
            // hears of it. The call returns -1 for a name that is not present.
            int index = remove(key);
            if (isRemove && undoProfile != null) {
                undoProfile.setEntry(1, "", index, 0, 0);
            }

        }
        ObjectList stringTable = new ObjectList(String.class);
        if (usesStrRef) {
            int stringCount = attrsStream.readInt();
            for (int i = 0; i < stringCount; i++) {
                stringTable.add((String) attrsStream.readUTF2());
            }
        }
        int count = attrsStream.readInt();
        long time = 0;
        int u_version = 0;

        for (int i = 0; i < count; i++) {
            flags = attrsStream.readInt();
            String entryName = attrsStream.readString();
            String entryValue = null;
            if (usesStrRef) {
                entryValue = (String) AttributeTable.readStringRef(attrsStream, stringTable);
            } else
            	entryValue = (String) attrsStream.readString();           
            int entryFlags;
            if (!(flags == 0 || flags == 2)) {
                entryFlags = -1;
                time = 0;
                u_version = 0;
            } else {
                entryFlags = savedFlags;
                time = 0;
                u_version = 0;
                if (usesEntryTimeStamp) {
                    time = attrsStream.readLong();
                }
                if (usesUserVersion) {
                    u_version = attrsStream.readInt();
                }
            }
            int entryIndex = setEntryValue(entryName, entryValue, -1, entryFlags, time, u_version);
            if (flags < 0 || undoProfile == null) continue;
            undoProfile.setEntry(flags, entryValue, entryIndex, time, u_version);
        }
    }
	
    /**
     * Parses a writeDeltaAgainst delta without building a table, and puts into result each name
     * whose flags are 2, meaning its value differs from the earlier state. It must consume every
     * field in the same order as readEntriesInto, so that later entries are read at the right
     * position.
     */
    public static void readKeys(CJDataInputStream src, StringMap result) throws IOException{
    	int version = src.readInt();
    	version = src.readInt();
        boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
        boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
        boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;
        int removedCount = src.readInt();
        for (int i = 0; i < removedCount; i++) {
        	src.readBoolean(); // remove
        	src.readString(); // entry name
        }
        ObjectList stringTable = new ObjectList(String.class);
        if (usesStrRef) {
            int stringCount = src.readInt();
            for (int i = 0; i < stringCount; i++) {
                stringTable.add((String) src.readUTF2());
            }
        }
        int count = src.readInt();
        for (int i = 0; i < count; i++) {
        	int flags = src.readInt();
            String entryName = src.readString();
            if (usesStrRef) {
            	AttributeTable.readStringRef(src, stringTable);
            } else{
            	src.readString();
            }
            long time = 0;
            int u_version = 0;
            if (flags != 0 && flags != 2) {
                flags = -1;
            } else {
                if (usesEntryTimeStamp) {
                	src.readLong();
                }
                if (usesUserVersion) {
                    u_version = src.readInt();
                }
            }
            if (flags == 2){
            	result.put(entryName, true);
            }
        }
    }
    
    /**
     * Writes to oosRaw the changes that turn prevState into this table: the format marker and
     * version, a removal list, then the string table when pooling, then the changed entries.
     * Unchanged names are left out. The pool covers only the second list, because removals carry
     * names only.
     */
    public void writeDeltaAgainst(CJDataOutputStream oosRaw, AttributeTable prevState) throws IOException{
    	oosRaw.writeInt(1001); 
    	oosRaw.writeInt(version);
    	boolean usesEntryTimeStamp = 2003 < version && version % 2 == 0;
    	boolean usesStrRef = 2003 < version && (version % 4 == 1 || version % 4 == 2);
    	boolean usesUserVersion = usesEntryTimeStamp && 2007 < version;
    	
        int orderCount = prevState.order.size();
        int count = 0;
    	ExposedByteArrayOutputStream tableBuffer = new ExposedByteArrayOutputStream();       
        CJDataOutputStream oosTable = new CJDataOutputStream(tableBuffer);
        StringMap stringMap = new StringMap();
        ExposedByteArrayOutputStream entryBuffer = new ExposedByteArrayOutputStream();
        CJDataOutputStream oosRaw2 = new CJDataOutputStream(entryBuffer);  
        // The removal list holds each name in prevState's order, cursor entries aside, that this
        // table lacks, together with a discard flag.
        for(int i = 0; i < orderCount; i++){
        	int index = prevState.order.get(i);
            StoredAttribute ae = (StoredAttribute)prevState.entries.get(index);
            if (ae.name.indexOf("$ozdummy#idx&") > 0) {
                continue;
            }
            if (indexByName.containsKey(ae.name))
            	continue;
            count++;
            boolean discard = true;  
                       
            // A missing first-element entry whose base name exists here is written with discard
            // false, so readEntriesInto still removes it but does not record the removal in the
            // undo profile.
            if (ae.name.lastIndexOf("$ozdummy&0") > 0 && ae.name.lastIndexOf("$ozdummy&0") == ae.name.length() - 10) {
                String baseName = ae.name.substring(0, ae.name.lastIndexOf("$ozdummy&0"));
                if (indexByName.containsKey(baseName)) {
                    discard = false;   
                }
            }
            oosRaw2.writeBoolean(discard); // write delete flag
            oosRaw2.writeString(ae.name);	       
        }   
        oosRaw.writeInt(count);
        if (count > 0){   	                   
            oosRaw.write(entryBuffer.getBuffer(), 0, entryBuffer.size());
        }        
        // The same buffer and its wrapping stream are reused for the entry list once the removals
        // have been copied out.
        entryBuffer.reset();
        orderCount = this.order.size();
        count = 0;
        for(int i = 0; i < orderCount; i++){
        	int index = this.order.get(i);
            StoredAttribute ae = (StoredAttribute)this.entries.get(index);
            
            if (ae.name.indexOf("$ozdummy#idx&") > 0) {
                continue;
            }
            int flags = 0;
            
            // Flags 2 mean the same name with a new value; an equal value is skipped. Flags 0 mean
            // a name new to this table. A first list element whose base held the same value in
            // prevState gets -1, or 2 if the value differs. Example: prevState n='a' against this
            // n='$ozdummy&1', n$ozdummy&0='a', n$ozdummy&1='b' gives n flags 2, n$ozdummy&0 flags
            // -1 and n$ozdummy&1 flags 0.
            if (prevState.indexByName.containsKey(ae.name)) {
                index = ((Integer)prevState.indexByName.get(ae.name)).intValue(); 
                StoredAttribute aeOld = (StoredAttribute) prevState.entries.get(index);
                if (aeOld.value.equals(ae.value)) {
                    continue;
                }
                flags = 2;
            } else {
                if (ae.name.lastIndexOf("$ozdummy&0") > 0 && ae.name.lastIndexOf("$ozdummy&0") == ae.name.length() - 10) {
                    String baseName = ae.name.substring(0, ae.name.lastIndexOf("$ozdummy&0"));
                    if (prevState.indexByName.containsKey(baseName)) {
                        index = ((Integer) prevState.indexByName.get(baseName)).intValue();    
                        
                        StoredAttribute aeOld = (StoredAttribute) prevState.entries.get(index);
                        if (aeOld.value.equals(ae.value)) {  
                            flags = -1;
                        } else {
                            flags = 2;
                        }	
                    }
                }
            }
            oosRaw2.writeInt(flags); // write flags
            oosRaw2.writeString(ae.name);
            
            if (usesStrRef){
            	writeStringRef(ae.value, oosRaw2, oosTable, stringMap);
            }else{
            	oosRaw2.writeString(ae.value);
            }
            
            // Only flags 0 and 2 carry a timestamp and version, matching readEntriesInto and
            // readKeys, which read them for exactly those values.
            if (flags == 0 || flags == 2) {           
            	if (usesEntryTimeStamp){
                	oosRaw2.writeLong(ae.modifiedTime);
                }
                if (usesUserVersion){
                	oosRaw2.writeInt(ae.version);
                }
            } 
            count++;
        }
        // The pool is written after the removal list and before the entry count, the order in
        // which readEntriesInto reads them.
        if (usesStrRef){
        	oosRaw.writeInt(stringMap.size());
        	if(tableBuffer.size() > 0){
        		oosRaw.write(tableBuffer.getBuffer(), 0, tableBuffer.size());
        	}
        }  
        oosRaw.writeInt(count);
        if (count > 0)
			oosRaw.write(entryBuffer.getBuffer(), 0, entryBuffer.size());      
    }
     
    
}
