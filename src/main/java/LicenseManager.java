/*
 * Loads licensing data and offers helpers that work on it. The constructor reads a game code and
 * type flags from the bundled /info.txt. initialize then builds a list of country entries in one
 * of two ways: from numbered application properties when the flags contain JAD, or otherwise from
 * the bundled /reg.txt once its checksum passes. parseRegistration fills the shared static
 * countryList, saves the raw text to the "registration" record store and builds one MenuItem per
 * entry. selectEntry later uses selectedIndex to fill display strings that join entry fields with
 * identifiers built from the game code, a saved gzid value and an encoded storage key. The
 * remaining static helpers handle key and IMEI-derived codes, random ranges, byte packing, URL
 * encoding and the saved country setting.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class LicenseManager 
{
    /**
     * Set by parseRegistration: 0 by default, or n + 2 for the last entry whose field 1 equals
     * countryIndex.
     */
    private int selectedCountry;
    private static String typeFlags;
    private static String[] consonants = { "b", "d", "f", "g", "h", "k", "l", "m", "n", "p", "s", "t", "v", "z" };
    private static String[] vowels = { "a", "e", "i", "o", "u" };
    public static boolean enabled = true;
    /**
     * Set to 3 when entries come from application properties and to 2 when they come from reg.txt;
     * it changes how parseRegistration filters short entries.
     */
    private int mode;
    public static boolean trialMode = false;
    public static boolean offline = false;
    public static boolean premium = false;
    /**
     * Saved country index read by loadSettings; -1 when none is stored or it cannot be read.
     */
    private static int countryIndex;
    private static boolean storeRegistration = true;
    public static int selectedIndex = -1;
    public static String displayName = "";
    public static String displayId = "";
    public static MenuItem[] entries;
    /**
     * Raw ';'-separated country lines, shared by parseRegistration, buildEntries and selectEntry;
     * entries and countryList use the same index order.
     */
    private static Vector countryList;
    public static String[] entryParts;
    private static Random random = new Random();
    public static String gameCode;

    public LicenseManager()
    {
    	DataInputStream inputStream = null;

		try
		{
			// The whole resource is read at once, sized by available(), then decoded as UTF-8 and
			// split on ';'.
			int numBytes = 0;
			byte data[] = null;
			String res = "";

			String infoName = "/info.txt";
			inputStream = new DataInputStream(this.getClass().getResourceAsStream(infoName));
			
			numBytes = inputStream.available();
			data = new byte[numBytes];
			inputStream.read(data);
			res = new String(data, "UTF-8");
			
			String fields[] = LicenseManager.split(res, (";").charAt(0));
			LicenseManager.gameCode = fields[0];
		
		    // the version field is only validated, not stored
		    Long.parseLong(fields[4]);
	
		    // initialize calls indexOf on typeFlags, so it relies on this constructor having
		    // parsed up to field 5; any exception before this point is swallowed and leaves
		    // typeFlags unset.
		    LicenseManager.typeFlags = fields[5];
		}
		catch(Exception ex)
		{
		}

		try
		{
			// This close sits in its own try, so a null stream (a missing resource) is also
			// ignored here.
			inputStream.close();
		}
		catch(Exception ex)
		{
		}
    }
    

    public final void initialize() 
    {
		if (LicenseManager.typeFlags.indexOf("JAD") != -1) 
		{			
			// Mode 3 makes parseRegistration keep entries with fewer than 10 fields.
			this.mode = 3;
			boolean ok = true;
			String text = "";
			// builds the country list from the application properties
			if (GameMidlet.inst.getAppProperty("country1") != null) 
			{
				int index = 0;
				// Counts consecutive properties country1, country2, … and stops at the first
				// missing one, so a gap ends the list.
				while (true) 
				{
					String pro = "country" + (index + 1);
					if (GameMidlet.inst.getAppProperty(pro) != null) 
					{
						index++;
						continue;
					}
					break;
				}
				if (index == 0) 
					ok = false;
				
				for (int i = 0; i < index; i++) 
				{
					String pro = "country" + (i + 1);
					
					String str1 = GameMidlet.inst.getAppProperty(pro);
					String str = "";
					if (str1 == null) 
					{
						ok = false;
						break;
					}
					// Only the text before the first ';' of countryN is kept as the entry name.
					int index1 = str1.indexOf(";");
					
					if(index1 == -1)
					{
						// str starts from the lines already in text, so text keeps growing and
						// holds every earlier line.
						str = text + str1.trim();
					}
					else
					{
						str = text + str1.substring(0, index1).trim();
					}
						
					// Each line becomes name;i;1;text1 ;text2 ;number1;number2;cost1;cost2;225;
					// followed by '\r'. That is 11 fields after split, and each text field carries
					// a trailing space.
					text = str + ";" + i + ";" + 1 + ";";
					
					String value;
					pro = "country" + (i + 1) + "_text1";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						// A missing property for any country marks the whole set as unusable, and
						// the code falls back to reg.txt.
						ok = false;
						break;
					}
					text = text + value.trim() + " ;";
					
					pro = "country" + (i + 1) + "_text2";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						ok = false;
						break;
					}
					text = text + value.trim() + " ;";
					
					pro = "country" + (i + 1) + "_number1";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						ok = false;
						break;
					}
					text = text + value.trim() + ";";
					
					pro = "country" + (i + 1) + "_number2";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						ok = false;
						break;
					}
					text = text + value.trim() + ";";
					
					pro = "country" + (i + 1) + "_cost1";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						ok = false;
						break;
					}
					text = text + value.trim() + ";";
					
					pro = "country" + (i + 1) + "_cost2";
					if ((value = GameMidlet.inst.getAppProperty(pro)) == null) 
					{
						ok = false;
						break;
					}
					text = text + value.trim() + ";";
					
					text = text + "225;";
					text = text + '\r';
				}
				
			} 
			else 
			{
				ok = false;
			}
			
			if (!ok) 
			{
				loadRegistration();
			} 
			else 
			{
				// The section markers make the built text look like a reg.txt [Countries] section,
				// so parseRegistration can read both sources.
				text = "[Countries]" + '\r' + text + "[end]" + '\r';
				if (!parseRegistration(text)) {
					loadRegistration();
				}
			}
			
		} 
		else 
		{
			loadRegistration();
		}
		
		if (typeFlags.indexOf("WOG") != -1) 
		{
			// Setting the WOG flag only marks GameMenu.pendingAction; that happens whatever source
			// the entries came from.
			GameMenu.pendingAction = true;
		}
    }

    /**
     * Returns the UTF-8 text of /reg.txt, or null on any failure, including a missing resource.
     */
    private String readRegFile() 
    {
        try 
        {
			String regName = "/reg.txt";
            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(regName));
            int len = dis.available();
            byte data[] = new byte[len];
            dis.read(data);
            return new String(data, "UTF-8");
        } 
        catch (Exception ex) 
        {
            return null;
        }
    }

    private void loadRegistration() 
    {
        String data = null;
        this.mode = 2;
        data = this.readRegFile();
        // Because of short-circuit order, parseRegistration, which writes the record store, runs
        // only on text whose checksum has passed.
        if (data != null && LicenseManager.verifyChecksum(data) && this.parseRegistration(data)) 
        {
            return;
        }
    }

    // the last 10 characters of each entry line hold a checksum over the rest of the entries
    private static boolean verifyChecksum(String data) 
    {
        try 
        {
        	if(data.equals(""))
        	{
        		return false;
        	}
        	
            String buffer = "";
            String lines[] = LicenseManager.split(data, '\r');
            for (int n = 0; n < lines.length; n++) 
            {
                if (lines[n].indexOf(";") == -1) 
                {
                    continue;
                }
                buffer = buffer + lines[n].substring(0, lines[n].length() - 10);
            }
            data = buffer;
            byte buf[] = data.getBytes("UTF-8");
            long val = 0;
            for (int n = 0; n < buf.length; n++) 
            {
                int b = buf[n];
                // Java bytes are signed, so this maps them to 0..255 before summing.
                if (b < 0) 
                {
                    b += 256;
                }
                val += (long)(b + 719 % b + n);
            }
            long i1 = 479001599L % val;
            long checksum = i1 % 987654321L;

            boolean ok = false;
            for (int n = 0; n < lines.length; n++) 
            {
                if (lines[n].indexOf(";") == -1 || checksum != Long.parseLong(lines[n].substring(lines[n].length() - 10, lines[n].length()))) 
                {
                    continue;
                }
                ok = true;
                break;
            }
            return ok;
        }
        catch (Exception ex) 
        {
            return false;
        }
    }

    /**
     * Makes one slot per delimiter plus one, so consecutive delimiters give empty fields. Newline
     * characters are dropped, and a delimiter at index 0 is skipped, which leaves an empty last
     * slot. For example, ";a" split on ';' gives ["a", ""]. Returns null only for null input.
     */
    private static String[] split(String data, char delim) 
    {
        if (data != null) 
        {
            int sep = 1;
            for (int n = 0; n < data.length(); n++) 
            {
                if (data.charAt(n) == delim) 
                {
                    sep++;
                }
            }
            String[] vars = new String[sep];
            for (int n = 0; n < vars.length; n++) 
            {
                vars[n] = "";
            }
            int x = 0;
            for (int n = 0; n < data.length(); n++) 
            {
                if (data.charAt(n) == delim) 
                {
                    if (n == 0) continue;
                    x++;
                    continue;
                }
                if (data.charAt(n) == 10) continue;
                vars[x] = vars[x] + "" + data.charAt(n);
            }
            return vars;
        }
        return null;
    }

    private boolean parseRegistration(String data) 
    {
        String[] lines = LicenseManager.split(data, '\r');
        // Section state: -1 is outside any section, 0 is inside [GameInfo], 1 is inside
        // [Countries]. [end] returns to -1.
        int group = -1;
        // The list is rebuilt on every call, so a failed parse does not keep entries from an
        // earlier one.
        LicenseManager.countryList = new Vector();
        try 
        {
            for (int i = 0; i < lines.length; i++) 
            {
                String line = lines[i];
                if (!line.equals("")) 
                {
                    if (group == -1) 
                    {
                        // Headers are found with indexOf, so extra text on a header line is
                        // allowed. [end] is only checked inside a section.
                        if (line.indexOf("[GameInfo]") != -1) 
                        {
                            group = 0;
                            continue;
                        }
                        if (line.indexOf("[Countries]") == -1) continue;
                        group = 1;
                        continue;
                    }
                    
                    if (line.indexOf("[end]") != -1)
                    {
                        group = -1;
                        continue;
                    }
                    
                    if (group == 0) 
                    {
                        if (this.mode == 0 && line.indexOf("no") == -1 && line.indexOf("yes") != -1) {
                        }
                        continue;
                    }
                    if (group != 1) continue;
                    LicenseManager.countryList.addElement(line);
                    continue;
                }
            }
            if (LicenseManager.countryList.size() == 0) 
            {
                return false;
            }
            this.selectedCountry = 0;
            for (int n = 0; n < LicenseManager.countryList.size(); n++) 
            {
                String countryData = (String) LicenseManager.countryList.elementAt(n);
                String[] vars = LicenseManager.split(countryData, ';');
                // By operator precedence this reads vars == null || (fewer than 10 fields && mode
                // != 3), so only the reg.txt path drops short lines. n is stepped back so the
                // shifted next element is not skipped.
                if (vars == null || vars.length < 10 && this.mode != 3)
                {
                    LicenseManager.countryList.removeElementAt(n);
                    n--;
                    continue;
                }
                
                // A non-numeric field 1 throws here, and the outer catch turns it into false.
                if (Integer.parseInt(vars[1]) == LicenseManager.countryIndex) 
                {
                    this.selectedCountry = n + 2;
                }
            }
            if (LicenseManager.storeRegistration) 
            {

            	String buffer = data;
                try 
                {
                    RecordStore record = RecordStore.openRecordStore("registration", true);
                    byte[] rec = buffer.getBytes("UTF-8");
                    // A next record ID of 1 means the store is empty, so the text is added as
                    // record 1. Otherwise record 1 is overwritten. Store errors are swallowed and
                    // do not fail the parse.
                    if (record.getNextRecordID() == 1) 
                    {
                        record.addRecord(rec, 0, rec.length);
                    }
                    else
                    {
                        record.setRecord(1, rec, 0, rec.length);
                    }
                    record.closeRecordStore();
                }
                catch (Exception ex) 
                {
                }
                // Before the user picks anything, entryParts defaults to the first entry.
                LicenseManager.entryParts = LicenseManager.split((String) LicenseManager.countryList.elementAt(0), (";").charAt(0));

                this.buildEntries();
            }
            return true;
        }
        catch (Exception ex) 
        {
        	return false;
        }
    }
    
    /**
     * Same as buildPrimaryId except for the "2" segment.
     */
    private static String buildSecondaryId() 
    {
        String part = LicenseManager.gameCode;
        if (part.length() > 5) 
        {
            part = part.substring(0, 5);
        }
        while (part.length() < 5) 
        {
            part = "0" + part;
        }
        String oid1 = SaveData.loadString("gzid");
        if (oid1 == null) 
        {
            oid1 = "0";
        }
        String id = (("GAMEHUB-rbdpro-" + part) + "-") + "2" + "-" + oid1 + "-" + LicenseManager.encodeDigits(GameState.storageKey);
        return id.trim();
    }

    /**
     * The game code is cut or left-padded with zeros to 5 characters, so "42" becomes "00042". A
     * missing gzid value becomes "0", and the storage key is appended after encodeDigits.
     */
    public static String buildPrimaryId() 
    {
        String part = LicenseManager.gameCode;
        if (part.length() > 5) 
        {
            part = part.substring(0, 5);
        }
        while (part.length() < 5) 
        {
            part = "0" + part;
        }
        String oid1 = SaveData.loadString("gzid");
        if (oid1 == null) 
        {
            oid1 = "0";
        }
        String id = (("GAMEHUB-rbdpro-" + part) + "-") + "1" + "-" + oid1 + "-" + LicenseManager.encodeDigits(GameState.storageKey);
        return id.trim();
    }

    // writes the number in base (consonants * vowels), one consonant-vowel syllable per digit
    private static String encodeDigits(String data) 
    {
        if (data == null || data.equals("")) 
        {
            return "";
        }
        int len = consonants.length * vowels.length;
        String data1 = data;
        Vector v = new Vector();
        long size = Long.parseLong(data1);
        while (size > 0L) 
        {
            long rem = size % (long)len;
            size /= (long)len;
            v.addElement(new Integer((int)rem));
        }
        int[] codes = new int[v.size()];
        for (int i = 0; i < codes.length; i++) {
            // Remainders come out least significant first, so they are reversed into
            // most-significant-first order.
            codes[i] = (Integer)v.elementAt(v.size() - i - 1);
        }
        int[] buffer = codes;
        String str = "";
        int i = 0;
        while (i < buffer.length) {
            str = str + consonants[buffer[i] / vowels.length] + vowels[buffer[i] % vowels.length];
            ++i;
        }
        return str;
    }

    /**
     * Each entry's label is the first ';' field of its line, so entries[i] matches countryList
     * element i.
     */
    private void buildEntries() 
    {
        entries = new MenuItem[LicenseManager.countryList.size()];
        for (int i = 0; i < LicenseManager.countryList.size(); ++i) 
        {
            String line = (String) LicenseManager.countryList.elementAt(i);
            char c = (";").charAt(0);
            String[] words = LicenseManager.split(line, c);
            entries[i] = new MenuItem(words[0], 97);
        }
    }

    /**
     * selectedIndex must already point at a valid entry; its default of -1 would throw.
     */
    public static void selectEntry() 
    {
        GameMenu.titleText = entries[LicenseManager.selectedIndex].getText();
        String line = (String) countryList.elementAt(LicenseManager.selectedIndex);
        LicenseManager.entryParts = LicenseManager.split(line, (";").charAt(0));
        LicenseManager.displayName = LicenseManager.entryParts[3] + " " + LicenseManager.buildPrimaryId().trim();
        LicenseManager.displayId = LicenseManager.entryParts[4] + " " + LicenseManager.buildSecondaryId().trim();
        // Fields 3 and 4 can end in a space, as the property-built lines do, so joining them with
        // " " can leave a double space, and this collapses the first one.
        LicenseManager.displayName = LicenseManager.replaceFirst("  ", LicenseManager.displayName, " ");
        LicenseManager.displayId = LicenseManager.replaceFirst("  ", LicenseManager.displayId, " ");
    }
    
    /**
     * Replaces only the first match of old, and returns str unchanged when there is no match.
     */
    private static String replaceFirst(String old, String str, String neww) {
        int index = str.indexOf(old);
        if (index >= 0) {
            return str.substring(0, index) + neww + str.substring(index + old.length());
        }
        return str;
    }

    public static void loadSettings() 
    {
        LicenseManager.countryIndex = -1;
        SaveData store = new SaveData("settings", true);
        try 
        {
            // On any failure, such as a missing or non-numeric value, the index resets to -1 and
            // an UpdateThread is started. close is not reached on that path.
            LicenseManager.countryIndex = Integer.parseInt(store.getString("country"));
            store.close();
        }
        catch (Exception e) 
        {
            LicenseManager.countryIndex = -1;
            new UpdateThread().start();
        }
    }

    /**
     * Returns the stored "IMEI" bytes as text if present. Otherwise it makes a 15-character value
     * from the current time in milliseconds and saves it, so later calls return the same value. A
     * 13-digit time such as 1234567890123 becomes 001234567890123.
     */
    public static final String getDeviceId() 
    {
        String s = "";
        String obj = null;
        byte[] bytes = SaveData.readBytes("IMEI");
        if(bytes != null)
        {
        	obj = new String(bytes);
        }
        if (obj != null) 
        {
            s = obj;

            return s;
        }
        if (s.equals("")) {
            s = "" + System.currentTimeMillis();
        }
        if (s.length() > 15) {
            s = s.substring(s.length() - 15, s.length());
        }
        while (s.length() < 15) {
            s = "0" + s;
        }
        SaveData.writeBytes("IMEI", s.getBytes());
        return s;
    }

    /**
     * Both passes keep results to 32 bits by masking. Each character shifts a fixed constant by ch
     * - 48, which is 0..9 for digits. Odd character codes first shift the running value left in
     * the first pass, or multiply it by 3 in the second. what values 11–14 select hicon, len,
     * checksum or check; any other value prints an error and returns 0.
     */
    public static int parseImei(String imei, int what) {
        int n2;
        long code = 0L;
        long result = 0L;
        for (n2 = 0; n2 < imei.length(); ++n2) {
            char ch = imei.charAt(n2);
            if ((ch & 1) != 0) {
                result = (result << 1) & 0xFFFFFFFFL;
            }
            result = (result ^ (3985359776L << (ch - 48))) & 0xFFFFFFFFL;
        }
        long hicon = (result >> 16) ^ (result & 0xFFFFL);

        result = 0L;
        for (n2 = 0; n2 < imei.length(); ++n2) {
            char ch = imei.charAt(n2);
            if ((ch & 1) != 0) {
                result = (result * 3L) & 0xFFFFFFFFL;
            }
            result = (result ^ (3985359781L << (ch - 48))) & 0xFFFFFFFFL;
        }
        long sicon = (result >> 16) ^ (hicon & 0xFFFFL);

        // XOR of the four 4-bit groups of sicon.
        long checksum = (sicon & 15L) ^ ((sicon >> 4) & 15L) ^ ((sicon >> 8) & 15L) ^ (sicon >> 12);

        long hcount = (hicon + checksum) & 0xFFFFL;
        long len = (hcount & 255L) ^ (hcount >> 8);

        long lcount = (hicon * len + checksum) & 0xFFFFL;
        long check = (lcount & 15L) ^ ((lcount >> 4) & 15L) ^ ((lcount >> 8) & 15L) ^ (lcount >> 12);

        switch (what) 
        {
            case 11:
            { 
                code = hicon;
                break;
            }
            case 12:
            {
                code = len;
                break;
            }
            case 13:
            {
                code = checksum;
                break;
            }
            case 14:
            {
                code = check;
                break;
            }
            default:
            {
                System.out.println("ERROR: parseIMEI invalid value.");
            }
        }
        return (int)code;
    }

    /**
     * Input is uppercased, the first up to six characters are read as hex into key1 and the rest
     * into key3, and non-hex characters are skipped. For "ABCDEF12", key1 is 0xABCDEF and key3 is
     * 0x12, so what 15/16/17/18 gives 43981/239/1/2. Any other what prints an error and returns 0.
     */
    public static int parseKey(String uhashcode, int what) 
    {
        uhashcode = uhashcode.toUpperCase();
        long code = 0L;
        long key1 = 0L;
        long key3 = 0L;

        char ch;
        int var = 6;
        if (var > uhashcode.length()) {
            var = uhashcode.length();
        }
        int n2 = 0;
        while (n2 < var) 
        {
            ch = uhashcode.charAt(n2);
            if (ch >= '0' && ch <= '9') 
            {
                key1 = (key1 << 4) + (long)ch - 48L;
            } 
            else if (ch >= 'A' && ch <= 'F') 
            {
                key1 = (key1 << 4) + (long)ch - 65L + 10L;
            }
            ++n2;
        }
        n2 = var;
        while (n2 < uhashcode.length()) 
        {
            ch = uhashcode.charAt(n2);
            if (ch >= '0' && ch <= '9') 
            {
                key3 = (key3 << 4) + (long)ch - 48L;
            } 
            else if (ch >= 'A' && ch <= 'F') 
            {
                key3 = (key3 << 4) + (long)ch - 65L + 10L;
            }
            ++n2;
        }
        switch (what) 
        {
            case 15:
            { 
                code = key1 >> 8;
                break;
            }
            case 16:
            {
                code = key1 & 255;
                break;
            }
            case 17:
            {
                code = key3 >> 4;
                break;
            }
            case 18:
            {
                code = key3 & 15;
                break;
            }
            default:
            {
                System.out.println("ERROR: parseKEY invalid value.");
            }
        }
        return (int)code;
    }
    
    public static final int abs(int v) {
        if (v < 0) {
            return - v;
        }
        return v;
    }

    /**
     * Returns a random value in the inclusive range between a and b, in either order. For (5, 2)
     * the two are swapped without a temporary, and nextInt(4) + 2 gives 2..5.
     */
    public static final int randomRange(int a, int b) {
        if (b == a) return a;
        if (b < a) { 
            a = a + b; b = a - b; a = a - b; 
        }        
        return LicenseManager.random.nextInt(b - a + 1) + a;
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}. bytesToInt reverses it.
     */
    public static final byte[] toBytes4(int n) {
        byte b[] = new byte[4];
        b[3] = (byte)(n);
        b[2] = (byte)((n>>8) & 0xFF);
        b[1] = (byte)((n>>16) & 0xFF);
        b[0] = (byte)(n>>24);
        return b;
    }

    public static final byte[] toBytes2(int n) {
        byte b[] = new byte[2];
        b[1] = (byte)(n);
        b[0] = (byte)((n>>8) & 0xFF);
        return b;
    }

    public static final int bytesToInt(byte a, byte b, byte c, byte d) {
        int data[] = new int[4];
        // Masking with 0xFF undoes sign extension, so byte -1 counts as 255.
        data[0] = a & 0xFF;
        data[1] = b & 0xFF;
        data[2] = c & 0xFF;
        data[3] = d & 0xFF;

        return (data[0] << 24) + (data[1] << 16) + (data[2] << 8) + data[3];
    }

    /**
     * Prefers microedition.platform unless it is missing or equals "j2me", and otherwise falls
     * back to device.model, which may also be null.
     */
    public static final String getPlatformModel() 
    {
        String result = System.getProperty("microedition.platform");
        if (result != null && result.equals("j2me")) 
        {
            result = null;
        }
        String model = System.getProperty("device.model");
        if (result != null) 
        {
            model = result;
        }
        return model;
    }

    /**
     * Letters, digits and -_.!~*'() pass through unchanged, a space becomes '+', and other
     * characters become %-escaped UTF-8 bytes in lowercase hex. For example, 'é' (0xE9) gives 0xC3
     * and 0xA9, so "%c3%a9".
     */
    public static String urlEncode(String s) 
    {
        StringBuffer sb = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) 
        {
            char ch = s.charAt(i);
            if ('A' <= ch && ch <= 'Z') 
            {
                // 'A'..'Z': 1連続
                sb.append((char)ch);
            } 
            else if ('a' <= ch && ch <= 'z') 
            {
                // 'a'..'z': 1連続
                sb.append((char)ch);
            } 
            else if ('0' <= ch && ch <= '9') 
            {
                // '0'..'9': 1連続
                sb.append((char)ch);
            } 
            else if (ch == ' ') 
            {
                // 半角スペースは プラスに変換
                sb.append('+');
            } 
            else if (ch == '-' || ch == '_' // unreserved
                     || ch == '.' || ch == '!' 
                     || ch == '~' || ch == '*' 
                     || ch == '\'' || ch == '(' 
                     || ch == ')') 
            {
                // unreserved : 1連続(無変換)
                sb.append((char)ch);
            } 
            else if (ch <= 0x007f) 
            {
                // 0x0000..0x007f ⇒ 1バイトでエンコード:
                sb.append('%').append(padHex(Integer.toHexString((int)ch),2));
            } 
            else if (ch <= 0x07FF) 
            {
                // 0x0080 .. 0x07FF ⇒ 2バイトでエンコード:
                //    110yyyyx 10xxxxxx
                sb.append('%').append(padHex(Integer.toHexString(0xC0 | (((int)ch) >> 6)),2));
                sb.append('%').append(padHex(Integer.toHexString(0x80 | (((int)ch) & 0x003F)),2));
                
            } 
            else 
            {
                // 0x0800 .. ⇒ 3バイトでエンコード:
                //    1110yyyy 10yyyyx 10xxxxxx
                sb.append('%').append(padHex(Integer.toHexString(0xE0 | (((int)ch) >> 12)),2));
                sb.append('%').append(padHex(Integer.toHexString(0x80 | ((((int)ch) >> 6) & 0x003F)),2));
                sb.append('%').append(padHex(Integer.toHexString(0x80 | (((int)ch) & 0x003F)),2));
            }
        }
        return sb.toString();
    }
    
    /**
     * Longer input is cut to its first minLen characters, and shorter input is left-padded with
     * '0', so "a" becomes "0a".
     */
    private static String padHex(String hex, int minLen) 
    {
        if (hex.length() > minLen) {
            hex = hex.substring(0,minLen);
        } else {
            while (hex.length() < minLen) {
                hex = '0' + hex;
            }
        }
        return hex;
    }
    

    /**
     * Writes countryIndex to the "settings" store under "country", the key loadSettings reads
     * back.
     */
    static void saveCountry() 
    {
        SaveData store = new SaveData("settings", false);
        store.setString("country", "" + LicenseManager.countryIndex);
        store.save();
        store.close();
    }

}
