package Escape;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores
{
    public String[] names; // Initialized as 3 letters for each record
    public int[] scores;
    public String recordName = "scores";
    
    /**
     * Expects 0..9999; larger scores give non-digit characters, and negative ones give characters
     * below '0'.
     */
    public static void formatScore(int score, char[] digits)
    {
        digits[0] = (char)('0'+score/1000);
        score = score%1000;
        digits[1] = (char)('0'+score/100);
        score = score%100;
        digits[2] = (char)('0'+score/10);
        score = score%10;
        digits[3] = (char)('0'+score);
    }
    
    /**
     * The defaults apply unless the store already holds records; on any failure they stay in
     * memory.
     */
    public HighScores(String recordName)
    {           
        names = new String[3];
        scores = new int[3];
        
        names[0]="AAA";
        names[1]="BBB";
        names[2]="CCC";
        scores[0]=150;
        scores[1]=100;
        scores[2]=50;
        
        this.recordName = recordName;

        RecordStore record = null;   
        
        try
        {
            // Open the record store
            record = RecordStore.openRecordStore(this.recordName,true);
            // Assumes records 1..3 exist once the store has any; a missing one throws and leaves
            // the rest at their defaults.
            if (record.getNumRecords()>0)
            {
                for (int i=0; i<names.length; i++)
                {   
                    byte[] buffer = record.getRecord(i+1);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer,0,buffer.length));
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }   
            }
            else
            {
                for (int i=0; i<names.length; i++)
                {                    
                    // Each record holds an int followed by a UTF string: 4 bytes, a 2-byte length
                    // and then the text.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(12);
                    DataOutputStream dos = new DataOutputStream(out);
                    dos.writeInt(scores[i]);
                    dos.writeUTF(names[i]);
                    dos.flush();
                    dos.close();

                    // Obtain the ByteArray from the ByteArrayOutputStream
                    // Record is (RecordID,Byte[])
                    byte[] buffer = out.toByteArray();
                    record.addRecord(buffer,0,buffer.length);   
                }
            }
        }
        catch(Exception e) {}   
        finally
        {
            // If no exception is thrown, then the "finally" code will still be
            // run before execution leaves the try block.
            try
            {
                // If opening failed, record is null here; the resulting exception is caught and
                // ignored.
                record.closeRecordStore();
            }
            catch(Exception ex) {}        
        }
    }
    
    /**
     * Lists are kept in descending order, so meeting any entry's score is enough to qualify.
     */
    public boolean qualifies(int score)
    {
        for (int i=0; i<names.length; i++)
        {
            if (score>=scores[i]) return true;
        }
        return false;
    }
    
    public void addScore(int score, String name)
    {        
        // Nothing is saved when the score ranks nowhere
        if (!qualifies(score)) return;

        for (int i=0; i<names.length; i++)
        {
            // Ties rank above existing equal scores, so the newest entry wins.
            if (score>=scores[i])
            {
                // Move lower ranks down
                for (int j=names.length-1; j>i; j--)
                {
                    scores[j] = scores[j-1];
                    names[j] = names[j-1];
                }
                // Add new record
                scores[i] = score;
                names[i] = name;
                break;
            }
        }    

        RecordStore record = null;

        try
        {
            // Open the record store
            record = RecordStore.openRecordStore(recordName,true);
            for (int i=0; i<names.length; i++)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream(12);
                DataOutputStream dos = new DataOutputStream(out);

                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
                dos.flush();
                dos.close();

                // Obtain the ByteArray from the ByteArrayOutputStream
                // Record is (RecordID,Byte[])
                byte[] buffer = out.toByteArray();
                // setRecord needs records 1..3 to exist already; the constructor creates them.
                record.setRecord(i+1,buffer,0,buffer.length); 
            }
        }
        catch(Exception e) {}   
        finally
        {
            // If no exception is thrown, then the "finally" code will still be
            // run before execution leaves the try block.
            try
            {
                record.closeRecordStore();
            }
            catch(Exception ex) {}        
        }
    }
    
}
