import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Displays the tech team speech panel */
public class TechTeam
{
    // reference to GameCanvas needed for repaint requests and shared state
    private GameCanvas game;
    private BitmapFont textRenderer;

    private int episode;
    private int level;

    // slide out and slide in
    private boolean visible;

    // portrait used for tech team phrases
    public Image portrait;

    // portrait used for Alister phrases
    public Image alisterPortrait;

    // We will use an array of Strings to store the speech
    // Each String is a phrase. The number of phrases is read from the file

    // currently displaying phrase
    public int currentPhrase=0;
    private int firstPhrase=0;
    private int phraseSpan=0;
    public int slideOffset=0;

    private int slideDirection = 1;
    private final int slideOut = 0;
    private final int slideIn = 1;

    // line index of first line of a phrase
    private int lineStart;
    // line index used while drawing lines of a phrase
    private int lineIndex;
    // height in pixel of a line of text in the current font 
    private int lineHeight;
    // current line of text being written on screen    
    private String currentLine= new String();
    // character index in a phrase, start of current drawn line
    public int resumeIndex=0;
    
    // current phrase being displayed has been completely displayed to user
    public boolean textFinished=false;

    private int charIndex;
    private int lineWidth;
    private int lastSpaceIndex;
    private int tabCount=0;
    public boolean[] tabShown;

    // tab type modes

    private final int openingTab = 1;
    private final int middleTab = 2;
    private final int closingTab = 3;

    // working space for parsing phrases and phrase tables
    private int maxPhrases=0;
    private int[] tabTypes;
    private int[] phraseCounts;
    private String[] phrases;
    private int[] phraseSpeakers;
    private int tabNumberRead;
    private int phraseNumberRead;

    private StringBuffer cellBuffer = new StringBuffer();

    /** Initialize the speechtext display activity */
    public TechTeam (
        GameCanvas canvas,
        BitmapFont fontRenderer,
        String portraitFilename,
        String alisterPortraitFilename,
        int whichLevel)
    {
        game = canvas;
        textRenderer =  fontRenderer;
        // The episode is always 1, and only the level varies.
        episode=1;
        level=whichLevel;
        System.out.println("Creating techTeam for Episode "+episode+" and Level "+level);
        parseTechFile();
        // tabCount is known only after parseTechFile has run, so tabShown is sized here.
        tabShown=new boolean[tabCount];
        for(int i=0;i<tabCount;i++)
            tabShown[i]=false;

        // if the first tab is of the starting type and may be shown now then start it
        if(tabTypes[0]==openingTab&&game.levelStarting&&canShow())
        {
            // Tab 0 starts at phrase 0 and covers phraseCounts[0] phrases. tabShown[0] is not set
            // here.
            firstPhrase=0;
            currentPhrase=firstPhrase;
            phraseSpan=phraseCounts[0];
        }
        loadImages(portraitFilename,alisterPortraitFilename);

    }

    private void loadImages(String tfilename,String afilename)
    {
        try
        {
            alisterPortrait=Image.createImage(afilename);
            portrait = Image.createImage(tfilename);
        }
        catch (Exception e)
        {
            System.out.println("Error in loadTechTeamImages");
            e.printStackTrace();
        }
    }

