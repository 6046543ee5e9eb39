public class Quaternion
{
    /**
     * The defaults, w 0 with the x axis, describe a 180 degree turn about the x axis.
     */
    public float w = 0.0f;
    public float x = 1.0f;
    public float y = 0.0f;

    public float z = 0.0f;

    public void copyFrom(Quaternion q)
    {
        w = q.w;
        x = q.x;
        y = q.y;
        z = q.z;
    }

    // data[0] is the angle in degrees, data[1..3] the axis; the result is normalized
	public void setFromAxisAngle(float data[])
    {
           try
           {
                // This normalizes the vector (cos(angle/2), sin(angle/2)·axis), so 0 degrees gives
                // the identity. Example: 90 degrees about (0,0,1) gives w = z = 0.7071.
                float cosHalf = (float) Math.cos(data[0] * Math.PI/360.0);
                float sinHalf = (float) Math.sin(data[0] * Math.PI/360.0);
                float sinX = sinHalf * data[1];
                float sinY = sinHalf * data[2];
                float sinZ = sinHalf * data[3];

                float length = (float) Math.sqrt(sinX * sinX + sinY * sinY +
                                                sinZ * sinZ + cosHalf * cosHalf);

                w = cosHalf / length;
                x = sinX / length;
                y = sinY / length;
                z = sinZ / length;
            }
            catch (Exception ex)
            {
                // If the values passed are invalid
                // then treat the quaternion as identity.
                w = 1.0F;
                z = 0.0F;
                y = 0.0F;
                x = 0.0F;
            }
    }

    // returns the angle in degrees followed by the normalized axis
	public float[] toAxisAngle()
    {
        float[] data = new float[4];
        float tmpLength = (float) Math.sqrt(x * x + y * y + z * z);
        if (tmpLength != 0f)
        {
            // acos needs w within [-1, 1], which holds for a normalized quaternion. Example: w
            // 0.7071 gives 90 degrees.
            data[0] = (float) (2.0 * ArcMath.acos(w))*180f/(float)Math.PI;
            data[1] = x / tmpLength;
            data[2] = y / tmpLength;
            data[3] = z / tmpLength;
        }
        // default rotation to zero degrees parallel with the x axis
        else
        {
            // A zero vector part has no axis, so 0 degrees about x is returned.
            data[0] = 0f;
            data[1] = 1f;
            data[2] = 0f;
            data[3] = 0f;
        }
        return data;
    }
}
