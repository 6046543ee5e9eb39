import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a progress bar over the logo or the background. setPercent only records a target, and draw
 * maps it into the range from startVal to endVal.
 */
public class LoadingScreen {

	// others
	private GameCanvas game;

	// screen variables
	private Image image;
	private int imageWidth, imageHeight;

	private int displayProgress;
	private int lastDisplayProgress;
	private int targetPercent;

	private int startVal, endVal;

	private int barHeight;
	/**
	 * Constructor. Nothing else is initialised,
	 * that is done by loadMemory which must be called
	 */
	public LoadingScreen(GameCanvas controller) {
		// save a reference to the controller object
		game = controller;

		// The bar is 4% of the screen height, e.g. 12 pixels on a 320-pixel screen.
		barHeight =  (int) (game.getHeight() * 0.04f); 

	}

	public void setRange(int start, int end) {
		startVal = start;
		endVal = end;
		displayProgress = 0;
		targetPercent = 0;
		lastDisplayProgress = 0;
	}

	public void setPercent(int percent) {
		targetPercent = percent;
	}

	/**
	 * The class is ready for use
	 */
	public void loadMemory() {
		try {
		
			
			if(GameCanvas.showLogoImage){
				image = Image.createImage(game.logoImagePath);
				
				imageWidth = image.getWidth();

				imageHeight = image.getHeight();
				
			}
		
			startVal = 0;
			endVal = 0;
			displayProgress = 0;
			

		} catch (Exception e) {
			if(game.debug){
				game.gameState = 4;
				GameCanvas.lastError = "Ldg Error";
				GameCanvas.lastErrorDetail = e.toString();
			}
			System.out.println("LoadingScreen: Error in loadMemory "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Class can now be forgotten
	 */
	public void releaseMemory() {
		try {
			
			
			image = null;
		
			System.gc();
		} catch (Exception e) {
			System.out.println("LoadingScreen: Error in releaseMemory");
			e.printStackTrace();
		}
	}

	/**
	 * Display the LoadingScreen. Displays the previously specifed progress
	 * percentage on the screen as well.
	 */
	public void draw(Graphics g) {
		// Truncated to int; e.g. a range of 20 to 60 at 50% gives 40.
		displayProgress = startVal
				+ (int) ((float) targetPercent / 100 * (endVal - startVal));

		// only paint every one percent
		if (lastDisplayProgress != displayProgress) {
			lastDisplayProgress = displayProgress;

			// display image
			// Show logo at center of screen
			
			if(GameCanvas.showLogoImage){
				g.drawImage(image, game.getWidth() / 2, game.getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}else{
				game.drawBackground();
			}

			// outside
			
			g.setColor(170, 200, 180);
			// full
			g.fillRect((int) (game.getWidth() * .1f), (int) (game
					.getHeight() * .93f), (int) (game.getWidth() * .90f - game.getWidth() * .10f), barHeight);
			// filled part
			g.setColor(164, 26, 0);
			// Inset by one pixel inside the outer bar. The width is the inner width times
			// displayProgress / 100, e.g. (192 - 2) * 0.5 = 95 at 50 on a 240-pixel screen.
			g
					.fillRect(
							(int) (game.getWidth() * .1f) + 1,
							(int) (game.getHeight() * .93f) + 1,
							(int) ((game.getWidth() * .90f - game.getWidth() * .10f - 2) * (displayProgress / 100f)),
							barHeight - 2);
		}

	}
}
