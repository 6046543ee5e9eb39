/**
 * Counts calls to tick and, whenever the whole-second part of the millisecond time changes,
 * publishes that count as the rate and restarts counting.
 */
public class FrameCounter
{
        private int fps = 20;
        private int frames = 0;
        private long lastSecond = 0;
        
        public void tick( long time )
        {
                // Counted before the check, so the tick that starts a new second is included in
                // the finished second's total.
                frames++;
                long second = time / 1000;
                if ( second != lastSecond )
                {
                        // new second to measure
                        fps = frames;
                        frames = 0;
                        lastSecond = second;
                }
        }
        
        public int getFps()
        {
                return fps;
        }
}
