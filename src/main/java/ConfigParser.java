/*
 * Parses a byte stream of key/value lines into this Hashtable, storing keys and values as strings.
 * load pulls lines through readLine, splits each into key and value while resolving backslash
 * escapes, and stores them with put; getProperty then looks keys up with a fallback.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Minimal replacement for Properties: only reads key/value pairs.
 */
public class ConfigParser extends Hashtable {
	public void load(InputStream in) throws IOException {    
	    String line;
	    // readLine returns null only at end of stream with nothing read, so a last line without a
	    // terminator is still parsed; a \r\n pair yields an empty extra line, which is skipped
	    // below.
	    while (null != (line = readLine(in))) {
			//get the key
		    char c = 0;
		    int pos = 0;
		    StringBuffer key = new StringBuffer();
		    // Only the characters listed in isWhitespace count here; an ordinary space is not
		    // among them, so it stays part of the key or value.
		    while (pos < line.length() && isWhitespace(c = line.charAt(pos))) {
		    	pos++;
		    }
		    //if there is no key on this line
		    if (line.length() - pos == 0) {
		    	continue;
		    }
		    //or whether we found a comment
		    if (line.charAt(pos) == '#') {
		    	continue;
		    }
		    // The post-increment consumes the character that ends the key, so an '=' or ':' right
		    // after the key is already behind pos.
		    while (pos < line.length() && !isWhitespace(c = line.charAt(pos++)) && c != '=' && c != ':') {
		    	if (c == '\\') {
		    		switch (c = line.charAt(pos++)) {
		    		case 'n':
		    			key.append('\n');
		    			break;
		    		case 't':
		    			key.append('\t');
		    			break;
		    		case 'r':
		    			key.append('\r');
		    			break;
		    		default:
		    			key.append(c);
		    		}
		    	} else {
		    		key.append(c);
		    	}
		    }

		    //skip white space
		    boolean isDelim = (c == '=');
		    while ((pos < line.length()) && isWhitespace(c = line.charAt(pos))) {
		    	pos++;
		    }
		    
		    // A key ended by whitespace may still be followed by '=', which is consumed together
		    // with the whitespace after it.
		    if (!isDelim && c == '=') {
		    	pos++;
		    	//skip white space after the separator
		    	while (pos < line.length() && isWhitespace(c	= line.charAt(pos))) {
		    		pos++;
		    	};
		    }

		    //get the value
		    StringBuffer element = new StringBuffer(line.length() - pos);
		    while (pos < line.length()) {
		    	if ((c = line.charAt(pos++)) == '\\') {
		    		switch (c = line.charAt(pos++)) {
		    		case 'n':
		    			element.append('\n');
		    			break;
		    		case 't':
		    			element.append('\t');
		    			break;
		    		case 'r':
		    			element.append('\r');
		    			break;
		    		default:
		    			element.append(c);
		    		}    
		    	} else {
		    		element.append(c);
		    	}
		    }
		    //put the key-value into the Hashtable
		    put(key.toString(), element.toString());
		}
	}
    
	public String getProperty(String key, String defValue) {
	    String value = (String) get(key);
	    if (null != value) {
	    	return value;
	    }
	    return defValue;
    }
	
	private String readLine(InputStream in) throws IOException {
	    StringBuffer line = new StringBuffer();
	    int c;
	    while ((c = in.read()) != '\n' && c != '\r' && c != -1) {
	        line.append((char) c);
	    }
	    if (c == -1 && line.length() == 0) {
	    	return null;
	    }
	    return line.toString();
	}
	
	private static boolean isWhitespace(char c) {
	    switch (c) {
		    case '\t':
		    case '\n':
		    case '\r':
		    case 0x001C:
		    case 0x001D:
		    case 0x001E:
		    case 0x001F:
		    case 0x000c: //don't forget this one!
		    case 0x000b: //and this one!
		    	return true;
		    default:
		    	return false;
	    }
    }
	
}
