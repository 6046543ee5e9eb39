/**
 * Spherical linear interpolation between two quaternions: slerp blends from toward to by fraction
 * t and returns a new Quaternion, leaving both inputs unchanged.
 */
public class QuaternionSlerp
{
    public QuaternionSlerp()
    {
        
    }
    
    
    public static Quaternion slerp(Quaternion from, Quaternion to, float t) 
    {
        // to shows direction to spherically interpolate to
        final float DOT_THRESHOLD = 0.01f;
        float to1[] = new float[4];
        Quaternion result = new Quaternion();
        float scale0, scale1;
        
        // calc cosine
        float cosom = from.x * to.x + 
                      from.y * to.y +
                      from.z * to.z +
                      from.w * to.w;
        
        // q and -q give the same rotation, so a negative dot product flips the target to take the
        // shorter arc.
        if (cosom<0)
        {
            cosom = -cosom;
            to1[0] = -to.x;
            to1[1] = -to.y;
            to1[2] = -to.z;
            to1[3] = -to.w;
        }
        else
        {
            to1[0] = to.x;
            to1[1] = to.y;
            to1[2] = to.z;
            to1[3] = to.w;
        }
            
        // When the two are nearly equal, sinom is near zero and dividing by it is unstable, so
        // plain linear weights are used.
        if ((1.0f - cosom) <= DOT_THRESHOLD)
        {
            // quaternions are very close: linear interpolation
            scale0 = 1.0f -t;
            scale1 = t;
        }
        else
        {   
            // normal interpolation
            float omega = (float)ArcMath.acos(cosom);
            float sinom = (float)Math.sin(omega);
            // Example: cosom 0.5 gives omega π/3; at t 0.5 both weights are sin(π/6)/sin(π/3),
            // about 0.577.
            scale0 = (float)Math.sin((1.0f-t)*omega)/sinom;
            scale1 = (float)Math.sin(t*omega)/sinom;
        }
        
        result.w = scale0 * from.w + scale1 * to1[3];
        result.x = scale0 * from.x + scale1 * to1[0];
        result.y = scale0 * from.y + scale1 * to1[1];
        result.z = scale0 * from.z + scale1 * to1[2];
        return result;
    }
}
