/*
 * Keeps a five-place high score table in four parallel arrays, kept in descending score order by
 * qualifies and insertScore. The table is stored as record 1 of the record store ampe.ame, and the
 * top entry can be sent to a web service. Each entry is written as an int score, a UTF name and
 * two ints, difficulties then levels, and is read back in that order. The constructor loads the
 * table or, when record 1 does not exist, writes the defaults as a new record; saveScores later
 * overwrites record 1. qualifies must run before insertScore, because it leaves the insert
 * position, score and level in fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

class ScoreTable {

    /**
     * Index 0 is the best entry. As insertScore fills them, difficulties holds the level index and
     * levels holds Globals.difficulty; uploadScore sends them as level and diff respectively.
     */
    String names[];
    int scores[];
    int levels[];
    int difficulties[];
    
    /**
     * Set by qualifies and used by insertScore.
     */
    int rank;
    int insertIndex;
    int newScore;
    int newLevel;
    
    private RecordStore store = null;
    
    public ScoreTable() {
    
        names = new String[]{"---","---","---","---","---"};
        scores = new int[]{0,0,0,0,0};
        levels = new int[]{0,0,0,0,0};
        difficulties = new int[]{0,0,0,0,0};
        
        resetScores();
    
        try {
            store = RecordStore.openRecordStore("ampe.ame", true);
        } catch(RecordStoreException e) {}
        
        try {
        
            ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            
            try {
            
                // If the record ends early, reading stops at EOF and the later entries keep their
                // defaults.
                for(int i = 0; i < 5; i++) {
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                    difficulties[i] = dis.readInt();
                    levels[i] = dis.readInt();
                }
            
            } catch(EOFException e) {
            } catch(IOException e) {}
             
            try {
                bis.close();
                dis.close();
            } catch(Exception e) {}
            
        } catch(RecordStoreNotOpenException e) {
        } catch(InvalidRecordIDException e) {
        
            // A missing record 1 means no table has been stored yet. appendScores writes the
            // defaults, which in a fresh store become record 1, since record ids start at 1.
            appendScores();
            
        } catch(RecordStoreException e) {}
            
        try {
            // The store is closed here and reopened by saveScores.
            store.closeRecordStore();
        } catch(Exception e2) {}
    }
    
    public void formatScores(String str[]) {
        
        for(int i = 0; i < 5; i++) {
            str[i] = "" + scores[i];
        }
    }
    
    /**
     * Writes through the store the constructor opened and does not close it; the constructor
     * closes it afterwards.
     */
    public void appendScores() {
    
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        try {
        
            for(int i = 0; i < 5; i++) {
            
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
                dos.writeInt(difficulties[i]);
                dos.writeInt(levels[i]);
            }
            
        } catch(IOException e) {}
        
        byte[] data = bos.toByteArray();
        
        try {
            store.addRecord(data, 0, data.length);
        } catch(RecordStoreException e) {}
        
        try {
            bos.close();
            dos.close();
        } catch(Exception e2) {}
    }
    
    /**
     * setRecord needs record 1 to exist, which the constructor creates when it is missing. Any
     * failure is ignored.
     */
    public void saveScores() {
        
        try {
            store = RecordStore.openRecordStore("ampe.ame", true);
        } catch(RecordStoreException e) {}
    
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        try {
        
            for(int i = 0; i < 5; i++) {
            
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
                dos.writeInt(difficulties[i]);
                dos.writeInt(levels[i]);
            }
            
        } catch(IOException e) {}
        
        byte[] data = bos.toByteArray();
        
        try {
        
            store.setRecord(1, data, 0, data.length);
            
        } catch(RecordStoreException e) {}
        
        try {
            bos.close();
            dos.close();
            store.closeRecordStore();
        } catch(Exception e2) {}
    }
    
    public void resetScores() {
    
        names[0] = "---";
        names[1] = "---";
        names[2] = "---";
        names[3] = "---";
        names[4] = "---";
    
        scores[0] = 0;
        scores[1] = 0;
        scores[2] = 0;
        scores[3] = 0;
        scores[4] = 0;
        
        difficulties[0] = 0;
        difficulties[1] = 0;
        difficulties[2] = 0;
        difficulties[3] = 0;
        difficulties[4] = 0;
        
        levels[0] = 0;
        levels[1] = 0;
        levels[2] = 0;
        levels[3] = 0;
        levels[4] = 0;
    }
    
    /**
     * Scans from the top for the first entry that the value ties or beats, so a tie ranks above
     * the stored score. Example: with scores 500, 300, 0, 0, 0, a value of 300 gives insertIndex
     * 1. Any value of 0 or more qualifies while a default 0 entry remains.
     */
    public boolean qualifies(int value) {
    
        for(rank = 0; rank < 5; rank++) {
            if(value >= scores[rank]) {
                newScore = value;
                newLevel = Globals.levelIndex;
                insertIndex = rank;
                return true;
            }
        }
        
        return false;
    }
    
    public void insertScore(String name) {
        
        // Shifts the entries from insertIndex down by one place, dropping the last. For
        // insertIndex 1 it copies 3 to 4, 2 to 3 and 1 to 2.
        for(rank = 4; rank > insertIndex; rank--) {
            scores[rank] = scores[rank - 1];
            names[rank] = names[rank - 1];
            difficulties[rank] = difficulties[rank - 1];
            levels[rank] = levels[rank - 1];
        }
        
        names[insertIndex] = name;
        scores[insertIndex] = newScore;
        difficulties[insertIndex] = newLevel;
        levels[insertIndex] = Globals.difficulty;
    }
    
    public void uploadScore() {
        
        try {
        
            // Sends the top entry as query parameters. Opening and closing the input stream makes
            // the request, the reply is not read, and any failure is ignored.
            HttpConnection hc = (HttpConnection) Connector.open(
                                            "http://www.scores.example/hiupload.php?game="+Globals.platformTag+"&phone="+Globals.deviceTag+"&name="+urlEncode(names[0])+"&score="+scores[0]+"&level="+difficulties[0]+"&diff="+levels[0]);

            ((InputConnection) hc).openInputStream().close();
            ((Connection) hc).close();
        
        } catch (Exception e) {}
    }
    
    // Percent-encodes the UTF-8 bytes of a value for use in a query string.
    private String urlEncode(String value) throws UnsupportedEncodingException {
        
        // String.valueOf turns a null name into the text null before encoding.
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer buf = new StringBuffer();
        
        for(int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed bytes into 0..255, so a byte of -61 becomes 195
            // and is written as %C3. A space becomes %20.
            int c = bytes[i] & 0xff;
            // Only letters, digits, hyphen, underscore and dot pass through unchanged.
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                buf.append((char) c);
            } else {
                buf.append('%');
                buf.append("0123456789ABCDEF".charAt(c >> 4));
                buf.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        
        return buf.toString();
    }
}
