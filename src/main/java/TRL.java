/*
 * Acts as the MIDlet entry point. The first startApp measures the clock tick, builds the game
 * canvas, shows it, starts its loop and runs it on a new thread. Later startApp calls resume from
 * a pause. pauseApp saves the game state, sets it to -1 and stops sound, and startApp restores the
 * saved state and sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TRL extends MIDlet {
    /**
     * Set in the constructor so startApp can obtain the Display.
     */
    private static MIDlet midlet;

    private GameCanvas game;

	private boolean firstStart = true;

    public volatile boolean bRunning=false;

    private Thread gameThread;

    private int savedState;

    public TRL() {
        TRL.midlet = this;
    }

    public void startApp() throws MIDletStateChangeException {
    	if(firstStart){

            measureTimerResolution();

    		try {
    		    Display display = Display.getDisplay(TRL.midlet);
    			game = new GameCanvas(this, 20);
    			display.setCurrent(game);
    			game.startLoop();

    		    // A thread is created only when none exists or bRunning is false.
    		    if ((gameThread == null) || !(bRunning)) {
    		            gameThread = new Thread(game);
    		            gameThread.start();
    		    }
    		    firstStart = false;
    		} catch(Exception e) {
    			e.printStackTrace();
    		}

        } else {
        	//-------- Partida en pausa segun MIDLET life cycle startApp() ---------
        	game.paused = false;
        	// Restores the state saved by pauseApp. This path runs only after a successful first
        	// start, since game must exist.
        	game.gameState = savedState;
        	if(game.soundManager.soundOn) game.soundManager.setSoundOn();
        }

    }

    public void pauseApp() {
    	// Pause the game and await for a startApp() call to continue
        System.out.println("----------- PauseApp has been called ----------------- ");
        try{
        	game.paused = true;
        	savedState = game.gameState;
        	// -1 marks the paused state until startApp restores savedState.
        	game.gameState = -1;
        	if(game.soundManager.soundOn) game.soundManager.stopAllPlayers();
        }catch(Exception e){System.out.print("Error in pauseApp() " + e.toString());e.printStackTrace(); }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        notifyDestroyed();
        System.gc();
    }


    //-----------------------------------------
    private static void measureTimerResolution(){

        // Converts milliseconds to microseconds. For example, a 10 ms tick in each of four runs
        // averages 10000.
        int microSeconds = 1000;
        long start, end;
        final int NUM_RUNS = 4;
        long resultAverage = 0;

        for (int run = 0; run < NUM_RUNS; run++) {
                start = System.currentTimeMillis();
                end = System.currentTimeMillis();
                // wait for the clock to tick once
                while (start == end) {
                        end = System.currentTimeMillis();
                }
                resultAverage += (end - start) * microSeconds;
        }//for

        resultAverage /= NUM_RUNS;

        System.out.println("System Time resolution: "+resultAverage+" microsecs");
    }
}//end of class
