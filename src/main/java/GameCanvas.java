/*
 * Runs a hangman game on one canvas. All drawing goes into an off-screen image that paint copies
 * to the screen, and keyPressed changes that image piece by piece before calling repaint. The
 * state field marks the title screen (-1), play (non-negative), a win (-2) and a loss (-3), and
 * any key pressed outside play picks a new word and redraws everything. The bundled word list is
 * scanned once at construction by countWords and again by pickWord for each new game. Both scans
 * count only non-empty lines, so the index chosen from the count lines up with the line pickWord
 * stops on.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
  Random myRandom;
  int width;
  int height;
  Image offScreenImage;
  Graphics offScreenGraphics;
  /**
   * -1 before the first game, 1 during play, -2 after a win and -3 after a loss; keyPressed starts
   * a new game whenever it is negative.
   */
  int state;
  int cursor;
  int debug=1;
  Thread myThread;
  String theWordString;
  String theWordShowString;
  char[] theWordChars= new char[80];
  /**
   * Masked copy of the word: '-' for letters not yet found, spaces kept as they are.
   */
  char[] theWordShowChars= new char[80];
  /**
   * One entry per letter A to Z: 0 means not yet guessed and 1 means already guessed; drawLetters
   * and the cursor-skip loop read it.
   */
  byte letters[]= new byte[26];
  /**
   * Per-letter x offset that centres each glyph inside its letterWidth cell.
   */
  byte lettersX[]= new byte[26];
  int theWordLen;
  int wordcount;
  int letterWidth;
  int lettersPerLine;
  int letterLines;
  int currLetter;
  /**
   * Ranges from 0 to 6 and is also the highest gallows stage drawn, so 0 still draws the empty
   * frame.
   */
  int failures=0;
  int fontHeight;
  int textY;
  int gallowsY;
  int gallowsHeight;
  int gallowsX;
  int gallowsWidth;
  String wordfile="wordlist.dat";

  public GameCanvas()
  {
    width=getWidth();
    height=getHeight();
    myRandom=new Random();
    offScreenImage = Image.createImage(width,height);
    offScreenGraphics=offScreenImage.getGraphics();
    // Leaves the title screen up until any key is pressed.
    state=-1;

    offScreenGraphics.setColor(0,20,0);
    offScreenGraphics.fillRect(0,0,width,height);

    offScreenGraphics.setColor(255,255,255);
    centerText(offScreenGraphics,"HangMan",10);
    centerText(offScreenGraphics,"www.hangman.example",23);
    offScreenGraphics.setColor(0,255,255);
    centerText(offScreenGraphics,"Programming By",40);
    centerText(offScreenGraphics,"Alex Sample",53);

    offScreenGraphics.setColor(255,255,0);
    centerText(offScreenGraphics,"Press A Key",65);

    offScreenGraphics.setColor(255,255,255);
    centerText(offScreenGraphics,"Copyright 2006",83);

    Font myFont=Font.getDefaultFont();
    fontHeight=myFont.getHeight();

    // Baseline area for the masked word, one font line above the bottom plus a small margin.
    textY=height-fontHeight-3;

    int letterWidthMax=0;

    for (int i=0; i<26; i++)
    {
      if (myFont.stringWidth( ((char)('A'+i)) + "")>letterWidthMax)
      {
      letterWidthMax=myFont.stringWidth(((char)('A'+i))+"");
      }
    }

    // Each cell is the widest glyph plus 2 pixels, e.g. a widest glyph of 8 on a 128-pixel screen
    // gives cells of 10, 12 letters per line and 26/12=2 rows.
    letterWidth=letterWidthMax+2;
    lettersPerLine=width/letterWidth;

    letterLines=26/lettersPerLine;

    // Rounds the row count up, so the example's remainder of 2 gives 3 rows.
    if (26%lettersPerLine!=0) { letterLines++; }

    for (int i=0; i<26; i++)
    {
      // E.g. a 6-pixel glyph in a 10-pixel cell is shifted (10-6)/2=2 pixels right.
      lettersX[i]=(byte)((letterWidth-myFont.stringWidth(((char)('A'+i))+""))/2);
    }

    // Puts the gallows one spare text line below the letter grid; gallowsHeight leaves three font
    // lines at the bottom, e.g. height 160 and font 12 with 3 rows give gallowsY 48 and
    // gallowsHeight 76.
    gallowsY=(letterLines+1)*fontHeight;
    gallowsHeight=height-gallowsY-fontHeight*3;
    gallowsX=width/4;
    gallowsWidth=width/2;

    System.out.println(""+letterWidth+" "+lettersPerLine+" "+letterLines+" "+width);

    // The title image is shown before the word list is scanned.
    repaint();
    wordcount=countWords();
    System.out.println("Words in file "+wordcount);
  }

  private void centerText(Graphics g, String text, int y)
  {
    // Anchor 0 is treated as top-left, so half the text width is subtracted from the screen
    // centre.
    g.drawString(text,width/2-Font.getDefaultFont().stringWidth(text)/2,y,0);
  }

  private int countWords()
  {
    int c;
    InputStream wordList;
    int wordcount=0;
    int pos=0;

    try
    {
      wordList=getClass().getResourceAsStream("/"+wordfile);
      System.out.println(wordList.available());
      do
      {
        c=wordList.read();
        // word list bytes are XORed alternately with 0xde and 0xad per line position
        if (c>=0)
        {
          if (pos%2==0) { c=c^0xde; } else { c=c^0xad; }
        }

        // Separators are compared after decoding, so line breaks in the resource are encoded like
        // other bytes; resetting pos restarts the alternation on each line.
        if (c!=10 && c!=13 && c!=-1)
        {
          pos++;
        }
        else
        {
          // Blank lines and the second byte of a CR LF pair arrive with pos at 0, so they add no
          // word.
          if (pos!=0)
          {
            wordcount++;
          }
          pos=0;
        }

      } while (c!=-1);

      wordList.close();
    }
    catch (Exception e)
    {
      System.out.println("Error: "+e.toString());
    }

    return wordcount;
  }

  private int pickWord()
  {
    int c;
    InputStream wordList;
    int pos=0;
    int currLine=0;

    myRandom.setSeed(System.currentTimeMillis());
    // The remainder lies between -(wordcount-1) and wordcount-1; negating gives an index from 0 to
    // wordcount-1.
    int pickWord=myRandom.nextInt()%wordcount;
    if (pickWord<0) { pickWord=pickWord*-1; }

    try
    {
      wordList=getClass().getResourceAsStream("/"+wordfile);
      System.out.println(wordList.available());
      do
      {
        c=wordList.read();
        if (c>=0)
        {
          if (pos%2==0) { c=c^0xde; } else { c=c^0xad; }
        }

        if (c!=10 && c!=13 && c!=-1)
        {
          // Uppercasing lets the guessed letter, built as cursor+'A', match the word.
          theWordChars[pos++]=Character.toUpperCase((char)c);
        }
        else
        {
          if (pos!=0)
          {
            // Stops with pos still holding the picked word's length, so theWordLen and the strings
            // below use that line.
            if (currLine==pickWord) { break; }
            currLine++;
          }
          if (c==-1) { break; }
          pos=0;
        }
      } while (true);

      wordList.close();
    }
    catch (Exception e)
    {
      System.out.println("Error: "+e.toString());
    }

    theWordLen=pos;

    theWordString=new String(theWordChars,0,pos);
    for (int i=0; i<pos; i++)
    {
      // Spaces are shown from the start and never count as hidden, so multi-word entries can be
      // won.
      if (theWordChars[i]==' ')
      {
        theWordShowChars[i]=' ';
      } else {
        theWordShowChars[i]='-';
      }
    }
    theWordShowString=new String(theWordShowChars,0,pos);

    // Clears every letter's guessed mark and the failure count for the new game.
    for (int i=0; i<26; i++) {letters[i]=0;}
    currLetter=0;

    failures=0;

    return pickWord;
  }

  private void drawCursor(int on)
  {
    int x,y;

    // Converts the letter index into grid cell coordinates, e.g. cursor 14 with 12 letters per
    // line is column 2, row 1.
    x=(cursor%lettersPerLine);
    y=(cursor/lettersPerLine);

    x=x*letterWidth;
    y=y*fontHeight;

    x+=1;
    y+=3;

    // Passing 0 draws in black, which erases the underline marks before the cursor moves.
    if (on==1)
    {
      offScreenGraphics.setColor(0,255,255);
    } else {
      offScreenGraphics.setColor(0,0,0);
    }

    offScreenGraphics.drawLine(x,y,x+letterWidth-2,y);
    offScreenGraphics.drawLine(x,y+fontHeight,x+letterWidth-2,y+fontHeight);
  }

  private void drawGallows(int stage)
  {
    // Division happens first, e.g. gallowsWidth 64 gives 64/4*3-2=46, the beam length; the figure
    // hangs at gallowsX+p.
    int p=gallowsWidth/4*3-2;

    // Each stage draws only its own piece: 0 the frame, 1 the head, 2 the body, 3 and 4 the arms,
    // 5 and 6 the legs.
    if (stage==0)
    {
      offScreenGraphics.setColor(160,100,0);
      offScreenGraphics.fillRect(gallowsX,gallowsY,5,gallowsHeight);
      offScreenGraphics.fillRect(gallowsX-5,gallowsY+gallowsHeight-5,20,5);
      offScreenGraphics.fillRect(gallowsX,gallowsY,p,5);
      offScreenGraphics.fillRect(gallowsX+p-3,gallowsY,5,10);
    }
    else
    {
      if (stage==1)
      {
        offScreenGraphics.setColor(255,255,255);
        // Head circle of diameter p/4, centred horizontally on the rope and starting just below
        // it.
        offScreenGraphics.drawArc(gallowsX+p-p/8,gallowsY+10,p/4,p/4,0,360);
      }
      else
      {
        if (stage==2)
        {
          offScreenGraphics.setColor(255,255,255);
          offScreenGraphics.drawLine(gallowsX+p,gallowsY+10+p/4,gallowsX+p,gallowsY+10+p/2);
        }
        else
        {
          if (stage==3)
          {
            offScreenGraphics.setColor(255,255,255);
            offScreenGraphics.drawLine(gallowsX+p,gallowsY+10+p/4,gallowsX+p-p/4,gallowsY+10+p/2);
          }
          else
          {
            if (stage==4)
            {
              offScreenGraphics.setColor(255,255,255);
              offScreenGraphics.drawLine(gallowsX+p,gallowsY+10+p/4,gallowsX+p+p/4,gallowsY+10+p/2);
            }
            else
            {
              if (stage==5)
              {
                offScreenGraphics.setColor(255,255,255);
                offScreenGraphics.drawLine(gallowsX+p,gallowsY+10+p/2,gallowsX+p-p/4,gallowsY+10+p/2+p/4);
              }
              else
              {
                if (stage==6)
                {
                  offScreenGraphics.setColor(255,255,255);
                  offScreenGraphics.drawLine(gallowsX+p,gallowsY+10+p/2,gallowsX+p+p/4,gallowsY+10+p/2+p/4);
                }
              }
            }
          }
        }
      }
    }
  }

  private void drawWord()
  {
    offScreenGraphics.setColor(0,0,0);
    // Clears only the strip below the gallows, so the word can be redrawn without touching the
    // figure.
    offScreenGraphics.fillRect(0,gallowsY+gallowsHeight,
      width,height-(gallowsY+gallowsHeight));
    offScreenGraphics.setColor(255,255,255);
    centerText(offScreenGraphics,theWordShowString,textY);
  }

  private void drawLetters()
  {
    int currX=1;
    int currY=3;

    for (int i=0; i<26; i++)
    {
      // Yellow marks letters still free, red marks letters already tried.
      if (letters[i]==0)
      {
        offScreenGraphics.setColor(255,255,0);
      }
      else
      {
        offScreenGraphics.setColor(255,0,0);
      }
      offScreenGraphics.drawString(((char)('A'+i))+"",
        currX+lettersX[i],currY,0);
      currX+=letterWidth;
      // Wraps to the next row after every lettersPerLine letters, matching drawCursor's grid.
      if ((i+1)%lettersPerLine==0)
      {
        currX=1;
        currY+=fontHeight;
      }
    }
  }

  private void updateOffscreen()
  {
    offScreenGraphics.setColor(0,0,0);
    offScreenGraphics.fillRect(0,0,width,height);

    drawWord();
    drawLetters();

    if (state>=0) { drawCursor(1); }

    // Stages are drawn cumulatively, so a full redraw rebuilds every piece up to the current
    // failure count.
    for (int i=0; i<=failures; i++)
    {
      drawGallows(i);
    }

    if (state==-2)
    {
      offScreenGraphics.setColor(0,255,255);
      centerText(offScreenGraphics,"You win!",gallowsY+gallowsHeight-fontHeight-7);
    }
    if (state==-3)
    {
      offScreenGraphics.setColor(0,255,255);
      centerText(offScreenGraphics,"You lose!",gallowsY+gallowsHeight-fontHeight-7);
    }
  }

  public void keyPressed(int key)
  {
    if (state>=0)
    {
      int i;
      int k;

      int dir=1;
      drawCursor(0);

      // Movement accepts either a negative key code or the matching number key; left and right
      // wrap around the alphabet, while up and down stay put at the grid edges.
      if (key==-3 || key==KEY_NUM4)
      {
        if (state<6) 
        {
          // move left
          cursor--;
          if (cursor<0) { cursor=25; }
          dir=-1;
        }
      }
      else
      if (key==-2 || key==KEY_NUM8)
      {
        if (state<6)
        {
          // move down
          if (cursor+lettersPerLine<26) { cursor=cursor+lettersPerLine; }
        }
      }
      else
      if (key==-4 || key==KEY_NUM6)
      {
        if (state<6)
        {
          // move right
          cursor++;
          if (cursor>25) { cursor=0; }
        }
      }
      else
      if (key==-1 || key==KEY_NUM2)
      {
        if (state<6) 
        {
          // move up
          if (cursor-lettersPerLine>=0) { cursor=cursor-lettersPerLine; }
        }
      }
      else
      if (key==-5 || key==KEY_NUM5)
      {
        if (state>=0 && state<=4)
        {
          // A letter is marked as used whether or not it is in the word.
          letters[cursor]=1;
          drawLetters();
          boolean found=false;
          char cletter=(char)(cursor+'A');

          for (i=0; i<theWordLen; i++)
          {
            if (theWordChars[i]==cletter)
            {
              theWordShowChars[i]=cletter;
              found=true;
            }
          }

          if (found==true)
          {
            theWordShowString=new String(theWordShowChars,0,theWordLen);

            // The loop stops at the first hidden position; reaching theWordLen means nothing is
            // hidden and the game is won.
            for (i=0; i<theWordLen; i++)
            {
              if (theWordShowChars[i]=='-')
              {
                break;
              }
            }
            drawWord();
            if (i==theWordLen)
            {
              state=-2;
              updateOffscreen();
            }
          }
          else
          {
            failures++;
            drawGallows(failures);
            // The sixth miss draws the last leg, reveals the rest of the word and ends the game.
            if (failures==6)
            {
              state=-3;

              for (i=0; i<theWordLen; i++)
              {
                if (theWordShowChars[i]=='-')
                {
                  theWordShowChars[i]=theWordChars[i];
                }
              }

              theWordShowString=new String(theWordShowChars,0,theWordLen);
              updateOffscreen();
            }
          }
        }
      }

      // Moves the cursor past letters already tried in the last direction moved, at most 26 steps;
      // e.g. guessing C leaves the cursor on D.
      k=0;
      while( letters[cursor]==1 && k<26)
      {
        cursor+=dir;
        if (cursor==26) { cursor=0; } 
        else if (cursor<0) { cursor=25; }
        k++;
      }
    }
    else
    {
      // Starts a new game from the title screen or after a win or loss.
      cursor=0;

      state=1;
      pickWord();

      updateOffscreen();
    }

    if (state>=0) { drawCursor(1); }

    repaint();
  }

  public void paint(Graphics g)
  {
    // Only copies the off-screen buffer; all drawing happens in keyPressed and its helpers.
    g.drawImage(offScreenImage,0,0,0);
  }
}
