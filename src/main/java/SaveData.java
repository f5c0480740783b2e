/*
 * Keeps game data in MIDP record stores, each store holding a single record with id 1. An instance
 * opens or creates its named store and can read the entries already in it. getString and setString
 * work on a list held in memory, save writes the whole list back as one record through put, and
 * close releases the store, so changes are lost unless save runs before close. The static helpers
 * open, read or write, and close a store on every call, and return null or do nothing when an
 * error occurs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The record store the game keeps its progress and settings in. Each key of the static methods is
 * a record store of its own holding one record. An instance is a named set of settings, kept as
 * StoreRecord entries in the single record of the record store of that name.
 */
public final class SaveData 
{
    private RecordStore store;
    /**
     * Entries are kept in the order they were read or added, and save writes them in that order.
     */
    private Vector records = new Vector();

    /**
     * Any exception from opening or loading, including LoadException, is swallowed, so a caller
     * cannot tell an empty store from a failed one.
     */
    public SaveData(String name, boolean loadExisting)
    {
        try
        {
            this.store = RecordStore.openRecordStore(name, true);
            if (loadExisting)
            {
                this.load();
            }
        }
        catch (Exception ex)
        {
        }
    }

    private void load() throws LoadException
    {
        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream(this.store.getRecord(1));
            // Each StoreRecord built from the stream reads its own bytes, so the loop runs until
            // record 1 has been read to its end.
            while (in.available() > 0)
            {
                new StoreRecord(this, this.records, in);
            }
        }
        catch (Exception ex)
        {
            throw new LoadException(this);
        }
    }

    /**
     * Linear search that returns the first entry with an equal name, or null.
     */
    private StoreRecord find(String name)
    {
        for (int i = 0; i < this.records.size(); i++)
        {
            StoreRecord record = (StoreRecord) this.records.elementAt(i);
            if (record.name.equals(name))
            {
                return record;
            }
        }
        return null;
    }

    public String getString(String name)
    {
        StoreRecord record = this.find(name);
        // Missing entries and entries whose type is not 1, such as type 0 values, both give null.
        if (record == null || record.type != 1)
        {
            return null;
        }
        return record.text;
    }

    public void setString(String name, String value)
    {
        StoreRecord record = this.find(name);
        if (record == null)
        {
            record = new StoreRecord(this, name);
            this.records.addElement(record);
        }
        // An existing entry of any type becomes a text entry, and only in memory until save.
        record.type = 1;
        record.text = value;
    }

    // writes the entries in the format StoreRecord reads
    public void save()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < this.records.size(); i++)
        {
            StoreRecord record = (StoreRecord) this.records.elementAt(i);
            byte[] bytes = record.name.getBytes();
            // Lengths are written as a single byte each: name length, name bytes, type byte, then
            // a value byte for type 0, or text length and text bytes for type 1.
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
            out.write(record.type);
            if (record.type == 0)
            {
                out.write(record.value);
            }
            else if (record.type == 1)
            {
                bytes = record.text.getBytes();
                out.write(bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        try
        {
            // A failed write is ignored and leaves the record as it was.
            SaveData.put(this.store, out.toByteArray());
        }
        catch (Exception ex)
        {
        }
    }

    public void close()
    {
        try
        {
            this.store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    private static void put(RecordStore recordStore, byte[] data) throws Exception
    {
        // A next id of 1 means no record was ever added, so addRecord creates record 1; any other
        // id means record 1 is overwritten in place.
        if (recordStore.getNextRecordID() == 1) 
        {
            recordStore.addRecord(data, 0, data.length);
        }
        else
        {
            recordStore.setRecord(1, data, 0, data.length);
        }
    }

    public static byte[] readBytes(String key)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(key, false);
            // The store is closed even when getRecord throws; a store that does not exist makes
            // openRecordStore throw, and that gives null.
            try
            {
                return recordStore.getRecord(1);
            }
            finally
            {
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static void writeBytes(String key, byte[] data)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(key, true);
            SaveData.put(recordStore, data);
            recordStore.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Returns null when the store is missing or the bytes are not valid UTF-8.
     */
    public static String loadString(String key)
    {
        byte[] data = SaveData.readBytes(key);
        if (data == null)
        {
            return null;
        }
        try
        {
            return new String(data, "UTF-8");
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * A null value throws inside the try, so nothing is written.
     */
    public static void storeString(String key, String value)
    {
        try
        {
            SaveData.writeBytes(key, value.getBytes("UTF-8"));
        }
        catch (Exception ex)
        {
        }
    }
}
