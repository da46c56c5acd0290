/*
 * Stores string values by name while keeping the order in which names were first added, so entries
 * can be read by name or by position. Three structures stay in step: hash maps a name to a slot
 * number, slots holds each entry's name, value and position, and index lists slot numbers in
 * position order. Freed slots are chained through nextFree and reused, so slot numbers and
 * positions drift apart after removals.
 */
package game.client.util;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Set;

import app.core.IntList;
import app.core.ObjectList;
import app.core.OZ;
import app.core.StringMap;
import app.core.StringRef;
import app.core.BarcodeException;

public class CJOZAttributeList {
    private StringMap hash = new StringMap();
    /**
     * index.get(p) is the slot of the entry at position p, and that slot's index field must equal
     * p.
     */
    private IntList index = new IntList();
    /**
     * Freed slots stay here until reused, so its size can exceed getLength().
     */
    private ObjectList slots = new ObjectList(AttributeSlot.class);
    /**
     * Head of the chain of freed slots, or -1 when none is waiting.
     */
    private int freeList;
    
    /**
     * Copies in the other list's position order, so names keep their positions; null gives an
     * empty list.
     */
    public CJOZAttributeList(CJOZAttributeList list) {
    	freeList = -1;
    	if (list != null) {
    		int length = list.getLength();
    		for (int i = 0; i < length; ++i) {
    			String name = list.getName(i);
    			String value = list.getValue(i);
    			this.put(name, value);
    		}
    	}
    }
    
    public CJOZAttributeList() {
    	freeList = -1;
    }
    
    // Clears the slot and pushes it onto the free list for reuse.
    private void removeSlot(int slotIndex) {
    	AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
    	slot.name = "";
    	slot.value = "";
    	slot.nextFree = freeList;
    	freeList = slotIndex;
    }
    
    // Takes a slot from the free list, or appends a new one when the list is empty.
    private int addSlot(String attrName, String attrValue, int position) {
        int slotIndex = freeList;
        if (slotIndex == -1) {
        	AttributeSlot newSlot = new AttributeSlot();
            slots.append(newSlot);
            slotIndex = slots.size() - 1;
        }
        AttributeSlot slot = (AttributeSlot)this.slots.get(slotIndex);
        // freeList still holds the old head here, so the chain is popped only when a freed slot
        // was taken.
        if (freeList != -1) {
        	freeList = slot.nextFree;
        }
        slot.name = attrName;
        slot.value = attrValue;
        slot.index = position;
        slot.nextFree = -1;
        return slotIndex;
    }
    
    /**
     * An existing name gets its new value in place and keeps its position; a new name goes at
     * position getLength(). Example: put a, put b, put a leaves a at 0 and b at 1.
     */
    public void put(String keyName, String value) {
        if (this.hash.containsKey(keyName)) {
        	int slotIndex = ((Integer)hash.get(keyName)).intValue();
            AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            slot.value = value;
        }
        else {
            int slotIndex = addSlot(keyName, value, index.size());
            hash.put(keyName, slotIndex);
            index.add(slotIndex);
        }
    }
    
    /**
     * A missing name gives an empty string, the same as a stored empty value; find tells the two
     * apart.
     */
    public String get(String keyName) {
        if (hash.containsKey(keyName)) {
            int slotIndex = ((Integer)hash.get(keyName)).intValue();
            AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            return slot.value;
        }
        return "";
    }
    
    public void clear() {
    	hash = new StringMap();
    	slots.clear();
    	index.clear();
    	freeList = -1;
    }
    
    public int getLength() {
        return index.size();
    }
    
    public String getName(int position) {
        if (position >= 0 && position < index.size()) {
        	int slotIndex = index.get(position);
            AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            return slot.name;
        }
        throw new BarcodeException("out of index bound. public function getName");
    }
    
    public String getValue(int position) {
        if (position >= 0 && position < index.size()) {
        	int slotIndex = index.get(position);
            AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            return slot.value;
        }
        throw new BarcodeException("out of index bound. public function getValue");
    }
    
    public void remove(String keyName) {
        if (hash.containsKey(keyName)) {
        	int slotIndex = ((Integer)hash.get(keyName)).intValue();
            AttributeSlot removed = (AttributeSlot)slots.get(slotIndex);
            int position = removed.index;
            removeSlot(slotIndex);
            hash.remove(keyName);

            // Shift the stored positions of all following entries down by one.
            for (int i = position + 1; i < index.size(); ++i) {
            	slotIndex = index.get(i);
            	AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            	
                slot.index = i - 1;
            }
            // Removing from index only after the loop keeps i on the old positions. Example: with
            // a, b, c in slots 0, 1, 2, removing a frees slot 0, moves b and c to positions 0 and
            // 1, and leaves index as [1, 2].
            index.removeAt(position);
        }
    }
    
