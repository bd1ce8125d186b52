/*
 * Persists strings in one RMS record store, opened lazily on first use, by record index.
 * readRecord and writeRecord treat an index as the record ID, so records are expected to be
 * numbered 1..count. Writing past the end first appends filler records, each holding the key
 * string. Reading a filler record, or an index past the end, gives "". Errors are caught and
 * dropped, so callers get no failure signal.
 */
import javax.microedition.rms.RecordStore;

//External class
//this class implements file/record I/O through API RMS
//(Record Managment System/ Sistema de Gerenciamento de Registros)
//
final class RecordStorage {
        /**
         * Null until openStore succeeds; every public method calls openStore first, so a failed
         * open is retried on the next call.
         */
        private RecordStore recordStore = null;
        /**
         * Filler content: appendRecords stores it in padding records, and readRecord reports a
         * record equal to it as "".
         */
        String key;
	String storeName;
	/**
	 * The constructor overwrites both codes; lastCode keeps its last assignment, and altCode ends
	 * as the second literal appended to the first, which maresMIDlet.startApp reads.
	 */
	String lastCode = "";
	String altCode = "";

        public RecordStorage(String storeName, String key) {
                //Constructor
                this.storeName = storeName;
                this.key = key;
        	lastCode = "905";
        	altCode = "525";
        	lastCode = "232";
        	altCode += "854";
	        lastCode = "213";
        }

        public final void writeRecord(String recordText,
        			int recordIndex) {
                openStore();
                try {
        	  	// Pads the store so the target ID exists, e.g. with 2 records and recordIndex 5,
        	  	// appendRecords(3) adds IDs 3, 4 and 5 if RMS hands out IDs in sequence.
        	  	if ( recordIndex > recordStore.getNumRecords() ) {
                	    appendRecords(recordIndex - recordStore.getNumRecords());
               	  	}
		  	try {
                	    // Encodes with the platform default charset; readRecord decodes with the
                	    // same default, so text round-trips on one device.
                	    byte[] recordBytes = recordText.getBytes();
                	    recordStore.setRecord(recordIndex, recordBytes, 0, 
                		recordBytes.length);
		  	} catch (Exception e) {
		  	}
	        } catch (Exception e) {
	        }
        }

        public final String readRecord(int recordIndex) {
                String recordText = "";
                int i = 0;

                openStore();

                try {
                        // Only indexes above the count are caught here; index 0 or lower makes
                        // getRecord throw, and the catch below also returns "".
                        if ( recordIndex > recordStore.getNumRecords() ) {
                                //
                                //return empty String 
				//for records not available yet
				//
                                return ""; 
                        }

                        byte[] buffer = recordStore.getRecord(recordIndex);
                        recordText = new String(buffer);
                } catch (Exception e) {
                        e.printStackTrace();
                        recordText = "";
                }    

                //two lines below are to assure that returned record
		//won't be the same as key record 
		//(what will occur when record is "empty")
		i = (recordText + "+").compareTo(key + "+");
                // Appending "+" to both sides leaves equality unchanged, so a padding record,
                // whose bytes are the key, comes back as "".
                if ( i == 0 ) recordText = "";

                return recordText;
        }

        /**
         * Adds totalRecords copies of the key; a failure partway stops the loop and leaves the
         * records added so far.
         */
        private void appendRecords(int totalRecords) {
                openStore();
                try {
                        byte[] recordBytes = key.getBytes();
                
		        try {
                  		for (int i = 0; i < totalRecords; i++) {
                         		recordStore.addRecord(recordBytes, 0, 
                         			recordBytes.length);
                  		}
        		} catch (Exception e) {
        		}
                } catch (Exception e){
        	}
	}

        /**
         * Second argument true creates the store if it does not exist yet.
         */
        private void openStore() {
                //Opens the record store
                if ( recordStore == null ) {
                        try {
                                recordStore = 
                                	RecordStore.openRecordStore(storeName, true);
                        } catch (Exception e) {
                        }
               }
        }

        public final void closeStore() {
                //Close the record store
                try {
                        recordStore.closeRecordStore();
                } catch (Exception e) { }
        }

}
