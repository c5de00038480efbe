/*
 * Drives the HangMan MIDlet inside a headless MicroEmulator. It launches the MIDlet once for the
 * whole class and calls startApp before each test, then feeds key codes to GameCanvas.keyPressed
 * and checks the canvas's fields: state, cursor, failures and the masked word. The helpers build
 * on one another: guess steps the cursor to a letter and presses -5, win guesses each still-masked
 * position, and miss repeats guesses of letters that are absent and unused. All tests share the
 * static midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs HangMan in MicroEmulator with no display and presses keys as the host hands them on.
public class HangManTest
{
  /**
   * Static so that startHost can set it once and every test can reuse it.
   */
  static HangMan midlet;
  GameCanvas game;

  @BeforeClass
  public static void startHost() throws Exception
  {
    // Set before Headless.main so that AWT starts without a screen.
    System.setProperty("java.awt.headless","true");
    Headless.main(new String[] {"--rms","memory","--appclassloader","system","HangMan"});
    // Polls for the MIDlet for up to 200 tries of 50 ms, about 10 seconds; if none appears, midlet
    // stays null and each test fails at startApp.
    for (int i=0; i<200 && midlet==null; i++)
    {
      midlet=(HangMan)MIDletBridge.getCurrentMIDlet();
      Thread.sleep(50);
    }
  }

  @Before
  public void resume() throws Exception
  {
    // Each test then works on the canvas that this startApp shows.
    midlet.startApp();
    game=shown();
  }

  // setCurrent takes effect a moment later, so wait for the canvas that startApp built.
  GameCanvas shown() throws Exception
  {
    for (int i=0; i<200 && Display.getDisplay(midlet).getCurrent()!=midlet.myGameCanvas; i++)
    {
      Thread.sleep(50);
    }
    // Reached even after a timeout, so a canvas that never shows fails here with both values
    // printed.
    assertEquals(midlet.myGameCanvas,Display.getDisplay(midlet).getCurrent());
    return midlet.myGameCanvas;
  }

  void guess(char letter)
  {
    // The 26-press cap keeps an unreachable letter from looping forever. For example, with the
    // cursor at 0, 'D' takes three presses of -4 before -5.
    for (int i=0; i<26 && game.cursor!=letter-'A'; i++) { game.keyPressed(-4); }
    game.keyPressed(-5);
  }

  char letterNotInWord()
  {
    char c='A';
    // Skips letters in the word and letters marked 1 as guessed. If the word holds 'A' and 'B' was
    // guessed, this returns 'C'.
    while (game.theWordString.indexOf(c)>=0 || game.letters[c-'A']==1) { c++; }
    return c;
  }

  void win()
  {
    for (int i=0; i<game.theWordLen; i++)
    {
      // A letter revealed by an earlier guess no longer shows '-', so repeats are skipped.
      if (game.theWordShowString.charAt(i)=='-') { guess(game.theWordString.charAt(i)); }
    }
  }

  void miss(int times)
  {
    for (int i=0; i<times; i++) { guess(letterNotInWord()); }
  }

  void assertNewRound()
  {
    assertEquals(1,game.state);
    assertEquals(0,game.failures);
    assertEquals(0,game.cursor);
    assertTrue(game.theWordLen>0);
    // Only capitals are masked, so spaces stay visible.
    assertEquals(game.theWordString.replaceAll("[A-Z]","-"),game.theWordShowString);
  }

  @Test
  public void startShowsTitleAndCountsWords()
  {
    assertEquals(-1,game.state);
    assertTrue(game.wordcount>0);
  }

  @Test
  public void keyOnTitleStartsRoundWithMaskedWord()
  {
    game.keyPressed(Canvas.KEY_NUM1);
    assertNewRound();
  }

  @Test
  public void cursorWrapsStaysAtEdgesAndSkipsGuessedLetters()
  {
    // Trace: -1 holds at 0, NUM4 wraps to 25, NUM8 holds at 25, NUM6 wraps to 0, -2 drops one row,
    // and NUM2 returns to 0. NUM5 guesses A and moves to 1, then -3 skips the used A and wraps to
    // 25.
    game.keyPressed(-5);
    game.keyPressed(-1);
    assertEquals(0,game.cursor);
    game.keyPressed(Canvas.KEY_NUM4);
    assertEquals(25,game.cursor);
    game.keyPressed(Canvas.KEY_NUM8);
    assertEquals(25,game.cursor);
    game.keyPressed(Canvas.KEY_NUM6);
    assertEquals(0,game.cursor);
    game.keyPressed(-2);
    assertEquals(game.lettersPerLine,game.cursor);
    game.keyPressed(Canvas.KEY_NUM2);
    assertEquals(0,game.cursor);
    game.keyPressed(Canvas.KEY_NUM5);
    assertEquals(1,game.cursor);
    game.keyPressed(-3);
    assertEquals(25,game.cursor);
  }

  @Test
  public void hitRevealsEveryPlaceAndMissCountsOneFailure()
  {
    game.keyPressed(-5);
    char hit=game.theWordString.charAt(0);
    guess(hit);
    for (int i=0; i<game.theWordLen; i++)
    {
      // Each position shows hit exactly where the word has it.
      assertEquals(game.theWordString.charAt(i)==hit,game.theWordShowString.charAt(i)==hit);
    }
    assertEquals(0,game.failures);
    guess(letterNotInWord());
    assertEquals(1,game.failures);
    assertEquals(1,game.state);
  }

  @Test(timeout=10000)
  public void guessingEveryLetterWins()
  {
    game.keyPressed(-5);
    win();
    assertEquals(-2,game.state);
    assertEquals(game.theWordString,game.theWordShowString);
    // A word that holds all 26 letters: the winning guess leaves no letter to step to.
    game.keyPressed(-5);
    // Both the String fields and the char arrays are replaced, since the canvas holds both forms.
    game.theWordString="THE FIVE BOXING WIZARDS JUMP QUICKLY";
    game.theWordShowString=game.theWordString.replaceAll("[A-Z]","-");
    game.theWordLen=game.theWordString.length();
    game.theWordString.getChars(0,game.theWordLen,game.theWordChars,0);
    game.theWordShowString.getChars(0,game.theWordLen,game.theWordShowChars,0);
    win();
    assertEquals(-2,game.state);
  }

  @Test
  public void sixthMissLosesAndShowsWord()
  {
    game.keyPressed(-5);
    // Five misses still leave state 1; the sixth gives -3.
    miss(5);
    assertEquals(1,game.state);
    miss(1);
    assertEquals(-3,game.state);
    assertEquals(game.theWordString,game.theWordShowString);
  }

  @Test
  public void keyAfterWinOrLossStartsNewRound()
  {
    game.keyPressed(-5);
    win();
    game.keyPressed(-3);
    assertNewRound();
    miss(6);
    game.keyPressed(-3);
    assertNewRound();
    for (int i=0; i<26; i++) { assertEquals(0,game.letters[i]); }
  }

  @Test
  public void resumeShowsFreshCanvasOnTitle() throws Exception
  {
    game.keyPressed(-5);
    midlet.pauseApp();
    midlet.startApp();
    GameCanvas resumed=shown();
    assertNotSame(game,resumed);
    assertEquals(-1,resumed.state);
    assertTrue(resumed.wordcount>0);
  }

  @Test
  public void commandActionPrintsLabel()
  {
    PrintStream console=System.out;
    ByteArrayOutputStream out=new ByteArrayOutputStream();
    // Autoflush sends each print straight to the buffer, and the finally block restores the
    // console even if commandAction throws.
    System.setOut(new PrintStream(out,true));
    try
    {
      midlet.commandAction(new Command("Quit",Command.EXIT,1),game);
    }
    finally
    {
      System.setOut(console);
    }
    assertTrue(out.toString().contains("Command: Quit"));
  }
}
