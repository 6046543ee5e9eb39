import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows a full-screen scene image with text scrolling upwards over it. The text comes from one
 * cell of /CutSceneTxt.csv, and mode (1 or 2) picks the scene.
 */
public class CutScene {
	// others
	private GameCanvas game;
	private BitmapFont font;
	private Image image;
	public int mode = 0;

	public final int firstScene = 1, secondScene = 2;

	// text fitting
	private StringBuffer text;// stores the text of the current page
	private int pos, start = 0, lastSpace, lineY = 0,

			height = 0, scroll = -1;

	public int scrollStep = -1;

	private int textTop;// the top of the text rectangle

	private String newString;

	public CutScene(GameCanvas gc, BitmapFont f) {
		scroll = -1;
		scrollStep = -1;
		game = gc;
		font = f;
		height = font.getCharHeight();

	}

	private StringBuffer cell = new StringBuffer();

	/**
	 * Consumes whole rows until rowsToSkip rows have passed; a row is delimitersPerRow ';'
	 * delimiters plus one terminator character. Returns -1 if the stream ends first and 0
	 * otherwise; a delimitersPerRow of 0 reads nothing.
	 */
	private int skipRows(InputStreamReader reader) {
		int i = 0;
		int row = 0;
		int delimiterCount = 0;

		try {
			if (delimitersPerRow == 0) {
				return 0;
			}

			// find the correct starting row
			while ((i = reader.read()) != -1) {
				if (row == rowsToSkip) {
					return 0;
				}

				// count delimiters
				if ((char) i == ';') {
					delimiterCount++;

					// Exactly one character is consumed after the last delimiter, so each row must
					// end with a one-character line terminator.
					if (delimiterCount == delimitersPerRow) {
						// skip line terminator
						reader.read();

						// delimiter found
						// search the next row
						row++;
						delimiterCount = 0;

					}
				}
			}

			// end of stream reached before the row
			return -1;

		} catch (Exception ee) {
			System.out.println("Error in skipLine");
			ee.printStackTrace();
		}

		return 0;

	}

	/**
	 * Leaves the reader just after the cellCount-th ';', at the start of the following cell; 0
	 * reads nothing.
	 */
	private void skipCell(int cellCount, InputStreamReader reader) {

		int i = 0;

		int delimiterCount = 0;

		try {
			if (cellCount == 0) {
				return;
			}

			// skip the given number of cells
			while ((i = reader.read()) != -1) {

				// count delimiters
				if ((char) i == ';') {
					delimiterCount++;

					if (delimiterCount == cellCount) {
						return;

					}
				}
			}

		} catch (Exception ee) {
			System.out.println("Error in skipCell");
			ee.printStackTrace();
		}

		return;

	}

	/**
	 * Fills the shared cell buffer up to, but not including, the next ';' or the end of the
	 * stream; the ';' itself is consumed. No quoting is recognised, so a ';' inside the text ends
	 * the cell.
	 */
	private void readCell(InputStreamReader reader) {
		int ch = 0;
		cell.setLength(0);

		try {

			// read the entire cell
			while ((ch = reader.read()) != -1) {

				// if cell is finished, return
				if ((char) ch == ';') {
					return;
				}

				// cell char is not a delimitor
				// add ch (as char) to cell
				cell.append((char) ch);

			}

		} catch (Exception ee) {
			System.out.println("Error in readCell");
			ee.printStackTrace();
		}
	}

	private int delimitersPerRow;

	private int rowsToSkip;

	private int lineCount;

	private boolean textEnded = false;

	private void loadText() {
		try {

			InputStream is = this.getClass().getResourceAsStream(
					"/CutSceneTxt.csv");
			InputStreamReader reader = new InputStreamReader(is);
			// Each row holds csvColumnCount + 1 delimiters, e.g. 4 for 3 columns.
			delimitersPerRow = game.csvColumnCount + 1;
			// scene N skips N rows: the header and the rows of the scenes before it
			rowsToSkip = mode;

			skipRows(reader);

			skipCell(game.csvTextColumn + 1, reader);

			// what to read
			readCell(reader);
			reader.close();

			// text refers to the cell buffer itself, so a later readCell clears it as well.
			text = cell;

		} catch (Exception e) {
			System.out.println("Error in loadCutSceneFromCSV");
			e.printStackTrace();
		}
	}

	/**
	 * Only 1 and 2 select an image; any other value leaves resource null, the exception is logged
	 * and loadText is not reached.
	 */
	public void loadScene(int scene) {
		try {

			game.loadingScreen.setPercent(0);

			// Text starts five character rows above the bottom; with height 12 on a 320-pixel
			// screen it starts at y 260.
			textTop = game.getHeight() - 5 * height;

			scroll = 0;

			mode = scene;
			String resource = null;

			if (mode == firstScene) {
				resource = game.firstSceneImagePath;
			}
			if (mode == secondScene) {
				resource = game.secondSceneImagePath;
			}

			image = Image.createImage(resource);

			game.loadingScreen.setPercent(30);

			loadText();

			game.loadingScreen.setPercent(80);

			game.loadingScreen.setPercent(100);

		} catch (Exception e) {
			System.out.println("Error in loadCutSceneMemory "
					+ e.getMessage());
			e.printStackTrace();
		}

	}