    // if we're animating into view or out of view
    private void drawSlide(Graphics g,int tab)
    {
        try
        {
            // Sliding in moves 8 pixels a frame: 0, 8, ... 56, 64, and the next frame clamps to
            // 60. Sliding out goes 60, 52, ... 4, -4, and the panel hides on the frame after that.
            if(slideDirection==slideIn)
            {
                if(slideOffset<60)
                {
                    slideOffset+=8;
                    game.requestRepaint();
                }
                else
                {
                    slideOffset=60;
                }
            }
            else
            {
                if(slideOffset<=0)
                {
                    game.requestRepaint();
                    visible=false;
                    slideOffset=0;
                    return;
                }
                else
                {
                    // fullRepaint makes the area the panel leaves get redrawn.
                    game.fullRepaint=true;
                    slideOffset-=8;
                }
            }
            g.setColor(0x00000000);
            // The top panel is 60 pixels high and drawn from slideOffset-60, so it enters from
            // above. A black strip slideOffset high grows from the bottom edge.
            g.fillRect(0, slideOffset-60, game.getWidth(), 60);
            g.fillRect(0, game.getHeight()-slideOffset, game.getWidth(), slideOffset);
            g.setColor(0x00FFFFFF);
            // Speaker 0 gets the tech team portrait and any other speaker gets the Alister
            // portrait.
            if(phraseSpeakers[tab]==0)
            {
                g.drawImage(portrait, 0, slideOffset-60,
                        Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(alisterPortrait, 0, slideOffset-60,
                        Graphics.TOP | Graphics.LEFT);
            }

            // Both speakers' text is placed using the Alister portrait's width.
            int currentXPos=alisterPortrait.getWidth()+2;
            int currentYPos=4;
            int yLimit=56;
            int xLimit= game.getWidth()-alisterPortrait.getWidth()-2;
            int phraseLine=0;

            // Text is laid out only when the panel is fully open, with slideOffset exactly 60.
            // While it moves, the loop is skipped and textFinished is set to false, so a FIRE
            // then skips no phrase unseen.
            lineHeight = textRenderer.getCharHeight();

            lineIndex=0;
            // resumeIndex holds the start of the first line that did not fit on the previous page.
            lineStart=resumeIndex;

            // write lines on screen until the phrase ends or the panel is full
            while(lineStart<phrases[tab].length()&&slideOffset==60)
            {
                // skip spaces at beginning of line, but keep the last character, so a phrase
                // that ends in them does not run past its end
                while(lineStart<phrases[tab].length()-1 && (phrases[tab].charAt(lineStart) == ' ' || phrases[tab].charAt(lineStart) == '\n'))
                {
                    lineStart++;
                }
                // find next valid line break for following line
                int lineEnd = findLineBreak(lineStart, phrases[tab], xLimit);

                // we pass one line from one line break to the other
                currentLine=phrases[tab].substring(lineStart,lineEnd);
                int yDraw = currentYPos + lineIndex*lineHeight;
                // but first we check that there is enough room on the screen for that new line
                if(yDraw + lineHeight > 60)
                {
                    // Returning here leaves lineStart at the start of this undrawn line. advance
                    // copies it into resumeIndex so the next page starts there.
                    textFinished=false;
                    return;
                }
                textRenderer.drawString(g, currentLine, currentXPos, yDraw, 0);

               // we move the start of the next line after the end of the last line
                lineStart=lineEnd;
                lineIndex++;
            }
            textFinished=(slideOffset==60);
        }
        catch (Exception e)
        {
            System.out.println("Error in drawTechTeam");
            e.printStackTrace();
        }
    }

    public void paint (Graphics g)
    {
        // starting animation
        if(currentPhrase>=firstPhrase&&currentPhrase<firstPhrase+phraseSpan)
        {
            // The panel is shown while currentPhrase lies in [firstPhrase, firstPhrase +
            // phraseSpan). With the initial span of 0, nothing is shown.
            visible=true;
            slideDirection=slideIn;
            drawSlide(g,currentPhrase);
        }
        // ending animation
        if(visible&&currentPhrase==firstPhrase+phraseSpan)
        {
            // One step past the last phrase, the panel slides out while still showing the last
            // phrase.
            slideDirection=slideOut;
            drawSlide(g,currentPhrase-1);
        }
    }

    public void startTab(int whichTab)
    {
        // Example: counts {3, 2, 4} with whichTab 2 give firstPhrase 5 and phrases 5 to 8.
        int tempStartPhrase=0;
        for(int i=0;i<whichTab;i++)
        {
            // adjust number of previous tabs phrases to start of this tab
            tempStartPhrase+=phraseCounts[i];
        }
        firstPhrase=tempStartPhrase;
        currentPhrase=firstPhrase;
        phraseSpan=phraseCounts[whichTab];
        tabShown[whichTab]=true;
    }

    // gets next phrase
    public void advance()
    {
        // if current phrase is finished reset what has already been written
        // on screen
        if(textFinished)
        {
            // A finished phrase moves on, but never past firstPhrase + phraseSpan, which is the
            // value paint treats as slide-out.
            resumeIndex=0;
            if(currentPhrase<firstPhrase+phraseSpan)
                currentPhrase++;
        }
        else
        {
            // resume from the first line that did not fit
            resumeIndex=lineStart;
        }
        if(currentPhrase>=firstPhrase+phraseSpan)
        {
            // Reaching the end triggers a full redraw for the slide-out.
            game.fullRepaint=true;
            textFinished=true;
        }
    }

    public void skipToEnd()
    {
        // Jumping to the end value makes paint slide the panel out on the next frame.
        currentPhrase=firstPhrase+phraseSpan;
        game.fullRepaint=true;
        textFinished=true;
    }

    // start the last tab if it is of the closing type and not shown yet
    public void startFinalTab()
    {
        // Type 3 marks a closing tab, and tabShown keeps it from starting twice.
        if(tabTypes[tabCount-1]==closingTab&&!tabShown[tabCount-1])
        {
            startTab(tabCount-1);
        }
    }

    public boolean isActive()
    {
        return(visible);
    }

    /**
     * Finds the first occurrence of a space or newline within the string
     * starting at the given offset that lies on the screen within the defined width.
     * It is necessary that the width of one character is not larger than the
     * screen width.
     *
     * @param offset
     *            the starting offset of the substring
     * @param string
     *            the String in which to find the offset
     * @param width
     *            the pixel number allocated for the string
     *
     * @return the offset of the string that falls within the preferred width
     */
    public int findLineBreak(int offset, String string, int width)
    {
        try
        {
            // Returns the exclusive end of the line that starts at offset. That is one past a
            // newline, the string length at the end of the text, or otherwise the last space seen
            // once the width is reached, so words are not split. If no space was seen, the word
            // is split where the width is reached.
            charIndex = offset;
            lineWidth = textRenderer.getCharWidth(string.charAt(offset));
            lastSpaceIndex = offset;
            while (lineWidth < width)
            {
                if(charIndex==string.length()-1)
                {
                    return charIndex+1;
                }
                else charIndex++;
                if (string.charAt(charIndex) == '\n')
                {                    return charIndex+1;
                }
                else if (string.charAt(charIndex) == ' ')
                {  
                    lastSpaceIndex = charIndex;
                }
                lineWidth +=  textRenderer.getCharWidth(string.charAt(charIndex));
            }
            // If the character that reached the width is a space or newline, the line breaks
            // there. drawSlide's leading-space skip then drops it from the next line.
            if(string.charAt(charIndex) == ' ' || string.charAt(charIndex) == '\n')
            {}
            else if(lastSpaceIndex > offset)
                charIndex = lastSpaceIndex;
        }
        catch (Exception e)
        {
            System.out.println("Error in getLargestString ");
        }
        return charIndex;
    }

    /**
     * Parse the tech team phrases for the current episode and level
     */
    public void parseTechFile()
    {
        // The file is read in two passes. The first finds the highest tab and phrase numbers for
        // this level so the arrays can be sized, and the second fills them. Rows are
        // episode;level;type;tab;phrase;speaker; followed by one text cell per language, and every
        // cell must end with ';' because readCell stops only there.
        try
        {
            int tabNumber;
            int readPhraseNumber;
            int tabType;
            String speaker;
            boolean eof = false;
            String fileString;
            InputStream tisStream= getClass().getResourceAsStream("/TechTeamTxt.csv");
            InputStreamReader in = new InputStreamReader(tisStream);

            // the file is read twice:
            // firstly - to find the amount of tabs and phrases
            // to allocate enough memory
            // secondly - to get tab types and text into tables

            // first read

            if(in.markSupported())
                in.mark(10000);

            // Three header rows come before the data. reset can only return to the mark if the
            // first pass reads no more than 10000 characters after it.
            skipLines(3,in);

            //we read the text file
            while(!eof)
            {
                readCell(in);

                //we look for the right episode
                if(!cellBuffer.toString().equals(Integer.toString(episode)))
                {
                    if(skipLines(1,in)==-1)
                        eof=true;
                    continue;
                }

                readCell(in);
                if(!cellBuffer.toString().equals(Integer.toString(level)))
                {
                    if(skipLines(1,in)==-1)
                        eof=true;
                    continue;
                }

                // the amount of tabs
                skipCells(1,in);
                // The type cell is skipped. tabCount and maxPhrases end up as the highest tab and
                // phrase numbers seen, so a 1-based number n is stored at index n-1. Example:
                // phrases numbered 1 to 7 give an array of 7.
                readCell(in);
                tabNumberRead=Integer.parseInt(cellBuffer.toString());
                if(tabCount<tabNumberRead)
                    tabCount=tabNumberRead;

                readCell(in);
                phraseNumberRead=Integer.parseInt(cellBuffer.toString());
                if(maxPhrases<phraseNumberRead)
                    maxPhrases=phraseNumberRead;
                if(skipLines(1,in)==-1)
                    eof=true;
            }

             // second read
            if(in.markSupported())
                in.reset();
            else
            {
                 // Without mark support the reader cannot rewind, so a fresh stream starts the
                 // second pass from the top.
                 in.close();
                 tisStream= getClass().getResourceAsStream("/TechTeamTxt.csv");
                 in= new InputStreamReader(tisStream);
            }

            tabTypes=null;
            phraseCounts=null;
            phrases=null;
            phraseSpeakers=null;
            tabTypes=new int[tabCount];
            phraseCounts=new int[tabCount];
            //we initialize the amount of phrases
            for(int i=0;i<tabCount;i++)
            {
                phraseCounts[i]=0;
            }

            phrases=new String[maxPhrases];

            phraseSpeakers=new int[maxPhrases];

            eof=false;

            // Skipping headers
            skipLines(3,in);

            while(!eof)
            {
                readCell(in);

                //we look for the right episode
                if(!cellBuffer.toString().equals(Integer.toString(episode)))
                {
                    if(skipLines(1,in)==-1)
                        eof=true;
                    continue;
                }

                readCell(in);
                if(!cellBuffer.toString().equals(Integer.toString(level)))
                {
                    if(skipLines(1,in)==-1)
                        eof=true;
                    continue;
                }
                // the type of tab
                readCell(in);
                tabType=Integer.parseInt(cellBuffer.toString());
                // the tab number in the level (start from phrase 1)
                readCell(in);
                tabNumber=Integer.parseInt(cellBuffer.toString());
                // the phrase number in the level (start from phrase 1)
                readCell(in);
                readPhraseNumber=Integer.parseInt(cellBuffer.toString());
                // the phrase speaker (Alister or Tech Team Briefing)
                readCell(in);
                speaker=cellBuffer.toString();
                // the text of the phrase tab
                skipCells(1 + game.languageIndex, in);
                // After the speaker cell, 1 + languageIndex more cells are skipped, so language 0
                // reads the second cell after the speaker. switchLanguage reaches the same cell by
                // skipping 2 + languageIndex cells after the phrase number.
                readCell(in);

                fileString=cellBuffer.toString();

                tabTypes[tabNumber-1]=tabType;
                // This counts rows per tab. startTab derives a tab's first phrase from these
                // counts, so phrase numbers must run consecutively, one tab after another.
                phraseCounts[tabNumber-1]++;
                phrases[readPhraseNumber-1]=new String(fileString);
                // Any speaker other than "Alister" is stored as 0 and gets the tech team portrait.
                phraseSpeakers[readPhraseNumber-1]=speaker.equals("Alister")?1:0;
                if(skipLines(1,in)==-1)
                    eof=true;
            }
            in.close();

            if(true)
            {
                for(int i=0;i<tabCount;i++)
                    System.out.println("tabType["+i+"]= "+tabTypes[i]);
                for(int i=0;i<tabCount;i++)
                    System.out.println("tabNbPhrase["+i+"]= "+phraseCounts[i]);
                for(int i=0;i<maxPhrases;i++)
                    System.out.println("tabPhrase["+i+"]= "+phrases[i]+" spoken by: "+phraseSpeakers[i]);
            }
        }
        catch (Exception e)
        {  
            GameCanvas.lastError = "parseTechFile error"+e.getMessage();
            System.out.println("Error in parseTechFile");
            e.printStackTrace();
        } finally
        {
            // readCell needs this buffer again after parsing, so switchLanguage allocates a new
            // one.
            cellBuffer=null;
        }
    }

    /**
     * Skips the specified number of lines in the text, reading up to and
     * including each newline.
     *
     * @param lineCount
     *            no of lines to skip
     * @param in
     *            the reader of the text file
     * @return 0 if successful, -1 if the end is reached
     */
    private int skipLines(int lineCount, InputStreamReader in)
    {
        int ch;
        int skippedLines = 0;
        try
        {
           // Returns 0 after lineCount newlines, or -1 if the file ends first. A last row without
           // a newline is still processed before -1 ends the loop.
           ch = in.read();
           while (ch!=-1)
           {
             if ( (char) ch == '\n' )
             {
                 skippedLines++;
                 if (skippedLines == lineCount )
                     return 0;
             }
             ch=in.read();
           }
           return -1; // We reached the end of the file
        }

        catch (Exception e)
        {
           System.out.println("Error in skipLine");
           e.printStackTrace();
       }
     return 0;
    }

    private void skipCells(int cellCount, InputStreamReader in)
    {
        int ch;
        int skippedCells = 0;
       try
       {
           // cellCount is the count of ';' separators to consume, and 0 reads nothing.
           if (cellCount == 0)
               return;

           ch=in.read();
           while (ch!=-1)
           {
              if ( (char) ch == ';' )
              {  skippedCells++;
                 if (skippedCells == cellCount )
                     return;
              }
             ch=in.read();
           }
       }
       catch (Exception e)
       {
          System.out.println("Error in skipCell");
          e.printStackTrace();
       }
    }

    // read in one cell by one
    private void readCell(InputStreamReader in)
    {
        int ch;
        cellBuffer.setLength(0);
        try
        {
            // The cell text excludes the ';'. At end of file the buffer stays empty, the episode
            // test fails, and skipLines returns -1, ending the read loop.
            ch=in.read();
            // stop at the end of the file as well as at the cell separator
            while (ch!=-1 && (char) ch !=';' )
            {
               cellBuffer.append((char) ch);
               ch=in.read();
            }
        }
        catch (Exception e)
        {
            System.out.println("Error in readCell");
            e.printStackTrace();
        }
    }

    /** Reads the appropriate phrases in the file and sets the array for the
     *   new language. Note: total phrases must be equal or phrase assignment
     *   may be off!
     */
    public void switchLanguage()
    {
        try
        {
            System.out.println("TechTeam: switching languages");
            boolean eof = false;
            InputStream tisStream= getClass().getResourceAsStream("/TechTeamTxt.csv");
            InputStreamReader in = new InputStreamReader(tisStream);

            // A new buffer is needed because parseTechFile sets cellBuffer to null when it
            // finishes.
            cellBuffer= new StringBuffer();
            String fileString;
            int readPhraseNumber;

            // Skipping headers
            skipLines(3,in);

            while(!eof)
            {
                readCell(in);

                //we look for the right episode
                System.out.println("Episode: "+cellBuffer.toString());
                if(!cellBuffer.toString().equals(Integer.toString(episode)))
                {
                    if(skipLines(1, in)==-1)
                        eof=true;
                    continue;
                }

                readCell(in);
                System.out.println("Level: "+cellBuffer.toString());
                if(!cellBuffer.toString().equals(Integer.toString(level)))
                {
                    if(skipLines(1, in)==-1)
                        eof=true;
                    continue;
                }
                // skip the type of tab and the tab number
                skipCells(2, in);
                // the phrase number in the level (start from phrase 1)
                readCell(in);
                System.out.println("Phrase number: "+cellBuffer.toString());
                readPhraseNumber=Integer.parseInt(cellBuffer.toString());
                // skip the speaker, then the text of the phrase tab
                skipCells(2 + game.languageIndex, in);
                readCell(in);

                fileString=cellBuffer.toString();
                // Only the texts change here. Tab types, counts and speakers stay from the first
                // parse, so every language must use the same phrase numbers.
                phrases[readPhraseNumber-1]=new String(fileString);
                if(skipLines(1,in)==-1)
                    eof=true;
            }
            in.close();

            if(true)
            {
                for(int i=0;i<tabCount;i++)
                    System.out.println("tabType["+i+"]= "+tabTypes[i]);
                for(int i=0;i<tabCount;i++)
                    System.out.println("tabNbPhrase["+i+"]= "+phraseCounts[i]);
                for(int i=0;i<maxPhrases;i++)
                    System.out.println("tabPhrase["+i+"]= "+phrases[i]+" spoken by: "+phraseSpeakers[i]);
            }
        }
        catch (Exception e)
        { System.out.println("Error in switchLanguage");
          e.printStackTrace();
        }
    }

    // if we're in a position where we can show the Tech Team messages at
    // the beginning
    private boolean canShow()
    {
        // Returns true only when no popup is open and the popup timer has run out.
        if(!game.popupOpen&&game.popupTimer<=0)
            return true;
        else
            return false;
    }
}
