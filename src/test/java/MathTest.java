/*
 * Compares ArcMath with java.lang.Math, round-trips Quaternion axis-angle arrays, checks that
 * QuaternionSlerp takes the shorter arc, and steps a FrameCounter through fixed timestamps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest {

    @Test
    public void arcFunctionsFollowMathAndAreNaNOutOfRange() {
        // A step of 0.125 is exact in binary, so the loop reaches both -1 and 1 and tests the ends
        // of the domain.
        for (double v = -1; v <= 1; v += 0.125) {
            assertEquals(Math.asin(v), ArcMath.asin(v), 1e-4);
            assertEquals(Math.acos(v), ArcMath.acos(v), 1e-4);
        }
        // A step of 0.75 over -50 to 50 covers large arguments, where atan flattens towards ±π/2.
        for (double v = -50; v <= 50; v += 0.75) {
            assertEquals(Math.atan(v), ArcMath.atan(v), 1e-4);
        }
        assertTrue(Double.isNaN(ArcMath.asin(1.5)));
        assertTrue(Double.isNaN(ArcMath.acos(-1.01)));
    }

    @Test
    public void axisAngleRoundTrips() {
        Quaternion q = new Quaternion();
        // The array is {degrees, x, y, z}: 90° about z gives w = cos 45° and z = sin 45°, both
        // about 0.7071.
        q.setFromAxisAngle(new float[] {90, 0, 0, 1});
        assertEquals(0.7071f, q.w, 1e-4);
        assertEquals(0.7071f, q.z, 1e-4);
        float[] back = q.toAxisAngle();
        assertEquals(90, back[0], 1e-2);
        assertEquals(1, back[3], 1e-6);

        // zero degrees is the identity, and with no axis that reads back as zero degrees about x
        q.setFromAxisAngle(new float[] {0, 0, 0, 1});
        assertEquals(1, q.w, 0);
        assertEquals(0, q.z, 0);
        back = q.toAxisAngle();
        assertEquals(0, back[0], 0);
        assertEquals(1, back[1], 0);
    }

    @Test
    public void slerpGoesHalfwayAlongTheShorterArc() {
        Quaternion from = new Quaternion();
        // A turn of almost zero about z, so halfway to 90° about z should read as about 45°.
        from.setFromAxisAngle(new float[] {0.0001f, 0, 0, 1});
        Quaternion to = new Quaternion();
        to.setFromAxisAngle(new float[] {90, 0, 0, 1});
        float[] half = QuaternionSlerp.slerp(from, to, 0.5f).toAxisAngle();
        assertEquals(45, half[0], 0.1);

        // -to is the same turn, reached the same short way
        Quaternion minus = new Quaternion();
        // Negating w and z gives the same rotation on the opposite hemisphere, so slerp must still
        // land at 45° about +z.
        minus.w = -to.w;
        minus.z = -to.z;
        minus.x = 0;
        float[] same = QuaternionSlerp.slerp(from, minus, 0.5f).toAxisAngle();
        assertEquals(45, same[0], 0.1);
        assertEquals(1, same[3], 1e-4);
    }

    @Test
    public void frameCounterReportsTheFramesOfTheLastSecond() {
        FrameCounter counter = new FrameCounter();
        // A new counter reports 20 before any tick.
        assertEquals(20, counter.getFps());
        // Ticks at 1500, 1600 and 1700 ms report 1, and one more at 2100 ms raises the figure to
        // 3.
        counter.tick(1500);
        counter.tick(1600);
        counter.tick(1700);
        assertEquals(1, counter.getFps());
        counter.tick(2100);
        assertEquals(3, counter.getFps());
    }
}