	public void release() {
		image = null;
		text = null;
		newString = null;
		System.gc();
	}

	public void draw(Graphics g) {

		g.setColor(0, 0, 0);

		g.fillRect(0, 0, game.getWidth(), game.getHeight());

		g.drawImage(image, 0, 0, 0);

		try {

			height = font.getCharHeight();

			// start position
			lineCount = 0;
			pos = 0;
			// scroll moves by scrollStep on every draw call, so with -1 the text rises one pixel
			// per frame.
			scroll += scrollStep;

			while (pos < text.length()) {

				// skip leading spaces and line breaks, but keep the last character, so a text
				// that ends in them still ends on a drawn line
				while (pos < text.length() - 1 && (text.charAt(pos) == ' '
						|| text.charAt(pos) == '\n')) {
					pos++;
				}

				// find breakpoint
				start = pos;// current start position
				pos = findLineBreak(pos, text, game.getWidth());

				newString = text.toString().substring(start, pos);

				lineY = scroll + lineCount * height + textTop;

				// Lines are drawn only between 40% of the height and three rows above the bottom,
				// e.g. y 128 to 284 on a 320-pixel screen with height 12. Lines outside the band
				// are still measured so lineCount stays correct.
				if (lineY > game.getHeight() * 0.40
						&& lineY < game.getHeight() - 3 * height) {

					font.drawString(g, newString, 0, scroll + lineCount
							* height + textTop, 0);

					// Set only when a line is drawn, so once every line has left the band it keeps
					// its last value.
					if (pos >= text.length()) {
						textEnded = true;
					} else {
						textEnded = false;
					}

				}

				lineCount++;
			}

			if (mode == firstScene) {
				if (textEnded) {
					// The prompt blinks with a two-second period: hidden for 700 ms, shown for
					// 1300 ms.
					if (System.currentTimeMillis() % 2000 >= 700) {
						game.drawPrompt(g,
								game.promptTexts[10]);
					}else{
						game.hidePrompt();
					}
				}else{
					game.drawPrompt(g, game.promptTexts[5]);
				}
			} else if (mode == secondScene) {
				if (textEnded) {
					if (System.currentTimeMillis() % 2000 >= 700) {
						game.drawPrompt(g,
								game.promptTexts[10]);
					}else{
						game.hidePrompt();
					}
				}else{
					game.drawPrompt(g, game.promptTexts[10]);
				}
			}

		} catch (Exception e) {
			System.out
					.println("Error while displaying text in drawCutScene");
			e.printStackTrace();
		}
	}

	private int lineWidth;
	private int charWidth;

	/**
	 * Called when we need to find out which part of the text can fit on one
	 * line
	 * 
	 * @param c
	 *            start position of line we are measuring
	 * @param s
	 *            the text we are drawing on the display (screen)
	 * @param screenwidth
	 *            width of the drawing area
	 * @return position where the displayable line ends
	 */
	public int findLineBreak(int c, StringBuffer s, int screenwidth) {
		// Returns the exclusive end of the line starting at c: just past a '\n', at the end of the
		// text, or at the last space once the width reaches screenwidth. It overwrites the fields
		// pos and lastSpace.
		try {
			pos = c;
			// need to have at least one char
			charWidth = font.getCharWidth(s.charAt(c));

			lineWidth = charWidth;
			lastSpace = c;

			// Width is tested before the next character is added, so the loop can end one
			// character past screenwidth; the check after the loop then backs up to the last
			// space.
			while (lineWidth < screenwidth) {// and not big for screen

				// if it is last one
				if (pos == s.length() - 1) {
					return pos + 1;
				}

				// find whole word
				pos++;

				// if end character
				if (s.charAt(pos) == '\n') {
					// skip it
					pos++;

					return pos;

				} else if (s.charAt(pos) == ' ') {// if space
					// remember the last space
					lastSpace = pos;
				}

				charWidth = font.charSpacing
						+ font.getCharWidth(s.charAt(pos));

				lineWidth += charWidth;

			}

			if (s.charAt(pos) != ' '
					&& s.charAt(pos) != '\n' && lastSpace > c) {
				// if did not end on a space or \n, break on last space; a word wider than the
				// line with no space before it breaks where the width ran out
				pos = lastSpace;
			}

		} catch (Exception e) {
			System.out.println("Error in getLargestString ");
		}

		return pos;
	}

}
