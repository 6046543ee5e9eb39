/*
 * Draws text from a glyph strip image in one of two sizes, with a pixel width for each character
 * read from text resources. The constructor picks the image and width files by type. loadFont sets
 * the metrics and fills the width tables. drawString walks a string, placing each glyph through
 * drawChar, getCharIndex and getCharWidth. Codes 33 to 122 map straight onto the first rows of the
 * strip and the codes in extraChars follow them, so the image rows and both width files must keep
 * that order.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BitmapFont
{
   
    /**
     * Glyphs are stacked vertically at x 0, and row n starts at y = n * (charHeight +
     * imageOffset).
     */
    private Image fontImage;
    /**
     * The space is never drawn; it only advances the pen by spaceWidth.
     */
    private final int spaceChar = 32;  
    private int charHeight, spaceWidth;
    /**
     * Public, and added after each drawn glyph; loadFont resets it to 0, so a caller must set it
     * after construction.
     */
    public int charSpacing;
    private int imageOffset, firstChar, lastChar;
    private int charRange;
    private int charWidths[];
    private int extraCount;
    private int[] extraChars, extraWidths;   
    /**
     * Only 1 and 2 load anything; any other value leaves the image and width tables null, so the
     * first draw or measure throws.
     */
    private int fontType; 			// fontType = 1: normal, =2 : big
    
    private String normalFontPath= "/normalFont.png";
    private String normalWidthPath = "/normalFontClassicWidth.txt";
    private String normalExtraWidthPath = "/normalFontAdditionalWidth.txt";
    private String bigFontPath = "/bigFont.png";
    private String bigWidthPath = "/bigFontClassicWidth.txt";
    private String bigExtraWidthPath = "/bigFontAdditionalWidth.txt";
    
    /**
     * Shared scratch buffer for both width readers; setLength(0) clears it before each token is
     * collected.
     */
    private StringBuffer widthBuffer = new StringBuffer();
    
    public BitmapFont(int type)
    {
        this.fontType = type;
        if (fontType == 1)
        {
            loadFont(normalFontPath);
        }
        else if (fontType == 2)
        {
            loadFont(bigFontPath);
        }
    }
    
    
    private void loadFont(String fontPath)
    {
        try
        {
            // Loaded before the tables; if it throws, the catch below skips all metrics and
            // tables.
            fontImage = Image.createImage(fontPath);
            firstChar = 33;
            lastChar = 122;
            // 122 - 33 + 1 = 90 glyphs
            charRange = (lastChar - firstChar) + 1;
        
            // Codes outside 33..122 that have glyphs, searched linearly in this order; position i
            // is strip row 90 + i and line i of the additional width file, e.g. 191 at position 2
            // is row 92.
            extraChars = new int[]
            {
                161, 169, 191, 192, 193, 196, 200, 201,
                202, 203, 204, 205, 209, 210, 211, 212,
                214, 217, 218, 220, 223, 224, 225, 226,
                227, 228, 231, 232, 233, 234, 235, 236,
                237, 238, 241, 242, 243, 244, 245, 246,
                249, 250, 251, 252, 255, 338, 339
            };

            // Sizes extraWidths and bounds both lookup loops.
            extraCount = extraChars.length;

            if (fontType == 1)
            {
                imageOffset = 0;
                charSpacing = 0;
                spaceWidth = 6;
                charHeight = 9;
                // One width per code 33..122, so the file read next must have exactly that many
                // lines in code order.
                charWidths = new int[charRange];             
                readWidths(normalWidthPath);
                extraWidths = new int[extraCount];
                readExtraWidths(normalExtraWidthPath);
            }
        
            else if (fontType == 2)
            {
                imageOffset = 0;
                charSpacing = 0;
                spaceWidth = 6;
                // With the big font, row 92 starts at y = 92 * 14 = 1288.
                charHeight = 14;
                charWidths = new int[charRange];
                readWidths(bigWidthPath);
                extraWidths = new int[extraCount];
                readExtraWidths(bigExtraWidthPath);
            }
        }
        
        catch (Exception e)
        {
            System.out.println("Error in initialize()");
            e.printStackTrace();
        }
        
    }
    
    public void drawString(Graphics graphics, String text, int x, int y, int anchor)
    {
        // Horizontal anchor: RIGHT shifts left by the full measured width and HCENTER by half of
        // it; with neither, x is the left edge.
        if ((anchor & Graphics.RIGHT) != 0)
        {
            x = x - getStringWidth(text);
        }        
        else if ( (anchor & Graphics.HCENTER) != 0)
        {
            x = x - (getStringWidth(text) / 2);            
        }
          
            
        // Only BOTTOM moves y, up by one glyph height; VCENTER and BASELINE are treated as TOP.
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            y = y - charHeight;
        }
           
            
        int len = text.length();
        
        for (int i = 0; i < len; i++)
        {
            char character = text.charAt(i);
            
            if (character == spaceChar)
            {
                x += spaceWidth;  
                continue;
            }
               
            // Each glyph is placed by its top-left corner, since x and y already carry the
            // caller's anchor.
            drawChar(graphics, character, x, y, Graphics.LEFT | Graphics.TOP);
            x += getCharWidth(character) + charSpacing;
        }
    }
    
    
    public void drawChar(Graphics graphics, int character, int x, int y, int anchor)
    {
        int indexOfChar = getCharIndex(character);
        int charWidth = getCharWidth(character);
        // Cuts one glyph row from the strip; e.g. 'A' (65) in the normal font is row 32 at y =
        // 288, with width charWidths[32].
        graphics.drawRegion(fontImage, 0, indexOfChar * (charHeight + imageOffset), charWidth, charHeight, Sprite.TRANS_NONE, x, y, anchor);
    }
    
    
    private int getCharIndex(int ch)
    {
        // Codes found nowhere keep index 0, so they draw from the first row with the width
        // getCharWidth gives them.
        int index = 0;
        if (ch >= firstChar && ch <= lastChar)
        {
            index = ch - firstChar;
        }
        
        else
        {
            // First match wins; the list is scanned each time a character is drawn.
            for (int i = 0; i < extraCount; i++)
            {
                if (ch == extraChars[i])
                {
                    index = charRange + i;
                    break;
                }
                
            }
        }
        
        return index;
    }
    
    
    public int getCharWidth(int character)
    {
        // Unknown codes, including control characters, measure 0, so they take no room in a
        // string.
        int width = 0;
        
        if (character == spaceChar)
        {  
            return spaceWidth;
        }
            
        if (character >= firstChar && character <= lastChar)
        {
            int index = character - firstChar;
            width = charWidths[index];
        }
        else
        {
            for (int i = 0; i < extraCount; i++)
            {
                if (character == extraChars[i])
                {
                    return extraWidths[i];
                }
            }
        }
            
        return width;
    }
    
    
    
    public int getCharHeight()
    {
        return charHeight;
    }
    
    
    /**
     * Sums each character width (spaces count spaceWidth) and adds charSpacing once between
     * neighbours, e.g. widths 5 and 4 with spacing 1 give 10; an empty string yields -charSpacing.
     */
    public int getStringWidth(String text)
    {
        int width = 0;
        try
        {
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                width += getCharWidth(c);
            }      
            width += ((text.length() )-1 )*charSpacing; 
        }
        catch (Exception e)
        {
            System.out.println("Error in getStringWidth "+text);
            e.printStackTrace();
        }
        return width;
    }
    
    
    private void readWidths(String path)
    {	
        try
        {
            // Each line is a token, one space, then a decimal width; the token is read and
            // discarded, so only line order ties a width to a code.
            InputStream in = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in);
            
            for(int i=firstChar; i<=lastChar; i++)
            {
                int a, w;
                widthBuffer.setLength(0);
                while ((a = reader.read()) != spaceChar)
                {
                    widthBuffer.append((char)a);
                }
                
               
                // Digits run to '\n', '\r' or end of stream; with CRLF line ends the leftover '\n'
                // lands in the next discarded token, so it does no harm.
                widthBuffer.setLength(0);
                // the end of the stream also ends the last line
                while ((w = reader.read()) != -1 && w != '\n' && w != '\r')
                {
                    widthBuffer.append((char)w);
                }
                
                // A non-numeric width throws here, leaving this and every later entry at 0 and the
                // rest of the file unread.
                int pixelWidth = Integer.parseInt(widthBuffer.toString());
                
                charWidths[i - firstChar] = pixelWidth;
            }
            reader.close();
            
        }
        catch (Exception e)
        {
            System.out.println("Error in readWidth");
            e.printStackTrace();
        }
        
        
    }
    
    private void readExtraWidths(String path)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in);
            
            // Same line format as readWidths, with one line per extraChars entry in the same
            // order.
            for(int i = 0; i<extraCount; i++)
            {
                int a, w;
                widthBuffer.setLength(0);
                while ((a = reader.read()) != spaceChar)
                {
                    widthBuffer.append((char)a);
                }
                
                widthBuffer.setLength(0);
                // the end of the stream also ends the last line
                while ((w = reader.read()) != -1 && w != '\n' && w != '\r')
                {
                   widthBuffer.append((char)(w));
                }
                
                int pixelWidth = Integer.parseInt(widthBuffer.toString());
                extraWidths[i] = pixelWidth;
            }
            reader.close();
        }
        
        catch (Exception e)
        {
            System.out.println("Error in readAdditionalWidth");
            e.printStackTrace();
        }  
    }    
}