    /**
     * One "name -> value" line per entry, each ending in a newline, in position order; an empty
     * list gives an empty string.
     */
    public String getContentString() {
        String content = "";
        int count = index.size();
        for (int i = 0; i < count; ++i) {
        	int slotIndex = index.get(i);
        	AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            content = content + slot.name;
            content += " -> ";
            content += slot.value;
            content += "\n";
        }
        return content;
    }
    
    /**
     * Fills the StringRef with the value and returns the position; a missing name sets it to an
     * empty string and returns -1.
     */
    public int find(String attrKey, StringRef value) {
        int position = -1;
        if (hash.containsKey(attrKey)) {
            int slotIndex = ((Integer)hash.get(attrKey)).intValue();
            AttributeSlot slot = (AttributeSlot)slots.get(slotIndex);
            value.value = slot.value;
            position = slot.index;
        }
        else {
            value.value = "";
        }
        return position;
    }
    
    /**
     * Appends to the caller's list, without clearing it, each name for which OZ.left(name, prefix
     * length) equals prefix; names come in key set order, not by position.
     */
    public void findKeys(String prefix, ObjectList list) {
        int prefixLength = prefix.length();
        Set keys = this.hash.keySet();
        for (String key : (Set<String>)keys) {
            if (OZ.left(key, prefixLength).equals(prefix)) {
                list.add(key);
            }
        }
    }
    
    /**
     * Reads a count and then that many name and value pairs; a name repeated in the stream keeps
     * its first position and its last value.
     */
    public void read(CJDataInputStream dataStream) throws IOException {
        this.clear();
        int count = dataStream.readInt();
        for (int i = 0; i < count; ++i) {
            String name = dataStream.readString();
            String value = dataStream.readString();
            this.put(name, value);
        }
    }
    
    public void write(CJDataOutputStream dataStream) throws IOException {
        dataStream.writeInt(this.getLength());
        int count = index.size();
        for (int i = 0; i < count; ++i) {
        	int slotIndex = index.get(i);
        	AttributeSlot slot = (AttributeSlot) slots.get(slotIndex);
            dataStream.writeString(slot.name);
            dataStream.writeString(slot.value);
        }
    }
    
    /**
     * Merges another list through put in that list's position order: names already here take the
     * new value in place, new ones are appended.
     */
    public void update(CJOZAttributeList attrList) {
        int count = attrList.index.size();
        for (int i = 0; i < count; ++i) {
        	int slotIndex = attrList.index.get(i);
        	AttributeSlot slot = (AttributeSlot) attrList.slots.get(slotIndex);
            
            this.put(slot.name, slot.value);
        }
    }
    
    public void putAll(CJOZAttributeList attrList) {
        int count = attrList.index.size();
        for (int i = 0; i < count; ++i) {
            int slotIndex = attrList.index.get(i);
            AttributeSlot slot = (AttributeSlot) attrList.slots.get(slotIndex);
            
            this.put(slot.name, slot.value);
        }
    }
    
    // Stores repeated values under numbered keys; the base key then holds the last number.
    public void putN(String keyName, String value) {
        // Example: putN k=A stores k=A; putN k=B moves A to k$ozdummy&0, adds k$ozdummy&1=B and
        // sets k to $ozdummy&1; putN k=C adds k$ozdummy&2=C and sets k to $ozdummy&2.
        if (hash.containsKey(keyName)) {
            int slotIndex = ((Integer)hash.get(keyName)).intValue();
            AttributeSlot slot = (AttributeSlot) slots.get(slotIndex);
            int counter = 0;
            String numberedKey;
            // Any base value starting with the marker is taken as the counter, parsed by OZ.toInt
            // from the text after it; any other value is moved to number 0.
            if (slot.value.indexOf("$ozdummy&") == 0) {
                numberedKey = slot.value.substring("$ozdummy&".length());
                counter = OZ.toInt(numberedKey);
            }
            else {
                numberedKey = keyName + "$ozdummy&" + 0;
                int firstSlot = addSlot(numberedKey, slot.value, index.size());
                hash.put(numberedKey, firstSlot);
                index.add(firstSlot);
            }
            String counterText = OZ.valueToString(Integer.valueOf(++counter));
            slot.value = "$ozdummy&" + counterText;
            numberedKey = keyName + "$ozdummy&" + counterText;
            int newSlot = addSlot(numberedKey, value, index.size());
            hash.put(numberedKey, newSlot);
            index.add(newSlot);
        }
        else {
            int newSlot = addSlot(keyName, value, index.size());
            hash.put(keyName, newSlot);
            index.add(newSlot);
        }
    }
    
    public void trace() {
        OZ.SEND_DEBUG(toString());
    }
}
