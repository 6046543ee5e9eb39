/*
 * Persists ten ints as one record in a record store. The constructor creates the store with
 * defaults when it is absent. Each getValue or setValue call reopens the store and reads the whole
 * record into the fields, and setValue then rewrites all ten values. Positions 1 to 3 hold sound,
 * vibration and tech-team settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * <p>
 * A class for keep the game settings
 * </p>
 *
 */

public class SaveData {

  private GameCanvas game;
  /**
   * The store name identifies the saved record, so a different name makes the constructor find no
   * store and write defaults again.
   */
  private  String storeName = "TombRaiderRMS25";
  private int value0;
  public int value1;
  public int value2;
  public int value3;
  public int value4;
  public int value5;
  public int value6;
  public int value7;
  public int value8;
  public int value9;
  private RecordStore store;

  public SaveData(GameCanvas game) {
      try {
          this.game = game;
          boolean found = false;

          String[] recordStores =  RecordStore.listRecordStores();

          // listRecordStores returns null when this MIDlet owns no stores.
          if(recordStores != null){
            for (int rsi = 0; rsi < recordStores.length; rsi++) {
              System.out.println("RMS: RS found: " + recordStores[rsi]);
              if (recordStores[rsi].equals(storeName)) found = true;
            }
          }

          if(!found){
              store = RecordStore.openRecordStore(storeName, true );

              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream( baos );
              // Defaults form ten ints (40 bytes) in the same order that loadRecord reads and
              // saveRecord writes. Only one record is ever added.
              dos.writeInt(-1);
              dos.writeInt(GameConfig.sound);
              dos.writeInt(GameConfig.vibration);
              dos.writeInt(GameConfig.techTeam);
              dos.writeInt(-1);
              dos.writeInt(0);
              dos.writeInt(0);
              dos.writeInt(0);
              dos.writeInt(-1);
              dos.writeInt(-1);
              dos.flush();

              byte[] record = baos.toByteArray();
              // add data (record) to array
              store.addRecord( record, 0, record.length );

              baos.close();
              dos.close();

              store.closeRecordStore();
          }
      } catch (Exception e) {
        System.out.println("Error in RMS() " + e.toString());
        e.printStackTrace();
      }
  }

  /**
   * A position outside 0 to 9 changes nothing but still rewrites the stored values. In debug mode
   * a failure stores error text and sets gameState to 4.
   */
  public void setValue(int pos, int value){
  	try{
  		// the stored values are read first, so the other nine are written back as stored
  		loadRecord();
  		switch(pos){
  		case 0: value0 = value; break;
  		case 1: value1 = value; break;
  		case 2: value2 = value; break;
  		case 3: value3 = value; break;
  		case 4: value4 = value; break;
  		case 5: value5 = value; break;
  		case 6: value6 = value; break;
  		case 7: value7 = value; break;
  		case 8: value8 = value; break;
  		case 9: value9 = value; break;
  		}
  		saveRecord();


  	}catch(Exception e){if(game.debug){GameCanvas.lastError = "Error setvalueof";
  	  GameCanvas.lastErrorDetail = e.toString();game.gameState = 4;}System.out.println("Error in setValueOf " + e.getMessage());e.printStackTrace();}
  }

  public int getValue(int pos){
  	// -1 comes back for a position outside 0 to 9. Because loadRecord handles its own errors, a
  	// failed read returns the field's previous value.
  	int temp = -1;
  	try{
  	  loadRecord();
  	  switch(pos){
  		case 0: temp = value0; break;
  		case 1: temp = value1; break;
  		case 2: temp = value2; break;
  		case 3: temp = value3; break;
  		case 4: temp = value4; break;
  		case 5: temp = value5; break;
  		case 6: temp = value6; break;
  		case 7: temp = value7; break;
  		case 8: temp = value8; break;
  		case 9: temp = value9; break;
  		}

    }catch(Exception e){System.out.println("Error in getValueOf " + e.getMessage());e.printStackTrace();}
  	return temp;
  }

  private void loadRecord(){
    int posError = 0;
    try{
      store = RecordStore.openRecordStore(storeName, false );
      // The first enumerated record is read, which works because the store holds a single record.
      RecordEnumeration re = store.enumerateRecords( null, null, false );
      byte[] recData = re.nextRecord();
      ByteArrayInputStream bais = new ByteArrayInputStream( recData );
      DataInputStream iss = new DataInputStream( bais );
      // posError tells whether a failure came while opening and enumerating (0) or while reading
      // the ints (1).
      posError = 1;
      value0 = iss.readInt();
      value1 = iss.readInt();
      value2 = iss.readInt();
      value3 = iss.readInt();
      value4 = iss.readInt();
      value5 = iss.readInt();
      value6 = iss.readInt();
      value7 = iss.readInt();
      value8 = iss.readInt();
      value9 = iss.readInt();
      bais.close();
      iss.close();

      store.closeRecordStore();
    }catch(Exception e){if(game.debug){GameCanvas.lastError = "RefreshValues error";
      GameCanvas.lastErrorDetail = e.toString();game.gameState = 4;}System.out.println("Error in refreshValues() posError=" + posError);e.printStackTrace();}
  }

  private void saveRecord(){
      int posError = 0;
  	try{

      store = RecordStore.openRecordStore(storeName, false);
      posError = 1;
      RecordEnumeration re = store.enumerateRecords( null, null, false );
      posError = 2;
      // The id of the single record is fetched so that setRecord replaces it instead of adding a
      // second record.
      int recordId = re.nextRecordId();
      posError = 3;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream    oss = new DataOutputStream( baos );
      oss.writeInt(value0);
      oss.writeInt(value1);//sound
      oss.writeInt(value2);//vibration
      oss.writeInt(value3);//tech team
      oss.writeInt(value4);
      oss.writeInt(value5);
      oss.writeInt(value6);
      oss.writeInt(value7);
      oss.writeInt(value8);
      oss.writeInt(value9);
      oss.flush();
      posError = 4;
      byte[] record = baos.toByteArray();
      // overwrite the existing record with the new data
      store.setRecord( recordId, record, 0, record.length );

      baos.close();
      oss.close();
      store.closeRecordStore();
  	}catch(Exception e){if(game.debug){GameCanvas.lastError = "StoreValues error " + posError;
      GameCanvas.lastErrorDetail = e.toString();game.gameState = 4;}System.out.println("Error in storeValues");e.printStackTrace();}
  }


}
