/*
 * Keeps a list of file names as records in the persistent record store "files", opened or created
 * when constructed. Each lookup enumerates the records sorted by compare, so an index means a
 * position in that case-insensitive order, and getFile and getRecordIndex are built on
 * getRecordID. Every failure is caught and swallowed, and methods with results fall back to false,
 * 0, an empty string or -1.
 */
package app;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class FileSystem implements RecordComparator {

    private RecordStore store;

    public FileSystem() {
        try {
            store = RecordStore.openRecordStore("files", true);
        }catch(Exception err) {}
    }

    public void addFile(String fileName) {
        try {
        // Name matching is exact and case-sensitive, so an existing name is never stored twice,
        // though names differing only in case are.
        if(!existFile(fileName)) {
            // append record
            store.addRecord(fileName.getBytes(), 0, fileName.getBytes().length);
        }
        }catch(Exception err) {}
    }

    public void removeFile(String fileName) {
        try {
        RecordEnumeration re = store.enumerateRecords(null, this, false);
        int count = store.getNumRecords();
        // The loop stops at the record count taken before deleting, and only the first matching
        // record is removed.
        for(int loop = 0; loop < count; loop++) {
            int recId = re.nextRecordId();
            byte buffer[] = store.getRecord(recId);
            String file = new String(buffer);
            if(file.compareTo(fileName) == 0) {
                store.deleteRecord(recId);
                return;
            }
        }
        }catch(Exception err) {}
    }
    public boolean existFile(String  fileName) {
        try {
        RecordEnumeration re = store.enumerateRecords(null, this, false);
        int count = store.getNumRecords();
        for(int loop = 0; loop < count; loop++) {
            int recId = re.nextRecordId();
            byte buffer[] = store.getRecord(recId);
            String file = new String(buffer);
            if(file.compareTo(fileName) == 0) {
                return true;
            }
        }
        }catch(Exception err) {}
        return false;
    }

    public int countFiles() {
        try {
        return store.getNumRecords();
        }catch(Exception err) {}
        return 0;
    }

    public String getFile(int index) {
        try {
        int recId   = getRecordID(index);
        byte buffer[] = store.getRecord(recId);
        return new String(buffer);
        }catch(Exception err) {
            return new String("");
        }
    }

    /**
     * Maps a sorted position to a record ID; for records "b", "A", "c" the order is A, b, c, so
     * index 1 gives the ID of "b". An index out of range returns 0, which is never a valid record
     * ID, so getFile then catches the failure and returns an empty string.
     */
    public int getRecordID(int index) {
        try {
        RecordEnumeration re = store.enumerateRecords(null, this, false);
        int count = store.getNumRecords();
        for(int loop = 0; loop < count; loop++) {
            int recId = re.nextRecordId();
            if(loop == index) {
                return recId;
            }
        }
        }catch(Exception err) {}
        return 0;
    }

    /**
     * Each getFile call re-enumerates the whole store, so this costs one enumeration per index
     * checked.
     */
    public int getRecordIndex(String fileName) {
        try {
            int count = store.getNumRecords();
            for(int loop = 0; loop < count; loop++) {
                if(getFile(loop).equals(fileName))
                    return loop;
            }
        }catch(Exception err) {}
        return -1;
    }

    /**
     * Uppercasing both sides makes the sort case-insensitive, e.g. "abc" precedes "ABD" because
     * "ABC" precedes "ABD".
     */
    public int compare(byte[] rec1,byte[] rec2) {
        String str1 = new String(rec1);
        String str2 = new String(rec2);
        str1 = str1.toUpperCase();
        str2 = str2.toUpperCase();
        int cmp = str1.compareTo(str2);
        if(cmp < 0)
            return RecordComparator.PRECEDES;
        if(cmp > 0)
            return RecordComparator.FOLLOWS;

        return EQUIVALENT;
    }
  

}
