/*
 * Entry point for the MIDlet: each call to startApp builds a new GameCanvas and shows it, so the
 * game begins again at the title screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class HangMan extends MIDlet
{
  GameCanvas myGameCanvas;

  public HangMan()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void pauseApp()
  {
  }

  public void startApp()
  {
    myGameCanvas=new GameCanvas();
    Display.getDisplay(this).setCurrent(myGameCanvas);
  }

  public void commandAction(Command c, Displayable d)
  {
    System.out.println("Command: "+c.getLabel());
  }

}
